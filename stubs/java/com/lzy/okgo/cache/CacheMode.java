/*
 * Replacement of OkGo 2.x's CacheMode, written from this app's calls: only NO_CACHE is used
 * (MyApplication), so every request is answered by the network.
 */
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
