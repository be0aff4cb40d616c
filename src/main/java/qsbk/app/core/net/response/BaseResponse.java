/*
 * Wraps one parsed json answer and reads it with org.json's opt methods. A missing key never
 * throws: it yields null, 0, false or "", depending on the getter. Typed reads serialize the
 * chosen part back to text and parse it with AppUtils.fromJson against a Gson TypeToken.
 */
package qsbk.app.core.net.response;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import qsbk.app.core.utils.AppUtils;

/**
 * A json answer of the back end, with helpers that read its fields.
 */
public class BaseResponse {

    public JSONObject parent;
    // the raw json text
    public String response;

    public BaseResponse() {
        this(new JSONObject());
    }

    public BaseResponse(JSONObject parent) {
        // A null object becomes an empty one, so no getter needs a null check. response is the
        // text taken at this moment and does not follow later changes to parent.
        this.parent = parent != null ? parent : new JSONObject();
        this.response = this.parent.toString();
    }

    public boolean isSuccessful() {
        // Missing or non-numeric "err" counts as success, because optInt then returns the fallback
        // 0. Any non-zero code counts as failure.
        return parent.optInt("err", 0) == 0;
    }

    public boolean contains(String key) {
        return parent.has(key);
    }

    public JSONObject getData(String key) {
        return parent.optJSONObject(key);
    }

    public JSONObject getData() {
        return getData("data");
    }

    public <T> T getResponse(TypeToken<T> typeToken) {
        return AppUtils.fromJson(parent.toString(), typeToken);
    }

    public <T> T getResponse(String key, TypeToken<T> typeToken) {
        Object value = parent.opt(key);
        // A missing key or a json null gives null without calling the parser. Any other value,
        // object or array, is parsed from its own text.
        return value == null || value == JSONObject.NULL ? null : AppUtils.fromJson(value.toString(), typeToken);
    }

    public <T> T getListResponse(TypeToken<T> typeToken) {
        return getListResponse("data", typeToken);
    }

    public <T> T getListResponse(String key, TypeToken<T> typeToken) {
        // The same as getResponse with a key. The only difference from the single-argument form is
        // the default key "data".
        return getResponse(key, typeToken);
    }

    public int getSimpleDataInt(String key) {
        return parent.optInt(key);
    }

    public long getSimpleDataLong(String key) {
        return parent.optLong(key);
    }

    public String getSimpleDataStr(String key) {
        return parent.optString(key);
    }

    public boolean getSimpleDataBoolean(String key) {
        return parent.optBoolean(key);
    }

    @Override
    public String toString() {
        return parent.toString();
    }
}
