/*
 * Lists recommended media posts in a RecyclerView. Each row shows a cover image, title, author
 * nickname and formatted like, comment and view counts, and tapping the row opens
 * PostsMediaContentActivity for that post's content id. setData copies new items into the
 * adapter's own list and refreshes. onBindViewHolder reads the item at the bound position, loads
 * its cover through the injected ImageLoader2 and fills the RecommendViewHolder's views.
 */
package com.zenlanor.nijigen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.activity.PostsMediaContentActivity;
import com.zenlanor.nijigen.bean.RecomendMediaInfo;
import com.zenlanor.nijigen.glide.ImageLoader2;
import com.zenlanor.nijigen.util.CountFormatter;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class RecommendMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<RecomendMediaInfo> items;
    private ImageLoader2 imageLoader;

    public RecommendMediaAdapter(Context context, ImageLoader2 imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(this.context);
        items = new ArrayList<>();
    }

    /**
     * Each position is its own view type, so a holder created for one row is never rebound to
     * another row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_media_recommend, parent, false);
        return new RecommendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecommendViewHolder) {
            final RecomendMediaInfo info = items.get(position);
            String url = info.getTitleImg();
            ((RecommendViewHolder) holder).cover.setTag(R.id.imageid, url);
            // The cover is tagged with its URL under R.id.imageid first, and the load goes ahead
            // when the tag read back is that same reference; otherwise any load on the cover is
            // cleared.
            if (((RecommendViewHolder) holder).cover != null && (url == ((RecommendViewHolder) holder).cover.getTag(R.id.imageid))) {
                // image_default serves as both placeholder and error image, so a slow, missing or
                // failing URL still leaves the default picture in the cover.
                imageLoader.load(url).centerCrop().placeholder(R.drawable.image_default).error(R.drawable.image_default)
                        .into(((RecommendViewHolder) holder).cover);
            } else {
                imageLoader.clear(((RecommendViewHolder) holder).cover);
            }
            ((RecommendViewHolder) holder).title.setText(info.getTitle());
            ((RecommendViewHolder) holder).author.setText(info.getUser().getNickname());
            ((RecommendViewHolder) holder).likeCount.setText(CountFormatter.format(info.getUps()));
            ((RecommendViewHolder) holder).messageCount.setText(CountFormatter.format(info.getComments()));
            ((RecommendViewHolder) holder).playCount.setText(CountFormatter.format(info.getViews()));
            ((RecommendViewHolder) holder).rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // info is final and captured at bind time, so the tap opens the post that this
                    // row was last bound to.
                    PostsMediaContentActivity.start(context, info.getContentId());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The list is copied in rather than kept, so later edits to the caller's list do not reach the
     * adapter until setData runs again.
     */
    public void setData(List<RecomendMediaInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * rootView is the whole inflated row, used as the click target.
     */
    public class RecommendViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private RoundedImageView cover;
        private TextView videoTime;
        private TextView title;
        private TextView author;
        private TextView likeCount;
        private TextView messageCount;
        private TextView playCount;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            cover = (RoundedImageView) itemView.findViewById(R.id.iv_content_pic);
            videoTime = (TextView) itemView.findViewById(R.id.tv_video_time);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            author = (TextView) itemView.findViewById(R.id.tv_content_author);
            likeCount = (TextView) itemView.findViewById(R.id.tv_like);
            messageCount = (TextView) itemView.findViewById(R.id.tv_message);
            playCount = (TextView) itemView.findViewById(R.id.tv_played);
        }
    }
}
