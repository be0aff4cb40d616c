/*
 * Runs press-and-hold voice recording for a chat screen. A touch listener on the send-voice button
 * checks the microphone permission, starts a MediaRecorder that writes AMR-NB into a file named by
 * timestamp, and swaps the text input for a voice panel. While recording, two runnables on the
 * activity's handler run side by side: one counts seconds and forces a cancel at 60, and the other
 * scales the effect ring from the recorder's peak amplitude. Sliding far left or releasing within
 * a second cancels the recording. Any other release checks relationship and phone-binding rules,
 * then appends a voice message to the chat list, with mVoiceInputState gating every step.
 */
package qsbk.app.im;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;

import qsbk.app.CertificationAlertDialog;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.common.permissions.HandleDenyCallback;
import qsbk.app.common.permissions.QsbkPermission;
import qsbk.app.im.voice.VoiceManager;
import qsbk.app.model.common.Relationship;
import qsbk.app.utils.CompatUtil;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.ToastAndDialog;

/**
 * Built by the chat activity. The constructor looks up views at once, so the activity's layout
 * must already hold every id that init reads.
 */
public class VoiceUIHelper {
    private static final String TAG = "qsbk.audio";
    private static final int VOICE_INPUT_STATE_NON = 0;
    private static final int VOICE_INPUT_STATE_START = 1;
    private static final int VOICE_INPUT_STATE_SUCCESS = 2;
    private static final int VOICE_INPUT_STATE_CANCELLED = 3;
    private static final int VOICE_COUNTDOWN_THRESHOLD = 10;//显示倒计时的阈值
    /**
     * Lower bound used in the amplitude-to-scale formula in mVoiceDB; together with mMaxVoiceRatio
     * it sets how far the effect ring can grow.
     */
    private static final float MIN_VOICE_RATIO = 1.1f;
    /**
     * One of these is subtracted at random when the ring hits its maximum scale again, so a loud,
     * steady voice keeps the ring moving.
     */
    private static final float[] DROPOFF_STEP = new float[]{0.12f, 0.15f, 0.18f};
    private final boolean isGroup;
    private IMChatBaseActivity mActivity;
    private TextView mRecordTime;
    private ImageButton mRecordStateViewInner;
    private View mRecordStateViewOutter;
    private View mRecordCancelTips;
    private ImageView mSendVoiceBtn;
    private View mVoiceEffectContainer;
    private View mVoiceInputContainer;
    private View mNormalInputContainer;
    /**
     * Holds one of the four VOICE_INPUT_STATE values. Only setVoiceInputState writes it, and that
     * method ignores a repeat of the current value.
     */
    private int mVoiceInputState = VOICE_INPUT_STATE_NON;
    /**
     * Half the screen width in pixels, set in init. A leftward slide longer than this cancels the
     * recording.
     */
    private int mMinDistance = -1;
    /**
     * Whole seconds counted by mVoiceDurationIncreaseRunnable. It is reset to 0 on cancel, on
     * success and on the follow-only block.
     */
    private int mVoiceDuration = 0;
    /**
     * File name built on ACTION_DOWN from uptime milliseconds plus ".up". ACTION_UP reuses it to
     * find the same file in VoiceManager.getDir().
     */
    private String voiceName;
    private MediaRecorder voiceRecorder;
    /**
     * Length of the file right after it is created, before recording. On release it is compared
     * with the final length to tell whether the recorder wrote anything.
     */
    private long originVoiceFileLength = 0;
    /**
     * X position of the finger at ACTION_DOWN, the reference point for the cancel-slide distance.
     */
    private int mLastDownX;
    private boolean isRleaseRecord;
    /**
     * Set to mMaxVoiceRatio once the ring reaches full scale. A later full-scale reading then gets
     * a random drop from DROPOFF_STEP.
     */
    private float mLastScale = 1f;


    /**
     * Posted 1 s after recording starts, then reposts itself every second until ACTION_UP or
     * ACTION_CANCEL removes it or the count reaches 60. For example, after the 50th tick left is
     * 10, so the timer takes the countdown color; on the 60th tick left is 0 and a cancel is
     * dispatched with no repost.
     */
    private final Runnable mVoiceDurationIncreaseRunnable = new Runnable() {
        @Override
        public void run() {
            //这步需要在每秒检查下
            if (!hasPermission) {
                // hasPermission is cleared when recorder.start fails, which ends the ticking here.
                return;
            }
            mVoiceDuration++;
            mRecordTime.setText(ChatMsgVoiceData.formatDuration(mVoiceDuration));

            int left = 60 - mVoiceDuration;
            if (left == 0) {
                // The synthetic cancel runs through the button's own listener, in the
                // ACTION_UP/ACTION_CANCEL branch. State is still START, so a full minute ends like
                // a normal release and can be sent.
                sendCancelEvent();
                LogUtil.w(TAG, "【录音中】录音达到60S，发送取消事件，mVoiceDuration：" + mVoiceDuration);
                return;
            } else if (left <= VOICE_COUNTDOWN_THRESHOLD) {
                mRecordTime.setTextColor(Color.parseColor("#ff3d1d"));
            } else {
                mRecordTime.setTextColor(Color.parseColor("#63625e"));
            }

            mActivity.mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Builds an ACTION_CANCEL at (0,0) and dispatches it to the send-voice button, so every ending
     * path goes through one place. The event is recycled after dispatch because it came from the
     * MotionEvent pool.
     */
    private void sendCancelEvent() {
        MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
        mSendVoiceBtn.dispatchTouchEvent(motionEvent);
        motionEvent.recycle();

    }

    @SuppressWarnings("deprecation")
    protected void showVoiceInputContainer(boolean show) {
        if (show) {
            mVoiceEffectContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mVoiceEffectContainer, View.VISIBLE);
            mVoiceInputContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mVoiceInputContainer, View.VISIBLE);

            mRecordStateViewInner.setVisibility(View.VISIBLE);
            mRecordStateViewOutter.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mRecordStateViewOutter, View.VISIBLE);
            mNormalInputContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mNormalInputContainer, View.GONE);
        } else {
            mVoiceEffectContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mVoiceEffectContainer, View.GONE);
            mRecordStateViewInner.setVisibility(View.GONE);
            mRecordStateViewOutter.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mRecordStateViewOutter, View.GONE);
            mVoiceInputContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mVoiceInputContainer, View.GONE);

            mNormalInputContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mNormalInputContainer, View.VISIBLE);
        }
    }

    /**
     * Setting the same state again does nothing, so repeated calls from ACTION_MOVE do not redo
     * the view swaps. Only NON, START, SUCCESS and CANCELLED are handled; any other value is
     * stored and logged.
     */
    protected void setVoiceInputState(int state) {
        if (state == this.mVoiceInputState) return;

        this.mVoiceInputState = state;
        if (mVoiceInputState == VOICE_INPUT_STATE_NON) {
            showVoiceInputContainer(false);
        } else if (mVoiceInputState == VOICE_INPUT_STATE_START) {
            showVoiceInputContainer(true);
        } else if (mVoiceInputState == VOICE_INPUT_STATE_CANCELLED) {
            // mVoiceDB stops reposting on its own once the state leaves START. Removing it here
            // also drops a run that is already queued.
            mActivity.mHandler.removeCallbacks(mVoiceDB);

            mActivity.vibrate();
            showVoiceInputContainer(false);
            LogUtil.e(TAG, "setVoiceInputState VOICE_INPUT_STATE_CANCELLED 震动。");
            mVoiceDuration = 0;
        } else if (mVoiceInputState == VOICE_INPUT_STATE_SUCCESS) {
            // SUCCESS does not remove mVoiceDB; its own START check stops the loop.
            showVoiceInputContainer(false);
            mVoiceDuration = 0;
        } else {
            Log.e(TAG, "voice input state " + state + "  is unknown.");
        }
    }

    private View findViewById(int id) {
        return mActivity.findViewById(id);
    }

    public void setSendVoiceButtonVisibility(boolean isVisibility) {
        // Does nothing while mSendVoiceBtn is null.
        if (mSendVoiceBtn == null) return;
        mSendVoiceBtn.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
    }


    /**
     * Asks only while hasPermission is false. A grant is checked again with
     * hasRecorderPermissionWhenUseRecorder, and a failed check is treated as a denial. The press
     * that triggered the request returned false, so the user must press again after granting.
     */
    private void requestPermission() {
        if (!hasPermission) {
            QsbkPermission.with(mActivity).recordAudio().callback(new HandleDenyCallback(mActivity) {
                @Override
                public void onGranted(List<String> permissions) {
                    hasPermission = true;
                    if (!QsbkPermission.hasRecorderPermissionWhenUseRecorder(context)) {
                        hasPermission = false;
                        onDenied(permissions);
                    }
                }

                @Override
                public void onDenied(List<String> permissions) {
                    super.onDenied(permissions);
                    hasPermission = false;
                }

            }).request();
        }
    }

    /**
     * isGroup is fixed here. It later chooses source type 3 or 0 for new voice messages.
     */
    protected VoiceUIHelper(IMChatBaseActivity activity) {
        this.mActivity = activity;
        isGroup = activity instanceof GroupConversationActivity;
        init();

    }

    /**
     * Shared by the touch listener, the permission callbacks, recorder start-up and the seconds
     * runnable. Any of them may clear it.
     */
    private boolean hasPermission = false;
    /**
     * Read and set only by checkPermissionOnce.
     */
    private boolean checkedPermission = false;

    /**
     * Taken from the send-voice button in init and used by the permission callback.
     */
    private Context context;

    private void init() {
        mSendVoiceBtn = (ImageView) findViewById(R.id.sendVoice);
        mSendVoiceBtn.setVisibility(View.VISIBLE);
        context = mSendVoiceBtn.getContext();

        mRecordTime = (TextView) findViewById(R.id.voiceTime);
        mNormalInputContainer = findViewById(R.id.textInputContainer);
        mVoiceInputContainer = findViewById(R.id.voiceInputContainer);
        mVoiceEffectContainer = findViewById(R.id.voiceEffectContainer);
        // On every layout pass, moves the effect container so its bottom lines up with the
        // button's bottom. For example, a button at window y 1800 with height 100 has its bottom
        // at 1900; a container at screen y 1500 with height 300 has its bottom at 1800, so it
        // moves down 100.
        mVoiceEffectContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] pos = new int[2];
                mSendVoiceBtn.getLocationInWindow(pos);//坐标是相对于整个window布局的位置

                int[] posEff = new int[2];
                mVoiceEffectContainer.getLocationOnScreen(posEff);//坐标是在屏幕上的位置
                mVoiceEffectContainer.setY(mVoiceEffectContainer.getY() + pos[1] + mSendVoiceBtn.getHeight() - (posEff[1] + mVoiceEffectContainer.getHeight()));
            }
        });

        mRecordStateViewInner = (ImageButton) findViewById(R.id.voicePause);
        mRecordStateViewOutter = findViewById(R.id.voiceEffect);
        mRecordCancelTips = findViewById(R.id.voiceCancelTips);

        // Slides the effect container and the cancel tips together with the finger during
        // recording.
        mViewTranslateHelper = new ViewTranslateHelper(new View[]{
                mVoiceEffectContainer,
                mRecordCancelTips
        });

        // For example, a 1080-pixel-wide screen gives 540.
        mMinDistance = mActivity.getResources().getDisplayMetrics().widthPixels / 2;

        //于此同时，我们设置了录音按钮的touch事件以完成不同的效果：
        mSendVoiceBtn.setOnTouchListener(new View.OnTouchListener() {
            // Uptime in milliseconds at press, kept per listener. The release time minus this
            // gives the sent duration.
            long startTime;
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // Every press re-checks recorder permission. Returning false means the button gets
                // no further events from this gesture.
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    if (!QsbkPermission.hasRecorderPermissionWhenUseRecorder(mActivity)) {
                        hasPermission = false;
                        requestPermission();
                        return false;
                    } else {
                        hasPermission = true;
                    }

                }

                //没有权限不用handle
                if (!hasPermission) return false;

                // Called before the switch, so the helper sees the state as it was before this
                // event is handled.
                mViewTranslateHelper.onTouchEvent(event);
                int x = (int) event.getX();
                // Uses the unmasked action, so a second finger's pointer events match no case and
                // are simply consumed.
                switch (event.getAction()) {//1、DOWN开始
                    case MotionEvent.ACTION_DOWN:
                        isRleaseRecord = false;
                        mLastDownX = (int) event.getX();
                        if (isRleaseRecord) {
                            LogUtil.e(TAG, "DOWN开始录音，但已经松手了");
                            return false;
                        }
                        setVoiceInputState(VOICE_INPUT_STATE_START);

                        startTime = SystemClock.uptimeMillis();
                        // Names the file by the press time, so each press writes a new file.
                        voiceName = startTime + ".up";
                        File file = new File(VoiceManager.getDir(), voiceName);

                        // The file is created empty first so its starting length can be recorded
                        // for the check on release.
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        originVoiceFileLength = file.exists() ? file.length() : 0;

                        // Taken again after file set-up, so the measured duration starts as the
                        // recorder starts.
                        startTime = SystemClock.uptimeMillis();
                        try {
                            // On failure, state becomes CANCELLED and the user gets a
                            // no-record-permission toast; no timers were posted.
                            sendVoiceTouchDown(startTime, file);
                        } catch (IOException e) {
                            LogUtil.w(TAG, "【ACTION_DOWN】录音失败，mVoiceInputState:" + mVoiceInputState + "，Exception:" + e.getMessage());
                            setVoiceInputState(VOICE_INPUT_STATE_CANCELLED);
                            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, CompatUtil.getStr(R.string.permission_no_record_toast), Toast.LENGTH_SHORT).show();
                        }

                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (mVoiceInputState != VOICE_INPUT_STATE_START) {
                            LogUtil.w(TAG, "【ACTION_MOVE】不是VOICE_INPUT_STATE_START状态，取消发送");
                            return true;
                        }
                        // Positive when the finger moves left. For example, a press at 900 that
                        // moves to 300 gives 600, and 600 > 540 cancels.
                        int distance = mLastDownX - x;
                        if (distance > mMinDistance) {//滑动幅度大于一半屏幕宽度就取消录音
                            LogUtil.w(TAG, "【ACTION_MOVE】移动距离过远，发送Cancel事件，distance：" + distance + "，x：" + x + "，mLastDownX：" + mLastDownX);
                            // The state is set to CANCELLED before the cancel is dispatched. The
                            // release branch then frees the recorder but returns before sending.
                            setVoiceInputState(VOICE_INPUT_STATE_CANCELLED);
                            sendCancelEvent();
                            return true;
                        }

                        // State is already START here, so this call has no effect.
                        setVoiceInputState(VOICE_INPUT_STATE_START);
                        break;

                    case MotionEvent.ACTION_UP://2、UP结束
                    case MotionEvent.ACTION_CANCEL://2.1、非UP结束 Send Cancel消息
                    {
                        isRleaseRecord = true;
                        if (!hasPermission) {
                            LogUtil.w(TAG, "【ACTION_UP/Cancel】UP松手结束录音，但还没有获取录音权限:" + event.getAction());
                            return false;
                        }
                        // Stops the seconds counter before anything else so no tick runs after
                        // release.
                        mActivity.mHandler.removeCallbacks(mVoiceDurationIncreaseRunnable);

                        final File voiceFile = new File(VoiceManager.getDir(), voiceName);
                        try {
                            // The recorder is released before the state check, so every ending,
                            // including a slide-cancel, frees the microphone.
                            releaseMediaRecorder();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            if (voiceFile.exists()) {
                                voiceFile.deleteOnExit();
                            }
                        }
                        if (mVoiceInputState != VOICE_INPUT_STATE_START) {//状态不正常直接取消
                            LogUtil.w(TAG, "【ACTION_UP/Cancel】不是VOICE_INPUT_STATE_START状态，取消发送:" + event.getAction() + "，mVoiceInputState：" + mVoiceInputState);
                            return true;
                        }
                        // Truncated to whole seconds. For example, 1999 ms gives 1 and 999 ms
                        // gives 0, and 0 cancels with a vibration.
                        long duration = SystemClock.uptimeMillis() - startTime;
                        duration = duration / 1000;
                        if (duration < 1) {
                            LogUtil.w(TAG, "【ACTION_UP/Cancel】录制语音小于1S，duration：" + duration + ",event:" + event.getAction());
                            setVoiceInputState(VOICE_INPUT_STATE_CANCELLED);
                        } else if (hasPermission && voiceFile.exists() && (mVoiceDuration < 1 || voiceFile.length() != originVoiceFileLength)) {

                            if (mActivity instanceof ConversationActivity) {//1对1如果是关注的人没回复前不能发送
                                ConversationActivity activity = (ConversationActivity) mActivity;
                                // Temporary conversations skip the follow-only block.
                                if (!activity.isTemporary && activity.mRelationship == Relationship.FOLLOW_UNREPLIED) {
                                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "对方回应后才可发送...", Toast.LENGTH_SHORT).show();
                                    // The state is reset to NON, not cancelled, so there is no
                                    // vibration. The recorded file is kept but not sent.
                                    setVoiceInputState(VOICE_INPUT_STATE_NON);
                                    // NON does not reset the counter the way CANCELLED and SUCCESS
                                    // do, so it is cleared here.
                                    mVoiceDuration = 0;
                                    return true;
                                }
                            }
                            if (!QsbkApp.getLoginUserInfo().hasPhone()) {//发图片、语音需要判断是否绑定手机号
                                CertificationAlertDialog.simple(mActivity);
                                setVoiceInputState(VOICE_INPUT_STATE_CANCELLED);
                                return true;
                            }
                            // The sent duration comes from uptime in whole seconds, not from the
                            // tick counter.
                            ChatMsgVoiceData voiceData = new ChatMsgVoiceData(VoiceManager.getDir() + File.separator + voiceName, (int) duration);
                            ContactListItem listItem = mActivity.newContactItem();
                            // Group chats pass source type 3; one-to-one chats pass 0.
                            ChatMsg chatMsg = mActivity.chatManager.newVoiceChatMsg(listItem, voiceData, mActivity.msgSourceFromItent, isGroup ? 3 : 0);
                            mActivity.chatListAdapter.appendItem(chatMsg);
                            mActivity.chatListAdapter.notifyDataSetChanged();
                            // Runs 100 ms after notifyDataSetChanged and selects by item count to
                            // jump to the end of the list.
                            mActivity.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.mChatList.setSelection(mActivity.chatListAdapter.getCount());
                                }
                            }, 100);
                            setVoiceInputState(VOICE_INPUT_STATE_SUCCESS);


                        } else {
                            // Reached when the file is missing, or when a tick ran and the length
                            // is unchanged; both are reported as a permission problem.
                            LogUtil.w(TAG, "【ACTION_UP/Cancel】没有录音权限,event:" + event.getAction());
                            setVoiceInputState(VOICE_INPUT_STATE_CANCELLED);
                            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "请检查录音权限是否禁用", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
                //最后返回true拦截消息
                return true;
            }
        });
    }

    /**
     * Sets up AMR-NB recording from the microphone into the given file. prepare() may throw
     * IOException to the caller. A failure in start() clears hasPermission, releases the recorder
     * and is passed to the caller as an IOException, so no timers are posted.
     */
    private void sendVoiceTouchDown(long startTime, File file) throws IOException {
        // Resets the timer text and color for the new recording.
        mRecordTime.setText("00″");
        mRecordTime.setTextColor(Color.parseColor("#63625e"));
        voiceRecorder = new MediaRecorder();
        voiceRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        voiceRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        voiceRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        voiceRecorder.setOutputFile(file.getPath());

        voiceRecorder.prepare();
        try {
            voiceRecorder.start();
            LogUtil.i(TAG, "【ACTION_DOWN】开始录音：" + file.getPath());
        } catch (Exception e) {
            hasPermission = false;
            e.printStackTrace();
            releaseMediaRecorder();
            throw new IOException(e.getMessage());
        }

        // The first tick comes one second after start. The volume loop starts at once.
        mActivity.mHandler.postDelayed(mVoiceDurationIncreaseRunnable, 1000);
        mActivity.mHandler.post(mVoiceDB);//启动定时获取音量大小
    }

    /**
     * Moves the given views horizontally with the finger, only to the left and only past the touch
     * slop. The views snap back on release, on cancel, or whenever the state is not START.
     */
    private class ViewTranslateHelper {
        final View[] views;
        final int mTouchSlop;
        int translateX;
        int lastDownX;

        public ViewTranslateHelper(View[] views) {
            this.views = views;
            // The slop is read from the first view's context, so the array must not be empty.
            mTouchSlop = ViewConfiguration.get(views[0].getContext()).getScaledTouchSlop();
        }


        void onTouchEvent(MotionEvent event) {
            if (mVoiceInputState != VOICE_INPUT_STATE_START) {
                translate(0);
                return;
            }
            int x = (int) event.getX();
            switch (event.getActionMasked()) {

                case MotionEvent.ACTION_DOWN:
                    lastDownX = x;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Hides the voice panel directly, before the button's listener sets the final
                    // state.
                    showVoiceInputContainer(false);
                    translate(0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Negative for a leftward move. For example, with a slop of 24, moving from
                    // 500 to 490 gives -10, which is ignored; moving to 400 gives -100, which is
                    // applied. Rightward moves are ignored.
                    translateX = x - lastDownX;
                    if (Math.abs(translateX) < mTouchSlop) return;
                    if (translateX > 0) return;
                    translate(translateX);
                    break;
            }
        }

        /**
         * Before Honeycomb, a zero-duration TranslateAnimation with fill-after holds the offset;
         * later versions set translationX directly.
         */
        private void translate(int translateX) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                for (View v : views) {
                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, translateX, Animation.ABSOLUTE, translateX, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                    translateAnimation.setDuration(0);
                    translateAnimation.setFillBefore(true);
                    translateAnimation.setFillAfter(true);
                    v.clearAnimation();
                    v.startAnimation(translateAnimation);
                }
            } else {
                for (View v : views) {
                    v.setTranslationX(translateX);
                }
            }
        }
    }

    private ViewTranslateHelper mViewTranslateHelper;

    /**
     * Reads the RECORD_AUDIO grant on the first call only; later calls return at once.
     */
    private void checkPermissionOnce() {
        if (checkedPermission) return;
        checkedPermission = true;
        hasPermission = QsbkPermission.hasPermission(QsbkApp.getInstance(), Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Clears the error listener, resets and releases the recorder, then nulls the field, so a
     * second call does nothing. It is called both from a failed start and from every release.
     */
    private void releaseMediaRecorder() {
        if (voiceRecorder != null) {
            voiceRecorder.setOnErrorListener(null);
            voiceRecorder.reset();
            voiceRecorder.release();
            voiceRecorder = null;
        }
    }

    /**
     * While the state is START and a recorder exists, reads the peak amplitude every
     * mVoiceAnimationFrequence ms and animates the outer ring's scale. It does nothing before
     * Honeycomb.
     */
    private final Runnable mVoiceDB = new Runnable() {
        @Override
        public void run() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                return;
            }
            if (voiceRecorder != null) {
                // The peak amplitude is divided by 32768, giving a ratio from 0 to about 1.
                double ratio = (double) voiceRecorder.getMaxAmplitude() / 32768;
                // For example, with mMaxVoiceRatio 1.5 and ratio 0.5 the scale is 0.4 × 0.5 × 1.5
                // + 1 = 1.3; a ratio of 1 gives 1.6, which is clamped to 1.5.
                float scale = (float) ((mActivity.mMaxVoiceRatio - MIN_VOICE_RATIO) * ratio * mActivity.mMaxVoiceRatio) + 1f;
                scale = Math.min(scale, mActivity.mMaxVoiceRatio);
                // Full scale twice in a row drops by a random step; for example, 1.5 − 0.15 =
                // 1.35.
                if (scale == mActivity.mMaxVoiceRatio) {//最大声音，添加下落扰动
                    if (mLastScale == mActivity.mMaxVoiceRatio) {
                        scale -= DROPOFF_STEP[new Random().nextInt(DROPOFF_STEP.length)];
                    }
                    mLastScale = mActivity.mMaxVoiceRatio;
                }
                // The scale can fall below 1 only when mMaxVoiceRatio is under MIN_VOICE_RATIO and
                // there is sound; such values are skipped.
                if (scale >= 1) {
                    mRecordStateViewOutter.animate()
                            .scaleX(scale)
                            .scaleY(scale)
                            .setInterpolator(new BounceInterpolator())
                            .setDuration(mActivity.mVoiceAnimationFrequence);
                }
                // The loop stops once the state leaves START or the recorder becomes null.
                if (mVoiceInputState == VOICE_INPUT_STATE_START) {
                    mActivity.mHandler.postDelayed(this, mActivity.mVoiceAnimationFrequence);
                }
            }
        }
    };

    /**
     * Builds, but does not show, a dialog that explains how to enable recording permission. The
     * positive button opens system Settings; the negative button dismisses the dialog and shows a
     * cancellation toast.
     */
    private AlertDialog.Builder permissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.update_dialog_message, null);
        TextView textView = view.findViewById(R.id.updateMessage);
        textView.setText("录音权限已被禁止，请打开手机\"设置 --> 权限管理 --> 应用程序\"，找到\"糗事百科\"，开启录音权限");

        builder.setView(view);
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                mActivity.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
                ToastAndDialog.makeNegativeToast(mActivity, "取消授权").show();
            }
        });
        return builder;
    }

    /**
     * Has no body; calling it has no effect.
     */
    public void onResume() {
    }
}
