/*
 * Converts between model objects and JSON text through one shared Gson instance that has custom
 * adapters for a few model types. The single-object helpers come in two forms: one prints the
 * syntax error and falls back to an empty string or null, and the other wraps the error in
 * QBJsonParseException. The list helpers first split the text into elements with org.json. They
 * then parse each element with that Gson one at a time, skipping any element that does not yield
 * an object.
 */
package qsbk.app.utils.json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.common.exception.QBJsonParseException;
import qsbk.app.model.common.MediaFormat;
import qsbk.app.model.common.Relationship;
import qsbk.app.model.qarticle.Article;

public class JsonParserUtils {

    public static boolean useGson = true;
    /**
     * Relationship and MediaFormat go through GsonTypeAdapter, which uses the passed value only to
     * call its string deserialize; ArticleState uses its own adapter.
     */
    private static final Gson mGson = new GsonBuilder()
            .registerTypeAdapter(Relationship.class, new GsonTypeAdapter<>(Relationship.NO_REL))
            .registerTypeAdapter(MediaFormat.class, new GsonTypeAdapter<>(MediaFormat.VIDEO))
            .registerTypeAdapter(Article.ArticleState.class, new Article.ArticleStateAdapter())
            .create();


    /**
     * 将对象model转换成json文本
     */
    public static String toJson(Object model) {
        // Starts empty so that a caught syntax error returns "" rather than null.
        String json = "";
        try {
            json = mGson.toJson(model);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Same as toJson, but the caller must handle QBJsonParseException instead of receiving an
     * empty string.
     */
    public static String toJsonAndThrow(Object model) throws QBJsonParseException {
        String json = "";
        try {
            json = mGson.toJson(model);
        } catch (JsonSyntaxException e){
            throw new QBJsonParseException(e);
        }
        return json;
    }

    /**
     * 将json字符串转换成相应的对象
     */
    public static <T> T getObjectFromJson(String jsonStr, Class<T> clazz) {
        T obj = null;
        try {
            obj = mGson.fromJson(jsonStr, clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static <T> T getObjectFromJsonAndThrow(String jsonStr, Class<T> clazz) throws QBJsonParseException {
        try {
            return mGson.fromJson(jsonStr, clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            throw new QBJsonParseException(e);
        }
    }

    /**
     * 将json字符串转换成相应的ArrayList<T>
     */
    public static <T> ArrayList<T> getArrayListFromJson(String jsonStr, Class<T> clazz) {
        // Empty input or the literal text "null" returns null, not an empty list.
        if (TextUtils.isEmpty(jsonStr) || "null".equals(jsonStr)) {
            return null;
        }
        ArrayList<T> al = null;
        try {
            // Created before parsing, so malformed array text returns an empty list rather than
            // null.
            al = new ArrayList<>();
            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                T t = null;
                Object obj = array.get(i);
                if (obj != null) {
                    // A string element is parsed as JSON text in its own right. Any other kind,
                    // such as a number, a nested array or a JSON null, is skipped. For [{"id":1},
                    // 5, null], only the first element can produce an object.
                    if (obj instanceof String) {
                        t = JsonParserUtils.getObjectFromJson((String) obj, clazz);
                    } else if (obj instanceof JSONObject) {
                        t = JsonParserUtils.getObjectFromJson(obj.toString(), clazz);
                    }
                    // An element whose Gson parse failed comes back null and is left out, so the
                    // list can be shorter than the array.
                    if (t != null) {
                        al.add(t);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return al;
    }

    /**
     * 将json字符串转换成相应的LinkedList<T>
     */
    public static <T> LinkedList<T> getLinkedListFromJson(String jsonStr, Class<T> clazz) {
        // Follows the same element rules as getArrayListFromJson; the only difference is that it
        // builds a LinkedList.
        if (TextUtils.isEmpty(jsonStr) || "null".equals(jsonStr)) {
            return null;
        }

        LinkedList<T> lk = null;
        try {
            lk = new LinkedList<>();
            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                T t = null;
                Object obj = array.get(i);
                if (obj != null) {
                    if (obj instanceof String) {
                        t = JsonParserUtils.getObjectFromJson((String) obj, clazz);
                    } else if (obj instanceof JSONObject) {
                        t = JsonParserUtils.getObjectFromJson(obj.toString(), clazz);
                    }
                    if (t != null) {
                        lk.add(t);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lk;
    }
}
