/*
 * Lists followed users as item_care_info rows, each with a round avatar and a nickname; tapping a
 * row opens that user's home page by user id. setUsers replaces the adapter's own list and redraws
 * it, and avatars load through the shared ImageLoader2.
 */
package com.zenlanor.nijigen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.activity.MyHomePageActivity;
import com.zenlanor.nijigen.bean.UserInfo;
import com.zenlanor.nijigen.glide.ImageLoader2;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CareUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    private List<UserInfo> users;
    private ImageLoader2 imageLoader;

    public CareUserAdapter(Context context, ImageLoader2 imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(this.context);
        users = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused at the same position.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_care_info, parent, false);
        return new UserHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final UserInfo userInfo = users.get(position);
        String iconUrl = userInfo.getPicPath();
        ((UserHolder) holder).avatar.setTag(R.id.imageid, iconUrl);
        // The avatar was tagged with this URL just before, so the check matches and the image
        // loads with ic_unlogin as both placeholder and error image.
        if (((UserHolder) holder).avatar == null || iconUrl != ((UserHolder) holder).avatar.getTag(R.id.imageid)) {
            imageLoader.clear(((UserHolder) holder).avatar);
        } else {
            imageLoader.load(iconUrl).defaultOptions().placeholder(R.drawable.ic_unlogin)
                    .error(R.drawable.ic_unlogin).into(((UserHolder) holder).avatar);

        }


        ((UserHolder) holder).userName.setText(userInfo.getNickname());

        ((UserHolder) holder).root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final local captures the user bound to this row, so each row opens the
                // profile it was bound with.
                MyHomePageActivity.start(context, userInfo.getUserId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Replaces rather than appends: it clears the list, copies the given users and redraws all
     * rows.
     */
    public void setUsers(List<UserInfo> users) {
        this.users.clear();
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    /**
     * Holds the avatar and name views found once per inflated row, plus the row itself for clicks.
     */
    public class UserHolder extends RecyclerView.ViewHolder {

        private View root;
        private CircleImageView avatar;
        private TextView userName;

        public UserHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_user_pic);
            userName = (TextView) itemView.findViewById(R.id.tv_user_name);

        }
    }
}
