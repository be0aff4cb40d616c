/*
 * Callback for a click on a sub-comment of a circle article. It receives the clicked view, the
 * CircleArticle and the CircleComment.
 */
package qsbk.app.common.widget.listener;

import android.view.View;

import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleComment;

public interface CircleCommentDetailClickListener {
    void onSubCommentClick(View view, CircleArticle article, CircleComment comment);
}
