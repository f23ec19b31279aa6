/*
 * Runnable that calls MainActivity.loadHomepageText when run, so the reload can be handed to
 * anything that runs a Runnable.
 */
package com.valrara.beautiful.activity;

class MainRefreshRunnable implements Runnable {
    final MainActivity activity;

    MainRefreshRunnable(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadHomepageText();
    }
}
