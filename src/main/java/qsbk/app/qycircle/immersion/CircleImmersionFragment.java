/*
 * Shows a vertically paged, full-screen feed of circle video posts: the feed starts with the
 * article passed in and grows page by page from a URL. Items live in mDataSource, which the
 * adapter renders and which the load callbacks and the article bus events change. Each time the
 * list settles on an item, that cell is told it is on screen and the next item's video is
 * pre-cached. One auto-play helper picks which player runs: the comment panel's player first, then
 * the landscape full-screen player, then the on-screen list item. The player is moved between
 * these views with switchPlayerToTarget when each mode is entered and left, and cells call back
 * through the host interface for comments, full screen, sharing, next and back.
 */
package qsbk.app.qycircle.immersion;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;
import com.cytatro.statsdk.StatSDK;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.CircleCommentsWithVideoHolder;
import qsbk.app.ad.feedsad.ImmersionFeedsAd;
import qsbk.app.adapter.VideoImmersionAdapter2;
import qsbk.app.business.media.common.autoplay.RecyclerViewAutoPlayHelper;
import qsbk.app.business.media.common.autoplay.strategy.RecyclerViewStrategy;
import qsbk.app.business.media.video.FakePlayer;
import qsbk.app.business.media.video.PlayWidget;
import qsbk.app.business.media.video.QBPlayerView;
import qsbk.app.business.media.video.RotateAnimLayout;
import qsbk.app.business.media.video.cache.VideoCacheHelper;
import qsbk.app.business.mission.ArticleReadMission;
import qsbk.app.business.share.ShareUtils;
import qsbk.app.common.cutoutscreen.CutoutScreenSupport;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.http.HttpTask;
import qsbk.app.common.otto.RxBusReceiver;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.widget.BaseCell;
import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.common.widget.CustomDurationDrawable;
import qsbk.app.common.widget.KeyBoardAdjustHelper;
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
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.qycircle.base.BaseQiuyouquanFragment;
import qsbk.app.qycircle.base.utils.CircleArticleBus;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.VideoLoadConfig;

public class CircleImmersionFragment extends BaseQiuyouquanFragment implements CircleArticleBus.OnArticleUpdateListener, OnImmersionHostListener {
    private Uri mUri;
    /**
     * Next page number to request; starts at 1 and grows by one only after a response whose "data"
     * array parsed.
     */
    private int page = 1;
    FitSystemWindowRecyclerView mRecyclerView;
    VideoImmersionAdapter2 mAdapter;
    /**
     * Untyped list shared with the adapter; entries are checked with instanceof before use, and
     * only CircleArticle entries with a video are added by loading.
     */
    private List mDataSource = new ArrayList<>();
    /**
     * Adapter position of the item most recently shown, updated on every show event rather than
     * only when scrolling settles.
     */
    private int curPosition;
    /**
     * Guards loadVideos against a second request while one is in flight; cleared at the start of
     * both HTTP callbacks.
     */
    private boolean mIsLoading;
    private ImmersionFeedsAd mImmersionFeedsAd;
    CircleCommentsWithVideoHolder mCircleCommentsWithHolder;
    KeyBoardAdjustHelper keyBoardAdjustHelper;

    private CircleArticle mSelectedCircle;
    /**
     * Cell whose player was last moved into the comment panel or landscape view, so the player can
     * be moved back to it when that mode ends.
     */
    private VideoImmersionBaseCell mCurrentPlayCell;
    private ViewGroup mCommentContainer;
    private QBPlayerView mFullScreenPlayerView;
    private RotateAnimLayout mFullScreenLayout;
    private VideoLandscape mVideoLandscape;
    SmartRefreshLayout mPtr;
    private View mFullScreenContainer;

    private RecyclerViewAutoPlayHelper mAutoPlayHelper;
    private RecyclerViewStrategy mRecyclerStrategy;
    private VideoImmersionNoNextOverlay mFullScreenOverlay;
    private View reverse;
    /**
     * Last top system inset, kept so the adapter can be given it when it is created later in
     * initViews.
     */
    private int mInsetTop;

    /**
     * Packs the feed URL and seed article under the "url" and "circle" keys that onCreate reads
     * back.
     */
    public static CircleImmersionFragment newInstance(String url, CircleArticle article) {
        CircleImmersionFragment fragment = new CircleImmersionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putSerializable("circle", article);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The URL is stored once and reused for every page; loadVideos only appends the page
        // parameter.
        mUri = Uri.parse(getArguments().getString("url"));

        mCurrentArticle = (CircleArticle) getArguments().getSerializable("circle");
        // The seed article becomes item 0, so it can be shown before any network response arrives;
        // duplicates of it from the server are skipped by the contains check in loadVideos.
        if (mCurrentArticle != null) mDataSource.add(mCurrentArticle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_circle_immersion, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the adapter's cell top padding equal to the status bar inset, so cell content
        // clears the system bar.
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                int top = insets.getSystemWindowInsetTop();
                mInsetTop = top;
                mAdapter.setCellTopPadding(top);
                return insets;
            }
        });
        ViewCompat.requestApplyInsets(view);
        // initViews creates mAdapter and hands it mInsetTop, so an inset value stored before this
        // call is not lost.
        initViews(view);

        // Registration here is paired with unregister in onDestroyView, so bus updates only reach
        // this fragment while its views exist.
        CircleArticleBus.register(this);
    }

    @Override
    public void onDestroyView() {
        CircleArticleBus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both helpers were created in initViews; the null checks cover a fragment destroyed
        // before its view was built.
        if (keyBoardAdjustHelper != null) keyBoardAdjustHelper.disable();
        if (mCircleCommentsWithHolder != null)
            mCircleCommentsWithHolder.onDestory();
        mImmersionFeedsAd = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first page is requested once the activity exists; later pages come from the
        // load-more listener.
        loadVideos();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void initViews(View view) {
        RxBusUtils.receive(this, RxBusUtils.Tag.BUS_EVENT_VIMMERSION_VIDEO_COMMENT_CLICK_SHOW_OR_HIDE, new RxBusReceiver<Object>() {
            @Override
            public void receive(Object object) {
                boolean commentShow = object instanceof Boolean;
            }
        });
        mCommentContainer = view.findViewById(R.id.drag_layout);
        // The comment panel is built inside the drag_layout container and gets this fragment as
        // its host.
        mCircleCommentsWithHolder = new CircleCommentsWithVideoHolder(getActivity(), mCommentContainer, this);
        mCircleCommentsWithHolder.init();
        mCircleCommentsWithHolder.setOnCommentModeVisibleListener(new CircleCommentsWithVideoHolder.OnCommentModeVisibleListener() {
            @Override
            public void onVisible() {
            }

            @Override
            public void onHide() {
                // Comment mode hides the list by setting its alpha to 0 in goCircleCommentMode;
                // restoring it here makes the list visible again.
                mPtr.setAlpha(1f);
                if (mCurrentPlayCell != null) {
                    // Moves playback from the panel's player back into the cell that opened
                    // comment mode, then tells the auto-play helper which widget is now playing.
                    QBPlayerView.switchPlayerToTarget(mCircleCommentsWithHolder.mVideoPlayerView, mCurrentPlayCell.getPlayWidget());
                    mAutoPlayHelper.setPlayingWidget(mCurrentPlayCell.getPlayWidget());
                }
            }
        });

        mRecyclerView = view.findViewById(R.id.pullToRefreshView);

        // A linear layout manager is needed by onNext, which only scrolls when the manager is a
        // LinearLayoutManager.
        mRecyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(getContext()));
        mAdapter = new VideoImmersionAdapter2(mDataSource, this);
        mAdapter.setCellTopPadding(mInsetTop);
        mRecyclerView.setAdapter(mAdapter);

        //使用PagerSnapHelper实现RecyclerView分页滚动效果
        PagerSnapHelper pageSnapHelper = new PagerSnapHelper();
        pageSnapHelper.attachToRecyclerView(mRecyclerView);

        // Fires onItemShowOnScreen on each show and onItemShowOnScreenComplete when an item has
        // settled as the single visible item.
        SingleItemShowOnScreenSupport.addTo(mRecyclerView).setOnSingleItemShowOnScreenListener(new SingleItemShowOnScreenSupport.OnSingleItemShowOnScreenListener() {
            @Override
            public void onItemShowOnScreenComplete(RecyclerView recyclerView, int firstVisiblePosition) {
                // The holder can be null or of another type when the position has no bound view;
                // then only the pre-cache step below runs.
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(firstVisiblePosition);
                if (holder instanceof BaseRecyclerCell.CellViewHoler) {
                    BaseCell cell = ((BaseRecyclerCell.CellViewHoler) holder).cell;
                    //不是视频cell时结束阅读任务计时
                    if (!(cell instanceof VideoImmersionCell2)) {
                        ArticleReadMission.getInstance().readStop();
                    }
                    if (cell instanceof BaseCell) cell.onShowOnScreen(cell.getCellView());
                }

                // Pre-fetches the following item's video as soon as this one settles, so paging
                // forward can start quickly.
                cacheNextVideoStart(firstVisiblePosition);
            }

            @Override
            public void onItemShowOnScreen(RecyclerView recyclerView, final int firstVisiblePosition) {
                curPosition = firstVisiblePosition;
            }
        });

        mPtr = view.findViewById(R.id.pullToRefreshView1);
        // On cutout screens the comment container stops fitting system windows; on other screens
        // the panel's back button is pushed down by the status bar height instead.
        ViewCompat.setOnApplyWindowInsetsListener(mPtr, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                if (CutoutScreenSupport.getInstance().isCutoutScreen(getActivity().getWindow())) {
                    mCommentContainer.setFitsSystemWindows(false);
                } else {
                    if (mCircleCommentsWithHolder != null) {
                        mCircleCommentsWithHolder.setBackViewTopMargin(insets.getSystemWindowInsetTop());
                    }
                }
                // Repeats the cell padding update, because these insets can arrive separately from
                // the root view's listener.
                mAdapter.setCellTopPadding(insets.getSystemWindowInsetTop());
                return insets;
            }
        });

        // Pull-to-refresh is off for good; load-more starts off here and is switched on again at
        // the end of initViews.
        mPtr.setEnableRefresh(false);
        mPtr.setEnableLoadMore(false);
        mPtr.setEnableOverScrollBounce(false);
        mPtr.setEnableOverScrollDrag(false);
        mPtr.setEnableAutoLoadMore(false);

        mPtr.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more reuses the same request path as the first load; the mIsLoading guard
                // stops overlapping requests.
                loadVideos();
            }
        });

        mPtr.setBackgroundResource(R.color.black);

        Drawable footerDrawable = null;
        try {
            // Any failure while inflating the loading animation leaves footerDrawable null, and
            // the footer is still installed with that value.
            footerDrawable = Drawable.createFromXml(getResources(), getResources().getXml(R.drawable.anim_loading_tuotuo));
            if (footerDrawable instanceof AnimationDrawable)
                footerDrawable = new CustomDurationDrawable(((AnimationDrawable) footerDrawable), 30);//控制刷新的转速

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            footerDrawable = null;
        } catch (IOException e) {
            e.printStackTrace();
            footerDrawable = null;
        } catch (Exception e) {
            footerDrawable = null;
        }
        mPtr.setRefreshFooter(new ClassicsFooter(getActivity()).setProgressDrawable(footerDrawable).setPrimaryColor(getResources().getColor(R.color.transparent)).setAccentColor(getResources().getColor(R.color.white)));

        // Views for landscape full screen; VideoLandscape below drives them as one unit.
        mFullScreenContainer = view.findViewById(R.id.full_screen_container);
        mFullScreenLayout = view.findViewById(R.id.full_screen_layout);
        mFullScreenPlayerView = view.findViewById(R.id.full_screen_play_view);
        // Both the rotate and flip buttons leave landscape the same way the back key does.
        View.OnClickListener v = view1 -> {
            mVideoLandscape.goPortraitAndGone();
        };
        reverse = view.findViewById(R.id.rorate_reverse);
        reverse.setOnClickListener(v);
        view.findViewById(R.id.flip_reverse).setOnClickListener(v);
        mVideoLandscape = new VideoLandscape(mFullScreenContainer, mFullScreenLayout, mFullScreenPlayerView);
        // fullscreenBackListener is a field initializer, so it already exists here even though it
        // is declared further down.
        mVideoLandscape.setOnDismissListener(fullscreenBackListener);

        mFullScreenOverlay = mFullScreenPlayerView.findViewById(R.id.overlay);
        // Only replay has an effect; it restarts the full-screen player in place.
        mFullScreenOverlay.setOnOverlayButtonClicklistener(new VideoImmersionNoNextOverlay.OnOverlayButtonClick() {
            @Override
            public void onReplayClick(View v) {
                mFullScreenPlayerView.play();
            }

            @Override
            public void onWxShareClick(View v) {

            }

            @Override
            public void onPYQShareClick(View v) {

            }

            @Override
            public void onQQShareClick(View v) {

            }

            @Override
            public void onNext() {

            }
        });

        // The helper is tied to the fragment lifecycle and asks findPlayWidget each time it
        // chooses what to play.
        mAutoPlayHelper = new RecyclerViewAutoPlayHelper(getLifecycle(), mRecyclerView) {

            @Override
            public PlayWidget findPlayWidget() {
                // The order decides the winner when several modes could apply: an open comment
                // panel beats landscape, and landscape beats the list.
                if (mCircleCommentsWithHolder != null && mCircleCommentsWithHolder.isShow()) {
                    return mCircleCommentsWithHolder.mVideoPlayerView;
                } else if (mVideoLandscape != null && mVideoLandscape.isShown()) {
                    return mVideoLandscape.getPlayWidget();
                } else if (mRecyclerStrategy != null && mRecyclerStrategy.isAutoPlayEnable()) {
                    return mRecyclerStrategy.findTargetPlayWidgetOnScreen();
                }
                return null;
            }

            @Override
            protected void onAutoPlay(PlayWidget widget) {
                super.onAutoPlay(widget);
                if (widget != null) {
                    // Every widget chosen by auto-play starts with sound on.
                    widget.setSoundsEnable(true);
                }
                if (widget instanceof ImmersionPlayerView2) {
                    ImmersionPlayerView2 playerView = (ImmersionPlayerView2) widget;

                }
            }

            @Override
            public boolean autoPlayEnable() {
                // Auto-play waits until the fragment is resumed and a load callback has called
                // setDataLoad(true); a failed load also calls it, so the seed article can still
                // play.
                return mIsResume && mDataLoad;
            }

            @Override
            protected void onDestory() {
                super.onDestory();
                // Removes listeners registered on the shared FakePlayer.F instance when the helper
                // is destroyed.
                FakePlayer.F.clearEventListeners();
            }
        };
        mRecyclerStrategy = new RecyclerViewStrategy(mAutoPlayHelper, mRecyclerView) {
            @Override
            public PlayWidget findPlayWidgetFromItemView(View itemView) {
                // Each item view's tag holds its cell, and each supported cell type exposes its
                // own player field; any other tag gives no target.
                Object tag = itemView.getTag();
                if (tag instanceof VideoImmersionCell2) {
                    VideoImmersionCell2 imCell = (VideoImmersionCell2) tag;
                    return imCell.playerView;
                } else if (tag instanceof AdImageImmersionCell2) {
                    AdImageImmersionCell2 imgAd = (AdImageImmersionCell2) tag;
                    return imgAd.playerView;
                } else if (tag instanceof AdVideoImmersionCell2) {
                    AdVideoImmersionCell2 videoAd = (AdVideoImmersionCell2) tag;
                    return videoAd.playerView;
                } else if (tag instanceof AdGdt2ImmersionCell2) {
                    AdGdt2ImmersionCell2 videoGdt = (AdGdt2ImmersionCell2) tag;
                    // The GDT ad cell supplies fakePlayerView in place of a regular playerView.
                    return videoGdt.fakePlayerView;
                } else if (tag instanceof CircleImmersionCell) {
                    CircleImmersionCell circleCell = (CircleImmersionCell) tag;
                    return circleCell.playerView;
                }
                return null;
            }
        };

        // Reports one "video_immersion" event, labelled with the current video load config name,
        // to each statistics SDK.
        StatService.onEvent(QsbkApp.mContext, "video_immersion", VideoLoadConfig.getName());
        StatSDK.onEvent(QsbkApp.mContext, "video_immersion", VideoLoadConfig.getName());
        mPtr.setEnableLoadMore(true);

        // Keeps the comment container positioned when the soft keyboard shows; disabled in
        // onDestroy.
        keyBoardAdjustHelper = new KeyBoardAdjustHelper(mCommentContainer);

        // Other components can turn load-more on or off by posting a Boolean on this tag; other
        // payload types are ignored.
        RxBusUtils.receive(this, RxBusUtils.Tag.BUS_EVENT_VIMMERSION_SCROLL_CONTENT, new RxBusReceiver<Object>() {
            @Override
            public void receive(Object object) {
                if (object instanceof Boolean && mPtr != null) {
                    mPtr.setEnableLoadMore((boolean) object);
                }
            }
        });
    }

    VideoLandscape.OnDismissListener fullscreenBackListener = new VideoLandscape.OnDismissListener() {
        @Override
        public void onDismiss(QBPlayerView playerView) {
            // Clears the full-screen flags set by showImmersionStatus before the list is shown
            // again.
            showTrasnparentStatus();
            mPtr.setVisibility(View.VISIBLE);
            mPtr.setAlpha(1f);
            if (mFullScreenContainer != null) {
                mFullScreenContainer.setVisibility(View.INVISIBLE);
            }
            mPtr.setVisibility(View.VISIBLE);
            if (mCurrentPlayCell != null && mFullScreenPlayerView != null) {
                // Hands playback from the full-screen player back to the cell that entered
                // landscape, then makes that cell's widget the playing one for auto-play.
                QBPlayerView.switchPlayerToTarget(mFullScreenPlayerView, mCurrentPlayCell.getPlayWidget());
                mAutoPlayHelper.setPlayingWidget(mCurrentPlayCell.getPlayWidget());
            }
        }
    };

    public void loadVideos() {
        if (mIsLoading) return;
        mIsLoading = true;

        // With no URL there is nothing to request.
        if (mUri == null) return;

        // Adds the page number to the base URL, e.g. for page 2 the request is the base URL with
        // page=2 appended.
        String videoLoadUrl = mUri.buildUpon().appendQueryParameter("page", String.valueOf(page)).build().toString();
        new HttpTask(videoLoadUrl, videoLoadUrl, new HttpCallBack() {
            @Override
            public void onSuccess(String url, JSONObject result) {
                mIsLoading = false;
                // The callback can arrive after the fragment is removed or detached; returning here
                // skips touching views, but the busy flag is already cleared so a later load can run.
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONArray articleArray = result.getJSONArray("data");
                    // Accepts either a JSON boolean or a number: "has_more": true passes through
                    // optBoolean, while "has_more": 1 makes optBoolean false but optInt 1, so
                    // hasMore is true either way.
                    boolean hasMore = result.optBoolean("has_more") || result.optInt("has_more", 0) != 0;
                    for (int i = 0, len = articleArray.length(); i < len; i++) {
                        JSONObject jsonObject = articleArray.optJSONObject(i);
                        Object article = CircleArticle.parseJson(jsonObject);
                        // Items are skipped when parsing returns null, when contains (which uses
                        // the article's equals) finds an existing match, or when the article has
                        // no video.
                        if (article != null && !mDataSource.contains(article) && article instanceof CircleArticle && ((CircleArticle) article).video != null)
                            mDataSource.add(article);
                    }
                    // If "data" is missing, getJSONArray throws before this line, so page stays
                    // the same and the same page is requested next time.
                    page++;
                    mAdapter.notifyDataSetChanged();

                    // The footer's loading state is always finished; load-more stays on only while
                    // the server reports more pages.
                    if (hasMore) {
                        mPtr.setEnableLoadMore(true);
                        mPtr.finishLoadMore();
                    } else {
                        mPtr.finishLoadMore();
                        mPtr.setEnableLoadMore(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures go through the same path as network failures: a toast and the
                    // footer's loading state finished.
                    onFailure("", "数据加载失败");
                }
                // Runs after success or a parse failure, so auto-play can start once any response
                // has been handled.
                mAutoPlayHelper.setDataLoad(true);
            }

            @Override
            public void onFailure(String url, String error) {
                mIsLoading = false;
                if (!isAdded()) {
                    return;
                }
                ToastAndDialog.makeNegativeToast(getContext(), error).show();

                mPtr.finishLoadMore();
                // Marks data as loaded even on failure, so items already in the list, such as the
                // seed article, can still auto-play.
                mAutoPlayHelper.setDataLoad(true);

            }
        }).execute();
    }

    @Override
    public void goCommentMode(VideoImmersionCell2 cell) {
    }

    @Override
    public void goCircleCommentMode(CircleImmersionCell cell) {
        // The list is hidden by alpha rather than visibility, so its layout stays in place while
        // the comment panel shows the video.
        mPtr.setAlpha(0f);
        mCurrentPlayCell = cell;
        mCircleCommentsWithHolder.bindArticleAndShow(cell);
        // The comment panel's player becomes the playing widget, matching findPlayWidget's first
        // choice while the panel is shown.
        mAutoPlayHelper.setPlayingWidget(mCircleCommentsWithHolder.mVideoPlayerView);
    }

    @Override
    public void onNext() {
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager slm = (LinearLayoutManager) lm;
            // Moves one item past the first visible position, e.g. first visible 3 scrolls to 4
            // only when the adapter has at least 5 items; on the last item nothing happens.
            int firstPosition = slm.findFirstVisibleItemPosition();
            firstPosition += 1;
            if (mAdapter != null && mAdapter.getItemCount() > firstPosition)
                mRecyclerView.smoothScrollToPosition(firstPosition);
        }

    }

    @Override
    public void onFullScreen(VideoImmersionBaseCell cell) {
        // The full-screen system UI flags are set for any cell, but only a CircleImmersionCell
        // goes on into landscape.
        showImmersionStatus();
        if (cell instanceof CircleImmersionCell) {
            mSelectedCircle = (CircleArticle) cell.getItem();
            mCurrentPlayCell = cell;

            if (mVideoLandscape != null) {
                // Rotates the cell's player by -90 degrees into the landscape view and passes the
                // video duration in milliseconds.
                mVideoLandscape.goAngle(-90, mCurrentPlayCell.getPlayWidget(), mSelectedCircle.video.getDurationMS());
                mAutoPlayHelper.setPlayingWidget(mVideoLandscape.getPlayWidget());
            }
        }
    }

    @Override
    public void onBack() {
        getActivity().onBackPressed();
    }

    @Override
    public void onCircleShareTo(CircleArticle item, int type) {
        ShareUtils.doShare(type, getActivity(), CircleImmersionFragment.this, item);
    }

    /**
     * 判断是否已经拦截了
     *
     * @return 已处理返回事件时为true
     */
    public boolean onBackPressed() {
        // The comment panel gets the back event first; then open landscape is closed; false lets
        // the activity handle back itself.
        if (mCircleCommentsWithHolder != null && mCircleCommentsWithHolder.onBack())
            return true;
        if (mVideoLandscape != null && mVideoLandscape.isShown()) {
            mVideoLandscape.goPortraitAndGone();
            return true;
        }
        return false;
    }


    private void showImmersionStatus() {
        View decorView = getActivity().getWindow().getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        // ORs in the flags so the other system UI bits already set on the decor view are kept.
        systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(systemUiVisibility);
        CutoutScreenSupport.getInstance().setDisplayCutoutScreen(getActivity().getWindow());
    }

    private void showTrasnparentStatus() {
        View decorView = getActivity().getWindow().getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        // Clears only the two flags set by showImmersionStatus and leaves any other bits alone.
        systemUiVisibility &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
        systemUiVisibility &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(systemUiVisibility);
    }

    @Override
    public void onArticleCreate(CircleArticle article) {
    }

    @Override
    public void onArticleUpdate(CircleArticle article) {
        // Updates the first item with a matching id in place and returns without notifying the
        // adapter.
        if (mDataSource == null || mDataSource.size() == 0) return;
        for (int i = 0; i < mDataSource.size(); i++) {
            Object o = mDataSource.get(i);
            if (o instanceof CircleArticle) {
                CircleArticle ca = (CircleArticle) o;
                if (TextUtils.equals(ca.id, article.id)) {
                    ca.updateWith(article);
                    return;
                }
            }
        }
    }

    @Override
    public void onArticleDelete(CircleArticle article) {
        if (mDataSource == null || mDataSource.size() == 0) return;
        // Removes only the first item with a matching id; the adapter is notified after the loop
        // even when nothing matched.
        for (int i = 0; i < mDataSource.size(); i++) {
            Object o = mDataSource.get(i);
            if (o instanceof CircleArticle) {
                CircleArticle ca = (CircleArticle) o;
                if (TextUtils.equals(ca.id, article.id)) {
                    mDataSource.remove(ca);
                    break;
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onArticleShare(Article article, View view, int shareType) {
    }

    private void cacheNextVideoStart(int currentPos) {
        // Treats the adapter position as an index into mDataSource, e.g. position 2 in a 3-item
        // list gives next index 3, which is out of range, so nothing is cached.
        int nextIndex = currentPos + 1;
        if (nextIndex < 0 || nextIndex >= mDataSource.size()) return;
        Object next = mDataSource.get(nextIndex);
        // Only circle articles are cached; other entries at the next index are skipped.
        if (!(next instanceof CircleArticle)) return;
        String nextVideoURL = ((CircleArticle) next).getVideoUrl();
        VideoCacheHelper.cache(nextVideoURL);
    }

}
