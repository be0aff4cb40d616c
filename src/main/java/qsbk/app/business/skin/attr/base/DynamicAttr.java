package qsbk.app.business.skin.attr.base;

/**
 * One skinnable attribute of a view ("textColor", "background" or "src") and its day resource.
 */
public class DynamicAttr {
    public String attrName;
    public int refResId;

    public DynamicAttr(String attrName, int refResId) {
        this.attrName = attrName;
        this.refResId = refResId;
    }
}
