/*
 * Singleton player event listener that writes state changes, first-frame, source changes and
 * errors to Logcat under one tag. Every message is prefixed with a short form of the current data
 * source, kept in shared state that onDataSourceChanged sets. As an object, that prefix is shared
 * across every player it is registered on.
 */
package qsbk.app.business.media.common

import android.net.Uri
import android.util.Log

import qsbk.app.business.media.common.exception.IQBPlayException

/**
 * 视频播放器调试状态监听
 */
object PlayerDebugTracker : IQBPlayer.OnEventListener {

    val TAG = PlayerDebugTracker::class.java.simpleName!!

    /**
     * Holds the prefix for later log lines; it stays null, and prints as "null", until a data
     * source arrives.
     */
    private var logSource: String? = null

    override fun onPlayStateChanged(mp: IQBPlayer, oldState: Int, newState: Int) {
        Log.i(TAG, "$logSource onPlayStateChanged old = $oldState new = $newState")
    }

    override fun onFirstFrameRendered(mp: IQBPlayer) {
        Log.i(TAG, "$logSource onFirstFrameRendered")
    }

    override fun onDataSourceChanged(dataSource: Uri) {
        logSource = dataSource.toString()
        logSource?.let {
            // Sources longer than 9 characters are cut to their last 8. A 20-character URI keeps
            // characters 12–19, while a 9-character one is kept whole.
            if (it.length > 9) {
                val sub1 = logSource!!.substring(logSource!!.length - 8, logSource!!.length)
                logSource = sub1
            }
        }
        Log.i(TAG, "$logSource onDataSourceChanged")
    }

    override fun onError(throwable: IQBPlayException) {
        Log.i(TAG, "$logSource onError = ${throwable.message}")
    }

    override fun onVideoSizeChanged(mp: IQBPlayer, width: Int, height: Int) {
    }

}
