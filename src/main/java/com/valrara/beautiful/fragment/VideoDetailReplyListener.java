/*
 * Handles the response to posting a video comment. On code "0" it builds one reply row from the
 * current user's head image and nickname, the sent content, the current time, type "0" and the
 * fragment's listTag as video_id. It inserts the row through the content resolver and scrolls the
 * list toward its end if the insert reports rows. Any other code shows a toast and asks the
 * fragment to request its data again.
 */
package com.valrara.beautiful.fragment;

import android.content.ContentValues;
import android.text.TextUtils;

import com.support.libs.storage.AppPaths;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.provider.BeautifulContract;
import com.valrara.beautiful.account.UserManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class VideoDetailReplyListener implements ResponseListener {
    final VideoDetailFragment fragment;

    VideoDetailReplyListener(VideoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject json, Map<String, String> pamams) {
        JSONObject resultObj = json.optJSONObject("result");
        String code = resultObj.optString("code");
        if (TextUtils.equals(code, "0")) {
            ContentValues[] arrValues = new ContentValues[1];
            ContentValues values = new ContentValues();
            values.put("header_url", UserManager.getCurrentUser().headImage);
            values.put("user_name", UserManager.getCurrentUser().nickname);
            // The reply text comes from the request parameters that were sent, not from the
            // response body.
            String contentBody = pamams.get("content");
            // Content containing "text" is parsed as a JSON object, so {"text":"hi"} is stored as
            // hi.
            if (contentBody.contains("text")) {
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(contentBody);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Plain content that merely contains "text" is stored as is
                values.put("reply_content", jsonObj != null ? jsonObj.optString("text") : contentBody);
            } else {
                values.put("reply_content", pamams.get("content"));
            }
            // created_at holds the device clock in milliseconds.
            values.put("created_at", System.currentTimeMillis());
            values.put("type", "0");
            values.put("video_id", this.fragment.listTag);
            arrValues[0] = values;
            int insertStatus = this.fragment.hostActivity.getContentResolver().bulkInsert(BeautifulContract.ReplyTable.CONTENT_URI, arrValues);
            if (insertStatus > 0) {
                // The target is the position of the last attached child view, not the last adapter
                // item.
                this.fragment.recyclerView.smoothScrollToPosition(this.fragment.recyclerView.getChildCount() - 1);
            }
        } else {
            String message;
            // In debug mode a fixed failure text replaces the server's message.
            if (AppPaths.debugMode) {
                message = "评论失败！";
            } else {
                message = resultObj.optString("message");
            }
            ToastUtils.showText(this.fragment.hostActivity, message);
            this.fragment.requestData(true, false);
        }
    }

    @Override
    public void onError(String error) {
    }
}
