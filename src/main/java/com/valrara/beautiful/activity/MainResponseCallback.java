/*
 * Response listener bound to MainActivity; onResponse and onError both return without reading the
 * response, its headers or the error string.
 */
package com.valrara.beautiful.activity;

import com.support.libs.volley.toolbox.ResponseListener;

import java.util.Map;

import org.json.JSONObject;

class MainResponseCallback implements ResponseListener {
    final MainActivity activity;

    MainResponseCallback(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject rsp, Map<String, String> responseHeaders) {
    }

    @Override
    public void onError(String err) {

    }
}
