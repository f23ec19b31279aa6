package com.support.libs.volley.toolbox;

import org.json.JSONObject;

import java.util.Map;

/**
 * 请求结果回调，params 为发出的请求参数
 */
public interface ResponseListener {

    void onResponse(JSONObject response, Map<String, String> params);

    void onError(String message);
}
