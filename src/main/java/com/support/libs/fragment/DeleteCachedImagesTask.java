/*
 * When run, deletes each file directly inside the AppPaths.picDir directory whose name contains
 * ".jpg". Subdirectories are not searched.
 */
package com.support.libs.fragment;

import java.io.File;

import com.support.libs.storage.AppPaths;

class DeleteCachedImagesTask implements Runnable {
    final ChatInputFragment fragment;

    DeleteCachedImagesTask(ChatInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            File dir = new File(AppPaths.picDir);
            if (dir.exists()) {
                File[] files = dir.listFiles();
                for (File f : files) {
                    // Matching is by substring, so a name such as a.jpg.tmp is deleted too. Any
                    // exception thrown while listing or deleting ends the loop without being
                    // reported.
                    if (f.getName().contains(".jpg")) {
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {

        }
    }
}
