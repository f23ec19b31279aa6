/*
 * Runnable that asks MainNewActivity to load its homepage text when run.
 */
package com.valrara.beautiful.activity;

class MainNewDeferredTask implements Runnable
{

    final MainNewActivity activity;

    MainNewDeferredTask(MainNewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.loadHomepageText();
    }
}
