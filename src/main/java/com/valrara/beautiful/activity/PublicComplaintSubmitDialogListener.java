/*
 * Handles the submit confirmation for PublicComplaintActivity. The positive button only calls
 * restoreImages. Any other button builds a content JSON from the edited text and the uploaded
 * image urls. It pairs that JSON with the theme id from the launch intent, the user token and type
 * "2", and sends the request through ResponseChecker.getRequest. ComplaintSubmitResponseListener
 * handles the reply.
 */
package com.valrara.beautiful.activity;

import android.content.DialogInterface;

import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PublicComplaintSubmitDialogListener implements DialogInterface.OnClickListener {
    final PublicComplaintActivity activity;

    PublicComplaintSubmitDialogListener(PublicComplaintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                activity.restoreImages();
                break;

            default:
                Map<String, String> map = new HashMap<>();
                JSONObject contentJsonObject = new JSONObject();
                try {
                    contentJsonObject.put("text", activity.contentEdit.getText()
                            .toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // uploadedUrls may be null or empty; in both cases the content carries only the
                // text and no images key.
                int size = activity.uploadedUrls == null ? 0 : activity.uploadedUrls.size();
                if (size != 0) {

                    JSONArray jsonArray = new JSONArray();
                    // Each url becomes an object in the map's iteration order. For example,
                    // entries 0 to u1 and 1 to u2 give [{"url":u1},{"url":u2}].
                    for (Map.Entry<Integer, String> entry : activity.uploadedUrls.entrySet()) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("url", entry.getValue());
                            jsonArray.put(object);
                        } catch (JSONException ignored) {
                        }
                    }
                    if (jsonArray.length() > 0) {
                        try {
                            contentJsonObject.put("images", jsonArray);
                        } catch (JSONException ignored) {
                        }
                    }
                }
                String[] param = new String[]{activity.getIntent()
                        .getStringExtra("id"),
                        contentJsonObject.toString(),
                        UserManager.getToken(), "2"};
                // param and key are paired by index, so both arrays must keep the same length and
                // order. A null id extra or token is stored as a null value in the HashMap.
                String[] key = new String[]{"theme_id", "content", "token",
                        "type"};
                for (int i = 0; i < param.length; i++) {
                    map.put(key[i], param[i]);
                }
                StringBuffer sb = new StringBuffer();
                sb.append("https://api.example/beauty/api/v1/topic/create_complaint");
                ResponseChecker.getRequest(activity,
                        sb.toString(), map, new ComplaintSubmitResponseListener(this), true);
                break;
        }
    }
}
