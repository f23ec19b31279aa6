/*
 * Loads a vote theme into QuestionListBaseFragment. On result code "0" it copies the data and
 * theme fields into the fragment and enables the vote buttons from the theme's state. It then
 * redraws the progress and fills the button labels, title, name text and header image. Any
 * exception, such as a missing data or theme object, is printed and stops the filling partway.
 */
package com.valrara.beautiful.fragment;

import com.bumptech.glide.Glide;
import com.valrara.beautiful.R;
import com.support.libs.volley.toolbox.ResponseListener;

import java.util.Map;

import org.json.JSONObject;

class ThemeInfoLoadListener implements ResponseListener {
    final QuestionListBaseFragment fragment;

    ThemeInfoLoadListener(QuestionListBaseFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> mExtras) {
        if(fragment.hostActivity == null || response == null) return;
        try {
            JSONObject result = response.optJSONObject("result");
            String code = result.optString("code");
            if("0".equals(code)){
                JSONObject responseJson = response.optJSONObject("data");

                // avatarUrl takes the name string, later shown in creatorNameText. createTime
                // takes the head_image URL, later loaded into headerImage.
                fragment.avatarUrl = responseJson.optString("name");
                fragment.createTime = responseJson.optString("head_image");

                JSONObject theme = responseJson.optJSONObject("theme");

                fragment.themeId = theme.optString("id");
                fragment.themeName = theme.optString("theme_name");
                // creatorName takes the positive label, shown on the right button. creatorId takes
                // the negative label, shown on the left one.
                fragment.creatorName = theme.optString("positive");
                fragment.creatorId = theme.optString("negative");
                fragment.positiveCount = theme.optInt("positive_num");
                fragment.negativeCount = theme.optInt("negative_num");

                // A state of -1 (also the value when missing) enables both buttons, 0 disables the
                // left one, and 1 disables the right one. Any other value leaves the buttons as
                // they were.
                fragment.voteState = theme.optInt("state", -1);
                if(fragment.voteState == -1){
                    fragment.leftButton.setEnabled(true);
                    fragment.rightButton.setEnabled(true);
                }else if(fragment.voteState == 0){
                    fragment.leftButton.setEnabled(false);
                    fragment.rightButton.setEnabled(true);
                }else if(fragment.voteState == 1){
                    fragment.leftButton.setEnabled(true);
                    fragment.rightButton.setEnabled(false);
                }

                // updateProgress runs only after positiveCount and negativeCount have both been
                // set from the theme.
                fragment.updateProgress();

                fragment.leftButton.setText(fragment.creatorId);
                fragment.rightButton.setText(fragment.creatorName);
                fragment.themeTitle.setText(fragment.themeName);
                fragment.creatorNameText.setText(fragment.avatarUrl);

                Glide.with(fragment.hostActivity).load(fragment.createTime).placeholder(R.drawable.default_loading).dontAnimate().into(fragment.headerImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Network errors are passed to the fragment's showToast.
     */
    @Override
    public void onError(String error) {
        fragment.showToast(error);
    }
}
