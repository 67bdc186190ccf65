// Stand-in for xUtils 2's PreferencesCookieStore (not served by any registry): a cookie store kept in memory
// (the app saves its cookies itself, in MyApplication).
package com.lidroid.xutils.util;

import android.content.Context;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PreferencesCookieStore implements CookieStore {
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public PreferencesCookieStore(Context context) {
    }

    /** Adds or replaces (same name, domain and path) a cookie; an already expired one removes the old one. */
    @Override
    public synchronized void addCookie(Cookie cookie) {
        if (cookie == null) return;
        String key = cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
        if (cookie.isExpired(new Date())) {
            cookies.remove(key);
        } else {
            cookies.put(key, cookie);
        }
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        return new ArrayList<>(cookies.values());
    }

    @Override
    public boolean clearExpired(Date date) {
        return false;
    }

    @Override
    public synchronized void clear() {
        cookies.clear();
    }
}
