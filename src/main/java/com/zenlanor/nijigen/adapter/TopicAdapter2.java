/*
 * Shows a list of topics, optionally preceded by a header view supplied by the caller. When the
 * header is set, each row past it maps to the TopicInfo at position minus one. The view type is
 * chosen from the channel id of the topic's first content. TopicContentHolder rows load the topic
 * image and fill a nested RecyclerView through TopicContentAdapter, with a layout chosen by
 * channel id. Header and TopicThreeHolder rows are created, but their bind branches set nothing.
 */
package com.zenlanor.nijigen.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.bean.TopicInfo;
import com.zenlanor.nijigen.glide.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.LinkedList;

public class TopicAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ImageLoader2 glideManager;
    private Context context;
    private LayoutInflater inflater;
    private LinkedList<TopicInfo> topics;
    /**
     * When non-null it occupies row 0 and shifts every topic down by one, and getItemViewType,
     * onBindViewHolder and getItemCount all account for this. setHeaderView sends no change
     * notification, so rows already laid out do not move until the next refresh.
     */
    private View headerView;

    /**
     * These three values are the view types that getItemViewType returns and onCreateViewHolder
     * switches on.
     */
    private final int typeHeader = 0;
    private final int typeTopic = 1;
    private final int typeTopicTwoThree = 2;

    public TopicAdapter2(Context context, ImageLoader2 glideManager) {
        this.context = context;
        this.glideManager = glideManager;
        this.inflater = LayoutInflater.from(this.context);
        topics = new LinkedList<>();
    }

    public void setHeaderView(View headView){
        this.headerView = headView;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, row 0 is typeHeader. A topic whose first content has channel id 2, 6 or 8
        // is then typeTopicTwoThree, and any other is typeTopic. Example: with a header, position
        // 3 reads topics index 2, and a channel id of 6 there gives 2. Without a header, row 0 is
        // typeTopic and every other row is typeTopicTwoThree, whatever its channel.
        int type = 2;
        if(headerView != null){
            if(position == 0){
                type = 0;
            }else {
                TopicInfo topicInfo = topics.get(position - 1);
                // get(0) needs at least one content per topic, and an empty content list throws
                // here.
                int channelId = topicInfo.getContentList().get(0).getChannelId();
                if (channelId == 2||channelId == 6||channelId == 8){
                    type = 2;
                }else {
                    type = 1;
                }
            }
        }else {
            if(position == 0){
                type = 1;
            }else if(position == 1){
                type = 2;
            }else {
                type = 2;
            }
        }

        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View itemView;
        switch (viewType){
            case typeHeader:
                // The header row reuses the view given to setHeaderView instead of inflating a new
                // one.
                holder = new TopicHeaderHolder(headerView);
                break;
            case typeTopic:
                itemView = inflater.inflate(R.layout.item_topic_content, parent, false);
                holder = new TopicContentHolder(itemView);
                break;
            case typeTopicTwoThree:
                itemView = inflater.inflate(R.layout.item_topic_two_three, parent, false);
                holder = new TopicThreeHolder(itemView);
                break;
        }
        // holder stays null only for a type outside these three, which getItemViewType never
        // returns.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopicHeaderHolder) {

        } else if (holder instanceof TopicContentHolder) {
            // Data index is the position past the header, if there is one.
            int index = (headerView != null) ? position - 1 : position;
            // Example: with a header, position 1 reads topics index 0, and without one it reads
            // index 1.
            String url = topics.get(index).getTopic().getTitleImg();
            //标记图片地址，再加载或清除封面
            ((TopicContentHolder) holder).topicPic.setTag(R.id.imageid, url);
            // The tag was set to url just above, so this identity check sees the same reference
            // and the image loads. clear runs only when they differ.
            if (((TopicContentHolder) holder).topicPic == null || url != ((TopicContentHolder) holder).topicPic.getTag(R.id.imageid)) {
                glideManager.clear(((TopicContentHolder) holder).topicPic);
            } else {
                glideManager.load(url).centerCrop().placeholder(R.drawable.image_default).error(R.drawable.image_default).into(((TopicContentHolder) holder).topicPic);
            }
            int channelId = topics.get(index).getContentList().get(0).getChannelId();
            // The layout follows the first content's channel id. Id 1 gives a 3-column grid, 4 a
            // vertical list, and 3, 5 or 7 a 2-column grid. Other ids leave the nested list's
            // layout manager as it was. The topic's whole content list is then handed to the
            // nested adapter.
            if(channelId == 1){
                ((TopicContentHolder) holder).contentList.setLayoutManager(new GridLayoutManager(context, 3));
            }else if(channelId == 4){
                ((TopicContentHolder) holder).contentList.setLayoutManager(new LinearLayoutManager(context));
            }else if(channelId == 5||channelId == 3||channelId == 7){
                ((TopicContentHolder) holder).contentList.setLayoutManager(new GridLayoutManager(context, 2));
            }
            ((TopicContentHolder) holder).contentAdapter.setData(topics.get(index).getContentList());
        } else if (holder instanceof TopicThreeHolder) {

        }
    }

    @Override
    public int getItemCount() {
        // One extra row is added for the header. For example, 4 topics give 5 rows with a header
        // and 4 without.
        if(headerView == null){
            return topics.size();
        }else {
            return topics.size()+1;
        }
    }

    /**
     * Maps a holder's current layout position to its index in topics, using the same header offset
     * as onBindViewHolder.
     */
    private int getDataPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return headerView != null ? position - 1 : position;
    }

    /**
     * Copies the given items into the adapter's own list and redraws every row.
     */
    public void setTopics(LinkedList<TopicInfo> topics){
        this.topics.clear();
        this.topics.addAll(topics);
        notifyDataSetChanged();
    }

    /*头部*/
    public class TopicHeaderHolder extends RecyclerView.ViewHolder{

        /**
         * Created only for typeHeader, with headerView as its itemView.
         */
        public TopicHeaderHolder(View itemView) {
            super(itemView);
            if(itemView == headerView){

            }
        }
    }

    /**
     * Each holder owns one nested TopicContentAdapter, created once here and given a new list on
     * every bind.
     */
    public class TopicContentHolder extends RecyclerView.ViewHolder {

        private RoundedImageView topicPic;
        private RecyclerView contentList;
        private TopicContentAdapter contentAdapter;

        public TopicContentHolder(View itemView) {
            super(itemView);
            topicPic = (RoundedImageView) itemView.findViewById(R.id.riv_topic_pic);
            contentList = (RecyclerView) itemView.findViewById(R.id.rv_topic_content);
            contentAdapter = new TopicContentAdapter(context,glideManager);
            // The adapter is attached once here, while the layout manager is set on each bind in
            // onBindViewHolder according to channel id.
            contentList.setAdapter(contentAdapter);
        }
    }

    /**
     * Looks up views for a topic image and three content slots, each with a picture, up count,
     * comment count, name, content layout and status layout. It also holds channel name, change
     * and more labels. onBindViewHolder does not fill any of them.
     */
    public class TopicThreeHolder extends RecyclerView.ViewHolder {
        private RoundedImageView topicPic;
        private RoundedImageView contentPic1;
        private RoundedImageView contentPic2;
        private RoundedImageView contentPic3;
        private TextView channelName;
        private TextView upText1;
        private TextView upText2;
        private TextView upText3;
        private TextView commentText1;
        private TextView commentText2;
        private TextView commentText3;
        private TextView contentNameText1;
        private TextView contentNameText2;
        private TextView contentNameText3;
        private TextView changeText;
        private TextView moreText;
        private RelativeLayout contentLayout1;
        private RelativeLayout contentLayout2;
        private RelativeLayout contentLayout3;
        private RelativeLayout statusLayout1;
        private RelativeLayout statusLayout2;
        private RelativeLayout statusLayout3;

        public TopicThreeHolder(View itemView) {
            super(itemView);
            topicPic = (RoundedImageView) itemView.findViewById(R.id.riv_topic_pic);
            contentLayout1 = (RelativeLayout) itemView.findViewById(R.id.rl_content);
            contentLayout2 = (RelativeLayout) itemView.findViewById(R.id.rl_content2);
            contentLayout3 = (RelativeLayout) itemView.findViewById(R.id.rl_content3);

            channelName = (TextView) itemView.findViewById(R.id.tv_channel_name);
            changeText = (TextView) itemView.findViewById(R.id.tv_change);

            contentPic1 = (RoundedImageView) itemView.findViewById(R.id.iv_content_pic);
            contentPic2 = (RoundedImageView) itemView.findViewById(R.id.iv_content_pic2);
            contentPic3 = (RoundedImageView) itemView.findViewById(R.id.iv_content_pic3);

            upText1 = (TextView) itemView.findViewById(R.id.tv_up);
            upText2 = (TextView) itemView.findViewById(R.id.tv_up2);
            upText3 = (TextView) itemView.findViewById(R.id.tv_up3);

            commentText1 = (TextView) itemView.findViewById(R.id.tv_comment);
            commentText2 = (TextView) itemView.findViewById(R.id.tv_comment2);
            commentText3 = (TextView) itemView.findViewById(R.id.tv_comment3);

            contentNameText1 = (TextView) itemView.findViewById(R.id.tv_content_name);
            contentNameText2 = (TextView) itemView.findViewById(R.id.tv_content_name2);
            contentNameText3 = (TextView) itemView.findViewById(R.id.tv_content_name3);

            statusLayout1 = (RelativeLayout)itemView.findViewById(R.id.rl_content_status1);
            statusLayout2 = (RelativeLayout)itemView.findViewById(R.id.rl_content_status2);
            statusLayout3 = (RelativeLayout)itemView.findViewById(R.id.rl_content_status3);

            moreText = (TextView) itemView.findViewById(R.id.tv_more);

        }
    }
}
