/*
 * Bridges Gson to types that encode themselves as one string. Serialization writes a value's own
 * string form as a JSON primitive. Deserialization reads the element as a string and hands it to
 * the instance given at construction, which builds the result.
 */
package qsbk.app.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class GsonTypeAdapter<E> implements JsonSerializer<E>,
        JsonDeserializer<E> {

    /**
     * Used only as a converter: its deserialize turns the element's string into the returned
     * value.
     */
    private final GsonTypeInterface<E> gsonEnum;

    public GsonTypeAdapter(GsonTypeInterface<E> gsonEnum) {
        this.gsonEnum = gsonEnum;
    }

    @Override
    public E deserialize(JsonElement jsonElement, Type type,
                         JsonDeserializationContext context) throws JsonParseException {
        return jsonElement != null ? gsonEnum.deserialize(jsonElement
                .getAsString()) : null;
    }

    @Override
    public JsonElement serialize(E e, Type type, JsonSerializationContext context) {
        if (e == null) {
            return null;
        }
        // A value that does not implement the interface serializes to null, the same as a null
        // value.
        if (e instanceof GsonTypeInterface) {
            return new JsonPrimitive(((GsonTypeInterface) e).serialize());
        }
        return null;
    }
}
