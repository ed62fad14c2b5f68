/*
 * Replacement of SmartRefreshLayout 1.0.x's OnLoadmoreListener, written from this app's calls: called
 * when a pull-up at the end of the list is released past the footer.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
