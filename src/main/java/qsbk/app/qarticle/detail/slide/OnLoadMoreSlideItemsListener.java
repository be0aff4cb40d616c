/*
 * No-argument callback asking for more slide items to be loaded.
 */
package qsbk.app.qarticle.detail.slide;

public interface OnLoadMoreSlideItemsListener {
    void onLoadMoreSlideItem();
}
