/*
 * Shows a deleted post as a single text line taken from the Article's content, inflated from
 * cell_qiushi_delete.
 */
package qsbk.app.common.widget.qiushi;

import android.widget.TextView;

import qsbk.app.R;
import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.model.qarticle.Article;

public class QiushiDeleteCell extends BaseRecyclerCell {

	public TextView mDeleteMsgView;

	@Override
	public void onCreate() {
		super.onCreate();
		mDeleteMsgView = findViewById(R.id.delete);
	}

	@Override
	public void onUpdate() {
		Article article = (Article) getItem();

		// The view may be missing from the layout, so the text is set only when it was found.
		if (mDeleteMsgView != null) {
			mDeleteMsgView.setText(article.getContent());
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.cell_qiushi_delete;
	}

}
