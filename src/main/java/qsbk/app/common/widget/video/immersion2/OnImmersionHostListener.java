/*
 * Collects the callbacks a full-screen video cell makes to its host screen, on top of the two
 * share-start listeners it extends. Cells pass themselves or their bound article so the host can
 * act on that page.
 */
package qsbk.app.common.widget.video.immersion2;

import android.view.View;

import qsbk.app.business.share.ShareUtils;
import qsbk.app.common.widget.video.VideoImmersionBaseCell;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qycircle.CircleArticle;

/**
 * What a full-screen video cell asks of the screen that hosts it.
 */
public interface OnImmersionHostListener extends ShareUtils.OnCircleShareStartListener, ShareUtils.OnArticleShareStartListener {

    void goCommentMode(VideoImmersionCell2 cell);

    void goCircleCommentMode(CircleImmersionCell cell);

    void onNext();

    void onFullScreen(VideoImmersionBaseCell cell);

    void onBack();

    void onCircleShareTo(CircleArticle article, int shareType);

    void onArticleShare(Article article, View view, int shareType);
}
