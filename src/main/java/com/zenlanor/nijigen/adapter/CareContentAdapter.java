/*
 * Shows a list of ContentInfo posts in a RecyclerView, one item_care_activity row each, with the
 * author's avatar and name, a cover image, the formatted release time, the title, the text and
 * counters. setItems replaces the whole list and redraws it. onBindViewHolder reads the item at
 * the given position, loads both images through the shared ImageLoader2, and sets a row click that
 * opens a detail screen chosen by the content type. The adapter keeps its own list copy, so
 * changes to the caller's list do not show until setItems is called again.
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
import com.zenlanor.nijigen.bean.UserInfo;
import com.zenlanor.nijigen.glide.ImageLoader2;
import com.zenlanor.nijigen.util.CountFormatter;
import com.zenlanor.nijigen.tools.DateFormatter;
import com.makeramen.roundedimageview.RoundedImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CareContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    /**
     * The adapter's own copy of the rows; it starts empty, so getItemCount is 0 before the first
     * setItems.
     */
    private List<ContentInfo> items;
    private ImageLoader2 imageLoader;

    public CareContentAdapter(Context context, ImageLoader2 imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(this.context);
        items = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView only reuses a
        // holder for the same position; onCreateViewHolder ignores the type and always inflates
        // the same layout.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_care_activity, parent, false);
        return new ContentHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The content must carry a non-null user, which is dereferenced at once. Release date, ups
        // and views come in as strings and are parsed with Long.parseLong further down, so a
        // non-numeric value throws NumberFormatException during binding.
        final ContentInfo contentInfo = items.get(position);
        UserInfo userInfo = contentInfo.getUser();
        String userIconUrl = userInfo.getPicPath();
        ((ContentHolder) holder).userAvatar.setTag(R.id.imageid, userIconUrl);
        // The avatar was tagged with this very string just above, so the reference check compares
        // the string with itself and the load branch runs, showing ic_unlogin while loading and on
        // error.
        if (((ContentHolder) holder).userAvatar == null || userIconUrl != ((ContentHolder) holder).userAvatar.getTag(R.id.imageid)) {
            imageLoader.clear(((ContentHolder) holder).userAvatar);
        } else {
            imageLoader.load(userIconUrl).defaultOptions().placeholder(R.drawable.ic_unlogin)
                    .error(R.drawable.ic_unlogin).into(((ContentHolder) holder).userAvatar);

        }

        String coverUrl = contentInfo.getTitleImg();
        ((ContentHolder) holder).cover.setTag(R.id.imageid, coverUrl);
        // The cover follows the same tag-then-load sequence, using image_default as both
        // placeholder and error image.
        if (((ContentHolder) holder).cover == null || coverUrl != ((ContentHolder) holder).cover.getTag(R.id.imageid)) {
            imageLoader.clear(((ContentHolder) holder).cover);
        } else {
            imageLoader.load(coverUrl).defaultOptions().placeholder(R.drawable.image_default)
                    .error(R.drawable.image_default).into(((ContentHolder) holder).cover);
        }

        ((ContentHolder) holder).userName.setText(userInfo.getNickname());
        ((ContentHolder) holder).releaseTime.setText(DateFormatter.formatTime(Long.parseLong(contentInfo.getReleaseDate())));
        ((ContentHolder) holder).title.setText(contentInfo.getTitle());
        ((ContentHolder) holder).description.setText(contentInfo.getTxt());
        ((ContentHolder) holder).ups.setText(CountFormatter.formatCount(Long.parseLong(contentInfo.getUps())));
        ((ContentHolder) holder).views.setText(CountFormatter.formatCount(Long.parseLong(contentInfo.getViews())));
        ((ContentHolder) holder).commentCount.setText(contentInfo.getComments());

        ((ContentHolder) holder).root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 opens the text post screen and type 2 the media screen, both by content
                // id; any other type makes the click do nothing.
                int type = contentInfo.getType();
                if (type == 1) {
                    PostsContentActivity.start(context, contentInfo.getContentId());
                } else if (type == 2) {
                    PostsMediaContentActivity.start(context, contentInfo.getContentId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clears, then copies the given list and redraws every row with notifyDataSetChanged; an empty
     * list leaves no rows, and null throws in addAll.
     */
    public void setItems(List<ContentInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's child views once per inflation so binding does no view searches; root is
     * the whole row and receives the click listener.
     */
    public class ContentHolder extends RecyclerView.ViewHolder {

        private View root;
        private CircleImageView userAvatar;
        private TextView userName;
        private TextView releaseTime;
        private TextView title;
        private TextView description;
        private TextView ups;
        private TextView views;
        private TextView commentCount;
        private RoundedImageView cover;

        public ContentHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            userAvatar = (CircleImageView) itemView.findViewById(R.id.iv_user_pic);
            userName = (TextView) itemView.findViewById(R.id.tv_user_name);
            releaseTime = (TextView) itemView.findViewById(R.id.tv_time);
            title = (TextView) itemView.findViewById(R.id.tv_content_title);
            description = (TextView) itemView.findViewById(R.id.tv_content_desc);
            ups = (TextView) itemView.findViewById(R.id.tv_content_up);
            views = (TextView) itemView.findViewById(R.id.tv_content_view);
            commentCount = (TextView) itemView.findViewById(R.id.tv_content_comment);
            cover = (RoundedImageView) itemView.findViewById(R.id.iv_content_pic);
        }
    }
}
