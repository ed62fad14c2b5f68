/*
 * Replacement of BluetoothKit's SearchResponse, written from this app's calls (DevManager.searchResponse).
 * Every method is called on the main thread.
 */
package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

public interface SearchResponse {

    void onSearchStarted();

    void onDeviceFounded(SearchResult device);

    /** The scan ran its full time. */
    void onSearchStopped();

    /** The scan was stopped early (stopSearch, a new search, or Bluetooth off). */
    void onSearchCanceled();
}
