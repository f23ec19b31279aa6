/*
 * List adapter for folders whose first row is a synthetic "all" entry, so row i shows items[i - 1]
 * and row 0 shows the total image count with the first folder's cover. One row at a time is marked
 * by its indicator; that row is tracked in selectedPosition, which starts at row 0.
 */
package com.support.libs.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.R;
import com.support.libs.model.Folder;

import java.util.List;

public class FolderAdapter extends SimpleListAdapter<Folder> {

    /**
     * Outer row index, with the "all" row counted as 0.
     */
    int selectedPosition = 0;

    public FolderAdapter(Context context, List<Folder> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    public void setFolders(List<Folder> folders) {
        if (folders != null && folders.size() > 0) {
            // A non-empty list replaces the field. A null or empty one clears the currently held
            // list in place, which changes whatever list was passed in earlier.
            items = folders;
        } else {
            items.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * 第一个条目为所有图片
     */
    @Override
    public int getCount() {
        // One more than the folder count, for the "all" row; with 2 folders there are 3 rows.
        return items.size() + 1;
    }

    public Folder getFolder(int i) {
        return i == 0 ? null : items.get(i - 1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    protected View createView(int position) {
        ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(layoutId, null);
        holder.cover = (ImageView) view.findViewById(R.id.cover);
        holder.name = (TextView) view.findViewById(R.id.name);
        holder.size = (TextView) view.findViewById(R.id.size);
        holder.indicator = (ImageView) view.findViewById(R.id.indicator);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        Folder folder = null;
        ViewHolder holder = (ViewHolder) view.getTag();
        if (position == 0) {
            // The "all" row borrows the first folder's cover; with folders of 3 and 5 images, its
            // size text starts with 8.
            folder = items.isEmpty() ? null : items.get(0);
            holder.name.setText(context.getString(R.string.folder_all));
            holder.size.setText(getTotalImageCount() + context.getString(R.string.zhang));
        } else if (position <= items.size()) {
            folder = items.get(position - 1);
            holder.name.setText(folder.name);
            holder.size.setText(folder.images.size() + context.getString(R.string.zhang));
        }
        if (selectedPosition == position) {
            holder.indicator.setVisibility(View.VISIBLE);
        } else {
            holder.indicator.setVisibility(View.INVISIBLE);
        }

        if (folder != null) {
            Glide.with(context).load(folder.cover.path).into(holder.cover);
        }
    }

    private int getTotalImageCount() {
        int count = 0;
        if (items != null && items.size() > 0) {
            for (Folder folder : items) {
                count += folder.images.size();
            }
        }
        return count;
    }

    public void setSelectedPosition(int position) {
        if (selectedPosition != position) {
            selectedPosition = position;
            // Redraws only when the selection moves.
            notifyDataSetChanged();
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    class ViewHolder {
        ImageView cover;
        TextView name;
        TextView size;
        ImageView indicator;
    }
}
