/*
 * A web page at a fixed URL is shown under a fixed title. Its download listener reacts only to
 * URLs that contain both ".apk" and "remix", and hands them to RemixUtil. Any other download, or a
 * null URL, is ignored.
 */
package qsbk.app.live.dload;

import android.webkit.DownloadListener;

import qsbk.app.activity.base.BaseWebviewActivity;
import qsbk.app.common.widget.CommonWebView;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.utils.RemixUtil;

public class LiveDownloadWebviewActivity extends BaseWebviewActivity {
    @Override
    protected String getUrl() {
        return UrlConstants.LIVE_DOWNLOAD_WEB;
    }

    @Override
    protected void initWebView(CommonWebView webView) {
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String contentDisposition, String s1, String s2, long l) {
                // Both substring checks must pass, so an apk link without "remix" in it triggers
                // no download at all.
                if (url != null) {
                    if (url.contains(".apk")) {
                        if(url.contains("remix")){
                            RemixUtil.downloadOrIntallOrOpenRemix(LiveDownloadWebviewActivity.this, url);
                        }
                    }

                }
            }
        });
    }

    @Override
    protected String getCustomTitle() {
        return "发起直播";
    }
}
