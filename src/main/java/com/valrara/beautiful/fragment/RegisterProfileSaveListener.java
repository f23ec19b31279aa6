/*
 * After a successful profile save, copies the submitted age, sex, head image and nickname from the
 * fragment's params into the current UserInfo. It then finishes the activity, first opening
 * MainNewActivity unless the fragment's loading flag is set. A failed reply or a network error
 * changes nothing.
 */
package com.valrara.beautiful.fragment;

import android.content.Intent;
import android.text.TextUtils;

import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.MainNewActivity;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.model.UserInfo;
import com.support.libs.volley.toolbox.ResponseListener;

import java.util.Map;

import org.json.JSONObject;

class RegisterProfileSaveListener implements ResponseListener {
    final RegisterPageFragment2 fragment;

    RegisterProfileSaveListener(RegisterPageFragment2 fragment){
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> mExtras) {
        if (ResponseChecker.isSuccess(response)) {
            UserInfo user = UserManager.getCurrentUser();
            String age = (String) fragment.params.get("age");
            String sex = (String) fragment.params.get("sex");
            // Age and sex are parsed only when present, so an empty field keeps the user's earlier
            // value. head_image and nickname are always overwritten.
            if(!TextUtils.isEmpty(age))
                user.age = CommonUtils.parseInt((String) fragment.params.get("age"));
            if(!TextUtils.isEmpty(sex))
                user.sex = CommonUtils.parseInt((String) fragment.params.get("sex"));
            user.headImage = (String) fragment.params.get("head_image");
            user.nickname = (String) fragment.params.get("nickname");
            if (!fragment.loading) {
                fragment.startActivity(new Intent(fragment.hostActivity, MainNewActivity.class));
            }
            fragment.getActivity().finish();
        }
    }

    @Override
    public void onError(String error) {

    }
}
