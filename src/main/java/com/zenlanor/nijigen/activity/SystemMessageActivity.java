/*
 * Shows the locally stored system messages in a divided vertical list and marks them all as read
 * on opening. The adapter must exist before loadMessages, so onCreate calls initViews first.
 * loadMessages reads every row through SystemMessageManager, hands the list to the adapter, and
 * flags each message as read. It then replaces the stored rows with the updated list.
 */
package com.zenlanor.nijigen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.adapter.OfficialMessageAdapter;
import com.zenlanor.nijigen.db.SystemMessage;
import com.zenlanor.nijigen.db.SystemMessageManager;
import com.zenlanor.nijigen.util.ColorDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageActivity extends BaseActivity {
    private ImageButton backButton;
    private RecyclerView messageList;
    private OfficialMessageAdapter adapter;
    private List<SystemMessage> messages;
    private SystemMessageManager messageManager;

    public static void start(Context context) {
        Intent intent = new Intent(context, SystemMessageActivity.class);
        // The new-task flag allows start() to be called with a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        messages = new ArrayList<>();
        messageManager = new SystemMessageManager(this);
        initViews();
        loadMessages();
    }

    /**
     * 加载通知消息
     */
    private void loadMessages() {
        // The same list instance is reused and refilled, so the adapter and this activity refer to
        // one list.
        messages.clear();
        messages.addAll(messageManager.loadAll());
        adapter.setData(messages);

        for (int i = messages.size() - 1; i >= 0; i--) {
            messages.get(i).setRead(true);
        }
        // All stored rows are deleted and the flagged list is written back. This rewrites the
        // table with every message marked read. An empty load writes nothing back.
        messageManager.deleteAll();
        messageManager.insertOrReplaceAll(messages);
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        messageList = (RecyclerView) findViewById(R.id.rv_system);
        adapter = new OfficialMessageAdapter(this);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        messageList.addItemDecoration(new ColorDividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.divider_color_primary_bg, 16));
        messageList.setAdapter(adapter);
    }
}
