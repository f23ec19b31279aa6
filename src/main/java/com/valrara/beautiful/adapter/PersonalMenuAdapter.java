/*
 * Shows a list of PersonalMenuItem entries using two view types. Items flagged isEmptyItem become
 * spacer rows with no bound data; all others become menu rows whose icon, name, new dot and
 * divider come from the item.
 */
package com.valrara.beautiful.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.beautiful.R;
import com.valrara.beautiful.model.PersonalMenuItem;

import java.util.List;

/**
 * 个人中心菜单：图标、名称、新消息红点和分割线；空白项是菜单组之间的间隔
 */
public class PersonalMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int TYPE_MENU = 0;
    private static final int TYPE_EMPTY = 1;

    private final Context context;
    private final List<PersonalMenuItem> items;

    public PersonalMenuAdapter(Context context, List<PersonalMenuItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty, so with no rows getItemViewType and onBindViewHolder are not
        // asked to index items.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isEmptyItem ? TYPE_EMPTY : TYPE_MENU;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_personal_menu_empty_layout, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the spacer
            // view.
            return new RecyclerView.ViewHolder(v) {
            };
        }
        View v = LayoutInflater.from(context).inflate(R.layout.item_personal_menu_layout, parent, false);
        return new MenuViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Spacer holders carry nothing to bind and return here.
        if (!(holder instanceof MenuViewHolder)) {
            return;
        }
        MenuViewHolder menuHolder = (MenuViewHolder) holder;
        PersonalMenuItem item = items.get(position);
        menuHolder.icon.setImageResource(item.iconResId);
        menuHolder.name.setText(item.name);
        // Visibility is set in both directions on every bind, because a recycled row may still
        // show the state of an earlier item.
        menuHolder.newDot.setVisibility(item.hasNew ? View.VISIBLE : View.GONE);
        // The divider shows only when showDivider is true and the item is not marked last; for
        // example, showDivider true with last true hides it.
        menuHolder.divider.setVisibility(item.showDivider && !item.last ? View.VISIBLE : View.GONE);
    }

    /**
     * Holds the icon, name, new dot and divider views found once per inflated menu row.
     */
    static class MenuViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        View newDot;
        View divider;

        MenuViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.menu_icon);
            name = (TextView) itemView.findViewById(R.id.menu_name);
            newDot = itemView.findViewById(R.id.menu_new_dot);
            divider = itemView.findViewById(R.id.menu_divider);
        }
    }
}
