/*
 * Wraps another RecyclerView adapter and surrounds its rows with fixed header and footer views,
 * mapping every outer position to a header, an inner item or a footer. Header and footer rows get
 * negative view types that encode their index, so onCreateViewHolder can pick the right view back
 * out of the lists. Inner items keep their own types, which must therefore be zero or more. Clicks
 * on inner rows go to one OnItemClickListener, with positions that still count the headers.
 */
package com.support.libs.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.support.libs.R;

import java.util.ArrayList;

public class BaseRecyclerAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Shared empty list used when a null header or footer list is passed, so the size calls never
     * see null.
     */
    static final ArrayList<View> EMPTY_VIEWS = new ArrayList<View>();

    private ArrayList<View> headerViews;
    private ArrayList<View> footerViews;

    private RecyclerView.Adapter wrappedAdapter;
    private int lastPosition;
    public OnItemClickListener itemClickListener = null;

    public interface OnItemClickListener {

        public void onItemClick(View view, int position);

        public void onItemLongClick(View view, int position);

    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        public FixedViewHolder(View itemView) {
            super(itemView);
            // A view inflated with no parent has no layout params; give it the full width.
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    public BaseRecyclerAdapter(ArrayList<View> headerViews, ArrayList<View> footerViews, RecyclerView.Adapter adapter) {
        wrappedAdapter = adapter;

        if (headerViews == null) {
            this.headerViews = EMPTY_VIEWS;
        } else {
            this.headerViews = headerViews;
        }

        if (footerViews == null) {
            this.footerViews = EMPTY_VIEWS;
        } else {
            this.footerViews = footerViews;
        }
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int headerCount = getHeaderCount();
        // Decodes the types made in getItemViewType: with 2 headers, types -1 and -2 are headers 0
        // and 1, and -3, -4 and so on are footers 0, 1 and so on.
        if (viewType <= -1 - headerCount) {
            return new FixedViewHolder(footerViews.get(-1 - headerCount - viewType));
        } else if (viewType <= -1) {
            return new FixedViewHolder(headerViews.get(-1 - viewType));
        } else {
            RecyclerView.ViewHolder holder = wrappedAdapter.onCreateViewHolder(parent, viewType);
            // An adapter that implements ClickableAdapter receives the listener and the header
            // count and wires clicks itself; for any other adapter, the row view reports to this
            // class's onClick and onLongClick.
            if (wrappedAdapter instanceof ClickableAdapter) {
                ((ClickableAdapter) wrappedAdapter).setOnItemClickListener(itemClickListener, getHeaderCount());
            } else {
                holder.itemView.setOnClickListener(BaseRecyclerAdapter.this);
                holder.itemView.setOnLongClickListener(BaseRecyclerAdapter.this);
            }
            return holder;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headerCount = getHeaderCount();
        if (position >= headerCount) {
            // The tag holds the outer position, headers included, and onClick and onLongClick read
            // it back; header and footer rows are never bound.
            holder.itemView.setTag(R.id.position, position);
            int adjPosition = position - headerCount;
            if (wrappedAdapter != null && adjPosition < wrappedAdapter.getItemCount()) {
                wrappedAdapter.onBindViewHolder(holder, adjPosition);
            }
        }
    }

    @Override
    public int getItemCount() {
        return wrappedAdapter != null ? getHeaderCount() + getFooterCount() + wrappedAdapter.getItemCount()
                : getHeaderCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        lastPosition = position;
        int headerCount = getHeaderCount();
        if (position < headerCount) {
            return -1 - position;
        } else {
            int adjPosition = position - headerCount;
            int adapterCount = 0;
            if (wrappedAdapter != null) {
                adapterCount = wrappedAdapter.getItemCount();
                if (adjPosition < adapterCount) {
                    return wrappedAdapter.getItemViewType(adjPosition);
                }
            }
            // Footers are counted past the inner items: with 2 headers and 5 items, position 7 is
            // footer 0 and gets -1 - (7 - 5) = -3.
            return -1 - (position - adapterCount);
        }
    }

    @Override
    public long getItemId(int position) {
        int headerCount = getHeaderCount();
        if (wrappedAdapter != null && position >= headerCount) {
            int adjPosition = position - headerCount;
            if (adjPosition < wrappedAdapter.getItemCount()) {
                return wrappedAdapter.getItemId(adjPosition);
            }
        }
        // Headers, footers and rows past the inner count all report -1.
        return -1;
    }

    @Override
    public void onClick(View view) {
        int position = (Integer) view.getTag(R.id.position);
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, position);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        int position = (Integer) view.getTag(R.id.position);
        if (itemClickListener != null) {
            itemClickListener.onItemLongClick(view, position);
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
