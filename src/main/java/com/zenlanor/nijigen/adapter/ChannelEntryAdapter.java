/*
 * Shows channel entries as icon-and-name cells in a RecyclerView; tapping a cell opens that
 * channel's content screen with its name and id. setItems replaces the adapter's list with a copy
 * of the given one and refreshes every cell. Each bind reads the entry at that position and loads
 * its picture through the shared image loader.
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
import com.zenlanor.nijigen.activity.ChannelContentActivity;
import com.zenlanor.nijigen.bean.ChannelInfo;
import com.zenlanor.nijigen.glide.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class ChannelEntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<ChannelInfo> items;
    private ImageLoader2 imageLoader;

    public ChannelEntryAdapter(Context context, ImageLoader2 imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(this.context);
        items = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_channel_menu, parent, false);
        return new ChannelEntryViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ChannelInfo info = items.get(position);
        final String picPath = info.getPicPath();
        ((ChannelEntryViewHolder) holder).icon.setTag(R.id.imageid, picPath);
        // Since the tag was just set to this path and == compares references, the load runs while
        // the tag holds that same string; the else branch clears the icon.
        if (((ChannelEntryViewHolder) holder).icon != null && picPath == ((ChannelEntryViewHolder) holder).
                icon.getTag(R.id.imageid)) {
            imageLoader.load(picPath).centerCrop().placeholder(R.drawable.image_default).error(R.drawable.image_default).into(((ChannelEntryViewHolder) holder).icon);
        } else {
            imageLoader.clear(((ChannelEntryViewHolder) holder).icon);
        }
        ((ChannelEntryViewHolder) holder).name.setText(info.getChannelName());
        ((ChannelEntryViewHolder) holder).root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转至一级分类的详情界面
                ChannelContentActivity.start(context, info.getChannelName(), info.getChannelId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the elements into the adapter's own list; a null argument throws after the old items
     * were already cleared.
     */
    public void setItems(List<ChannelInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public class ChannelEntryViewHolder extends RecyclerView.ViewHolder {

        private View root;
        private ImageView icon;
        private TextView name;

        public ChannelEntryViewHolder(View convertView) {
            super(convertView);
            root = convertView;
            icon = (ImageView) convertView.findViewById(R.id.iv_menu_pic);
            name = (TextView) convertView.findViewById(R.id.tv_menu_name);
        }
    }
}
