/*
 * Checks the result block of a JSON API response and, on failure, toasts its message when tracing
 * is on.
 */
package com.valrara.beautiful;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.BaseApiRequest;
import com.valrara.beautiful.common2.TaskExecutor;

import org.json.JSONObject;

public class ResponseChecker extends BaseApiRequest {

	/**
	 * Example: code "1001" returns false, and a missing code reads as empty and also fails. With
	 * no app instance the method returns false.
	 */
	public static boolean isSuccess(JSONObject response) {
		boolean success = false;
		if (BeautifulApp.instance != null) {
			JSONObject result = response.optJSONObject("result");
			String code = result.optString("code");
			if ("0".equalsIgnoreCase(code)) {
				success = true;
			} else {
				if (TaskExecutor.tracingEnabled) {
					String message = result.optString("message");
					ToastUtils.showText(BeautifulApp.instance, message);
				}
			}
		}
		return success;
	}
}
