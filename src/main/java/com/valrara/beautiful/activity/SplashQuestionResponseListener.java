/*
 * Caches one group of questionnaire questions from a server reply in the provider's question
 * table, then requests the next group. Each question becomes a row with its id, title, type,
 * required flag, the request's group_id as test_type, and up to four answers. The first question
 * of the group is marked first_page. After a bulk insert that stores at least one row,
 * loadQuestionnaire is called with the next group number until group 3 is reached.
 */
package com.valrara.beautiful.activity;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.support.libs.volley.toolbox.ResponseListener;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.provider.BeautifulContract;
import com.valrara.beautiful.common.CommonUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class SplashQuestionResponseListener implements ResponseListener {
    final SplashActivity activity;

    SplashQuestionResponseListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> request) {
        try {
            // Any exception, for example from a reply without data or question, ends the handler
            // silently: no rows are stored and no further group is requested.
            boolean isSuccess = ResponseChecker.isSuccess(response);
            if (isSuccess) {
                JSONObject data = response.optJSONObject("data");
                data.optString("prompt");
                JSONArray question = data.optJSONArray("question");
                int length = question.length();
                if (question != null) {
                    ContentResolver resolver = activity.getContentResolver();
                    // The array is sized to the question count, and every slot is filled below,
                    // because bulkInsert receives the whole array.
                    ContentValues[] values = new ContentValues[length];
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            JSONObject object = question.optJSONObject(i);
                            ContentValues value = new ContentValues();
                            try {
                                value.put("question_id", object.optString("id"));
                                value.put("title", object.optString("title"));
                                value.put("answer_type", object.optString("type"));
                                value.put("required", object.optString("required"));
                                // test_type comes from the group_id sent with the request, not
                                // from the reply, which ties each row to the group that was asked
                                // for.
                                value.put("test_type", request.get("group_id"));

                                JSONArray answer_list = object.optJSONArray("answer_list");
                                int answerLength = answer_list.length();
                                if (answerLength > 0) {
                                    for (int j = 0; j < answerLength; j++) {
                                        JSONObject answer = answer_list.optJSONObject(j);
                                        // Answer j goes to column pair j+1; for example, the third
                                        // answer fills answer_content3 and answer_id3. Answers
                                        // past the fourth are dropped by the default case.
                                        switch (j) {
                                            case 0:
                                                value.put("answer_content1", answer.optString("content"));
                                                value.put("answer_id1", answer.optString("id"));
                                                break;
                                            case 1:
                                                value.put("answer_content2", answer.optString("content"));
                                                value.put("answer_id2", answer.optString("id"));
                                                break;
                                            case 2:
                                                value.put("answer_content3", answer.optString("content"));
                                                value.put("answer_id3", answer.optString("id"));
                                                break;
                                            case 3:
                                                value.put("answer_content4", answer.optString("content"));
                                                value.put("answer_id4", answer.optString("id"));
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                }
                                if (i == 0)
                                    value.put("first_page", true);
                            } catch (Exception e) {
                                // A failure while filling one row is logged, and the partly filled
                                // row is still inserted.
                                e.printStackTrace();
                            }

                            values[i] = value;
                        }
                        if (resolver != null) {
                            int res = resolver.bulkInsert(BeautifulContract.QuestionTable.CONTENT_URI, values);
                            if (res > 0) {
                                // A reply for group 1 loads group 2 and group 2 loads group 3;
                                // group 3 ends the chain. An insert that stores nothing also ends
                                // it.
                                int count = CommonUtils.parseInt(request.get("group_id"));
                                if (count != 3) {
                                    activity.loadQuestionnaire(++count);
                                }
                            }
                        }
                    }
                }

            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onError(String error) {
    }
}
