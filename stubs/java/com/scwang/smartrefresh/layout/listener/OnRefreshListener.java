/*
 * Replacement of SmartRefreshLayout 1.0.x's OnRefreshListener, written from this app's calls: called
 * when a pull-to-refresh is released past the header or autoRefresh() runs.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshlayout);
}
