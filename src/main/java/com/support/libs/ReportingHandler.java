/*
 * CrashReporter subclass that keeps a reference to the App and handles onCrash by doing nothing.
 */
package com.support.libs;

import android.content.Context;

class ReportingHandler extends CrashReporter {

    final App app;

    ReportingHandler(App app,Context context, String logDirectory) {
        super(context, logDirectory);
        this.app = app;

    }

    @Override
    protected void onCrash(String msg) {

    }
}
