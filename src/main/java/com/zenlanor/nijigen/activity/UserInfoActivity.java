/*
 * Shows a user profile list in a RecyclerView under a toolbar that has a back button and a report
 * menu item. start passes a string through the data extra, which onCreate stores before initViews
 * builds the views. Pull-to-refresh only stops the spinner, and the report item only shows a
 * toast.
 */
package com.zenlanor.nijigen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.zenlanor.nijigen.R;
import com.zenlanor.nijigen.adapter.UserAdapter;
import com.zenlanor.nijigen.tools.ToastUtils;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener{
    private static final String dataExtraKey="data";
    private Toolbar toolbar;
    private ImageButton backButton;
   private RecyclerView recyclerView ;
    private UserAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private String data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        Intent intent=getIntent();
        data=intent.getStringExtra(dataExtraKey);
        initViews();
    }


    /**
     * Entry point for callers; it puts data under the same key that onCreate reads back.
     */
    public static void start(Context context,String data) {
        Intent intent=new Intent(context,UserInfoActivity.class);
        intent.putExtra(dataExtraKey,data);
        context.startActivity(intent);
    }
    private void initViews() {
        toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Hides the default action-bar title on the toolbar set just above.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        backButton= (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        refreshLayout= (SwipeRefreshLayout) findViewById(R.id.swip_user);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh loads nothing; it ends the spinner at once so it never stays visible.
                refreshLayout.setRefreshing(false);
            }
        });
        recyclerView= (RecyclerView) findViewById(R.id.rv_userinfo);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the activity as its context and is attached to a vertical linear
        // list.
        adapter=new UserAdapter(this);
        recyclerView.setAdapter(adapter);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.posts_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.report:
                ToastUtils.show(this,"敬请期待");
                break;
        }
        // Returns true for every item, so any selection counts as handled even though only report
        // has an action.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                 break;
        }
    }
}
