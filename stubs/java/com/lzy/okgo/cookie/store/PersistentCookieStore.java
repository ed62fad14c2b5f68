/*
 * Replacement of OkGo 2.x's PersistentCookieStore, written from this app's calls:
 * new PersistentCookieStore() handed to OkGo.getInstance().setCookieStore(..) (MyApplication).
 * A cookie jar for OkHttp: cookies the server sets are kept in memory and in the app's
 * SharedPreferences ("okgo_cookie"), sent back to matching URLs and dropped when expired.
 * Needs OkGo.init(Application) first (for the SharedPreferences).
 */
package com.lzy.okgo.cookie.store;

import android.content.SharedPreferences;

import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class PersistentCookieStore implements CookieJar {

    private static final String PREFS = "okgo_cookie";

    private final SharedPreferences prefs;
    /** key (domain|path|name) -> cookie */
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public PersistentCookieStore() {
        prefs = OkGo.getContext().getSharedPreferences(PREFS, 0);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Object value = entry.getValue();
            if (!(value instanceof String)) {
                continue;
            }
            Cookie cookie = decode((String) value);
            if (cookie != null && !isExpired(cookie)) {
                cookies.put(entry.getKey(), cookie);
            }
        }
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : list) {
            String key = key(cookie);
            if (isExpired(cookie)) {
                cookies.remove(key);
                editor.remove(key);
            } else {
                cookies.put(key, cookie);
                editor.putString(key, encode(cookie));
            }
        }
        editor.apply();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        SharedPreferences.Editor editor = null;
        Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Cookie> entry = it.next();
            Cookie cookie = entry.getValue();
            if (isExpired(cookie)) {
                it.remove();
                if (editor == null) {
                    editor = prefs.edit();
                }
                editor.remove(entry.getKey());
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        if (editor != null) {
            editor.apply();
        }
        return result;
    }

    private static String key(Cookie cookie) {
        return cookie.domain() + "|" + cookie.path() + "|" + cookie.name();
    }

    private static boolean isExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    /**
     * Stored as "<https or http>|<domain>|<Set-Cookie text>"; the text names the domain only for
     * domain cookies, so a host-only cookie is parsed back against its own host.
     */
    private static String encode(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "|" + cookie.domain() + "|" + cookie.toString();
    }

    private static Cookie decode(String text) {
        String[] parts = text.split("\\|", 3);
        if (parts.length < 3) {
            return null;
        }
        HttpUrl origin = HttpUrl.parse(parts[0] + "://" + parts[1] + "/");
        if (origin == null) {
            return null;
        }
        return Cookie.parse(origin, parts[2]);
    }
}
