/*
 * Reads the raw face_list resource as UTF-8 text, line by line, and keeps each non-blank line
 * trimmed and in file order; the lines are not split here.
 */
package com.valrara.beautiful.common.face;

import android.content.Context;

import com.valrara.beautiful.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取表情列表（res/raw/face_list），每行为“图片文件名,表情文字”
 */
public class FaceListLoader {

    public static List<String> load(Context context) {
        List<String> list = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.face_list), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() > 0) {
                        list.add(line.trim());
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // On a read error, the lines gathered so far are still returned, so callers may get a
            // short list rather than an exception.
            e.printStackTrace();
        }
        return list;
    }
}
