/*
 * Shows system messages in a RecyclerView, each as a title, content text and formatted time.
 * setData replaces the held list and refreshes every row. onCreateViewHolder inflates the detail
 * layout, the MessageViewHolder looks up its three text views once, and onBindViewHolder fills
 * them from the message at that position.
 */
package com.zenlanor.nijigen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.db.SystemMessage;
import com.zenlanor.nijigen.tools.DateFormatter;

import java.util.ArrayList;
import java.util.List;

public class OfficialMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<SystemMessage> items;

    public OfficialMessageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        items = new ArrayList<>();
    }

    /**
     * Returning the position gives every row its own view type, so a recycled holder is only
     * reused for the position it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_official_message_detail, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MessageViewHolder) {
            // The time shown is the raw message time passed through DateFormatter.formatTime.
            SystemMessage message = items.get(position);

            ((MessageViewHolder) holder).titleView.setText(message.getTitle());
            ((MessageViewHolder) holder).descView.setText(message.getContent());

            ((MessageViewHolder) holder).timeView.setText(DateFormatter.formatTime(message.getTime()));

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list are
     * not shown until setData is called again.
     */
    public void setData(List<SystemMessage> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The views are looked up once per holder here, so binding only sets text.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView descView;
        private TextView timeView;

        public MessageViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_msg_title);
            descView = (TextView) itemView.findViewById(R.id.tv_msg_desc);
            timeView = (TextView) itemView.findViewById(R.id.tv_msg_time);
        }
    }
}
