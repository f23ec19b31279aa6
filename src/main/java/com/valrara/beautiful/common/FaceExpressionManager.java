/*
 * Loads the emoticon list, maps each text token to a drawable, and splits the emoticons into
 * fixed-size picker pages. loadFaces must run before replaceExpressions, because the token map it
 * fills is what replaceFaces looks up when it swaps matching tokens in a string for scaled bitmap
 * spans. Scaled bitmaps go into the app's ImageCache under a key of pixel size and resource id, so
 * repeated tokens reuse them. The one shared instance holds the token map, the face list and the
 * pages.
 */
package com.valrara.beautiful.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;

import com.support.libs.utils.graphics.ImageCache;
import com.support.libs.widgets.BitmapSpan;
import com.valrara.beautiful.BeautifulApp;
import com.valrara.beautiful.R;
import com.valrara.beautiful.common.face.FaceListLoader;
import com.valrara.beautiful.model.Face;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情
 */
public class FaceExpressionManager {

    private static FaceExpressionManager instance;
    /**
     * Each page shows 27 emoticons plus a trailing delete button, so every built page holds 28
     * entries.
     */
    private int faceCountPerPage = 27;
    /**
     * Maps the token text from each list line to a drawable name with its file extension removed.
     */
    private HashMap<String, String> faceNameToDrawable = new HashMap<String, String>();
    private List<Face> faces = new ArrayList<Face>();
    public List<List<Face>> pages = new ArrayList<List<Face>>();

    private FaceExpressionManager() {}

    public static FaceExpressionManager getInstance() {
        if (null == instance) instance = new FaceExpressionManager();
        return instance;
    }

    /**
     * 载入所有的表情
     */
    public void loadFaces(Context context) {
        List<String> list = FaceListLoader.load(context);
        buildFaceList(list, context);
    }

    /**
     * 按默认大小替换表情
     */
    public SpannableString replaceExpressions(Context context, String content) {
        return replaceExpressions(context, content, 0);
    }

    /**
     * 替换表情
     */
    public SpannableString replaceExpressions(Context context, String content, int size) {
        SpannableString span = null;
        // Null or empty content returns null rather than an empty span; a failure during
        // replacement is logged and the partly replaced span is still returned.
        if (TextUtils.isEmpty(content)) return span;
        span = new SpannableString(content);
        // Matches a '[' followed by one or more non-']' characters and a closing ']', so "[[x]" is
        // matched as one group.
        Pattern p = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
        try {
            replaceFaces(context, span, p, 0, size);
        } catch (Exception e) {
            Log.e("dealExpression", e.getMessage());
        }
        return span;
    }

    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round, so 20dp at density 3.0 gives 60 px and at 1.5 gives
        // 30 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * type holds the offset just past the last replaced token; dpValue, when non-zero, is used
     * directly as the pixel size instead of the 20dp default.
     */
    private void replaceFaces(Context context, SpannableString span, Pattern p, int type, int dpValue) {
        Matcher m = p.matcher(span);
        ImageCache cache;
        if (null != BeautifulApp.instance) {
            cache = BeautifulApp.instance.getImageCache();
        } else {
            cache = null;
        }
        while (m.find()) {
            String group = m.group();
            // 跳过已经处理过的部分
            if (m.start() < type) continue;
            String matchFaceStr = group;
            // A group with "[[" is looked up as if it had a single '[', while the span still
            // covers both brackets.
            if (group.contains("[[")) matchFaceStr = group.replace("[[", "[");
            String faceName = faceNameToDrawable.get(matchFaceStr);
            if (TextUtils.isEmpty(faceName)) continue;
            int size = dp2px(context, 20);
            if (0 != dpValue) size = dpValue;
            int resId = context.getResources().getIdentifier(faceName, "drawable", context.getPackageName());
            if (0 == resId) continue;
            Bitmap bitmap = null;
            BitmapDrawable bmd;
            // Reuses a cached bitmap for this pixel size and resource when it exists and is not
            // recycled; otherwise decodes the resource, scales it to a size-by-size square and
            // caches the result.
            if ((null != cache) && (null != (bmd = cache.getFromMemoryCache("face_" + size + "_" + resId)))) {
                bitmap = bmd.getBitmap();
            }
            if ((null == bitmap) || bitmap.isRecycled()) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                Bitmap bmp = Bitmap.createScaledBitmap(bitmap, size, size, true);
                // If scaling gives nothing usable, the unscaled decoded bitmap is kept and cached
                // instead.
                if ((null == bmp) || bmp.isRecycled()) {
                } else {
                    bitmap = bmp;
                }
                if ((null != bitmap) && (!bitmap.isRecycled()) && null != cache) {
                    cache.createDrawable("face_" + size + "_" + resId, bitmap, context.getResources());
                }
            }
            int start = m.start();
            int end = start + group.length();
            // Matching restarts from the start of the span after each replacement, and matches
            // beginning before type are skipped, so each token is handled once; scanning stops
            // once a replaced token reaches the end of the text.
            type = end;
            if ((null != bitmap) && (!bitmap.isRecycled())) span.setSpan(new BitmapSpan(context, bitmap), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (end >= span.length()) break;
            m = p.matcher(span);
        }
    }

    /**
     * 构建表情列表
     */
    private void buildFaceList(List<String> list, Context context) {
        // A null list leaves the previous faces and pages untouched.
        if (null == list) return;
        try {
            faceNameToDrawable.clear();
            faces.clear();
            for (String str : list) {
                String[] array = str.split(",");
                // Each line is read as a drawable file name, a comma, then the token; the token is
                // mapped even when no drawable of that name exists, but only found drawables
                // become picker faces, and a malformed line throws, skipping the remaining lines
                // and the paging.
                String name = array[0].substring(0, array[0].lastIndexOf("."));
                faceNameToDrawable.put(array[1], name);
                int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
                if (0 == resId) continue;
                Face f = new Face();
                f.setResId(resId);
                f.setText(array[1]);
                f.setDrawableName(name);
                faces.add(f);
            }
            int size = faces.size();
            // Integer division happens before adding 0.1, so the page count is always the quotient
            // plus one: 30 faces give 30/27 = 1 and ceil(1.1) = 2, 27 faces also give 2 pages, and
            // 0 faces give 1.
            double dTotalPageCount = Math.ceil(size / faceCountPerPage + 0.1);
            int totalPageCount = (int) dTotalPageCount;
            pages.clear();
            for (int i = 0; i < totalPageCount; i++) {
                List<Face> pageFaces = getPageFaces(i);
                pages.add(pageFaces);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获得表情页
     */
    private List<Face> getPageFaces(int page) {
        // Takes up to 27 faces from page*27, pads with empty Face objects to 27, then appends the
        // delete button, so page 1 of 30 faces holds 3 faces, 24 blanks and the delete entry.
        int startIndex = page * faceCountPerPage;
        int endIndex = startIndex + faceCountPerPage;
        endIndex = endIndex > faces.size() ? faces.size() : endIndex;
        List<Face> pageFaces = new ArrayList<Face>();
        pageFaces.addAll(faces.subList(startIndex, endIndex));
        if (pageFaces.size() < faceCountPerPage) {//本页表情不足一页，用空表情补齐
            int num = pageFaces.size();
            for (int i = num; i < faceCountPerPage; i++) {
                pageFaces.add(new Face());
            }
        }
        if (pageFaces.size() == faceCountPerPage) {//本页表情正好一页，添加删除按钮
            Face f = new Face();
            f.setResId(R.drawable.face_del_icon);
            pageFaces.add(f);
        }
        return pageFaces;
    }
}
