/*
 * Shows the contents of one recommended channel in a RecyclerView and picks the row layout from
 * the channel id. Comics, video and dubbing, and COS-style channels share VideoViewHolder with
 * different layouts, while fiction uses FictionViewHolder. setChannelInfo stores the channel and
 * copies its page's list into the adapter; it has to run before any row is created, because
 * onCreateViewHolder and onBindViewHolder both read the channel id. Tapping a video-style row
 * opens either the image-text or the video post screen, depending on the channel.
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
import com.zenlanor.nijigen.bean.RecomendChannelInfo;
import com.zenlanor.nijigen.glide.ImageLoader2;
import com.zenlanor.nijigen.util.CountFormatter;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<ContentInfo> items;// 内容列表
    private RecomendChannelInfo channelInfo;
    private ImageLoader2 imageLoader;
    /**
     * Channel ids compared with channelInfo.getChannelId(); ids 7 and 9 share the COS layout and
     * both open the image-text screen.
     */
    private final int comicsType = 1;// 漫画
    private final int videoType = 3;// 视频
    private final int dubbingType = 5;// 配音
    private final int fictionType = 4;// 小说
    private final int cosType = 7;// COS
    private final int cosViewType = 9;// 与COS同样式
    private String title;

    public RecommendAdapter(Context context, ImageLoader2 imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(this.context);
        items = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, but the layout depends only on the channel, so all
        // rows of one channel look the same.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Starts null and stays null for a channel id outside 1, 3, 4, 5, 7 and 9, since no branch
        // matches.
        RecyclerView.ViewHolder holder = null;
        // channelInfo is null until setChannelInfo runs, and this line throws in that case.
        final int channelId = channelInfo.getChannelId();
        if (channelId == comicsType) {
            View convertView = inflater.inflate(R.layout.item_comics, parent, false);
            // Comics use their own layout but the same holder type as video and COS, so binding
            // and click handling are shared by all three.
            holder = new VideoViewHolder(convertView);
        } else if (channelId == videoType || channelId == dubbingType) {
            View convertView = inflater.inflate(R.layout.item_video_dubbing_view, parent, false);
            holder = new VideoViewHolder(convertView);
        } else if (channelId == fictionType) {
            View convertView = inflater.inflate(R.layout.item_fiction_view, parent, false);
            holder = new FictionViewHolder(convertView);
        } else if (channelId == cosType || channelId == cosViewType) {
            View convertView = inflater.inflate(R.layout.item_cos_view, parent, false);
            holder = new VideoViewHolder(convertView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int channelId = channelInfo.getChannelId();
        final ContentInfo info = items.get(position);
        // The holder's class, not the view type, decides which fields are filled.
        if (holder instanceof VideoViewHolder) {
            final String url = info.getTitleImg();
            ((VideoViewHolder) holder).cover.setTag(R.id.imageid, url);
            // The tag was set to this URL just before, and == compares references, so the load
            // runs while the tag holds that same string; otherwise the cover is cleared.
            if (((VideoViewHolder) holder).cover != null && url == ((VideoViewHolder) holder).cover.getTag(R.id.imageid)) {
                imageLoader.load(url).centerCrop().placeholder(R.drawable.image_default).error(R.drawable.image_default).into(((VideoViewHolder) holder).cover);
            } else {
                imageLoader.clear(((VideoViewHolder) holder).cover);
            }
            ((VideoViewHolder) holder).upCount.setText(CountFormatter.format(Long.parseLong(info.getUps())));
            ((VideoViewHolder) holder).commentCount.setText(CountFormatter.format(Long.parseLong(info.getComments())));
            ((VideoViewHolder) holder).name.setText(info.getTitle());
            ((VideoViewHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Comics, COS and id-9 channels open the image-text screen, and video and
                    // dubbing open the video screen; channelId was captured at bind time.
                    if (channelId == comicsType || channelId == cosType || channelId == cosViewType) {
                        // 图文
                        PostsContentActivity.start(context, info.getContentId());
                    } else if (channelId == videoType || channelId == dubbingType) {
                        // 视频播放界面
                        PostsMediaContentActivity.start(context, info.getContentId());
                    }
                }
            });
        } else if (holder instanceof FictionViewHolder) {
            final String picPath = info.getTitleImg();
            ((FictionViewHolder) holder).cover.setTag(R.id.imageid, picPath);
            if (((FictionViewHolder) holder).cover != null && picPath == ((FictionViewHolder) holder).cover.getTag(R.id.imageid)) {
                imageLoader.load(picPath).centerCrop().placeholder(R.drawable.image_default).error(R.drawable.image_default).into(((FictionViewHolder) holder).cover);
            } else {
                imageLoader.clear(((FictionViewHolder) holder).cover);
            }
            ((FictionViewHolder) holder).upCount.setText(info.getUps());
            ((FictionViewHolder) holder).commentCount.setText(info.getComments());
            ((FictionViewHolder) holder).desc.setText(info.getTxt1());
            ((FictionViewHolder) holder).author.setText(info.getUser().getNickname());
            ((FictionViewHolder) holder).name.setText(info.getTitle());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the channel and the list together, so the rows always belong to the current
     * channel; the page and its list must be non-null, or the copy throws after the old items are
     * cleared.
     */
    public void setChannelInfo(RecomendChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
        this.items.clear();
        this.items.addAll(this.channelInfo.getPage().getList());
        notifyDataSetChanged();
    }

    /**
     * Finds the views of the fiction layout; shares the cover and title ids with VideoViewHolder
     * but reads its counts from tv_content_up and tv_content_comment.
     */
    public class FictionViewHolder extends RecyclerView.ViewHolder {

        private View root;
        private RoundedImageView cover;// 封面图
        private TextView name;// 标题
        private TextView author;// 作者昵称
        private TextView desc;// 简介
        private TextView upCount;// 点赞数
        private TextView commentCount;// 评论数

        public FictionViewHolder(View convertView) {
            super(convertView);
            root = convertView;
            cover = (RoundedImageView) convertView.findViewById(R.id.iv_content_pic);
            name = (TextView) convertView.findViewById(R.id.tv_content_name);
            author = (TextView) convertView.findViewById(R.id.tv_content_author);
            desc = (TextView) convertView.findViewById(R.id.tv_content_desc);
            upCount = (TextView) convertView.findViewById(R.id.tv_content_up);
            commentCount = (TextView) convertView.findViewById(R.id.tv_content_comment);
        }
    }

    /**
     * Used for three layouts, so the same four ids are looked up in each; findViewById returns
     * null for any id a layout lacks.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        private View root;
        private RoundedImageView cover;// 封面图
        private TextView upCount;// 点赞数
        private TextView commentCount;// 评论数
        private TextView name;// 标题

        public VideoViewHolder(View convertView) {
            super(convertView);
            root = convertView;
            cover = (RoundedImageView) convertView.findViewById(R.id.iv_content_pic);
            upCount = (TextView) convertView.findViewById(R.id.tv_up);
            commentCount = (TextView) convertView.findViewById(R.id.tv_comment);
            name = (TextView) convertView.findViewById(R.id.tv_content_name);
        }
    }
}
