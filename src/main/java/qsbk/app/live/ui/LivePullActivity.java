package qsbk.app.live.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;
import qsbk.app.live.presenter.RecommendAnchorPresenter;
import qsbk.app.live.ui.live.LiveFollowDialog;
import qsbk.app.live.widget.FollowTipsDialog;
import qsbk.app.live.widget.live.LivePullEndDialog;

/**
 * Watching a live room: loads the room detail, plays the anchor's stream on the texture view and
 * joins the room's message channel.
 */
@com.alibaba.android.arouter.facade.annotation.Route(path = qsbk.app.core.arouter.ARouterConstants.Path.Live.DETAIL)
public class LivePullActivity extends LiveBaseActivity implements TextureView.SurfaceTextureListener {
    public static final int FROM_NORMAL = 0;
    public static final int FROM_PUSH = 1;

    public int from = FROM_NORMAL;
    public String stSource;
    public int tapIndex;
    private String mLiveUserId;
    private long mLiveUserSource = 2;
    private String mLivePlatformId;

    private MediaPlayer mPlayer;
    private Surface mSurface;
    private LivePullEndDialog mLiveEndDialog;
    private RecommendAnchorPresenter mRecommendAnchorPresenter;

    public static void launch(Context context, CommonVideo live) {
        Intent intent = new Intent(context, LivePullActivity.class);
        intent.putExtra("live", live);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Context context, String liveUserId, long liveUserSource, String livePlatformId, String stSource) {
        Intent intent = new Intent(context, LivePullActivity.class);
        intent.putExtra("liveUserId", liveUserId);
        intent.putExtra("liveUserSource", liveUserSource);
        intent.putExtra("livePlatformId", livePlatformId);
        intent.putExtra("stSource", stSource);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_pull_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        if (mCameraView != null) {
            mCameraView.setSurfaceTextureListener(this);
        }
        // The capture button opens the clip and screenshot panel.
        findViewById(R.id.btn_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCapturePresenter.show();
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getIntExtra("from", FROM_NORMAL);
            mLive = (CommonVideo) intent.getSerializableExtra("live");
            mLiveUserId = intent.getStringExtra("liveUserId");
            mLiveUserSource = intent.getLongExtra("liveUserSource", 2L);
            mLivePlatformId = intent.getStringExtra("livePlatformId");
            stSource = intent.getStringExtra("stSource");
            tapIndex = intent.getIntExtra("tapIndex", 0);
        }
        if (mLive == null && TextUtils.isEmpty(mLiveUserId) && TextUtils.isEmpty(mLivePlatformId)) {
            finish();
            return;
        }
        super.initData();
        if (mLive != null && mLive.isValidLive()) {
            toLoadLive();
        }
        loadLiveData();
    }

    private void loadLiveData() {
        final Map<String, String> params = new HashMap<>();
        if (mLive != null && mLive.author != null) {
            params.put("creator_id", String.valueOf(mLive.author.getOriginId()));
            params.put("creator_source", String.valueOf(mLive.author.getOrigin()));
        } else {
            params.put("creator_id", !TextUtils.isEmpty(mLiveUserId) ? mLiveUserId : mLivePlatformId);
            params.put("creator_source", Long.toString(mLiveUserSource));
        }
        AppUtils.getInstance().getUserInfoProvider().networkRequest("liveDetail", params, new Callback() {
            @Override
            public Map<String, String> getParams() {
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                CommonVideo live = response.getResponse(new TypeToken<CommonVideo>() {
                });
                if (live == null || isFinishing()) {
                    return;
                }
                boolean firstLoad = mLive == null || !mLive.isValidLive();
                if (live.share == null && mLive != null) {
                    live.share = mLive.share;
                }
                // A follow made while the detail was on its way stands.
                if (live.author != null && mLive != null && mLive.author != null && mLive.author.is_follow) {
                    live.author.is_follow = true;
                }
                mLive = live;
                if (mLiveRoom != null && mLiveRoom.roomID <= 0) {
                    mLiveRoom.roomID = mLive.room_id;
                }
                if (firstLoad) {
                    toLoadLive();
                }
            }

            @Override
            public void onFailed(int code, String reason) {
                if (code == -1500) {
                    showLiveEndLayout();
                } else {
                    ToastUtil.Short(reason);
                }
            }
        });
    }

    private void toLoadLive() {
        mLiveStreamId = mLive.stream_id;
        mOnlineUserCount = Math.max(1, mLive.visitors_count);
        tvName.setText(mLive.getAuthorName());
        ivAvatar.setImageURI(mLive.getAuthorAvatar());
        if (!TextUtils.isEmpty(mLive.getLiveBgUrl())) {
            ivBackground.setImageURI(mLive.getLiveBgUrl());
        }
        if (mLive.author != null && btnFollowAnchor != null) {
            btnFollowAnchor.setVisibility(mLive.author.isFollow() ? View.GONE : View.VISIBLE);
        }
        if (mLive.status == 0) {
            showLiveEndLayout();
        } else {
            mLiving = true;
            showLiveStartLayout();
            startPlay();
            // A room opened by its anchor's id (a link) knows its room id only from the detail.
            tryConnectWebSocket();
            postDelayed(mShowFollowTipsRunnable, 3 * 60 * 1000);
        }
    }

    /** Three minutes into the live of an anchor they don't follow, a viewer who hasn't used the room yet is asked to follow. */
    private final Runnable mShowFollowTipsRunnable = new Runnable() {
        @Override
        public void run() {
            User anchor = getLiveUser();
            if (mShowBottomFollowTipsDialog && mLiving && !isFinishing() && anchor != null && !anchor.isFollow() && !isMe(anchor)
                    && AppUtils.getInstance().getUserInfoProvider().isLogin()) {
                mFollowTipsDialog = new FollowTipsDialog(LivePullActivity.this, anchor);
                mFollowTipsDialog.show();
            }
        }
    };

    public void switchLive(CommonVideo live) {
        if (live == null || (mLive != null && live.id == mLive.id)) {
            return;
        }
        stopPlay();
        doDisconnectLiveChatRoom();
        getIntent().putExtra("live", live);
        recreate();
    }

    private void startPlay() {
        if (mLive == null || TextUtils.isEmpty(mLive.getLiveUrl()) || mSurface == null || mPlayer != null) {
            return;
        }
        showConnecting();
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setSurface(mSurface);
            mPlayer.setDataSource(mLive.getLiveUrl());
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    hideConnecting();
                    mp.start();
                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUtils.e(TAG, "live pull error " + what + ", " + extra);
                    stopPlay();
                    mLiveRetryCountOnError++;
                    postDelayed(mRestartPlayRunnable, Math.min(mLiveRetryCountOnError, LIVE_RETRY_INTERVAL) * 1000L);
                    return true;
                }
            });
            mPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtils.e(TAG, "live pull start failed", e);
            stopPlay();
        }
    }

    private final Runnable mRestartPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (mLiving && !isFinishing()) {
                startPlay();
            }
        }
    };

    private void stopPlay() {
        removeDelayed(mRestartPlayRunnable);
        if (mPlayer != null) {
            try {
                mPlayer.release();
            } catch (Exception e) {
                LogUtils.e(TAG, "live pull release failed", e);
            }
            mPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        if (mLiving) {
            startPlay();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stopPlay();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public User getLiveUser() {
        return mLive != null ? mLive.author : null;
    }

    @Override
    public void toStartLive() {
        startPlay();
        tryConnectWebSocket();
    }

    @Override
    public void passiveCloseLive() {
        mLiving = false;
        stopPlay();
    }

    /** null closes at once; otherwise an unfollowed anchor's viewer is asked to follow, others first see the recommended anchors and close on a second try. */
    @Override
    public void doClose(Boolean fromView) {
        if (fromView == null) {
            toCloseLive();
            return;
        }
        if (onInterceptBackPressed()) {
            return;
        }
        // A viewer leaving a live anchor they don't follow is asked to follow first.
        User anchor = getLiveUser();
        if (mLiving && anchor != null && !anchor.isFollow() && !isMe(anchor) && AppUtils.getInstance().getUserInfoProvider().isLogin()) {
            new LiveFollowDialog(this, anchor).show();
            return;
        }
        if (mRecommendAnchorPresenter == null) {
            mRecommendAnchorPresenter = new RecommendAnchorPresenter(this);
        }
        mRecommendAnchorPresenter.doClose();
    }

    public void toCloseLive() {
        passiveCloseLive();
        doDisconnectLiveChatRoom();
        doConfirm(false);
    }

    @Override
    public void doConfirm(boolean isAll) {
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("liveStreamId", mLiveStreamId);
        if (mLive != null) {
            mLive.visitors_count = mOnlineUserCount;
            intent.putExtra("live", mLive);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void showLiveEndLayout() {
        super.showLiveEndLayout();
        passiveCloseLive();
        if (!isFinishing() && isOnResume && (mLiveEndDialog == null || !mLiveEndDialog.isShowing())) {
            mLiveEndDialog = new LivePullEndDialog(this, getLiveUser(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doConfirm(false);
                }
            }, getRoomId());
            mLiveEndDialog.show();
        }
    }

    @Override
    protected void doLiveClose() {
        showLiveEndLayout();
    }

    @Override
    public void onCallIdle() {
        if (mPlayer != null) {
            mPlayer.setVolume(1f, 1f);
        }
    }

    @Override
    public void onCallOffHook() {
        if (mPlayer != null) {
            mPlayer.setVolume(0f, 0f);
        }
    }

    @Override
    protected void onDestroy() {
        stopPlay();
        super.onDestroy();
    }
}
