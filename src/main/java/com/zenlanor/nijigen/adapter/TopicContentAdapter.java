/*
 * Shows one topic's content items as compact cards with a cover, up count, comment count and
 * title, and serves as the nested grid adapter inside each TopicAdapter row. setData copies a new
 * list in and refreshes. onBindViewHolder loads the cover through ImageLoader2 and sets a tap
 * handler that picks a post screen by the item's type.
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
import com.zenlanor.nijigen.bean.TopicContentInfo;
import com.zenlanor.nijigen.glide.ImageLoader2;
import com.zenlanor.nijigen.util.CountFormatter;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class TopicContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int type = 1;
    private Context context;
    private LayoutInflater inflater;
    private List<TopicContentInfo> items;
    private ImageLoader2 imageLoader;

    public TopicContentAdapter(Context context, ImageLoader2 imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(this.context);
        items = new ArrayList<>();
    }

    /**
     * Each position is its own view type, so a holder is only reused for the position it was first
     * made for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position inflates item_comics into a CompactContentViewHolder, which
        // onBindViewHolder relies on when it casts without checking.
        View view = inflater.inflate(R.layout.item_comics, parent, false);
        return new CompactContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions map straight onto the list, since this adapter has no header.
        final TopicContentInfo info = items.get(position);
        String url = info.getTitleImg();
        ((CompactContentViewHolder) holder).cover.setTag(R.id.imageid, url);
        // The cover is tagged with its URL under R.id.imageid, and the load goes ahead when the
        // tag read back is that same reference; otherwise the cover is cleared.
        if (((CompactContentViewHolder) holder).cover != null && (url == ((CompactContentViewHolder) holder).cover.getTag(R.id.imageid))) {
            imageLoader.load(url).centerCrop().placeholder(R.drawable.image_default).error(R.drawable.image_default)
                    .into(((CompactContentViewHolder) holder).cover);
        } else {
            imageLoader.clear(((CompactContentViewHolder) holder).cover);
        }

        ((CompactContentViewHolder) holder).upCount.setText(CountFormatter.format(info.getUps()));
        ((CompactContentViewHolder) holder).commentCount.setText(CountFormatter.format(info.getComments()));
        ((CompactContentViewHolder) holder).name.setText(info.getTitle());
        ((CompactContentViewHolder) holder).rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 opens PostsContentActivity and type 2 opens PostsMediaContentActivity,
                // with the item's content id; any other type makes the tap do nothing. This local
                // variable shadows the field of the same name.
                int type = info.getType();
                if (type == 1) {
                    PostsContentActivity.start(context, info.getContentId());
                } else if (type == 2) {
                    PostsMediaContentActivity.start(context, info.getContentId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The new items are copied into the adapter's own list before the refresh, so the caller keeps
     * ownership of the list it passed in.
     */
    public void setData(List<TopicContentInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * A fuller card holder with author and description views, looked up under ids that differ from
     * the compact holder's.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private RoundedImageView cover;
        private TextView name;
        private TextView author;
        private TextView desc;
        private TextView upCount;
        private TextView commentCount;

        public ContentViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            cover = (RoundedImageView) itemView.findViewById(R.id.iv_content_pic);
            name = (TextView) itemView.findViewById(R.id.tv_content_name);
            author = (TextView) itemView.findViewById(R.id.tv_content_author);
            desc = (TextView) itemView.findViewById(R.id.tv_content_desc);
            upCount = (TextView) itemView.findViewById(R.id.tv_content_up);
            commentCount = (TextView) itemView.findViewById(R.id.tv_content_comment);
        }
    }

    /**
     * Holds the root row and the four views that onBindViewHolder fills and makes clickable.
     */
    public class CompactContentViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private RoundedImageView cover;
        private TextView upCount;
        private TextView commentCount;
        private TextView name;

        public CompactContentViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            cover = (RoundedImageView) itemView.findViewById(R.id.iv_content_pic);
            upCount = (TextView) itemView.findViewById(R.id.tv_up);
            commentCount = (TextView) itemView.findViewById(R.id.tv_comment);
            name = (TextView) itemView.findViewById(R.id.tv_content_name);
        }
    }
}
