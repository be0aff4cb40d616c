/*
 * Binds a post to the full-screen video layout and routes its taps to the host. onCreate looks up
 * the views and wires the back, comment, share, full-screen and next buttons, and onUpdate hands
 * the post to the player and fills the author, follow state, text and counts. The following post
 * is held in mNextArticle and shown on the next button. setNextArticle copes with being called
 * before onCreate, and onUpdate reapplies the stored value. When the page settles on screen, it
 * starts the post's read mission.
 */
package qsbk.app.common.widget.video.immersion2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import qsbk.app.R;
import qsbk.app.business.media.video.QBPlayerView;
import qsbk.app.business.mission.ArticleReadMission;
import qsbk.app.common.widget.button.FollowButton;
import qsbk.app.common.widget.video.VideoImmersionBaseCell;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.qarticle.Article;
import qsbk.app.utils.QbImageHelper;

/**
 * A full-screen page of a video post: the video, its author and text, and like, comment, share,
 * full-screen and next buttons.
 */
public class VideoImmersionCell2 extends VideoImmersionBaseCell {

    public ImmersionPlayerView2 playerView;
    private ImageView mAvatarView;
    private TextView mNameView;
    private FollowButton mFollowView;
    private TextView mContentView;
    private TextView mLikeView;
    private TextView mCommentView;
    private TextView mNextView;
    /**
     * Kept so the next button can be refilled on each onUpdate, whatever order the host calls
     * things in.
     */
    private Article mNextArticle;

    public VideoImmersionCell2(OnImmersionHostListener hostListener) {
        super(hostListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_video_immersion;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        playerView = findViewById(R.id.playerview);
        mAvatarView = findViewById(R.id.avatar);
        mNameView = findViewById(R.id.name);
        mFollowView = findViewById(R.id.follow);
        mContentView = findViewById(R.id.content);
        mLikeView = findViewById(R.id.like);
        mCommentView = findViewById(R.id.comment);
        mNextView = findViewById(R.id.next);
        bindClick(R.id.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHostListener.onBack();
            }
        });
        bindClick(R.id.comment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHostListener.goCommentMode(VideoImmersionCell2.this);
            }
        });
        bindClick(R.id.share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHostListener.onArticleShare((Article) getItem(), v, -1);
            }
        });
        bindClick(R.id.fullscreen, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHostListener.onFullScreen(VideoImmersionCell2.this);
            }
        });
        bindClick(R.id.next, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cell does not move to the next post itself; the host decides what onNext
                // does.
                mHostListener.onNext();
            }
        });
    }

    @Override
    public void onUpdate() {
        Article article = (Article) getItem();
        playerView.setArticle(article);
        // The author is shown only when a user is present and the post is not anonymous. Otherwise
        // the page shows the fixed anonymous label, hides the follow button and passes a null
        // avatar URL.
        boolean showUser = article.user != null && !article.anonymous;
        mNameView.setText(showUser ? article.user.userName : "匿名用户");
        if (showUser) {
            mFollowView.refreshRelationship(article.user);
        } else {
            mFollowView.setVisibility(View.GONE);
        }
        FrescoImageloader.displayAvatar(mAvatarView, showUser ? QbImageHelper.absoluteUrlOfMediumUserIcon(article.user.userIcon, article.user.userId) : null);
        mContentView.setText(article.getContent());
        // The like count comes from getDisplayLaugth and the comment count from comment_count,
        // both as plain decimal text.
        mLikeView.setText(String.valueOf(article.getDisplayLaugth()));
        mCommentView.setText(String.valueOf(article.comment_count));
        // Reapplies the stored next post, since the next view may not have existed when the host
        // first set it.
        setNextArticle(mNextArticle);
    }

    /** A post settled on screen is being read: its read mission counts down from now. */
    @Override
    public void onShowOnScreen(View view) {
        super.onShowOnScreen(view);
        ArticleReadMission.getInstance().readStart((Article) getItem());
    }

    /** The post after this one, previewed in the "next" button; null hides it. */
    public void setNextArticle(Article next) {
        mNextArticle = next;
        if (mNextView != null) {
            mNextView.setVisibility(next == null ? View.GONE : View.VISIBLE);
            // A null next post hides the button and clears its text; otherwise the text is a fixed
            // prefix followed by the next post's content.
            mNextView.setText(next == null ? "" : "下一个：" + next.getContent());
        }
    }

    @Override
    public QBPlayerView getPlayWidget() {
        return playerView;
    }
}
