/*
 * Binds the divider row of the comment list. It shows the bean's title, and when showMore is set
 * it also shows an order-by label. That label's text, left drawable and color are looked up from
 * the bean's order, and its click handler comes from the bean. A null item returns early and
 * leaves the views as last bound.
 */
package qsbk.app.common.widget.qiushi;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import qsbk.app.R;
import qsbk.app.common.widget.BaseCell;
import qsbk.app.model.qarticle.CommentDetialDividBean;

public class QiushiCommentDetialDivideCell extends BaseCell {

    private TextView textViewTitle;
    private TextView commentOrderBy;

    @Override
    public void onCreate() {
        setCellView(R.layout.layout_comment_detail_divid_item);
        textViewTitle = findViewById(R.id.all_comment_count);
        commentOrderBy = findViewById(R.id.comment_order_by);

        getCellView().setTag(this);
    }

    @Override
    public void onUpdate() {
        final CommentDetialDividBean dividBean = (CommentDetialDividBean) getItem();
        if (dividBean == null) {
            return;
        }

        // Both views are made visible on every bind before being hidden, so a recycled row never
        // keeps hidden views from an earlier item.
        textViewTitle.setVisibility(View.VISIBLE);
        commentOrderBy.setVisibility(View.VISIBLE);
        // An empty or null title hides the title view, but its text is still set below.
        if (TextUtils.isEmpty(dividBean.title)) {
            textViewTitle.setVisibility(View.GONE);
        }
        textViewTitle.setText("" + dividBean.title);
        // The order label's text, drawable, color and click listener are all set only when
        // showMore is true.
        if (!dividBean.showMore) {
            commentOrderBy.setVisibility(View.GONE);
        } else {
            commentOrderBy.setText(CommentDetialDividBean.getOrderName(dividBean.order));
            commentOrderBy.setCompoundDrawablesWithIntrinsicBounds(CommentDetialDividBean.getOrderDrawable(dividBean.order), 0, 0, 0);
            commentOrderBy.setTextColor(getContext().getResources().getColor(CommentDetialDividBean.getOrderColor(dividBean.order)));
            commentOrderBy.setOnClickListener(dividBean.onClickListener);
        }
    }
}
