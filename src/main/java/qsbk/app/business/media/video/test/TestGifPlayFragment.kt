/*
 * Shows a full-screen GIF-video player for testing. A new instance carries an Article in its
 * arguments, and onCreate reads it back. onCreateView builds the player with one hard-coded
 * GIF-video item, a black background and the fixed-rect location provider. It starts playback at
 * once and returns the player as the fragment's view. The lifecycle and visibility callbacks call
 * super first, then forward the event to VdsAgent.
 */
package qsbk.app.business.media.video.test

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.growingio.android.sdk.autoburry.VdsAgent

import qsbk.app.common.widget.GifVideoPlayerView2
import qsbk.app.model.common.ImageInfo
import qsbk.app.model.common.MediaFormat
import qsbk.app.model.qarticle.Article

/**
 * Bundle key shared by newInstance, which writes the article, and onCreate, which reads it, so
 * both must use this constant.
 */
private const val P_Article = "param1"

class TestGifPlayFragment : Fragment() {

    private var article: Article? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // With no arguments or no entry under the key, article stays null instead of throwing.
            article = it.getSerializable(P_Article) as Article?
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Throws if the fragment has no activity when the view is created.
        val playView = GifVideoPlayerView2(this.activity!!)
        playView?.setData("", 0, listOf(ImageInfo("https://media.example/article/gif/BDPCP6BHC7OBYY9T.mp4", MediaFormat.IMAGE_GIF_VIDEO)))

        playView?.setBackgroundColor(Color.BLACK)

      // Every location query from the player gets the same 400x400 rect at the origin.
      playView?.setViewLocationProvider(FixedRectLocationProvider)
        // Playback is requested before the view is returned and attached.
        playView?.play()

        return playView
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param p Parameter 1.
         * @return A new instance of fragment TestGifPlayFragment.
         */
        @JvmStatic
        fun newInstance(p: Article) =
            TestGifPlayFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(P_Article, p)
                }
            }
    }

    /**
     * This callback and the three below share one pattern: run the framework handler, then report
     * the same event to VdsAgent.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        VdsAgent.onFragmentHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        VdsAgent.onFragmentPause(this)
    }

    override fun onResume() {
        super.onResume()
        VdsAgent.onFragmentResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser)
    }

}
