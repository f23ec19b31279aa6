/*
 * Fills up to three theme slots of SheSayListFragment from a themes response. On result code "0"
 * it walks data.rows, and rows 0, 1 and 2 each set one slot's name, id and label text and show its
 * layout. A slot whose row object or topic view is missing, or whose theme_name is empty, is
 * hidden instead. Rows after the third are ignored, and an empty rows array hides all three
 * layouts. Other codes leave the slots as they were, and request errors become a toast through the
 * fragment.
 */
package com.valrara.beautiful.fragment;

import android.text.TextUtils;
import android.view.View;

import com.support.libs.volley.toolbox.ResponseListener;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class SheSayThemesListener implements ResponseListener {
    final SheSayListFragment fragment;

    SheSayThemesListener(SheSayListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject json, Map<String, String> requestmap) {
        // A null hostActivity drops the response before any view is touched.
        if (fragment.hostActivity == null || json == null) {
            return;
        }
        // A missing result, data or rows object makes the chained calls throw
        // NullPointerException, which the catch below only logs, so the views keep their previous
        // state.
        try {
            JSONObject resultObj = json.optJSONObject("result");
            String code = resultObj.optString("code");
            if ("0".equals(code)) {
                JSONObject dataObj = json.optJSONObject("data");
                JSONArray themeQuestionArray = dataObj.optJSONArray("rows");
                int length = themeQuestionArray.length();
                // With a single row only slot 1 is set here, and slots 2 and 3 keep their previous
                // visibility; all three are hidden only when the array is empty.
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        JSONObject object = themeQuestionArray.optJSONObject(i);
                        // The name is stored before the empty check, so an empty theme_name still
                        // overwrites the saved name. For example, row 1 holding
                        // {"theme_name":"","id":"7"} hides themeLayout2 and leaves themeId2
                        // unchanged.
                        if (i == 0) {
                            if (fragment.topicView1 == null || object == null) {
                                fragment.themeLayout1.setVisibility(View.GONE);
                            } else {
                                fragment.themeName1 = object.optString("theme_name");
                                if (!TextUtils.isEmpty(fragment.themeName1)) {
                                    fragment.themeLayout1.setVisibility(View.VISIBLE);
                                    fragment.themeId1 = object.optString("id");
                                    fragment.topicView1.setText(fragment.themeName1);
                                } else {
                                    fragment.themeLayout1.setVisibility(View.GONE);
                                }
                            }
                        }
                        if (i == 1) {
                            if (fragment.topicView2 == null || object == null) {
                                fragment.themeLayout2.setVisibility(View.GONE);
                            } else {
                                fragment.themeName2 = object.optString("theme_name");
                                if (!TextUtils.isEmpty(fragment.themeName2)) {
                                    fragment.themeLayout2.setVisibility(View.VISIBLE);
                                    fragment.topicView2.setText(fragment.themeName2);
                                    fragment.themeId2 = object.optString("id");
                                } else {
                                    fragment.themeLayout2.setVisibility(View.GONE);
                                }
                            }
                        }
                        if (i == 2) {
                            if (fragment.topicView3 == null || object == null) {
                                fragment.themeLayout3.setVisibility(View.GONE);
                            } else {
                                fragment.themeName3 = object.optString("theme_name");
                                if (!TextUtils.isEmpty(fragment.themeName3)) {
                                    fragment.themeLayout3.setVisibility(View.VISIBLE);
                                    fragment.topicView3.setText(fragment.themeName3);
                                    fragment.themeId3 = object.optString("id");
                                } else {
                                    fragment.themeLayout3.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } else {
                    fragment.themeLayout1.setVisibility(View.GONE);
                    fragment.themeLayout2.setVisibility(View.GONE);
                    fragment.themeLayout3.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String s) {
        fragment.showToast(s);
    }
}
