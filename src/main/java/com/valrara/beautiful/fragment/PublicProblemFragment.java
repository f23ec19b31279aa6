/*
 * Lets the user write a question, attach pictures in a three-column grid and pick labels, then
 * posts it as a new topic, or as an edit when a topic id was passed in. Publishing runs as a
 * chain: submitTopic calls validateInput, which calls uploadImages. Each pass either starts one
 * upload or moves one remote URL from imagePaths into uploadedImages. validateInput returns true
 * only once imagePaths is empty, and only then does submitTopic build the request. Callback
 * objects built with this fragment receive the label list, upload and create responses, and the
 * menu, dialog and picture events.
 */
package com.valrara.beautiful.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.support.libs.fragment.BaseFragment;
import com.support.libs.utils.StatusBarUtils;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.support.libs.volley.toolbox.UploadListener;
import com.support.libs.widgets.MessageDialog;
import com.support.libs.widgets.MyRecyclerView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.adapter.PublicForumImageAdapter;
import com.valrara.beautiful.adapter.SearchHotAdapter2;
import com.valrara.beautiful.model.LabelModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicProblemFragment extends BaseFragment {

	private String title;
	/**
	 * Filled from the arguments only in edit mode, when topicId is non-empty; labelsJson is a JSON
	 * array whose elements restoreLabels matches to labels by name.
	 */
	private String image1, image2, image3, labelsJson, topicId;
	
	/**
	 * Remote URLs ready to post, keyed by the map's size at insertion, so keys run 0, 1, 2 and the
	 * TreeMap iterates them in the order they were added.
	 */
	Map<Integer, String> uploadedImages;
	
	MyRecyclerView imageList;
	/**
	 * Grid contents: local paths still to upload, remote URLs already on the server, and "0" for
	 * the add-picture cell, which addImage keeps last by inserting new pictures at index 0.
	 */
	List<String> imagePaths;
	private PublicForumImageAdapter imageAdapter;
	private EditText contentEdit;
	
	ResponseListener labelsCallback = new PublicProblemLabelsListener(this);
	ResponseListener createCallback =  new PublicProblemPublishListener(this);
	private UploadListener uploadCallback = new PublicProblemUploadListener(this);
	
	private Toolbar toolbar;
	private TextView titleText;
	private MenuItem publishItem;
	
	MyRecyclerView labelList;
	List<LabelModel> labels;
	SearchHotAdapter2 labelAdapter;
	/**
	 * Set by validateInput; submitTopic relies on that call having run first.
	 */
	private List<Integer> selectedLabelIds;

	public static BaseFragment newInstance(String title, String topicId, String imgUrl1, String imgUrl2, 
			String imgUrl3, String labelsJson) {
		BaseFragment fragment = new PublicProblemFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("image_1", imgUrl1);
		args.putString("image_2", imgUrl2);
		args.putString("image_3", imgUrl3);
		args.putString("labels", labelsJson);
		args.putString("topic_id", topicId);
		args.putInt("layoutResId", R.layout.public_problem_layout);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	protected void onViewInflated(LayoutInflater inflater, View view) {
		initToolbar(view);

		labels = new ArrayList<LabelModel>();
		contentEdit = (EditText) view.findViewById(R.id.et_content);
		imageList = (MyRecyclerView) view.findViewById(R.id.my_list);
		imageList.setLayoutManager(new GridLayoutManager(hostActivity, 3));
		imageList.setBackgroundColor(getResources().getColor(R.color.white));
		
		imagePaths = new ArrayList<String>();
		// initImages writes the title into contentEdit, so it must run after contentEdit is bound
		// above; the adapter is then built on the filled list.
		initImages();
		imageAdapter = new PublicForumImageAdapter(hostActivity, imagePaths);
		imageAdapter.setOnImageActionListener(new PublicProblemPictureListener(this));
		imageList.setAdapter(imageAdapter);
		
		if(uploadedImages == null) {
			uploadedImages = new TreeMap<Integer, String>();
		}
		
		labelList = (MyRecyclerView) view.findViewById(R.id.my_label_list);
		labelList.setBackgroundColor(getResources().getColor(R.color.white));
		labelList.setLayoutManager(new GridLayoutManager(hostActivity, 4));
		labelAdapter = new SearchHotAdapter2(hostActivity, labels);
		labelList.setAdapter(labelAdapter);
		labelAdapter.setOnItemClickListener(new PublicProblemItemRemoveListener(this));

		loadLabels();
	}
	
	private void initImages() {
		topicId = getArguments().getString("topic_id");
		// 编辑
		if(!TextUtils.isEmpty(topicId)) {
			title = getArguments().getString("title");
			contentEdit.setText(title);
			contentEdit.setSelection(title.length());
			
			image1 = getArguments().getString("image_1");
			image2 = getArguments().getString("image_2");
			image3 = getArguments().getString("image_3");
			labelsJson = getArguments().getString("labels");
			
			// A third image means a full grid, so all three are added with no add cell; otherwise
			// only non-empty first and second images are added, then the add cell. Example: image1
			// set, image2 and image3 empty gives [image1, "0"].
			if(!TextUtils.isEmpty(image3)) {
				imagePaths.add(image1);
				imagePaths.add(image2);
				imagePaths.add(image3);
			} else {
				if(!TextUtils.isEmpty(image1))
					imagePaths.add(image1);
				if(!TextUtils.isEmpty(image2))
					imagePaths.add(image2);
				
				// "0" marks the add-image slot
				imagePaths.add("0");
			}
			
			return;
		}
		
		// New question: the grid holds only the add cell.
		imagePaths.add("0");
	}
	
	private void loadLabels() {
		HashMap<String, String> params = new HashMap<String, String>();
		ResponseChecker.getRequest(hostActivity, "https://app-server.example/beauty/api/v1/label/list_label", params, labelsCallback, false);
	}
	
	/**
	 * Does nothing when no labels were passed in; a malformed array is only logged.
	 */
	final void restoreLabels() {
		if(TextUtils.isEmpty(labelsJson))
			return;
		try {
			JSONArray joLabels = new JSONArray(labelsJson);
			if(joLabels.length() > 0) {
				List<String> list = new ArrayList<String>();
				for(int i = 0; i < joLabels.length(); i++) {
					list.add(joLabels.get(i).toString());
				}
				
				labelAdapter.selectByNames(list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initToolbar(View view) {
		toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setHasOptionsMenu(true);
		
		if (isKitKatOrLater) {
			int statusBarHeight = StatusBarUtils.getStatusBarHeight(hostActivity);
			toolbar.setPadding(0, statusBarHeight, 0, 0);
		}
		
		titleText = (TextView) view.findViewById(R.id.toolbar_title);
		toolbar.setNavigationIcon(R.drawable.back_bk);
		toolbar.inflateMenu(R.menu.menu_main);
		// The shared menu_main menu is reused: item 0 is hidden and item 1 becomes the publish
		// action.
		publishItem = toolbar.getMenu().getItem(1);
		titleText.setText("提问");
		
		toolbar.getMenu().getItem(0).setVisible(false);
		publishItem.setVisible(true);
		publishItem.setTitle("发布");
		
		toolbar.setOnMenuItemClickListener(new PublicProblemMenuListener(this));
		toolbar.setNavigationOnClickListener(new PublicProblemBackListener(this));
	}

	final void showPublishDialog() {
		MessageDialog.Builder builder = new MessageDialog.Builder(hostActivity);
		builder.setMessage("是否发布提问？");
		builder.setNegativeText("继续编辑").setPositiveText("发布");
		builder.setOnDialogClickListener(new PublicProblemDialogListener(this));
		MessageDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Puts the uploaded pictures back into the grid, with the add cell while fewer than three are
	 * shown, after the post fails.
	 */
	final void restoreImages() {
		// Inserting at index 0 keeps the add cell last and restores upload order. Example:
		// uploadedImages {0: a, 1: b} with an empty imagePaths gives [a, b], and since that is
		// under three entries without "0", the add cell is appended: [a, b, "0"].
		imagePaths.addAll(0, uploadedImages.values());
		uploadedImages.clear();
		if (imagePaths.size() < 3 && !imagePaths.contains("0")) {
			imagePaths.add("0");
		}
		imageList.getAdapter().notifyDataSetChanged();
	}

	final void submitTopic() {
		// Each call re-enters the upload chain and continues past this point only when imagePaths
		// is already empty.
		if(!validateInput())
			return;
		
		Map<String, String> entity = new HashMap<String, String>();
		
		JSONObject content = new JSONObject();
		try {
			// The body text is always sent empty; the question itself goes in the title field
			// below.
			content.put("text", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Entries come out in key order, so the images array keeps upload order, each as an object
		// with a url field.
		int size = uploadedImages == null ? 0 : uploadedImages.size();
		if(size != 0) {
			JSONArray jaImgArray = new JSONArray();
			Set<Map.Entry<Integer, String>> entrySet = uploadedImages.entrySet();
			Iterator<Map.Entry<Integer, String>> iterator = entrySet.iterator();
			while(iterator.hasNext()) {
				try {
					Map.Entry<Integer, String> entry = iterator.next();
					JSONObject joImage = new JSONObject();
					joImage.put("url", entry.getValue());
					jaImgArray.put(joImage);
				} catch (JSONException e) {
				}
			}
			
			if(jaImgArray.length() > 0) {
				try {
					content.put("images", jaImgArray);
				} catch (JSONException e) {
				}
			}
		}
		
		entity.put("content", content.toString());
		entity.put("title", contentEdit.getText().toString());
		JSONArray jaLabels = new JSONArray();
		Iterator<Integer> iterator = selectedLabelIds.iterator();
		while (iterator.hasNext()) {
			int number = iterator.next();
			jaLabels.put(number);
		}
		entity.put("labels", jaLabels.toString());
		if (!TextUtils.isEmpty(UserManager.getToken())) {
			entity.put("token", UserManager.getToken());
		}
		
		// Adding topic_id turns the create request into an edit of that topic.
		if(!TextUtils.isEmpty(topicId)) {
			entity.put("topic_id", topicId);
		}
		
		ResponseChecker.getRequest(hostActivity, "https://app-server.example/beauty/api/v1/topic/create_topic", entity, createCallback, false);
	}

	// Uploads the next local image or submits once only remote URLs remain; returns false when that work was started.
	public boolean uploadImages() {
		if (imagePaths != null && imagePaths.size() > 0) {
			// Each branch returns right after changing imagePaths, so removing from the list
			// inside the for-each never continues the iteration.
			for (String imagePath : imagePaths) {
				if(!imagePath.startsWith("http") &&
						!TextUtils.equals("0", imagePath)) {
					// 上传图片
					ResponseChecker.uploadImage(hostActivity, "https://app-server.example/beauty/api/v1/file/upload", UserManager.getToken(),
							"1", imagePath, this.uploadCallback);
					return false;
				} else {
					// A remote URL moves straight to uploadedImages, then the chain submits if
					// nothing is left or recurses. Example: [url1, "0"] moves url1, recurses on
					// ["0"], which drops the add cell and submits.
					if(imagePath.startsWith("http")) {
						imagePaths.remove(imagePath);
						uploadedImages.put(uploadedImages.size(), imagePath);
						if(imagePaths.size() == 0) {
							submitTopic();
						} else {
							uploadImages();
						}
						
						return false;
					}
					
					// The add cell alone means every picture is handled; removing it lets the next
					// validateInput pass see an empty list. With other entries left, the loop
					// skips past it.
					if(TextUtils.equals("0", imagePath) && imagePaths.size() == 1) {
						imagePaths.remove("0");
						submitTopic();
						return false;
					}
				}
			}
		}

		// Reached when imagePaths is null or empty, which lets submitTopic go on to send the post.
		return true;
	}

	public boolean validateInput() {
		// Read first because submitTopic uses selectedLabelIds after this returns true.
		selectedLabelIds = labelAdapter.getSelectedValues();
		String text = contentEdit.getText().toString().trim();
		// Checks run on the trimmed text: "  abc  " trims to 3 characters and fails the length
		// rule, though submitTopic sends the untrimmed text as the title.
		if (TextUtils.isEmpty(text)) {
			ToastUtils.showText(hostActivity, "请写点内容吧");
			return false;
		} else if(text.length() < 5) {
			ToastUtils.showText(hostActivity, "问题字数限制为5-150字");
			return false;
		} else if(selectedLabelIds.size() <= 0) {
			ToastUtils.showText(hostActivity, "请选择问题种类");
			return false;
		}

		return uploadImages();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 is Activity.RESULT_CANCELED, so a cancelled pick adds nothing.
		if(resultCode == 0)
			return;
		
		switch (requestCode) {
		case 2:
			Activity activity = this.getActivity();
			if (resultCode == activity.RESULT_OK) {
				String path = data.getStringExtra("path");
				addImage(path);
			}
			break;
		default:
			break;
		}
	}
	
	private void addImage(String path) {
		// New pictures go in front; when the list reaches four entries the add cell is dropped.
		// Example: [a, b, "0"] plus c gives [c, a, b, "0"], then [c, a, b].
		if(imagePaths.size() <= 4) {
			imagePaths.add(0, path);
			if(imagePaths.size() == 4) {
				if(imagePaths.contains("0")) 
					imagePaths.remove("0");
			}
		}
		imageList.getAdapter().notifyDataSetChanged();
	}

}
