/*
 * Grid adapter for picking images, with an optional camera tile at position 0; every other cell
 * shows an Image loaded with Glide plus a selected or unselected mark. Selection lives in
 * selectedImages: toggleSelected and selectByPaths change it, setImages empties it, and bindView
 * reads it to pick the mark. Because the camera tile shifts positions by one, getImage,
 * getItemViewType and bindView all allow for it when showCamera is set.
 */
package com.support.libs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.support.libs.R;
import com.support.libs.model.Image;
import com.support.libs.storage.AppPaths;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends SimpleListAdapter<Image> {

    private Context context;

    /**
     * 是否展示相机Icon
     */
    private boolean showCamera = true;

    /**
     * 是否展示选择标记
     */
    private boolean showMark = true;

    /**
     * Holds the chosen images; contains and remove compare them with the Image class's equals.
     */
    private List<Image> selectedImages = new ArrayList<>();

    private LayoutInflater inflater;

    public ImageAdapter(Context context, List<Image> list, boolean showCamera) {
        // Passes layout id 0, because createView inflates a fixed layout with its own inflater
        // instead.
        super(context, list, 0);
        this.context = context;
        // Three columns with four gaps: a 1080 px screen and a 6 px space_size give (1080 - 24) /
        // 3 = 352 px per cell.
        itemSize = (AppPaths.screenWidth - 4 * context.getResources().getDimensionPixelOffset(R.dimen.space_size)) / 3;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = showCamera;
    }

    public void setShowMark(boolean isShow) {
        // Does not call notifyDataSetChanged, so visible cells change on their next bind.
        showMark = isShow;
    }

    public void setShowCamera(boolean value) {
        if (showCamera != value) {
            showCamera = value;
            notifyDataSetChanged();
        }
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    /**
     * 选择某个图片，改变选择状态
     */
    public void toggleSelected(Image image) {
        if (selectedImages.contains(image)) {
            selectedImages.remove(image);
        } else {
            selectedImages.add(image);
        }
        notifyDataSetChanged();
    }

    /**
     * Paths match case-insensitively, and paths with no loaded Image are skipped; selectedImages
     * is not checked for an existing entry before adding.
     */
    public void selectByPaths(ArrayList<String> imagePaths) {
        for (String imagePath : imagePaths) {
            Image image = findImage(imagePath);
            if (image != null) {
                selectedImages.add(image);
            }
        }

        // Redraws when anything is selected, earlier selections included.
        if (selectedImages.size() > 0) {
            notifyDataSetChanged();
        }
    }

    private Image findImage(String imagePath) {
        if (items != null && items.size() > 0) {
            for (Image image : items) {
                if (image.path.equalsIgnoreCase(imagePath)) {
                    return image;
                }
            }
        }

        return null;
    }

    public void setImages(List<Image> images) {
        // Old selections are dropped because they refer to the previous list.
        selectedImages.clear();
        if (images != null && images.size() > 0) {
            this.items = images;
        } else {
            this.items.clear();
        }
        notifyDataSetChanged();

    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Two view types, 0 for the camera tile and 1 for images, make BaseAdapter reuse a camera row
     * only as a camera row.
     */
    @Override
    public int getItemViewType(int position) {
        return showCamera && position == 0 ? 0 : 1;
    }

    @Override
    public int getCount() {
        return showCamera ? super.getCount() + 1 : super.getCount();
    }

    public Image getImage(int position) {
        return showCamera ? (position == 0 ? null : items.get(position - 1)) : items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getImage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected View createView(int position) {
        int type = getItemViewType(position);
        View view = inflater.inflate(R.layout.fragment_choose_image_item_layout, null);
        ViewHolder holder = new ViewHolder();
        holder.image = (ImageView) view.findViewById(R.id.choose_image);
        ViewGroup.LayoutParams params = holder.image.getLayoutParams();
        // The image and the row are both forced to an itemSize square when the layout gives them
        // layout params of another height.
        if (params != null && params.height != itemSize) {
            params.width = itemSize;
            params.height = itemSize;
            holder.image.setLayoutParams(params);
        }
        holder.mark = (ImageView) view.findViewById(R.id.choose_image_mark);
        view.setTag(holder);
        // A camera cell hides its image and mark and shows the camera icon and text instead;
        // bindView leaves it untouched.
        if (type == 0) {
            holder.image.setVisibility(View.GONE);
            holder.mark.setVisibility(View.GONE);
            view.findViewById(R.id.choose_camera).setVisibility(View.VISIBLE);
            view.findViewById(R.id.camera_text).setVisibility(View.VISIBLE);
        }
        params = view.getLayoutParams();
        if (params != null && params.height != itemSize) {
            params.width = itemSize;
            params.height = itemSize;
            view.setLayoutParams(params);
        }
        return view;
    }


    @Override
    protected void bindView(View view, int position) {
        int type = getItemViewType(position);
        if (type == 1) {
            // With the camera shown, position 1 is items[0].
            if (showCamera) {
                position--;
            }
            if (items != null && position < items.size() && position >= 0) {
                Image image = items.get(position);
                ViewHolder holder = (ViewHolder) view.getTag();
                if (holder != null && image != null) {
                    if (showMark) {
                        holder.mark.setVisibility(View.VISIBLE);
                        holder.mark.setImageResource(selectedImages.contains(image) ? R.drawable.choose_image_selected : R.drawable.choose_image_unselect);
                    } else {
                        holder.mark.setVisibility(View.GONE);
                    }
                    Glide.with(context).load(image.path).into(holder.image);
                }
            }
        }
    }

    class ViewHolder {
        ImageView image;
        ImageView mark;
    }
}
