/*
 * Lists a user's comments in rows built from item_user_message, the same layout the like list
 * uses. Each row shows the commenter's avatar and name, the time, the comment text, and the
 * content's cover and title, plus the replied user and text when the comment answers someone.
 * setComments replaces the adapter's own LinkedList copy and redraws it. A row click opens the
 * commented content in a detail screen chosen by its channel number.
 */
package com.zenlanor.nijigen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.activity.PostsContentActivity;
import com.zenlanor.nijigen.activity.PostsMediaContentActivity;
import com.zenlanor.nijigen.bean.UserCommentInfo;
import com.zenlanor.nijigen.glide.ImageLoader2;
import com.zenlanor.nijigen.tools.DateFormatter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.LinkedList;

public class UserCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The adapter's own copy of the comments; it starts empty, so nothing shows before
     * setComments.
     */
    private LinkedList<UserCommentInfo> comments;
    private ImageLoader2 imageLoader;


    public UserCommentAdapter(Context context, ImageLoader2 imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(this.context);
        comments = new LinkedList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are only reused at the same position.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Shares item_user_message with MessageAdapter, so the same view ids are looked up here.
        View v = inflater.inflate(R.layout.item_user_message, parent, false);
        return new UserCommentHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // getUser() is dereferenced here and again below, and getBuser() once, so both must be
        // non-null for every comment.
        final UserCommentInfo commentInfo = comments.get(position);
        String userIconUrl = commentInfo.getUser().getPicPath();
        ((UserCommentHolder) holder).userAvatar.setTag(R.id.imageid, userIconUrl);
        // The avatar was tagged with this URL just before, so the check matches and the image
        // loads with ic_unlogin as placeholder and error image.
        if (((UserCommentHolder) holder).userAvatar == null || userIconUrl != ((UserCommentHolder) holder).userAvatar.getTag(R.id.imageid)) {
            imageLoader.clear(((UserCommentHolder) holder).userAvatar);
        } else {
            imageLoader.load(userIconUrl).defaultOptions().placeholder(R.drawable.ic_unlogin)
                    .error(R.drawable.ic_unlogin).into(((UserCommentHolder) holder).userAvatar);

        }

        // The cover uses image_default. The creation time below must be numeric text, because
        // Long.parseLong throws otherwise.
        String coverUrl = commentInfo.getTitleImg();
        ((UserCommentHolder) holder).contentPic.setTag(R.id.imageid, coverUrl);
        if (((UserCommentHolder) holder).contentPic == null || coverUrl != ((UserCommentHolder) holder).contentPic.getTag(R.id.imageid)) {
            imageLoader.clear(((UserCommentHolder) holder).contentPic);
        } else {
            imageLoader.load(coverUrl).defaultOptions().placeholder(R.drawable.image_default)
                    .error(R.drawable.image_default).into(((UserCommentHolder) holder).contentPic);
        }
        ((UserCommentHolder) holder).userName.setText(commentInfo.getUser().getNickname());
        ((UserCommentHolder) holder).commentTime.setText(DateFormatter.formatTime(Long.parseLong(commentInfo.getCreateTime())));


        ((UserCommentHolder) holder).commentText.setText(commentInfo.getText());

        // A reply target with a user id other than zero shows the reply block, with the fixed
        // reply prefix before that user's nickname and the quoted text; id 0 hides the block.
        if (commentInfo.getBuser().getUserId()!=0){
            ((UserCommentHolder) holder).parentLayout.setVisibility(View.VISIBLE);
            ((UserCommentHolder) holder).parentUser.setText("回复："+commentInfo.getBuser().getNickname());
            ((UserCommentHolder) holder).parentComment.setText(commentInfo.getBtext());
        } else {
            ((UserCommentHolder) holder).parentLayout.setVisibility(View.GONE);
        }

        ((UserCommentHolder) holder).titleText.setText(commentInfo.getTitle());

        ((UserCommentHolder) holder).root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Channels 1, 2, 7, 8 and 9 open the text post screen and 3 and 5 the media
                // screen; channel 4, for example, makes the click do nothing. Both ids are already
                // ints, so nothing is parsed on click.
                int channelId = commentInfo.getChannelId();
                int id = commentInfo.getContentId();

                // open the detail page matching the content's channel
                if (channelId == 1 || channelId == 7 || channelId == 2 || channelId == 9 || channelId == 8) {
                    PostsContentActivity.start(context, id);
                } else if (channelId == 3 || channelId == 5) {
                    PostsMediaContentActivity.start(context, id);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Clears, then copies, so the caller can change its list afterwards without affecting the rows
     * until the next call.
     */
    public void setComments(LinkedList<UserCommentInfo> comments) {
        this.comments.clear();
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views once per inflation; parentLayout's visibility is set on every bind,
     * so a rebound row never keeps an old reply block.
     */
    public class UserCommentHolder extends RecyclerView.ViewHolder {

        private View root;
        private CircleImageView userAvatar;
        private ImageView contentPic;
        private TextView userName;
        private TextView commentTime;
        private TextView commentText;
        private TextView parentUser;
        private TextView parentComment;
        private TextView titleText;
        private LinearLayout parentLayout;


        public UserCommentHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            userAvatar = (CircleImageView) itemView.findViewById(R.id.civ_user);
            contentPic = (ImageView) itemView.findViewById(R.id.iv_content_pic);
            userName = (TextView) itemView.findViewById(R.id.tv_user_name);
            commentTime = (TextView) itemView.findViewById(R.id.tv_comment_time);
            commentText = (TextView) itemView.findViewById(R.id.tv_user_comment);
            parentUser = (TextView) itemView.findViewById(R.id.tv_parent_user);
            parentComment = (TextView) itemView.findViewById(R.id.tv_parent_comment);
            titleText = (TextView) itemView.findViewById(R.id.tv_content_title);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.ll_hash_parent);
        }
    }
}
