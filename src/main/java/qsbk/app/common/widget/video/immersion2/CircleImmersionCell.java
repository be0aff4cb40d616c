/*
 * Binds a circle post to the shared full-screen video layout. onCreate looks up the views, hides
 * the next button and wires the back, comment, share and full-screen taps to the host, passing
 * this cell or the bound CircleArticle so the host knows which page acted. onUpdate hands the
 * article to the player and fills the author, text and counts. No like handler is wired here, so
 * the like view only shows the count.
 */
package qsbk.app.common.widget.video.immersion2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import qsbk.app.R;
import qsbk.app.business.media.video.QBPlayerView;
import qsbk.app.common.widget.video.VideoImmersionBaseCell;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.utils.QbImageHelper;

/**
 * A full-screen page of a circle video post: the video, its author and text, and like, comment,
 * share and full-screen buttons.
 */
public class CircleImmersionCell extends VideoImmersionBaseCell {

    public ImmersionPlayerView2 playerView;
    private ImageView mAvatarView;
    private TextView mNameView;
    private TextView mContentView;
    private TextView mLikeView;
    private TextView mCommentView;

    public CircleImmersionCell(OnImmersionHostListener hostListener) {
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
        mContentView = findViewById(R.id.content);
        mLikeView = findViewById(R.id.like);
        mCommentView = findViewById(R.id.comment);
        // This is the same layout that post pages use, but circle pages have no next post, so that
        // button is set to GONE and takes no space.
        findViewById(R.id.next).setVisibility(View.GONE);
        bindClick(R.id.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHostListener.onBack();
            }
        });
        bindClick(R.id.comment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHostListener.goCircleCommentMode(CircleImmersionCell.this);
            }
        });
        bindClick(R.id.share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the cell is bound to a CircleArticle, which onUpdate also
                // requires.
                mHostListener.onCircleShareStart((CircleArticle) getItem());
            }
        });
        bindClick(R.id.fullscreen, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHostListener.onFullScreen(CircleImmersionCell.this);
            }
        });
    }

    @Override
    public void onUpdate() {
        // A missing user gives an empty name and a null avatar URL instead of failing, and the
        // player resets itself when the article has no video.
        CircleArticle article = (CircleArticle) getItem();
        playerView.setCircleArticle(article);
        mNameView.setText(article.user == null ? "" : article.user.userName);
        FrescoImageloader.displayAvatar(mAvatarView, article.user == null ? null : QbImageHelper.absoluteUrlOfMediumUserIcon(article.user.userIcon, article.user.userId));
        mContentView.setText(article.content);
        // Counts are shown raw, e.g. 1200 likes as "1200", with no shortening.
        mLikeView.setText(String.valueOf(article.likeCount));
        mCommentView.setText(String.valueOf(article.commentCount));
    }

    @Override
    public QBPlayerView getPlayWidget() {
        return playerView;
    }
}
