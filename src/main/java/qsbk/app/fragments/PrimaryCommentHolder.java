/*
 * Binds one comment into a row view. The constructor looks up the child views and starts the like
 * count invisible and the look-origin link hidden. onBind fills the text, the author header, the
 * like control and the optional image, then wires the more-actions button and long presses to
 * OnCommentOperationListener. setCurrentArticle must be called before onBind, because setExtra
 * compares the commenter with currentArticle's user and the image click posts currentArticle. A
 * like updates the comment locally at once and then sends a request, except for comments whose id
 * is "-1", which also get a progress indicator over their image.
 */
package qsbk.app.fragments;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.CommentDetailActivity;
import qsbk.app.activity.ImageViewer;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.widget.AspectRatioFrameLayout;
import qsbk.app.common.widget.BetterLinkMovementMethod;
import qsbk.app.common.widget.QBImageView;
import qsbk.app.common.widget.UserInfoLayout;
import qsbk.app.im.TimeUtils;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.common.MediaFormat;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.qarticle.detail.SingleArticleAdapter;
import qsbk.app.utils.CommonCodeUtils;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.UserInfoClickListener;

public class PrimaryCommentHolder {
    private View itemView;
    private UserInfoLayout mUserInfoLayout;
    private TextView mContentView;
    private AspectRatioFrameLayout mImageContainer;
    private QBImageView mCommentImage;
    private View mProgress;
    private TextView mLikeCountView;
    private TextView mLookOriginView;
    /**
     * Read by onBind; while true, the look-origin link is hidden for every comment bound.
     */
    private boolean hideLooskOrigin = false; //隐藏查看原糗
    private SingleArticleAdapter.OnCommentOperationListener mOnCommentClickListener;
    private ImageView moreActions;
    private Context context;
    private static final String UID = "63443";

    private Article currentArticle;

    public void setCurrentArticle(Article currentArticle) {
        this.currentArticle = currentArticle;
    }

    public PrimaryCommentHolder(View itemView, SingleArticleAdapter.OnCommentOperationListener clickListener) {
        mUserInfoLayout = itemView.findViewById(R.id.userInfo);
        mContentView = itemView.findViewById(R.id.content);
        mImageContainer = itemView.findViewById(R.id.img_container);
        // Rounds the image container's corners with a 5dp radius converted to pixels.
        UIHelper.setCornerAfterLollipop(mImageContainer,UIHelper.dip2px(mImageContainer.getContext(),5));
        mLikeCountView = itemView.findViewById(R.id.like_count);
        mCommentImage = itemView.findViewById(R.id.img);
        mProgress = itemView.findViewById(R.id.progress);
        mLikeCountView.setVisibility(View.INVISIBLE);
        CommonCodeUtils.setLikeDrawable(mLikeCountView);
        mLookOriginView = itemView.findViewById(R.id.look_origin);
        mLookOriginView.setTextColor(UIHelper.getTopicLinkColor());
        context = itemView.getContext();
        mLookOriginView.setVisibility(View.GONE);
        moreActions = itemView.findViewById(R.id.more_actions);
        mOnCommentClickListener = clickListener;
        this.itemView = itemView;
    }

    public void hideLookOrigin(boolean hideLookOrigin) {
        hideLooskOrigin = hideLookOrigin;
    }

    public void onBind(final Comment comment) {
        if (mLikeCountView != null) {
            mLikeCountView.setVisibility(View.VISIBLE);
        }
        setContent(mContentView, comment);
        setExtra(comment);
        setCommentImage(comment);
        // The link is shown first and hidden again when the flag is set, so a reused row never
        // keeps its previous visibility.
        mLookOriginView.setVisibility(View.VISIBLE);
        if (mLookOriginView != null && hideLooskOrigin && comment != null) {
            mLookOriginView.setVisibility(View.GONE);
        }
        moreActions.setVisibility(comment.isDeleted() ? View.GONE : View.VISIBLE);
        // The more button, a long press on the row and a long press on the text all call
        // onCommentLongClick with position 0; the long presses return true (consumed) only when a
        // listener exists.
        moreActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCommentClickListener != null) {
                    mOnCommentClickListener.onCommentLongClick(itemView, comment, 0);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnCommentClickListener != null) {
                    mOnCommentClickListener.onCommentLongClick(itemView, comment, 0);
                    return true;
                }
                return false;
            }
        });
        mContentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnCommentClickListener != null) {
                    mOnCommentClickListener.onCommentLongClick(itemView, comment, 0);
                    return true;
                }
                return false;
            }
        });
    }

    private void setExtra(final Comment comment) {
        mUserInfoLayout.setSwitch(
                mUserInfoLayout.getSwitch()
                        .user(comment.user)
                        .genderAge(false)
                        .showOwner(TextUtils.equals(currentArticle.user.userId, comment.user.userId))
                        .descPrefix(TimeUtils.getFormattingTimeStr(comment.createAt * 1000L)));

        mUserInfoLayout.setOnClickListener(new UserInfoClickListener(comment.user));

        // An already-liked comment gets a disabled like button. A liked comment with a count of 0
        // is bumped to 1, so its count is never shown blank.
        final boolean enabled = !comment.liked;
        mLikeCountView.setEnabled(enabled);
        if (comment.liked && comment.likeCount == 0) {
            comment.likeCount = 1;
        }
        // A count of zero shows empty text rather than "0".
        mLikeCountView.setText(comment.likeCount == 0 ? "" : String.valueOf(comment.likeCount));
        mLikeCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login the tap only opens the login screen and leaves the count
                // unchanged.
                if (!QsbkApp.isUserLogin()) {
                    LoginPermissionClickDelegate.startLoginActivity(context);
                    return;
                }
                if (comment != null) {
                    // The count, liked flag and button state change before any request, e.g. 4
                    // shows 5 at once. The failure callback is empty, so this local state stays
                    // even if the request fails.
                    comment.likeCount++;
                    comment.setLiked(true);
                    v.setEnabled(false);
                    TextView tv = (TextView) v;
                    tv.setText(String.valueOf(comment.likeCount));
                    // A comment with id "-1" is updated only locally: no scale animation and no
                    // request.
                    if (TextUtils.equals("-1", comment.id)) {
                        return;
                    }
                    ToastAndDialog.scale(v, true);
                    // The URL is built from the comment's article id and the comment id goes as a
                    // parameter; on success the comment broadcasts its update.
                    String url = String.format(Constants.LIKE_COMMENT, comment.articleId);
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("comment_id", comment.id);
                    SimpleHttpTask task = new SimpleHttpTask(url, new SimpleCallBack() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            comment.sendCommentUpdateBroadcast(context);
                        }

                        @Override
                        public void onFailure(int statusCode, String error) {

                        }
                    });
                    task.setMapParams(params);
                    task.execute();
                }
            }
        });

        mLookOriginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a CommentDetailActivity context handles this tap; in any other context it
                // does nothing.
                if (context instanceof CommentDetailActivity) {
                    ((CommentDetailActivity) context).goOriginArticlePage();
                }
            }
        });
    }

    private void setCommentImage(final Comment comment) {
        if (comment.image != null) {
            mImageContainer.setVisibility(View.VISIBLE);
            mCommentImage.setVisibility(View.VISIBLE);
            // Vertical images use resize mode 2 and all others mode 1. Both are capped at
            // qb_px_168 in each dimension, with the ratio taken from getAppropriateRatio.
            if(comment.image.isVertical()) {
                mImageContainer.setResizeMode(2);
            } else {
                mImageContainer.setResizeMode(1);
            }
            mImageContainer.setMaxHeight(context.getResources().getDimensionPixelOffset(R.dimen.qb_px_168));
            mImageContainer.setMaxWidth(context.getResources().getDimensionPixelOffset(R.dimen.qb_px_168));
            mImageContainer.setAspectRatio(CommonCodeUtils.getAppropriateRatio(comment.image));
            // When isNotGifFormat holds, the format's tag image is drawn on the image; otherwise 0
            // clears any tag left from a previous bind.
            if (MediaFormat.isNotGifFormat(comment.image.mediaFormat)) {
                mCommentImage.setTypeImageResouce(MediaFormat.getFormatTagImage(comment.image.mediaFormat));
            } else {
                mCommentImage.setTypeImageResouce(0);
            }
            FrescoImageloader.displayImage(mCommentImage, comment.image.getImageUrl(),
                    mCommentImage.getResources().getDrawable(UIHelper.getDefaultImageTileBackground()),
                    true);
            // Comments with id "-1" show the progress view over their image.
            if ("-1".equals(comment.id)) {
                mProgress.setVisibility(View.VISIBLE);
            } else {
                mProgress.setVisibility(View.GONE);
            }
            mCommentImage.getHierarchy().setActualImageScaleType(FrescoImageloader.SCALE_CENTER_TOP);
            mCommentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The article is posted as a sticky event before the viewer launches, so a
                    // subscriber that registers afterwards still receives it.
                    RxBusUtils.postSticky(RxBusUtils.Tag.BUS_EVENT_IMAGEVIEWER_EXTRA_ARTICLE, currentArticle);
                    ImageViewer.launch(context, comment.image, UIHelper.getRectOnScreen(mCommentImage), "browse_media_qs_cmt");
                }
            });
        } else {
            mImageContainer.setVisibility(View.GONE);
            // Clearing the click listener stops a recycled row without an image from opening the
            // image of the comment bound before it.
            mCommentImage.setOnClickListener(null);
            mCommentImage.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
        }
    }

    private void setContent(final TextView tv, final Comment comment) {
        // The text comes from createContent and is passed through setQiushiLink;
        // BetterLinkMovementMethod makes its link spans clickable. An empty result hides the view,
        // while a null one leaves it visible.
        SpannableStringBuilder sb = CommonCodeUtils.setQiushiLink(comment.createContent(context), context);
        tv.setText(sb);
        tv.setMovementMethod(BetterLinkMovementMethod.getInstance());
        tv.setVisibility(View.VISIBLE);
        if (sb != null && sb.length() == 0) {
            tv.setVisibility(View.GONE);
        }
    }
}
