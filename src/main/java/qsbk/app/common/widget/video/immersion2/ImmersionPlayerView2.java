/*
 * Binds either a post or a circle post to the player. Each setter keeps its article, clears the
 * other one and routes through bind, which applies exact sizing, the aspect ratio, the video URL
 * and the preview picture. A null article, or a circle post with no video, resets the player
 * instead. When keeping is on, both needKeepComplete and bind hold a finished video in its
 * completed state, so rebinding does not restart it.
 */
package qsbk.app.common.widget.video.immersion2;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.business.media.video.QBPlayerView;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qycircle.CircleArticle;

/**
 * The player of a full-screen feed page, fitted to the screen, for a post or a circle post.
 */
public class ImmersionPlayerView2 extends QBPlayerView {

    private Article mArticle;
    private CircleArticle mCircleArticle;
    private boolean mNeedKeepComplete;

    public ImmersionPlayerView2(Context context) {
        super(context);
    }

    public ImmersionPlayerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImmersionPlayerView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(AttributeSet attributeSet, int defStyleAttr) {
        super.init(attributeSet, defStyleAttr);
        // The layout may supply a preview view. A full-size SimpleDraweeView is added only when
        // the parent's init set none, so bind has a target for preview URLs.
        if (getPreviewView() == null) {
            SimpleDraweeView preview = new SimpleDraweeView(getContext());
            addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            setPreviewView(preview);
        }
    }

    public void setArticle(Article article) {
        mArticle = article;
        // Only one of the two articles is held at a time, so getArticle and getCircleArticle never
        // both return non-null.
        mCircleArticle = null;
        if (article == null) {
            reset();
            return;
        }
        bind(article.getVideoUrl(), article.getVideoAspectratio(), article.absPicPath);
    }

    public void setCircleArticle(CircleArticle article) {
        mCircleArticle = article;
        mArticle = null;
        if (article == null || article.video == null) {
            reset();
            return;
        }
        bind(article.video.getVideoUrl(), article.video.getAspectRatio(), article.video.picUrl);
    }

    private void bind(String videoUrl, float aspectRatio, String previewUrl) {
        setVideoSizeMode(VideoSizeMode_Exactly);
        setAspectRatio(aspectRatio);
        setVideo(videoUrl);
        if (getPreviewView() != null) {
            FrescoImageloader.displayImage(getPreviewView(), previewUrl);
        }
        if (mNeedKeepComplete && isVideoPlayCompleted()) {
            keepVideoCompleted();
        }
    }

    public Article getArticle() {
        return mArticle;
    }

    public CircleArticle getCircleArticle() {
        return mCircleArticle;
    }

    /** Whether a video that played to its end shows as completed instead of starting over. */
    public void needKeepComplete(boolean keep) {
        mNeedKeepComplete = keep;
        if (keep && isVideoPlayCompleted()) {
            keepVideoCompleted();
        }
    }
}
