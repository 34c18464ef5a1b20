/*
 * Shows topics in a RecyclerView, with an optional header view at position 0. Each topic row has a
 * cover image, a nested three-column grid of its content items run by its own TopicContentAdapter,
 * and a "more" link. The cover and the link both open TotalSearchResultActivity for the topic's
 * tag. A header shifts every topic down by one, so getItemCount adds one and getContentPosition
 * subtracts one whenever a header is set.
 */
package com.zenlanor.nijigen.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.activity.TotalSearchResultActivity;
import com.zenlanor.nijigen.bean.TagInfo;
import com.zenlanor.nijigen.bean.TopicInfo;
import com.zenlanor.nijigen.glide.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.LinkedList;

public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Being constant ints, these two view types can serve as case labels in onCreateViewHolder.
     */
    private final int headerViewType = 0;
    private final int contentViewType = 1;
    private View header;
    private Context context;
    private LayoutInflater inflater;
    private LinkedList<TopicInfo> topics;
    private ImageLoader2 imageLoader;

    public TopicAdapter(Context context, ImageLoader2 imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(this.context);
        topics = new LinkedList<>();
    }

    /**
     * Setting the header changes the count and every position, but no refresh happens here, so it
     * belongs before setData or must be followed by a notify call.
     */
    public void setHeader(View view) {
        this.header = view;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header, and only while one is set.
        if (header != null && position == 0) {
            return headerViewType;
        }
        return contentViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case headerViewType:
                // The header view is wrapped as it is, not inflated, so this single view backs the
                // header holder.
                holder = new HeaderViewHolder(header);
                break;
            case contentViewType:
                View view = inflater.inflate(R.layout.item_topic_content, parent, false);
                holder = new TopicViewHolder(view);
                break;
            // getItemViewType only ever returns the two types above, so this branch is not
            // reached.
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            // the header view needs no binding
        } else if (holder instanceof TopicViewHolder) {
            // Topics are read past the header, if there is one.
            final int relativePos = getContentPosition(holder);
            String url = topics.get(relativePos).getTopic().getTitleImg();
            ((TopicViewHolder) holder).cover.setTag(R.id.imageid, url);
            // The cover is tagged with the topic's image URL, and the load goes ahead when the tag
            // read back is that same reference; otherwise the cover is cleared.
            if (((TopicViewHolder) holder).cover != null && (url == ((TopicViewHolder) holder).cover.getTag(R.id.imageid))) {
                imageLoader.load(url).centerCrop().placeholder(R.drawable.image_default).error(R.drawable.image_default)
                        .into(((TopicViewHolder) holder).cover);
            } else {
                imageLoader.clear(((TopicViewHolder) holder).cover);
            }
            ((TopicViewHolder) holder).recycler.setLayoutManager(new GridLayoutManager(context, 3));
            ((TopicViewHolder) holder).contentAdapter.setData(topics.get(relativePos).getContentList());

            ((TopicViewHolder) holder).cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both listeners build the same TagInfo from the topic at relativePos and open
                    // the search screen with an empty string and true.
                    TagInfo info = new TagInfo();
                    info.setTagId(topics.get(relativePos).getTopic().getTagId());
                    info.setTagName(topics.get(relativePos).getTopic().getTagName());
                    TotalSearchResultActivity.start(context, info, "", true);
                }
            });
            ((TopicViewHolder) holder).moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TagInfo info = new TagInfo();
                    info.setTagId(topics.get(relativePos).getTopic().getTagId());
                    info.setTagName(topics.get(relativePos).getTopic().getTagName());
                    TotalSearchResultActivity.start(context, info, "", true);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return (header == null) ? topics.size() : topics.size() + 1;
    }

    /**
     * Works from the holder's layout position: with a header, layout position 3 maps to topic
     * index 2; without one it stays 3.
     */
    private int getContentPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return (header != null) ? position - 1 : position;
    }

    public void setData(LinkedList<TopicInfo> topics) {
        this.topics.clear();
        this.topics.addAll(topics);
        notifyDataSetChanged();
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
            if (itemView == header) {

            }
        }
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private RoundedImageView cover;
        private RecyclerView recycler;
        private TopicContentAdapter contentAdapter;
        private TextView moreView;

        public TopicViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            cover = (RoundedImageView) itemView.findViewById(R.id.riv_topic_pic);
            recycler = (RecyclerView) itemView.findViewById(R.id.rv_topic_content);
            // Each holder owns its own nested adapter, so grids in different rows keep separate
            // data, and every bind replaces that data with the topic's content list.
            contentAdapter = new TopicContentAdapter(context, imageLoader);
            recycler.setAdapter(contentAdapter);
            moreView = (TextView) itemView.findViewById(R.id.tv_more);
        }
    }
}
