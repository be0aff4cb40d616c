/*
 * Dialog titled as comment details that shows a SingleArticleFragment built from the base class's
 * curArticle and one chosen comment, with the look-origin option hidden.
 */
package qsbk.app.common.widget;

import qsbk.app.model.qarticle.Comment;
import qsbk.app.qarticle.detail.SingleArticleFragment;

public class CommentDetialDialog extends BaseCommentDialog {
  private Comment currentComment;

  @Override
  protected void initView() {
    super.initView();
    setTitle("评论详情");
  }

  @Override
  protected SingleArticleFragment getFragment() {
    // currentComment is read only when this runs, so setCurComment must come before it for the
    // fragment to show that comment.
    SingleArticleFragment singleArticleFragment = SingleArticleFragment.newInstance(curArticle, currentComment, null, 1);
    singleArticleFragment.setHideLooskOrigin(true);
    return singleArticleFragment;
  }

  public void setCurComment(Comment currentComment) {
    // An equal comment leaves the field as it is. Any other value, including null, replaces it.
    if (this.currentComment != null && this.currentComment.equals(currentComment)) {
      return;
    }
    this.currentComment = currentComment;
  }

}
