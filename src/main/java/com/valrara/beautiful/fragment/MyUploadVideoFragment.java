/*
 * Shows the signed-in user's uploaded videos and lets them pick videos to delete. onRequestStart
 * asks the server for one page, and handleResponse writes the returned rows into the
 * VideoListTable provider table, or clears this list's cached rows when the first page comes back
 * empty. createLoader reads those rows back by type and user, and the resulting cursor feeds the
 * adapter. Edit mode is state shared by editMode, selectedIds, the adapter's own selection and the
 * two buttons, and every method that changes it updates all of them together. The next button
 * sends the picked ids in one delete request.
 */
package com.valrara.beautiful.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.support.libs.adapter.BaseListAdapter;
import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.utils.DialogUtils;
import com.support.libs.utils.StatusBarUtils;
import com.support.libs.volley.toolbox.ResponseListener;
import com.support.libs.widgets.EmptyView;
import com.valrara.beautiful.R;
import com.valrara.beautiful.ResponseChecker;
import com.valrara.beautiful.account.UserManager;
import com.valrara.beautiful.activity.VideoDetailActivity;
import com.valrara.beautiful.adapter.VideoUploadAdapter;
import com.valrara.beautiful.provider.BeautifulContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyUploadVideoFragment extends BaseCursorListFragment {

  private Toolbar toolbar;
  private TextView toolbarTitle;
  private Button nextButton;
  private TextView editButton;
  /**
   * True while row taps toggle selection instead of opening details; when it changes, the next
   * button's visibility, the edit button's label and the adapter's edit mode change with it.
   */
  private boolean editMode;
  private VideoUploadAdapter videoAdapter;
  /**
   * Raw list of video_id strings picked in edit mode, kept in tap order, which is also the order
   * of the id_list sent for deletion.
   */
  private ArrayList selectedIds;
  /**
   * Computed once; on API 19 and later the toolbar is padded down by the status bar height.
   */
  private final static boolean KITKAT_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

  public MyUploadVideoFragment() {
    editMode = false;
    selectedIds = new ArrayList();
  }

  /**
   * Passes 7 both as a number and as a string; rows are written and queried with listTag in the
   * type column.
   */
  public static BaseCursorListFragment newInstance() {
    return newInstance(7,
                       String.valueOf(7),
                       R.layout.fragment_my_upload_video_layout,
                       new MyUploadVideoFragment());
  }

  protected ResponseListener deleteCallback = new MyUploadVideoResponseListener(this);

  @Override
  protected Loader<Cursor> createLoader(int id, Bundle bundle)
  {

    // Selects all columns of rows whose type is listTag and whose user_id is the current user, in
    // default order; handleResponse fills both columns so its inserts match.
    return new CursorLoader(hostActivity,
        BeautifulContract.VideoListTable.CONTENT_URI, null, "type=? AND user_id=? ",
        new String[] {
            this.listTag, UserManager.getUserId()
        },
        null);
  }

  /**
   * Returns true only when edit mode was active, and clears both the id list and the adapter's
   * selection.
   */
  public boolean exitEditMode()
  {
    boolean result = false;
    if (editMode)
    {
      editMode = false;
      nextButton.setVisibility(View.GONE);
      editButton.setText("编辑");

      videoAdapter.setEditMode(false);
      videoAdapter.clearSelected();

      selectedIds.clear();

      this.recyclerView.getAdapter().notifyDataSetChanged();
      result = true;
    }
    return result;
  }

  @Override
  protected void onCursorItemClick(Cursor cursor)
  {
    final String videoId      = cursor.getString(cursor.getColumnIndex("video_id"));
    final int    videoState   = cursor.getInt(cursor.getColumnIndex("status"));
    if (editMode)
    {
      // Updates both selections together: the id list by video id and the adapter by cursor
      // position as a string. Tapping the row at position 3 with id "42" adds "3" and "42";
      // tapping it again removes both.
      if (selectedIds.contains(videoId))
      {
        videoAdapter.removeSelected(String.valueOf(cursor.getPosition()));
        selectedIds.remove(videoId);
      } else {
        videoAdapter.addSelected(String.valueOf(cursor.getPosition()));
        selectedIds.add(videoId);
      }

      this.recyclerView.getAdapter().notifyDataSetChanged();
    } else if (videoState == 1) {
      hostActivity.startActivity(new Intent(hostActivity, VideoDetailActivity.class).putExtra("id", videoId));
    }
  }

  @Override
  public void onItemLongClick(View view, int position)
  {
    String videoId = "";
    // If the cursor can't be moved to the item (position offset by the header count), videoId
    // stays empty, but the confirm dialog is still shown.
    if (moveCursorToItem(cursor, position, this.recyclerView.getHeaderSize()))
      videoId = cursor.getString(cursor.getColumnIndex("video_id"));

    DeleteVideoListener listener = new DeleteVideoListener(this, videoId);
    DialogUtils.showConfirmDialog(hostActivity, "是否删除选中视频", "确定", "取消", listener);
  }

  private void initViews(View view)
  {
    toolbar = view.findViewById(R.id.toolbar);

    nextButton = view.findViewById(R.id.btn_next);
    // The fragment handles this button itself in onClick.
    nextButton.setOnClickListener(this);
    toolbar.setTitle("");
    if (toolbar != null)
    {
      setHasOptionsMenu(true);
      if (KITKAT_OR_LATER)
      {
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(hostActivity);
        toolbar.setPadding(0, statusBarHeight, 0, 0);
      }
      toolbarTitle = view.findViewById(R.id.toolbar_title);

      toolbar.inflateMenu(R.menu.menu_main);

      // Hides the items at indexes 1 and 0 of menu_main, so this relies on the item order in that
      // menu resource.
      MenuItem msgMenu = toolbar.getMenu().getItem(1);
      MenuItem shareMenu = toolbar.getMenu().getItem(0);
      msgMenu.setVisible(false);
      shareMenu.setVisible(false);
    }

    view.findViewById(R.id.toolbar_left_img).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        hostActivity.onBackPressed();
      }

    });
    editButton = view.findViewById(R.id.tv_right_button);
    editButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        toggleEditMode();
      }
    });
  }

  /**
   * Clears the selections in both directions, so entering edit mode starts with nothing picked and
   * leaving it drops the picks without deleting anything.
   */
  final void toggleEditMode()
  {
    if (editMode)
    {
      editMode = false;
      nextButton.setVisibility(View.GONE);
      editButton.setText("编辑");
      videoAdapter.setEditMode(false);
    }
    else
    {
      editMode = true;
      editButton.setText("完成");
      nextButton.setVisibility(View.VISIBLE);
      videoAdapter.setEditMode(true);
    }
    selectedIds.clear();
    videoAdapter.clearSelected();
    this.recyclerView.getAdapter().notifyDataSetChanged();
  }

  @Override
  public void onClick(View v)
  {
    // The delete request is sent only for the next button with at least one id picked; the reset
    // below runs on every click that reaches here.
    if (v.getId() == R.id.btn_next && selectedIds.size() > 0)
    {
      Map<String, String> params = new HashMap<>();

      params.put("token", UserManager.getToken());

      String idList = "";
      // Joins the ids with commas and no trailing comma, so ["5","9","12"] becomes "5,9,12".
      for (int i = 0; i < selectedIds.size(); i++)
      {
        if (i == selectedIds.size() - 1) {
          idList = idList + selectedIds.get(i);
        } else
        {
          idList = idList + selectedIds.get(i) + ",";
        }
      }
      params.put("id_list", idList);
      // Sends the token and id_list; the response goes to deleteCallback.
      ResponseChecker.getRequest(hostActivity, "https://app-server.example/beauty/api/v1/video/deleted_video", params, this.deleteCallback, false);

    }

    // Local edit state is reset right after sending, without waiting for the delete response.
    selectedIds.clear();
    editMode = false;
    nextButton.setVisibility(View.GONE);
    editButton.setText("编辑");
    videoAdapter.setEditMode(false);
    videoAdapter.clearSelected();
    this.recyclerView.getAdapter().notifyDataSetChanged();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    // Empties the fragment's options menu; the toolbar carries its own inflated menu.
    menu.clear();
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onResume()
  {
    super.onResume();

  }

  @Override
  public void onPause()
  {
    super.onPause();

  }

  @Override
  public void onItemClick(View view, int position)
  {
    super.onItemClick(view, position);


  }

  @Override
  protected void initContentView(LayoutInflater inflater, View containerView)
  {
    initViews(containerView);

    // Starts hidden; only onNoCacheData makes it visible.
    emptyView.setVisibility(View.GONE);

    this.recyclerView.setClickable(true);
    this.recyclerView.setBackgroundColor(getResources().getColor(R.color.default_list_bg));
  }

  @Override
  protected BaseListAdapter createAdapter2()
  {
    // Created with no cursor and kept in videoAdapter so the edit-mode methods can reach it.
    videoAdapter = new VideoUploadAdapter(hostActivity, null);
    return videoAdapter;
  }

  @Override
  protected boolean handleResponse(JSONObject data)
  {
    boolean result = false;
    if (ResponseChecker.isSuccess(data))
    {
      JSONArray arr = data.optJSONObject("data").optJSONArray("rows");
      int size = arr.length();
      ContentResolver cr = hostActivity.getContentResolver();
      ContentValues[] values = new ContentValues[size];
      // A non-empty page shows the edit button and turns each JSON row into one ContentValues.
      if (size > 0)
      {
        if (editButton != null)
        {
          editButton.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < size; i++)
        {
          JSONObject json = arr.optJSONObject(i);
          ContentValues cv = new ContentValues();
          try
          {
            // Server fields are renamed on the way in: url goes to video_url, icon_url to url and
            // view_size to view_number.
            cv.put("video_id", json.optString("id"));
            cv.put("user_id", UserManager.getUserId());
            cv.put("title", json.optString("title"));
            cv.put("video_url", json.optString("url"));
            cv.put("url", json.optString("icon_url"));
            cv.put("view_number", json.optString("view_size"));
            cv.put("like_size", json.optString("like_size"));
            cv.put("created_at", json.optString("created_at"));
            cv.put("video_length", json.optString("video_length"));
            cv.put("status", json.optString("status"));
            // Tags the row with listTag so the loader's type filter finds it.
            cv.put("type", this.listTag);
            
            // Only the first row of page 1 gets the first_page flag.
            if ((i == 0) && (this.pageNo == 1)) {
              cv.put("first_page", Boolean.valueOf(true));
            }
            
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          // The ContentValues is stored even if a put threw, so that row may be only partly
          // filled.
          values[i] = cv;
        }
        // Writes the whole page in one bulkInsert call when a resolver is available.
        if ((cr == null) || (cr.bulkInsert(BeautifulContract.VideoListTable.CONTENT_URI, values) <= 0));
      } else if (this.pageNo == 1) {
        if (editButton != null)
        {
          editButton.setVisibility(View.GONE);
        }

        hostActivity.getContentResolver().delete(BeautifulContract.VideoListTable.CONTENT_URI, "type =? ", new String[] {
          this.listTag
        });

        onNoCacheData();
      }
    }

    return result;
  }

  @Override
  protected boolean shouldRequest(boolean firstTime, boolean queueEmpty, long cacheCreateTime)
  {
    // Requests on every occasion, whatever the cache age or queue state.
    return true;
  }

  @Override
  protected void onRequestStart()
  {
    Map<String, String> params = new HashMap<>();
    params.put("token", UserManager.getToken());
    // Page number and page size come from the base class.
    params.put("page", String.valueOf(this.pageNo));
    params.put("size", String.valueOf(this.pageSize));
    ResponseChecker.getRequest(hostActivity, "https://app-server.example/beauty/api/v1/video/my_video_list", params, this.requestCallback, false);

    // A new request leaves edit mode but, unlike exitEditMode, keeps selectedIds and the adapter's
    // selection.
    if (editMode)
    {
      editMode = false;
      nextButton.setVisibility(View.GONE);
      editButton.setText("编辑");
      videoAdapter.setEditMode(false);

      this.recyclerView.getAdapter().notifyDataSetChanged();
    }
  }

  @Override
  protected void onNoCacheData()
  {
    // Shows the no-data state with the upload prompt and its image.
    if (emptyView != null)
    {
      emptyView.setVisibility(View.VISIBLE);
      emptyView.setState(EmptyView.State.NO_DATA, "您还没有上传过视频哦，去上传吧！", R.drawable.empty_view_no_return_data);
    }
  }
}
