/*
 * A seat tile in an audio room that shows either an empty numbered seat or the occupant's avatar,
 * name, mute icon, gift count and speaking wave. onUpdate fills the tile from a mic record and
 * falls back to reset when the record or its user is null, so reset is the single way back to the
 * empty look. Expression messages are queued in mExpressMessages and played one at a time on
 * ivAudioMicFrame. When an animation ends, a delayed step polls the next message. The frame's
 * visibility is what onShowEmojiAnim checks to decide whether playback must be started.
 */
package qsbk.app.live.ui.audio;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.concurrent.LinkedBlockingDeque;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.CachePath;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveAudioRoomMic;
import qsbk.app.live.model.LiveAudioRoomMicExpressMessage;
import qsbk.app.live.model.LiveUser;
import qsbk.app.live.ui.LiveBaseActivity;

public class AudioMicView extends ConstraintLayout {

    private LiveBaseActivity mActivity;

    /**
     * Seat number read from the position XML attribute. The default 0 marks an unnumbered seat,
     * which shows the image badge instead of a number and has an empty position label.
     */
    private int mPosition;

    private LiveUser mLiveUser;

    private AudioWaveView viewAudioMicWave;
    private SimpleDraweeView ivAudioMicAvatar;
    private ImageView ivAudioMicMute;
    private LinearLayout llAudioMicInfo;
    private TextView tvAudioMicName;
    private FrameAnimationView ivAudioMicFrame;
    private LinearLayout llAudioMicGift;
    private TextView tvAudioMicGift;
    private TextView tvAudioMicPosition;

    /**
     * Pending expression messages, played in arrival order. reset clears it, so a vacated seat
     * drops whatever was still waiting.
     */
    private LinkedBlockingDeque<LiveAudioRoomMicExpressMessage> mExpressMessages = new LinkedBlockingDeque<>();

    public AudioMicView(Context context) {
        this(context, null);
    }

    public AudioMicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context is cast to LiveBaseActivity, so any other context throws ClassCastException
     * here. The activity is later used to post delayed steps and to forward finished messages.
     */
    public AudioMicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivity = (LiveBaseActivity) context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AudioMicView, 0, 0);
        mPosition = typedArray.getInteger(R.styleable.AudioMicView_position, 0);
        typedArray.recycle();

        // With this view as the root, the layout's children are attached directly to the tile.
        View rootView = View.inflate(getContext(), R.layout.audio_mic_view, this);

        viewAudioMicWave = rootView.findViewById(R.id.view_audio_mic_wave);
        ivAudioMicAvatar = rootView.findViewById(R.id.iv_audio_mic_avatar);
        ivAudioMicMute = rootView.findViewById(R.id.iv_audio_mic_mute);
        llAudioMicInfo = rootView.findViewById(R.id.ll_audio_mic_info);
        tvAudioMicName = rootView.findViewById(R.id.tv_audio_mic_name);
        ivAudioMicFrame = rootView.findViewById(R.id.iv_audio_mic_frame);
        llAudioMicGift = rootView.findViewById(R.id.ll_audio_mic_gift);
        tvAudioMicGift = rootView.findViewById(R.id.tv_audio_mic_gift);
        tvAudioMicPosition = rootView.findViewById(R.id.tv_audio_mic_position);

        ImageView ivAudioMicNum = rootView.findViewById(R.id.iv_audio_mic_num);
        TextView tvAudioMicNum = rootView.findViewById(R.id.tv_audio_mic_num);
        // Example: position 3 shows the text "3" and hides the image badge, while position 0 hides
        // the text and shows the badge.
        if (mPosition > 0) {
            tvAudioMicNum.setText(String.valueOf(mPosition));
            tvAudioMicNum.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(tvAudioMicNum, VISIBLE);
            ivAudioMicNum.setVisibility(GONE);
        } else {
            tvAudioMicNum.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(tvAudioMicNum, GONE);
            ivAudioMicNum.setVisibility(VISIBLE);
        }

        // Runs last because reset touches every view bound above.
        reset();
    }

    public void reset() {
        mLiveUser = null;
        if (mExpressMessages != null) mExpressMessages.clear();

        // mute(false) only hides the mute icon, which is why the wave is hidden separately on the
        // next line.
        mute(false);
        hideMicWave();
        tvAudioMicPosition.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(tvAudioMicPosition, VISIBLE);
        llAudioMicInfo.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(llAudioMicInfo, GONE);
        llAudioMicGift.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(llAudioMicGift, GONE);

        // Seat 2 gets audio_room_mic formatted with 2, and seat 0 gets an empty label.
        if (mPosition > 0) {
            tvAudioMicPosition.setText(getContext().getString(R.string.audio_room_mic, mPosition));
        } else {
            tvAudioMicPosition.setText("");
        }

        ivAudioMicAvatar.setImageURI(UriUtil.getUriForResourceId(R.drawable.audio_mic_avatar_default));
    }

    /**
     * A null mic or a mic without a user empties the seat. Otherwise mute takes the inverse of
     * isMicOpen, so a closed mic also stops the wave.
     */
    public void onUpdate(LiveAudioRoomMic mic) {
        if (mic == null || mic.user == null) {
            reset();
            return;
        }

        mLiveUser = mic.user;

        mute(!mic.isMicOpen());
        tvAudioMicPosition.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(tvAudioMicPosition, GONE);
        llAudioMicInfo.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(llAudioMicInfo, VISIBLE);
        llAudioMicGift.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(llAudioMicGift, VISIBLE);

        tvAudioMicName.setText(mic.user.getName());
        updateGift(mic.coupon);
        ivAudioMicAvatar.setImageURI(mic.user.getAvatar());
    }

    public LiveUser getLiveUser() {
        return mLiveUser;
    }

    /**
     * Muting also hides the wave. Unmuting only hides the icon and leaves the wave untouched until
     * micWave is called.
     */
    public void mute(boolean flag) {
        if (flag) {
            ivAudioMicMute.setVisibility(VISIBLE);
            hideMicWave();
        } else {
            ivAudioMicMute.setVisibility(GONE);
        }
    }

    /**
     * The mute state is read back from the icon's visibility, so it matches the last mute or reset
     * call.
     */
    public boolean isMute() {
        return ivAudioMicMute.getVisibility() == VISIBLE;
    }

    public void hideMicWave() {
        viewAudioMicWave.hide();
    }

    /**
     * A muted seat never animates: the wave is hidden whatever flag is passed.
     */
    public void micWave(boolean flag) {
        if (ivAudioMicMute.getVisibility() == VISIBLE) {
            hideMicWave();
        } else {
            viewAudioMicWave.setAnim(flag);
        }
    }

    public void updateGift(long coupon) {
        tvAudioMicGift.setText(String.valueOf(coupon));
    }

    /**
     * The result picture is prefetched while the message waits, so it is cached by the time onEnd
     * shows it. While the frame is visible, the running animation's end handler picks up this
     * message later.
     */
    public void onShowEmojiAnim(LiveAudioRoomMicExpressMessage message) {
        mExpressMessages.add(message);
        AppUtils.getInstance().getImageProvider().prefetchToBitmapCache(mActivity, message.getResultPic());

        if (ivAudioMicFrame.getVisibility() == VISIBLE) {
            return;
        }

        nextEmojiAnim();
    }

    /**
     * poll returns null on an empty queue, which ends the chain of animations.
     */
    private void nextEmojiAnim() {
        LiveAudioRoomMicExpressMessage message = mExpressMessages.poll();
        if (message != null) playEmojiAnim(message);
    }

    /**
     * Frames are loaded from the express cache directory under the message id and played once. Ids
     * of 0 or below have no frames and are skipped straight to the next message.
     */
    private void playEmojiAnim(final LiveAudioRoomMicExpressMessage message) {
        long expressId = message.getId();

        if (expressId > 0) {
            ivAudioMicFrame.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ivAudioMicFrame.disableChangedByWindowFocus();
            ivAudioMicFrame.setFramesInSdCard(CachePath.getExpressPath() + expressId);
            ivAudioMicFrame.loop(false);
            ivAudioMicFrame.enableCache(true);

            ivAudioMicFrame.setAnimationListener(new FrameAnimationView.AnimationListener() {
                @Override
                public void onStart() {
                    ivAudioMicFrame.setVisibility(VISIBLE);
                }

                // With no result picture, the frame hides after 500 ms. With one, the picture is
                // shown on the frame for 3000 ms. After that the message is forwarded to the
                // activity with filter cleared, and then the next message plays.
                @Override
                public void onEnd() {
                    String picUrl = message.getResultPic();
                    if (TextUtils.isEmpty(picUrl)) {
                        mActivity.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ivAudioMicFrame.setVisibility(GONE);
                                nextEmojiAnim();
                            }
                        }, 500);
                    } else {
                        ivAudioMicFrame.setImageURI(picUrl);

                        mActivity.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ivAudioMicFrame.setVisibility(GONE);
                                message.filter = false;
                                mActivity.receiveMessageAndRefreshUI(message);
                                nextEmojiAnim();
                            }
                        }, 3000);
                    }
                }
            });

            ivAudioMicFrame.play();
        } else {
            nextEmojiAnim();
        }
    }

    public int getPosition() {
        return mPosition;
    }
}
