/*
 * Fills the three header user slots from a users reply. When the code is "0", it walks data.rows
 * and copies each row's nickname, id and avatar URL into the fragment's numbered fields. It also
 * shows each name and loads each avatar with Glide. Rows past the third are ignored, and fewer
 * rows leave the remaining slots unchanged.
 */
package com.valrara.beautiful.fragment;

import com.bumptech.glide.Glide;
import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class VideoListNewUsersResponseListener implements ResponseListener {
    final VideoListNewFragment fragment;

    VideoListNewUsersResponseListener(VideoListNewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {

        // Glide.with below needs the host activity, so a reply that arrives without one, or a null
        // reply, is dropped.
        if (fragment.hostActivity == null || response == null) return;
        final JSONObject resultObj = response.optJSONObject("result");
        final String resultCode = resultObj.optString("code");
        if (!"0".equals(resultCode)) return;
        final JSONObject dataObj = response.optJSONObject("data");
        final JSONArray arr = dataObj.optJSONArray("rows");
        // Returns when there are no rows, or when the header views are not bound yet, judged by
        // headerIcon1 alone.
        if (arr == null || fragment.headerIcon1 == null) return;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject temp = arr.optJSONObject(i);
            if (i == 0) {
                fragment.name1 = temp.optString("nickname");
                fragment.id1 = temp.optString("id");
                fragment.headerName1.setText(fragment.name1);
                fragment.head1 = temp.optString("head_image");
                // The placeholder shows default_header_img while the avatar loads, and dontAnimate
                // skips Glide's transition when the image arrives.
                Glide.with(fragment.hostActivity).load(fragment.head1).dontAnimate().placeholder(R.drawable.default_header_img).into(fragment.headerIcon1);
            } else if (i == 1) {
                fragment.id2 = temp.optString("id");
                fragment.name2 = temp.optString("nickname");
                fragment.headerName2.setText(fragment.name2);
                fragment.head2 = temp.optString("head_image");
                Glide.with(fragment.hostActivity).load(fragment.head2).dontAnimate().placeholder(R.drawable.default_header_img).into(fragment.headerIcon2);
            } else if (i == 2) {
                fragment.id3 = temp.optString("id");
                fragment.name3 = temp.optString("nickname");
                fragment.headerName3.setText(fragment.name3);
                fragment.head3 = temp.optString("head_image");
                Glide.with(fragment.hostActivity).load(fragment.head3).dontAnimate().placeholder(R.drawable.default_header_img).into(fragment.headerIcon3);
            }
        }
    }

    @Override
    public void onError(String error) {
        // Request errors are shown to the user as a toast carrying the raw error text.
        fragment.showToast(error);
    }
}
