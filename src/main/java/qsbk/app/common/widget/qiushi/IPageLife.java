/*
 * Page lifecycle callbacks: create, show or hide at an index, and destroy.
 */
package qsbk.app.common.widget.qiushi;

public interface IPageLife {
    int START = 0;
    int END = 100;
    void onCreate();

    void onShow(int index);

    void onHide(int index);

    void onDestory();
}
