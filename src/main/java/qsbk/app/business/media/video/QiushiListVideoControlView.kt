/*
 * Provides the control layer for list videos: a play icon, a progress bar, a sound toggle and a
 * remaining-time label. The base VideoControlView drives it through initWidget, updatePosition,
 * updateAll, onPlayStateChanged and showOrHideOverlay. The sound choice is stored in
 * VideoLoadConfig rather than in the view, so a toggle in one item changes what other items read
 * when they refresh, and it mutes or unmutes the attached player. The remaining time uses the
 * player's duration when known and falls back to defaultDuration, which the player view sets from
 * the article. hide is emptied, so these controls are never hidden through it.
 */
package qsbk.app.business.media.video

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ToggleButton

import qsbk.app.R
import qsbk.app.business.media.common.IQBPlayer
import qsbk.app.business.media.common.QBBasePlayer
import qsbk.app.utils.VideoLoadConfig

open class QiushiListVideoControlView : VideoControlView<QBBasePlayer> {


    private var mPlayIcon: View? = null
    private var mVideoProgressView: ProgressBar? = null
    private var mSoundsSwitch: ToggleButton? = null
    private var mRemainTimeView: TextView? = null
    private var mOnSoundSwitchClickListener: OnSoundSwitchClickListener? = null

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    override fun getDefaultLayoutId(): Int {
        return R.layout.layout_qiushi_video_control
    }

    override fun initWidget(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        super.initWidget(context, attrs, defStyleAttr)
        mVideoProgressView = findViewById(R.id.video_seek)
        mPlayIcon = findViewById(R.id.play_video)
        mSoundsSwitch = findViewById(R.id.sounds_switch)
        mRemainTimeView = this.findViewById(R.id.remain_time_view)

        if (mSoundsSwitch != null) {
            // The initial state comes from the stored preference. The change listener is attached
            // afterwards, so this first assignment does not fire it.
            mSoundsSwitch!!.isChecked = VideoLoadConfig.isListVideoSoundsEnable()
        }

        if (mSoundsSwitch != null) {
            // Toggling saves the preference, mutes or unmutes the player, and only then notifies
            // the outer listener. Later programmatic isChecked changes that alter the value, such
            // as the one in updateSoundsSwitch, also run this.
            mSoundsSwitch!!.setOnCheckedChangeListener { buttonView, isChecked ->
                setSoundsEnable(isChecked)
                if (mOnSoundSwitchClickListener != null) {
                    mOnSoundSwitchClickListener!!.onSwitchClick()
                }
            }
        }
    }

    fun setSoundsEnable(isVolumeEnable: Boolean) {
        VideoLoadConfig.setListVideoSoundsEnable(isVolumeEnable)
        // The preference was just written, so this in effect re-checks the toggle only when it
        // disagrees. When called from the toggle's own listener, the values already match and no
        // second change event fires.
        if (mSoundsSwitch == null || mSoundsSwitch!!.isChecked != isVolumeEnable || VideoLoadConfig.isListVideoSoundsEnable() != isVolumeEnable) {
            if (mSoundsSwitch != null) {
                mSoundsSwitch!!.isChecked = isVolumeEnable
            }
        }
        if (mPlayer != null) {
            // Mute is the inverse of the enable flag, so enabling sound unmutes.
            mPlayer!!.mute(!isVolumeEnable)
        }
    }

    public override fun updatePosition() {
        super.updatePosition()
        if (mVideoProgressView != null) {
            // The progress value comes from the base class; this line only mirrors it onto the
            // bar.
            mVideoProgressView!!.progress = progress
        }
        updateRemainTime()
    }

    public override fun updateAll() {
        super.updateAll()
        updateRemainTime()
        updateSoundsSwitch()
    }

    /**
     * While playing, the icon hides and the bar shows. Otherwise the bar hides and the icon
     * returns, except in the end state, where it stays as it was.
     */
    override fun onPlayStateChanged(mp: IQBPlayer?, oldState: Int, newState: Int) {
        super.onPlayStateChanged(mp, oldState, newState)
        if (mPlayer != null && mPlayer!!.isPlaying) {
            if (mPlayIcon != null) {
                mPlayIcon!!.visibility = View.GONE
            }
            if (mVideoProgressView != null) {
                mVideoProgressView!!.visibility = View.VISIBLE
            }

        } else {
            if (newState != IQBPlayer.PlayState.STATE_END) {
                if (mPlayIcon != null) {
                    mPlayIcon!!.visibility = View.VISIBLE
                }
            }

            if (mVideoProgressView != null) {
                mVideoProgressView!!.visibility = View.GONE
            }
        }
    }

    private fun updateSoundsSwitch() {
        // The toggle shows only during playback, and it is re-synced from the stored preference
        // each time, since another item may have changed it.
        if (isPlaying) {
            if (mSoundsSwitch != null) {
                mSoundsSwitch!!.isChecked = VideoLoadConfig.isListVideoSoundsEnable()
            }
            if (mSoundsSwitch != null) {
                mSoundsSwitch!!.visibility = View.VISIBLE
            }
        } else {
            if (mSoundsSwitch != null) {
                mSoundsSwitch!!.visibility = View.GONE
            }
        }
    }

    /**
     * Without a player, or in reset or end state, the full defaultDuration is shown. Otherwise the
     * total is scaled by the unplayed fraction. For example, a duration of 30000 ms at
     * progressFloat 0.25 shows 22500 ms. A duration of 0 or less falls back to defaultDuration.
     */
    private fun updateRemainTime() {
        val remainDuration: Long
        if (mPlayer == null) {
            if (mRemainTimeView != null) {
                mRemainTimeView!!.text = getFormatTime(defaultDuration)
            }
            return
        } else if (mPlayer!!.playState == IQBPlayer.PlayState.STATE_RESET || mPlayer!!.playState == IQBPlayer.PlayState.STATE_END) {
            if (mRemainTimeView != null) {
                mRemainTimeView!!.text = getFormatTime(defaultDuration)
            }
            return
        } else if (mPlayer!!.duration > 0) {
            remainDuration = mPlayer!!.duration
        } else {
            remainDuration = defaultDuration
        }
        if (mRemainTimeView != null) {
            mRemainTimeView!!.text = QBPlayerView.getFormatTime((remainDuration * (1 - progressFloat)).toLong())
        }
    }

    /**
     * Left empty so that auto-hide requests from the base class keep the list controls on screen.
     */
    override fun hide() {}

    override fun showOrHideOverlay() {
        super.showOrHideOverlay()
        // The icon stays hidden while playing or in the end state, and shows in every other case.
        if (mPlayer != null && mPlayer!!.isPlaying || mState == IQBPlayer.PlayState.STATE_END) {
            if (mPlayIcon != null) {
                mPlayIcon!!.visibility = View.GONE
            }
        } else {
            if (mPlayIcon != null) {
                mPlayIcon!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Called after a user or programmatic toggle change has already been applied.
     */
    interface OnSoundSwitchClickListener {
        fun onSwitchClick()
    }


    fun setOnSoundSwitchClickListener(listener: OnSoundSwitchClickListener) {
        this.mOnSoundSwitchClickListener = listener
    }
}
