/*
 * Binds one circle comment into a list row: onCreate inflates the row layout and caches its child
 * views, and onUpdate reads the comment from getItem() each time the row is rebound. onUpdate
 * wires every click, long-click, like, image and audio action for that comment. Row and reply taps
 * go to the OnCommentOperationListener given at construction. Sub-comment taps go to a
 * CircleCommentDetailClickListener when one is set, or else open CircleCommentDetialActivity. The
 * likeComments map is shared with the caller and records comments liked here, so a rebound row
 * keeps its like control disabled. onCreate must run before onUpdate, and selectionType,
 * isUnderSelectableSection and isInAudio should be set before onUpdate, because it reads them to
 * choose which parts of the row to show.
 */
package qsbk.app.qycircle.base.cell;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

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
import qsbk.app.common.widget.NoUnderlineClickableSpan;
import qsbk.app.common.widget.QBImageView;
import qsbk.app.common.widget.UserInfoLayout;
import qsbk.app.common.widget.listener.CircleCommentDetailClickListener;
import qsbk.app.common.widget.qiuyoucircle.CircleCommentContentView;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.common.MediaFormat;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleComment;
import qsbk.app.model.qycircle.PicUrl;
import qsbk.app.qarticle.detail.SingleArticleAdapter;
import qsbk.app.qycircle.audiotreehole.media.AudioPlayerManager;
import qsbk.app.qycircle.audiotreehole.widget.AudioPlayCommentView;
import qsbk.app.qycircle.detail.CircleCommentDetialActivity;
import qsbk.app.qycircle.detail.adapter.CircleCommentAdapter;
import qsbk.app.utils.CircleTopicManager;
import qsbk.app.utils.CommonCodeUtils;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.MobileTransformationMethod;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.UserInfoClickListener;

/**
 * Row holder for a single comment; the public view fields are found once in onCreate and reused on
 * every rebind, so anything shown for one comment must be explicitly reset for the next.
 */
public class CircleCommentCell extends BaseCell {
    public CircleCommentContentView content;

    public QBImageView image;
    public ProgressBar progress;

    public TextView replyButton;

    public TextView likeCount;
    public ImageView moreActions;

    public AspectRatioFrameLayout imageContainer;

    boolean isShowMore;
    public TextView replyMore;
    public TextView subCommentsContent;
    public CircleArticle article;
    /**
     * Keyed by comment id and only ever given the value true here; the mere presence of a key
     * disables the like control, so this map must be non-null before onUpdate runs.
     */
    public Map<String, Boolean> likeComments;
    public View divider;
    /**
     * The comment whose id equals this gets the hot badge; TextUtils.equals also matches when both
     * ids are null.
     */
    public String hotCommentId;
    public ImageView hotCommentImg;
    public View itemView;
    public View replyLayout;
    public UserInfoLayout userInfoLayout;
    private CircleCommentAdapter.OnCommentOperationListener mOnCommentClickListener;
    private CircleCommentDetailClickListener mCommentDetailGoListener;
    /**
     * When true in an owner view, the sub-comment block is hidden even if the comment has
     * sub-comments.
     */
    private boolean isUnderSelectableSection = false;
    /**
     * Audio mode changes the user header, disables the profile click, allows folding the text and
     * shows the audio player.
     */
    private boolean isInAudio = false;
    /**
     * Kept so getContentMaxLine can look at the comment bound last.
     */
    private CircleComment currentComment;

    public AudioPlayCommentView mAudioPlayCommentView;
    public AudioPlayCommentView mReplyAudioPlayCommentView;
    /**
     * Checked through SingleArticleAdapter.SelectionType; owner and friend views show
     * comment.reply in place of the sub-comment list.
     */
    int selectionType;

    public CircleCommentCell(CircleArticle article, CircleCommentAdapter.OnCommentOperationListener onCommentClickListener, String hotCommentId, int selectionType, Map<String, Boolean> likeComments) {
        // Passes a null detail listener, so sub-comment taps from cells built this way launch the
        // comment detail screen directly.
        this(article, onCommentClickListener, hotCommentId, selectionType, likeComments, null);
    }

    public CircleCommentCell(CircleArticle article, CircleCommentAdapter.OnCommentOperationListener onCommentClickListener, String hotCommentId, int selectionType, Map<String, Boolean> likeComments, CircleCommentDetailClickListener commentDetailListener) {
        this.article = article;
        this.mOnCommentClickListener = onCommentClickListener;
        this.hotCommentId = hotCommentId;
        this.selectionType = selectionType;
        this.likeComments = likeComments;
        this.mCommentDetailGoListener = commentDetailListener;
    }

    @Override
    public void onCreate() {
        // Must come first: every findViewById below searches inside the row this inflates.
        setCellView(R.layout.listitem_circle_comment_row);

        userInfoLayout = findViewById(R.id.userInfo);
        itemView = getCellView();
        content = findViewById(R.id.content);
        content.setTransformationMethod(new MobileTransformationMethod());
        likeCount = findViewById(R.id.like_count);
        imageContainer = findViewById(R.id.img_container);
        // Rounds the image box corners with a 5dp radius converted to pixels; the same is done for
        // the reply box below.
        UIHelper.setCornerAfterLollipop(imageContainer, UIHelper.dip2px(getContext(), 5f));

        image = findViewById(R.id.img);
        progress = findViewById(R.id.progress);
        moreActions = findViewById(R.id.more_actions);
        replyButton = findViewById(R.id.reply);
        CommonCodeUtils.setLikeDrawable(likeCount);
        divider = findViewById(R.id.divider);
        replyLayout = findViewById(R.id.sub_comments_layout);
        UIHelper.setCornerAfterLollipop(replyLayout, UIHelper.dip2px(getContext(), 5f));
        subCommentsContent = findViewById(R.id.sub_comment_content);
        replyMore = findViewById(R.id.reply_more);
        hotCommentImg = findViewById(R.id.hot_comment_img);
        mAudioPlayCommentView = findViewById(R.id.sound_audio_id);
        // Lets code that only holds the row view get back to this cell.
        getCellView().setTag(this);
    }

    public boolean isUnderSelectableSection() {
        return isUnderSelectableSection;
    }

    public int getSelectionType() {
        return selectionType;
    }

    public boolean isInAudio() {
        return isInAudio;
    }

    public void setUnderSelectableSection(boolean isUnderSelectableSection) {
        this.isUnderSelectableSection = isUnderSelectableSection;
    }

    public void setSelectionType(int type) {
        this.selectionType = type;
    }

    public void setInAudio(boolean inAudio) {
        this.isInAudio = inAudio;
    }

    @Override
    public void onUpdate() {
        // A null item returns at once, leaving every view showing whatever was bound before.
        final CircleComment comment = (CircleComment) getItem();

        if (comment == null)
            return;

        currentComment = comment;

        // Folding only happens in audio mode; the limit is 4 lines for comments with image or
        // audio and 9 otherwise.
        if (isInAudio && currentComment.isLocalComtentFold) {
            content.setMaxLines(getContentMaxLine());
        }
        // Stores the comment on the row under the R.id.comment key so it can be read back from the
        // view alone.
        getCellView().setTag(R.id.comment, comment);

        // Kept in a field because the reply button reuses it further down, so tapping reply acts
        // like tapping the row.
        responseClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A comment still being sent cannot be opened; the user gets a toast instead.
                if (comment.isSending()) {
                    ToastAndDialog.makeText(getContext(), "当前评论正在发送中").show();
                    return;
                }

                // When the tap was on a link inside the text, BetterLinkMovementMethod reports
                // isLinkClicked and the row action is dropped, so only the link reacts.
                if (null != v && v.equals(content)) {
                    android.widget.TextView tv = (android.widget.TextView) v;
                    boolean shouldIntercept = (tv.getMovementMethod() instanceof BetterLinkMovementMethod)
                            && ((BetterLinkMovementMethod) tv.getMovementMethod()).isLinkClicked();
                    if (shouldIntercept)
                        return;
                }

                if (mOnCommentClickListener != null) {
                    mOnCommentClickListener.onCommentClick(itemView, comment, position);
                }
            }
        };


        getCellView().setOnClickListener(responseClickListener);
        content.setOnExtraClickListener(responseClickListener);
        setContent(content, comment);

        // The audio header ignores anonymity and hides red name and titles. In both branches
        // showOwner is true when the commenter's userId equals the article author's, so
        // comment.user and article.user must be non-null here.
        if (isInAudio) {
            userInfoLayout.setSwitch(userInfoLayout.getSwitch()
                    .user(comment.user)
                    .ignoreAnonymous(true)
                    .redName(false)
                    .genderAge(false)
                    .title(false)
                    .showTitleOnDesc(false)//不要头衔图片
                    .showOwner(TextUtils.equals(comment.user.userId, article.user.userId))
                    .descPrefix(comment.getDisplayTime()));
        } else {
            userInfoLayout.setSwitch(userInfoLayout.getSwitch()
                    .user(comment.user)
                    .redName(comment.user.isNickSpecial())
                    .genderAge(false)
                    .title(true)
                    .showTitleOnDesc(true)
                    .showOwner(TextUtils.equals(comment.user.userId, article.user.userId))
                    .descPrefix(comment.getDisplayTime()));
        }
        // In audio mode the click does nothing, so no profile is opened; otherwise the base
        // listener handles it.
        userInfoLayout.setOnClickListener(new UserInfoClickListener(comment.user) {

            @Override
            public void onClick(View v) {
                if (isInAudio) {

                } else {
                    super.onClick(v);

                }
            }
        });


        //sub-comments contents部分设置响应点击
        View.OnClickListener viewCommentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same link check as for the main text: a tap on a link inside the sub-comment
                // text is left to the link.
                if (null != v && v instanceof android.widget.TextView && v.equals(subCommentsContent)) {
                    android.widget.TextView tv = (android.widget.TextView) v;
                    boolean shouldIntercept = (tv.getMovementMethod() instanceof BetterLinkMovementMethod)
                            && ((BetterLinkMovementMethod) tv.getMovementMethod()).isLinkClicked();
                    if (shouldIntercept)
                        return;
                }
                // In owner or friend views with a reply, the tap replies to comment.reply through
                // onCommentClick. Otherwise it opens the comment detail, but only when article is
                // non-null.
                boolean isMyArticle = SingleArticleAdapter.SelectionType.isOwner(selectionType)
                        || SingleArticleAdapter.SelectionType.isFriend(selectionType);

                if (isMyArticle && comment.reply != null) {
                    if (comment.isSending()) {
                        ToastAndDialog.makeText(getContext(), "当前评论正在发送中, 暂时无法评论哦").show();
                        return;
                    }
                    if (mOnCommentClickListener != null) {
                        mOnCommentClickListener.onCommentClick(itemView, comment.reply, position);
                    }
                } else {
                    if (article != null) {
                        if (mCommentDetailGoListener != null) {
                            mCommentDetailGoListener.onSubCommentClick(v, article, comment);
                        } else CircleCommentDetialActivity.launch(getContext(), article, comment, 1);
                    }
                }
            }

        };
        replyLayout.setOnClickListener(viewCommentClickListener);
        subCommentsContent.setOnClickListener(viewCommentClickListener);

        //sub-comments contents部分设置长按操作
        View.OnLongClickListener commentLongClickListener = new View.OnLongClickListener() {
            // Always returns true, so a long press never also fires the click. In owner or friend
            // views with a reply it is swallowed with no action.
            @Override
            public boolean onLongClick(View v) {
                boolean isMyArticle = SingleArticleAdapter.SelectionType.isOwner(selectionType)
                        || SingleArticleAdapter.SelectionType.isFriend(selectionType);

                if (isMyArticle && comment.reply != null) {
                    return true;
                }

                if (mOnCommentClickListener != null) {
                    // Reads getItem() at press time rather than the comment captured at bind time.
                    mOnCommentClickListener.onCommentLongClick(itemView, (CircleComment) getItem(), position);
                }
                return true;
            }
        };
        getCellView().setOnLongClickListener(commentLongClickListener);
        content.setOnLongClickListener(commentLongClickListener);
        replyLayout.setOnLongClickListener(commentLongClickListener);
        subCommentsContent.setOnLongClickListener(commentLongClickListener);

        //评论更多操作图标
        moreActions.setVisibility(comment.isDeleted() ? View.GONE : View.VISIBLE);
        // Opens the same actions as a long press; the icon was just hidden for deleted comments.
        moreActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCommentClickListener != null) {
                    mOnCommentClickListener.onCommentLongClick(itemView, (CircleComment) getItem(), position);
                }
            }
        });

        // The sub-comment block shows when the comment has sub-comments, except in an owner view
        // placed under the selectable section.
        if (comment.hasSubComments() && !(SingleArticleAdapter.SelectionType.isOwner(selectionType) && isUnderSelectableSection)) {
            replyLayout.setVisibility(View.VISIBLE);
            // The box can be visible while its text is hidden when needShowSubComments is false,
            // leaving only the reply-count line.
            subCommentsContent.setVisibility(comment.needShowSubComments() ? View.VISIBLE : View.GONE);
            replyMore.setOnClickListener(viewCommentClickListener);
            if (comment.hasSubComments()) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                // With subCommentsCount 5 and three loaded sub-comments, only 2 are shown. With a
                // count of 3 and three loaded, all 3 are shown. The loop also stops at the list
                // size, so a short list is never overrun.
                int count = comment.subCommentsCount > 3 ? 2 : comment.subComments.size();
                //回复总数超过3条时只显示前2条
                for (int i = 0; i < comment.subComments.size() && i < count; i++) {
                    if (i > 0)
                        ssb.append("\n");
                    // Each sub-comment becomes styled text, one per line, built against the parent
                    // comment.
                    ssb.append(comment.subComments.get(i).createContentAsSubComment(getContext(), comment, true, isInAudio));
                }
                //解析回复内容里的链接
                SpannableStringBuilder expanded = CommonCodeUtils.setQiushiLink(ssb, getContext());
                // The text has passed through setQiushiLink, so any links in the replies become
                // clickable spans.
                subCommentsContent.setText(expanded);
                // This movement method makes those spans respond and also answers the
                // isLinkClicked check in the click listener.
                subCommentsContent.setMovementMethod(BetterLinkMovementMethod.getInstance());

                //可点击的 “X条回复”, 跳转到回复详情
                replyMore.setVisibility(View.GONE);
                // replyMore was hidden just above and is only shown for a positive count; for
                // example, a count of 5 renders "5条回复>" in the topic link color, wrapped in a
                // clickable span that opens the reply detail.
                if (comment.subCommentsCount > 0) {
                    replyMore.setVisibility(View.VISIBLE);
                    final SpannableStringBuilder descSsb = new SpannableStringBuilder(String.format("%s条回复>", comment.subCommentsCount));
                    descSsb.setSpan(new NoUnderlineClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            if (article != null) {
                                if (mCommentDetailGoListener != null) {
                                    mCommentDetailGoListener.onSubCommentClick(view, article, comment);
                                } else
                                    CircleCommentDetialActivity.launch(getContext(), article, comment, 1);
                            }
                        }
                    }, 0, descSsb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    descSsb.setSpan(new ForegroundColorSpan(UIHelper.getTopicLinkColor()), 0, descSsb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    replyMore.setText(descSsb);
                }
            } else replyMore.setVisibility(View.GONE);

        } else {
            replyLayout.setVisibility(View.GONE);
        }
        // Runs after the sub-comment branch and overrides it: owner and friend views with a reply
        // show that single reply line and hide the count line.
        if ((SingleArticleAdapter.SelectionType.isOwner(selectionType) ||
                SingleArticleAdapter.SelectionType.isFriend(selectionType)) && comment.reply != null) {
            replyLayout.setVisibility(View.VISIBLE);
            subCommentsContent.setVisibility(View.VISIBLE);
            replyMore.setVisibility(View.GONE);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(comment.reply.createContentAsSubComment(getContext(), comment, true, isInAudio));
            subCommentsContent.setText(ssb);
            subCommentsContent.setMovementMethod(BetterLinkMovementMethod.getInstance());
        }
        //没有显示回复框且评论未删除时显示回复按钮
        replyButton.setVisibility(replyLayout.getVisibility() != View.VISIBLE && !comment.isDeleted() ? View.VISIBLE : View.GONE);
        // Reply only shows when the reply box is hidden and the comment is not deleted.
        replyButton.setOnClickListener(responseClickListener);
        // The like control stays enabled only when the comment is not liked and its id is not in
        // likeComments. For example, liked false with the id already in the map leaves it
        // disabled.
        boolean liked = false;
        if (!liked) {
            liked = !comment.liked;
            if (liked) {
                liked = !likeComments.containsKey(comment.id);
            }
        }
        likeCount.setEnabled(liked);
        // A liked comment with a zero count is changed to 1 in the model itself, so the number
        // never reads empty for something the user liked.
        if (comment.liked) {
            if (comment.likeCount == 0) {
                comment.likeCount = 1;
            }
        }
        // A zero count shows as empty text rather than "0".
        likeCount.setText(comment.likeCount == 0 ? "" : String.valueOf(comment.likeCount));

        likeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to login and nothing changes.
                if (!QsbkApp.isUserLogin()) {
                    LoginPermissionClickDelegate.startLoginActivity(getContext());
                    return;
                }

                if (article != null && article.topic != null) {
                    CircleTopicManager.getInstance().insertTopicToLRU(article.topic);
                }

                // The model, the shared map, the enabled state and the text all change before any
                // request. A later rebind therefore shows the new count with the control disabled.
                comment.likeCount++;
                comment.setLiked(true);
                likeComments.put(comment.id, true);
                v.setEnabled(false);

                ((TextView) v).setText(String.valueOf(comment.likeCount));

                //post like event
                if (mOnCommentClickListener != null) {
                    mOnCommentClickListener.onCommentLike(itemView, comment, getPosition());
                }

                // An id of "-1" stops here, after the local update and the listener call but
                // before the animation and the server request.
                if (comment.id.equals("-1"))
                    return;

                ToastAndDialog.scale(v, true);

                // Integer.parseInt throws NumberFormatException if article.id is not numeric. Both
                // callbacks are empty, so a failed request leaves the local like in place.
                String url = String.format(Constants.CIRCLE_COMMENT_LIKE, comment.id);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("article_id", Integer.parseInt(article.id));

                SimpleHttpTask task = new SimpleHttpTask(url, new SimpleCallBack() {

                    @Override
                    public void onSuccess(JSONObject jo) {
                    }

                    @Override
                    public void onFailure(int code, String error) {
                    }
                });
                task.setMapParams(params);
                task.execute();
            }
        });

        //处理评论图片
        if (comment.image != null && !comment.isDeleted()) {
            // Image branch: it runs only for a non-deleted comment with an image, and the box is
            // capped at qb_px_168 in both directions.
            imageContainer.setVisibility(View.VISIBLE);
            image.setVisibility(View.VISIBLE);
            imageContainer.setMaxHeight(getContext().getResources().getDimensionPixelOffset(R.dimen.qb_px_168));
            imageContainer.setMaxWidth(getContext().getResources().getDimensionPixelOffset(R.dimen.qb_px_168));

            // AspectRatioFrameLayout gets one resize mode for vertical images and another for all
            // others, then a ratio from getAppropriateRatio.
            if(comment.image.isVertical()) {
                imageContainer.setResizeMode(2);
            } else {
                imageContainer.setResizeMode(1);
            }
            imageContainer.setAspectRatio(CommonCodeUtils.getAppropriateRatio(comment.image));
            // Once the final image decodes, an animated one starts playing and its type badge is
            // cleared.
            BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    if (animatable != null) {
                        animatable.start();
                        image.setTypeImageResouce(0);
                    }
                }
            };

            // A new controller is built on every bind from getImageIfAnim, replacing whatever
            // image the recycled view held.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setControllerListener(listener)
                            .setUri(Uri.parse(comment.image.getImageIfAnim()))
                            .build();
            image.setController(controller);
            image.getHierarchy().setActualImageScaleType(FrescoImageloader.SCALE_CENTER_TOP);
            image.getHierarchy().setPlaceholderImage(UIHelper.getDefaultImageTileBackground());

            // The spinner over the image tracks isSending, so it disappears on the first rebind
            // after sending ends.
            if (comment.isSending()) {
                progress.setVisibility(View.VISIBLE);
            } else {
                progress.setVisibility(View.GONE);
            }
            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The viewer cannot be opened while the comment is still sending.
                    if (comment.isSending()) {
                        ToastAndDialog.makeText(image.getContext(), "评论正在发送，请稍候").show();
                        return;
                    }
                    qsbk.app.model.common.ImageInfo imageInfo;
                    // Without smallImage, the comment's own image is shown. Otherwise a new
                    // ImageInfo pairs the small URL with the big URL, or with an empty string when
                    // bigImage is null.
                    if (comment.smallImage == null) {
                        imageInfo = comment.image;
                    } else {
                        imageInfo = new qsbk.app.model.common.ImageInfo(comment.smallImage.getImageUrl(),
                                comment.bigImage == null ? "" : comment.bigImage.getImageUrl());
                        imageInfo.mediaFormat = comment.smallImage.mediaFormat;
                        // 带视频地址的动图以视频方式浏览
                        if (!TextUtils.isEmpty(comment.smallImage.qiuyouVideoUrl)
                                && (imageInfo.mediaFormat == MediaFormat.IMAGE_GIF_VIDEO
                                || imageInfo.mediaFormat == MediaFormat.IMAGE_GIF
                                || imageInfo.mediaFormat == MediaFormat.GIF_ORIGIN)) {
                            PicUrl picUrl = new PicUrl(comment.createTime);
                            imageInfo = picUrl;
                            picUrl.url = comment.smallImage.getImageIfAnim();
                            picUrl.highUrl = comment.smallImage.getVideoUrl();
                            picUrl.lowUrl = comment.smallImage.getVideoUrl();
                            picUrl.mediaFormat = comment.smallImage.mediaFormat;
                            picUrl.downloadUrl = comment.smallImage.downloadUrl;
                            picUrl.width = comment.smallImage.width;
                            picUrl.height = comment.smallImage.height;
                        }
                    }
                    if(null != comment.user) {
                        imageInfo.localUserId = comment.user.userId;
                    }
                    // Stamps the commenter id and the comment id on the viewer data before launch.
                    imageInfo.localSourceId = comment.id;

                    // Posted sticky so the viewer, which starts afterwards, can still pick up the
                    // article.
                    RxBusUtils.postSticky(RxBusUtils.Tag.BUS_EVENT_IMAGEVIEWER_EXTRA_ARTICLE, CircleCommentCell.this.article);

                    ImageViewer.launch(getContext(), imageInfo, UIHelper.getRectOnScreen(image), "browse_media_circle_cmt");
                }
            });
            //长图的静态图片标记为长图格式
            if (comment.isImageLong() && MediaFormat.IMAGE_STATIC.equals(comment.image.mediaFormat))
                comment.image.mediaFormat = MediaFormat.IMAGE_LONG;

            // 非gif格式时显示图片类型角标
            if(MediaFormat.isNotGifFormat(comment.image.mediaFormat)) {
                // Runs after the long-image rewrite above, so tall static images get the
                // long-image badge; GIF formats get no badge.
                image.setTypeImageResouce(MediaFormat.getFormatTagImage(comment.image.mediaFormat));
            } else {
                image.setTypeImageResouce(0);
            }
        } else {
            // Clearing the click listener stops a recycled row from opening a previous comment's
            // image.
            imageContainer.setVisibility(View.GONE);
            image.setOnClickListener(null);
            image.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
        }

        // Only the comment whose id matches hotCommentId shows the hot badge; every other row
        // hides it.
        if (TextUtils.equals(comment.id, hotCommentId)) {
            hotCommentImg.setVisibility(View.VISIBLE);
        } else {
            hotCommentImg.setVisibility(View.GONE);
        }

        // Hidden by default so recycled rows never keep an old player. It is reset and shown only
        // in audio mode for comments that have audio.
        mAudioPlayCommentView.setVisibility(View.GONE);
        if (isInAudio && isInAudio && comment.hasAudio()) {
            mAudioPlayCommentView.reset();
            mAudioPlayCommentView.setVisibility(View.VISIBLE);
            // The duration is in seconds and is converted to milliseconds; 2.5 becomes 2500.
            mAudioPlayCommentView.setDataSourceAndDuration(comment.audio.url, (long) (comment.audio.duration * 1000f));

            //查询当前播放进度, 正在播放时seek到该位置
            AudioPlayerManager audioPlayerManager = AudioPlayerManager.getInstance(getContext());
            // This local position shadows the cell's list position. A value of 0 or more means
            // this URL is playing now, so the view is moved to that point to match playback.
            int position = audioPlayerManager.getCurrentPosition(comment.audio.url);
            if (position >= 0) {
                mAudioPlayCommentView.seekMode(position);
                LogUtil.w("qsbk.audio", "[CircleCommentAdapter]树洞评论comment，content：" + comment.content + "，当前正在播放，seekTo: " + position + " ,dataSource: " + comment.audio.url);
            }
        }
    }

    /**
     * Reassigned on every onUpdate, so it always refers to the comment bound last.
     */
    View.OnClickListener responseClickListener;

    /**
     * Hands the comment and the audio flag to the content view. Detail mode is on for owner and
     * friend views.
     */
    private void setContent(CircleCommentContentView tvContent, CircleComment comment) {
        tvContent.setCircleComment(comment);
        tvContent.setIsAudio(isInAudio);

        boolean isMyArticle = SingleArticleAdapter.SelectionType.isOwner(selectionType) ||
                SingleArticleAdapter.SelectionType.isFriend(selectionType);
        tvContent.setIsDetail(isMyArticle);
    }


    /**
     * 含图片或语音的评论最多展示4行, 否则9行
     */
    private int getContentMaxLine() {
        // A comment with an image or audio gets 4 lines and others get 9; with no comment bound
        // yet the limit is 9.
        return currentComment != null && (currentComment.hasImage() || currentComment.hasAudio()) ? 4 : 9;
    }

    /**
     * Click handlers read this field when clicked, so a new article applies at once to detail
     * launches and like requests. The owner badge only changes on the next onUpdate.
     */
    public void setArticle(CircleArticle article) {
        this.article = article;
    }
}
