/*
 * Lists a channel's contents as cards in a RecyclerView. setContents replaces the whole list and
 * refreshes it. Each bind loads the cover through ImageLoader2 and fills counts, title, author and
 * release time from the ContentInfo at that position. It also makes the card open
 * PostsMediaContentActivity for that content's id. Counts and the release time arrive as strings
 * and are parsed as longs.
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
import com.zenlanor.nijigen.bean.ContentInfo;
import com.zenlanor.nijigen.glide.ImageLoader2;
import com.zenlanor.nijigen.util.CountFormatter;
import com.zenlanor.nijigen.tools.DateFormatter;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.LinkedList;

public class ChannelContentAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private ImageLoader2 glideManager;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter. setContents copies items into it, so later changes to the caller's
     * list only show after another setContents call.
     */
    private LinkedList<ContentInfo> contents;

    public ChannelContentAdapter2(Context context, ImageLoader2 glideManager){
        this.context = context;
        this.glideManager = glideManager;
        inflater = LayoutInflater.from(context);
        contents = new LinkedList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position becomes its own view type, so a holder is only reused for the same
        // position. onCreateViewHolder ignores the type and always inflates the same card layout.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_channel_content,parent,false);
        return new ContentHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ContentHolder){
            // Every field below comes from this item. getUps, getComments and getReleaseDate must
            // hold decimal integer strings, because Long.parseLong throws NumberFormatException on
            // null, empty or non-numeric text, which aborts the bind.
            final ContentInfo content = contents.get(position);
            String url = content.getTitleImg();
            //标记图片地址，再加载或清除封面
            ((ContentHolder) holder).coverPic.setTag(R.id.imageid, url);
            // The tag was set to url just above, so this identity check sees the same reference
            // and the load branch runs. clear is reached only when the two differ.
            if (((ContentHolder) holder).coverPic == null || url != ((ContentHolder) holder).coverPic.getTag(R.id.imageid)) {
                glideManager.clear(((ContentHolder) holder).coverPic);
            } else {
                glideManager.load(url).centerCrop().placeholder(R.drawable.image_default).error(R.drawable.image_default).into(((ContentHolder) holder).coverPic);
            }
            ((ContentHolder) holder).upsText.setText(CountFormatter.format(Long.parseLong(content.getUps())));
            ((ContentHolder) holder).commentText.setText(CountFormatter.format(Long.parseLong(content.getComments())));
            ((ContentHolder) holder).titleText.setText(content.getTitle());
            ((ContentHolder) holder).authorText.setText(content.getUser().getNickname());
            ((ContentHolder) holder).timeText.setText(DateFormatter.formatTime(Long.parseLong(content.getReleaseDate())));

            ((ContentHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // content is final, so the listener captures the item bound now, and a reused
                    // holder gets a new listener on its next bind.
                    PostsMediaContentActivity.start(context,content.getContentId());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    /**
     * Replaces every row at once, and notifyDataSetChanged redraws them all because no finer
     * change notification is sent.
     */
    public void setContents(LinkedList<ContentInfo> contents){
        this.contents.clear();
        this.contents.addAll(contents);
        notifyDataSetChanged();
    }

    /**
     * Looks up the card's views once per inflated layout, so binding does not search the view tree
     * again.
     */
    public class ContentHolder extends RecyclerView.ViewHolder{

        private View itemView;
        private RoundedImageView coverPic;
        private TextView upsText;
        private TextView commentText;
        private TextView titleText;
        private TextView authorText;
        private TextView timeText;

        public ContentHolder(View view) {
            super(view);
            itemView = view;
            coverPic = (RoundedImageView)view.findViewById(R.id.content_pic);
            upsText = (TextView)view.findViewById(R.id.tv_up);
            commentText = (TextView)view.findViewById(R.id.tv_comment);
            titleText = (TextView)view.findViewById(R.id.content_name);
            authorText = (TextView)view.findViewById(R.id.content_author);
            timeText = (TextView)view.findViewById(R.id.content_time);
        }
    }
}
