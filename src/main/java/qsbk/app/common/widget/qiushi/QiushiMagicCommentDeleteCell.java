/*
 * Shows a deleted post as a message line plus the post's hot comment. It reads both from an
 * Article bound to the cell_qiushi_delete_with_comment layout.
 */
package qsbk.app.common.widget.qiushi;

import android.widget.TextView;

import qsbk.app.R;
import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.model.qarticle.Article;
import qsbk.app.qarticle.base.widget.HotCommentContainer;

public class QiushiMagicCommentDeleteCell extends BaseRecyclerCell {

	public TextView mDeleteMsgView;
	public HotCommentContainer mCommentView;

	@Override
	public void onCreate() {
		super.onCreate();
		mDeleteMsgView = findViewById(R.id.delete);
		mCommentView = findViewById(R.id.comment);
	}

	@Override
	public void onUpdate() {
		Article article = (Article) getItem();

		// A null item leaves the views showing whatever the last bound item put there.
		if (article != null) {
			mDeleteMsgView.setText(article.getContent());
			if (article.hotComment != null) {
				mCommentView.setHotComment(article.hotComment);
			} else {
				// Passes null when there is no hot comment, so a reused cell does not keep the
				// previous item's comment.
				mCommentView.setHotComment(null);
			}
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.cell_qiushi_delete_with_comment;
	}
}
