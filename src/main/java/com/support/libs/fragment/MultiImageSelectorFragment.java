/*
 * Lets the user pick images from MediaStore in a grid, browse them by parent folder, or take a new
 * photo. Picks are made either one at a time or several up to a limit, and each event is reported
 * to the host Activity through Callback. onViewCreated reads the arguments and wires the grid,
 * folder button and listener classes, which reach back into the package-private fields;
 * onActivityCreated then calls initLoader. Cursor rows arrive in onCursorLoaded, which fills the
 * grid and builds the folder list the first time. The chosen file paths live in selectedImages and
 * are applied to the adapter again whenever its image list is replaced.
 */
package com.support.libs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.support.libs.R;
import com.support.libs.adapter.FolderAdapter;
import com.support.libs.adapter.ImageAdapter;
import com.support.libs.model.Folder;
import com.support.libs.model.Image;
import com.support.libs.storage.AppPaths;
import com.support.libs.utils.ImageFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultiImageSelectorFragment extends BaseCursorFragment {
    /**
     * Column order matters. Index 0 is the file path, 1 the display name and 2 the date added, and
     * the loaders and onCursorLoaded refer to the columns by these indexes.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media._ID
    };

    /**
     * Paths of the chosen images, in the order they were picked. In multiple mode, a non-empty
     * default_result argument replaces this list when the view is created.
     */
    ArrayList<String> selectedImages = new ArrayList<String>();
    GridView gridView;
    TextView timelineView;
    TextView categoryButton;
    ListPopupWindow folderPopup;
    FolderAdapter folderAdapter;
    ImageAdapter imageAdapter;
    private Button previewButton;

    private View footerView;
    private int maxSelectCount;
    private File cameraImageFile;

    /**
     * Built once from the first non-empty cursor and shared with folderAdapter.
     */
    private ArrayList<Folder> folders = new ArrayList<Folder>();
    /**
     * Set after the first non-empty load, so later reloads refresh only the grid and leave the
     * folders as they are.
     */
    private boolean foldersLoaded = false;
    boolean showCamera = false;
    private Callback callback;

    /**
     * Static entry point the grid listener uses to reach the private handleImageSelection.
     */
    static void selectImage(MultiImageSelectorFragment fragment, Image image, int mode) {
        fragment.handleImageSelection(image, mode);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement Callback fails attachment with a ClassCastException.
            callback = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("The Activity must implement MultiImageSelectorFragment.Callback interface...");
        }
    }

    @Override
    protected int getDefaultLayoutResId() {
        return R.layout.fragment_multi_image_layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initLoader();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments Bundle must be present. A missing max_select_count reads as 0, and with a
        // limit of 0 the check in handleImageSelection rejects the first pick.
        maxSelectCount = getArguments().getInt("max_select_count");
        // 1: multiple selection, 0: single selection
        int mode = getArguments().getInt("select_count_mode");

        if (mode == 1) {
            ArrayList<String> tmp = getArguments().getStringArrayList("default_result");
            if (tmp != null && tmp.size() > 0) {
                selectedImages = tmp;
            }
        }
        // The camera cell is shown when show_camera is absent.
        showCamera = getArguments().getBoolean("show_camera", true);

        imageAdapter = new ImageAdapter(getActivity(), null, showCamera);
        // Selection marks appear on grid cells only in multiple mode.
        imageAdapter.setShowMark(mode == 1);

        footerView = view.findViewById(R.id.footer);
        timelineView = (TextView)view.findViewById(R.id.timeline_area);
        timelineView.setVisibility(View.GONE);

        categoryButton = (TextView) view.findViewById(R.id.category_btn);
        categoryButton.setText(R.string.folder_all);
        categoryButton.setOnClickListener(new FolderButtonClickListener(this));

        previewButton = (Button) view.findViewById(R.id.preview);
        // When there are preselected paths, the button is left as the layout defines it.
        if (selectedImages == null || selectedImages.size() <= 0) {
            previewButton.setText(R.string.preview);
            previewButton.setEnabled(false);
        }
        previewButton.setOnClickListener(new PreviewClickListener(this));

        gridView = (GridView) view.findViewById(R.id.grid);
        gridView.setOnScrollListener(new GridScrollListener(this));
        gridView.setAdapter(imageAdapter);
        // The grid listener receives mode and passes it on to handleImageSelection.
        gridView.setOnItemClickListener(new GridItemClickListener(this, mode));

        // The adapter wraps the same folders list that onCursorLoaded fills.
        folderAdapter = new FolderAdapter(getActivity(), folders, R.layout.fragment_folder_item_layout);
    }

    /**
     * Create popup
     */
    final void createFolderPopup() {
        folderPopup = new ListPopupWindow(getActivity());
        folderPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        folderPopup.setAdapter(folderAdapter);
        // Sizes use integer math. A 1080 by 1920 screen gives 1080 / 3 * 2 = 720 wide and 1920 / 8
        // * 5 = 1200 high.
        folderPopup.setContentWidth(AppPaths.screenWidth / 3 * 2);
        folderPopup.setWidth(AppPaths.screenWidth / 3 * 2);
        folderPopup.setHeight(AppPaths.screenHeight / 8 * 5);
        // The popup is anchored to the footer bar that holds the folder button.
        folderPopup.setAnchorView(footerView);
        folderPopup.setModal(true);
        folderPopup.setOnItemClickListener(new FolderItemClickListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code that openCamera uses.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                if (cameraImageFile != null && callback != null) {
                    callback.onCameraShot(cameraImageFile);
                }
            } else {
                // When the shot is cancelled or fails, the file prepared for it is deleted.
                if (cameraImageFile != null && cameraImageFile.exists()) {
                    cameraImageFile.delete();
                }
            }
        }
    }

    final void openCamera() {
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        // resolveActivity returns null when no app handles the capture intent, in which case a
        // toast is shown instead.
        if (getImageByCamera.resolveActivity(getActivity().getPackageManager()) != null) {
            // The target file is prepared before launch and passed as EXTRA_OUTPUT. The camera
            // writes the photo there, and onActivityResult hands that same file to the callback.
            cameraImageFile = ImageFileUtils.createImageFile(getActivity());
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageFile));
            startActivityForResult(getImageByCamera, 100);
        } else {
            Toast.makeText(getActivity(), R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Select image operation
     */
    private void handleImageSelection(Image image, int mode) {
        if (image != null) {
            if (mode == 1) {
                // A tapped path that is already selected is removed; otherwise it is added. For
                // example, with 2 selected, removing one shows the preview label with (1), and
                // removing the last one disables the button.
                if (selectedImages.contains(image.path)) {
                    selectedImages.remove(image.path);
                    if (selectedImages.size() != 0) {
                        previewButton.setEnabled(true);
                        previewButton.setText(getResources().getString(R.string.preview) + "(" + selectedImages.size() + ")");
                    } else {
                        previewButton.setEnabled(false);
                        previewButton.setText(R.string.preview);
                    }
                    if (callback != null) {
                        callback.onImageUnselected(image.path);
                    }
                } else {
                    // Judge max select count
                    if (maxSelectCount == selectedImages.size()) {
                        Toast.makeText(getActivity(), R.string.msg_amount_limit, Toast.LENGTH_SHORT).show();
                        // For example, with a limit of 9 and 9 chosen, this shows the toast and
                        // returns before toggleSelected, so the cell stays unmarked.
                        return;
                    }
                    selectedImages.add(image.path);
                    previewButton.setEnabled(true);
                    previewButton.setText(getResources().getString(R.string.preview) + "(" + selectedImages.size() + ")");
                    if (callback != null) {
                        callback.onImageSelected(image.path);
                    }
                }
                // Runs after both the add and the remove, so the grid mark follows the list.
                imageAdapter.toggleSelected(image);
            } else if (mode == 0) {
                if (callback != null) {
                    callback.onSingleImageSelected(image.path);
                }
            }
        }
    }


    @Override
    protected Loader<Cursor> createLoader(int id, Bundle bundle) {
        switch (id) {
            case 0:
                // Loader 0 returns every external image, newest DATE_ADDED first.
                return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        PROJECTION, null, null, PROJECTION[2] + " DESC");
            case 1:
                // Loader 1 needs a bundle holding path. The path is wrapped as %path% for LIKE, so
                // /DCIM matches any file path that contains it.
                return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        PROJECTION, PROJECTION[0] + " like ?", new String[]{"%" + bundle.getString("path") + "%"},
                        PROJECTION[2] + " DESC");
        }
        // Any other id yields no loader.
        return null;
    }

    @Override
    protected void onCursorLoaded(Cursor data) {
        if (data == null) {
            return;
        }

        List<Image> temp = new ArrayList<Image>();
        // An empty cursor leaves the grid and the folders as they were.
        if (data.getCount() > 0) {
            data.moveToFirst();
            do {
                String path = data.getString(data.getColumnIndexOrThrow(PROJECTION[0]));
                String name = data.getString(data.getColumnIndexOrThrow(PROJECTION[1]));
                long dateTime = data.getLong(data.getColumnIndexOrThrow(PROJECTION[2]));

                Image image = new Image(path, name, dateTime);
                temp.add(image);

                if (!foldersLoaded) {
                    // Group images by parent folder
                    File imageFile = new File(path);
                    File folderFile = imageFile.getParentFile();
                    // Folder lookup goes through equals via contains and indexOf. The cover is the
                    // first image met for the folder, which under loader 0's order is its newest.
                    Folder folder = new Folder();
                    folder.name = folderFile.getName();
                    folder.path = folderFile.getAbsolutePath();
                    folder.cover = image;
                    if (!folders.contains(folder)) {
                        List<Image> imageList = new ArrayList<Image>();
                        imageList.add(image);
                        folder.images = imageList;
                        folders.add(folder);
                    } else {
                        // Update
                        Folder f = folders.get(folders.indexOf(folder));
                        f.images.add(image);
                    }
                }
            } while (data.moveToNext());

            // The grid gets the full new list at once, then the saved paths are marked again
            // because the adapter's images were replaced.
            imageAdapter.setImages(temp);
            if (selectedImages != null && selectedImages.size() > 0) {
                imageAdapter.selectByPaths(selectedImages);
            }
            folderAdapter.setFolders(folders);
            foldersLoaded = true;
        }
    }

    @Override
    protected void clearCursor() {

    }

    /**
     * Implemented by the host Activity, as onAttach enforces. Single mode calls
     * onSingleImageSelected, multiple mode calls the selected and unselected methods, and the
     * camera flow calls onCameraShot.
     */
    public interface Callback {
        void onSingleImageSelected(String path);
        void onImageSelected(String path);
        void onImageUnselected(String path);
        void onCameraShot(File imageFile);
    }
}
