/*
 * Holds the data for a divider row in a comment list: a title, whether a "more" control shows, an
 * optional click listener, and the chosen sort order. The order is an index from 0 to 2 into three
 * parallel static arrays for the label, drawable and color. getOrderType turns the same index into
 * a request string. setOrder checks only the upper bound, while the three array getters throw
 * IndexOutOfBoundsException for any index outside the arrays.
 */
package qsbk.app.model.qarticle;

import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import qsbk.app.R;
import qsbk.app.model.common.QbBean;

public class CommentDetialDividBean extends QbBean {

    private static final String ORDER_TYPE_LIKE = "like";
    private static final String ORDER_TYPE_TIME_ASC = "asc";
    private static final String ORDER_TYPE_TIME_DESC = "latest";
    public boolean showMore = false;
    /**
     * Defaults to oldest first, index 2.
     */
    public int order = Order.ORDER_TIME_ASC;
    /**
     * The three arrays run in parallel and are indexed by the Order constants: 0 is hot, 1 is
     * newest first, 2 is oldest first. A new order needs an entry in each array.
     */
    public static String[] orderName = {"按热度", "倒序", "正序"};
    public static int[] orderDrawable = {R.drawable.ic_order_hot, R.drawable.ic_order_time_desc, R.drawable.ic_order_time_asc};
    public static int[] orderColor = {R.color.notice_color, R.color.primaryText, R.color.primaryText};
    public String title = "";

    @Retention(RetentionPolicy.SOURCE)
    public @interface Order {
        int ORDER_HOT = 0;
        int ORDER_TIME_DESC = 1;
        int ORDER_TIME_ASC = 2;
    }

    public CommentDetialDividBean(String title, boolean showMore) {
        this.showMore = showMore;
        this.title = title;
    }

    public CommentDetialDividBean(String title, boolean showMore, View.OnClickListener onClickListener) {
        this.showMore = showMore;
        this.title = title;
        this.onClickListener = onClickListener;
    }

    public View.OnClickListener onClickListener;

    /**
     * Values of 3 or more leave the current order unchanged. Only the upper bound is checked here,
     * so a negative value is stored as given.
     */
    public void setOrder(int order) {
        if (order >= orderName.length) {
            return;
        }
        this.order = order;
    }
    public static int getOrderColor(int order){
        if (order < 0 || order >= orderColor.length) {
            throw new IndexOutOfBoundsException("order越界了，order:" + order + "，orderColor数组大小：" + orderColor.length);
        }
        return orderColor[order];
    }
    public static String getOrderName(int order) {
        if (order < 0 || order >= orderName.length) {
            throw new IndexOutOfBoundsException("order越界了，order:" + order + "，orderName数组大小：" + orderName.length);
        }
        return orderName[order];
    }

    public static int getOrderDrawable(int order) {
        if (order < 0 || order >= orderDrawable.length) {
            throw new IndexOutOfBoundsException("order越界了，order:" + order + "，orderDrawable数组大小：" + orderDrawable.length);
        }
        return orderDrawable[order];
    }
    /**
     * Hot maps to "like" and oldest first maps to "asc". Every other value, out-of-range ones
     * included, falls to "latest".
     */
    public static String getOrderType(int order){
        switch (order){
            case Order.ORDER_HOT:
                return ORDER_TYPE_LIKE;
            case Order.ORDER_TIME_ASC:
                return ORDER_TYPE_TIME_ASC;
            default:
                return ORDER_TYPE_TIME_DESC;
        }
    }
}
