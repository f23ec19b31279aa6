/*
 * Handles the reply to the registration request. On success it saves the login result, then
 * reports result 1 with the fragment's params to the listener if one is set.
 */
package com.valrara.beautiful.fragment;

import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.support.libs.volley.toolbox.ResponseListener;

import java.util.Map;

import org.json.JSONObject;

class RegisterSuccessListener implements ResponseListener {
    final RegisterPageFragment1 fragment;

    RegisterSuccessListener(RegisterPageFragment1 fragment){
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> mExtras) {
        if (ResponseChecker.isSuccess(response)) {
            // Phone and password come from the request extras rather than the form, so the request
            // must carry both.
            UserManager.saveLoginResult(response, mExtras.get("phone"), mExtras.get("password"));

            if(fragment.listener != null)
                fragment.listener.onResult(1, fragment.params);
        }
    }

    @Override
    public void onError(String error) {

    }
}
