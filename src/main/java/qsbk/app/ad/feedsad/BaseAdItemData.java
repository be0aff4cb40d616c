/*
 * Base ad item that creates its stat parameters lazily on first request and then reuses them.
 */
package qsbk.app.ad.feedsad;

public abstract class BaseAdItemData implements AdItemData {
    protected StatParams statParams;

    @Override
    public StatParams getStatParams() {

        if (statParams == null) {
            statParams = FeedsAdStat2.buidParams();
        }
        return statParams;
    }

}
