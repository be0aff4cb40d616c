/*
 * Dialog that shows only the comments of curArticle and passes a detail-click listener to the
 * fragment it builds.
 */
package qsbk.app.common.widget;

import qsbk.app.common.widget.listener.CommentDetailClickListener;
import qsbk.app.qarticle.detail.SingleArticleFragment;

public class CommentDialog extends BaseCommentDialog {
  private CommentDetailClickListener listener;

  @Override
  protected SingleArticleFragment getFragment() {
    SingleArticleFragment singleArticleFragment = SingleArticleFragment.newInstanceJustComment(curArticle);
    // The listener is read when the fragment is created, so setOnCommentDetialListener must be
    // called before getFragment. A null listener is passed on unchanged.
    singleArticleFragment.setOnclickDetialListener(listener);
    return singleArticleFragment;
  }

  public void setOnCommentDetialListener(CommentDetailClickListener listener) {
    this.listener = listener;
  }

}
