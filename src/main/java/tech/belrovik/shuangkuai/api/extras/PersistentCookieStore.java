package tech.belrovik.shuangkuai.api.extras;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A CookieStore kept in SharedPreferences, so the sign-in cookie survives a restart. The JDK's
 * in-memory store matches and expires the cookies; each change is written back as a JSON array.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String PREFERENCES = "CookiePrefsFile";
    private static final String COOKIES = "cookies";

    private static PersistentCookieStore instance;

    private final CookieStore store = new CookieManager().getCookieStore();
    private final SharedPreferences preferences;
    /** What is saved of each cookie: the host it came from, its fields and its expiry in ms. */
    private final Map<HttpCookie, JSONObject> saved = new LinkedHashMap<HttpCookie, JSONObject>();

    public static synchronized PersistentCookieStore getInstance(Context context) {
        if (instance == null) {
            instance = new PersistentCookieStore(context.getApplicationContext());
        }
        return instance;
    }

    public PersistentCookieStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        JSONArray array = JSON.parseArray(preferences.getString(COOKIES, "[]"));
        for (int i = 0; i < array.size(); i++) {
            JSONObject json = array.getJSONObject(i);
            HttpCookie cookie = new HttpCookie(json.getString("name"), json.getString("value"));
            cookie.setDomain(json.getString("domain"));
            cookie.setPath(json.getString("path"));
            cookie.setSecure(json.getBooleanValue("secure"));
            // Saved cookies come from plain Set-Cookie headers (version 0); the constructor's
            // version 1 would send them in RFC 2965 form, with the value quoted.
            cookie.setVersion(0);
            long expiry = json.getLongValue("expiry");
            cookie.setMaxAge(expiry < 0 ? -1 : Math.max(0, (expiry - System.currentTimeMillis()) / 1000));
            store.add(URI.create("http://" + json.getString("host")), cookie);
            saved.put(cookie, json);
        }
        save();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        store.add(uri, cookie);
        JSONObject json = new JSONObject();
        json.put("host", uri.getHost());
        json.put("name", cookie.getName());
        json.put("value", cookie.getValue());
        json.put("domain", cookie.getDomain());
        json.put("path", cookie.getPath());
        json.put("secure", cookie.getSecure());
        json.put("expiry", cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000);
        saved.remove(cookie);
        saved.put(cookie, json);
        save();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return store.get(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public synchronized List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        boolean removed = store.remove(uri, cookie);
        save();
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean removed = store.removeAll();
        save();
        return removed;
    }

    /** Writes the cookies the store still holds; removed and expired ones are left out. */
    private void save() {
        saved.keySet().retainAll(store.getCookies());
        preferences.edit().putString(COOKIES, JSON.toJSONString(saved.values())).commit();
    }
}
