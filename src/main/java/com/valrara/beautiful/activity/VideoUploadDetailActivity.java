/*
 * Collects details for a chosen video before upload. It shows the thumbnail and length passed in
 * the intent, lets the user type a title, tick a protocol box and pick labels from a grid loaded
 * from the server. The checkbox, title field, label picks and label loading are handled by
 * separate listener classes that each receive this activity. The next button forwards the path,
 * url, raw duration, trimmed title and selected label ids to VideoUploadActivity and closes this
 * screen. Back and the left button both ask for confirmation first.
 */
package com.valrara.beautiful.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.DialogUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.support.libs.widgets.MyRecyclerView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.adapter.SearchHotAdapter2;
import com.valrara.beautiful.common.CommonUtils;
import com.valrara.beautiful.model.LabelModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class VideoUploadDetailActivity extends BaseActivity {

    String path;
    String url;
    private long duration;
    private TextView timeText;
    private ImageView thumbView;
    EditText titleEdit;
    CheckBox protocolCheckBox;
    boolean protocolChecked;
    @Override
    public int getLayoutResource() {
        return R.layout.activity_upload_video_detail_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timeText = (TextView) findViewById(R.id.video_time);
        thumbView = (ImageView) findViewById(R.id.iv_video);
        titleEdit = (EditText) findViewById(R.id.et_title);
        protocolCheckBox = (CheckBox) findViewById(R.id.cb_protocol);
        // The listeners get this activity so they can work with its package-visible fields.
        protocolCheckBox.setOnCheckedChangeListener(new VideoUploadCheckListener(this));
        titleEdit.addTextChangedListener(new VideoUploadTextWatcher(this));

        findViewById(R.id.tv_protocol).setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        path = getIntent().getStringExtra("path");
        url = getIntent().getStringExtra("url");
        // The length may arrive as a long or as an int extra; getLongExtra returns the default 0
        // when the extra holds an int, so 0 triggers a second read as an int.
        duration = getIntent().getLongExtra("time", 0);
        if(duration == 0)
            duration = getIntent().getIntExtra("time", 0);
        Glide.with(this).load(url).centerCrop().dontAnimate().into(thumbView);
        long minutes , seconds;
        // Values above 200 are taken as milliseconds, smaller ones as seconds
        if(duration > 200){
            minutes = duration / 1000 / 60;
            seconds = duration / 1000 % 60;
        } else {
            minutes = duration / 60;
            seconds = duration % 60;
        }
        timeText.setText(CommonUtils.formatClock(minutes, seconds));
        // The lists exist before the adapter is built on labelItems, and loadLabels starts only
        // after the adapter and its click listener are attached.
        labelItems = new ArrayList<LabelModel>();
        selectedLabelIds = new ArrayList<Integer>();
        labelList = (MyRecyclerView) findViewById(R.id.my_label_list);
        labelList.setBackgroundColor(getResources().getColor(R.color.white));
        // Four labels per grid row.
        labelList.setLayoutManager(new GridLayoutManager(this, 4));
        labelAdapter = new SearchHotAdapter2(this, labelItems);
        labelList.setAdapter(labelAdapter);
        labelAdapter.setOnItemClickListener(new LabelSelectListener(this));
        loadLabels();
    }

    private void loadLabels(){
        // This local url shadows the field that holds the video's url; the field is untouched.
        String url = "https://app.example/beauty/api/v1/label/list_label";
        Map<String, String> params = new HashMap<String, String>();
        // The request sends no parameters, and its response goes to labelCallback.
        ResponseChecker.getRequest(this, url, params, labelCallback, false);
    }

    List<LabelModel> labelItems;
    List<Integer> selectedLabelIds;
    MyRecyclerView labelList;
    SearchHotAdapter2 labelAdapter;

    /**
     * A field initializer runs at construction, before onCreate, so the callback already exists
     * when loadLabels passes it on.
     */
    ResponseListener labelCallback = new LabelsLoadCallback(this);

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_next:
                Intent next = new Intent();
                next.setClass(this, VideoUploadActivity.class);
                JSONArray array = new JSONArray();
                // Selected ids become a JSON array string: ids 3 and 7 give "[3,7]", and an empty
                // selection gives "[]".
                for(int id : selectedLabelIds){
                    array.put(id);
                }
                next.putExtra("labels", array.toString());
                next.putExtra("path", path);
                next.putExtra("title", titleEdit.getText().toString().trim());
                next.putExtra("url", url);
                // duration is sent as a long in its raw unit, not the minutes and seconds shown on
                // screen.
                next.putExtra("time", duration);
                startActivity(next);
                // Finishing here removes this screen, so back from VideoUploadActivity does not
                // return to it.
                finish();
                break;
            case R.id.tv_protocol:
                Intent webIntent = new Intent();
                webIntent.putExtra("name", "上传协议");
                webIntent.setClass(this, WebViewActivity.class);
                // In WebViewActivity, content_id 2 selects the video upload agreement page.
                webIntent.putExtra("content_id", 2);
                startActivity(webIntent);
                break;
        }
    }

    Button nextButton;

    @Override
    public void onBackPressed() {
        // Hardware back goes to the same confirmation as the left button instead of closing the
        // screen directly.
        clickLeftButton();
    }

    @Override
    protected void clickLeftButton() {
        // What each of the two choices does is decided by VideoUploadDetailExitListener.
        DialogUtils.showConfirmDialog(this,"是否放弃已选的上传视频","继续","放弃", new VideoUploadDetailExitListener(this));
    }
}
