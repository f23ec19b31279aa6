package com.support.libs.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片文件
 */
public class ImageFileUtils {

    /**
     * 新建一个空的图片文件（用于拍照输出），放在应用的图片目录，取不到时放在缓存目录
     */
    public static File createImageFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            dir = context.getCacheDir();
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        try {
            // 同一秒内再次拍照时换一个文件名
            int index = 1;
            while (!file.createNewFile()) {
                file = new File(dir, name.replace(".jpg", "_" + index++ + ".jpg"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
