/*
 * Builds a message list with one fixed system-message row at the top, followed by one row per
 * UpHistory entry reporting that a user liked a work. Positions are shifted by one: position 0 is
 * the official row and position n shows items.get(n - 1), which is why getItemCount adds one.
 * setItems replaces the entries and redraws every row, while setBadgeCount refreshes only row 0.
 * Clicking an entry marks it read, saves it through UpHistoryManager and opens a detail screen
 * chosen by its channel.
 */
package com.zenlanor.nijigen.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.zenlanor.nijigen.activity.SystemMessageActivity;
import com.zenlanor.nijigen.db.UpHistory;
import com.zenlanor.nijigen.db.UpHistoryManager;
import com.zenlanor.nijigen.glide.ImageLoader2;
import com.zenlanor.nijigen.tools.DateFormatter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.LinkedList;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    private LinkedList<UpHistory> items;
    /**
     * Unread count shown on the official row; zero hides the badge.
     */
    private int badgeCount;

    /**
     * Declared final with constant values so they can serve as switch case labels in
     * onCreateViewHolder.
     */
    private final int viewTypeOfficial = 0;
    private final int viewTypeUser = 1;
    private ImageLoader2 imageLoader;

    public MessageAdapter(Context context, ImageLoader2 imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(this.context);
        items = new LinkedList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the official header and all others use the user layout; with no
        // items the count is 1 and only the header shows.
        if (position == 0) {
            return viewTypeOfficial;
        } else {
            return viewTypeUser;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two declared ones, and getItemViewType
        // never returns such a type.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {

            case viewTypeOfficial:
                View v = inflater.inflate(R.layout.item_official_message, parent, false);
                holder = new OfficialMessageHolder(v);
                break;

            case viewTypeUser:
                View view = inflater.inflate(R.layout.item_user_message, parent, false);
                holder = new UserMessageHolder(view);
                break;
        }


        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof OfficialMessageHolder) {

            // The badge text is the count as a decimal string; for example, 3 shows "3".
            if (badgeCount == 0) {
                ((OfficialMessageHolder) holder).badge.setVisibility(View.GONE);
            } else {
                ((OfficialMessageHolder) holder).badge.setVisibility(View.VISIBLE);
                ((OfficialMessageHolder) holder).badge.setText(badgeCount + "");
            }

            ((OfficialMessageHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Starts SystemMessageActivity with an explicit Intent from the adapter's
                    // context.
                    context.startActivity(new Intent(context, SystemMessageActivity.class));
                }
            });

        } else if (holder instanceof UserMessageHolder) {

            // Subtracts one to skip the header: position 1 maps to the first entry and position 3
            // to items.get(2).
            final UpHistory upHistory = items.get(position - 1);
            ((UserMessageHolder) holder).hashParent.setVisibility(View.GONE);
            String userIconUrl = upHistory.getPicpath();
            ((UserMessageHolder) holder).userAvatar.setTag(R.id.imageid, userIconUrl);
            // The avatar was tagged with this URL just before, so the check matches and the load
            // branch runs with ic_unlogin as placeholder and error image.
            if (((UserMessageHolder) holder).userAvatar == null || userIconUrl != ((UserMessageHolder) holder).userAvatar.getTag(R.id.imageid)) {
                imageLoader.clear(((UserMessageHolder) holder).userAvatar);
            } else {
                imageLoader.load(userIconUrl).defaultOptions().placeholder(R.drawable.ic_unlogin)
                        .error(R.drawable.ic_unlogin).into(((UserMessageHolder) holder).userAvatar);

            }

            // The cover uses image_default while loading and on error. The time below is parsed
            // with Long.parseLong, so a non-numeric time string throws during binding.
            String coverUrl = upHistory.getTitleImg();
            ((UserMessageHolder) holder).contentPic.setTag(R.id.imageid, coverUrl);
            if (((UserMessageHolder) holder).contentPic == null || coverUrl != ((UserMessageHolder) holder).contentPic.getTag(R.id.imageid)) {
                imageLoader.clear(((UserMessageHolder) holder).contentPic);
            } else {
                imageLoader.load(coverUrl).defaultOptions().placeholder(R.drawable.image_default)
                        .error(R.drawable.image_default).into(((UserMessageHolder) holder).contentPic);
            }

            ((UserMessageHolder) holder).userName.setText(upHistory.getNickname());
            ((UserMessageHolder) holder).commentTime.setText(DateFormatter.formatTime(Long.parseLong(upHistory.getTime())));

            ((UserMessageHolder) holder).commentText.setText("赞了这个作品");
            ((UserMessageHolder) holder).contentTitle.setText(upHistory.getTitle());

            ((UserMessageHolder) holder).root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Channel and content ids are stored as strings and parsed on each click; a
                    // non-numeric value throws NumberFormatException before the entry is marked
                    // read.
                    int channelId = Integer.parseInt(upHistory.getChannelId());
                    int id = Integer.parseInt(upHistory.getContentId());
                    // Marking and saving happen before navigation, so the entry is stored as read
                    // even when its channel opens no screen.
                    upHistory.setRead(true);
                    new UpHistoryManager(context).updateUpHistory(upHistory);
                    // open the detail page matching the content's channel
                    if (channelId == 1 || channelId == 7 || channelId == 2 || channelId == 9 || channelId == 8) {
                        PostsContentActivity.start(context, id);
                    } else if (channelId == 3 || channelId == 5) {
                        PostsMediaContentActivity.start(context, id);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        //item总数+1
        return items.size() + 1;
    }

    /**
     * Copies the entries into the adapter's own LinkedList and redraws every row, header included.
     */
    public void setItems(LinkedList<UpHistory> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Refreshes only the header row and leaves the items as they are; for example,
     * setBadgeCount(0) rebinds row 0 and hides its badge.
     */
    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
        notifyItemChanged(0);
    }

    /**
     * Holder for the header row: the whole row receives the click and badge shows the unread
     * count.
     */
    public class OfficialMessageHolder extends RecyclerView.ViewHolder {

        private View root;
        private TextView badge;

        public OfficialMessageHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            badge = (TextView) itemView.findViewById(R.id.tv_badge);
        }
    }

    /**
     * Holder for like entries; onBindViewHolder hides hashParent on every bind, so this adapter
     * never shows it.
     */
    public class UserMessageHolder extends RecyclerView.ViewHolder {

        private View root;
        private CircleImageView userAvatar;
        private ImageView contentPic;
        private TextView userName;
        private TextView commentTime;
        private TextView commentText;
        private TextView contentTitle;
        private LinearLayout hashParent;

        public UserMessageHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            userAvatar = (CircleImageView) itemView.findViewById(R.id.civ_user);
            contentPic = (ImageView) itemView.findViewById(R.id.iv_content_pic);
            userName = (TextView) itemView.findViewById(R.id.tv_user_name);
            commentTime = (TextView) itemView.findViewById(R.id.tv_comment_time);
            commentText = (TextView) itemView.findViewById(R.id.tv_user_comment);
            contentTitle = (TextView) itemView.findViewById(R.id.tv_content_title);
            hashParent = (LinearLayout) itemView.findViewById(R.id.ll_hash_parent);
        }
    }
}
