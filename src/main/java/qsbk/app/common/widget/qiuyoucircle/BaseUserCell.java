/*
 * Binds a CircleArticle to the parts every circle card shares: the author header with the post
 * time, the like, comment and share labels with their taps, and a tap on the whole card.
 * setCellView looks up the views, any of which may be absent, so each use is null-checked.
 * onUpdate reads the item, refreshes the text and installs listeners, and subclasses extend it for
 * the body. A like changes the local model at once, posts to the server, and is reverted if the
 * request fails.
 */
package qsbk.app.common.widget.qiuyoucircle;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.adapter.QiuYouCircleAdapter;
import qsbk.app.business.share.ShareUtils;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.common.widget.UserInfoLayout;
import qsbk.app.im.TimeUtils;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.qycircle.detail.CircleArticleActivity;
import qsbk.app.utils.ToastAndDialog;

/**
 * The frame of a circle post card: author header, like, comment and share counts and the hot
 * comment. A subclass adds the post's body. Taps that need an account ask the host to log in.
 */
public abstract class BaseUserCell extends BaseRecyclerCell {

    /** Replaces the default tap on the author (opening their page). */
    public interface AnonymousClickListener {
        void onClick(View v, CircleArticle article);
    }

    protected final ShareUtils.OnCircleShareStartListener mShareStartListener;
    protected final QiuYouCircleAdapter.OnNeedLoginListener mNeedLoginListener;
    /**
     * This value is passed on to every CircleArticleActivity.launch call made by the cell.
     */
    public boolean fromCircleTopic;
    /** Shown at the top of the post's own page (full text, no hot comment). */
    public boolean isDetail;
    public CircleArticle circleArticle;
    public UserInfoLayout userInfoLayout;
    public TextView likeCountView;
    public TextView commentCountView;
    public TextView shareCount;
    public TextView hotComment;
    public ImageView hotCommentImage;
    public View hotCommentLabel;
    /**
     * When set, onUpdate routes taps on the author header here. When null, the header keeps
     * whatever listener it already had.
     */
    private AnonymousClickListener mAnonymousClickListener;

    public BaseUserCell(ShareUtils.OnCircleShareStartListener shareStartListener, QiuYouCircleAdapter.OnNeedLoginListener needLoginListener) {
        this(shareStartListener, needLoginListener, false);
    }

    public BaseUserCell(ShareUtils.OnCircleShareStartListener shareStartListener, QiuYouCircleAdapter.OnNeedLoginListener needLoginListener, boolean isDetail) {
        mShareStartListener = shareStartListener;
        mNeedLoginListener = needLoginListener;
        this.isDetail = isDetail;
    }

    @Override
    public void setCellView(View contentView) {
        super.setCellView(contentView);
        // Each lookup returns null if the layout lacks that id; every later use of these fields
        // checks for null first.
        userInfoLayout = findViewById(R.id.user_info_layout);
        likeCountView = findViewById(R.id.like_count);
        commentCountView = findViewById(R.id.comment_count);
        shareCount = findViewById(R.id.share_count);
        hotComment = findViewById(R.id.hot_comment);
        hotCommentImage = findViewById(R.id.hot_comment_image);
        hotCommentLabel = findViewById(R.id.hot_comment_label);
    }

    public void setAnonymousClickListener(AnonymousClickListener listener) {
        mAnonymousClickListener = listener;
    }

    @Override
    public void onUpdate() {
        // The item is cached in circleArticle for updateUserInfo, updateCounts and subclasses.
        // Click handlers call getItem again at tap time, so a recycled cell acts on the item it
        // currently shows.
        circleArticle = (CircleArticle) getItem();
        if (circleArticle == null) {
            return;
        }
        updateUserInfo();
        updateCounts();
        if (userInfoLayout != null && mAnonymousClickListener != null) {
            userInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAnonymousClickListener.onClick(v, (CircleArticle) getItem());
                }
            });
        }
        if (likeCountView != null) {
            likeCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (QsbkApp.isUserLogin()) {
                        toggleLike((CircleArticle) getItem());
                    } else {
                        // Like (8213) and share (8214) pass different request codes, so the host
                        // can tell which action needed the login.
                        needLogin((CircleArticle) getItem(), 8213);
                    }
                }
            });
        }
        if (commentCountView != null) {
            commentCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CircleArticleActivity.launch(getContext(), (CircleArticle) getItem(), true, true, fromCircleTopic);
                }
            });
        }
        if (shareCount != null) {
            shareCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (QsbkApp.isUserLogin()) {
                        startShare("type_share");
                    } else {
                        needLogin((CircleArticle) getItem(), 8214);
                    }
                }
            });
        }
        // Whole-card taps go through the overridable onClick, which WebAdCell replaces.
        getCellView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseUserCell.this.onClick();
            }
        });
    }

    protected void updateUserInfo() {
        if (userInfoLayout != null && circleArticle.user != null) {
            // The long literal 1000L keeps createAt times 1000 in long arithmetic when converting
            // it to milliseconds for formatting.
            userInfoLayout.setSwitch(userInfoLayout.getSwitch().user(circleArticle.user)
                    .descPrefix(TimeUtils.getFormattingTimeStr(circleArticle.createAt * 1000L)));
        }
    }

    protected void updateCounts() {
        if (likeCountView != null) {
            // A count of zero shows a fixed text label instead of "0". The selected state mirrors
            // liked so the icon shows it.
            likeCountView.setText(circleArticle.likeCount > 0 ? String.valueOf(circleArticle.likeCount) : "赞");
            likeCountView.setSelected(circleArticle.liked);
        }
        if (commentCountView != null) {
            commentCountView.setText(circleArticle.commentCount > 0 ? String.valueOf(circleArticle.commentCount) : "评论");
        }
        if (shareCount != null) {
            shareCount.setText(circleArticle.shareCount > 0 ? String.valueOf(circleArticle.shareCount) : "分享");
        }
    }

    private void toggleLike(final CircleArticle article) {
        // The model and labels change before the request is sent. For example, an unliked post
        // with 5 likes becomes liked with 6; a failure puts it back to unliked with 5.
        final boolean like = !article.liked;
        article.liked = like;
        // Math.max keeps the count at zero or above, even when unliking a post whose count is
        // already 0.
        article.likeCount = Math.max(0, article.likeCount + (like ? 1 : -1));
        updateCounts();
        // The format string fills the article id into either the like or the unlike URL template.
        String url = String.format(like ? Constants.CIRCLE_ARTICLE_LIKE : Constants.CIRCLE_ARTICLE_UNLIKE, article.id);
        new SimpleHttpTask(SimpleHttpTask.METHOD_POST, url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onFailure(int code, String msg) {
                // The rollback always corrects the article model, but the labels are redrawn only
                // if this cell still shows that article. By the time the response arrives, the
                // cell may have been rebound to another item.
                article.liked = !like;
                article.likeCount = Math.max(0, article.likeCount + (like ? -1 : 1));
                if (getItem() == article) {
                    updateCounts();
                }
                // The application context is used because the cell may no longer be on screen when
                // the failure arrives.
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, msg).show();
            }
        }).executeOnExecutor(SimpleHttpTask.THREAD_POOL_EXECUTOR);
    }

    /** A tap on the card: opens the post, unless this is the post's own page. */
    public void onClick() {
        // On the post's own page (isDetail), a card tap does nothing, rather than reopening the
        // page that is already shown.
        if (!isDetail) {
            CircleArticleActivity.launch(getContext(), (CircleArticle) getItem(), false, false, fromCircleTopic);
        }
    }

    /** A tap on the hot comment's picture: opens the post at its comments. */
    public void hotCommentImage(CircleArticle article) {
        CircleArticleActivity.launch(getContext(), article, false, true, fromCircleTopic);
    }

    /** Asks the host to log in; requestCode tells it what to do afterwards. */
    public void needLogin(CircleArticle article, int requestCode) {
        // Without a listener, the login request is dropped and the tap has no effect.
        if (mNeedLoginListener != null) {
            mNeedLoginListener.onNeedLogin(article, requestCode);
        }
    }

    /** shareType: "type_share" for the share sheet, "type_report_or_copy" for the more menu. */
    public void startShare(String shareType) {
        if (mShareStartListener != null) {
            // The cell's root view is passed along with the article and share type.
            mShareStartListener.onCircleShareStart((CircleArticle) getItem(), shareType, getCellView());
        }
    }

    /**
     * List cards cut the body text at 5 lines; NormalCell uses this limit unless isDetail is set.
     */
    public int getContentMaxLine() {
        return 5;
    }

    public void displayImage(ImageView view, String url) {
        FrescoImageloader.displayImage(view, url);
    }

    public void displayImage(ImageView view, String url, Drawable placeholder) {
        FrescoImageloader.displayImage(view, url, placeholder);
    }
}
