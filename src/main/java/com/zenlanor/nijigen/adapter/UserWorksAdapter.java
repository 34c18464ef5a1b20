/*
 * Shows a user's published works as cards with a cover, title, author nickname, up count and
 * comment count. setData copies a new LinkedList in and refreshes. Each bind loads the cover
 * through ImageLoader2 and sets a tap handler that opens PostsContentActivity or
 * PostsMediaContentActivity, chosen by the item's type.
 */
package com.zenlanor.nijigen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.activity.PostsContentActivity;
import com.zenlanor.nijigen.activity.PostsMediaContentActivity;
import com.zenlanor.nijigen.bean.ContentInfo;
import com.zenlanor.nijigen.glide.ImageLoader2;
import com.zenlanor.nijigen.util.CountFormatter;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.LinkedList;

/**
 * Lists a user's works. channelId is stored but not read here.
 */
public class UserWorksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private LinkedList<ContentInfo> items;
    private ImageLoader2 imageLoader;
    private int channelId;

    public UserWorksAdapter(Context context, int channelId, ImageLoader2 imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(this.context);
        items = new LinkedList<>();
        this.channelId = channelId;
    }

    /**
     * Each position is its own view type, so holders are never shared between rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_user_works, parent, false);
        return new WorksViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ups and comments arrive as strings and are parsed to long before formatting, so a null
        // or non-numeric value throws NumberFormatException during the bind.
        if (holder instanceof WorksViewHolder) {
            // items is a LinkedList, so get(position) walks the list from its nearer end on every
            // bind.
            final ContentInfo info = items.get(position);
            String url = info.getTitleImg();
            ((WorksViewHolder) holder).cover.setTag(R.id.imageid, url);
            // The cover is tagged with its URL, and the load goes ahead when the tag read back is
            // that same reference; otherwise the cover is cleared.
            if (((WorksViewHolder) holder).cover != null && (url == ((WorksViewHolder) holder).cover.getTag(R.id.imageid))) {
                imageLoader.load(url).centerCrop().placeholder(R.drawable.image_default).error(R.drawable.image_default)
                        .into(((WorksViewHolder) holder).cover);
            } else {
                imageLoader.clear(((WorksViewHolder) holder).cover);
            }
            ((WorksViewHolder) holder).title.setText(info.getTitle());
            ((WorksViewHolder) holder).author.setText(info.getUser().getNickname());
            ((WorksViewHolder) holder).upCount.setText(CountFormatter.format(Long.parseLong(info.getUps())));
            ((WorksViewHolder) holder).commentCount.setText(CountFormatter.format(Long.parseLong(info.getComments())));

            ((WorksViewHolder) holder).rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type 1 opens the plain post screen and type 2 the media one, both with the
                    // content id; any other type leaves the tap with no effect.
                    int type = info.getType();
                    if (type == 1) {
                        PostsContentActivity.start(context, info.getContentId());
                    } else if (type == 2) {
                        PostsMediaContentActivity.start(context, info.getContentId());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The contents are copied, not the list reference, so later changes to the caller's list do
     * not show until setData runs again.
     */
    public void setData(LinkedList<ContentInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The views are looked up once per holder, and rootView, the whole row, takes the click.
     */
    public class WorksViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private RoundedImageView cover;
        private TextView title;
        private TextView author;
        private TextView upCount;
        private TextView commentCount;

        public WorksViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            cover = (RoundedImageView) itemView.findViewById(R.id.iv_content_pic);
            title = (TextView) itemView.findViewById(R.id.tv_content_name);
            author = (TextView) itemView.findViewById(R.id.tv_content_author);
            upCount = (TextView) itemView.findViewById(R.id.tv_content_up);
            commentCount = (TextView) itemView.findViewById(R.id.tv_content_comment);
        }
    }
}
