/*
 * Inflates one item_channel_menu cell per ChannelInfo in its list and keeps each cell's root, icon
 * and name views in a ChannelMenuViewHolder. setItems replaces the list with a copy of the given
 * one and refreshes the view, and the item count follows that list's size.
 */
package com.zenlanor.nijigen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.bean.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

public class ChannelMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<ChannelInfo> items;

    public ChannelMenuAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        items = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are reused only for the same position.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_channel_menu, parent, false);
        return new ChannelMenuViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clears first, then copies, so a null argument leaves the list empty before addAll throws.
     */
    public void setItems(List<ChannelInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public class ChannelMenuViewHolder extends RecyclerView.ViewHolder {

        private View root;
        private ImageView icon;
        private TextView name;

        public ChannelMenuViewHolder(View convertView) {
            super(convertView);
            root = convertView;
            icon = (ImageView) convertView.findViewById(R.id.iv_menu_pic);
            name = (TextView) convertView.findViewById(R.id.tv_menu_name);
        }
    }
}
