/*
 * Serializable banner with an image url and a redirect target, opened in-app or externally.
 */
package qsbk.app.core.model;

import java.io.Serializable;

public class GiftBanner implements Serializable {
    public String url;
    public int redirect_type;//0 内部webview 1 外部浏览器
    public String redirect_url;
}
