/*
 * Lets the user answer a product's trial-report questionnaire, give a star score and publish the
 * result. onRequestStart asks for the question list of the product group. handleResponse stores
 * each question with its choices in TestReportListTable, tagged with the current user id, and the
 * CursorLoader reads those rows back into TestReportAdapter below a header that holds the rating
 * bar. Answers come from the adapter and from child-activity results with request code 100, all
 * kept in the answers map keyed by question id. Publishing goes through validateAndSubmit, which
 * needs every question answered, and then postReport, which needs a score above zero before it
 * sends the answers as a JSON array.
 */
package com.valrara.beautiful.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.utils.DialogUtils;
import com.support.libs.utils.StatusBarUtils;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.support.libs.widgets.EmptyView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.adapter.TestReportAdapter;
import com.valrara.beautiful.provider.BeautifulContract;
import com.valrara.beautiful.widget.RatingBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestReportFragment extends BaseCursorListFragment {
    private String productId;

    private Toolbar toolbar;

    private TextView toolbarTitle;

    private TextView rightButton;

    private TestReportAdapter adapter;

    /**
     * Row count of the last successful question-list reply; validateAndSubmit compares it with the
     * number of answers.
     */
    private int questionCount;

    /**
     * Maps question id to its answer: "type::id::value" for a choice, plain text otherwise.
     */
    private Map<Integer, String> answers;

    /**
     * Scratch objects rebuilt for each answer in postReport.
     */
    private JSONObject resultObject;

    private JSONObject questionObject;

    private JSONObject answerObject;

    private JSONArray answerArray;

    private RatingBar ratingBar;

    /**
     * Collects one JSON object per answer and is sent whole as the "content" parameter.
     */
    private JSONArray reportArray;

    public static BaseCursorListFragment newInstance(String tagId, String productId) {
        // 27 is the loader id passed through createWithArgs.
        return createWithArgs(productId, 27, tagId, R.layout.fragment_test_report_list_layout, new TestReportFragment());
    }

    /**
     * Stores tagId, the loader id under "load_id", the product id and the layout in the arguments.
     * A null fragment is returned as null without arguments.
     */
    public static BaseCursorListFragment createWithArgs(String productId, int loaderId, String tagId, int layoutResId, BaseCursorListFragment f) {
        if (f != null) {
            Bundle bundle = new Bundle(3);
            bundle.putString("tagId", tagId);
            bundle.putInt("load_id", loaderId);
            bundle.putString("product_id", productId);
            bundle.putInt("layoutResId", layoutResId);
            f.setArguments(bundle);
        }
        return f;
    }

    @Override
    protected android.support.v4.content.Loader<Cursor> createLoader(int loaderId, Bundle args) {

        String select = "user_id=? ";
        // Only rows stored for the current user are shown, the same user_id that handleResponse
        // writes and that the empty-reply delete removes.
        return new android.support.v4.content.CursorLoader(hostActivity, BeautifulContract.TestReportListTable.CONTENT_URI, null, select, new String[]{UserManager.getUserId()}, null);
    }

    @Override
    protected void onCursorItemClick(Cursor cursor) {

    }

    @Override
    protected void initContentView(LayoutInflater inflater, View view) {
        // productId is later sent as group_id, both when loading questions and when publishing.
        productId = getArguments().getString("product_id");
        answers = new HashMap<>();

        // Pull-to-refresh and automatic refresh are both off for this form.
        setRefreshEnabled(false);
        setAutoRefresh(false);

        ((ImageView) topView).setImageResource(R.drawable.list_top_new_icon);
        emptyView.setVisibility(View.GONE);

        recyclerView.setClickable(true);

        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));

        initToolbar(view);

        View headerView = inflater.inflate(R.layout.test_report_fragment_header, null);
        recyclerView.addHeaderView(headerView);
        ratingBar = (RatingBar) headerView.findViewById(R.id.apply_use_rating_bar);
        ratingBar.setIntegerMark(true);

        // Created here so that postReport has an array to append to.
        reportArray = new JSONArray();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_back:
                confirmExit();
                break;
        }
    }

    public void confirmExit() {

        // Answers are refreshed from the adapter first, so edits made in the list count. Example:
        // with no answers and 0 stars the activity finishes at once. One answer or a score of 1
        // shows the discard dialog, whose listener gets this fragment.
        answers = adapter.getAnswers();
        int score = (int) ratingBar.getStarMark();

        if (answers.size() > 0 || score > 0) {
            TestReportCancelListener cancelDialogListener = new TestReportCancelListener(this);
            DialogUtils.showConfirmDialog(hostActivity, "是否放弃编辑内容", "取消", "确定", cancelDialogListener);
        } else {
            getActivity().finish();
        }
    }

    private void initToolbar(View root) {

        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        toolbar.setTitle("");

        setHasOptionsMenu(true);

        // isKitKatOrLater is inherited; the toolbar gains top padding equal to the status bar
        // height.
        if (isKitKatOrLater) {
            int padding = StatusBarUtils.getStatusBarHeight(hostActivity);
            toolbar.setPadding(0, padding, 0, 0);
        }

        toolbarTitle = (TextView) root.findViewById(R.id.toolbar_title);
        toolbar.inflateMenu(R.menu.menu_main);
        // menu_main needs at least two items, else getItem throws. Both built-in items are hidden,
        // so only the title and the publish text show.
        MenuItem item1 = toolbar.getMenu().getItem(1);
        MenuItem item2 = toolbar.getMenu().getItem(0);

        item1.setVisible(false);
        item2.setVisible(false);

        toolbarTitle.setText("试用报告");

        rightButton = (TextView) root.findViewById(R.id.tv_right_button);
        root.findViewById(R.id.iv_back).setOnClickListener(this);
        rightButton.setText("发布");
        // The publish text goes through TestReportClickListener, which receives this fragment.
        rightButton.setOnClickListener(new TestReportClickListener(this));
    }

    final void validateAndSubmit() {

        try {
            answers = adapter.getAnswers();
            // Example: with 5 questions loaded and 4 answers, a toast asks the user to finish all
            // questions and nothing is sent; with 5 or more answers postReport runs. Any exception
            // here is printed, and nothing is sent.
            if (questionCount > answers.size()) {
                ToastUtils.showText(hostActivity, "请先完成所有问题");
            } else {
                postReport();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ResponseListener submitListener = new TestReportSubmitListener(this);

    private void postReport() {

        int score = (int) ratingBar.getStarMark();
        if (score > 0) {

            if (reportArray.length() > 1) {
                reportArray = new JSONArray();
            }

            // Each entry becomes one {"question":{"id","type"},"answer":...} object in
            // reportArray.
            for (Map.Entry<Integer, String> entry : answers.entrySet()) {
                System.out.println("key= " + entry.getKey() + " and value= " + entry.getValue());
                try {
                    answerArray = new JSONArray();
                    questionObject = new JSONObject();

                    answerObject = new JSONObject();
                    resultObject = new JSONObject();

                    questionObject.put("id", entry.getKey());

                    String value = entry.getValue();
                    // choice answers are encoded as "type::id::value", anything else is free text
                    if (value.contains("::")) {
                        // The split needs at least three parts. Example: key 7 with "1::42::Good"
                        // becomes question {"id":7,"type":"1"} and answer
                        // [{"id":"42","value":"Good"}].
                        String[] values = value.split("::");
                        questionObject.put("type", values[0]);

                        answerObject.put("id", values[1]);
                        answerObject.put("value", values[2]);

                        answerArray.put(answerObject);
                        resultObject.put("answer", answerArray);

                    } else {
                        // Free-text answers get type "3" and the raw string as the answer, e.g.
                        // "works well" for key 9.
                        questionObject.put("type", "3");
                        resultObject.put("answer", value);
                    }

                    resultObject.put("question", questionObject);

                    // Putting at index length() appends to the end of the array.
                    reportArray.put(reportArray.length(), resultObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Map<String, String> params = new HashMap<>();
            params.put("token", UserManager.getToken());

            params.put("score", String.valueOf(score));
            // listTag comes from the base class, and the product id goes out as group_id.
            params.put("apply_id", listTag);
            params.put("group_id", productId);
            params.put("content", reportArray.toString());

            ResponseChecker.getRequest(hostActivity, "https://api.example/app/api/v1/product/create_report", params, submitListener, true);

        } else {
            ToastUtils.showText(hostActivity, "请打分！");
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    protected BaseListAdapter createAdapter2() {
        adapter = new TestReportAdapter(hostActivity, null);
        return adapter;
    }

    @Override
    protected boolean handleResponse(JSONObject jsonObject) {
        JSONObject resultObject = jsonObject.optJSONObject("result");
        try {
            // Only a reply whose code is 0 updates questionCount or touches the table.
            if (resultObject.optInt("code") == 0) {
                jsonObject.optJSONArray("data");

                JSONObject dataObject = jsonObject.optJSONObject("data");
                JSONArray jsonArray = dataObject.optJSONArray("rows");

                questionCount = jsonArray.length();

                // Rows that are present get stored. No rows on a page after 1 only shows a "no
                // more" toast. No rows on page 1 deletes this user's stored questions and shows
                // the empty view.
                if (questionCount > 0 || pageNo < 1) {

                    ContentResolver contentResolver = hostActivity.getContentResolver();
                    ContentValues[] values = new ContentValues[questionCount];
                    for (int i = 0; i < questionCount; i++) {
                        JSONObject itemObject = jsonArray.optJSONObject(i);
                        ContentValues value = new ContentValues();
                        try {
                            value.put("test_report_id", itemObject.optString("id"));
                            value.put("title", itemObject.optString("title"));
                            value.put("type", itemObject.optString("type"));
                            value.put("tip", itemObject.optString("tip"));
                            value.put("required", itemObject.optString("required"));
                            value.put("user_id", UserManager.getUserId());

                            JSONArray answerArray = itemObject.optJSONArray("answer_list");

                            // A question without answer_list gets no answer_list value in its row.
                            int answerCount = answerArray != null ? answerArray.length() : 0;

                            // answers are stored as "id::content" pairs joined by ";;"
                            if (answerCount > 0) {
                                // Example: choices {id 5, "Yes"} and {id 6, "No"} give
                                // "5::Yes;;6::No", with no separator after the last pair.
                                String answerStr = "";
                                for (int j = 0; j < answerCount; j++) {

                                    JSONObject ansObject = answerArray.optJSONObject(j);
                                    String id = ansObject.optString("id");
                                    String name = ansObject.optString("content");

                                    if (j != answerCount - 1) {
                                        answerStr = answerStr + id + "::" + name + ";;";
                                    } else {
                                        answerStr = answerStr + id + "::" + name;
                                    }
                                }
                                value.put("answer_list", answerStr);
                            }

                            // Only the first question of page 1 carries the first_page flag.
                            if (i == 0 && pageNo == 1) {
                                value.put("first_page", true);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        values[i] = value;
                    }
                    // Every path returns false, whether or not rows were inserted.
                    if (contentResolver != null && contentResolver.bulkInsert(BeautifulContract.TestReportListTable.CONTENT_URI, values) > 0) {
                        return false;
                    }
                } else if (questionCount <= 0 && pageNo > 1) {

                    ToastUtils.showText(hostActivity, "没有更多了");

                } else {
                    // Deletes only the current user's rows, the same set that createLoader reads.
                    hostActivity.getContentResolver().delete(BeautifulContract.TestReportListTable.CONTENT_URI, "user_id =? ", new String[]{UserManager.getUserId()});
                    onNoCacheData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (answers != null && answers.size() > 0) {
            answers.clear();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is used as the question id key, so only non-negative codes are stored. The
        // text comes from the "save_des" extra and replaces any earlier answer for that question.
        if (resultCode >= 0 && requestCode == 100 && data != null) {
            String constraintStr = data.getStringExtra("save_des");
            answers.put(resultCode, constraintStr);
            // Hands the whole map to the adapter and redraws every row so the new answer shows.
            adapter.addAnswers(answers);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onRequestStart() {
        Map<String, String> map = new HashMap<>();
        // Page and size come from the base class's paging state; group_id is the productId read in
        // initContentView.
        map.put("page", String.valueOf(pageNo));
        map.put("size", String.valueOf(pageSize));
        map.put("group_id", productId);
        ResponseChecker.getRequest(hostActivity, "https://api.example/app/api/v1/product/list_question_detail", map, requestCallback, false);
    }

    @Override
    protected void onNoCacheData() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(EmptyView.State.NO_DATA, "暂无内容", R.drawable.empty_view_no_result);
        }
    }

    @Override
    protected boolean shouldRequest(boolean isRefresh, boolean manual, long lastUpdateTime) {
        // Returns true for every input, so lastUpdateTime never suppresses a request.
        return true;
    }
}
