/*
 * Keeps one shared default Gson, built from a plain builder, and offers parsing helpers on top of
 * it. Every helper goes through create, so after reset the next call builds a fresh instance.
 */
package qsbk.app.utils.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public final class GsonUtils {
    private static Gson sDefaultGson;

    static {
        if (sDefaultGson == null) {
            // Built once when the class loads; reset clears it and create rebuilds it on next use.
            sDefaultGson = createGson(defaultGsonBuilder());
        }
    }

    public static Gson createGson(GsonBuilder builder) {
        return builder.create();
    }

    public static Gson create() {
        Gson gson = sDefaultGson;
        if (gson == null) {
            gson = createGson(defaultGsonBuilder());
            sDefaultGson = gson;
        }
        return gson;
    }

    public static GsonBuilder defaultGsonBuilder() {
        return new GsonBuilder();
    }


    public static void reset() {
        sDefaultGson = null;
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return create().fromJson(json, cls);
    }

    /**
     * Builds the runtime type List<type> so Gson knows the element class; for example,
     * String.class gives List<String> rather than a list of generic maps.
     */
    public static<T> List<T> fromJsonList(String json, Class<T> type) {
        TypeToken<?> token = TypeToken.getParameterized(List.class, type);
        return (List<T>) create().fromJson(json, token.getType());

    }

    /**
     * TypeToken.getArray wraps the given component type, so passing Foo.class makes Gson produce a
     * Foo[].
     */
    public static <T> T[] fromArray(String json, Type type) {
        TypeToken<?> token = TypeToken.getArray(type);
        return (T[]) create().fromJson(json, token.getType());
    }
}
