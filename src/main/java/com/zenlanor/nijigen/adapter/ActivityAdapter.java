/*
 * Shows a list of activity entries in a RecyclerView, each row with a cover image, a date range
 * and an ongoing or ended label. setItems copies the caller's list into the adapter's own list and
 * refreshes every row. onCreateViewHolder inflates item_activity, and onBindViewHolder fills the
 * holder from the entry at that position. Tapping a row opens a web page, an image-text post or a
 * video post, depending on the entry's type and channel type.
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
import com.zenlanor.nijigen.activity.PostsContentActivity;
import com.zenlanor.nijigen.activity.PostsMediaContentActivity;
import com.zenlanor.nijigen.activity.WebviewActivity;
import com.zenlanor.nijigen.bean.ActInfo;
import com.zenlanor.nijigen.glide.ImageLoader2;
import com.zenlanor.nijigen.tools.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<ActInfo> items;// 活动信息列表
    /**
     * Image loader shared with the caller; each bind either starts a load into the cover view or
     * clears that view.
     */
    private ImageLoader2 imageLoader;

    public ActivityAdapter(Context context, ImageLoader2 imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(this.context);
        // Starts empty and is never replaced, so setItems can clear and refill it while the
        // adapter keeps the same reference.
        items = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView reuses a
        // holder only for the same position; onCreateViewHolder ignores the type and always
        // inflates the same layout.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_activity, parent, false);
        return new ActivityViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ActInfo info = items.get(position);
        final String imgUrl = info.getTitleImg();
        ((ActivityViewHolder) holder).picture.setTag(R.id.imageid, imgUrl);
        // The view is tagged with this URL just before the check, and the comparison is by
        // reference (==, not equals), so it passes while the tag still holds that same string
        // object; the else branch clears whatever load the view had.
        if (((ActivityViewHolder) holder).picture != null && imgUrl == ((ActivityViewHolder) holder).picture.
                getTag(R.id.imageid)) {
            imageLoader.load(imgUrl).centerCrop().placeholder(R.drawable.image_default).error(R.drawable.image_default).into(((ActivityViewHolder) holder).picture);
        } else {
            imageLoader.clear(((ActivityViewHolder) holder).picture);
        }
        // A new formatter is made for each bind and gives dates as year, month and day separated
        // by dots; the creation and end times are both passed through DateFormatter with it and
        // joined by a hyphen into a start-end range.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        ((ActivityViewHolder) holder).timeText.setText(DateFormatter.format(info.getCreateTime(), dateFormat) + "-" + DateFormatter.format(info.getEndTime(), dateFormat));
        // Only true shows as running; false shows as ended.
        if (info.isStatus()) {
            // 进行中
            ((ActivityViewHolder) holder).statusText.setText("进行中");
        } else {
            // 已结束
            ((ActivityViewHolder) holder).statusText.setText("已结束");
        }
        ((ActivityViewHolder) holder).root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 opens the entry's URL in the web view; type 2 opens a post by content id,
                // image-text for channel type 1 and video for channel type 2; any other type or
                // channel type makes the tap do nothing.
                int type = info.getType();
                // 根据一级分类,跳转至相应详情界面
                if (type == 1) {
                    // H5内嵌
                    WebviewActivity.start(context, info.getUrl());
                } else if (type == 2) {
                    // 栏目详情
                    // 跳转至item对应的详情界面
                    int channelType = info.getChannelType();
                    if (channelType == 1) {
                        // 图文
                        PostsContentActivity.start(context, info.getContentId());
                    } else if (channelType == 2) {
                        // 视频
                        PostsMediaContentActivity.start(context, info.getContentId());
                    }
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the elements, so later changes to the caller's list are not seen until setItems is
     * called again; a null argument makes addAll throw after the old items have already been
     * cleared.
     */
    public void setItems(List<ActInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does not repeat
     * findViewById.
     */
    public class ActivityViewHolder extends RecyclerView.ViewHolder {

        private View root;
        private ImageView picture;// 活动图片
        private TextView phaseText;// 活动期数
        private TextView timeText;// 活动时间
        private TextView statusText;// 活动状态

        public ActivityViewHolder(View convertView) {
            super(convertView);
            root = convertView;
            picture = (ImageView) convertView.findViewById(R.id.iv_activity_pic);
            phaseText = (TextView) convertView.findViewById(R.id.tv_phase);
            timeText = (TextView) convertView.findViewById(R.id.tv_time);
            statusText = (TextView) convertView.findViewById(R.id.tv_status);
        }
    }
}
