/*
 * Replacement of SmartRefreshLayout 1.0.x's RefreshLayout, written from this app's calls: the layout
 * handed to the refresh and load-more listeners, with the calls the app makes on its layout.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    void setEnableRefresh(boolean enable);

    void setEnableLoadmore(boolean enable);

    void setEnableLoadmoreWhenContentNotFull(boolean enable);

    void setPrimaryColorsId(int... colorIds);

    boolean autoRefresh();

    void finishRefresh();

    void finishLoadmore();

    boolean isRefreshing();

    boolean isLoading();
}
