/*
 * Runs a four-choice questionnaire for one test group. Questions are read from the content
 * provider and shown one at a time. Each tap records the question id, answer id and answer text
 * into three parallel lists, advances currentPosition and redraws, and going back pops the last
 * entry from each list. After the last question the lists are packed into JSON and posted with the
 * user token. Without a token a login screen opens first, and its result decides whether to post
 * or to drop the last answer. The cursor stays open for the activity's whole life and is closed in
 * onDestroy.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.support.libs.activity.BaseActivity;
import com.support.libs.widgets.MessageDialog;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.provider.BeautifulContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Scratch JSON holders for submitAnswers; every loop pass, and the no-token branch, replaces
     * them with fresh instances, so they carry nothing between calls.
     */
    private JSONArray answerArray;
    private JSONObject questionJson, answerJson, itemJson;
    /**
     * Request parameters for postAnswers; the map is created once, so a repeated post overwrites
     * the same four keys.
     */
    private Map<String, String> params;
    /**
     * Test group from the "group_id" extra, 0 when absent; it picks the title and filters the
     * question query on test_type.
     */
    int groupId;
    private Cursor cursor;
    private TextView descView, answer1View, answer2View, answer3View, answer4View, pagerView;
    /**
     * 1-based index of the question on screen; it reaches cursor.getCount() + 1 only after every
     * question is answered, and that value triggers submitAnswers.
     */
    private int currentPosition = 1;
    private String questionId, answerId1, answerContent1, answerId2, answerContent2, answerId3, answerContent3, answerId4, answerContent4;
    /**
     * Parallel lists: index i in each holds the question id, chosen answer id and answer text of
     * the i-th answered question, so all three must grow and shrink together.
     */
    private ArrayList questionIds, answerIds, answerContents;
    JSONArray resultArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = new HashMap<String, String>();

        groupId = getIntent().getIntExtra("group_id", 0);
        descView = (TextView) findViewById(R.id.tv_desc);
        answer1View = (TextView) findViewById(R.id.tv_answer1);
        answer2View = (TextView) findViewById(R.id.tv_answer2);
        answer3View = (TextView) findViewById(R.id.tv_answer3);
        answer4View = (TextView) findViewById(R.id.tv_answer4);
        pagerView = (TextView) findViewById(R.id.tv_pager);
        // Groups 1 to 3 each get their own title; any other id, including the default 0, leaves
        // the title as the base class set it.
        switch (groupId) {
            case 1:
                mCenterTitleView.setText("干性/油性");
                break;
            case 2:
                mCenterTitleView.setText("易敏感性/轻敏感性");
                break;
            case 3:
                mCenterTitleView.setText("色素性/非色素性");
                break;
            default:
                break;
        }
        queryQuestions();
        findViewById(R.id.rl_answer1).setOnClickListener(this);
        findViewById(R.id.rl_answer2).setOnClickListener(this);
        findViewById(R.id.rl_answer3).setOnClickListener(this);
        findViewById(R.id.rl_answer4).setOnClickListener(this);
        resultArray = new JSONArray();
        questionIds = new ArrayList();
        answerIds = new ArrayList();
        answerContents = new ArrayList();
    }

    /**
     * Loads the rows whose test_type equals groupId and shows the first; if the query throws,
     * cursor stays null and showQuestion draws nothing.
     */
    private void queryQuestions() {
        cursor = null;
        try {
            cursor = getContentResolver().query(BeautifulContract.QuestionTable.CONTENT_URI, null, "test_type = ? ", new String[]{String.valueOf(groupId)}, null);
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        }
        showQuestion();
    }

    @Override
    protected void clickLeftButton() {
        // Above position 1, going back discards the answer to the previous question: at position 3
        // the lists shrink from 2 entries to 1 and question 2 is shown again. On the first
        // question a confirm dialog handled by TestFirstExitDialogListener appears instead.
        if (currentPosition > 1) {
            questionIds.remove(questionIds.size() - 1);
            answerIds.remove(answerIds.size() - 1);
            answerContents.remove(answerContents.size() - 1);
            currentPosition--;
            showQuestion();
        } else {
            MessageDialog.Builder dialog = new MessageDialog.Builder(this);
            dialog.setMessage("是否放弃已回答的问题");
            dialog.setCancelable(true);
            dialog.setNegativeText("残忍放弃").setPositiveText("继续完善");
            dialog.setOnButtonClickListener(new TestFirstExitDialogListener(this));
            dialog.create().show();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same step-back-or-confirm path as the title's left button instead
        // of finishing at once.
        clickLeftButton();
    }

    private void showQuestion() {
        // moveToPosition fails once currentPosition passes the last row, so after the final answer
        // the last question stays on screen rather than being cleared.
        if (cursor != null && cursor.moveToPosition(currentPosition - 1)) {
            String desc = cursor.getString(cursor.getColumnIndex("title"));
            questionId = cursor.getString(cursor.getColumnIndex("question_id"));
            answerContent1 = cursor.getString(cursor.getColumnIndex("answer_content1"));
            answerContent2 = cursor.getString(cursor.getColumnIndex("answer_content2"));
            answerContent3 = cursor.getString(cursor.getColumnIndex("answer_content3"));
            answerContent4 = cursor.getString(cursor.getColumnIndex("answer_content4"));
            answerId1 = cursor.getString(cursor.getColumnIndex("answer_id1"));
            answerId2 = cursor.getString(cursor.getColumnIndex("answer_id2"));
            answerId3 = cursor.getString(cursor.getColumnIndex("answer_id3"));
            answerId4 = cursor.getString(cursor.getColumnIndex("answer_id4"));

            if (descView != null && answer1View != null && answer2View != null && answer3View != null && answer4View != null && pagerView != null) {
                descView.setText(desc);
                answer1View.setText(answerContent1);
                answer2View.setText(answerContent2);
                answer3View.setText(answerContent3);
                answer4View.setText(answerContent4);
                // For example, the second of five questions shows "2/5".
                String pager = (currentPosition) + "/" + cursor.getCount();
                pagerView.setText(pager);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor is closed here and nowhere else, because showQuestion and onClick read it for
        // the activity's whole life.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    protected CharSequence getRightButtonText() {
        return "取消测试";
    }

    @Override
    protected void clickRightButton() {
        // Shows the same confirm dialog as on the first question, but its buttons go to
        // TestSecondExitDialogListener.
        MessageDialog.Builder dialog = new MessageDialog.Builder(this);
        dialog.setMessage("是否放弃已回答的问题");
        dialog.setCancelable(true);
        dialog.setNegativeText("残忍放弃").setPositiveText("继续完善");

        dialog.setOnButtonClickListener(new TestSecondExitDialogListener(this));
        dialog.create().show();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.test_activity_layout;
    }

    @Override
    public void onClick(View v) {
        // Taps after the last question are ignored. With 3 questions, the third tap moves
        // currentPosition from 3 to 4, which equals getCount() + 1, so the answers are submitted.
        if (currentPosition <= cursor.getCount()) {
            switch (v.getId()) {
                case R.id.rl_answer1:
                    addAnswer(questionId, answerId1, answerContent1);
                    currentPosition++;
                    showQuestion();
                    break;
                case R.id.rl_answer2:
                    addAnswer(questionId, answerId2, answerContent2);
                    currentPosition++;
                    showQuestion();
                    break;
                case R.id.rl_answer3:
                    addAnswer(questionId, answerId3, answerContent3);
                    currentPosition++;
                    showQuestion();
                    break;
                case R.id.rl_answer4:
                    addAnswer(questionId, answerId4, answerContent4);
                    currentPosition++;
                    showQuestion();
                    break;
                default:
                    break;
            }
            if (currentPosition == cursor.getCount() + 1) {
                submitAnswers();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void submitAnswers() {
        // The array is rebuilt from the lists on each call, and a left-over array holding more
        // than one item is replaced first. Each item takes the form
        // {"question":{"id":q},"answer":[{"id":a,"value":text}]}, with exactly one answer per
        // question.
        if (resultArray.length() > 1) {
            resultArray = new JSONArray();
        }
        for (int i = 0; i < questionIds.size(); i++) {
            try {
                answerArray = new JSONArray();
                questionJson = new JSONObject();
                answerJson = new JSONObject();
                itemJson = new JSONObject();
                questionJson.put("id", questionIds.get(i));
                answerJson.put("id", answerIds.get(i));
                answerJson.put("value", answerContents.get(i));
                answerArray.put(answerJson);
                itemJson.put("question", questionJson);
                itemJson.put("answer", answerArray);
                resultArray.put(resultArray.length(), itemJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // With a token the answers are posted at once. Otherwise currentPosition steps back to the
        // last question and login opens with request code 10086, while the lists stay intact for
        // onActivityResult.
        if (!TextUtils.isEmpty(UserManager.getToken())) {
            postAnswers();
        } else {
            answerArray = new JSONArray();
            questionJson = new JSONObject();
            answerJson = new JSONObject();
            itemJson = new JSONObject();
            currentPosition--;
            startActivityForResult(new Intent(this, LoginActivity.class).putExtra("is_from_inside", true), 10086);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 10086 posts the answers. Any other result drops the last recorded
        // answer; because currentPosition was already moved back, the last question still on
        // screen can then be answered again.
        if (resultCode == 10086) {
            postAnswers();
        } else {
            questionIds.remove(questionIds.size() - 1);
            answerIds.remove(answerIds.size() - 1);
            answerContents.remove(answerContents.size() - 1);
        }
    }

    private void postAnswers() {
        // "data" carries the serialized resultArray; ResponseChecker.getRequest sends the
        // parameters, and TestResultResponseListener receives the reply.
        params.put("data", resultArray.toString());
        params.put("is_save", "0");
        params.put("group_id", String.valueOf(groupId));
        params.put("token", UserManager.getToken());
        ResponseChecker.getRequest(this, "https://quiz-service.example/beauty/api/v1/questionnaire/set_answer", params, new TestResultResponseListener(this), true);
    }

    private void addAnswer(String questionId, String answerId, String answerContent) {
        // Adding at size() appends to the end, so the three lists stay aligned by index.
        questionIds.add(questionIds.size(), questionId);
        answerIds.add(answerIds.size(), answerId);
        answerContents.add(answerContents.size(), answerContent);
    }
}
