/*
 * Binds one circle comment into a reusable list row. onCreate inflates listitem_circle_comment_row
 * once, looks up the child views and wires the expand/collapse animation for the sub-comment text.
 * onUpdate runs for each bound item: it fills the user header, content, like button, optional
 * image and optional audio player, and routes taps to the adapter's OnCommentOperationListener.
 * Like state is recorded in the likeComments map handed in by the constructor, and currentComment,
 * isShowMore and isInAudio are shared across the two phases. setInAudio must be called before
 * onUpdate for the audio-treehole layout to apply.
 */
package qsbk.app.qycircle.base.cell;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.ImageViewer;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.widget.AspectRatioFrameLayout;
import qsbk.app.common.widget.BaseCell;
import qsbk.app.common.widget.BetterLinkMovementMethod;
import qsbk.app.common.widget.QBImageView;
import qsbk.app.common.widget.UserInfoLayout;
import qsbk.app.common.widget.qiuyoucircle.CircleCommentContentView;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.common.MediaFormat;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleComment;
import qsbk.app.model.qycircle.PicUrl;
import qsbk.app.qycircle.audiotreehole.media.AudioPlayerManager;
import qsbk.app.qycircle.audiotreehole.widget.AudioPlayCommentView;
import qsbk.app.qycircle.detail.adapter.CircleCommentAdapter;
import qsbk.app.utils.CircleTopicManager;
import qsbk.app.utils.CommonCodeUtils;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.MobileTransformationMethod;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.UserInfoClickListener;

public class CircleCommentDetailCell extends BaseCell {
    private static final int MAX_LINE = 4; // 子评论折叠时的最大行数
    public CircleArticle article;
    public View contentLayout;
    public View divider;
    public View itemView;
    public QBImageView image;
    public ProgressBar progress;
    public TextView replyButton;
    public TextView replyContent;
    public TextView replyMore;
    public TextView replyUserName;
    public String mCommentId;
    public UserInfoLayout userInfoLayout;
    public ImageView moreActions;
    /**
     * Map from comment id to true for comments liked in this session; a like click writes to this
     * same instance, so a rebound row stays disabled.
     */
    Map<String, Boolean> likeComments;
    /**
     * Receives every tap forwarded from this row; each call site null-checks it, so a null
     * listener just ignores taps.
     */
    CircleCommentAdapter.OnCommentOperationListener mOnCommentClickListener;
    public TextView likeCount;
    public CircleCommentContentView content;
    public AspectRatioFrameLayout imageContainer;
    public AudioPlayCommentView mAudioPlayCommentView;
    /**
     * Adapter position cached at bind time and captured by the click handlers below.
     */
    public int pos;
    public View replyLayout;
    private View.OnClickListener contentListener;
    /**
     * Item from the latest onUpdate; it is still null during onCreate.
     */
    private CircleComment currentComment;

    /**
     * Fold limit for the main content: 4 lines when the comment carries an image or audio,
     * otherwise 9; with no bound comment yet, as in onCreate, the result is 9.
     */
    private int getContentMaxLine() {
        if (currentComment != null && (currentComment.hasImage() || currentComment.hasAudio())) {
            return 4;
        }
        return 9;
    }

    public boolean isInAudio() {
        return isInAudio;
    }

    public void setInAudio(boolean flag) {
        isInAudio = flag;
    }

    /**
     * Stores the owning article, used for the owner badge, like requests and the image viewer, and
     * keeps the caller's like map by reference rather than copying it.
     */
    public CircleCommentDetailCell(String mCommentId, CircleArticle article, CircleCommentAdapter.OnCommentOperationListener onMyClickListener, Map<String, Boolean> map) {
        this.mCommentId = mCommentId;
        this.article = article;
        mOnCommentClickListener = onMyClickListener;
        likeComments = map;
    }

    /**
     * Decides whether the "more" toggle is needed for the sub-comment text; it reads the TextView
     * layout, so it returns early until layout has happened.
     */
    private final Runnable analyzeRunnable = new Runnable() {
        @Override
        public void run() {
            Layout layout = replyContent.getLayout();
            if (layout == null) return;
            replyMore.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(replyMore, View.GONE);
            // With MAX_LINE 4, getLineEnd(3) is the character offset just past the fourth line; if
            // it is below the text length, text is cut off and the toggle is shown, otherwise it
            // stays hidden.
            if (layout.getLineCount() >= MAX_LINE) {
                // 文字内容被截断了
                if (layout.getLineEnd(MAX_LINE - 1) < replyContent.getText().length()) {
                    replyMore.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(replyMore, View.VISIBLE);
                }
            }
        }
    };
    /**
     * Switches onUpdate between the audio-treehole header and the regular one, and enables the
     * audio player.
     */
    private boolean isInAudio = false; // 是否是音频树洞的评论列表

    @Override
    public void onCreate() {
        // Layout is inflated once per cell; onUpdate only rebinds data into these views.
        setCellView(R.layout.listitem_circle_comment_row);
        userInfoLayout = findViewById(R.id.userInfo);
        itemView = getCellView();
        contentLayout = findViewById(R.id.content_layout);
        content = findViewById(R.id.content);
        content.setTransformationMethod(new MobileTransformationMethod());
        likeCount = findViewById(R.id.like_count);
        imageContainer = findViewById(R.id.img_container);
        // Rounds the image container's corners with a 5dp radius.
        UIHelper.setCornerAfterLollipop(imageContainer, UIHelper.dip2px(getContext(), 5));
        image = findViewById(R.id.img);
        progress = findViewById(R.id.progress);
        moreActions = findViewById(R.id.more_actions);
        replyButton = findViewById(R.id.reply);
        CommonCodeUtils.setLikeDrawable(likeCount);
        divider = findViewById(R.id.divider);
        replyLayout = findViewById(R.id.sub_comments_layout);
        // Night theme gets a darker background for the sub-comment block.
        if (UIHelper.isNightTheme()) {
            replyLayout.setBackgroundColor(Color.parseColor("#17191b"));
        }
        replyUserName = findViewById(R.id.reply_userName);
        replyContent = findViewById(R.id.sub_comment_content);
        replyMore = findViewById(R.id.reply_more);
        // Runs before any comment is bound, so this initial limit is always 9 lines.
        content.setMaxLines(getContentMaxLine());
        View.OnClickListener replyMoreClickListener = new View.OnClickListener() {

            // The animation, plus start and end heights in pixels, live in the listener and are
            // reused across clicks.
            private Animation anim;
            private int start;
            private int end;

            // Builds the animation lazily on the first click; it linearly interpolates the
            // TextView height from start to end using the interpolated time.
            private void createAnimationIfNeed() {
                if (anim != null) return;
                anim = new Animation() {
                    TextView textView = replyContent;

                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        int height = (int) (start + (end - start) * interpolatedTime);
                        textView.setHeight(height);
                    }
                };
            }

            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Clicks do nothing while the toggle is hidden.
                if (replyMore.getVisibility() != View.VISIBLE) return;

                createAnimationIfNeed();

                // isShowMore is the cell-level expanded flag, flipped before choosing which
                // direction to animate.
                isShowMore = !isShowMore;
                int beforeHeight = replyContent.getHeight();
                if (isShowMore) {
                    replyMore.setText("收起");
                    // The line cap must be lifted before measuring, otherwise the measured height
                    // would still be the folded one.
                    replyContent.setMaxLines(Integer.MAX_VALUE);
                    replyContent.clearAnimation();
                    // Measures at the current width (EXACTLY) with unbounded height (UNSPECIFIED)
                    // to get the full text height.
                    replyContent.measure(
                            View.MeasureSpec.makeMeasureSpec(replyContent.getWidth(),
                                    View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0,
                                    View.MeasureSpec.UNSPECIFIED));
                    start = beforeHeight;
                    end = replyContent.getMeasuredHeight();
                    // Pins the height back to the old value so the view does not jump to full size
                    // before the animation starts.
                    replyContent.setHeight(start);
                    // Duration grows with the distance: expanding from 60px to 300px gives 240 +
                    // 150 = 390 ms.
                    anim.setDuration(Math.abs(end - start) + 150);
                    replyContent.startAnimation(anim);
                } else {
                    replyMore.setText("展开更多");
                    start = beforeHeight;
                    // Target height is the bottom of the fourth line plus top and bottom padding,
                    // which is exactly MAX_LINE lines of text.
                    end = replyContent.getLayout().getLineBottom(MAX_LINE - 1) + replyContent.getPaddingTop() + replyContent.getPaddingBottom();
                    replyContent.clearAnimation();
                    anim.setDuration(Math.abs(end - start) + 150);
                    replyContent.startAnimation(anim);
                }
            }
        };
        mAudioPlayCommentView = findViewById(R.id.sound_audio_id);
        replyMore.setOnClickListener(replyMoreClickListener);
        // Tags the row view with this cell so code holding only the view can get back to it.
        getCellView().setTag(this);
    }

    /**
     * Expanded state of the sub-comment text; it is not reset in onUpdate.
     */
    boolean isShowMore;

    @Override
    public void onUpdate() {
        pos = getPosition();
        final CircleComment comment = (CircleComment) getItem();

        // Must be set before getContentMaxLine is called, since that method reads it.
        currentComment = comment;

        // In audio mode, a comment flagged as locally folded gets its line cap reapplied for its
        // own media type.
        if (isInAudio && currentComment.isLocalComtentFold) {
            content.setMaxLines(getContentMaxLine());
        }

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (mOnCommentClickListener != null) {
                    mOnCommentClickListener.onCommentClick(itemView, comment, pos);
                }
            }
        });

        userInfoLayout.setOnClickListener(new UserInfoClickListener(comment.user));
        // Audio mode shows a reduced header that ignores anonymity and hides gender/age, title and
        // red name. Both branches mark the article author as owner and prefix the description with
        // the display time.
        if (isInAudio) {
            userInfoLayout.setSwitch(
                    userInfoLayout
                            .getSwitch()
                            .user(comment.user)
                            .ignoreAnonymous(true)
                            .genderAge(false)
                            .title(false)
                            .redName(false)
                            .showTitleOnDesc(false)
                            .showOwner(TextUtils.equals(comment.user.userId, article.user.userId))
                            .descPrefix(comment.getDisplayTime())
            );
        } else {
            userInfoLayout.setSwitch(
                    userInfoLayout
                            .getSwitch()
                            .user(comment.user)
                            .genderAge(false)
                            .title(true)
                            .redName(comment.user.isNickSpecial())
                            .showTitleOnDesc(true)
                            .showOwner(TextUtils.equals(comment.user.userId, article.user.userId))
                            .descPrefix(comment.getDisplayTime())
            );
        }

        initContent(comment);

        // The sub-comment block is always hidden here, which also feeds into the reply button
        // visibility further down.
        replyLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(replyLayout, View.GONE);

        // Liking is disabled when the server reports the comment as liked or the shared map
        // already holds its id. For example, liked=false and id "12" in the map gives
        // enableLike=false.
        boolean enableLike = true;
        if (comment.liked) {
            enableLike = false;
        } else {
            enableLike = !likeComments.containsKey(comment.id);
        }

        int likeVisibility = comment.isDeleted() ? View.GONE : View.VISIBLE;
        likeCount.setVisibility(likeVisibility);
        VdsAgent.onSetViewVisibility(likeCount, likeVisibility);
        likeCount.setEnabled(enableLike);
        // A liked comment never shows zero; a count of 0 is bumped to 1 on the model itself.
        if (comment.liked) {
            if (comment.likeCount == 0)
                comment.likeCount = 1;
        }
        // A count of zero renders as empty text rather than "0".
        likeCount.setText(comment.likeCount == 0 ? "" : String.valueOf(comment.likeCount));
        likeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Guests are sent to login and nothing is changed.
                if (!QsbkApp.isUserLogin()) {
                    LoginPermissionClickDelegate.startLoginActivity(getContext());
                    return;
                }

                if (article != null && article.topic != null) {
                    CircleTopicManager.getInstance().insertTopicToLRU(article.topic);
                }

                // Updates the UI before any request: the count goes up, the comment is marked
                // liked, the id is recorded in the shared map, the button is disabled and the new
                // count is shown.
                comment.likeCount++;
                comment.setLiked(true);
                likeComments.put(comment.id, true);
                v.setEnabled(false);
                ((TextView) v).setText(String.valueOf(comment.likeCount));

                if (mOnCommentClickListener != null) {
                    mOnCommentClickListener.onCommentLike(itemView, comment, getPosition());
                }

                // A comment with id "-1" ends here after the local update and listener call, so no
                // request is sent and no scale animation runs.
                if (comment.id.equals("-1"))
                    return;

                ToastAndDialog.scale(v, true);

                // Request URL is built from the comment id, with the article id sent as an
                // integer; Integer.parseInt throws if article.id is not numeric.
                String url = String.format(Constants.CIRCLE_COMMENT_LIKE, comment.id);
                Map<String, Object> map = new HashMap<>();
                map.put("article_id", Integer.parseInt(article.id));
                // Both callbacks are empty, so the request result never changes the local like
                // state.
                SimpleHttpTask task = new SimpleHttpTask(url, new SimpleCallBack() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                    }
                });
                task.setMapParams(map);
                task.execute();
            }
        });
        if (comment.image != null && !comment.isDeleted()) {
            imageContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(imageContainer, View.VISIBLE);
            image.setVisibility(View.VISIBLE);

            // Vertical images use resize mode 2 and others mode 1, both within a box of qb_px_168
            // on each side, at a ratio picked from the image's dimensions.
            if (comment.image.isVertical()) {
                imageContainer.setResizeMode(2);
            } else {
                imageContainer.setResizeMode(1);
            }
            imageContainer.setMaxHeight(getContext().getResources().getDimensionPixelOffset(R.dimen.qb_px_168));
            imageContainer.setMaxWidth(getContext().getResources().getDimensionPixelOffset(R.dimen.qb_px_168));
            imageContainer.setAspectRatio(CommonCodeUtils.getAppropriateRatio(comment.image));

            // Once Fresco sets an animated final image, it starts the animation and clears the
            // format tag overlay.
            BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id,
                                            ImageInfo imageInfo,
                                            Animatable animatable) {
                    if (animatable != null) {
                        animatable.start();
                        image.setTypeImageResouce(0);
                    }
                }
            };

            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(listener)
                    .setUri(Uri.parse(comment.image.getImageIfAnim()))
                    .build();

            image.setController(controller);
            image.getHierarchy().setActualImageScaleType(FrescoImageloader.SCALE_CENTER_TOP);
            image.getHierarchy().setPlaceholderImage(UIHelper.getDefaultImageTileBackground());

            // The spinner is shown only while the comment is still being sent.
            if (comment.isSending()) {
                progress.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(progress, View.VISIBLE);
            } else {
                progress.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(progress, View.GONE);
            }

            // A long static image is reclassified as IMAGE_LONG so the matching tag icon is chosen
            // below.
            if (comment.isImageLong() && MediaFormat.IMAGE_STATIC.equals(comment.image.mediaFormat)) {
                comment.image.mediaFormat = MediaFormat.IMAGE_LONG;
            }

            //设置不是gif的类型标示
            if (!MediaFormat.isNotGifFormat(comment.image.mediaFormat))
                image.setTypeImageResouce(0);
            else {
                image.setTypeImageResouce(MediaFormat.getFormatTagImage(comment.image.mediaFormat));
            }

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    qsbk.app.model.common.ImageInfo imageInfo;
                    // Without a small image, the full comment image is shown. Otherwise viewer
                    // info is built from the small and big URLs, using an empty big URL when
                    // bigImage is null.
                    if (comment.smallImage == null) {
                        imageInfo = comment.image;
                    } else {
                        imageInfo = new qsbk.app.model.common.ImageInfo(comment.smallImage.getImageUrl(),
                                comment.bigImage == null ? "" : comment.bigImage.getImageUrl());
                        imageInfo.mediaFormat = comment.smallImage.mediaFormat;
                        // An animated format with a video URL is replaced by a PicUrl that carries
                        // the video URL as both high and low quality, plus size and download URL.
                        if (!TextUtils.isEmpty(comment.smallImage.qiuyouVideoUrl) &&
                                (imageInfo.mediaFormat == MediaFormat.IMAGE_GIF_VIDEO ||
                                        imageInfo.mediaFormat == MediaFormat.IMAGE_GIF ||
                                        imageInfo.mediaFormat == MediaFormat.GIF_ORIGIN)) {
                            PicUrl picUrl = new PicUrl(comment.createTime);
                            picUrl.url = comment.smallImage.getImageIfAnim();
                            picUrl.highUrl = comment.smallImage.getVideoUrl();
                            picUrl.lowUrl = comment.smallImage.getVideoUrl();
                            picUrl.mediaFormat = comment.smallImage.mediaFormat;
                            picUrl.downloadUrl = comment.smallImage.downloadUrl;
                            picUrl.width = comment.smallImage.width;
                            picUrl.height = comment.smallImage.height;
                            imageInfo = picUrl;
                        }
                    }
                    if (comment.user != null) {
                        imageInfo.localUserId = comment.user.userId;
                    }
                    imageInfo.localSourceId = comment.id;
                    // The article is posted as a sticky event before launch, so the viewer can
                    // pick it up after it starts.
                    RxBusUtils.postSticky(RxBusUtils.Tag.BUS_EVENT_IMAGEVIEWER_EXTRA_ARTICLE, article);
                    ImageViewer.launch(getContext(), imageInfo, UIHelper.getRectOnScreen(image), "browse_media_circle_cmt");
                }
            });
        } else {
            imageContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(imageContainer, View.GONE);
            // Clears the listener so a recycled row does not open a previous comment's image.
            image.setOnClickListener(null);
            image.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(progress, View.GONE);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (mOnCommentClickListener != null) {
                    mOnCommentClickListener.onCommentClick(itemView, comment, pos);
                }
            }
        });

        // Deleted comments hide the like count, the more-actions button and the reply button.
        moreActions.setVisibility(comment.isDeleted() ? View.GONE : View.VISIBLE);
        moreActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (mOnCommentClickListener != null) {
                    // The more-actions button reports through onCommentLongClick rather than
                    // onCommentClick.
                    mOnCommentClickListener.onCommentLongClick(itemView,
                            comment, pos);
                }
            }
        });
        contentListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // If the tap hit a link, BetterLinkMovementMethod has already handled it, so the
                // comment click is not also fired.
                if (v instanceof TextView) {
                    TextView textView = (TextView) v;
                    if (textView.getMovementMethod() instanceof BetterLinkMovementMethod) {
                        if (((BetterLinkMovementMethod) textView.getMovementMethod()).isLinkClicked()) {
                            return;
                        }
                    }
                }
                if (mOnCommentClickListener != null) {
                    mOnCommentClickListener.onCommentClick(itemView, comment, pos);
                }
            }
        };
        content.setOnExtraClickListener(contentListener);
        // The player is hidden first so recycled rows without audio never show a stale one.
        mAudioPlayCommentView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mAudioPlayCommentView, View.GONE);
        // 播放音频
        if (isInAudio && comment.hasAudio()) {
            // Resets the player from the previous item before loading this comment's audio.
            mAudioPlayCommentView.reset();
            mAudioPlayCommentView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mAudioPlayCommentView, View.VISIBLE);
            // Audio duration is in seconds as a float, so 2.5 becomes 2500 ms.
            long duration = (long) (comment.audio.duration * 1000f); //秒转毫秒
            mAudioPlayCommentView.setDataSourceAndDuration(comment.audio.url, duration);
            // A non-negative position means the shared player is currently on this URL, so the
            // view seeks to that spot instead of starting from zero.
            int currentPos = (AudioPlayerManager.getInstance(getContext()).getCurrentPosition(comment.audio.url));
            if (currentPos >= 0) {
                mAudioPlayCommentView.seekMode(currentPos);
                LogUtil.w("qsbk.audio", "[CircleCommentAdapter]树洞评论comment，content："
                        + comment.content + "，当前正在播放，seekTo: " + currentPos + " ,dataSource: " + comment.audio.url);
            }
        }
        // Since replyLayout was hidden above, only a deleted comment hides the reply button.
        int replyVisibility = (replyLayout.getVisibility() == View.VISIBLE || comment.isDeleted())
                ? View.GONE : View.VISIBLE;
        replyButton.setVisibility(replyVisibility);
        VdsAgent.onSetViewVisibility(replyButton, replyVisibility);
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (mOnCommentClickListener != null) {
                    mOnCommentClickListener.onCommentClick(itemView, comment, pos);
                }
            }
        });
    }

    /**
     * Sets the detail and audio flags on the content view before handing it the comment.
     */
    private void initContent(CircleComment comment) {
        content.setIsDetail(true);
        content.setIsAudio(isInAudio);
        content.setCircleComment(comment);
    }
}
