/*
 * Callback with no data that reports whether a fetch succeeded or failed.
 */
package qsbk.app.common.input;

public interface IDataCallBack {

    void onSuccess();

    void onFail();

}
