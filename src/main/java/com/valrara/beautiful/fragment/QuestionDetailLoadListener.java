/*
 * Reads the question-detail response into QuestionDetailFragment: the topic's author, title, time,
 * labels, images, view and like counts, the like state, and the first reply as the answer. Only a
 * response that ResponseChecker accepts is read. A JSONException from any required field stops the
 * rest of the filling and is only printed. The likeState and viewCount set here are later read and
 * changed by QuestionLikeToggleListener when the user toggles the like.
 */
package com.valrara.beautiful.fragment;

import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.valrara.beautiful.BeautifulApp;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.common2.SharedPrefs;
import com.valrara.beautiful.common.CommonUtils;
import com.support.libs.volley.toolbox.ResponseListener;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class QuestionDetailLoadListener implements ResponseListener {
    final QuestionDetailFragment fragment;

    QuestionDetailLoadListener(QuestionDetailFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> mExtras) {
        if(ResponseChecker.isSuccess(response)){
            JSONObject jsonObject = response.optJSONObject("data");

            try {
                // getJSONObject throws instead of returning null, so a missing topic or user jumps
                // to the catch, and the replies below are then not read either.
                JSONObject topic = jsonObject.getJSONObject("topic");
                if(topic!=null){
                    String title = topic.optString("title");
                    JSONObject user = topic.getJSONObject("user");
                    String headImage = user.optString("head_image");
                    String nickname = user.optString("nickname");
                    Long createdAt = topic.optLong("created_at");
                    JSONArray labelArray = topic.optJSONArray("labels");
                    // Each label is inserted at index i, so new labels go ahead of any entries
                    // already in the list. For example, with 2 old entries and 3 new labels, the
                    // new ones take indexes 0 to 2.
                    if(labelArray.length() > 0){
                        for(int i = 0 ; i < labelArray.length(); i++){
                            fragment.labels.add(i, labelArray.get(i).toString());
                        }

                        // The label area is shown and the adapter notified only when the list view
                        // exists.
                        if(fragment.labelList != null){
                            fragment.labelLayout.setVisibility(View.VISIBLE);
                            fragment.labelList.getAdapter().notifyDataSetChanged();
                        }
                    }

                    String content = topic.optString("content");
                    JSONObject contentJson = null;
                    // content is itself a JSON string. An empty one leaves contentJson null, and
                    // then no images are loaded.
                    if(!TextUtils.isEmpty(content))
                        contentJson = new JSONObject(content);

                    if(contentJson != null){
                        JSONArray imageArray = contentJson.optJSONArray("images");
                        if(imageArray != null){
                            int imageCount = imageArray.length();
                            for(int i = 0; i < imageCount; i++){
                                // Each image entry is a JSON string that is parsed again to reach
                                // its url. Image i fills imageViews[i], so the array needs at
                                // least as many slots as there are images.
                                JSONObject jo = new JSONObject(imageArray.getString(i));
                                if(fragment.imageViews[i] != null){
                                    fragment.imageViews[i].setVisibility(View.VISIBLE);
                                    Glide.with(BeautifulApp.instance)
                                            .load(jo.optString("url"))
                                            .dontAnimate()
                                            .into(fragment.imageViews[i]);
                                }
                            }
                        }
                    }

                    if(fragment.nameText != null)
                        fragment.nameText.setText(nickname);

                    if(fragment.timeText != null)
                        fragment.timeText.setText(CommonUtils.formatRelativeTime(createdAt));

                    if(fragment.personIcon != null)
                        Glide.with(BeautifulApp.instance)
                                .load(headImage)
                                .dontAnimate()
                                .into(fragment.personIcon);

                    if(fragment.titleText != null)
                        fragment.titleText.setText(title);
                    // viewCount holds the like count (like_num), while view_num goes only to
                    // viewCountText.
                    fragment.viewCount = topic.optInt("like_num");
                    int viewNum = topic.optInt("view_num");
                    if(fragment.viewCountText != null)
                        fragment.viewCountText.setText(String.valueOf(viewNum));

                    // With a login token the server's is_like decides the state. Without one, the
                    // state comes from the local flag stored under "likeQuestion" plus topicId,
                    // which QuestionLikeToggleListener writes.
                    if(!TextUtils.isEmpty(UserManager.getToken())){
                        fragment.likeState = topic.optInt("is_like", 0);
                    }else{
                        fragment.likeState = SharedPrefs.getBooleanValue(fragment.hostActivity, "likeQuestion" + fragment.topicId, false) ? 1 : 0;
                    }

                    if(fragment.likeIcon != null && fragment.likeCountText != null){
                        fragment.likeIcon.setImageResource(fragment.likeState == 1 ? R.drawable.icon_liked : R.drawable.icon_unlike);
                        // getResources needs an attached fragment, so the colour is set only when
                        // isAdded is true.
                        if(fragment.isAdded())
                            fragment.likeCountText.setTextColor(fragment.getResources().getColor(fragment.likeState == 1 ? R.color.color_default_text_red : R.color.color_default_text));

                        // Counts below 10000 are shown as they are, and a negative count is
                        // clamped to 0 (-3 shows 0). A count of 10000 or more shows "10k+".
                        if(fragment.viewCount < 10000){
                            if(fragment.viewCount < 0) fragment.viewCount = 0;
                            fragment.likeCountText.setText(String.valueOf(fragment.viewCount));
                        }else{
                            fragment.likeCountText.setText("10k+");
                        }
                    }
                }

                // Only the first reply is used: its content is a JSON string whose text field
                // becomes the answer.
                JSONArray replies = jsonObject.optJSONArray("replies");
                if(replies.length() > 0){
                    String content = replies.optJSONObject(0).optString("content");
                    JSONObject contentJson = new JSONObject(content);
                    String resultText = contentJson.optString("text");
                    if(fragment.answerLayout != null){
                        fragment.answerLayout.setVisibility(View.VISIBLE);
                        fragment.answerText.setText(resultText);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Network errors are ignored, and the page keeps whatever it already shows.
     */
    @Override
    public void onError(String error) {

    }
}
