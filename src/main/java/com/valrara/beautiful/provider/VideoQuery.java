/*
 * queryVideos runs one blocking ContentResolver query on the external video store and turns each
 * row into a Video, keeping the newest-added-first order.
 */
package com.valrara.beautiful.provider;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.valrara.beautiful.model.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * 从系统媒体库查询本机的视频，按添加时间由新到旧
 */
public class VideoQuery {
    private final Context context;

    public VideoQuery(Context context) {
        this.context = context;
    }

    public List<Video> queryVideos() {
        List<Video> videos = new ArrayList<Video>();
        // The column order here fixes the indices 0, 1 and 2 read below; reordering it swaps path,
        // size and duration.
        String[] projection = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Video.Media.DATE_ADDED + " DESC");
        // query may return null; an empty list is returned then.
        if (cursor == null) {
            return videos;
        }
        try {
            while (cursor.moveToNext()) {
                videos.add(new Video(cursor.getString(0), cursor.getLong(1), cursor.getLong(2)));
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return videos;
    }
}
