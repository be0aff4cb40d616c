/*
 * Binds one comment row of an article detail list. onCreate inflates the row layout once, caches
 * its child views and wires the expand/collapse toggle for the reply text. onUpdate runs on each
 * bind: it reads the Comment from getItem() and fills in the author header, the text, the like
 * count, an optional image and the click handlers. Taps on the row, content area, text and reply
 * button all go to the shared OnCommentOperationListener as onCommentClick, and the more-actions
 * icon goes to it as onCommentLongClick. The likeComments map belongs to the caller and is shared
 * across rows, so a like made here keeps the button disabled when the row is rebound.
 */
package qsbk.app.common.widget.qiushi;

import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.method.MovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.ImageViewer;
import qsbk.app.activity.VideoImmersionActivity2;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.widget.AspectRatioFrameLayout;
import qsbk.app.common.widget.BaseCell;
import qsbk.app.common.widget.BetterLinkMovementMethod;
import qsbk.app.common.widget.QBImageView;
import qsbk.app.common.widget.UserInfoLayout;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.common.MediaFormat;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.qarticle.detail.SingleArticleAdapter;
import qsbk.app.utils.CommonCodeUtils;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.MobileTransformationMethod;
import qsbk.app.utils.Statistic;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.UserInfoClickListener;

public class QiushiCommentDetailCell extends BaseCell {
    public View itemView;

    /**
     * Collapsed reply text shows this many lines, and the collapse animation targets the bottom of
     * line index MAX_LINE - 1.
     */
    private static final int MAX_LINE = 4;

    public View contentLayout;
    public TextView content;
    public TextView likeCount;
    public AspectRatioFrameLayout imageContainer;
    public QBImageView image;
    public ProgressBar progress;
    public ImageView moreActions;
    public TextView replyButton;
    public View divider;
    public View replyLayout;
    public TextView replyUserName;
    public TextView replyContent;
    public TextView replyMore;
    public UserInfoLayout userInfoLayout;

    public String mCommentId;
    /**
     * May be null; every click handler checks it before calling.
     */
    SingleArticleAdapter.OnCommentOperationListener mOnCommentClickListener;

    /**
     * Held by reference from the constructor and written by the like handler, so every cell built
     * with the same map sees the same liked ids.
     */
    Map<String, Boolean> likeComments;

    public Article article;
    /**
     * Set on each bind; the click handlers read this field when clicked, so they report the row's
     * latest bound position.
     */
    public int pos;
    /**
     * Per-cell expand state for the reply text; true means expanded.
     */
    boolean isShowMore;

    public QiushiCommentDetailCell(String commentId,
                                   Article article,
                                   SingleArticleAdapter.OnCommentOperationListener onItemListener,
                                   Map<String, Boolean> comment) {
        mCommentId = commentId;
        this.article = article;
        mOnCommentClickListener = onItemListener;
        this.likeComments = comment;
    }

    @Override
    public void onCreate() {
        // The layout is set first because getCellView and every findViewById lookup below read
        // from it.
        setCellView(R.layout.listitem_qiushi_comment_row);
        itemView = getCellView();
        userInfoLayout = findViewById(R.id.userInfo);
        contentLayout = findViewById(R.id.content_layout);
        content = findViewById(R.id.content);
        content.setTransformationMethod(new MobileTransformationMethod());
        likeCount = findViewById(R.id.like_count);
        CommonCodeUtils.setLikeDrawable(likeCount);
        imageContainer = findViewById(R.id.img_container);
        // The 5dp corner radius is converted to pixels for the current screen density.
        UIHelper.setCornerAfterLollipop(imageContainer, UIHelper.dip2px(getContext(), 5));
        image = findViewById(R.id.img);
        progress = findViewById(R.id.progress);
        moreActions = findViewById(R.id.more_actions);
        replyButton = findViewById(R.id.reply);
        divider = findViewById(R.id.divider);
        replyLayout = findViewById(R.id.sub_comments_layout);
        if (UIHelper.isNightTheme()) {
            // Only the night theme overrides this background; otherwise the layout's own
            // background stays.
            replyLayout.setBackgroundColor(Color.parseColor("#17191b"));
        }
        replyUserName = findViewById(R.id.reply_userName);
        replyContent = findViewById(R.id.sub_comment_content);
        replyMore = findViewById(R.id.reply_more);

        // Tagging the view with this cell lets code holding only the view get back to the cell.
        getCellView().setTag(this);

        // start and end hold pixel heights shared between onClick and the animation. The animation
        // is created lazily on the first tap and reused afterwards.
        View.OnClickListener moreClickListener = new View.OnClickListener() {
            private int start;
            private int end;

            private Animation anim;

            private void createAnimationIfNeed() {
                if (anim != null) {
                    return;
                }
                anim = new Animation() {
                    TextView textView = replyContent;

                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // Linear tween of the height: with start 80 and end 200, an
                        // interpolatedTime of 0.5 gives 80 + 120 * 0.5 = 140 px.
                        float height = start + (end - start) * interpolatedTime;
                        textView.setHeight((int) height);
                    }
                };
            }

            @Override
            public void onClick(View v) {
                // Taps do nothing while the toggle is hidden.
                if (replyMore.getVisibility() != View.VISIBLE) {
                    return;
                }

                createAnimationIfNeed();
                isShowMore = !isShowMore;
                int startHeight = replyContent.getHeight();
                if (isShowMore) {
                    replyMore.setText("收起");
                    // The line cap is lifted first, then the text is measured at its exact current
                    // width with unbounded height to get its full expanded height.
                    replyContent.setMaxLines(Integer.MAX_VALUE);
                    replyContent.clearAnimation();
                    int width = replyContent.getWidth();
                    replyContent.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    start = startHeight;
                    end = replyContent.getMeasuredHeight();
                    // 设置成初始高度
                    replyContent.setHeight(start);
                    // Duration grows with the distance: a change of 120 px lasts 120 + 150 = 270
                    // ms.
                    anim.setDuration(Math.abs(end - start) + 150);
                    replyContent.startAnimation(anim);
                } else {
                    replyMore.setText("展开更多");
                    // 设置动画
                    end = replyContent.getLayout().getLineBottom(MAX_LINE - 1) +
                            replyContent.getPaddingTop() + replyContent.getPaddingBottom();
                    start = startHeight;
                    replyContent.clearAnimation();
                    anim.setDuration(Math.abs(end - start) + 150);
                    replyContent.startAnimation(anim);
                }
            }
        };
        replyMore.setOnClickListener(moreClickListener);
    }

    @Override
    public void onUpdate() {
        pos = getPosition();
        final Comment cmt = (Comment) getItem();

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnCommentClickListener != null) {
                    mOnCommentClickListener.onCommentClick(itemView, cmt, pos);
                }
            }
        });

        // The owner badge compares the comment's author with the article author; when article or
        // its user is missing, "-1" is compared instead.
        userInfoLayout.setSwitch(
                userInfoLayout.getSwitch()
                        .user(cmt.user)
                        .showOwner(cmt.isOwner(article != null && article.user != null ? article.user.userId : "-1"))
                        .genderAge(false)
                        .descPrefix(cmt.getDisplayTime())
        );
        userInfoLayout.setOnClickListener(new UserInfoClickListener(cmt.user));
        setContent(content, cmt);

        // The reply block is hidden on every bind, so the replyButton check below depends only on
        // deletion.
        replyLayout.setVisibility(View.GONE);

        // The like button is enabled only when the model is not liked and the shared map has no
        // entry for this comment id.
        boolean enabled = !cmt.liked;

        if (enabled) {
            enabled = !likeComments.containsKey(cmt.id);
        }

        likeCount.setEnabled(enabled);

        // A liked comment is never shown with zero likes, and a zero count shows as empty text.
        if (cmt.liked && cmt.likeCount == 0) cmt.likeCount = 1;
        likeCount.setText(cmt.likeCount == 0 ? "" : String.valueOf(cmt.likeCount));
        likeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View likeView) {
                // When logged out, the tap only opens login, and no count or state changes.
                if (!QsbkApp.isUserLogin()) {
                    LoginPermissionClickDelegate.startLoginActivity(getContext());
                    return;
                }

                // The source tag is "immersive" when the host is VideoImmersionActivity2 and
                // "detail" otherwise.
                Statistic.getInstance().onEvent(QsbkApp.getInstance(), "commentLike",  Statistic.getStatisticParams(cmt,article, getContext() instanceof VideoImmersionActivity2 ? "immersive" : "detail"));

                // Count, flag, shared map and view are all updated before any request, so the UI
                // changes at once.
                cmt.likeCount++;
                cmt.setLiked(true);
                likeComments.put(cmt.id, true);

                likeView.setEnabled(false);
                ((TextView) likeView).setText(String.valueOf(cmt.likeCount));

                // A comment that is still sending gets only the local update, with no scale effect
                // and no request.
                if (!cmt.isSending()) {
                    ToastAndDialog.scale(likeView, true);
                    // The article id goes into the URL format and the comment id is sent as the
                    // comment_id parameter. Both callbacks are empty, so the local state above
                    // stays as set whatever the response.
                    String url = String.format(Constants.LIKE_COMMENT, cmt.articleId);
                    SimpleHttpTask task = new SimpleHttpTask(url, new SimpleCallBack() {
                        @Override
                        public void onSuccess(JSONObject obj) {
                        }

                        @Override
                        public void onFailure(int errorCode, String meg) {
                        }
                    });
                    Map<String, Object> params = new HashMap<>();
                    params.put("comment_id", cmt.id);
                    task.setMapParams(params);
                    task.execute();
                }
            }
        });


        // The image block shows only when the comment has an image and is not deleted.
        if (cmt.image != null && !cmt.isDeleted()) {
            imageContainer.setVisibility(View.VISIBLE);
            image.setVisibility(View.VISIBLE);
            // The container's resize mode depends on orientation, and both sides are capped at the
            // qb_px_168 dimension.
            if (cmt.image.isVertical()) {
                imageContainer.setResizeMode(2);
            } else {
                imageContainer.setResizeMode(1);
            }
            imageContainer.setMaxHeight(getContext().getResources().getDimensionPixelOffset(R.dimen.qb_px_168));
            imageContainer.setMaxWidth(getContext().getResources().getDimensionPixelOffset(R.dimen.qb_px_168));
            imageContainer.setAspectRatio(CommonCodeUtils.getAppropriateRatio(cmt.image));
            FrescoImageloader.displayImage(image, cmt.image.getImageUrl(), image.getResources().getDrawable(UIHelper.getDefaultImageTileBackground()), true);
            // The spinner shows while the comment is still sending.
            if (cmt.isSending()) {
                progress.setVisibility(View.VISIBLE);
            } else {
                progress.setVisibility(View.GONE);
            }
            if (image.getHierarchy() != null) {
                image.getHierarchy().setActualImageScaleType(FrescoImageloader.SCALE_CENTER_TOP);
            }

            // A long image marked static is relabelled as long in the model itself, so the change
            // survives rebinds.
            if (cmt.image.isLong() && MediaFormat.IMAGE_STATIC.equals(cmt.image.mediaFormat)){
                cmt.image.mediaFormat = MediaFormat.IMAGE_LONG;
            }
            // When isNotGifFormat is true, the format's tag icon is shown; otherwise resource 0 is
            // passed.
            if (MediaFormat.isNotGifFormat(cmt.image.mediaFormat)){
                image.setTypeImageResouce(MediaFormat.getFormatTagImage(cmt.image.mediaFormat));
            } else {
                image.setTypeImageResouce(0);
            }

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before the viewer opens, the image is stamped with the author id and comment
                    // id, and the article is posted as a sticky bus event for the viewer side.
                    if (cmt.user != null) {
                        cmt.image.localUserId = cmt.user.userId;
                    }
                    cmt.image.localSourceId = cmt.id;
                    RxBusUtils.postSticky(RxBusUtils.Tag.BUS_EVENT_IMAGEVIEWER_EXTRA_ARTICLE, QiushiCommentDetailCell.this.article);

                    ImageViewer.launch(getContext(), cmt.image, UIHelper.getRectOnScreen(image), "browse_media_qs_cmt");
                }
            });
        } else {
            // Every image view is reset and its listener cleared, so a recycled row does not keep
            // the previous comment's image.
            imageContainer.setVisibility(View.GONE);
            image.setOnClickListener(null);
            image.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnCommentClickListener != null) {
                    mOnCommentClickListener.onCommentClick(itemView, cmt, pos);
                }
            }
        });
        moreActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCommentClickListener != null) {
                    mOnCommentClickListener.onCommentLongClick(itemView, cmt, pos);
                }
            }
        });
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the tap hit a link handled by BetterLinkMovementMethod, the row click is
                // skipped so the link alone responds.
                if (v instanceof TextView) {
                    TextView tv = (TextView) v;
                    MovementMethod m = tv.getMovementMethod();
                    if(m instanceof BetterLinkMovementMethod && ((BetterLinkMovementMethod) m).isLinkClicked()){
                        return;
                    }
                }
                if (mOnCommentClickListener != null) {
                    mOnCommentClickListener.onCommentClick(itemView, cmt, pos);
                }
            }
        });

        // replyLayout was set GONE above, so the reply button shows exactly when the comment is
        // not deleted.
        replyButton.setVisibility(replyLayout.getVisibility() == View.VISIBLE || cmt.isDeleted() ? View.GONE : View.VISIBLE);
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCommentClickListener != null) {
                    mOnCommentClickListener.onCommentClick(itemView, cmt, pos);
                }
            }
        });
    }

    /**
     * Shows the expand toggle only when the laid-out reply text has at least MAX_LINE lines and
     * the fourth line ends before the text does, meaning text lies past the collapsed cut. With no
     * layout yet, it changes nothing.
     */
    private final Runnable analyzeRunnable = new Runnable() {
        @Override
        public void run() {
            Layout layout = replyContent.getLayout();
            if (layout != null) {
                replyMore.setVisibility(View.GONE);
                if (layout.getLineCount() >= MAX_LINE) {
                    if (layout.getLineEnd(MAX_LINE - 1) < replyContent.getText().length()) {
                        replyMore.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Builds the text with qiushi links from createContentInCommentDetail, passing mCommentId. It
     * also sets the like and more-action buttons' visibility from the deleted state.
     */
    private void setContent(TextView tv, Comment cmt) {
        SpannableStringBuilder ssb = CommonCodeUtils.setQiushiLink(cmt.createContentInCommentDetail(getContext(), mCommentId), getContext());
        tv.setText(ssb);
        // The link movement method is set on each bind and makes links in the text clickable; it
        // is also what the content click handler checks for a link hit.
        tv.setMovementMethod(BetterLinkMovementMethod.getInstance());
        tv.setTextColor(getContext().getResources().getColor(UIHelper.isNightTheme() ? R.color.primaryText_night : R.color.primaryText));
        if (cmt.isDeleted()) {
            tv.setText(cmt.content);// 删除的也显示内容
            // The else branch below shows these again when a recycled row is rebound to a normal
            // comment.
            likeCount.setVisibility(View.GONE);//删除评论没有点赞按钮
            moreActions.setVisibility(View.GONE);//删除评论没有更多操作按钮
            tv.setTextColor(getContext().getResources().getColor(R.color.black_20_percent_transparent));
        } else {
            likeCount.setVisibility(View.VISIBLE);
            moreActions.setVisibility(View.VISIBLE);
        }
        tv.setVisibility(View.VISIBLE);
        // Empty built text hides the view, while a null result leaves it visible.
        if (ssb != null && ssb.length() == 0) {
            tv.setVisibility(View.GONE);
        }
    }
}
