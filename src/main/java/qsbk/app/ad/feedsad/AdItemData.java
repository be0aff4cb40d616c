/*
 * Contract for one feed ad: display strings, stat parameters, whether it needs a download, and
 * show and click callbacks that receive the view and list position.
 */
package qsbk.app.ad.feedsad;

import android.view.View;

public interface AdItemData {

    String getTitle();

    String getDesc();

    String getIcon();

    String getImage();

    String getBtnDesc();

    String getFrom();

    StatParams getStatParams();

    /**
     * 广告是否需要下载
     * @return true-需要下载
     */
    boolean isDownload();

    void onShow(View view, int position);

    void onClick(View view, int position);

}
