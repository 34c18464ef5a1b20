/*
 * Lists likes stored by UpHistoryManager in one RecyclerView and shows the unread count of stored
 * system messages as a badge. The managers are made in onCreate and the list and adapter in
 * createView. refresh then copies the current database state into the adapter each time the view
 * is built, data is requested, the fragment resumes or it becomes visible.
 */
package com.zenlanor.nijigen.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.adapter.MessageAdapter;
import com.zenlanor.nijigen.db.SystemMessageManager;
import com.zenlanor.nijigen.db.UpHistoryManager;
import com.zenlanor.nijigen.loader.ImageLoadHelper;
import com.zenlanor.nijigen.util.ColorDividerItemDecoration;

import java.util.LinkedList;

/**
 * Notices kept on the device: the system-message entry with its unread count, then the likes,
 * newest first. Reloaded from the database whenever it is resumed or shown.
 */
public class MessageContentFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    private ImageLoadHelper loader;
    private UpHistoryManager upHistoryManager;
    private SystemMessageManager systemMessageManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with this fragment, so the adapter's image requests come from ImageLoadHelper's
        // fragment branch.
        loader = new ImageLoadHelper(this);
        upHistoryManager = new UpHistoryManager(getActivity());
        systemMessageManager = new SystemMessageManager(getActivity());
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_message_content, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        adapter = new MessageAdapter(getActivity(), loader.getRequests());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.divider_color_primary_bg, 16));
        recyclerView.setAdapter(adapter);
        // Runs after setAdapter so the first data goes to an adapter already attached to the list.
        refresh();
        return view;
    }

    @Override
    protected void loadData() {
        refresh();
    }

    @Override
    protected void loadTitle(String title) {

    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        refresh();
    }

    /**
     * Does nothing until the view exists.
     */
    public void refresh() {
        if (adapter == null) {
            return;
        }
        // A new LinkedList is made on every refresh, so the adapter never holds the list the
        // manager returned.
        adapter.setItems(new LinkedList<>(upHistoryManager.queryUpHistoryDesc()));
        // The long count is narrowed to int for the badge.
        adapter.setBadgeCount((int) systemMessageManager.countUnread());
    }
}
