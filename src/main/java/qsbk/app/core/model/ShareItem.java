package qsbk.app.core.model;

/**
 * A target of the share panel: icon, title and the code reported when it is picked.
 */
public class ShareItem {
    public int iconResId;
    public String title;
    public int resultCode;
    public boolean selected;

    public ShareItem(int iconResId, String title, int resultCode) {
        this(iconResId, title, resultCode, false);
    }

    public ShareItem(int iconResId, String title, int resultCode, boolean selected) {
        this.iconResId = iconResId;
        this.title = title;
        this.resultCode = resultCode;
        this.selected = selected;
    }
}
