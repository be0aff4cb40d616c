/*
 * Runs the anchor's side of a live room: it opens the front camera onto the texture view, marks
 * itself as pushing and joins the room's websocket. initData reads the CommonVideo extra and
 * copies its publish url and stream id before the base class's initData runs, then starts the
 * live; the texture callbacks open or release the camera as the surface comes and goes. mLiving
 * and mPushing are the shared state: mLiving gates the preview and the close, and mPushing tells
 * the call-ended handler whether to restart. Closing goes through doClose's dialogs to
 * passiveCloseLive, which does its work only on the first call, and then to the end-of-live
 * dialog.
 */
package qsbk.app.live.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.TimeDelta;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMicMessageContent;
import qsbk.app.live.widget.live.LivePushEndDialog;
import qsbk.app.live.widget.pk.PkCloseDialog;

/**
 * The anchor's room: front camera preview on the texture view, the publish url from the go-live
 * setup, and the room's message channel. Closing tells the room and the server the live is over.
 */
public class LivePushActivity extends LiveBaseActivity implements TextureView.SurfaceTextureListener {
    public String mLivePushUrl;
    /**
     * The open camera or null; startPreview does nothing while it is set, and stopPreview releases
     * it and sets it back to null.
     */
    private Camera mCamera;
    /**
     * Set by the texture listener; null before the surface is available and after it is destroyed,
     * and startPreview needs it.
     */
    private SurfaceTexture mSurfaceTexture;
    /**
     * True only when toStartLive found a camera open; stopPush clears it, and onCallIdle restarts
     * the live while it is false.
     */
    private boolean mPushing;
    /**
     * Started in initData; its delta in milliseconds, divided by 1000, is the duration in seconds
     * shown on the end dialog.
     */
    private TimeDelta mLiveTime;
    /**
     * Kept so showLiveEndLayout does not open a second dialog while one is already showing.
     */
    private LivePushEndDialog mLiveEndDialog;

    public static void launch(Context context, CommonVideo live) {
        Intent intent = new Intent(context, LivePushActivity.class);
        intent.putExtra("live", live);
        // A context that is not an Activity can only start an activity in a new task, so the flag
        // is added there.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_push_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        // Without this listener no texture arrives and the camera never opens.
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
        // The PK button lists the anchors on air to invite.
        findViewById(R.id.btn_pk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPkPresenter.showPkListDialog();
            }
        });
    }

    @Override
    protected void initData() {
        mLive = (CommonVideo) getIntent().getSerializableExtra("live");
        // Without the live extra there is nothing to push, so the activity finishes before the
        // base initData runs.
        if (mLive == null) {
            finish();
            return;
        }
        // A live with no author gets the current user, so getLiveUser and the name and avatar
        // below have a user.
        if (mLive.author == null) {
            mLive.author = getCurrentUser();
        }
        mLivePushUrl = mLive.rtmp_live_url;
        // The stream id is also sent in the close request and handed to the end dialog.
        mLiveStreamId = mLive.stream_id;
        super.initData();
        tvName.setText(mLive.getAuthorName());
        ivAvatar.setImageURI(mLive.getAuthorAvatar());
        // Set before toStartLive so that a texture arriving later also opens the camera in
        // onSurfaceTextureAvailable.
        mLiving = true;
        mLiveTime = new TimeDelta();
        showLiveStartLayout();
        toStartLive();
    }

    @Override
    public User getLiveUser() {
        return mLive != null ? mLive.author : null;
    }

    @Override
    public void toStartLive() {
        startPreview();
        // startPreview does nothing until the texture exists, so this is false when the surface is
        // not ready yet.
        mPushing = mCamera != null;
        tryConnectWebSocket();
    }

    /**
     * Stops publishing, e.g. while the mic or PK engine takes the camera over.
     */
    public void stopPush(boolean releaseCamera) {
        mPushing = false;
        // False stops pushing but keeps the preview running, as during a phone call.
        if (releaseCamera) {
            stopPreview();
        }
    }

    /**
     * The face effect chosen in the beauty panel, "none" when there is none.
     */
    public String getBeautyType() {
        return PreferenceUtils.instance().getString("beauty_effect", "none");
    }

    /** The user card's mic button: the user is asked to link up (the server names the channel). */
    @Override
    public void doMicConnect(User applyUser) {
        // Ignored for a null user or while a link is already in progress; the message carries the
        // anchor's id, MIC_REQUEST, an empty channel, and the user's origin and id.
        if (applyUser != null && !isMicConnecting()) {
            sendLiveMessageAndRefreshUI(LiveMessage.createMicMessage(mUser.getOriginId(), LiveMicMessageContent.MIC_REQUEST, "", applyUser.getOrigin(), applyUser.getOriginId()));
        }
    }

    public void onMicCameraReady() {
        hideConnecting();
    }

    private void startPreview() {
        // Skipped when a camera is already open or there is no texture to draw on.
        if (mCamera != null || mSurfaceTexture == null) {
            return;
        }
        try {
            // Camera 0 unless a front camera exists; the first front-facing one wins, e.g. back at
            // 0 and front at 1 opens 1.
            int cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
            mCamera = Camera.open(cameraId);
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewTexture(mSurfaceTexture);
            mCamera.startPreview();
        } catch (Exception e) {
            LogUtils.e(TAG, "live push camera failed", e);
            stopPreview();
        }
    }

    private void stopPreview() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.release();
            } catch (Exception e) {
                LogUtils.e(TAG, "live push camera release failed", e);
            }
            // Cleared even when release threw, so a later startPreview can open the camera again.
            mCamera = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurfaceTexture = surface;
        // The camera opens only while the live is on; a texture returning after the close stays
        // idle.
        if (mLiving) {
            startPreview();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stopPreview();
        mSurfaceTexture = null;
        // Returning true lets the view release the texture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void doClose(Boolean fromView) {
        // When the base class's back-press handling takes the event, closing stops here.
        if (onInterceptBackPressed()) {
            return;
        }
        // In PK mode with a flag, a PK close dialog is shown: false closes the live (LIVE), true
        // ends the PK (PUNISH when pk_status is 9, else PK); confirming closes the PK, and for
        // false also the live.
        if (isInPkMode() && fromView != null) {
            final boolean pk = fromView;
            new PkCloseDialog(this, !pk ? PkCloseDialog.PK_CLOSE_INITIATOR_LIVE : mLive.pk_status == 9 ? PkCloseDialog.PK_CLOSE_INITIATOR_PUNISH : PkCloseDialog.PK_CLOSE_INITIATOR_PK, new PkCloseDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    mPkPresenter.closePk();
                    if (!pk) {
                        doLiveClose();
                    }
                }
            }).show();
            return;
        }
        // Outside PK, a plain confirm dialog; the positive button closes the live and shows the
        // end layout.
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                passiveCloseLive();
                showLiveEndLayout();
            }
        };
        builder.message(getString(R.string.live_push_close_hint)).positiveAction(getString(R.string.setting_confirm)).negativeAction(getString(R.string.setting_cancel));
        AppUtils.showDialogFragment(this, builder);
    }

    @Override
    public void passiveCloseLive() {
        // mLiving is cleared on the first pass, so later calls, such as the one from onDestroy,
        // return at once.
        if (!mLiving) {
            return;
        }
        mLiving = false;
        stopPush(true);
        // The room is told before the server; this is skipped without a socket presenter or user.
        if (mWebSocketPresenter != null && mUser != null) {
            mWebSocketPresenter.sendMessage(LiveMessage.createCloseMessage(mUser.getOriginId()));
        }
        // Sends the room and stream ids; the success response is ignored.
        NetRequest.getInstance().post(UrlConstants.LIVE_CLOSE, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", String.valueOf(getRoomId()));
                params.put("stream_id", mLiveStreamId);
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
            }
        });
    }

    @Override
    protected void showLiveEndLayout() {
        super.showLiveEndLayout();
        // Skipped while finishing or while the dialog is already up.
        if (!isFinishing() && (mLiveEndDialog == null || !mLiveEndDialog.isShowing())) {
            mLiveEndDialog = new LivePushEndDialog(this, getLiveUser(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving from the dialog disconnects the chat room before the activity
                    // finishes.
                    doDisconnectLiveChatRoom();
                    finish();
                }
            }, getRoomId(), mLiveStreamId);
            // The duration in seconds, e.g. a delta of 125000 ms gives 125; 0 if the timer never
            // started.
            mLiveEndDialog.setLiveData(mLiveTime != null ? mLiveTime.getDelta() / 1000 : 0, mOnlineUserCount, mLiveGiftCount, mLiveLikeCount);
            mLiveEndDialog.show();
        }
    }

    @Override
    protected void doLiveClose() {
        // Closes without a confirm dialog, as after confirming in the PK close dialog.
        passiveCloseLive();
        showLiveEndLayout();
    }

    @Override
    public void onCallIdle() {
        // When a call ends, the live restarts only if it is still on but not pushing.
        if (mLiving && !mPushing) {
            toStartLive();
        }
    }

    @Override
    public void onCallOffHook() {
        // During a call, pushing stops but the camera stays open.
        stopPush(false);
    }

    @Override
    protected void onDestroy() {
        // Ends the live on the server if the activity goes away without a close; after an earlier
        // close this does nothing.
        passiveCloseLive();
        super.onDestroy();
    }
}
