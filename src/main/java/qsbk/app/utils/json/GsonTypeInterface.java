/*
 * Contract for types that convert themselves to and from one string.
 */
package qsbk.app.utils.json;

/**
 * @param <E>
 */
public interface GsonTypeInterface<E> {
    String serialize();

    E deserialize(String input);
}
