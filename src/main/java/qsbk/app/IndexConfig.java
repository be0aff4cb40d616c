/*
 * Keeps app-wide configuration values in one MMKV store named by ID, reached through a lazily
 * created shared instance. On first construction, when the store is empty or lacks the "index_v8"
 * key, it seeds the store from the bundled "default_cfg" asset. It then copies any older JSON
 * string held under "config" in the default SharedPreferences, so migrated values overwrite
 * defaults that share a key. Writing flattens each JSON member into a typed entry and stores
 * nested objects and arrays as text, which the opt and get readers parse back on demand.
 */
package qsbk.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.utils.HttpClient;
import qsbk.app.utils.SharePreferenceUtils;

public class IndexConfig {

    public static final String ID = "index_config";

    public static IndexConfig sIndexConfig = null;

    MMKV mmkv;

    /**
     * Double-checked locking means concurrent first callers normally end up with one instance, and
     * so one seeding pass.
     */
    public static IndexConfig getInstance() {
        if (sIndexConfig == null) {
            synchronized (IndexConfig.class) {
                if (sIndexConfig == null) {
                    sIndexConfig = new IndexConfig();
                }
            }
        }

        return sIndexConfig;
    }

    /**
     * Opens the store on first use; every accessor and the constructor go through this, so they
     * all share one handle.
     */
    private MMKV getKV() {
        if (mmkv == null) {
            mmkv = MMKV.mmkvWithID(ID);
        }
        return mmkv;
    }

    public IndexConfig(){
        if(!SharePreferenceUtils.isInit()){
            SharePreferenceUtils.init(QsbkApp.getInstance());
        }

        //同版本替换MMKV
        if ((getKV().count() == 0) || !(getKV().contains("index_v8"))) {
            // A store that already holds entries including index_v8 skips both the asset load and
            // the migration below.
            InputStream inputStream = null;
            try {
                inputStream = QsbkApp.getInstance().getAssets().open("default_cfg");
                String jsonStr = HttpClient.readStream(inputStream);
                if (!TextUtils.isEmpty(jsonStr)) {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    writeJson2kv(jsonObject);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            //升级替换MMKV
            {
                // Migration runs after the asset write, so old values win on shared keys. The old
                // "config" entry is removed only after it parses, so a malformed string stays in
                // place and is tried again the next time seeding runs.
                SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(QsbkApp.getInstance());
                String oldJsonStr = spf.getString("config", "");
                if (!TextUtils.isEmpty(oldJsonStr)) {
                    try {
                        JSONObject toMigrateJson = new JSONObject(oldJsonStr);
                        writeJson2kv(toMigrateJson);
                        spf.edit().remove("config").apply();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * write all json values into KV
     */
    public void writeJson2kv(JSONObject asObj) {
        // org.json yields Integer, Long, Double, Boolean, String, JSONObject or JSONArray values,
        // and JSONObject.NULL matches no branch, so that key is skipped. For example,
        // {"a":1,"b":{"c":2}} stores a as int 1 and b as the string {"c":2}, which
        // optJSONObject("b") parses back.
        Iterator keys = asObj.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object value = asObj.opt(key);
            if (value instanceof Integer) {
                getKV().encode(key, (int) value);
            } else if (value instanceof Boolean) {
                getKV().encode(key, (boolean) value);
            } else if (value instanceof byte[]) {
                getKV().encode(key, (byte[]) value);
            } else if (value instanceof Float) {
                getKV().encode(key, (float) value);
            } else if (value instanceof Double) {
                getKV().encode(key, (double) value);
            } else if (value instanceof Long) {
                getKV().encode(key, (long) value);
            } else if (value instanceof String) {
                getKV().encode(key, (String) value);
            } else if (value instanceof String[]) {
                getKV().encode(key, new HashSet<>(Arrays.asList((String[]) value)));
            } else if (value instanceof JSONObject) {
                getKV().encode(key, value.toString());
            } else if (value instanceof JSONArray) {
                getKV().encode(key, value.toString());
            }
        }
        getKV().commit();
    }

    public String optString(String key) {
        return getKV().decodeString(key);
    }

    public String[] allKeys() {
        return getKV().allKeys();
    }

    /**
     * Returns null when the key is missing or empty, or when it holds text that is not a JSON
     * object.
     */
    public JSONObject optJSONObject(String key) {
        String jsonStr = getKV().decodeString(key);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                return new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean optBoolean(String key, boolean defval) {
        return getKV().decodeBool(key, defval);
    }

    /**
     * Unlike optJSONArray, a missing or empty value raises JSONException, and so does text that is
     * not an array.
     */
    public JSONArray getJSONArray(String key) throws JSONException {
        String jsonStr = getKV().decodeString(key);
        if (!TextUtils.isEmpty(jsonStr)) {
            return new JSONArray(jsonStr);
        }
        throw new JSONException("json value is null");
    }

    public boolean has(String key) {
        return getKV().contains(key);
    }

    /**
     * defVal is returned when the key is absent.
     */
    public int optInt(String key, int defVal) {
        return getKV().decodeInt(key, defVal);
    }

    public boolean optBoolean(String key) {
        return getKV().decodeBool(key, false);
    }

    /**
     * An empty key, a missing value or a parse failure all give a new empty array, so callers
     * never receive null.
     */
    public JSONArray optJSONArray(String key) {
        try {
            if (!TextUtils.isEmpty(key))
                return getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }
}
