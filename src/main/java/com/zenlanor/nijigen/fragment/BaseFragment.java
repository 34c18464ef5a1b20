/*
 * Base for fragments that load their data only once their view exists and they are visible to the
 * user. Visibility comes from setUserVisibleHint or onHiddenChanged, view state from onCreateView
 * and onDestroyView, and lazyLoad calls the subclass's loadData when both hold. After a load, the
 * dataLoaded flag, which here means a load is still pending, stays false until a new view is
 * created or setForceLoad is used.
 */
package com.zenlanor.nijigen.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    public String title;

    private boolean viewCreated;
    /**
     * True means a load is pending; it starts true so the first visible view loads.
     */
    private boolean dataLoaded = true;
    private boolean forceLoad = false;//是否强制加载
    /**
     * Starts false, so loadData waits until a visibility callback marks the fragment visible.
     */
    private boolean visibleToUser;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取传递参数
        Bundle args = getArguments();
        if (args != null && args.size() > 0) {
            onArgumentsReceived(args);//将bundle传递
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every new view re-arms the load, so a view rebuilt after onDestroyView fetches again.
        dataLoaded = true;
        View view = createView(inflater, container, savedInstanceState);
        viewCreated = true;
        // Covers a fragment that became visible before its view existed.
        lazyLoad();//视图创建完毕之后延迟加载
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //fragment可见时为true
        if (getUserVisibleHint()) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    protected void onVisible() {
        visibleToUser = true;
        lazyLoad();
    }

    protected void onInvisible() {
        visibleToUser = false;
    }

    /**
     * 当视图初始化并且对用户可见的时候去真正的加载数据
     */
    protected void lazyLoad() {
        if (isViewCreated() && isVisibleToUser()) {
            // Clearing both flags before loadData means further visibility changes do not load
            // again.
            if (forceLoad || isDataLoaded()) {
                forceLoad = false;
                dataLoaded = false;
                loadData();
            }
        }
    }

    /**
     * 真正开始加载数据
     */
    protected abstract void loadData();

    protected abstract void loadTitle(String title);

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // visibleToUser is kept, so the next onCreateView can load at once.
        viewCreated = false;
    }

    /**
     * 获取Fragment参数时回调
     *
     * @param arguments fragment参数
     */
    public void onArgumentsReceived(Bundle arguments) {

    }

    public boolean isViewCreated() {
        return viewCreated;
    }


    /**
     * 强制加载数据
     */
    public void setForceLoad(boolean force) {
        forceLoad = force;
    }

    /**
     * 是否需要加载数据
     */
    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public boolean isVisibleToUser() {
        return visibleToUser;
    }

    public String getTitle() {
        if (title == null) {
            // Gives the subclass a chance to fill in title; a null or empty title is returned as
            // "".
            loadTitle(null);
        }
        return TextUtils.isEmpty(title) ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
