/*
 * Renders one Comment of an Article as a list row and wires its taps, long presses and likes.
 * onCreate inflates the row and looks up its views, and must run before onUpdate, which reads the
 * current item from getItem() and binds text, author header, sub-comment preview or reply, like
 * button, image and hot badge. Taps and long presses go to the OnCommentOperationListener with the
 * cell's position. Sub-comment taps go to the CommentDetailClickListener, or open
 * CommentDetailActivity when none is given. The likeComments map is shared with the caller and
 * records likes made here, so a rebound row keeps its like button disabled.
 */
package qsbk.app.common.widget.qiushi;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import qsbk.app.activity.CommentDetailActivity;
import qsbk.app.activity.ImageViewer;
import qsbk.app.activity.VideoImmersionActivity2;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.widget.AspectRatioFrameLayout;
import qsbk.app.common.widget.BaseCell;
import qsbk.app.common.widget.BetterLinkMovementMethod;
import qsbk.app.common.widget.NoUnderlineClickableSpan;
import qsbk.app.common.widget.QBImageView;
import qsbk.app.common.widget.UserInfoLayout;
import qsbk.app.common.widget.listener.CommentDetailClickListener;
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

public class QiushiCommentCell extends BaseCell {
    public View divider;
    public ProgressBar progress;

    boolean isShowMore;
    public View owner;
    public TextView content;
    private UserInfoLayout userInfoLayout;
    public ImageView moreActions;
    public View subCommentsLayout;
    public TextView subCommentsContent;
    public TextView replyMore;
    public ImageView hotCommentImg;

    public QBImageView image;
    public TextView likeCount;
    public TextView replyButton;
    public AspectRatioFrameLayout imageContainer;
    public View itemView;
    /**
     * When true and the selection type is owner, the sub-comment block stays hidden even if the
     * comment has sub comments.
     */
    private boolean isUnderSelectableSection = false;
    public Article article;
    private SingleArticleAdapter.OnCommentOperationListener mOnCommentClickListener;
    /**
     * Keyed by comment id. Any entry disables the like button on bind, and the like click adds
     * one, so likes survive cell reuse.
     */
    public Map<String, Boolean> likeComments;
    /**
     * The comment whose id matches gets the hot badge. The match uses TextUtils.equals, so a null
     * here also matches a comment with a null id.
     */
    public String hotCommentId;
    private CommentDetailClickListener mCommentDetailGoListener;
    /**
     * Tested with SelectionType.isOwner and isFriend. Either one switches the content builder and
     * makes the sub-comment area show the comment's single reply instead of the sub-comment list.
     */
    int selectionType;

    /**
     * Passes no detail listener, so sub-comment taps fall back to launching CommentDetailActivity
     * directly.
     */
    public QiushiCommentCell(Article article, SingleArticleAdapter.OnCommentOperationListener onCommentClickListener, String hotCommentId, int selectionType, Map<String, Boolean> likeComments) {
        this(article, onCommentClickListener, hotCommentId, selectionType, likeComments, null);
    }

    public QiushiCommentCell(Article article, SingleArticleAdapter.OnCommentOperationListener onCommentClickListener, String hotCommentId, int selectionType, Map<String, Boolean> likeComments, CommentDetailClickListener commentDetailClickListener) {
        this.article = article;
        this.mOnCommentClickListener = onCommentClickListener;
        this.hotCommentId = hotCommentId;
        this.selectionType = selectionType;
        this.likeComments = likeComments;
        this.mCommentDetailGoListener = commentDetailClickListener;
    }

    @Override
    public void onCreate() {
        setCellView(R.layout.listitem_qiushi_comment_row);
        userInfoLayout = findViewById(R.id.userInfo);
        itemView = getCellView();
        content = findViewById(R.id.content);
        content.setTransformationMethod(new MobileTransformationMethod());
        owner = findViewById(R.id.owner);
        likeCount = findViewById(R.id.like_count);
        CommonCodeUtils.setLikeDrawable(likeCount);
        imageContainer = findViewById(R.id.img_container);
        UIHelper.setCornerAfterLollipop(imageContainer, UIHelper.dip2px(getContext(), 5));
        image = findViewById(R.id.img);
        progress = findViewById(R.id.progress);
        moreActions = findViewById(R.id.more_actions);
        replyButton = findViewById(R.id.reply);
        divider = findViewById(R.id.divider);
        subCommentsLayout = findViewById(R.id.sub_comments_layout);
        UIHelper.setCornerAfterLollipop(subCommentsLayout, UIHelper.dip2px(getContext(), 5));
        subCommentsContent = findViewById(R.id.sub_comment_content);
        replyMore = findViewById(R.id.reply_more);
        hotCommentImg = findViewById(R.id.hot_comment_img);
        // The cell stores itself as the view's tag so code holding only the row view can get back
        // to this cell.
        getCellView().setTag(this);
    }

    public int getSelectionType() {
        return selectionType;
    }

    public void setUnderSelectableSection(boolean underSelectableSection) {
        isUnderSelectableSection = underSelectableSection;
    }

    public void setSelectionType(int selectionType) {
        this.selectionType = selectionType;
    }

    /**
     * Builds the comment text, turns links into spans and applies the colour and visibility rules.
     * Each is set on every call, because the view may still carry a previous comment's state.
     */
    private void setContent(TextView content, final Comment comment) {
        SpannableStringBuilder text;
        if ((SingleArticleAdapter.SelectionType.isOwner(selectionType) || SingleArticleAdapter.SelectionType.isFriend(selectionType))) {
            text = comment.createContentInCommentDetail(getContext(), "-1");
        } else {
            text = comment.createContent(getContext());
        }
        // The length is taken before link processing, so the hide-if-empty check at the end
        // depends only on the comment's own text. For example, a comment with only an image has
        // length 0 and its text view is hidden.
        int length = text.length();
        text = CommonCodeUtils.setQiushiLink(text, getContext());
        content.setText(text);
        content.setMovementMethod(BetterLinkMovementMethod.getInstance());
        // The normal colour is set first and then overridden for deleted comments, so a reused row
        // never keeps the grey colour.
        content.setTextColor(getContext().getResources().getColor(UIHelper.isNightTheme() ? R.color.primaryText_night : R.color.primaryText));

        // Deleted comments are greyed out and lose their like and more controls. Other comments
        // get those controls back, since cells are reused.
        if (comment.isDeleted()) {
            content.setTextColor(getContext().getResources().getColor(R.color.black_20_percent_transparent));
            likeCount.setVisibility(View.GONE);
            moreActions.setVisibility(View.GONE);
        } else {
            likeCount.setVisibility(View.VISIBLE);
            moreActions.setVisibility(View.VISIBLE);
        }

        content.setVisibility(View.VISIBLE);
        if (length == 0) {
            content.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUpdate() {
        final Comment cmt = (Comment) getItem();
        // With no item the previous binding stays untouched.
        if (cmt == null) return;

        userInfoLayout.setOnClickListener(new UserInfoClickListener(cmt.user));
        // Stores the bound comment on the row view under R.id.comment so other code can read it
        // from the view.
        getCellView().setTag(R.id.comment, cmt);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 正在发送中
                if (cmt.isSending()) {
                    ToastAndDialog.makeText(getContext(), "当前评论正在发送中").show();
                    return;
                }

                // A tap on a link inside the content is handled by BetterLinkMovementMethod.
                // Checking isLinkClicked stops the same tap from also opening the comment
                // operations.
                if (view != null && view.equals(content)) {
                    TextView textView = (TextView) view;
                    if ((textView.getMovementMethod() instanceof BetterLinkMovementMethod)
                            && ((BetterLinkMovementMethod) textView.getMovementMethod()).isLinkClicked()) {
                        return;
                    }
                }
                if (mOnCommentClickListener != null) {
                    // position is read when the tap happens, not when the listener is built.
                    mOnCommentClickListener.onCommentClick(itemView, cmt, position);
                }
            }
        };
        getCellView().setOnClickListener(onClickListener);

        setContent(content, cmt);
        content.setOnClickListener(onClickListener);

        userInfoLayout.setSwitch(userInfoLayout.getSwitch().user(cmt.user).showOwner(cmt.isOwner(article)).genderAge(false).descPrefix(cmt.getDisplayTime()));

        View.OnClickListener replyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same link guard as the content listener, applied to the sub-comment text.
                if (v instanceof TextView && v.equals(subCommentsContent)) {
                    TextView textView = (TextView) v;
                    if ((textView.getMovementMethod() instanceof BetterLinkMovementMethod)
                            && ((BetterLinkMovementMethod) textView.getMovementMethod()).isLinkClicked()) {
                        return;
                    }
                }

                // In owner or friend mode with a reply present, a tap targets that reply through
                // onCommentClick. In other cases the tap opens the full sub-comment thread of cmt,
                // when an article is set.
                if ((SingleArticleAdapter.SelectionType.isOwner(selectionType) || SingleArticleAdapter.SelectionType.isFriend(selectionType))
                        && cmt.reply != null) {
                    // 正在发送中
                    if (cmt.isSending()) {
                        ToastAndDialog.makeText(getContext(), "当前评论正在发送中, 暂时无法评论哦").show();
                        return;
                    }
                    if (mOnCommentClickListener != null) {
                        mOnCommentClickListener.onCommentClick(itemView, cmt.reply, position);
                    }
                } else {
                    if (article != null) {
                        if (mCommentDetailGoListener != null) {
                            mCommentDetailGoListener.onSubCommentClick(v, article, cmt);
                        } else {
                            CommentDetailActivity.launch(getContext(), article, cmt, 1);
                        }
                    }
                }
            }
        };
        subCommentsLayout.setOnClickListener(replyClickListener);
        subCommentsContent.setOnClickListener(replyClickListener);

        // Long press opens the comment operations
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnCommentClickListener != null) {
                    // The item is fetched again at press time rather than using the captured cmt.
                    // Returning true consumes the press, so no click follows it.
                    mOnCommentClickListener.onCommentLongClick(itemView, (Comment) getItem(), position);
                }
                return true;
            }
        };
        getCellView().setOnLongClickListener(onLongClickListener);
        content.setOnLongClickListener(onLongClickListener);
        subCommentsLayout.setOnLongClickListener(onLongClickListener);
        // Hidden here and then decided again below, so a reused row never shows a stale block.
        subCommentsLayout.setVisibility(View.GONE);
        subCommentsContent.setOnLongClickListener(onLongClickListener);

        // The more button opens the same operations as a long press.
        moreActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCommentClickListener != null) {
                    mOnCommentClickListener.onCommentLongClick(itemView, (Comment) getItem(), position);
                }
            }
        });

        // The block shows only when the comment has sub comments and the cell is not in owner mode
        // under a selectable section.
        if (!cmt.hasSubComments() || (SingleArticleAdapter.SelectionType.isOwner(selectionType) && isUnderSelectableSection)) {
            subCommentsLayout.setVisibility(View.GONE);
        } else {
            subCommentsLayout.setVisibility(View.VISIBLE);
            subCommentsContent.setVisibility(cmt.needShowSubComments() ? View.VISIBLE : View.GONE);
            replyMore.setOnClickListener(replyClickListener);
            if (cmt.hasSubComments()) {
                SpannableStringBuilder s = new SpannableStringBuilder();
                int count;
                // When the total count is over 3, only 2 previews are shown; otherwise every
                // loaded one is shown. The loop is also bounded by the list size. For example, a
                // total of 5 with 3 loaded shows 2 lines, and a total of 3 with 3 loaded shows all
                // 3.
                if (cmt.subCommentsCount > 3) {
                    count = 2;
                } else {
                    count = cmt.subComments.size();
                }
                for (int i = 0; i < cmt.subComments.size() && i < count; ++i) {
                    if (i > 0) {
                        s.append("\n");
                    }
                    s.append(cmt.subComments.get(i).createContentAsSubComment(getContext(), cmt, true));
                }
                s = CommonCodeUtils.setQiushiLink(s, getContext());
                this.subCommentsContent.setText(s);
                this.subCommentsContent.setMovementMethod(BetterLinkMovementMethod.getInstance());
                replyMore.setVisibility(View.GONE);
                // The link text takes the total count, for example 5 gives "5条回复>". One clickable
                // span and one colour span cover the whole text, so tapping anywhere on it opens
                // the thread.
                if (cmt.subCommentsCount > 0) {
                    replyMore.setVisibility(View.VISIBLE);
                    s = new SpannableStringBuilder(String.format("%s条回复>", cmt.subCommentsCount));
                    s.setSpan(new NoUnderlineClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (article != null) {
                                if (mCommentDetailGoListener != null) {
                                    mCommentDetailGoListener.onSubCommentClick(widget, article, cmt);
                                } else {
                                    CommentDetailActivity.launch(getContext(), article, cmt, 1);
                                }
                            }
                        }
                    }, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(new ForegroundColorSpan(UIHelper.getTopicLinkColor()), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    replyMore.setText(s);
                }
            } else {
                replyMore.setVisibility(View.GONE);
            }
        }

        // Runs after the sub-comment logic and overrides it. In owner or friend mode a comment
        // with a reply always shows just that reply, even with no sub comments, and the
        // more-replies link is hidden.
        if (SingleArticleAdapter.SelectionType.isOwner(selectionType) || SingleArticleAdapter.SelectionType.isFriend(selectionType)) {
            if (cmt.reply != null) {
                subCommentsLayout.setVisibility(View.VISIBLE);
                subCommentsContent.setVisibility(View.VISIBLE);
                replyMore.setVisibility(View.GONE);
                SpannableStringBuilder s = new SpannableStringBuilder();
                s.append(cmt.reply.createContentAsSubComment(getContext(), cmt, true));
                this.subCommentsContent.setText(s);
                this.subCommentsContent.setMovementMethod(BetterLinkMovementMethod.getInstance());
            }
        }

        // The reply button appears only when no sub-comment block is visible and the comment is
        // not deleted. It shares the main click listener, so it behaves like a tap on the row.
        replyButton.setVisibility(subCommentsLayout.getVisibility() == View.VISIBLE ||
                cmt.isDeleted() ? View.GONE : View.VISIBLE);
        replyButton.setOnClickListener(onClickListener);

        // Liking is enabled only if the comment is not flagged liked and its id has no entry in
        // the shared likeComments map.
        boolean isLikeEnable = !cmt.liked;
        if (isLikeEnable)
            isLikeEnable = !likeComments.containsKey(cmt.id);
        likeCount.setEnabled(isLikeEnable);
        // A liked comment reporting zero likes shows 1, so the user's own like is never displayed
        // as empty.
        if (cmt.liked && cmt.likeCount == 0) {
            cmt.likeCount = 1;
        }
        // A zero count shows no number at all rather than "0".
        likeCount.setText(cmt.likeCount == 0 ? "" : "" + cmt.likeCount);
        likeCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to login, and the count, flags and map stay
                // unchanged.
                if (!QsbkApp.isUserLogin()) {
                    LoginPermissionClickDelegate.startLoginActivity(getContext());
                } else {
                    Statistic.getInstance().onEvent(QsbkApp.getInstance(), "commentLike",
                            Statistic.getStatisticParams(cmt, article, getContext() instanceof VideoImmersionActivity2 ? "immersive" : "detail"));
                    // The like is applied locally before any network call. The count is
                    // incremented, the comment is flagged, the id goes into likeComments, the
                    // button is disabled, the listener is told, and then the new count is
                    // displayed.
                    cmt.likeCount++;
                    cmt.setLiked(true);
                    likeComments.put(cmt.id, true);
                    v.setEnabled(false);
                    if (mOnCommentClickListener != null) {
                        mOnCommentClickListener.onCommentLike(itemView, cmt, getPosition());
                    }
                    String s = String.format("" + ("" + cmt.likeCount));
                    ((TextView) v).setText(s);
                    // A comment still being sent gets only the local like and no request.
                    // Otherwise the button plays a scale animation and a request is posted.
                    if (!cmt.isSending()) {
                        ToastAndDialog.scale(v, true);
                        // The article id is formatted into the LIKE_COMMENT URL and the comment id
                        // is sent as the comment_id parameter. Both callbacks are empty, so the
                        // local count stays as set whatever the server answers.
                        final String url = String.format(Constants.LIKE_COMMENT, cmt.articleId);
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("comment_id", cmt.id);
                        SimpleHttpTask task = new SimpleHttpTask(url, new SimpleCallBack() {
                            @Override
                            public void onSuccess(JSONObject result) {
                            }

                            @Override
                            public void onFailure(int code, String error) {
                            }
                        });
                        task.setMapParams(params);
                        task.execute();
                    }
                }
            }
        });

        // Deleted comments never show their image. The click listener is cleared so a reused row
        // cannot open a previous comment's image.
        if (cmt.image == null || cmt.isDeleted()) {
            imageContainer.setVisibility(View.GONE);
            image.setOnClickListener(null);
            image.setVisibility(View.GONE);
            this.progress.setVisibility(View.GONE);
        } else {
            imageContainer.setVisibility(View.VISIBLE);
            image.setVisibility(View.VISIBLE);
            // The container is capped at qb_px_168 in both dimensions. Vertical images use a
            // different resize mode, and the aspect ratio comes from
            // CommonCodeUtils.getAppropriateRatio.
            imageContainer.setMaxHeight(getContext().getResources().getDimensionPixelOffset(R.dimen.qb_px_168));
            imageContainer.setMaxWidth(getContext().getResources().getDimensionPixelOffset(R.dimen.qb_px_168));
            if (cmt.image.isVertical()) {
                imageContainer.setResizeMode(2);
            } else {
                imageContainer.setResizeMode(1);
            }
            imageContainer.setAspectRatio(CommonCodeUtils.getAppropriateRatio(cmt.image));
            // When the loaded image is animated it starts playing at once, and the format tag icon
            // is cleared.
            BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    if (animatable != null) {
                        animatable.start();
                        image.setTypeImageResouce(0);
                    }
                }
            };
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(controllerListener)
                    .setUri(Uri.parse(cmt.image.getImageUrl())).build();
            image.setController(draweeController);
            image.getHierarchy().setPlaceholderImage(UIHelper.getDefaultImageTileBackground());
            image.getHierarchy().setActualImageScaleType(FrescoImageloader.SCALE_CENTER_TOP);
            // The spinner is shown over the image only while the comment is still being sent.
            if (cmt.isSending()) {
                this.progress.setVisibility(View.VISIBLE);
            } else {
                this.progress.setVisibility(View.GONE);
            }
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While sending, a tap only shows a toast. Otherwise the image is stamped with
                    // the commenter's user id and the comment id, and the article is posted as a
                    // sticky bus event before ImageViewer launches, so the viewer can pick it up.
                    if (cmt.isSending()) {
                        ToastAndDialog.makeText(image.getContext(), "评论正在发送，请稍候").show();
                    } else {
                        if (cmt.user != null) {
                            cmt.image.localUserId = cmt.user.userId;
                        }
                        cmt.image.localSourceId = cmt.id;
                        RxBusUtils.postSticky(RxBusUtils.Tag.BUS_EVENT_IMAGEVIEWER_EXTRA_ARTICLE, article);
                        ImageViewer.launch(getContext(), cmt.image, UIHelper.getRectOnScreen(image),
                                "browse_media_qs_cmt");
                    }
                }
            });
            // A long image recorded as static is reclassified as IMAGE_LONG on the model itself,
            // so later binds of the same comment also see the long format.
            if (cmt.image.isLong() && MediaFormat.IMAGE_STATIC.equals(cmt.image.mediaFormat)) {
                cmt.image.mediaFormat = MediaFormat.IMAGE_LONG;
            }
            // Non-GIF formats get a tag icon chosen by MediaFormat.getFormatTagImage. GIFs get
            // none here, and their icon is also cleared once an animation starts.
            if (MediaFormat.isNotGifFormat(cmt.image.mediaFormat)) {
                image.setTypeImageResouce(MediaFormat.getFormatTagImage(cmt.image.mediaFormat));
            } else {
                image.setTypeImageResouce(0);
            }
        }

        if (TextUtils.equals(cmt.id, hotCommentId)) {
            hotCommentImg.setVisibility(View.VISIBLE);
        } else {
            hotCommentImg.setVisibility(View.GONE);
        }
    }

    /**
     * Click handlers read the article field when they fire, so a new article also affects
     * listeners already attached by earlier binds.
     */
    public void setArticle(Article article) {
        this.article = article;
    }
}
