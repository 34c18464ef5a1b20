/*
 * Lists the posts of one channel in a RecyclerView: each row shows a rounded cover, like and
 * comment counts, title, author nickname and release time. Tapping a row opens the image-text post
 * screen for its content id. setItems copies a LinkedList of content into the adapter's own list
 * and redraws all rows, and each bind reads the entry at the row's position, so positions map one
 * to one to list indexes.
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
import com.zenlanor.nijigen.bean.ContentInfo;
import com.zenlanor.nijigen.glide.ImageLoader2;
import com.zenlanor.nijigen.util.CountFormatter;
import com.zenlanor.nijigen.tools.DateFormatter;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.LinkedList;

public class ChannelContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Read by index in onBindViewHolder; on a LinkedList each get walks from the nearer end, so
     * the cost grows with the distance from either end.
     */
    private LinkedList<ContentInfo> items;// 内容列表
    private ImageLoader2 imageLoader;

    public ChannelContentAdapter(Context context, ImageLoader2 imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(this.context);
        items = new LinkedList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for the same position.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_channel_content, parent, false);
        return new ChannelContentViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder this adapter creates is a ChannelContentViewHolder, so the check passes for
        // each row it inflates.
        if (holder instanceof ChannelContentViewHolder) {
            final ContentInfo info = items.get(position);
            final String picPath = info.getTitleImg();
            ((ChannelContentViewHolder) holder).cover.setTag(R.id.imageid, picPath);
            // The tag was set to this path just before, and == compares references, so the load
            // runs while the tag holds that same string; otherwise the cover is cleared.
            if (((ChannelContentViewHolder) holder).cover != null && picPath == ((ChannelContentViewHolder) holder).
                    cover.getTag(R.id.imageid)) {
                imageLoader.load(picPath).centerCrop().placeholder(R.drawable.image_default).error(R.drawable.image_default).
                        into(((ChannelContentViewHolder) holder).cover);
            } else {
                imageLoader.clear(((ChannelContentViewHolder) holder).cover);
            }
            ((ChannelContentViewHolder) holder).upCount.setText(CountFormatter.format(Long.parseLong(info.getUps())));
            ((ChannelContentViewHolder) holder).commentCount.setText(CountFormatter.format(Long.parseLong(info.getComments())));
            ((ChannelContentViewHolder) holder).title.setText(info.getTitle());
            ((ChannelContentViewHolder) holder).author.setText(info.getUser().getNickname());
            ((ChannelContentViewHolder) holder).releaseTime.setText(DateFormatter.formatTime(Long.parseLong(info.getReleaseDate())));
            ((ChannelContentViewHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 跳转至item对应的详情界面
                    PostsContentActivity.start(context, info.getContentId());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clears, then copies the given list, so the adapter keeps no reference to the caller's list;
     * a null argument throws after the old items are gone.
     */
    public void setItems(LinkedList<ContentInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public class ChannelContentViewHolder extends RecyclerView.ViewHolder {

        private View root;
        private RoundedImageView cover;// 封面图
        private TextView upCount;// 点赞数
        private TextView commentCount;// 评论数
        private TextView title;// 标题
        private TextView author;// 作者昵称
        private TextView releaseTime;// 发布时间

        public ChannelContentViewHolder(View convertView) {
            super(convertView);
            root = convertView;
            cover = (RoundedImageView) convertView.findViewById(R.id.content_pic);
            upCount = (TextView) convertView.findViewById(R.id.tv_up);
            commentCount = (TextView) convertView.findViewById(R.id.tv_comment);
            title = (TextView) convertView.findViewById(R.id.content_name);
            author = (TextView) convertView.findViewById(R.id.content_author);
            releaseTime = (TextView) convertView.findViewById(R.id.content_time);
        }
    }
}
