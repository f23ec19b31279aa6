/*
 * Runnable that loads the face expressions through FaceExpressionManager.getInstance(), with
 * App.instance as context; BeautifulApp runs it on a new thread.
 */
package com.valrara.beautiful;

import com.support.libs.App;
import com.valrara.beautiful.common.FaceExpressionManager;

class AppInitTask implements Runnable {

    final BeautifulApp app;

    AppInitTask(BeautifulApp app) {
        this.app = app;
    }

    @Override
    public void run() {
        FaceExpressionManager.getInstance().loadFaces(App.instance);
    }
}
