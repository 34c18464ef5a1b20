/*
 * Adapter for comment rows backed by a single ContentCommentList. The row count follows the size
 * of that object's getList(), and each row is an item_comment holder whose view slots are looked
 * up once. setCommentList swaps the whole source and redraws.
 */
package com.zenlanor.nijigen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.bean.ContentCommentList;

import de.hdodenhof.circleimageview.CircleImageView;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private LayoutInflater inflater;
    /**
     * Null until setCommentList is first called; getItemCount treats null as zero rows.
     */
    private ContentCommentList commentList;
    public CommentAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so holders are not shared between positions.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_comment, parent, false);
        return new CommentHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Stores the reference itself rather than a copy, so changes to that object show after the
     * next notify; passing null empties the list.
     */
    public void setCommentList(ContentCommentList commentList){
        this.commentList = commentList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (commentList == null){
            return 0;
        } else {
            // Counts the entries of the wrapped list at call time, so the count reflects whatever
            // that list holds when RecyclerView asks.
            return commentList.getList().size();
        }
    }

    /**
     * Finds the item_comment view slots once per inflated row, including the parent-user and
     * parent-comment text views and the ll_hash_parent layout.
     */
    public class CommentHolder extends RecyclerView.ViewHolder {
        private CircleImageView userAvatar;
        private TextView userName;
        private TextView commentText;
        private TextView floor;
        private TextView report;
        private TextView parentUser;
        private TextView parentComment;
        private LinearLayout hashParent;
        public CommentHolder(View itemView) {
            super(itemView);
            userAvatar = (CircleImageView)itemView.findViewById(R.id.civ_user);
            userName = (TextView)itemView.findViewById(R.id.tv_user_name);
            commentText = (TextView)itemView.findViewById(R.id.tv_user_comment);
            floor = (TextView)itemView.findViewById(R.id.tv_floor);
            report = (TextView)itemView.findViewById(R.id.tv_report);
            parentUser = (TextView)itemView.findViewById(R.id.tv_parent_user);
            parentComment = (TextView)itemView.findViewById(R.id.tv_parent_comment);
            hashParent = (LinearLayout)itemView.findViewById(R.id.ll_hash_parent);
        }
    }
}
