/*
 * Renders the article as a list header above the comment list inherited from
 * CircleJustCommentFragment. initArticle picks a header cell by article kind and creates it once.
 * It updates the cell on every call and wraps it with a divider in a header layout that is added
 * only once. An auto-play helper is bound to the fragment lifecycle in initWidget, and audio
 * headers are paused in onPause and cleaned up in onDestroy. onArticleUpdate merges later changes
 * into the article and refreshes the header.
 */
package qsbk.app.qycircle.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import qsbk.app.business.media.common.autoplay.CircleArticleAutoPlayHelper;
import qsbk.app.business.mission.CircleReadMission;
import qsbk.app.common.widget.DividerColorView;
import qsbk.app.common.widget.qiuyoucircle.AudioCell;
import qsbk.app.common.widget.qiuyoucircle.BaseUserCell;
import qsbk.app.common.widget.qiuyoucircle.NormalCell;
import qsbk.app.common.widget.qiuyoucircle.ShareCell;
import qsbk.app.common.widget.qiuyoucircle.WebAdCell;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.ToReplyInfo;
import qsbk.app.qycircle.audiotreehole.widget.AbsAudioPlayView;
import qsbk.app.qycircle.base.cell.ForwardCell;
import qsbk.app.utils.UIHelper;

public class CircleArticleFragment extends CircleJustCommentFragment {
    BaseUserCell mHeaderCell;
    CircleArticleAutoPlayHelper autoPlayHelper;

    /**
     * A null article or reply info is left out of the bundle, not stored as null, so readers see
     * the key as absent.
     */
    public static CircleArticleFragment newInstance(CircleArticle article, boolean needScrollToComment, String articleId, ToReplyInfo replyInfo, boolean needShowKeyBoard, boolean fromTopic) {
        CircleArticleFragment fragment = new CircleArticleFragment();
        Bundle bundle = new Bundle();
        if (article != null)
            bundle.putSerializable(CircleArticleActivity.KEY_CIRCLE_ARTICLE, article);
        bundle.putBoolean(CircleArticleActivity.KEY_AUTO_SCROLL_TO_COMMENT, needScrollToComment);
        bundle.putString(CircleArticleActivity.KEY_ARTICLE_ID, articleId);
        if (replyInfo != null)
            bundle.putSerializable(CircleArticleActivity.KEY_REPLY_INFO, replyInfo);
        bundle.putBoolean(CircleArticleActivity.KEY_SHOW_KEYBOARD, needShowKeyBoard);
        bundle.putBoolean(CircleArticleActivity.KEY_FROM_TOPIC, fromTopic);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void initWidget(View view) {
        super.initWidget(view);
        // Tied to the fragment lifecycle, the list and the scroll support, so playback follows
        // scrolling without manual start and stop calls.
        autoPlayHelper = new CircleArticleAutoPlayHelper(getLifecycle(), listView, scrollSupport);
        autoPlayHelper.setSelect(true);
    }

    @Override
    protected void onRequestCircleDelete() {
        super.onRequestCircleDelete();
        // After a delete request the helper is told the data is no longer loaded.
        if (autoPlayHelper != null) autoPlayHelper.setDataLoad(false);
    }

    protected ViewGroup getHeaderView() {
        return mHeadView;
    }

    @Override
    protected void updateArticleInfo() {
        super.updateArticleInfo();
        // Refreshes the comment count and user info in the header after the base class updates,
        // but only once the cell and article both exist.
        if (mHeaderCell != null && article != null) {
            mHeaderCell.commentCountView.setText(String.valueOf(article.commentCount));
            mHeaderCell.userInfoLayout.updateAll();
        }
    }

    @Override
    protected void initArticle() {
        super.initArticle();
        if (article == null) return;

        // Reading is started only after the null check, so a missing article is never reported.
        CircleReadMission.getInstance().readStart(article);

        // Order matters: audio is checked before forward, share and ad. An audio article therefore
        // always gets an AudioCell, whatever its other flags.
        if (mHeaderCell == null) {
            if (isInAudio) {
                mHeaderCell = new AudioCell(this, this, from_topic, true);
            } else if (article.isForward()) {
                mHeaderCell = new ForwardCell(this, this, from_topic, true);
            } else if (article.isShare()) {
                mHeaderCell = new ShareCell(this, this, from_topic, true);
            } else if (article.isAd()) {
                mHeaderCell = new WebAdCell(this, this, from_topic, true);
            } else {
                mHeaderCell = new NormalCell(this, this, from_topic, true);
            }
            mHeaderCell.performCreate(0, listView, article);
        }
        mHeaderCell.performUpdate(0, listView, article);
        // initArticle can run again, for example after a refetch; checking the header count stops
        // a second header from being stacked on the list.
        if (listView.getHeaderViewsCount() == 0) {
            mHeadView = new LinearLayout(getActivity());
            ((LinearLayout) mHeadView).setOrientation(LinearLayout.VERTICAL);
            mHeadView.addView(mHeaderCell.getCellView());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, UIHelper.dip2px(0.5f), Gravity.BOTTOM);
            params.setMargins(UIHelper.dip2px(15f), 0, UIHelper.dip2px(15f), 0);
            mHeadView.addView(new DividerColorView(getActivity()), params);
            listView.addHeaderView(mHeadView);
        }
        // The cell is stored as the header's tag so code holding only the view can reach it.
        getHeaderView().setTag(mHeaderCell);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops audio playback when the screen is paused, so sound does not continue in the
        // background.
        if (isInAudio && mHeaderCell != null && mHeaderCell instanceof AudioCell) {
            ((AudioCell) mHeaderCell).pauseAudio();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isInAudio && mHeaderCell != null && mHeaderCell instanceof AudioCell) {
            // Passes this class's simple name to AbsAudioPlayView.updateLeftAudioPlay when an
            // audio header is torn down.
            AbsAudioPlayView.updateLeftAudioPlay(this.getClass().getSimpleName());
        }
    }

    @Override
    public void onArticleUpdate(CircleArticle circleArticle) {
        super.onArticleUpdate(circleArticle);
        // Updates with no article, or for a different article id, are ignored. For example, an
        // update for id "5" leaves an open article "7" untouched.
        if (circleArticle == null || article == null || !TextUtils.equals(article.id, circleArticle.id))
            return;
        article.updateWith(circleArticle);
        if (mHeaderCell != null) {
            mHeaderCell.performUpdate(0, listView, article);
        }
    }
}
