package com.support.libs.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;

import com.support.libs.R;
import com.support.libs.model.Emo;
import com.support.libs.widgets.BitmapSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：表情列表来自应用的 res/raw/face_list，每行为“图片文件名,表情文字”（如 face_1.png,[微笑]），
 * 图片为应用中同名（去掉扩展名）的drawable；文字中的 [表情文字] 可替换为表情图片
 */
public class EmoUtils {

    private static final Pattern EMO_PATTERN = Pattern.compile("\\[[^\\]]+\\]");

    private static final List<Emo> emos = new ArrayList<Emo>();
    /**
     * 表情文字到图片资源ID
     */
    private static final Map<String, Integer> emoResIds = new HashMap<String, Integer>();
    /**
     * 缩放后的表情图片，键为“大小_资源ID”
     */
    private static final Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    private static boolean loaded;

    /**
     * 载入表情列表，只载入一次
     */
    public static synchronized void init(Context context) {
        if (loaded) return;
        loaded = true;
        emos.clear();
        emoResIds.clear();
        int listId = context.getResources().getIdentifier("face_list", "raw", context.getPackageName());
        if (listId == 0) return;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(listId), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split(",");
                if (parts.length < 2 || parts[0].lastIndexOf('.') <= 0) continue;
                String name = parts[0].substring(0, parts[0].lastIndexOf('.'));
                int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
                if (resId == 0) continue;
                Emo emo = new Emo();
                emo.resId = resId;
                emo.character = parts[1].trim();
                emos.add(emo);
                emoResIds.put(emo.character, resId);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * 一页表情：不足 perPage 个时用空表情补齐，最后加一个删除按钮（资源为 R.drawable.face_del）
     *
     * @param page    页码，从0开始
     * @param perPage 每页表情数（不含删除按钮）
     */
    public static List<Emo> getPageEmos(int page, int perPage) {
        List<Emo> pageEmos = new ArrayList<Emo>(perPage + 1);
        int start = page * perPage;
        int end = Math.min(start + perPage, emos.size());
        for (int i = start; i < end; i++) {
            pageEmos.add(emos.get(i));
        }
        while (pageEmos.size() < perPage) {
            pageEmos.add(new Emo());
        }
        Emo delete = new Emo();
        delete.resId = R.drawable.face_del;
        pageEmos.add(delete);
        return pageEmos;
    }

    /**
     * 把表情文字做成显示表情图片的文字，用于插入输入框
     *
     * @param resId     表情图片资源ID
     * @param character 表情文字
     */
    public static SpannableString getEmoSpannable(Context context, int resId, String character) {
        SpannableString span = new SpannableString(character == null ? "" : character);
        if (span.length() > 0) {
            Bitmap bitmap = getEmoBitmap(context, resId, dp(context, 20));
            if (bitmap != null) {
                span.setSpan(new BitmapSpan(context, bitmap), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    /**
     * 把文字中的 [表情文字] 替换为表情图片
     *
     * @param size 表情图片大小（像素），为0时为20dp
     */
    public static SpannableString parseExpression(Context context, String content, int size) {
        SpannableString span = new SpannableString(content == null ? "" : content);
        if (TextUtils.isEmpty(content)) return span;
        init(context);
        int pixels = size > 0 ? size : dp(context, 20);
        Matcher matcher = EMO_PATTERN.matcher(content);
        while (matcher.find()) {
            Integer resId = emoResIds.get(matcher.group());
            if (resId == null) continue;
            Bitmap bitmap = getEmoBitmap(context, resId, pixels);
            if (bitmap != null) {
                span.setSpan(new BitmapSpan(context, bitmap), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    private static synchronized Bitmap getEmoBitmap(Context context, int resId, int size) {
        String key = size + "_" + resId;
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap != null && !bitmap.isRecycled()) return bitmap;
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), resId);
        if (source == null) return null;
        bitmap = Bitmap.createScaledBitmap(source, size, size, true);
        bitmapCache.put(key, bitmap);
        return bitmap;
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
