/*
 * Runs after a delete request succeeds and removes the local rows whose list_ids equals the ids
 * parameter that was sent. The reply body is never read, and errors leave the local table
 * untouched.
 */
package com.valrara.beautiful.fragment;

import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.provider.BeautifulContract;

import java.util.Map;

import org.json.JSONObject;

class CaseListNewDeleteResponseListener implements ResponseListener {
    final CaseListNewFragment fragment;

    CaseListNewDeleteResponseListener(CaseListNewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> params) {
        // The ids come from the request params rather than from the response.
        String case_ids = params.get("ids");
        fragment.hostActivity.getContentResolver().delete(BeautifulContract.LocalExceptionTable.CONTENT_URI, "list_ids=? ", new String[]{case_ids});
    }

    @Override
    public void onError(String error) {

    }
}
