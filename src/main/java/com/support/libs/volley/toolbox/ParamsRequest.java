package com.support.libs.volley.toolbox;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.support.libs.volley.BaseApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 带参数的GET请求，参数拼在地址后面，结果按JSON交给ResponseListener
 */
public class ParamsRequest extends Request<JSONObject> {

    private final ResponseListener listener;

    private final Map<String, String> params;

    public ParamsRequest(String url, ResponseListener listener, Response.ErrorListener errorListener, Map<String, String> params) {
        super(Method.GET, buildUrl(url, params), errorListener);
        this.listener = listener;
        this.params = params;
    }

    private static String buildUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        BaseApiRequest.dismissDialog();
        if (listener != null) {
            listener.onResponse(response, params);
        }
    }
}
