package tech.belrovik.shuangkuai.api.extras;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A CookieStore that keeps its cookies in SharedPreferences, so the sign-in cookie survives a
 * restart.
 * <p>
 * Cookies are held per host of the URI they came with, and each host's cookies are written to
 * the preference "host:&lt;host&gt;" as a JSON array. Expired cookies are dropped when read.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String PREFERENCES = "CookiePrefsFile";
    private static final String HOST_PREFIX = "host:";

    private static PersistentCookieStore instance;

    private final SharedPreferences preferences;

    /**
     * host -> (name|domain|path -> cookie)
     */
    private final Map<String, Map<String, StoredCookie>> cookies = new HashMap<String, Map<String, StoredCookie>>();

    /**
     * A cookie with the time it ends: ms since 1970, or -1 for a session cookie, which is kept
     * until it is replaced or removed.
     */
    private static class StoredCookie {
        HttpCookie cookie;
        long expiry;

        boolean hasExpired() {
            return expiry != -1 && expiry <= System.currentTimeMillis();
        }
    }

    /**
     * 全应用共用的实例
     */
    public static synchronized PersistentCookieStore getInstance(Context context) {
        if (instance == null) {
            instance = new PersistentCookieStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Loads the cookies saved earlier. Use getInstance in the app; two stores on the same
     * preferences do not see each other's later changes.
     */
    public PersistentCookieStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (!entry.getKey().startsWith(HOST_PREFIX) || !(entry.getValue() instanceof String)) {
                continue;
            }
            String host = entry.getKey().substring(HOST_PREFIX.length());
            Map<String, StoredCookie> hostCookies = new LinkedHashMap<String, StoredCookie>();
            try {
                JSONArray array = JSON.parseArray((String) entry.getValue());
                for (int i = 0; i < array.size(); i++) {
                    StoredCookie stored = decode(array.getJSONObject(i));
                    if (!stored.hasExpired()) {
                        hostCookies.put(key(stored.cookie), stored);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cookies.put(host, hostCookies);
        }
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        if (cookie == null) {
            throw new NullPointerException("cookie is null");
        }
        String host = host(uri);
        Map<String, StoredCookie> hostCookies = cookies.get(host);
        if (hostCookies == null) {
            hostCookies = new LinkedHashMap<String, StoredCookie>();
            cookies.put(host, hostCookies);
        }
        String key = key(cookie);
        // A cookie that arrives already expired (Max-Age=0) deletes the stored one of that name.
        if (cookie.getMaxAge() == 0 || cookie.hasExpired()) {
            hostCookies.remove(key);
        } else {
            StoredCookie stored = new StoredCookie();
            stored.cookie = cookie;
            stored.expiry = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000L;
            hostCookies.put(key, stored);
        }
        save(host);
    }

    /**
     * The cookies stored for uri's host, plus those of other hosts whose domain covers it.
     */
    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        if (uri == null) {
            throw new NullPointerException("uri is null");
        }
        String host = host(uri);
        List<HttpCookie> result = new ArrayList<HttpCookie>();
        for (Map.Entry<String, Map<String, StoredCookie>> entry : cookies.entrySet()) {
            boolean changed = false;
            Iterator<StoredCookie> iterator = entry.getValue().values().iterator();
            while (iterator.hasNext()) {
                StoredCookie stored = iterator.next();
                if (stored.hasExpired()) {
                    iterator.remove();
                    changed = true;
                } else if ((entry.getKey().equalsIgnoreCase(host)
                        || HttpCookie.domainMatches(stored.cookie.getDomain(), host))
                        && !result.contains(stored.cookie)) {
                    result.add(stored.cookie);
                }
            }
            if (changed) {
                save(entry.getKey());
            }
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> result = new ArrayList<HttpCookie>();
        for (Map.Entry<String, Map<String, StoredCookie>> entry : cookies.entrySet()) {
            boolean changed = false;
            Iterator<StoredCookie> iterator = entry.getValue().values().iterator();
            while (iterator.hasNext()) {
                StoredCookie stored = iterator.next();
                if (stored.hasExpired()) {
                    iterator.remove();
                    changed = true;
                } else if (!result.contains(stored.cookie)) {
                    result.add(stored.cookie);
                }
            }
            if (changed) {
                save(entry.getKey());
            }
        }
        return result;
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> result = new ArrayList<URI>();
        for (Map.Entry<String, Map<String, StoredCookie>> entry : cookies.entrySet()) {
            if (entry.getValue().isEmpty() || entry.getKey().length() == 0) {
                continue;
            }
            try {
                result.add(new URI("http", entry.getKey(), null, null));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Removes cookie from uri's host, or from every host when uri is null.
     */
    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        if (cookie == null) {
            throw new NullPointerException("cookie is null");
        }
        boolean removed = false;
        String key = key(cookie);
        for (Map.Entry<String, Map<String, StoredCookie>> entry : cookies.entrySet()) {
            if (uri != null && !entry.getKey().equalsIgnoreCase(host(uri))) {
                continue;
            }
            if (entry.getValue().remove(key) != null) {
                removed = true;
                save(entry.getKey());
            }
        }
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean removed = false;
        for (Map<String, StoredCookie> hostCookies : cookies.values()) {
            if (!hostCookies.isEmpty()) {
                removed = true;
            }
        }
        cookies.clear();
        SharedPreferences.Editor editor = preferences.edit();
        for (String name : preferences.getAll().keySet()) {
            if (name.startsWith(HOST_PREFIX)) {
                editor.remove(name);
            }
        }
        editor.commit();
        return removed;
    }

    private void save(String host) {
        Map<String, StoredCookie> hostCookies = cookies.get(host);
        if (hostCookies == null || hostCookies.isEmpty()) {
            preferences.edit().remove(HOST_PREFIX + host).commit();
            return;
        }
        JSONArray array = new JSONArray();
        for (StoredCookie stored : hostCookies.values()) {
            array.add(encode(stored));
        }
        preferences.edit().putString(HOST_PREFIX + host, array.toJSONString()).commit();
    }

    private static JSONObject encode(StoredCookie stored) {
        HttpCookie cookie = stored.cookie;
        JSONObject json = new JSONObject();
        json.put("name", cookie.getName());
        json.put("value", cookie.getValue());
        json.put("domain", cookie.getDomain());
        json.put("path", cookie.getPath());
        json.put("portlist", cookie.getPortlist());
        json.put("secure", cookie.getSecure());
        json.put("httpOnly", cookie.isHttpOnly());
        json.put("version", cookie.getVersion());
        json.put("expiry", stored.expiry);
        return json;
    }

    private static StoredCookie decode(JSONObject json) {
        HttpCookie cookie = new HttpCookie(json.getString("name"), json.getString("value"));
        cookie.setDomain(json.getString("domain"));
        cookie.setPath(json.getString("path"));
        cookie.setPortlist(json.getString("portlist"));
        cookie.setSecure(json.getBooleanValue("secure"));
        cookie.setHttpOnly(json.getBooleanValue("httpOnly"));
        cookie.setVersion(json.getIntValue("version"));
        StoredCookie stored = new StoredCookie();
        stored.expiry = json.getLongValue("expiry");
        // The remaining lifetime, so the cookie's own expiry check agrees with the stored time.
        cookie.setMaxAge(stored.expiry == -1 ? -1 : Math.max(0, (stored.expiry - System.currentTimeMillis()) / 1000));
        stored.cookie = cookie;
        return stored;
    }

    private static String host(URI uri) {
        return uri == null || uri.getHost() == null ? "" : uri.getHost().toLowerCase();
    }

    /**
     * A cookie is identified by its name, domain and path, as HttpCookie.equals does.
     */
    private static String key(HttpCookie cookie) {
        return cookie.getName() + "|" + (cookie.getDomain() == null ? "" : cookie.getDomain().toLowerCase())
                + "|" + (cookie.getPath() == null ? "" : cookie.getPath());
    }
}
