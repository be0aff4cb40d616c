/*
 * Keeps one eagerly created banner in a static field; getInstance returns whatever that field
 * currently holds.
 */
package qsbk.app.model.qycircle;

import qsbk.app.model.common.QbBean;

/**
 * 树洞Banner
 */
public class TreeHoleBanner extends QbBean {
    public static TreeHoleBanner treeHoleBanner = new TreeHoleBanner();
    public static TreeHoleBanner getInstance() {
        return treeHoleBanner;
    }
}
