package qsbk.app.ad.feedsad;

/**
 * Told when feed ads have loaded and can be merged into a list.
 */
public interface IFeedsAdLoaded {
    void onFeedsAdLoaded();
}
