/*
 * Shows a server-supplied message in a MessageDialog on MainActivity. On a successful response,
 * the "data" string is parsed, its "value" string is parsed again, and a non-blank "text" field is
 * shown. Missing or malformed nested JSON throws JSONException, which is logged, and no dialog
 * appears.
 */
package com.valrara.beautiful.activity;

import android.text.TextUtils;

import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.widget.MessageDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class MainPopupCallback implements ResponseListener {
    final MainActivity activity;

    MainPopupCallback(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject rsp, Map<String, String> responseHeaders) {
        if(ResponseChecker.isSuccess(rsp)){
            String data = rsp.optString("data");
            try {
                JSONObject json = new JSONObject(data);
                JSONObject json2 = new JSONObject(json.optString("value"));
                if(json2 != null){
                    String text = json2.optString("text");
                    // Because of the trim, text made only of spaces shows nothing; the isFinishing
                    // check stops the dialog from opening on an activity that is closing.
                    if(!TextUtils.isEmpty(text.trim()) && activity != null && !activity.isFinishing())
                        new MessageDialog(activity, text).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(String err) {

    }
}
