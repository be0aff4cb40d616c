/*
 * Shows one article (text, images, GIF or video) as the header of a comment list, with vote,
 * share, follow and dislike controls, and keeps the header and the comment providers in sync with
 * server actions. A video plays in the inline mPlayer. When the header scrolls away,
 * onScrollAutoTiny calls startWindowTiny, which moves playback into the floating mTinyVideoPlayer
 * through QBPlayerView.switchPlayerToTarget; clearFloatScreen moves it back. The inner
 * ArticleSlideAutoPlayHelper decides which widget may auto-play. It uses the fragment's visibility
 * hint, whether the article data is loaded, the resume state and the auto-play setting. Fields
 * such as isTinyMode (0 or 1), proactiveClose, mManualPlay and needPlayTintWindowFirst are shared
 * between the scroll handlers, the tiny-window methods and the helper.
 */
package qsbk.app.qarticle.detail.slide.comments;

import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.ImageViewer;
import qsbk.app.activity.NewImageViewer;
import qsbk.app.activity.VideoImmersionActivity2;
import qsbk.app.business.event.EventWindowActivity;
import qsbk.app.business.media.common.IQBPlayer;
import qsbk.app.business.media.common.VideoDownloadHelper;
import qsbk.app.business.media.common.autoplay.LifeCycleAutoPlayHelper;
import qsbk.app.business.media.video.CircleListVideoOverlay;
import qsbk.app.business.media.video.PlayWidget;
import qsbk.app.business.media.video.QBPlayerView;
import qsbk.app.business.media.video.QiushiListPlayerView2;
import qsbk.app.business.media.video.QiushiListVideoOverlay;
import qsbk.app.business.media.video.TinyWindowPlayerView2;
import qsbk.app.business.media.video.stat.StatWorker;
import qsbk.app.business.service.VoteManager;
import qsbk.app.business.share.ShareUtils;
import qsbk.app.business.share.qiuyoucircle.QiuyouCircleHelper;
import qsbk.app.business.share.shared.RelationshipUtil;
import qsbk.app.business.storage.DraftStorage;
import qsbk.app.business.ticker.TickerView;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.http.HttpTask;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.report.ClickReportManager;
import qsbk.app.common.widget.BetterLinkMovementMethod;
import qsbk.app.common.widget.DiggerBar;
import qsbk.app.common.widget.GifVideoPlayerView2;
import qsbk.app.common.widget.QBImageView;
import qsbk.app.common.widget.QiushiImageLayout;
import qsbk.app.common.widget.QiushiTopicImageSpan;
import qsbk.app.common.widget.RadiusBackgroundSpan;
import qsbk.app.common.widget.SupportOrNotView;
import qsbk.app.common.widget.UserInfoLayout;
import qsbk.app.common.widget.button.LoadingButton;
import qsbk.app.common.widget.listview.ListViewScrollSupport;
import qsbk.app.common.widget.qiushi.ArticleHelper;
import qsbk.app.core.AsyncTask;
import qsbk.app.im.RelationshipCacheMgr;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.me.userhome.edit.InfoCompleteActivity;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.common.Relationship;
import qsbk.app.model.me.BaseUserInfo;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.model.qarticle.RssArticle;
import qsbk.app.qarticle.topic.QiushiTopicActivity;
import qsbk.app.utils.CommonCodeUtils;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.QiushiArticleBus;
import qsbk.app.utils.RemarkManager;
import qsbk.app.utils.SharePreferenceUtils;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.UserClickDelegate;
import qsbk.app.utils.UserInfoClickListener;
import qsbk.app.utils.Util;
import qsbk.app.utils.VideoLoadConfig;

/**
 * Adds the single-article header to the parent comment screen. Loading and reset always fan out to
 * all three comment providers (normal, owner, friend), while paging picks one provider by the
 * adapter's current page.
 */
public class NormalArticleFragment extends JustCommentFragment {
    protected ProgressBar mProgressBar;
    protected TextView contentView;
    protected QiushiListPlayerView2 mPlayer;
    protected TextView mCommentsCount;
    protected View shareContainer;
    protected SupportOrNotView supportOrNotView;
    protected TickerView mSupportCount;
    protected TinyWindowPlayerView2 mTinyVideoPlayer;
    protected TextView mType;
    protected FrameLayout mTypeContainer;
    protected View mTinyVideoContainer;
    /**
     * Set by willScrollToCommentAndShowKeyboard. startWindowTiny consumes it once to hand the
     * article to the tiny player, and the layout listener in initWidget clears it when the article
     * has no comments.
     */
    protected boolean needPlayTintWindowFirst;
    protected DiggerBar mDiggerBar;
    /**
     * True after the user taps the tiny player's centre play button. autoPlayEnable then passes
     * even when auto-play is not configured; the flag is cleared when either player reports play
     * state 5.
     */
    private boolean mManualPlay;
    private CircleListVideoOverlay mOverLay;
    private UserInfoLayout mUserinfoLayout;
    /**
     * Guards the one-time tiny-player setup and sizing in initArticleInfo, so a later refresh of
     * the same article does not reset the tiny player.
     */
    private boolean mVideoArticleInited;
    /**
     * One stat worker is registered on both the inline and the tiny player, so statistics follow
     * playback when it is switched between them.
     */
    private StatWorker statWorker;
    /**
     * Created in initListener, so it is null before that; setUserVisibleHint, startWindowTiny,
     * clearFloatScreen and onArticleNotExist check it for null for that reason.
     */
    private ArticleSlideAutoPlayHelper autoPlayHelper;

    /**
     * Opens a full-screen view of the current media. A GIF article goes to an image viewer and any
     * other article goes to the immersive video screen. It does nothing while no article is
     * loaded.
     */
    private void goBigGIfOrVideoList() {
        if (currentArticle == null) {
            return;
        }
        if (currentArticle.isGIFArticle()) {
            // A forbidden article uses the older ImageViewer and posts the article as a sticky bus
            // event before launching. Otherwise NewImageViewer gets the player's on-screen and
            // visible rectangles as its start geometry.
            if (isArticleForbidden) {
                RxBusUtils.postSticky(RxBusUtils.Tag.BUS_EVENT_IMAGEVIEWER_EXTRA_ARTICLE, currentArticle);
                ImageViewer.launch(getActivity(), 0, currentArticle.imageInfos, qiushiImageLayout.getImageLocations(), "browse_media_qs");
            } else {
                reportClickEvent("goImage");
                NewImageViewer.launchFromQiushi(getActivity(), new Rect[]{UIHelper.getRectOnScreen(mPlayer)}, new Rect[]{UIHelper.getViewVisibleRect(mPlayer)}, currentArticle, 0);
            }
        } else {
            reportClickEvent("goImm");
            // Passes the inline player's current playback time along with the article.
            VideoImmersionActivity2.launch(getContext(), currentArticle, mPlayer.getCurrentTime());
        }
    }

    @Override
    protected void updateCommentNum(Article article) {
        super.updateCommentNum(article);
        if (article == null || article.comment_count < 0) return;
        if (mCommentsCount != null) {
            mCommentsCount.setText(article.comment_count == 0 ? "评论" : String.valueOf(article.comment_count));
        }
        if (adapter != null) {
            adapter.setAllCount(article.comment_count);
        }
    }

    @Override
    public void onShared(Article ar) {
        int shareCount = ar.shareCount;
        if (TextUtils.equals(mArticleId, ar.id)) {
            currentArticle.shareCount = shareCount;
            if (this.shareCount != null) {
                this.shareCount.setText(shareCount == 0 ? "分享" : String.valueOf(shareCount));
            }
            QiushiArticleBus.updateArticle(currentArticle, null);
        }

    }

    @Override
    public void share() {
        super.share();
        boolean isActive = shareContainer != null && shareContainer.getTag().equals("active");
        reportClickEvent("cShare");
        ShareUtils.openShareDialog(getParentFragment() == null ? this : getParentFragment(), mActivity, 1, isActive, currentArticle, null);
    }


    @Override
    protected void reportClickEvent(String actionName) {
        ClickReportManager.onReportWithBrowseType("detail", currentArticle, actionName);
    }

    @Override
    public void initHeadView(View view) {
        mInfoContainer = view.findViewById(R.id.info_container);
        contentView = view.findViewById(R.id.content);
        qiushiImageLayout = view.findViewById(R.id.qiushi_image_layout);
        // Removes itself before doing anything, so it fires on the first pre-draw only. That gives
        // the auto-play helper one evaluation once the image layout has been measured. The helper
        // is created in initListener, so this relies on initListener having run before the first
        // draw.
        qiushiImageLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                qiushiImageLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                autoPlayHelper.updateAutoPlayState();
                return true;
            }
        });
        UIHelper.setCornerAfterLollipop(view.findViewById(R.id.media_layout), UIHelper.dip2px(QsbkApp.mContext, 5));
        gIfVideoPlayerView = view.findViewById(R.id.qiushi_gif_player);
        gIfVideoPlayerView.setVisibility(View.VISIBLE);
        supportOrNotView = view.findViewById(R.id.support_or_not);
        shareContainer = view.findViewById(R.id.share);
        mSupportCount = supportOrNotView.findViewById(R.id.support_count);
        mCommentButton = view.findViewById(R.id.comment);
        // Scrolls so that the first row after the header views is at the top. The keyboard opens
        // only when the normal provider's comment list exists and is empty; a null list means
        // nothing was loaded yet, so no keyboard is shown.
        mCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actualScrollToPos(headAndFootadapter.getHeadersCount(), 0);
                if (normalProvider.comments != null && normalProvider.comments.size() == 0) {
                    showKeyboard();
                }
            }
        });
        mCommentsCount = view.findViewById(R.id.comment_count);
        shareCount = view.findViewById(R.id.share_count);
        mType = view.findViewById(R.id.type);
        mTypeContainer = view.findViewById(R.id.type_container);
        mEventView = view.findViewById(R.id.event);
        mUnlikeView = view.findViewById(R.id.unlike);
        mDiggerBar = view.findViewById(R.id.diggerbar);
        mPlayer = view.findViewById(R.id.playerview);
        mPlayer.setOnSoundSwitchClickListener(() -> reportClickEvent("cAudio"));
        operationFollow = view.findViewById(R.id.follow);
        // The follow button is optional in the layout. Its visibility is settled by
        // refreshRelationship before the click handler is attached.
        if (operationFollow != null) {
            refreshRelationship();
            operationFollow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    reportClickEvent("cFollow");
                    // A logged-in user posts a follow request to a URL built from their own id,
                    // with the author's uid and zeroed shake fields. A logged-out user is sent to
                    // login with request code 8194.
                    if (QsbkApp.isUserLogin()) {
                        String url = String.format(Constants.REL_FOLLOW, QsbkApp.getLoginUserInfo().userId);
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("uid", currentArticle.user.userId);
                        params.put("shake_time", 0);
                        params.put("shake_count", 0);
                        operationFollow.showLoading();
                        httpRequest(currentArticle.user.userId, url, params, "正在关注,请稍后...");
                    } else {
                        LoginPermissionClickDelegate.startLoginActivity(NormalArticleFragment.this, 8194);
                    }
                }
            });
        }


        // Tapping the inline player opens the full-screen GIF viewer or the immersive video
        // screen.
        mPlayer.setOnClickListener(new GoGIFOrVidoeListClick());
        // The overlay's replay restarts the inline player. The three share buttons call
        // ShareUtils.doShare with channel codes 4, 8 and 3 and no anchor view.
        QiushiListVideoOverlay mOverLayR = mPlayer.findViewById(R.id.overlay);
        if (mOverLayR != null) {
            mOverLayR.setOnOverLayClickListener(new QiushiListVideoOverlay.OnOverLayClickListener() {
                @Override
                public void onReplayClick() {
                    mPlayer.play();
                    reportClickEvent("cRepeat");
                }

                @Override
                public void onWxClick() {
                    ShareUtils.doShare(4, getActivity(), NormalArticleFragment.this, currentArticle, null);
                }

                @Override
                public void onPyqClick() {
                    ShareUtils.doShare(8, getActivity(), NormalArticleFragment.this, currentArticle, null);
                }

                @Override
                public void onQQClick() {
                    ShareUtils.doShare(3, getActivity(), NormalArticleFragment.this, currentArticle, null);
                }
            });
        }
        mPlayer.setLoop(false);
    }

    public class GoGIFOrVidoeListClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            goBigGIfOrVideoList();
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        supportOrNotView.setOnSupportListener(new SupportOrNotView.OnSupportListener() {
            @Override
            public void onSupportSelect(View v, boolean changePreSupportORUnSupport) {
                // An up-vote raises vote_up by one. If it replaces an earlier down-vote, vote_down
                // is also raised by one, undoing the decrement that onUnSupportSelect applied.
                currentArticle.vote_up += 1;
                if (changePreSupportORUnSupport) {
                    currentArticle.vote_down += 1;
                    currentArticle.vote_down = Math.min(currentArticle.vote_down, 0);
                }
                // The local counts are changed before the request is sent, and the ticker is
                // animated from the new display value. Other listeners of QiushiArticleBus get the
                // updated article, with this fragment as the sender.
                vote("up", currentArticle, "active");
                UIHelper.setSupportText(mSupportCount, currentArticle.getDisplayLaugth(), true);
                QiushiArticleBus.updateArticle(currentArticle, NormalArticleFragment.this);
            }

            @Override
            public void onUnSupportSelect(View v, boolean changePreSupportORUnSupport) {
                // A down-vote lowers vote_down. If it replaces an up-vote, vote_up drops by one
                // but never below 0; for example vote_up 0 → -1 → clamped back to 0.
                currentArticle.vote_down -= 1;
                if (changePreSupportORUnSupport) {
                    currentArticle.vote_up -= 1;
                    currentArticle.vote_up = Math.max(currentArticle.vote_up, 0);
                }
                vote("dn", currentArticle, "active");
                UIHelper.setSupportText(mSupportCount, currentArticle.getDisplayLaugth(), true);
                QiushiArticleBus.updateArticle(currentArticle, NormalArticleFragment.this);
            }
        });
        shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        // The helper registers itself as a scroll listener on listViewScrollSupport in its
        // constructor. It starts selected only if the fragment is currently visible to the user.
        autoPlayHelper = new ArticleSlideAutoPlayHelper(getLifecycle(), listViewScrollSupport);
        autoPlayHelper.setSelect(getUserVisibleHint());
        statWorker = new StatWorker("detail");
        QBPlayerView.OnMinutiaListener onMinutiaListenerinner = new QBPlayerView.OnMinutiaListener() {

            @Override
            public void onPlayStateChanged(IQBPlayer player, int origin, int current) {
                super.onPlayStateChanged(player, origin, current);
                // Play state 5 clears the manual-play flag, so later auto-play checks fall back to
                // the configured auto-play setting alone.
                if (current == 5) {
                    mManualPlay = false;
                }
            }
        };
        // The same two listeners go on both players, so stats and the manual-play reset work
        // whichever player currently holds playback.
        mPlayer.addOnMinutiaListener(statWorker);
        mPlayer.addOnMinutiaListener(onMinutiaListenerinner);
        mTinyVideoPlayer.addOnMinutiaListener(statWorker);
        mTinyVideoPlayer.addOnMinutiaListener(onMinutiaListenerinner);
    }

    @Override
    public void handleOnScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.handleOnScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (mInfoContainer != null && firstVisibleItem == 0 && mListener != null) {
            int offset = view.getChildAt(0).getMeasuredHeight() - view.getChildAt(0).getBottom();
            if (offset >= mInfoContainer.getBottom()) {
                if (isAvatarShow) {
                    mListener.onAvatarHide(mArticleId);
                    isAvatarShow = !isAvatarShow;
                }
            } else {
                if (!isAvatarShow) {
                    mListener.onAvatarShow(mArticleId);
                    isAvatarShow = !isAvatarShow;
                }
            }
        }

        // The tiny window is only managed for video articles, and only after comments have been
        // loaded.
        if (TextUtils.equals(currentArticle.format, "video") && loadComment) {
            onScrollAutoTiny(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void willScrollToCommentAndShowKeyboard() {
        super.willScrollToCommentAndShowKeyboard();
        needPlayTintWindowFirst = true;
        mAutoScrollToComment = true;
    }

    /**
     * Uses a 60 dp threshold on the first child's bottom edge. While the header is the first item
     * and its bottom is more than 60 dp down, an open tiny window is closed. Otherwise a closed
     * one is opened. A window the user closed themselves (proactiveClose) is neither reopened nor
     * closed here.
     */
    public void onScrollAutoTiny(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (getContext() == null) {
            return;
        }
        if (firstVisibleItem == 0 && view.getChildAt(0).getBottom() > UIHelper.dip2px(getContext(), 60)) {
            if (isTinyMode == 1 && !proactiveClose)
                clearFloatScreen();

        } else if (isTinyMode == 0 && !proactiveClose) {
            startWindowTiny();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Forwards visibility to the auto-play helper, which re-evaluates playback; a fragment
        // swiped out of view stops being a candidate.
        super.setUserVisibleHint(isVisibleToUser);
        if (autoPlayHelper != null) {
            autoPlayHelper.setSelect(isVisibleToUser);
        }
    }

    /**
     * Opens the floating player only for a normal, published article while the fragment is visible
     * to the user. Playback is moved from the inline player only if it is playing or auto-play is
     * configured; otherwise the tiny window appears without taking over playback.
     */
    protected void startWindowTiny() {
        if (!isNormalArticle())
            return;
        if (currentArticle == null
                || !Article.ArticleState.PUBLISH.equals(currentArticle.state)) {
            return;
        }
        if (!getUserVisibleHint()) return;
        mTinyVideoPlayer.setVisibility(View.VISIBLE);
        mTinyVideoContainer.setVisibility(View.VISIBLE);
        // Set before the switch so that findPlayWidget, called by the helper, already returns the
        // tiny player.
        isTinyMode = 1;

        if (mPlayer.isPlaying() || QsbkApp.getInstance().isAutoPlayConfiged()) {
            QBPlayerView.switchPlayerToTarget(mPlayer,
                    mTinyVideoPlayer);
            if (autoPlayHelper != null) {
                autoPlayHelper.setPlayingWidget(mTinyVideoPlayer);
            }
        }
        mTinyVideoPlayer.setSoundsEnable(VideoLoadConfig.isListVideoSoundsEnable());

        // One-time path for the scroll-to-comment entry. The tiny player gets the article directly
        // and the helper is told data is ready; the flag is cleared even when auto-play is off, so
        // this runs at most once per request.
        if (needPlayTintWindowFirst) {
            if (QsbkApp.getInstance().isAutoPlayConfiged()) {
                mTinyVideoPlayer.setArticle(currentArticle);
                autoPlayHelper.setDataLoad(true);
            }
            needPlayTintWindowFirst = false;
        }
    }


    @Override
    public void clearFloatScreen() {
        super.clearFloatScreen();
        if (!getUserVisibleHint()) return;
        mTinyVideoPlayer.setVisibility(View.GONE);
        mTinyVideoContainer.setVisibility(View.GONE);
        if (mTinyVideoPlayer.isPlaying() || QsbkApp.getInstance().isAutoPlayConfiged()) {
            QBPlayerView.switchPlayerToTarget(mTinyVideoPlayer,
                    mPlayer);
            if (autoPlayHelper != null) {
                autoPlayHelper.setPlayingWidget(mPlayer);
            }
        }

        isTinyMode = 0;
    }


    @Override
    public void onPause() {
        super.onPause();
        doPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        doResume();
    }

    @Override
    protected void onArticleNotExist() {
        super.onArticleNotExist();
        if (autoPlayHelper != null) {
            autoPlayHelper.setDataLoad(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode < 1) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (requestCode == 1) {
            if (resultCode == 11) {
                delete(currentArticle);
            } else if (resultCode == 13) {
                anonymousArticle(currentArticle);
            } else if (resultCode == 14) {
                forbid(currentArticle);
            } else if (resultCode == 15) {
                QiuyouCircleHelper.shareArticle2QiuyouCircle(getContext(), currentArticle);
            } else if (resultCode == 12) {//保存到本地
                VideoDownloadHelper.downloadVideo(getActivity(), currentArticle);
            } else if (resultCode == 21) {
                fake(currentArticle);
            } else {
                ShareUtils.doShare(resultCode, getActivity(), this, currentArticle, shareContainer);
            }
        } else if (requestCode == 9) {
            ToastAndDialog.makePositiveToast(QsbkApp.mContext, "已成功分享！", Toast.LENGTH_SHORT).show();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends a request with an empty parameter map to the URL built from the article id. It only
     * shows a toast on success or failure and does not change local state.
     */
    private void fake(Article a) {
        String url = String.format(Constants.FAKE_ARTICLE, a.id);
        SimpleHttpTask task = new SimpleHttpTask(url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                ToastAndDialog.makePositiveToast(QsbkApp.getInstance(), "隐藏糗事成功！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                ToastAndDialog.makeNegativeToast(QsbkApp.getInstance(), msg, Toast.LENGTH_SHORT).show();
            }
        });

        Map<String, Object> map = new HashMap<>();
        task.setMapParams(map);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onQiuyouRelationChanged() {
        refreshRelationship();
    }

    /**
     * Decides the follow button's visibility. It is hidden for a missing user, an empty user name
     * or "Guest". For a logged-in user the relationship is looked up in order: the per-user cache,
     * then the string stored by RelationshipUtil, then the article's own user field. The button is
     * shown only for no relation or fan, and never on the user's own article. Logged-out users
     * always see it, because its click leads to login.
     */
    protected void refreshRelationship() {
        if (operationFollow == null) {
            return;
        }
        if ((currentArticle == null || currentArticle.user == null || TextUtils.isEmpty(currentArticle.user.userName) || "Guest".equals(currentArticle.user.userName))) {//匿名
            operationFollow.setVisibility(View.GONE);
            return;
        }
        if (QsbkApp.isUserLogin()) {
            Relationship relationship = RelationshipCacheMgr.getInstance(QsbkApp.getLoginUserInfo().userId).getRelationship(currentArticle.user.userId);
            if (relationship == null) {
                String relation = RelationshipUtil.getRelationShip(currentArticle.user.userId);
                if (!TextUtils.isEmpty(relation)) {
                    relationship = Relationship.getRelationShipFromStr(relation);
                } else {
                    relationship = currentArticle.user.relationship;
                }
            }
            if (relationship != null && ((TextUtils.equals(relationship.getRelationship(), Relationship.NO_REL.getRelationship()) || TextUtils.equals(relationship.getRelationship(), Relationship.FAN.getRelationship())))) {
                if (TextUtils.equals(QsbkApp.getLoginUserInfo().userId, currentArticle.user.userId)) {//自己不显示关注按钮
                    operationFollow.setVisibility(View.GONE);
                } else {
                    operationFollow.setVisibility(View.VISIBLE);
                }
            } else {
                operationFollow.setVisibility(View.GONE);
            }
        } else {
            operationFollow.setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected void handleRemarkChange() {
        // After the parent handles a remark change, the user info layout redraws so the new remark
        // name is shown.
        super.handleRemarkChange();
        mUserinfoLayout.updateAll();
    }

    /**
     * Sends the follow request. onPreExecute shows the button's loading state, so both paths start
     * with a spinner. On success the returned relationship string is parsed (left null when the
     * field is empty), then broadcast, cached under the login user and the button is hidden. Every
     * failure hides the spinner.
     */
    protected void httpRequest(final String uid, String url, Map<String, Object> params, String loadingMsg) {
        SimpleHttpTask simpleHttpTask = new SimpleHttpTask(url, new SimpleCallBack() {

            @Override
            public void onSuccess(JSONObject json) {
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "关注成功", Toast.LENGTH_SHORT).show();
                String rel = json.optString("relationship");
                Relationship relationship = null;
                if (!TextUtils.isEmpty(rel)) {
                    relationship = Relationship.getRelationShipFromStr(rel);
                }
                sendBroadcastOfRelationShipChange(relationship, uid);
                RelationshipCacheMgr.getInstance(QsbkApp.getLoginUserInfo().userId).putRelationship(uid, relationship);

                operationFollow.hideLoading();
                operationFollow.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                operationFollow.hideLoading();
                // Error -110 opens a dialog that offers the profile-completion screen with
                // from-type 1. The dialog is skipped if the activity is gone or finishing.
                if (errorCode != -110) {
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, msg, Toast.LENGTH_SHORT).show();
                } else if (errorCode == -110) {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        new AlertDialog.Builder(activity).setTitle(R.string.nearby_pop_title).
                                setMessage(TextUtils.isEmpty(msg) ? "请先完善个人资料!" : msg).
                                setPositiveButton("完善资料", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openInfoCompleteActivity(1);
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("再逛逛", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }

            }
        }) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                operationFollow.showLoading();
            }
        };
        simpleHttpTask.setMapParams(params);
        simpleHttpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Writes the relationship into RelationshipUtil's store, which refreshRelationship reads as
     * its second fallback, and then sends the local broadcast with the user id and relationship as
     * extras.
     */
    private void sendBroadcastOfRelationShipChange(Relationship mRelationship, final String uid) {
        Intent intent = new Intent("QIU_YOU_RELATION_CHANGED");
        intent.putExtra("userId", uid);
        intent.putExtra("relationship", mRelationship);
        RelationshipUtil.putRelationship(uid, mRelationship);
        mLocalBroadcastMgr.sendBroadcast(intent);

    }

    protected void openInfoCompleteActivity(int fromType) {
        Intent intent = new Intent(getActivity(), InfoCompleteActivity.class);
        intent.putExtra("key_from", fromType);
        startActivity(intent);
    }

    @Override
    protected void tryLoadMore() {
        if (adapter == null) {
            return;
        }
        if (adapter.isNormalPage()) {
            normalProvider.load();
        } else if (adapter.isOwnerPage()) {
            ownerProvider.load();
        } else {
            friendProvider.load();
        }
    }


    @Override
    protected void initWidget() {
        super.initWidget();
        if (mAutoScrollToComment) {
            mHeadView.setVisibility(View.GONE);
        }
        layoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mAutoScrollToComment && loadComment) {
                    mAutoScrollToComment = false;
                    mHeadView.setVisibility(View.VISIBLE);
                    reSizeDefalutFootViewHeight();
                    if (emptyViewRunnable != null) {
                        emptyViewRunnable.run();
                    }
                    // With comments, the list jumps to the first comment row and repeats the jump
                    // in a posted runnable after the current layout pass. Without comments, the
                    // tiny-first request is cancelled and the article header is rebuilt instead.
                    if (hasComment) {
                        recyclerView.setSelection(headAndFootadapter.getHeadersCount());
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {

                                if (emptyViewRunnable != null) {
                                    emptyViewRunnable.run();
                                }
                                recyclerView.setSelection(headAndFootadapter.getHeadersCount());

                            }
                        });
                    } else {
                        needPlayTintWindowFirst = false;
                        if (currentArticle != null) {
                            initArticleInfo(currentArticle);
                        }
                    }
                    recyclerView.removeOnLayoutChangeListener(layoutChangeListener);
                }

            }
        };
        if (mAutoScrollToComment)
            recyclerView.addOnLayoutChangeListener(layoutChangeListener);
        if (emptyViewRunnable != null) {
            emptyViewRunnable.run();
        }
        // The tiny player and its container live in the outer content layout, not in the list
        // header. A tap on its centre play button marks the playback as manual so autoPlayEnable
        // allows it.
        mTinyVideoPlayer = contentLayout.findViewById(R.id.videoView);
        View playCenterView = mTinyVideoPlayer.findViewById(R.id.iplayer_play_center);
        if (playCenterView != null) {
            playCenterView.setOnClickListener(v -> {
                mTinyVideoPlayer.play();
                mManualPlay = true;
            });
        }
        mTinyVideoContainer = contentLayout.findViewById(R.id.tiny_video_container);
        mOverLay = mTinyVideoPlayer.findViewById(R.id.overlay);
        // Closing the tiny window sets proactiveClose. After that, onScrollAutoTiny no longer
        // reopens it and findPlayWidget no longer returns the tiny player.
        mTinyVideoPlayer.findViewById(R.id.tiny_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTinyMode == 1) {
                    proactiveClose = true;
                    mTinyVideoPlayer.stop();
                    clearFloatScreen();
                }
            }
        });
        // Replay re-reads the list sound setting before playing, because it can change while the
        // video is shown.
        mOverLay.setOnOverLayClickListener(new CircleListVideoOverlay.OnRetryListener() {
            @Override
            public void onReplayClick() {
                mTinyVideoPlayer.setSoundsEnable(VideoLoadConfig.isListVideoSoundsEnable());
                mTinyVideoPlayer.play();

            }

        });
        // Restores an unsent reply from the draft stored under the reply draft key. replyCmt is
        // cleared first, so a missing draft or JSON that fails to parse leaves it null and skips
        // initReplyInfo.
        if (isNormalArticle()) {
            String content = DraftStorage.getDraft(getReplyDraftKey());
            replyCmt = null;
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject json = new JSONObject(content);
                    replyCmt = Comment.newInstance(json, currentArticle.id);
                    initReplyInfo();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void initUserInfo() {
        super.initUserInfo();
        mUserinfoLayout = mHeadView.findViewById(R.id.userInfo);
        if (!mShowUserInfo) {
            mUserinfoLayout.setVisibility(View.GONE);
        } else {
            UserInfoClickListener goUserHomeListener = new UserInfoClickListener(currentArticle.user) {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    reportClickEvent("cHead");
                }
            };
            mUserinfoLayout.setVisibility(View.VISIBLE);
            mUserinfoLayout.setSwitch(mUserinfoLayout.getSwitch().genderAge(false).user(currentArticle.user));
            mUserinfoLayout.setOnClickListener(new UserClickDelegate(currentArticle.user, goUserHomeListener));
        }
    }

    @Override
    protected void initArticleInfo(Article currentArticle) {
        super.initArticleInfo(currentArticle);
        UIHelper.setSupportText(mSupportCount, currentArticle.getDisplayLaugth(), false);
        if (shareCount != null) {
            shareCount.setText(currentArticle.shareCount == 0 ? "分享" : String.valueOf(currentArticle.shareCount));
        }
        updateCommentNum(currentArticle);
        initUserInfo();
        if (TextUtils.isEmpty(currentArticle.getContent()) || "null".equals(currentArticle.getContent().trim())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setTextSize(QsbkApp.getInstance().getCurrentContentTextSize());
            // Builds a topic prefix in front of the content. With topic content "abc": builder is
            // " 搜" (start = 2), and the image span covers index 1–2, so the second character is
            // drawn as the topic icon. After appending "abc" the length is 5. The click, size,
            // background and bold styling cover 0–5 and the colour covers 1–5. The spans are
            // exclusive, so the " " + content appended afterwards gets none of them.
            if (currentArticle.qiushiTopic != null) {
                String content = "" + currentArticle.qiushiTopic.content;
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(" 搜");
                int start = builder.length();
                Drawable drawable = getResources().getDrawable(R.drawable.ic_topic_prefix);
                QiushiTopicImageSpan qiushiTopicImageSpan = new QiushiTopicImageSpan(drawable);
                qiushiTopicImageSpan.setSubSize(UIHelper.dip2px(getActivity(), 5));
                qiushiTopicImageSpan.setmPaint(contentView.getPaint(), contentView, 0.9f, builder.length() + content.length());
                builder.setSpan(qiushiTopicImageSpan, 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(content);
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        QiushiTopicActivity.Launch(widget.getContext(), currentArticle.qiushiTopic);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }, 0, content.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new RelativeSizeSpan(0.9f), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                CommonCodeUtils.setBaosheBold(builder, 0, builder.length(), builder.subSequence(0, builder.length()));
                builder.setSpan(new RadiusBackgroundSpan(getResources().getColor(R.color.yellow_60), getActivity().getResources().getDimensionPixelSize(R.dimen.qb_px_5), 0, builder.length(), 0.9f, contentView), 0, start + content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_80_percent_transparent)), 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(" " + currentArticle.getContent());
                builder = CommonCodeUtils.generateColoredTextBuilder(builder, getContext());
                builder = CommonCodeUtils.setQiushiLink(builder, getContext());
                contentView.setText(builder);
            } else {
                // Without a topic, only the shared coloured-text and link processing is applied to
                // the plain content.
                SpannableStringBuilder builder = new SpannableStringBuilder(currentArticle.getContent());
                builder = CommonCodeUtils.generateColoredTextBuilder(builder, getContext());
                builder = CommonCodeUtils.setQiushiLink(builder, getContext());
                contentView.setText(builder);
            }
            contentView.setMovementMethod(BetterLinkMovementMethod.getInstance());
        }

        // These first branches set up the video player once. The image block and the video block
        // further down run afterwards and decide the final visibility of mPlayer and the image
        // layout, so change those together.
        if (currentArticle.isWordsOnly()) {
            mPlayer.setVisibility(View.GONE);
        } else {

            if (currentArticle.isVideoArticle()) {
                if (!mVideoArticleInited) {
                    mVideoArticleInited = true;
                    qiushiImageLayout.setVisibility(View.GONE);
                    mPlayer.setVisibility(View.VISIBLE);
                    mTinyVideoPlayer.setArticle(currentArticle);
                    mTinyVideoContainer.setVisibility(View.GONE);
                    // Fits the tiny player to two fifths of the screen width along its longer
                    // side. With a 1080 px screen the long side is 432 px. Ratio 1.5 gives 432 ×
                    // 288, and ratio 0.75 gives a height of 432 and a width of 324.
                    ViewGroup.LayoutParams lp = mTinyVideoPlayer.getLayoutParams();
                    if (currentArticle.getVideoAspectratio() > 1) {
                        lp.width = UIHelper.getScreenWidth() * 2 / 5;
                        lp.height = (int) ((lp.width) / currentArticle.getVideoAspectratio());
                    } else {
                        lp.height = UIHelper.getScreenWidth() * 2 / 5;
                        lp.width = (int) ((lp.height) * currentArticle.getVideoAspectratio());

                    }
                    mTinyVideoPlayer.setLayoutParams(lp);
                }
            } else {
                qiushiImageLayout.setVisibility(View.VISIBLE);
                mPlayer.setVisibility(View.GONE);
            }
        }

        initVoteInfo();
        if (isRssArticle(currentArticle)) {
            setRssArticleInfo((RssArticle) currentArticle);
        }

        if (currentArticle.isImageArticle()) {
            mPlayer.setVisibility(View.GONE);
            qiushiImageLayout.setVisibility(View.VISIBLE);
            gIfVideoPlayerView.setVisibility(View.VISIBLE);

            gIfVideoPlayerView.qiushi(currentArticle);
            gIfVideoPlayerView.setViewLocationProvider(qiushiImageLayout);
            // Each bound image opens the viewer at its own index; the GIF player's index is
            // updated first. Forbidden articles use the older viewer with the sticky bus event,
            // the same way goBigGIfOrVideoList does.
            qiushiImageLayout.setViewfactory(new QiushiImageLayout.DefaultFactory() {
                @Override
                public void onViewBind(final QBImageView view, ImageInfo image, final int index, int imageSize) {
                    super.onViewBind(view, image, index, imageSize);
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            gIfVideoPlayerView.setIndex(index);
                            if (isArticleForbidden) {
                                RxBusUtils.postSticky(RxBusUtils.Tag.BUS_EVENT_IMAGEVIEWER_EXTRA_ARTICLE, currentArticle);
                                ImageViewer.launch(view.getContext(), index, currentArticle.imageInfos, qiushiImageLayout.getImageLocations(), "browse_media_qs");
                            } else {
                                NewImageViewer.launchFromQiushi(view.getContext(), qiushiImageLayout.getImageLocations(), new Rect[]{UIHelper.getViewVisibleRect(qiushiImageLayout)}, currentArticle, index);
                                reportClickEvent("goImage");
                            }
                        }
                    });
                }
            });
            qiushiImageLayout.setImages(currentArticle.imageInfos);
        } else {
            qiushiImageLayout.setVisibility(View.GONE);
            gIfVideoPlayerView.setVisibility(View.GONE);
        }

        if (currentArticle.isVideoArticle()) {
            mPlayer.setVisibility(View.VISIBLE);
            setVideoArticleInfo(currentArticle);
        } else {
            mPlayer.setVisibility(View.GONE);
            mPlayer.setVisibility(View.GONE);
        }
        // The event icon is shown only when the topic has an event; otherwise it is INVISIBLE, so
        // it keeps its space in the layout.
        if (currentArticle.qiushiTopic != null
                && currentArticle.qiushiTopic.hasEvent()) {
            mEventView.setVisibility(View.VISIBLE);
            FrescoImageloader.displayImage(mEventView,
                    currentArticle.qiushiTopic.eventWindow.iconUrl,
                    0, R.drawable.ic_get_laisee);
            mEventView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventWindowActivity.launch(Util.getActivityOrContext(v), currentArticle.qiushiTopic.eventWindow);
                }
            });

        } else {
            mEventView.setVisibility(View.INVISIBLE);
        }

        // Builds the dislike menu; the dialog position maps directly to the action. With a topic:
        // 0 down-vote, 1 dislike topic, 2 dislike author. Without one: 0 down-vote, 1 dislike
        // author. Anonymous articles drop the author entry. Any choice reports the article as
        // deleted on the bus and finishes the activity.
        mUnlikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportClickEvent("cCross");
                // The author's remark name is preferred and the user name is the fallback for the
                // menu text.
                String nickName = RemarkManager.getRemark(currentArticle.user.userId);
                if (currentArticle.hasQiushiTopic()) {
                    String[] items = null;
                    if (currentArticle.anonymous) {
                        items = new String[]{
                                "糗事不好笑",
                                String.format("不喜欢爆社 #%s", currentArticle.qiushiTopic.content),
                        };
                    } else {
                        items = new String[]{
                                "糗事不好笑",
                                String.format("不喜欢爆社 #%s", currentArticle.qiushiTopic.content),
                                String.format("不喜欢 %s 的糗事", TextUtils.isEmpty(nickName) ? currentArticle.user.userName : nickName),
                        };
                    }
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    vote("dn", currentArticle, "active");
                                    break;
                                case 1:
                                    unlikeQiushiTopic(currentArticle);
                                    break;
                                case 2:
                                    unlikePeople(currentArticle);
                                    break;
                            }
                            QiushiArticleBus.onArticleDeleted(currentArticle);
                            getActivity().finish();
                        }
                    }).create();
                    alertDialog.show();
                } else {
                    String[] items = null;
                    if (currentArticle.anonymous) {
                        items = new String[]{
                                "糗事不好笑",
                        };
                    } else {
                        items = new String[]{
                                "糗事不好笑",
                                String.format("不喜欢 %s 的糗事", TextUtils.isEmpty(nickName) ? currentArticle.user.userName : nickName)
                        };
                    }

                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    vote("dn", currentArticle, "active");
                                    break;
                                case 1:
                                    unlikePeople(currentArticle);
                                    break;
                            }
                            QiushiArticleBus.onArticleDeleted(currentArticle);
                            getActivity().finish();
                        }
                    }).create();
                    alertDialog.show();
                }

            }
        });

        // An article opened from a promotion is typed "promote", which hides the event icon before
        // the type badge is drawn.
        if (isFromPromote && isRssArticle(currentArticle)) {
            RssArticle rssArticle = (RssArticle) currentArticle;
            rssArticle.type = "promote";
            if (!TextUtils.isEmpty(rssArticle.type)) {
                mEventView.setVisibility(View.INVISIBLE);
            }
            initType(rssArticle, mType, mTypeContainer);
        }
        // Data is marked as loaded before resuming. If the fragment is already resumed and
        // visible, doResume is called directly, because onResume will not fire again for data that
        // arrives late.
        autoPlayHelper.setDataLoad(true);
        boolean resumed = isResumed();
        boolean userVisibleHint = getUserVisibleHint();
        if (resumed && userVisibleHint) {
            doResume();
        }
    }

    /**
     * Sends a "topic" dislike for the article's topic id. Both callbacks are empty, so the result
     * is not used and the screen is closed right after by the dialog handler.
     */
    private void unlikeQiushiTopic(Article a) {
        String url = String.format(Constants.ARTICLE_UNLIKE, a.id);
        HttpTask task = new HttpTask(url, new HttpCallBack() {

            @Override
            public void onSuccess(String url, JSONObject result) {

            }

            @Override
            public void onFailure(String url, String msg) {

            }
        });
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type", "topic");
        map.put("toid", a.qiushiTopic.id);
        task.setMapParams(map);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only for normal articles. The inline player gets the whole article, the tiny player gets the
     * URL and aspect ratio, and the stat worker records the article and whether auto-play is
     * configured.
     */
    protected void setVideoArticleInfo(Article articlen) {
        if (!isNormalArticle()) return;
        mPlayer.setArticle(currentArticle);
        mTinyVideoPlayer.setVideo(currentArticle.getVideoUrl());
        mTinyVideoPlayer.setAspectRatio(articlen.getVideoAspectratio());

        statWorker.article(currentArticle).autoPlay(VideoLoadConfig.isAutoPlay(QsbkApp.getInstance()));
    }

    @Override
    public void initVoteState() {
        if (supportOrNotView == null) {
            return;
        }
        supportOrNotView.reset();
        boolean isSup = VoteManager.getInstance().containsVote(mArticleId, "up");
        if (isSup) {
            supportOrNotView.setSupport();
        }
        if (VoteManager.getInstance().containsVote(mArticleId, "dn") && !isSup) {
            supportOrNotView.setUnSupport();
        }

        boolean isActivity = (QsbkApp.allCollection != null && QsbkApp.allCollection.contains(mArticleId));
        if (isActivity) {
            shareContainer.setTag("active");
        } else {
            shareContainer.setTag("enable");
        }
    }

    @Override
    protected void anonymousArticle(final Article a) {
        super.anonymousArticle(a);
        ArticleHelper.anonymous(getActivity(), a, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "匿名糗事成功！", Toast.LENGTH_SHORT).show();
                currentArticle.user = BaseUserInfo.createAnonymous();
                currentArticle.user.isAnonymous = true;
                mUserinfoLayout.setSwitch(mUserinfoLayout.getSwitch().user(currentArticle.user));
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void resetLoadingStates() {
        normalProvider.resetState();
        ownerProvider.resetState();
        friendProvider.resetState();
    }

    @Override
    protected void loadArticle() {
        normalProvider.load();
        ownerProvider.load();
        friendProvider.load();
    }


    @Override
    public void initVoteInfo() {
        super.initVoteInfo();
        if (mSupportCount != null && mCommentsCount != null && isShowCommentLayout()) {
            UIHelper.setSupportText(mSupportCount, currentArticle.getDisplayLaugth(), false);
        }
    }


    /**
     * Only for normal articles. The digger bar shows friends' comments when the list is non-empty
     * and is hidden otherwise; the type badge is drawn in both cases.
     */
    protected void setRssArticleInfo(RssArticle ra) {
        if (!isNormalArticle()) return;
        mDiggerBar.belongTo(currentArticle.id);
        if (ra.friend_comment != null && ra.friend_comment.size() > 0) {
            mDiggerBar.belongTo(ra.id);
            mDiggerBar.setDiggersComment(ra, false);
        } else {
            mDiggerBar.setVisibility(View.GONE);
        }

        initType(ra, mType, mTypeContainer);
    }

    @Override
    protected void showForbidArticleLayout() {
        super.showForbidArticleLayout();
        if (!isNormalArticle()) return;
        if (normalProvider != null && normalProvider.comments != null) {
            normalProvider.comments.clear();
        }
        if (ownerProvider != null && ownerProvider.comments != null) {
            ownerProvider.comments.clear();
        }
        TextView tv = mHeadView.findViewById(R.id.article_publish_time);
        if (currentArticle.created_at > 0) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(String.format("原帖发表于: %s", new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(currentArticle.created_at * 1000L))));
        }
        mHeadView.findViewById(R.id.operation_bar).setVisibility(View.GONE);
        mHeadView.findViewById(R.id.header).setVisibility(View.GONE);
        mHeadView.findViewById(R.id.userInfo).setVisibility(View.GONE);
        mHeadView.findViewById(R.id.right_anchor).setVisibility(View.GONE);
        mHeadView.findViewById(R.id.unlike).setVisibility(View.GONE);
        mHeadView.findViewById(R.id.follow).setVisibility(View.GONE);
        mHeadView.findViewById(R.id.event).setVisibility(View.GONE);
        ViewGroup.LayoutParams lp = addCommentLayout.getLayoutParams();
        lp.height = 0;
        addCommentLayout.setLayoutParams(lp);
        mFooterView.setVisibility(View.GONE);
        // The player click no longer opens full screen; it restarts playback in place.
        mPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayer.clearCompletedAndPlay();
            }
        });
    }


    @Override
    protected void showcaseHotcomment() {
        super.showcaseHotcomment();
        if ((adapter.getListHot() == null
                || adapter.getListHot().size() == 0
                && hotload)
                && isResumed()
                && getView() != null
                && getView().isShown()
                && getUserVisibleHint()
                && !hotCommenShowCase
                && QsbkApp.isUserLogin()
                && QsbkApp.getLoginUserInfo().isNewUser()
                && !SharePreferenceUtils.getSharePreferencesBoolValue("new_hot_comment_showcase")) {
            hotCommenShowCase = true;
            ToastAndDialog.makeText(getActivity(), "帖子还没有热评哦，开始你的表演吧！").show();
        }
    }


    @Override
    protected View getHeaderView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.layout_single_article_head, null);
    }

    @Override
    protected float getRatio() {
        return 1f;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    @Override
    public boolean enableMission() {
        return true;
    }

    /**
     * Drives auto-play for this page. It is a lifecycle-aware helper that also listens to list
     * scrolling, and it requires selection, loaded data, a resumed state and either the auto-play
     * setting or a manual play. Re-evaluations are posted to the list as updateTask.
     */
    class ArticleSlideAutoPlayHelper extends LifeCycleAutoPlayHelper implements AbsListView.OnScrollListener {
        private boolean select;
        public boolean dataLoad;
        private int firstVisibleItem;
        private boolean hasScroll;

        public ArticleSlideAutoPlayHelper(Lifecycle lifecycle, ListViewScrollSupport support) {
            super(lifecycle);
            support.addOnScrollListener(this);
        }

        @Override
        public PlayWidget findPlayWidget() {
            if (currentArticle != null) {
                if (currentArticle.isVideoArticle() || currentArticle.isGIFArticle()) {
                    if (isTinyMode == 1 && !proactiveClose) {
                        return mTinyVideoPlayer;
                    } else if (mPlayer != null && mPlayer.isDisplayOnScreen() && recyclerView != null && recyclerView.getFirstVisiblePosition() == 0) {
                        return mPlayer;
                    }
                } else if (currentArticle.hasGif() && gIfVideoPlayerView != null) {
                    return gIfVideoPlayerView;
                }
            }
            return null;
        }

        @Override
        public void updateAutoPlayState() {
            if (recyclerView != null) {
                recyclerView.removeCallbacks(updateTask);
                recyclerView.post(updateTask);
            }
        }

        @Override
        protected void autoPlay() {
            super.autoPlay();
        }

        @Override
        public boolean autoPlayEnable() {
            return select && isResume() && dataLoad && (QsbkApp.getInstance().isAutoPlayConfiged() || mManualPlay);
        }

        @Override
        protected void onAutoPlay(PlayWidget widget) {
            widget.setSoundsEnable(VideoLoadConfig.isListVideoSoundsEnable());
            super.onAutoPlay(widget);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && hasScroll) {
                view.post(updateTask);
                hasScroll = false;
            } else {
                view.removeCallbacks(updateTask);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.firstVisibleItem = firstVisibleItem;
            if (mPlayingWidget != null && mPlayingWidget.isPlaying()) {
                if ((mPlayingWidget instanceof GifVideoPlayerView2)
                        && !mPlayingWidget.isDisplayOnScreen()) {
                    mPlayingWidget.stop();
                }
                if (mPlayingWidget == mPlayer
                        && proactiveClose && mPlayer != null && !mPlayingWidget.isDisplayOnScreen()) {
                    mPlayingWidget.stop();
                }
            }
            hasScroll = true;
        }

        public void setSelect(boolean select) {
            this.select = select;
            updateAutoPlayState();
        }

        public void setDataLoad(boolean dataLoad) {
            this.dataLoad = dataLoad;
            updateAutoPlayState();
        }

        @Override
        public void setPlayingWidget(PlayWidget widget) {
            mPlayingWidget = widget;
        }
    }

}
