/*
 * Binds a deleted circle article: its content text goes into the delete message view. When the
 * article has a hot comment and the cell is not on the detail page, that comment is shown with its
 * label. Views are looked up once in onCreate and refilled on every onUpdate.
 */
package qsbk.app.common.widget.qiuyoucircle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.business.share.ShareUtils;
import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.qycircle.detail.adapter.CircleHotCommentAdapter;
import qsbk.app.utils.UIHelper;

/**
 * Cell shown for a deleted circle article, with its optional hot comment.
 */
public class CircleDeleteCell extends BaseRecyclerCell {
    public TextView mDeleteMsgView;
    public TextView hotComment;
    public ImageView hotCommentLabel;
    public ImageView hotCommentImage;
    /**
     * True on the article detail page, where the hot comment is never shown.
     */
    boolean isDetail;

    public CircleDeleteCell(ShareUtils.OnCircleShareStartListener onShareStartListener, boolean isDetail) {
        super();
        this.isDetail = isDetail;
        shareStartListener = onShareStartListener;
    }

    ShareUtils.OnCircleShareStartListener shareStartListener;

    @Override
    public void onCreate() {
        super.onCreate();
        mDeleteMsgView = findViewById(R.id.delete);
        hotComment = findViewById(R.id.hot_comment);
        hotCommentLabel = findViewById(R.id.hot_comment_label);
        hotCommentImage = findViewById(R.id.hot_comment_img);
    }


    @Override
    public void onUpdate() {
        // The content text is guarded by a type check and a null check on the view.
        if (getItem() instanceof CircleArticle) {
            CircleArticle circle = (CircleArticle) getItem();
            if (mDeleteMsgView != null) {
                mDeleteMsgView.setText(circle.content);
            }
        }
        // From here on the item must be a CircleArticle; any other type makes this cast throw.
        CircleArticle item = (CircleArticle) getItem();
        // Layouts that contain hot_comment must also contain hot_comment_label, which is used
        // without a null check of its own.
        if (hotComment != null) {
            //display hot comment
            if (item.hotComment != null && !isDetail) {
                hotCommentLabel.setVisibility(View.VISIBLE);
                hotCommentLabel.setImageResource(R.drawable.ic_my_hot_comment);
                hotComment.setVisibility(View.VISIBLE);
                // Each visibility change of hotComment is also reported to VdsAgent.
                VdsAgent.onSetViewVisibility(hotComment, View.VISIBLE);
                // The color is chosen on every update, so a reused cell follows the current night
                // or day theme.
                hotComment.setTextColor(UIHelper.isNightTheme() ? 0xFF6A6C7E : 0xFF6F6F6F);
                hotComment.setText(CircleHotCommentAdapter.getCommentDesc(getContext(), item));
            } else {
                hotCommentLabel.setVisibility(View.GONE);
                hotComment.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(hotComment, View.GONE);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_circle_delete;
    }


}
