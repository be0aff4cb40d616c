/*
 * Binds one primary circle comment onto an already inflated item view, and is reused across binds.
 * The constructor looks up the child views once. setCurrentArticle should run before onBind,
 * because onBind reads the parent article to choose audio mode and the owner badge, and the like
 * request sends that article's id. onBind stores the comment, configures the user header, then
 * fills in the text, the like count, the image and the audio player. It routes the more-actions
 * button and both long presses to the shared comment-operation listener. Liking updates the model
 * and the view locally first, then posts a request whose success is broadcast on the Rx bus.
 */
package qsbk.app.qycircle.base.cell;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import qsbk.app.common.widget.QBImageView;
import qsbk.app.common.widget.UserInfoLayout;
import qsbk.app.common.widget.qiuyoucircle.CircleCommentContentView;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.common.MediaFormat;
import qsbk.app.model.qycircle.AudioBean;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleComment;
import qsbk.app.qycircle.audiotreehole.media.AudioPlayerManager;
import qsbk.app.qycircle.audiotreehole.widget.AudioPlayCommentView;
import qsbk.app.qycircle.detail.CircleCommentDetialActivity;
import qsbk.app.qycircle.detail.adapter.CircleCommentAdapter;
import qsbk.app.utils.CommonCodeUtils;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.UserInfoClickListener;

public class CirclePrimaryCommentHolder {
    private UserInfoLayout mUserInfoLayout;
    private CircleCommentContentView mContentView;
    private AspectRatioFrameLayout mImageContainer;
    private View mProgress;
    private TextView mLookOriginView;
    private ImageView mMoreActions;
    private QBImageView mCommentImage;
    private View viewRoot;
    private static final String UID = "63443";

    private Context context;
    /**
     * Recomputed on every bind from the parent article's type. In audio mode, profile taps are
     * ignored, the text is capped at four lines and the audio player can appear.
     */
    private boolean isInAudio = false;
    private CircleCommentAdapter.OnCommentOperationListener mOnCommentClickListener;
    private CircleComment comment;
    public AudioPlayCommentView audioPlayView;
    /**
     * Whether the link to the source article is shown. It defaults to true and is reapplied on
     * every bind, so a value set through lookOrigin survives rebinding.
     */
    private boolean LooskOrigin = true;

    public void setCurrentArticle(CircleArticle currentArticle) {
        this.currentArticle = currentArticle;
    }

    private CircleArticle currentArticle;
    private boolean hasCut = false;

    private TextView mLikeCountView;

    /**
     * The look-origin link starts hidden and stays hidden until onBind or lookOrigin applies the
     * stored flag.
     */
    public CirclePrimaryCommentHolder(View view, CircleCommentAdapter.OnCommentOperationListener onCommentClickListener) {
        this.viewRoot = view;
        this.mUserInfoLayout = view.findViewById(R.id.userInfo);
        this.mContentView = view.findViewById(R.id.content);
        this.mImageContainer = view.findViewById(R.id.img_container);
        UIHelper.setCornerAfterLollipop(this.mImageContainer, UIHelper.dip2px(mImageContainer.getContext(), 5));
        this.mLikeCountView = view.findViewById(R.id.like_count);
        this.audioPlayView = view.findViewById(R.id.sound_audio_id);
        this.mCommentImage = view.findViewById(R.id.img);
        this.mProgress = view.findViewById(R.id.progress);
        CommonCodeUtils.setLikeDrawable(mLikeCountView);
        mLookOriginView = view.findViewById(R.id.look_origin);
        mLookOriginView.setTextColor(UIHelper.getTopicLinkColor());
        mLookOriginView.setVisibility(View.GONE);
        mMoreActions = view.findViewById(R.id.more_actions);
        context = view.getContext();
        mOnCommentClickListener = onCommentClickListener;

    }

    /**
     * Stores the flag for later binds and also applies it at once, so the link updates without a
     * rebind.
     */
    public void lookOrigin(boolean flag) {
        LooskOrigin = flag;
        if (mLookOriginView != null) {
            mLookOriginView.setVisibility(LooskOrigin ? View.VISIBLE : View.GONE);
        }
    }
    public boolean hasAudio(){
        return comment!=null&&comment.hasAudio();
    }
    /**
     * Always hides the player first, and shows it only for a non-null bean, so a missing bean
     * leaves the view hidden.
     */
    private  void initAudioPlayView(AudioBean audioBean){
        audioPlayView.setVisibility(View.GONE);
        if(audioBean!=null){
            audioPlayView.setVisibility(View.VISIBLE);
            audioPlayView.setTag(audioBean.url);
            // Scales the bean's duration by 1000 and rounds it, e.g. 12.4 becomes 12400.
            long duratuion = Math.round(audioBean.duration*1000);
            // The source and duration are only replaced while the view is not playing, so
            // rebinding does not interrupt a clip in progress.
            if(!audioPlayView.isPlaying()){
                audioPlayView.setDataSourceAndDuration(audioBean.url,duratuion );
            }
            int seekTo = AudioPlayerManager.getInstance(context).getCurrentPosition(audioBean.url);
            // Restores the playback position only when the player manager reports a non-negative
            // position for this URL.
            if(seekTo>=0){
                audioPlayView.seekMode(seekTo);
            }
        }
    }

    public void hideAll(){
        if(viewRoot!=null){
            viewRoot.setVisibility(View.GONE);
        }
    }
    public void onBind(CircleComment comment) {
        // The comment is stored before the null check, so hasAudio reflects the latest bind even
        // when the method returns early. On an early return the views keep whatever the previous
        // bind showed.
        this.comment = comment;
        if (comment == null || comment.user == null) return;
        // Audio mode requires a parent article whose type is audio. Without an article it is
        // always false.
        isInAudio = currentArticle != null && currentArticle.isAudioType();
        if (isInAudio) {
            // The audio layout drops the red name, anonymity, gender and age, and title. It marks
            // the owner when the commenter's userId equals the article author's.
            mUserInfoLayout.setSwitch(mUserInfoLayout.getSwitch()
                    .redName(false)
                    .user(comment.user)
                    .ignoreAnonymous(true)
                    .genderAge(false)
                    .title(false)
                    .showTitleOnDesc(false)
                    .showOwner(TextUtils.equals(comment.user.userId,currentArticle.user.userId))
                    .descPrefix(comment.getDisplayTime()));
        } else {
            mUserInfoLayout.setSwitch(mUserInfoLayout.getSwitch()
                    .user(comment.user)
                    .redName(comment.user.isNickSpecial())
                    .genderAge(false)
                    .title(true)
                    .showTitleOnDesc(true)
                    .showOwner(TextUtils.equals(comment.user.userId,currentArticle.user.userId))
                    .descPrefix(comment.getDisplayTime()));
        }

        // A new listener is attached on each bind. It reads isInAudio when tapped, so in audio
        // mode the tap is swallowed and no profile opens.
        mUserInfoLayout.setOnClickListener(new UserInfoClickListener(comment.user){
            @Override
            public void onClick(View v) {
                if(isInAudio){
                    return;
                }
                super.onClick(v);
            }
        });
        initContent(comment);
        setExtra(comment);
        setCommentImage(comment);
        // Hidden first so a recycled view never keeps a previous comment's player. It is reset
        // before the new audio is loaded, and shown only in audio mode when the comment carries
        // audio.
        audioPlayView.setVisibility(View.GONE);
        if(isInAudio&&comment.audio!=null){
            audioPlayView.setVisibility(View.VISIBLE);
            audioPlayView.reset();
            initAudioPlayView(comment.audio);
        }
        mLookOriginView.setVisibility(View.VISIBLE);
        if (mLookOriginView != null) {
            mLookOriginView.setVisibility(LooskOrigin ? View.VISIBLE : View.GONE);
        }
        // Deleted comments lose the more-actions button.
        mMoreActions.setVisibility(!comment.isDeleted() ? View.VISIBLE : View.GONE);
        // The button, a long press on the root and a long press on the text all call
        // onCommentLongClick with the root view, this comment and position 0.
        mMoreActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCommentClickListener != null) {
                    mOnCommentClickListener.onCommentLongClick(viewRoot, comment, 0);
                }
            }
        });
        viewRoot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press is consumed only when a listener exists. Otherwise false is
                // returned and the press propagates.
                if (mOnCommentClickListener != null) {
                    mOnCommentClickListener.onCommentLongClick(viewRoot, comment, 0);
                    return true;
                }
                return false;
            }
        });
        mContentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnCommentClickListener != null) {
                    mOnCommentClickListener.onCommentLongClick(viewRoot, comment, 0);
                    return true;
                }
                return false;
            }
        });
    }

    private void setExtra(final CircleComment comment) {
        // A liked comment gets a disabled like view, which blocks a second like. A liked comment
        // reporting zero likes is bumped to 1 in the model, so a liked count never shows empty.
        boolean liked = !comment.liked;
        mLikeCountView.setEnabled(liked);
        if (comment.liked && comment.likeCount == 0) {
            comment.likeCount = 1;
        }
        // A count of zero is shown as empty text rather than "0".
        mLikeCountView.setText(comment.likeCount == 0 ? "" : String.valueOf(comment.likeCount));
        mLikeCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A user who is not logged in is sent to login, and the count stays untouched.
                if (!QsbkApp.isUserLogin()) {
                    LoginPermissionClickDelegate.startLoginActivity(context);
                    return;
                }
                // The count, the liked flag and the view change before any request is made. The
                // failure callback leaves them as set.
                comment.likeCount++;
                comment.setLiked(true);
                v.setEnabled(false);
                ((TextView) v).setText(String.valueOf(comment.likeCount));
                // A comment with id "-1" gets only the local update and no request; the same id
                // shows the image progress overlay.
                if (comment.id.equals("-1")) return;
                ToastAndDialog.scale(v, true);
                String url = String.format(Constants.CIRCLE_COMMENT_LIKE, comment.id);
                Map<String, Object> params = new HashMap<>();
                // The article id is parsed as an int, so a non-numeric id throws here, after the
                // local update has already been applied.
                params.put("article_id", Integer.parseInt(currentArticle.id));
                SimpleHttpTask task = new SimpleHttpTask(url, new SimpleCallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // On success the comment id is posted on the Rx bus under the comment-like
                        // tag.
                        RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_CIRCLE_COMMENT_LIKE, comment.id);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                    }
                });
                task.setMapParams(params);
                task.execute();
            }
        });
        mLookOriginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link only acts when the hosting context is the comment detail activity.
                // Everywhere else the tap does nothing.
                if (context instanceof CircleCommentDetialActivity) {
                    ((CircleCommentDetialActivity) context).goOriginArticlePage();
                }

            }
        });
    }

    private void setCommentImage(final CircleComment comment) {
        if (comment.image != null) {
            mImageContainer.setVisibility(View.VISIBLE);
            mCommentImage.setVisibility(View.VISIBLE);
            // Vertical images use resize mode 2 and all others mode 1. Both are bounded to the
            // same 168-px dimension on each side.
            if (comment.image.isVertical()) {
                mImageContainer.setResizeMode(2);
            } else {
                mImageContainer.setResizeMode(1);
            }
            mImageContainer.setMaxHeight(context.getResources().getDimensionPixelOffset(R.dimen.qb_px_168));
            mImageContainer.setMaxWidth(context.getResources().getDimensionPixelOffset(R.dimen.qb_px_168));
            mImageContainer.setAspectRatio(CommonCodeUtils.getAppropriateRatio(comment.image));
            final BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    // Only animated images start playing here, and their format badge is cleared
                    // once playback starts.
                    if (animatable != null) {
                        animatable.start();
                        mCommentImage.setTypeImageResouce(0);
                    }
                }
            };
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(controllerListener)
                    .setUri(Uri.parse(comment.image.getImageIfAnim()))
                    .build();
            mCommentImage.setController(controller);
            mCommentImage.getHierarchy().setActualImageScaleType(FrescoImageloader.SCALE_CENTER_TOP);
            mCommentImage.getHierarchy().setPlaceholderImage(UIHelper.getDefaultImageTileBackground());
            // A long image still tagged as static is re-tagged as long in the model itself, so the
            // badge and later binds use the long format.
            if (comment.isImageLong() && MediaFormat.IMAGE_STATIC.equals(comment.image.mediaFormat)) {
                comment.image.mediaFormat = MediaFormat.IMAGE_LONG;
            }
            // Non-GIF formats show their format badge, while GIFs get none.
            if (MediaFormat.isNotGifFormat(comment.image.mediaFormat)) {
                mCommentImage.setTypeImageResouce(MediaFormat.getFormatTagImage(comment.image.mediaFormat));
            } else {
                mCommentImage.setTypeImageResouce(0);
            }
            if ("-1".equals(comment.id)) {
                mProgress.setVisibility(View.VISIBLE);
            } else {
                mProgress.setVisibility(View.GONE);
            }
            // The tap stamps the image with the commenter's id and the comment's id, and posts the
            // article as a sticky event so the viewer can still read it after launch. It then
            // opens the viewer from the image's on-screen rectangle.
            mCommentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comment.user != null) {
                        comment.image.localUserId = comment.user.userId;
                    }
                    comment.image.localSourceId = comment.id;
                    RxBusUtils.postSticky(RxBusUtils.Tag.BUS_EVENT_IMAGEVIEWER_EXTRA_ARTICLE, currentArticle);
                    ImageViewer.launch(context, comment.image, UIHelper.getRectOnScreen(mCommentImage), "browse_media_circle_cmt");
                }
            });
        } else {
            // Without an image, the click listener is cleared along with hiding the views, so a
            // recycled row cannot open a stale image.
            mImageContainer.setVisibility(View.GONE);
            mCommentImage.setOnClickListener(null);
            mCommentImage.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
        }
    }

    private int getContentMaxLine() {
        // Gives 4 lines when the comment has an image or audio, and 9 otherwise.
        return comment != null && (comment.hasImage() || comment.hasAudio())
                ? 4 : 9;
    }

    private void initContent(CircleComment comment) {
        // Audio mode caps the text at four lines. Otherwise the line count is unlimited.
        mContentView.setMaxLines(isInAudio ? 4 : Integer.MAX_VALUE);
        mContentView.setIsAudio(isInAudio);
        mContentView.setIsDetail(false);
        mContentView.setCircleComment(comment);
    }


}
