/*
 * Crash handler that hands the context and log directory to the common CrashHandler and keeps the
 * app object.
 */
package com.valrara.beautiful;

import android.content.Context;

class AppCrashHandler extends com.valrara.beautiful.common.CrashHandler {

	final BeautifulApp app;
	
	AppCrashHandler(BeautifulApp app, Context context, String logDir) {
		super(context, logDir);
		this.app = app;
	}

	@Override
	protected void onCrash(String info) {

	}
}
