/*
 * Shows a vertically paged feed of full-screen videos. Articles come from the launch intent and
 * then, unless the set is fixed, page by page from a server list. They fill a RecyclerView that
 * snaps one item per screen, and a RecyclerViewAutoPlayHelper decides which player widget plays.
 * The shared articles list may also hold inserted ad objects after each page. It is the one data
 * source for the adapter, paging, prefetching, comment input and the moderation actions driven by
 * share-dialog results. Playback moves between the list cell, the comment overlay and the rotated
 * landscape layer; each move updates setPlayingWidget, and going back to the cell hands the player
 * over with QBPlayerView.switchPlayerToTarget. initViews must run before initContent, and with
 * preview bounds initContent waits until the enter animation ends.
 */
package qsbk.app.activity;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.facebook.drawee.drawable.ScalingUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cytatro.statsdk.StatSDK;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActivity;
import qsbk.app.ad.feedsad.ImmersionFeedsAd;
import qsbk.app.adapter.VideoImmersionAdapter2;
import qsbk.app.business.cache.FileCache;
import qsbk.app.business.media.common.IQBPlayer;
import qsbk.app.business.media.common.VideoDownloadHelper;
import qsbk.app.business.media.common.autoplay.RecyclerViewAutoPlayHelper;
import qsbk.app.business.media.common.autoplay.strategy.RecyclerViewStrategy;
import qsbk.app.business.media.video.FakePlayer;
import qsbk.app.business.media.video.PlayWidget;
import qsbk.app.business.media.video.QBPlayerView;
import qsbk.app.business.media.video.RotateAnimLayout;
import qsbk.app.business.media.video.cache.VideoCacheHelper;
import qsbk.app.business.mission.ArticleReadMission;
import qsbk.app.business.nearby.api.LocationHelper;
import qsbk.app.business.share.ShareUtils;
import qsbk.app.business.share.qiuyoucircle.QiuyouCircleHelper;
import qsbk.app.business.share.weibo.ShareWeibo;
import qsbk.app.common.cutoutscreen.CutoutScreenSupport;
import qsbk.app.common.exception.CytatroException;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.http.HttpTask;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.input.BottomOperateHelper;
import qsbk.app.common.input.HandleComment;
import qsbk.app.common.input.IInputState;
import qsbk.app.common.input.OnCommentSubmitLitener;
import qsbk.app.common.otto.RxBusReceiver;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.report.ClickReportManager;
import qsbk.app.common.widget.BaseCell;
import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.common.widget.CommonGuideLayout;
import qsbk.app.common.widget.CustomDurationDrawable;
import qsbk.app.common.widget.KeyBoardAdjustHelper;
import qsbk.app.common.widget.PtrLayout;
import qsbk.app.common.widget.SeekView;
import qsbk.app.common.widget.TransitionDraweeView;
import qsbk.app.common.widget.listener.CommentCreator;
import qsbk.app.common.widget.recyclerview.EndlessScrollListener;
import qsbk.app.common.widget.recyclerview.FitSystemWindowRecyclerView;
import qsbk.app.common.widget.recyclerview.LinearLayoutManagerWithSmoothScroller;
import qsbk.app.common.widget.recyclerview.SingleItemShowOnScreenSupport;
import qsbk.app.common.widget.video.VideoImmersionBaseCell;
import qsbk.app.common.widget.video.VideoImmersionNoNextOverlay;
import qsbk.app.common.widget.video.immersion2.AdGdt2ImmersionCell2;
import qsbk.app.common.widget.video.immersion2.AdImageImmersionCell2;
import qsbk.app.common.widget.video.immersion2.AdVideoImmersionCell2;
import qsbk.app.common.widget.video.immersion2.CircleImmersionCell;
import qsbk.app.common.widget.video.immersion2.ImmersionPlayerView2;
import qsbk.app.common.widget.video.immersion2.OnImmersionHostListener;
import qsbk.app.common.widget.video.immersion2.VideoImmersionCell2;
import qsbk.app.common.widget.video.immersion2.VideoLandscape;
import qsbk.app.core.AsyncTask;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.me.BaseUserInfo;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.qarticle.immersive.VideoImmersiveDoubleTapGuideView;
import qsbk.app.qarticle.immersive.VideoImmersiveScrollUpGuideView;
import qsbk.app.utils.CollectionUtils;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.QiushiArticleBus;
import qsbk.app.utils.ReportArticle;
import qsbk.app.utils.SharePreferenceUtils;
import qsbk.app.utils.Statistic;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.VideoLoadConfig;

/**
 * 沉浸式视频播放列表
 *
 **/
public class VideoImmersionActivity2 extends BaseActivity implements PtrLayout.PtrListener,
        OnImmersionHostListener, QiushiArticleBus.OnArticleUpdateListener {

    /**
     * Log tag used by the guide messages in showVideoGuideIfNeed.
     */
    private static final String TAG2 = "qsbk.immersive";

    /**
     * The page counter starts here, and loadVideos picks its query parameters by comparing page
     * against this value.
     */
    public static final int FIRST_PAGE = 1;
    /**
     * showVideoGuideIfNeed accepts stored counts up to this value, but only counts 0 and 1 show a
     * guide, and each writes the next count. So at most two guides ever appear: 0 shows the scroll
     * guide and stores 1, 1 shows the double-tap guide and stores 2, and 2 passes the check but
     * matches neither branch.
     */
    public static final int VIDEO_IMMSERSIVE_GUIDE_MAX_READ_COUNT = 2; // 显示过引导N次后不再显示引导
    /**
     * Intent extra keys for the tapped preview's on-screen Rect and its visible bounds. The enter
     * animation runs only when both are present.
     */
    private static final String KEY_PREVIEW_LOCATION = "key_preivew_location";
    private static final String KEY_PREVIEW_VISIBLE = "key_preview_bounds";

    /**
     * Pages one item per screen via the PagerSnapHelper attached in initViews.
     */
    FitSystemWindowRecyclerView mRecyclerView;
    /**
     * Wraps the list; refresh stays disabled, load-more is enabled only for non-fixed lists, and
     * alpha drops to 0 during comment mode and the enter animation.
     */
    SmartRefreshLayout ptr;
    private RotateAnimLayout mFullScreenLayout;
    private View mFullScreenContainer;
    private View reverse;
    private QBPlayerView mFullScreenPlayerView;
    private VideoImmersionNoNextOverlay mFullScreenOverlay;
    /**
     * Controls the rotated full-screen layer; its isShown state decides the play widget, back
     * handling and whether onNext advances.
     */
    private VideoLandscape mVideoLandscape;
    /**
     * Created on the comment container in initViews and disabled in onDestroy.
     */
    KeyBoardAdjustHelper keyBoardAdjustHelper;

    //评论
    private CommentsWithVideoHolder2 mCommentsWithVideoHolder;
    /**
     * Hosts the comment overlay; on cutout screens its fitsSystemWindows is turned off by the
     * insets listener.
     */
    private ViewGroup mCommentContainer;

    /**
     * Both input views are shown and hidden together by showBottomInput, and tapping the upper one
     * dismisses the input.
     */
    private BottomOperateHelper bottomOperateHelper;
    private HandleComment handleComment;
    private View bottomInputView;
    private View aboveBottomInputView;

    private VideoImmersionAdapter2 adapter;
    /**
     * Typed as Object because the feed-ad helper inserts ad items, so every read checks instanceof
     * Article before casting. The adapter holds this same list, so changes need
     * notifyDataSetChanged.
     */
    private ArrayList<Object> articles;
    /**
     * Placed at index 0. It also supplies article_id for paging, the id skipped as a duplicate
     * when pages are merged, and the cover image for the enter animation.
     */
    private Article launchArticle;
    /**
     * Target of share-dialog results and full-screen reports. It is set when a cell settles on
     * screen, on full-screen entry and in doShare.
     */
    protected Article currentSelectedArticle = null;
    /**
     * Used only for fixed lists, where initViews scrolls to it when it is between 1 and the list
     * size minus one.
     */
    private int initIndex;
    /**
     * Incremented only after a successful load, so a failed request retries the same page.
     */
    private int page = 1;
    /**
     * Taken from the url extra, or the default immersion list URL when that is empty.
     */
    private Uri requestUrl;
    /**
     * Remembers the last video URL handed to VideoCacheHelper, so repeated settle events on the
     * same item do not cache it again.
     */
    private String lastCacheUrl;

    /**
     * Read from the show_guide extra and defaults to true.
     */
    private boolean showGuide;// 是否显示引导
    /**
     * Position last reported as entering the screen; loadVideos prefetches the item after it once
     * a page arrives.
     */
    private int curPosition;
    /**
     * Lets only one list request run at a time; both HttpCallBack paths clear it.
     */
    private boolean mIsLoading;
    private ImmersionFeedsAd mImmersionFeedsAd;
    /**
     * EndlessScrollListener loads only when the count has changed since its last trigger. Example:
     * with 10 items it loads and stores 10, a page brings 15, the next trigger loads and stores
     * 15, and if that page adds nothing the scroll listener stops requesting.
     */
    private int mLastArticleCount;// 上次加载更多时的文章数量

    /**
     * The cell whose player was moved into comment mode or full screen; both exits switch the
     * player back into it.
     */
    private VideoImmersionCell2 mCurrentPlayCell;
    private CommonGuideLayout mScrollUpGuideView;
    private CommonGuideLayout mDoubleTapGuideView;
    /**
     * onActivityResult passes user and image picks to it when it is non-null.
     */
    private CommentCreator mCurrentCommentCreator;

    /**
     * Listens for relation-change and logout broadcasts registered in init. It ignores broadcasts
     * whose extra_id equals this class's simple name.
     */
    private BroadcastReceiver mQiuyouRelationChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.equals(intent.getStringExtra("extra_id"),
                    VideoImmersionActivity2.class.getSimpleName())) {
                // Turning data-load off makes autoPlayEnable return false while the adapter
                // rebinds every cell; it is switched back on right after.
                mAutoPlayHelper.setDataLoad(false);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                mAutoPlayHelper.setDataLoad(true);
            }
        }
    };
    private RecyclerViewAutoPlayHelper mAutoPlayHelper;
    private RecyclerViewStrategy mRecyclerStrategy;
    /**
     * When set, a successful load also scrolls to the next item after 200 ms.
     */
    private boolean mIsPtrLoadingMore;// 通过ptr加载更多
    private boolean isFixedVideoNumber; //固定视频数目，不可翻页

    private TransitionDraweeView transitionView;
    private Rect preLocation;
    private Rect preVisibleBounds;
    /**
     * Starts true and turns false either at once when no preview bounds were passed or when the
     * enter animation ends.
     */
    private boolean inActivityTransition = true;
    /**
     * Target bounds for the enter animation, computed in the pre-draw pass.
     */
    private Rect endBounds;
    /**
     * True only for a fixed list whose articles extra held exactly one item; the launch article
     * does not count.
     */
    public boolean isOnlySingleVideo = false;
    private boolean onShareProgress; // 是否点击分享进行到分享过程
    private boolean isCellPlayComplete; // cell视频播放完成

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, since Android requires it
     * to start an activity from such a context.
     */
    public static void launch(Context context, String url, Article article) {
        Intent launch = new Intent(context, VideoImmersionActivity2.class);
        launch.putExtra("url", url);
        launch.putExtra("article", article);
        if (!(context instanceof Activity)) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(launch);
    }

    /**
     * Same as the plain launch, plus the preview location and visible bounds that turn on the
     * enter animation in init.
     */
    public static void launch(Context context, String url, Article article, Rect location, Rect visibleBounds) {
        Intent launch = new Intent(context, VideoImmersionActivity2.class);
        launch.putExtra("url", url);
        launch.putExtra("article", article);
        launch.putExtra(KEY_PREVIEW_LOCATION, location);
        launch.putExtra(KEY_PREVIEW_VISIBLE, visibleBounds);
        if (!(context instanceof Activity)) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(launch);
    }

    /**
     * Formats the user id into the user-video list URL and opens the feed with the tapped article
     * first.
     */
    public static void launchUserVideo(String userId, Article article, Context context) {
        String url = String.format(Constants.VIDEO_IMMERSION_USER, userId);
        launch(context, url, article);
    }

    /**
     * User-video variant that also passes preview bounds for the enter animation.
     */
    public static void launchUserVideo(String userId, Article article, Context context, Rect location, Rect visibleBounds) {
        String url = String.format(Constants.VIDEO_IMMERSION_USER, userId);
        launch(context, url, article, location, visibleBounds);
    }

    /**
     * Builds the list URL from the logged-in user's id.
     */
    public static void lanchManagerVideo(Article article, Context context) {
        String url = String.format(Constants.VIDEO_IMMERSION_MY, QsbkApp.getLoginUserInfo().userId);
        launch(context, url, article);
    }

    /**
     * Opens a fixed, non-paging list scrolled to index. Unlike launch, this adds no
     * FLAG_ACTIVITY_NEW_TASK for non-activity contexts.
     */
    public static void lanchFixedVideos(Context context,  ArrayList<Article> articles, int index) {
        Intent intent = new Intent(context, VideoImmersionActivity2.class);
        intent.putExtra("is_fixed_number", true);
        intent.putExtra("articles", articles);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    /**
     * Fixed-list variant that lets the caller turn the swipe and double-tap guides off.
     */
    public static void lanchFixedVideos(Context context,  ArrayList<Article> articles, boolean showGuide) {
        Intent intent = new Intent(context, VideoImmersionActivity2.class);
        intent.putExtra("is_fixed_number", true);
        intent.putExtra("articles", articles);
        intent.putExtra("show_guide", showGuide);// 是否显示引导
        context.startActivity(intent);
    }

    /**
     * Fixed-list variant that opens at the first item with guides on by default.
     */
    public static void lanchFixedVideos(Context context,  ArrayList<Article> articles) {
        Intent intent = new Intent(context, VideoImmersionActivity2.class);
        intent.putExtra("is_fixed_number", true);
        intent.putExtra("articles", articles);
        context.startActivity(intent);
    }

    /**
     * Opens one article; the long value goes into the position extra.
     */
    public static void launch(Context context, Article article, long comment_id) {
        Intent launch = new Intent(context, VideoImmersionActivity2.class);
        launch.putExtra("position", comment_id);
        launch.putExtra("article", article);
        context.startActivity(launch);
    }

    public static void launch(Context context, Article article, Rect location, Rect visibleBounds, long comment_id) {
        Intent launch = new Intent(context, VideoImmersionActivity2.class);
        launch.putExtra("position", comment_id);
        launch.putExtra("article", article);
        launch.putExtra(KEY_PREVIEW_LOCATION, location);
        launch.putExtra(KEY_PREVIEW_VISIBLE, visibleBounds);
        context.startActivity(launch);
    }

    /**
     * Opens one article and lets the caller mark the list as fixed, which stops paging.
     */
    public static void launch(Context context, Article article, long position, boolean isFixed) {
        Intent launch = new Intent(context, VideoImmersionActivity2.class);
        launch.putExtra("position", position);
        launch.putExtra("is_fixed_number", isFixed);
        launch.putExtra("article", article);
        context.startActivity(launch);
    }

    /**
     * With neither an article nor an articles extra, init finds the list empty and finishes the
     * activity.
     */
    public static void launch(Context context, long comment_id) {
        Intent launch = new Intent(context, VideoImmersionActivity2.class);
        launch.putExtra("position", comment_id);
        context.startActivity(launch);
    }

    /**
     * Left empty so the base class does not change the status bar. Its visibility is handled by
     * showImmersionStatus and showTrasnparentStatus.
     */
    @Override
    public void changeStatusColor() {

    }

    /**
     * Creates the feed-ad helper that addGdtVideoAd uses to splice ads into each new page;
     * onDestroy drops it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImmersionFeedsAd = ImmersionFeedsAd.newInstance();
        mImmersionFeedsAd.init(this);
    }

    /**
     * Picks the night or day theme without an action bar, based on the app-wide night setting.
     */
    @Override
    public int getCreateTheme() {
        if (UIHelper.isNightTheme()) {
            return R.style.Night_NoActionBar;
        } else {
            return R.style.Day_NoActionBar;
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_video_immersion_qiushi_2;
    }

    /**
     * Builds the initial list from the extras and finishes if it is empty. It then starts either
     * the enter animation or the content directly, and registers the broadcast receiver and
     * article bus that onDestroy releases.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void init(Bundle savedInstanceState) {
        launchArticle = (Article) getIntent().getSerializableExtra("article");
        initIndex = getIntent().getIntExtra("index", 0);
        isFixedVideoNumber = getIntent().getBooleanExtra("is_fixed_number", false);
        String url = getIntent().getStringExtra("url");
        showGuide = getIntent().getBooleanExtra("show_guide", true);
        preLocation = getIntent().getParcelableExtra(KEY_PREVIEW_LOCATION);
        preVisibleBounds = getIntent().getParcelableExtra(KEY_PREVIEW_VISIBLE);
        // A missing or empty url extra falls back to the default immersion list.
        requestUrl = Uri.parse(TextUtils.isEmpty(url) ? Constants.VIDEO_IMMERSION_LIST : url);
        articles = new ArrayList<>();
        // The launch article goes first so the merge in loadVideos can compare new items against
        // index 0.
        if (launchArticle != null) {
            articles.add(launchArticle);
            Statistic.getInstance().onEvent(this, "immersiveView",
                    Statistic.getStatisticParams(launchArticle, "immersive"));
            Statistic.getInstance().onPageAddtion(this, launchArticle);
        }

        ArrayList<Article> itemArticles = (ArrayList<Article>) getIntent().getSerializableExtra("articles");
        if (null != itemArticles && itemArticles.size() > 0) {
            articles.addAll(itemArticles);
        }
        // Example: is_fixed_number true with a one-item articles extra gives true; a launch
        // article alone, with no articles extra, gives false.
        isOnlySingleVideo = isFixedVideoNumber && itemArticles != null && itemArticles.size() == 1;
        // Without any article there is nothing to show, so the activity closes before building
        // views.
        if (launchArticle == null && articles.size() == 0) {
            finish();
            return;
        }

        initViews();
        // Both rects are needed to animate from the preview; otherwise the transition image is
        // hidden and content loads at once.
        if (preLocation != null && preVisibleBounds != null) {
            prepareEnterAnim();
        } else {
            inActivityTransition = false;
            transitionView.setVisibility(View.GONE);
            initContent();
        }

        // Both actions go to mQiuyouRelationChanged, which refreshes the bound cells.
        IntentFilter filter = new IntentFilter();
        filter.addAction("QIU_YOU_RELATION_CHANGED");
        filter.addAction("action_qb_logtou");
        LocalBroadcastManager.getInstance(this).registerReceiver(mQiuyouRelationChanged, filter);
        QiushiArticleBus.register(this);
    }

    /**
     * Showing makes both input views visible and clicks the helper's edit text. Hiding first
     * closes the soft keyboard and the helper's panels, then hides the views.
     */
    private void showBottomInput(boolean show) {
        if (show) {
            bottomInputView.setVisibility(View.VISIBLE);
            aboveBottomInputView.setVisibility(View.VISIBLE);
            if (bottomOperateHelper != null) {
                bottomOperateHelper.getEditText().performClick();
            }
        } else {
            if (bottomOperateHelper != null) {
                bottomOperateHelper.hideSoftInput();
                bottomOperateHelper.hideAll();
            }
            bottomInputView.setVisibility(View.GONE);
            aboveBottomInputView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the input, comment overlay, list, full-screen layer and auto-play helpers.
     * initContent and loadVideos depend on ptr, mRecyclerView and mAutoPlayHelper, which are
     * created here.
     */
    public void initViews() {
        bottomInputView = findViewById(R.id.layout_bottom_layout);
        aboveBottomInputView = findViewById(R.id.above_bottom_input_view);
        aboveBottomInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomInput(false);
            }
        });

        // hideAll starts the bottom input collapsed until a comment action asks for it.
        bottomOperateHelper = new BottomOperateHelper();
        bottomOperateHelper.initView(getWindow().getDecorView());
        bottomOperateHelper.hideAll();
        handleComment = new HandleComment(this, bottomOperateHelper);
        handleComment.setStatisticMode("immersive_actionbar");
        // Keeps the bottom views in step with the comment handler's own show and hide requests.
        handleComment.setInputStateListener(new IInputState() {
            @Override
            public void hide() {
                showBottomInput(false);
            }

            @Override
            public void show() {
                showBottomInput(true);
            }
        });
        // Usually null at this point; the settle listener below updates it for each item that
        // comes to rest.
        handleComment.setCurArticle(currentSelectedArticle);
        // Cells post this event to open or close the input; payloads that are not Boolean are
        // ignored.
        RxBusUtils.receive(this, RxBusUtils.Tag.BUS_EVENT_VIMMERSION_VIDEO_COMMENT_CLICK_SHOW_OR_HIDE,
                new RxBusReceiver<Object>() {
                    @Override
                    public void receive(Object rx) {
                        if (rx instanceof Boolean) {
                            showBottomInput((Boolean) rx);
                        }
                    }
                });
        handleComment.setOnCommentSubmitLitener(new OnCommentSubmitLitener<Comment>() {
            @Override
            public void succes(JSONObject jsonObject) {
                // Rebinds the cells after a comment posts so the visible item reflects it.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void preSubmit(Comment comment, Comment comment1) {
                // Closes the input before the comment is sent.
                showBottomInput(false);
            }

            @Override
            public void fail() {

            }
        });

        transitionView = findViewById(R.id.transition_img);
        mCommentContainer = findViewById(R.id.drag_layout);

        // The overlay receives this activity as its host callback.
        mCommentsWithVideoHolder = new CommentsWithVideoHolder2(this, mCommentContainer, this);
        mCommentsWithVideoHolder.init();
        mCommentsWithVideoHolder.setOnCommentModeVisibleListener(new CommentsWithVideoHolder2.OnCommentModeVisibleListener() {
            @Override
            public void onVisible() {
            }

            // Undoes goCommentMode: restores the list alpha, moves the player back into the cell
            // and points the auto-play helper at it again.
            @Override
            public void onHide() {
                ptr.setAlpha(1f);
                if (mCurrentPlayCell != null) {
                    QBPlayerView.switchPlayerToTarget(
                            mCommentsWithVideoHolder.mVideoPlayerView, mCurrentPlayCell.playerView);
                    mAutoPlayHelper.setPlayingWidget(mCurrentPlayCell.playerView);
                }
            }
        });

        mRecyclerView = findViewById(R.id.recycler_view);
        // This layout manager serves the smoothScrollToPosition calls made by onNext.
        mRecyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(this));
        adapter = new VideoImmersionAdapter2(articles,this);
        mRecyclerView.setAdapter(adapter);
            // Snapping leaves exactly one item at rest per screen, which the single-item listener
            // below relies on.
            new PagerSnapHelper().attachToRecyclerView(mRecyclerView);
        // recyclreview的某个cell进入到屏幕，并静止
        SingleItemShowOnScreenSupport.addTo(mRecyclerView)
                .setOnSingleItemShowOnScreenListener(new SingleItemShowOnScreenSupport.OnSingleItemShowOnScreenListener() {
                    @Override
                    public void onItemShowOnScreen(RecyclerView recyclerView, int position) {
                        // Only records the position here; the work waits until the item has
                        // stopped.
                        curPosition = (position);
                    }

                    @Override
                    public void onItemShowOnScreenComplete(RecyclerView recyclerView, int position) {
                        // Guides appear only once an item has come to rest.
                        showVideoGuideIfNeed(position);

                        RecyclerView.ViewHolder viewHolderForAdapterPosition = recyclerView.findViewHolderForAdapterPosition(position);
                        if (viewHolderForAdapterPosition instanceof BaseRecyclerCell.CellViewHoler) {
                            BaseCell cell = ((BaseRecyclerCell.CellViewHoler) viewHolderForAdapterPosition).cell;

                            // Non-video cells, such as ads, stop the article read mission.
                            if (!(cell instanceof VideoImmersionCell2)){
                                ArticleReadMission.getInstance().readStop();
                            }
                            if (cell instanceof BaseCell) {
                                cell.onShowOnScreen(cell.getCellView());
                            }

                            // Landing on a new item closes any open comment input.
                            showBottomInput(false);
                            // Bounds and type are checked because ad objects share the list; only
                            // real articles become the comment and action target.
                            if (position >= 0 && position < articles.size() && handleComment != null && articles.get(position) instanceof Article) {
                                handleComment.setCurArticle((Article) articles.get(position));
                                // 以便于删除等操作时更新数据
                                currentSelectedArticle = (Article) articles.get(position);
                            }
                        }

                        // Warms the cache for the following item as soon as this one settles.
                        cacheNextVideoStart(position);
                    }
                });

        ptr = findViewById(R.id.ptr);
        ViewCompat.setOnApplyWindowInsetsListener(ptr, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // On cutout screens the comment container stops fitting system windows. Otherwise
                // the overlay's back button is pushed down by the status-bar inset; in both cases
                // cells are padded by that inset.
                if (CutoutScreenSupport.getInstance().isCutoutScreen(getWindow())) {
                    mCommentContainer.setFitsSystemWindows(false);
                    // 刘海屏时无需动态设置返回按钮的margin
                } else {
                    if (mCommentsWithVideoHolder != null) {
                        mCommentsWithVideoHolder.setBackViewTopMargin(insets.getSystemWindowInsetTop());
                    }
                }
                adapter.setCellTopPadding(insets.getSystemWindowInsetTop());
                return insets;
            }
        });
        
        // Transparent header colors, and no refresh, bounce or over-scroll drag; load-more is
        // turned on later only for non-fixed lists.
        ptr.setPrimaryColorsId(R.color.transparent,R.color.transparent,R.color.transparent);
        ptr.setEnableRefresh(false);
        ptr.setEnableLoadMore(false);
        ptr.setEnableOverScrollBounce(false);
        ptr.setEnableOverScrollDrag(false);
        ptr.setEnableAutoLoadMore(false);
        ptr.setBackgroundResource(R.color.black);

        mFullScreenContainer = findViewById(R.id.full_screen_container);
        mFullScreenLayout = findViewById(R.id.full_screen_layout);
        mFullScreenPlayerView = findViewById(R.id.full_screen_play_view);
        mFullScreenPlayerView.addOnMinutiaListener(new QBPlayerView.OnMinutiaListener() {
            @Override
            public void onPlayStateChanged(IQBPlayer player, int oldState, int newState) {
                super.onPlayStateChanged(player, oldState, newState);
                // Pausing the full-screen player reports a cStop click for the current article.
                if (newState == IQBPlayer.PlayState.STATE_PAUSE) {
                    reportClickEvent(currentSelectedArticle, "cStop");
                }
            }
        });

        if (mFullScreenLayout != null) {
            SeekView seekbar = mFullScreenLayout.findViewById(R.id.iplayer_seekbar);
            if (seekbar != null) {
                seekbar.addOnSeekViewChangeListener(new SeekView.OnSeekViewChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekView seekView) {
                        // Starting to drag the full-screen seek bar reports cDrag.
                        reportClickEvent(currentSelectedArticle, "cDrag");
                    }

                    @Override
                    public void onProgressChanged(SeekView seekView, int progress, boolean fromUser) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekView seekView) {

                    }
                });
            }
        }

        // The lambda reads mVideoLandscape at click time, so the field can be assigned a few lines
        // below. Both rotation-reverse buttons go back to portrait.
        View.OnClickListener backListener = v -> mVideoLandscape.goPortraitAndGone();
        reverse = findViewById(R.id.rorate_reverse);
        reverse.setOnClickListener(backListener);
        findViewById(R.id.flip_reverse).setOnClickListener(backListener);

        // 全屏区域控制器
        mVideoLandscape = new VideoLandscape(
                mFullScreenContainer,
                mFullScreenLayout,
                mFullScreenPlayerView);
        // Dismissal restores the status bar and list and hands the player back to the cell.
        mVideoLandscape.setOnDismissListener(fullscreenBackListener);
        mFullScreenOverlay = mFullScreenPlayerView.findViewById(R.id.overlay);
        mFullScreenOverlay.setOnOverlayButtonClicklistener(new VideoImmersionNoNextOverlay.OnOverlayButtonClick() {
            @Override
            public void onNext() {

            }

            @Override
            public void onWxShareClick(View v) {
                // The three share buttons pass fixed channel indexes (4, 8 and 3) through
                // onArticleShare to ShareUtils.doShare.
                onArticleShare(currentSelectedArticle, v, 4);
            }

            @Override
            public void onPYQShareClick(View v) {
                onArticleShare(currentSelectedArticle, v, 8);
            }

            @Override
            public void onQQShareClick(View v) {
                onArticleShare(currentSelectedArticle, v, 3);
            }

            @Override
            public void onReplayClick(View v) {
                // Replay reports cRepeat and restarts the full-screen player.
                reportClickEvent(currentSelectedArticle, "cRepeat");
                mFullScreenPlayerView.play();
            }
        });

        mAutoPlayHelper = new RecyclerViewAutoPlayHelper(getLifecycle(), mRecyclerView) {

            // Picks the player in priority order: the comment overlay, then the landscape layer,
            // then, when enabled, the on-screen cell chosen by the strategy. Otherwise it returns
            // null.
            @Override
            public PlayWidget findPlayWidget() {
                // 评论模式或全屏模式
                if (mCommentsWithVideoHolder != null && mCommentsWithVideoHolder.isShow()) {
                    return mCommentsWithVideoHolder.mVideoPlayerView;
                } else if (mVideoLandscape != null && mVideoLandscape.isShown()) {
                    return mVideoLandscape.getPlayWidget();
                }

                if (mRecyclerStrategy != null && mRecyclerStrategy.isAutoPlayEnable()) { // autoplay enable
                    return mRecyclerStrategy.findTargetPlayWidgetOnScreen();
                }
                return null;
            }

            // Auto-played widgets always get sound.
            @Override
            protected void onAutoPlay(PlayWidget playWidget) {
                super.onAutoPlay(playWidget);
                if(playWidget !=null) {
                    playWidget.setSoundsEnable(true);
                }
                if(playWidget instanceof ImmersionPlayerView2) {
                    ImmersionPlayerView2 widget = (ImmersionPlayerView2)playWidget;
                    // Compared by reference: only the launch article's widget keeps its completed
                    // state. Its getArticle() equals launchArticle, so needSaveComplete is false
                    // and needKeepComplete(true) follows.
                    boolean needSaveComplete = widget.getArticle() != launchArticle;
                    widget.needKeepComplete(!needSaveComplete);
                }
            }

            @Override
            public boolean autoPlayEnable() {
                // Auto-play needs both a resumed screen and loaded data; setDataLoad(false) is
                // used to pause it around rebinds.
                return mIsResume && mDataLoad;
            }

            @Override
            protected void onDestory() {
                super.onDestory();
                // Clears event listeners on the fake player when the helper is destroyed.
                FakePlayer.F.clearEventListeners();
            }
        };

        mRecyclerStrategy = new RecyclerViewStrategy(mAutoPlayHelper, mRecyclerView) {
            @Override
            public PlayWidget findPlayWidgetFromItemView(View itemView) {
                Object object = itemView.getTag();
                if (object instanceof  VideoImmersionCell2) {
                    return ((VideoImmersionCell2) object).playerView;
                }  else if (object instanceof  AdImageImmersionCell2) {
                    return ((AdImageImmersionCell2) object).playerView;
                } else if (object instanceof  AdVideoImmersionCell2) {
                    return ((AdVideoImmersionCell2) object).playerView;
                } else if (object instanceof  AdGdt2ImmersionCell2) {
                    return ((AdGdt2ImmersionCell2) object).fakePlayerView;
                }
                return null;
            }
        };
        // Reports opening the immersion feed with the current video-load configuration name to
        // both statistics services.
        StatService.onEvent(QsbkApp.mContext, "video_immersion", VideoLoadConfig.getName());
        StatSDK.onEvent(QsbkApp.mContext, "video_immersion", VideoLoadConfig.getName());
        if (!isFixedVideoNumber) {// 可翻页开启上下拉
            ptr.setEnableLoadMore(true);
        } else {
            // Index 0 is already on screen and out-of-range values are ignored, so only 1 to
            // size-1 causes a scroll.
            if (initIndex > 0 && initIndex < articles.size()) {
                mRecyclerView.getLayoutManager().scrollToPosition(initIndex);
            }
            ptr.setEnableLoadMore(false);
        }
        keyBoardAdjustHelper = new KeyBoardAdjustHelper(mCommentContainer);

        // 由事件控制ptr是否可加载更多
        RxBusUtils.receive(this, RxBusUtils.Tag.BUS_EVENT_VIMMERSION_SCROLL_CONTENT, new RxBusReceiver<Object>() {
            @Override
            public void receive(Object rx) {
                // Payloads that are not Boolean are ignored, and ptr is checked since the event
                // can arrive at any time.
                if (rx instanceof Boolean) {
                    if (ptr != null) {
                        ptr.setEnableLoadMore((Boolean) rx);
                    }
                }
            }
        });
    }

    /**
     * Prefetches the cover image of the item after pos every time, but passes its video URL to
     * VideoCacheHelper only when it differs from the last one. Example: settling on item 3 twice
     * caches item 4's video once. NO_POSITION or a non-Article next item does nothing.
     */
    private void cacheNextVideoStart(int pos) {
        if(pos == RecyclerView.NO_POSITION) {
            return;
        }
        int nextPos = pos + 1;
        if(nextPos >=0 && nextPos < articles.size() && articles.get(nextPos) instanceof Article) {
            Article nextArticle = (Article) articles.get(nextPos);
            FrescoImageloader.prefetchToBitmapCache(nextArticle.getImageUrl());
            String videoUrl = nextArticle.getVideoUrl();
            if(! TextUtils.equals(lastCacheUrl, videoUrl)) {
                lastCacheUrl = videoUrl;
                VideoCacheHelper.cache(nextArticle.getVideoUrl());
            }
        }
    }

    /**
     * Shows at most one guide per settle, chosen from the stored count, and writes the next count
     * right away so each guide appears only once.
     */
    private void showVideoGuideIfNeed(int pos) {
        if (!showGuide) {
            return;
        }
        int readCount = SharePreferenceUtils.getSharePreferencesIntValue("video_immersive_guide_read_count");
        if (pos != RecyclerView.NO_POSITION
                && readCount <= VIDEO_IMMSERSIVE_GUIDE_MAX_READ_COUNT) { // 最多显示指定次数的引导
            if (readCount <= 0) {
                mScrollUpGuideView = new VideoImmersiveScrollUpGuideView(this).show(this);
                LogUtil.i(TAG2, "onItemShowOnScreenComplete上下滑动引导, position: " + pos);
                SharePreferenceUtils.setSharePreferencesValue("video_immersive_guide_read_count", 1);
            } else if (readCount == 1) {
                mDoubleTapGuideView = new VideoImmersiveDoubleTapGuideView(this).show(this);
                LogUtil.i(TAG2, "onItemShowOnScreenComplete双击点赞引导, position: " + pos);
                SharePreferenceUtils.setSharePreferencesValue("video_immersive_guide_read_count", 2);
            }
        }
    }

    /**
     * Runs once the list is ready, either directly from init or when the enter animation ends. It
     * wires both load-more triggers, builds the footer, requests the first page and enables
     * auto-play.
     */
    void initContent() {
        ptr.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Marks this load as pull-up driven so a successful page also advances to the next
                // item.
                mIsPtrLoadingMore = true;
                loadVideos();
            }
        });

        Drawable d = null;
        try {
            // Wraps an AnimationDrawable loading spinner in a CustomDurationDrawable; any parse
            // failure leaves the footer without this drawable.
            d = Drawable.createFromXml(getResources(),getResources().getXml(R.drawable.anim_loading_tuotuo));
            if (d instanceof AnimationDrawable) {
                d = new CustomDurationDrawable((AnimationDrawable) d, 30);
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e){
            d = null;
        }


        // Scroll-driven paging; see mLastArticleCount for how it avoids repeated empty requests.
        mRecyclerView.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                if (mLastArticleCount != articles.size()) {
                    loadVideos();
                    mLastArticleCount = articles.size();
                }
            }
        });
        ClassicsFooter classicsFooter = new ClassicsFooter(this);
        classicsFooter.setProgressDrawable(d);
        classicsFooter.setPrimaryColor(getResources().getColor(R.color.transparent));
        classicsFooter.setAccentColor(getResources().getColor(R.color.white));
        ptr.setRefreshFooter(classicsFooter);
        // Requests the first page, then allows auto-play so the initial items can start playing.
        loadVideos();
        mAutoPlayHelper.setDataLoad(true);
    }

    /**
     * Handles three kinds of result in order: a picked user for the comment creator (request 87),
     * a picked image (request 126), and share-dialog choices (request 1 from doShare, 2 and 3).
     * Each share-dialog result code maps to one action on currentSelectedArticle.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 87 && resultCode == Activity.RESULT_OK) {
            BaseUserInfo userInfo = (BaseUserInfo) intent.getSerializableExtra("userInfo");
            if (null != userInfo && mCurrentCommentCreator != null) {
                mCurrentCommentCreator.onUserChoose(userInfo);
            }
            return;
        }
        // A cancelled picker clears the image choice. With a non-null intent it also falls into
        // the block below, which returns on an empty paths list.
        if (requestCode == 126 && resultCode == Activity.RESULT_CANCELED) {
            if (mCurrentCommentCreator != null) {
                mCurrentCommentCreator.onImageChoose(null);
            }
        }
        if (requestCode == 126 && intent != null) {
            List<ImageInfo> list = (List<ImageInfo>) intent.getSerializableExtra("paths");
            if (null == list || list.size() == 0)
                return;
            ImageInfo imagePath = list.get(0);
            if (imagePath != null && mCurrentCommentCreator !=null) {
                mCurrentCommentCreator.onImageChoose(imagePath);
                return;
            }
        }

        ShareUtils shareUtils = new ShareUtils();
        // Share-dialog result codes below 1 carry no choice, so nothing follows.
        if (resultCode < 1)
            return;
        if (currentSelectedArticle != null) {
            if (requestCode == 1) {
                // Codes 4 and 8 set onShareProgress, which onResume checks when the screen comes
                // back.
                if (resultCode == 4 || resultCode == 8) {
                    onShareProgress = true;
                }
                if (resultCode == 11) {
                    // Moderation actions apply only while the article is still in this feed's
                    // list.
                    if (articles.contains(currentSelectedArticle)) {
                        delete(currentSelectedArticle);
                    }
                } else if (resultCode == 12) {
                    if (articles.contains(currentSelectedArticle)) {
                        if(currentSelectedArticle!=null){
                            VideoDownloadHelper.downloadVideo(this,currentSelectedArticle);
                        }
                    }
                } else if (resultCode == 13) {
                    if (articles.contains(currentSelectedArticle)) {
                        anonymous(currentSelectedArticle);
                    }
                } else if (resultCode == 14) {
                    if (articles.contains(currentSelectedArticle)) {
                        forbid(currentSelectedArticle);
                    }
                } else if (resultCode == 15) {
                    QiuyouCircleHelper.shareArticle2QiuyouCircle(this, currentSelectedArticle);
                } else if (resultCode == 21) {
                    fake(currentSelectedArticle);
                } else if (resultCode == 7) {
                    // The report screen's result comes back as request 3 and goes to report().
                    startActivityForResult(new Intent(this, qsbk.app.business.report.ReportActivity.class), 3);
                } else {
                    ShareUtils.doShare(resultCode, this, null, currentSelectedArticle,null);
                }

            } else if (requestCode == 2) {
                ShareWeibo.Share(this, currentSelectedArticle.id, resultCode);
            } else if (requestCode == 3) {
                report(currentSelectedArticle, resultCode);
            }

        }
    }
    /**
     * Sends a hide request for the article; on success it removes it from the list and rebinds. A
     * failure only shows the server message.
     */
    private void fake(final Article mArticle) {
        SimpleHttpTask task = new SimpleHttpTask(String.format(Constants.FAKE_ARTICLE, mArticle.id), new SimpleCallBack() {

            @Override
            public void onSuccess(JSONObject json) {
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "隐藏糗事成功！", Toast.LENGTH_SHORT).show();
                articles.remove(mArticle);
                adapter.notifyDataSetChanged();
            }

            public void onFailure(int code, String msg) {
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
        task.setMapParams(new HashMap<String, String>());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the next page URL and starts the request. For the default list beyond page 1 it adds
     * page and the launch article_id. On page 1 with a launch article it adds only article_id. On
     * other URLs beyond page 1 it uses the last Article's id as the cursor. Example: default list,
     * page 2, launch article A gives ?page=2&article_id=A.
     */
    public void loadVideos() {
        // 视频数目固定时不加载更多
        if (isFixedVideoNumber) {
            return;
        }
        LocationHelper.loadCache();

        Uri.Builder builder = requestUrl.buildUpon();
        if (page > FIRST_PAGE && requestUrl != null && requestUrl.toString().startsWith(Constants.VIDEO_IMMERSION_LIST)) {
            builder.appendQueryParameter("page", "" + page);
            if (launchArticle != null) {
                builder.appendQueryParameter("article_id", launchArticle.id);
            }
        } else if (page == FIRST_PAGE && launchArticle != null) {
            builder.appendQueryParameter("article_id", launchArticle.id);
        } else if (page > FIRST_PAGE && articles != null && articles.size() > 0) {
            Object lastObj = articles.get(articles.size() - 1);
            // When the last item is an ad object, no cursor is added.
            if (lastObj instanceof Article ) {
                builder.appendQueryParameter("article_id", ((Article) lastObj).id);
            }
        }

        // Only one request can run at a time, though the URL is built before this check.
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        String url = builder.toString();
        HttpTask task = new HttpTask(url, url, new HttpCallBack() {
            @Override
            public void onSuccess(String result, JSONObject response) {
                try {
                    JSONArray jsonItems = response.getJSONArray("items");
                    // has_more is accepted both as a boolean and as a non-zero integer.
                    boolean hasMore = response.optBoolean("has_more") ||  (response.optInt("has_more", 0) != 0);
                    int oldSize = articles.size();
                    int length = jsonItems.length();
                    // Despite the name this holds the first item, normally the launch article. New
                    // items are skipped when already in the list or when their id matches it.
                    Article lastArticle = null;
                    if (!articles.isEmpty() && articles.get(0) instanceof Article) {
                        lastArticle = (Article) articles.get(0);
                    }
                    for (int i = 0; i < length; i++) {
                        JSONObject articleJson = jsonItems.optJSONObject(i);
                        Article article = null;
                        try {
                            article = Article.createArticle(articleJson);
                        } catch (CytatroException e) {
                            e.printStackTrace();
                        }
                        if (article != null) {
                            if (lastArticle == null && !articles.contains(article)) {
                                articles.add(article);
                            } else if ( lastArticle != null && !articles.contains(article) && !lastArticle.id.equals(article.id)) {
                                //同一文章跳过
                                articles.add(article);
                            }
                        }
                    }
                    // Ads are inserted from oldSize onward, so only the freshly added page gets
                    // them.
                    addGdtVideoAd(oldSize);
                    page++;
                    adapter.notifyDataSetChanged();
                    // Re-enables auto-play 200 ms after the rebind, unless the comment overlay is
                    // showing.
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(mCommentsWithVideoHolder != null && !mCommentsWithVideoHolder.isShow()) {
                                mAutoPlayHelper.setDataLoad(true);
                            }

                        }
                    }, 200);

                    // A pull-up load advances to the next item after 200 ms, and checks the
                    // overlay again at run time in case it opened meanwhile.
                    if(mIsPtrLoadingMore && mCommentsWithVideoHolder != null && !mCommentsWithVideoHolder.isShow()) {
                        ptr.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(mCommentsWithVideoHolder != null && !mCommentsWithVideoHolder.isShow()) {
                                    onNext();
                                }
                            }
                        }, 200);
                    }
                    // New items may now exist after the current position, so the next one is
                    // prefetched.
                    cacheNextVideoStart(curPosition);

                    // Without more data the footer switches to its no-more state; otherwise
                    // load-more finishes as successful.
                    if (!hasMore) {
                        ptr.setNoMoreData(true);
                        ptr.finishLoadMore(0, false, true);
                    } else {
                        ptr.finishLoadMore(0, true, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure("", "数据加载失败");
                    ptr.finishLoadMore(false);
                }
                mIsLoading = false;
                mIsPtrLoadingMore = false;
            }

            @Override
            public void onFailure(String result, String errMsg) {
                // The page counter is left unchanged, so the next trigger asks for the same page.
                ptr.finishLoadMore(0, false, false);
                mIsLoading = false;
                mIsPtrLoadingMore = false;
            }

        });
        task.execute();
    }

    // 插入Immersion视频广告
    private void addGdtVideoAd(int oldSize) {
        if (mImmersionFeedsAd != null) {
            mImmersionFeedsAd.insertQiushiImmersionAd(oldSize, articles);
        }
    }

    /**
     * Asks for confirmation. Item 0 deletes when the network is connected, showing a progress
     * toast, and item 1 dismisses.
     */
    public void delete(final Article mArticle) {
        if (mArticle == null) {
            return;
        }

        final AlertDialog.Builder mListDlg = new AlertDialog.Builder(this).setTitle("刪除此条糗事？")
                .setItems(new String[]{"立即删除", "取消"}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            if (HttpUtils.isNetworkConnected(QsbkApp.getInstance())) {
                                ToastAndDialog.makeNeutralToast(QsbkApp.mContext, "正在删除，请稍候...", Toast.LENGTH_SHORT).show();
                                deleteArticle(mArticle);
                            } else {
                                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else if (which == 1) {
                            dialog.dismiss();
                        }
                    }
                });
        AlertDialog alertDialog = mListDlg.show();
        // Reports the shown dialog to the analytics agent.
        VdsAgent.showAlertDialogBuilder(mListDlg, alertDialog);
    }

    /**
     * On success it removes the first equal list entry, rebinds, and announces the deletion on
     * QiushiArticleBus so other screens can drop it. A fixed list then closes the activity.
     */
    private void deleteArticle(final Article mArticle) {
        String url = String.format(Constants.DELETE_CREATE, mArticle.id);

        SimpleHttpTask task = new SimpleHttpTask(url, new SimpleCallBack() {

            @Override
            public void onSuccess(JSONObject responseInfo) {
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "删除糗事成功！", Toast.LENGTH_SHORT).show();
                for (int i = 0; i < articles.size(); i++) {
                    if (articles.get(i).equals(mArticle)) {
                        articles.remove(mArticle);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                QiushiArticleBus.onArticleDeleted(mArticle);
                if (isFixedVideoNumber) {
                    finish();
                }
            }

            public void onFailure(int code, String msg) {
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
        task.setMapParams(new HashMap<String, String>());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks for confirmation before making the article anonymous, and only sends the request while
     * the network is connected.
     */
    public void anonymous(final Article mArticle) {
        if (mArticle == null) {
            return;
        }

        final AlertDialog.Builder mListDlg = new AlertDialog.Builder(this).setTitle("将此条糗事匿名？")
                .setItems(new String[]{"匿名", "取消"}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            if (HttpUtils.isNetworkConnected(VideoImmersionActivity2.this)) {
                                ToastAndDialog.makeNeutralToast(QsbkApp.mContext, "正在发送请求，请稍候...", Toast.LENGTH_SHORT).show();
                                anonymousArticle(mArticle);
                            } else {
                                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else if (which == 1) {
                            dialog.dismiss();
                        }
                    }
                });
        AlertDialog alertDialog = mListDlg.show();
        VdsAgent.showAlertDialogBuilder(mListDlg, alertDialog);
    }

    /**
     * On success it replaces the author with an anonymous user on the same object, stores it back
     * at its index and rebinds, then re-enables auto-play.
     */
    private void anonymousArticle(final Article mArticle) {
        String url = String.format(Constants.ANONYMOUS_CREATE, mArticle.id);

        SimpleHttpTask task = new SimpleHttpTask(url, new SimpleCallBack() {

            @Override
            public void onSuccess(JSONObject responseInfo) {
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "匿名糗事成功！", Toast.LENGTH_SHORT).show();
                int index = articles.indexOf(mArticle);
                mArticle.user = BaseUserInfo.createAnonymous();
                mArticle.anonymous = true;
                articles.set(index, mArticle);
                adapter.notifyDataSetChanged();

                mAutoPlayHelper.setDataLoad(true);
            }

            public void onFailure(int code, String msg) {
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });

        task.setMapParams(new HashMap<String, String>());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks for confirmation before deleting the article and banning its author, and only sends the
     * request while the network is connected.
     */
    public void forbid(final Article mArticle) {
        if (mArticle == null) {
            return;
        }
        final AlertDialog.Builder mListDlg = new AlertDialog.Builder(this).setTitle("删除该糗事并封禁该用户？")
                .setItems(new String[]{"删除并封禁", "取消"}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            if (HttpUtils.isNetworkConnected(VideoImmersionActivity2.this)) {
                                ToastAndDialog.makeNeutralToast(QsbkApp.mContext, "正在发送请求，请稍候...", Toast.LENGTH_SHORT).show();
                                forbidArticle(mArticle);
                            } else {
                                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else if (which == 1) {
                            dialog.dismiss();
                        }
                    }
                });
        AlertDialog alertDialog = mListDlg.show();
        VdsAgent.showAlertDialogBuilder(mListDlg, alertDialog);
    }

    /**
     * On success it removes the first equal list entry and rebinds; a failure shows the server
     * message.
     */
    private void forbidArticle(final Article mArticle) {
        String url = String.format(Constants.FORBID_CREATE, mArticle.id);

        SimpleHttpTask task = new SimpleHttpTask(url, new SimpleCallBack() {

            @Override
            public void onSuccess(JSONObject responseInfo) {
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "封禁糗事成功！", Toast.LENGTH_SHORT).show();
                for (int i = 0; i < articles.size(); i++) {
                    if (articles.get(i).equals(mArticle)) {
                        articles.remove(mArticle);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }

            public void onFailure(int code, String msg) {
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });

        task.setMapParams(new HashMap<String, String>());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Requires a logged-in user, otherwise it opens login. It records the report, removes the
     * article locally, rebinds, saves the remaining list as JSON under the video cache key, then
     * runs the report handler.
     */
    public void report(Article mArticle, int item) {
        if (mArticle == null) {
            return;
        }
        if (!QsbkApp.isUserLogin()) {
            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "登录后才能举报哦!", Toast.LENGTH_SHORT).show();
            LoginPermissionClickDelegate.startLoginActivity(this);
            return;
        }
        ReportArticle.setReportArticle(mArticle, item);

        for (int i = 0; i < articles.size(); i++) {
            if (articles.get(i).equals(mArticle)) {
                articles.remove(mArticle);
                break;
            }
        }

        adapter.notifyDataSetChanged();
        mAutoPlayHelper.setDataLoad(true);

        FileCache.cacheTextToDiskImmediately(this, "video", CollectionUtils.artilesToJsonString(articles));
        ReportArticle.reportHandler(true);
    }

    /**
     * Coming back from a share (result code 4 or 8) while the cell has not finished and no comment
     * overlay is shown clears the flag and skips re-hiding the status bar.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(!isCellPlayComplete && onShareProgress && mCommentsWithVideoHolder != null && !mCommentsWithVideoHolder.isShow()) {
            onShareProgress = false;
            return;
        }
        // 横屏全屏时回到前台，重新隐藏状态栏
        if (mVideoLandscape != null && mVideoLandscape.isShown()) {
            showImmersionStatus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Releases everything registered in init and initViews: the broadcast receiver, keyboard
     * helper, comment overlay, bottom input and article bus. It also drops the ad helper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mQiuyouRelationChanged != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mQiuyouRelationChanged);
        }
        if(keyBoardAdjustHelper != null) {
            keyBoardAdjustHelper.disable();
        }
        if(mCommentsWithVideoHolder != null) {
            mCommentsWithVideoHolder.onDestory();
        }
        if (bottomOperateHelper != null) {
            bottomOperateHelper.onDestory();
            bottomOperateHelper = null;
        }
        QiushiArticleBus.unregister(this);
        mImmersionFeedsAd = null;
    }

    /**
     * PtrLayout callback; it goes through the same guarded loadVideos as the other triggers.
     */
    @Override
    public void onLoadMore() {
        loadVideos();
    }

    /**
     * Left empty because refresh is disabled on ptr.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * Advances one item when playback ends or after a pull-up load, but not while comments or full
     * screen are showing. Example: first visible 3 with 5 items scrolls to 4; first visible 4
     * gives 5, which is not below 5, so nothing moves.
     */
    @Override
    public void onNext() {
        isCellPlayComplete = false;
        if(mCommentsWithVideoHolder != null && mCommentsWithVideoHolder.isShow()) {
            // 显示评论
            return;
        }

        if(mVideoLandscape != null && mVideoLandscape.isShown()) {
            // 全屏显示
            return;
        }

        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if(layoutManager instanceof  LinearLayoutManager) {
            int curPos =((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            curPos+=1;
            if(adapter.getItemCount() > curPos) {
                mRecyclerView.smoothScrollToPosition(curPos);
            }
        }
    }

    /**
     * Hides the status bar and makes the cell's item the current article, which assumes the item
     * is an Article. For a VideoImmersionCell2 it rotates the player into landscape (-90) with the
     * video duration and points auto-play at the landscape widget. The list is hidden until
     * dismissal.
     */
    @Override
    public void onFullScreen(VideoImmersionBaseCell videoImmersionCell) {
        showImmersionStatus();
        currentSelectedArticle = (Article) videoImmersionCell.getItem();
        if (videoImmersionCell instanceof VideoImmersionCell2) {
            mCurrentPlayCell = (VideoImmersionCell2) videoImmersionCell;
            if (mVideoLandscape != null) {
                mVideoLandscape.goAngle(-90,
                                mCurrentPlayCell.playerView,
                                currentSelectedArticle.getVideoDurationMs());
                mAutoPlayHelper.setPlayingWidget(mVideoLandscape.getPlayWidget());
            }
        }
        ptr.setVisibility(View.INVISIBLE);
    }

    /**
     * Adds the fullscreen and sticky-immersive flags to the existing flags, and lets the window
     * draw into the cutout.
     */
    private void showImmersionStatus() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        CutoutScreenSupport.getInstance().setDisplayCutoutScreen(getWindow());

    }

    /**
     * Clears only the two flags set by showImmersionStatus, keeping the others.
     */
    private void showTrasnparentStatus(){
        View decorView = getWindow().getDecorView();
        // 显示状态栏
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                & ~View.SYSTEM_UI_FLAG_FULLSCREEN & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Reported when the user leaves landscape mode.
     */
    public void reportTrunEvent() {
        ClickReportManager.onReportWithBrowseType("immersive", currentSelectedArticle, "cTurn");
    }

    /**
     * Circle callbacks from OnImmersionHostListener are left empty; this feed shows Article items.
     */
    @Override
    public void onCircleShareStart(CircleArticle circleArticle) {

    }

    @Override
    public void onCircleShareStart(CircleArticle circleArticle, String extra, View view) {

    }

    @Override
    public void goCircleCommentMode(CircleImmersionCell circleImmersionCell) {

    }

    @Override
    public void onCircleShareTo(CircleArticle shareArticle, int shareType) {
    }

    /**
     * Index -1 opens the share dialog; any other index shares directly through that channel.
     */
    @Override
    public void onArticleShare(Article mArticle, View uv, int index) {
        if (index == -1) {
            doShare(mArticle);
            return;
        }
        ShareUtils.doShare(index, this, null, mArticle,null);
    }

    /**
     * Stores the article so the dialog's result, which comes back as request code 1, acts on it.
     * The collected state comes from the app-wide collection ids.
     */
    void doShare(Article mArticle) {
        boolean isCollect = QsbkApp.allCollection.contains(mArticle.id);

        currentSelectedArticle = mArticle;

        ShareUtils.openShareDialog(null, this, 1, isCollect, currentSelectedArticle,null);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * The bottom input first consumes back to close its keyboard or panels, then normal back
     * handling runs.
     */
    @Override
    public void onBack() {
        if (bottomOperateHelper != null && bottomOperateHelper.onBack()) {
            // 相应软键盘的回调
            return;
        }

        onBackPressed();
    }

    /**
     * Back closes the comment overlay first, then landscape mode, and only then leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (mCommentsWithVideoHolder != null && mCommentsWithVideoHolder.onBack()) {
            return;
        } else if (mVideoLandscape != null && mVideoLandscape.isShown()){
            mVideoLandscape.goPortraitAndGone();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void goCommentMode(final VideoImmersionCell2 holder) {
        // The list is hidden with alpha, not visibility, so it stays laid out. The onHide callback
        // sets alpha back to 1.
        ptr.setAlpha(0);
        mCurrentPlayCell = holder;
        mCommentsWithVideoHolder.bindArticleAndShow(holder);
        mAutoPlayHelper.setPlayingWidget(mCommentsWithVideoHolder.mVideoPlayerView);
    }

    /**
     * Reverses onFullScreen: shows the status bar and list, moves the player back into the cell,
     * resumes auto-play there and hides the container. It then reports cTurn.
     */
    VideoLandscape.OnDismissListener fullscreenBackListener = new VideoLandscape.OnDismissListener() {
        @Override
        public void onDismiss(QBPlayerView player) {
            showTrasnparentStatus();

            ptr.setVisibility(View.VISIBLE);

            if (mCurrentPlayCell !=null && mFullScreenPlayerView !=null) {
                QBPlayerView.switchPlayerToTarget(mFullScreenPlayerView, mCurrentPlayCell.playerView);
                mAutoPlayHelper.setPlayingWidget(mCurrentPlayCell.playerView);
            }
            if(mFullScreenContainer != null) {
                mFullScreenContainer.setVisibility(View.INVISIBLE);
            }

            reportTrunEvent();
        }

    };

    @Override
    public void onArticleUpdate(Article article, Object source) {
        // indexOf matches through Article.equals, so the list's own instance is updated in place
        // before rebinding.
        int index = articles.indexOf(article);
        if (index >= 0) {
            Object itemArticle = articles.get(index);
            if (itemArticle instanceof Article) {
                ((Article) itemArticle).updateWith(article);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the launch cover in transitionView while the list stays hidden, then animates from the
     * preview bounds to full size. The image, black background and list alpha run for the same
     * duration. initContent waits for the animation's end.
     */
    private void prepareEnterAnim() {
        inActivityTransition = true;
        String imageUrl = launchArticle.getImageUrl();
        transitionView.setAfterScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        FrescoImageloader.displayImage(transitionView, imageUrl);
        transitionView.setVisibility(View.VISIBLE);
        ptr.setVisibility(View.INVISIBLE);
        ptr.setAlpha(0);

        transitionView.setBackgroundColor(getResources().getColor(R.color.transparent));
        if (preVisibleBounds != null) {
            transitionView.setPreVisibleBounds(preVisibleBounds);
        }

        transitionView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so the setup runs on the first draw only, after the view has
                // been measured.
                transitionView.getViewTreeObserver().removeOnPreDrawListener(this);
                int[] location = new int[2];
                // endBounds spans the view's measured width and height from (0,0), since location
                // stays zeroed.
                endBounds = new Rect(location[0], location[1], location[0] + transitionView.getMeasuredWidth(),
                        location[1] + transitionView.getMeasuredHeight());
                if(preLocation != null) {
                    transitionView.setPreBounds(preLocation);
                }
                transitionView.setAfterBounds(endBounds);
                transitionView.setPreScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                transitionView.setOnEnterAnimListener(new TransitionDraweeView.SimpleAnimationListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // The list becomes visible when the image starts moving, and its alpha
                        // then follows the animated fraction.
                        ptr.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The list takes over from the image only after the animation, and loading
                        // starts then.
                        transitionView.setVisibility(View.INVISIBLE);
                        inActivityTransition = false;
                        initContent();
                    }

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        super.onAnimationUpdate(animation);
                        ptr.setAlpha(animation.getAnimatedFraction());

                    }
                });
                transitionView.startEnterAnim();
                // 显示背景
                ObjectAnimator backgroundColor = ObjectAnimator.ofObject(transitionView,"backgroundColor", new ArgbEvaluator(),
                        0, Color.BLACK);
                backgroundColor.setDuration(transitionView.getAnimDuration());
                backgroundColor.start();

                // 内容区域
                ptr.animate().alpha(1).setDuration(transitionView.getAnimDuration()).start();
                // Returning true lets this first frame draw.
                return true;
            }
        });
    }

    /**
     * Reports a click event under the immersive browse type.
     */
    public static void reportClickEvent(Article article, String evnetName) {
        ClickReportManager.onReportWithBrowseType("immersive", article, evnetName);
    }
}
