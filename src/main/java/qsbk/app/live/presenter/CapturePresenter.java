/*
 * Runs the capture panel of a live room, which records a short screen video or takes a screenshot
 * and then offers to share it. Both actions set status to a begin state and ask for screen-capture
 * permission. onActivityResult then builds one ScreenRecord, moves status to the matching running
 * state and starts it. While a video records, runnable adds 100 ms per tick to captureTime and
 * stops at 15 s, and stopCaptureVideo discards anything under 3 s. ScreenRecord status codes then
 * reset the panel or open a share dialog, where a saved video is uploaded through
 * AdventureUploadHelper before sharing. The hosting activity must forward onActivityResult,
 * onResume and detachActivity.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;

import org.json.JSONObject;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.Share;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.live.ui.share.ShareForScreenShotDialog;
import qsbk.app.live.ui.share.ShareForVideoCaptureDialog;
import qsbk.app.live.widget.CaptureProgressImageView;

public class CapturePresenter extends LivePresenter {
    /**
     * One request code serves both the video and the screenshot permission; onActivityResult tells
     * them apart by status.
     */
    public static final int REQUEST_CODE_FOR_SCREEN_RECORD = 2008;

    /**
     * Panel states: a video goes from NOTHING to BEGIN_CAPTURE while permission is asked, then to
     * EXE_CAPTURE while recording; a screenshot goes from NOTHING to BEGIN_SCREEN, then to
     * EXE_SCREEN.
     */
    public static final int STATUS_NOTHING = 0;
    public static final int STATUS_BEGIN_CAPTURE = 1;
    public static final int STATUS_EXE_CAPTURE = 2;
    public static final int STATUS_STOP_CAPTURE = 3;
    public static final int STATUS_BEGIN_SCREEN = 4;
    public static final int STATUS_EXE_SCREEN = 5;
    /**
     * Passed to showDialog to choose the video or the screenshot share dialog.
     */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_SCREEN = 2;


    protected RelativeLayout captureRel;
    protected CaptureProgressImageView exeCaptureIv;
    protected ImageView beginCaptureIv;
    protected ImageView cancelIv;
    protected ImageView captureScreenIv;
    /**
     * Created on the first granted permission and kept for later recordings and screenshots.
     */
    private ScreenRecord screenRecord;
    protected ShareForVideoCaptureDialog shareForVideoCaptureDialog;
    protected ShareForScreenShotDialog shareForScreenShotDialog;

    public int status;
    /**
     * Milliseconds recorded so far, advanced in 100 ms steps and reset to 0 by show.
     */
    public int captureTime = 0;
    /**
     * Set in initView; when the host is LivePushActivity, recording uses pushStart instead of
     * start.
     */
    public boolean isPush = false;
    public AdventureUploadHelper adventureUploadHelper;

    /**
     * Posted first when ScreenRecord reports status 1, then reposts itself every 100 ms. The 150th
     * tick brings captureTime to 15000, which fails the check and stops the recording;
     * stopScreenRecording removes any pending tick.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            captureTime += 100;
            exeCaptureIv.setProgress(captureTime);
            if (captureTime < 15 * 1000) {
                postDelayed(this, 100);
            } else {
                stopCaptureVideo();
            }
        }
    };

    public CapturePresenter(Activity activity) {
        super(activity);
    }

    /**
     * Runs only once, because a non-null captureRel marks it done. The stub is inflated before its
     * views are looked up, and the upload helper and idle state are set up here.
     */
    private void initView() {
        if (captureRel != null) {
            return;
        }
        ViewStub viewStub = findViewById(R.id.view_stub_capture);
        if (viewStub != null) {
            viewStub.inflate();
        }

        isPush = mActivity instanceof LivePushActivity;

        // One helper for the presenter's lifetime, so its replay of the last upload for the same
        // path applies to repeated shares.
        adventureUploadHelper = new AdventureUploadHelper();


        captureRel = findViewById(R.id.capture_rel);
        captureScreenIv = findViewById(R.id.screen_capture_iv);
        beginCaptureIv = findViewById(R.id.begin_capture_iv);
        cancelIv = findViewById(R.id.cancel_iv);
        exeCaptureIv = findViewById(R.id.exe_capture_iv);

        captureRel.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(captureRel, View.GONE);
        status = STATUS_NOTHING;

        // Cancel stops the recorder, if there is one, and hides the panel.
        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (screenRecord != null) {
                    screenRecord.stop();
                }
                hide();
            }
        });

        captureScreenIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                captureScreen();
            }
        });

        // Starts a recording when idle or stops one in progress; taps in any other state, such as
        // while permission is pending, do nothing.
        beginCaptureIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (status == STATUS_EXE_CAPTURE) {
                    stopCaptureVideo();
                } else if (status == STATUS_NOTHING) {
                    beginCaptureVideo();
                }
            }
        });
        // The progress ring also stops a recording; in STOP_CAPTURE it restarts the existing
        // recorder without a new permission request.
        exeCaptureIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (status == STATUS_EXE_CAPTURE) {
                    stopCaptureVideo();
                } else if (status == STATUS_STOP_CAPTURE) {
                    if (screenRecord != null) {
                        if (isPush) {
                            screenRecord.pushStart();
                        } else {
                            screenRecord.start();
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the panel to idle: the start, cancel and screenshot buttons are visible, and the
     * progress ring is hidden and reset. Used both to open the panel and to reset it after a
     * failure or a too-short recording.
     */
    public void show() {
        initView();
        captureTime = 0;
        status = STATUS_NOTHING;
        captureRel.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(captureRel, View.VISIBLE);
        exeCaptureIv.setVisibility(View.GONE);
        beginCaptureIv.setVisibility(View.VISIBLE);
        cancelIv.setVisibility(View.VISIBLE);
        captureScreenIv.setVisibility(View.VISIBLE);
        exeCaptureIv.reset();
    }

    /**
     * Only changes state and visibility; callers stop a running recorder themselves.
     */
    public void hide() {
        status = STATUS_NOTHING;
        captureRel.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(captureRel, View.GONE);
    }

    /**
     * Leaves the panel open while a capture is pending or running.
     */
    public void hideIfNotWork() {
        if (status == STATUS_NOTHING) {
            hide();
        }
    }

    /**
     * Does nothing below API 21, where MediaProjectionManager is not available. The BEGIN_SCREEN
     * status is what makes onActivityResult take a screenshot.
     */
    public void captureScreen() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        } else {
            status = STATUS_BEGIN_SCREEN;
            //调用录屏的系统接口
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent permissionIntent = mediaProjectionManager.createScreenCaptureIntent();
            mActivity.startActivityForResult(permissionIntent, REQUEST_CODE_FOR_SCREEN_RECORD);
        }
    }

    public void beginCaptureVideo() {
        startScreenRecording();
    }

    /**
     * Under 3000 ms the file is deleted and the panel reset, e.g. captureTime 2500 gives the
     * minimum-time toast. Otherwise recording stops and the watermark encode starts behind a
     * saving dialog, which the status listener closes when it reports 0, 2 or 3.
     */
    public void stopCaptureVideo() {
        if (captureTime < 3 * 1000) {
            ToastUtil.Short(R.string.live_capture_min_time);
            screenRecord.delete();
            stopScreenRecording();
            show();
        } else {
            stopScreenRecording();
            mActivity.showSavingDialog(AppUtils.getString(R.string.live_capture_saving), false);
            screenRecord.encodeWaterMarkVideo();
        }
    }

    /**
     * Builds the share dialog for a saved video or screenshot and shows it only while the activity
     * is resumed and not finishing; the panel is hidden in either case.
     */
    private void showDialog(int type, String path) {
        if (type == TYPE_VIDEO) {
            shareForVideoCaptureDialog = new ShareForVideoCaptureDialog(mActivity, path, new ShareForVideoCaptureDialog.ClickListener() {
                @Override
                public void clickListener(final int type, String uploadPath, String content) {
                    adventureUploadHelper.setContent(content);
                    adventureUploadHelper.setUploadListenner(new AdventureUploadHelper.UploadListenner() {
                        @Override
                        public void uploadListener(int uploadRes) {
                            // Any final result closes the uploading dialog; DOING ticks leave it
                            // open.
                            if (uploadRes == UPLOAD_SUCC || uploadRes == UPLOAD_CANCEL || uploadRes == UPLOAD_FAILED) {
                                mActivity.hideSavingDialog();
                            }
                        }

                        @Override
                        public void uploadReturn(String s) {
                            // Turns the upload reply into a CommonVideo. opt reads give 0 or empty
                            // strings for missing fields, the share block is optional, and a parse
                            // error is only printed.
                            try {
                                JSONObject json = new JSONObject(s);
                                CommonVideo video = CommonVideo.newInstance(json.optLong("id"));
                                JSONObject share = json.optJSONObject("share");
                                if (share != null) {
                                    video.share = new Share();
                                    video.share.caption = share.optString("caption");
                                    video.share.url = share.optString("url");
                                    video.share.wb_info = share.optString("wb_info");
                                }
                                video.thumbnail_url = json.optString("thumbnail_url");
                                AppUtils.getInstance().getUserInfoProvider().toShare(mActivity, video, type);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void uploadProgress(int progress) {

                        }
                    });
                    // This dialog stays up until uploadListener gets a final result.
                    mActivity.showSavingDialog(AppUtils.getString(R.string.live_capture_uploading), false);
                    adventureUploadHelper.startUpload(uploadPath);

                }
            });
            // When the dialog is not shown it is still kept in the field, and onResume still
            // forwards to it.
            if (!mActivity.isFinishing() && mActivity.isOnResume) {
                shareForVideoCaptureDialog.show();
                VdsAgent.showDialog(shareForVideoCaptureDialog);
            }

        } else if (type == TYPE_SCREEN) {
            shareForScreenShotDialog = new ShareForScreenShotDialog(mActivity, path, new ShareForScreenShotDialog.ClickListener() {
                @Override
                public void clickListener(int type, String uploadPath, String content) {
                    // An empty path means nothing is shared.
                    if (!TextUtils.isEmpty(uploadPath)) {
                        AppUtils.getInstance().getUserInfoProvider().shareImage(mActivity, uploadPath, type, null);
                    }
                }
            });

            if (!mActivity.isFinishing() && mActivity.isOnResume) {
                shareForScreenShotDialog.show();
                VdsAgent.showDialog(shareForScreenShotDialog);
            }
        }


        hide();
    }

    /**
     * Same permission request as captureScreen, but BEGIN_CAPTURE makes onActivityResult start a
     * video recording.
     */
    private void startScreenRecording() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        } else {
            status = STATUS_BEGIN_CAPTURE;
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent permissionIntent = mediaProjectionManager.createScreenCaptureIntent();
            mActivity.startActivityForResult(permissionIntent, REQUEST_CODE_FOR_SCREEN_RECORD);
        }
    }

    /**
     * Removing the runnable stops captureTime from growing after the recorder stops.
     */
    private void stopScreenRecording() {
        if (screenRecord != null) {
            screenRecord.stop();
        }
        removeDelayed(runnable);
    }

    /**
     * Other request codes fall through both checks and are ignored. A denied request returns
     * status to NOTHING and leaves the panel as it is.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_FOR_SCREEN_RECORD && resultCode != Activity.RESULT_OK) {
            status = STATUS_NOTHING;
            return;
        }

        if (requestCode == REQUEST_CODE_FOR_SCREEN_RECORD && resultCode == Activity.RESULT_OK) {

            if (screenRecord == null) {
                // Created only once, so later captures reuse the permission data of the first
                // grant; it takes the exact screen size and density.
                screenRecord = new ScreenRecord(WindowUtils.getScreenExactWidth(), WindowUtils.getScreenExactHeight(), AppUtils.getInstance().getAppContext().getResources().getDisplayMetrics().densityDpi, resultCode, data, true, true, mActivity);

                screenRecord.setStatusListener(new ScreenRecord.StatusListener() {
                    @Override
                    public void status(int value, String data) {
                        // Status codes: 1 means recording started, so ticking begins; 0 and 3 mean
                        // failure, so the panel resets; 2 means the video is saved and data is its
                        // path; 11 means the screenshot is saved with data as its path; 10 means
                        // the screenshot failed. Other values are ignored.
                        if (value == 1) {
                            postDelayed(runnable);
                        } else if (value == 0) {
                            // The reset is queued through postDelayed with no delay rather than
                            // run inline, while the saving dialog closes at once.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    show();
                                    if (screenRecord != null) {
                                        screenRecord.stop();
                                    }
                                }
                            });
                            mActivity.hideSavingDialog();
                            ToastUtil.Short(R.string.live_capture_fail);

                        } else if (value == 3) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    show();
                                    if (screenRecord != null) {
                                        screenRecord.stop();
                                    }
                                }
                            });
                            mActivity.hideSavingDialog();
                            ToastUtil.Short(R.string.live_capture_fail);
                        } else if (value == 2) {

                            ToastUtil.Short(R.string.live_capture_saved);
                            mActivity.hideSavingDialog();
                            // Hiding the panel and stopping the recorder are queued, while the
                            // share dialog for the saved path opens right away.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hide();
                                    if (screenRecord != null) {
                                        screenRecord.stop();
                                    }
                                }
                            });
                            showDialog(TYPE_VIDEO, data);
                        } else if (value == 11) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hide();
                                    if (screenRecord != null) {
                                        screenRecord.stop();
                                    }
                                }
                            });
                            showDialog(TYPE_SCREEN, data);
                        } else if (value == 10) {
                            ToastUtil.Short(R.string.live_capture_photo_fail);
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    show();
                                    if (screenRecord != null) {
                                        screenRecord.stop();
                                    }
                                }
                            });
                        }
                    }
                });
            }

            // status records which button asked for permission, so the same grant starts either a
            // recording or a screenshot; for a screenshot the panel is hidden first.
            if (status == STATUS_BEGIN_CAPTURE) {
                status = STATUS_EXE_CAPTURE;
                // Only the progress ring stays visible while recording.
                exeCaptureIv.setVisibility(View.VISIBLE);
                beginCaptureIv.setVisibility(View.GONE);
                cancelIv.setVisibility(View.GONE);
                captureScreenIv.setVisibility(View.GONE);
                if (isPush) {
                    screenRecord.pushStart();
                } else {
                    screenRecord.start();
                }
            } else if (status == STATUS_BEGIN_SCREEN) {
                status = STATUS_EXE_SCREEN;
                captureRel.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(captureRel, View.GONE);
                screenRecord.startCapture();
            }
        }
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
        // Stops any recording in progress and ends the screen capture, so neither outlives the
        // activity.
        if (screenRecord != null) {
            screenRecord.release();
        }
    }

    /**
     * False before initView has run.
     */
    public boolean isShowing() {
        return captureRel != null && captureRel.getVisibility() == View.VISIBLE;
    }

    /**
     * Forwards resume to the last video share dialog, if one was built.
     */
    public void onResume() {
        if (shareForVideoCaptureDialog != null) {
            shareForVideoCaptureDialog.onResume();
        }
    }
}
