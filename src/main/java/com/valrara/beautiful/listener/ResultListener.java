/*
 * Delivers an integer result code together with string key-value parameters.
 */
package com.valrara.beautiful.listener;

import java.util.Map;

public interface ResultListener {

	void onResult(int code, Map<String, String> params);

}
