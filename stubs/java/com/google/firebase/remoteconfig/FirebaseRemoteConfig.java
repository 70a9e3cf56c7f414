// Stand-in for Firebase Remote Config: defaults from an XML resource; fetch reads a JSON object from the URL in system property remote.config.url.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    private volatile Map<String, String> fetched;

    /**
     * Needs no initialized FirebaseApp, unlike Firebase, which throws without one.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /**
     * Ignores the settings, where Firebase applies them.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /** Reads the resource's entry elements, each with a key and a value. */
    public void setDefaults(int resourceId) {
        try {
            // No manifest content provider hands the context over, so ask the running application.
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            XmlResourceParser parser = app.getResources().getXml(resourceId);
            String tag = null, key = null, value = null;
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG) tag = parser.getName();
                else if (e == XmlPullParser.TEXT && "key".equals(tag)) key = parser.getText();
                else if (e == XmlPullParser.TEXT && "value".equals(tag)) value = parser.getText();
                else if (e == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null) defaults.put(key, value == null ? "" : value);
                    key = value = null;
                } else if (e == XmlPullParser.END_TAG) tag = null;
            }
            parser.close();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read remote config defaults", e);
        }
    }

    /** Succeeds once the served values are read; they become active on activateFetched. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        // cacheExpirationSeconds is ignored, so every call fetches; Firebase reuses values younger
        // than that age.
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = System.getProperty("remote.config.url");
                    if (url == null) throw new IOException("remote.config.url is not set");
                    Map<String, String> values = new HashMap<>();
                    try (Reader reader = new InputStreamReader(new URL(url).openStream(), "UTF-8")) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                            JsonElement v = entry.getValue();
                            values.put(entry.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                        }
                    }
                    fetched = values;
                    source.setResult(null);
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        }).start();
        return source.getTask();
    }

    public boolean activateFetched() {
        if (fetched == null) return false;
        active = fetched;
        fetched = null;
        return true;
    }

    public String getString(String key) {
        if (active.containsKey(key)) return active.get(key);
        return defaults.containsKey(key) ? defaults.get(key) : "";
    }
}
