/*
 * Callback for a click on a sub-comment. It receives the clicked view, the Article and the
 * Comment.
 */
package qsbk.app.common.widget.listener;

import android.view.View;

import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.Comment;

public interface CommentDetailClickListener {
	void onSubCommentClick(View v, Article article, Comment comment);
}
