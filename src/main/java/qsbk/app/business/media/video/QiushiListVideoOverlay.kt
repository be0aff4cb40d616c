/*
 * Provides an overlay with four clickable views (wx, pyq, qq, replay). It registers itself as
 * their click handler and forwards each click, matched by view id, to a single
 * OnOverLayClickListener. Clicks are dropped while no listener is set. show and hide only switch
 * visibility between VISIBLE and GONE.
 */
package qsbk.app.business.media.video

import android.content.Context
import android.util.AttributeSet
import android.view.View

import qsbk.app.R
import qsbk.app.common.widget.video.VideoOverlay

class QiushiListVideoOverlay : VideoOverlay, View.OnClickListener {

    private var mWX: View? = null
    private var mPyq: View? = null
    private var mQQ: View? = null
    private var mReplay: View? = null
    private var mListener: OnOverLayClickListener? = null

    interface OnOverLayClickListener {
        fun onWxClick()

        fun onPyqClick()

        fun onQQClick()

        fun onReplayClick()
    }

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    /**
     * Each view is optional: an id missing from the layout is skipped rather than causing a crash.
     */
    override fun initWidget() {
        mWX = findViewById(R.id.wx)
        mPyq = findViewById(R.id.pyq)
        mQQ = findViewById(R.id.qq)
        mReplay = findViewById(R.id.replay)
        if (mWX != null) {
            mWX!!.setOnClickListener(this)
        }
        if (mPyq != null) {
            mPyq!!.setOnClickListener(this)
        }
        if (mQQ != null) {
            mQQ!!.setOnClickListener(this)
        }
        if (mReplay != null) {
            mReplay!!.setOnClickListener(this)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_qiushi_video_overlay
    }

    /**
     * Only the four known ids are dispatched; any other view id is ignored.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.wx) {
            if (mListener != null) {
                mListener!!.onWxClick()
            }
        } else if (v.id == R.id.pyq) {
            if (mListener != null) {
                mListener!!.onPyqClick()
            }
        } else if (v.id == R.id.qq) {
            if (mListener != null) {
                mListener!!.onQQClick()
            }
        } else if (v.id == R.id.replay) {
            if (mListener != null) {
                mListener!!.onReplayClick()
            }
        }
    }

    /**
     * Only one listener is kept; a new call replaces the previous one.
     */
    fun setOnOverLayClickListener(listener: OnOverLayClickListener) {
        this.mListener = listener
    }

    override fun show() {
        visibility = View.VISIBLE
    }

    /**
     * GONE removes the overlay from layout entirely, unlike INVISIBLE.
     */
    override fun hide() {
        visibility = View.GONE
    }
}
