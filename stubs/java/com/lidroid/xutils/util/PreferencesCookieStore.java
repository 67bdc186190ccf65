// Stand-in for xUtils 2's PreferencesCookieStore (not served by any registry): a cookie store kept in memory and
// persisted in SharedPreferences "CookiePrefsFile", one JSON string (name, value, domain, path, expiry) per cookie.
package com.lidroid.xutils.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PreferencesCookieStore implements CookieStore {
    private static final String PREFS_NAME = "CookiePrefsFile";

    private final SharedPreferences prefs;
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public PreferencesCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Date now = new Date();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            Cookie cookie = decode(String.valueOf(e.getValue()));
            if (cookie != null && !cookie.isExpired(now)) {
                cookies.put(e.getKey(), cookie);
            }
        }
    }

    /** Adds or replaces (same name, domain and path) a cookie; an already expired one removes the old one. */
    @Override
    public synchronized void addCookie(Cookie cookie) {
        if (cookie == null) return;
        String key = cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
        if (cookie.isExpired(new Date())) {
            cookies.remove(key);
            prefs.edit().remove(key).apply();
        } else {
            cookies.put(key, cookie);
            prefs.edit().putString(key, encode(cookie)).apply();
        }
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        return new ArrayList<>(cookies.values());
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        boolean removed = false;
        SharedPreferences.Editor editor = prefs.edit();
        for (Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Cookie> e = it.next();
            if (e.getValue().isExpired(date)) {
                it.remove();
                editor.remove(e.getKey());
                removed = true;
            }
        }
        if (removed) editor.apply();
        return removed;
    }

    @Override
    public synchronized void clear() {
        cookies.clear();
        prefs.edit().clear().apply();
    }

    private static String encode(Cookie cookie) {
        try {
            JSONObject o = new JSONObject();
            o.put("name", cookie.getName());
            o.put("value", cookie.getValue());
            o.put("domain", cookie.getDomain());
            o.put("path", cookie.getPath());
            if (cookie.getExpiryDate() != null) {
                o.put("expiry", cookie.getExpiryDate().getTime());
            }
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cookie decode(String s) {
        try {
            JSONObject o = new JSONObject(s);
            BasicClientCookie cookie = new BasicClientCookie(o.getString("name"), o.optString("value", null));
            cookie.setDomain(o.optString("domain", null));
            cookie.setPath(o.optString("path", null));
            if (o.has("expiry")) {
                cookie.setExpiryDate(new Date(o.getLong("expiry")));
            }
            return cookie;
        } catch (JSONException e) {
            return null;
        }
    }
}
