/*
 * Runnable that deletes each file directly inside the picture directory whose name contains
 * ".jpg", without entering subfolders; any error is ignored.
 */
package com.valrara.beautiful.fragment;

import com.support.libs.storage.AppPaths;

import java.io.File;

/**
 * 删除图片目录中的 jpg 文件
 */
class JpgCacheCleaner implements Runnable {

    final InputFragment inputFragment;

    JpgCacheCleaner(InputFragment inputFragment) {
        this.inputFragment = inputFragment;
    }

    @Override
    public void run() {
        try {
            File picFile = new File(AppPaths.picDir);
            if (picFile.exists()) {
                for (File file : picFile.listFiles()) {
                    // Any name containing ".jpg" matches, not only names ending with it.
                    if (file.getName().contains(".jpg"))
                        file.delete();
                }
            }
        } catch (Exception e) {
        }
    }
}
