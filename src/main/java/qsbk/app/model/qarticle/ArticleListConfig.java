package qsbk.app.model.qarticle;

import qsbk.app.model.common.QbBean;

/**
 * What an article list fragment loads: its url, the name its cache is kept under, and whether
 * the pages are shuffled.
 */
public class ArticleListConfig extends QbBean {
    private static final long serialVersionUID = 5903104837795263003L;

    public String mUrl;
    public String mUniqueName;
    public boolean mIsShuffle;

    public ArticleListConfig(String url, String uniqueName, boolean isShuffle) {
        mUrl = url;
        mUniqueName = uniqueName;
        mIsShuffle = isShuffle;
    }

    /**
     * Where an inserted card goes in a list.
     */
    public static class Postion extends QbBean {
        private static final long serialVersionUID = -4917322187366170271L;

        public int position;

        public Postion(int position) {
            this.position = position;
        }
    }
}
