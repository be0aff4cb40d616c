/*
 * Single-method callback that receives a request's outcome data.
 */
package qsbk.app.utils.permissions;

public interface Action<T> {
    void onAction(T data);
}
