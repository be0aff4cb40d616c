/*
 * A base fragment for notice lists whose rows can be answered through a bottom input bar and
 * removed with a long press. onViewCreated runs initViews, which connects the subclass's input
 * handler so that its show and hide events toggle the input views. It also registers a
 * keyboard-size callback that scrolls the list. Subclasses must call clickReply before the
 * keyboard opens, so that the first keyboard-open event brings the recorded row into view. A long
 * press opens a one-item dialog whose choice goes to the subclass's deleteNotice. onDestroy
 * disposes the dispose subscription.
 */
package qsbk.app.im.notice

import android.app.AlertDialog
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import qsbk.app.R
import qsbk.app.common.input.IInputState
import qsbk.app.common.input.base.IHandleInput
import qsbk.app.common.rx.DisposeSubscriber
import qsbk.app.common.widget.CommonAboveBottomInputView
import qsbk.app.common.widget.CommonBottomInputView
import qsbk.app.common.widget.SizeNotifierRelativeLayout
import qsbk.app.core.presenter.BasePageFragment
import qsbk.app.utils.SchedulerUtils

abstract class BaseCommentAndAtFragment : BasePageFragment() {

    companion object {
        /**
         * Delay handed to SchedulerUtils.runInMainDelay before scrollToComment moves the list.
         */
        const val SCROLL_TIME_OFFSET = 200L
        const val CLEAR_TIPS_TIME_OFFSET = 2000L
    }

    /**
     * Assigned by subclasses; onDestroy disposes it if it is still active.
     */
    protected var dispose: DisposeSubscriber<Any>? = null
    protected var deleteDisposable: DisposeSubscriber<Any>? = null
    /**
     * Height of the row tapped in clickReply, or 0 if that row had no laid-out view;
     * scrollToComment subtracts it from the list height.
     */
    protected var clickViewHeight = 0
    /**
     * Set by clickReply and cleared on the first keyboard-open callback, so each reply click
     * causes at most one scroll.
     */
    private var hasClick = false
    protected var clickPosition = 0
    /**
     * Set in onCreateView; hideSoftInput checks it so it can be called before the view exists.
     */
    protected lateinit var contentView: View
    // Kept from creation: the input binding moves it out of this fragment's view into the activity's content.
    private lateinit var inputAbove: CommonAboveBottomInputView

    /**
     * Long-press handler meant to be passed to adapters; the dialog's single entry deletes the
     * pressed notice.
     */
    protected val mListener = object : OnNoticeOperateListener {
        override fun onNoticeLongClick(id: Int, noticeType: String, item: Any) {
            val dialog = AlertDialog.Builder(activity)
                    .setItems(arrayOf("删除")) { dialog, which ->
                        dialog.dismiss()
                        // The non-null item is passed on to deleteNotice's nullable parameter.
                        deleteNotice(id, noticeType, item)
                    }.create()
            dialog.show()
        }

    }

    abstract fun getIHandleInput(): IHandleInput
    /**
     * Runs from onViewCreated, so requireView is valid here; an override that skips super leaves
     * inputAbove unset, and showBottomInput would then throw.
     */
    open fun initViews() {
        // Keeps the bottom input and its overlay visible only while the handler reports the input
        // as shown.
        getIHandleInput().setInputStateListener(object : IInputState {
            override fun hide() {
                showBottomInput(false)
            }

            override fun show() {
                showBottomInput(true)
            }

        })
        getIHandleInput().setOutSizeNotifierRelativeLayoutDelegate(object : SizeNotifierRelativeLayout.SizeNotifierRelativeLayoutDelegate {
            override fun onSizeChanged(keyboardHeight: Int) {
                // Once the keyboard opens after a reply click, bring the clicked item into view
                if (keyboardHeight > 0 && hasClick) {
                    hasClick = false
                    scrollToComment(clickPosition)
                }
            }
        })
        inputAbove = requireView().findViewById(R.id.input_layout_above_id)
        // Tapping the overlay above the input closes the input.
        inputAbove.setOnClickListener {
            showBottomInput(false)
        }
        getIHandleInput().bindViewAbove(inputAbove,
                requireView().findViewById<CommonBottomInputView>(R.id.input_layout))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        contentView = inflater.inflate(R.layout.layout_ptr_recyclerview_with_input, container, false)
        return contentView
    }

    abstract fun deleteNotice(id: Int, noticeType: String, item: Any?)

    fun hideSoftInput() {
        if (this::contentView.isInitialized) {
            getIHandleInput().resetInputStatus()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * Toggles the bottom input and the overlay together, then opens the handler's input or resets
     * its status to match.
     */
    fun showBottomInput(show: Boolean) {
        if (show) {
            requireView().findViewById<CommonBottomInputView>(R.id.input_layout).also {
                it.visibility = View.VISIBLE
            }
            inputAbove.also {
                it.visibility = View.VISIBLE
            }
            getIHandleInput().showInput()
        } else {
            requireView().findViewById<CommonBottomInputView>(R.id.input_layout).also {
                it.visibility = View.GONE
            }
            inputAbove.also {
                it.visibility = View.GONE
            }
            getIHandleInput().resetInputStatus()
        }
    }

    /**
     * When the delay runs, the fragment may already be detached, hence the isAdded check.
     */
    private fun scrollToComment(position: Int) {
        SchedulerUtils.runInMainDelay(Runnable {
            if (isAdded) {
                if (requireView().findViewById<RecyclerView>(R.id.listview).layoutManager is LinearLayoutManager) {
                    // The offset puts the row's bottom edge at the list's bottom, for example list
                    // 1200 and row 300 gives 900, so the row starts 900 px from the top.
                    val offset = requireView().findViewById<RecyclerView>(R.id.listview).height - clickViewHeight
                    (requireView().findViewById<RecyclerView>(R.id.listview).layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, offset)
                }
            }
        }, SCROLL_TIME_OFFSET)
    }

    /**
     * Records the target for the next keyboard-open callback; call it before showing the input.
     */
    protected fun clickReply(pos: Int) {
        clickPosition = pos
        hasClick = true
        val manager = requireView().findViewById<RecyclerView>(R.id.listview).layoutManager
        val view = (manager as? LinearLayoutManager)?.findViewByPosition(clickPosition)
        // If the row is off screen, findViewByPosition returns null and the height falls back to
        // 0.
        clickViewHeight = view?.height ?: 0
    }

    override fun onDestroy() {
        if (dispose != null && !dispose!!.isDisposed) {
            dispose!!.dispose()
        }
        super.onDestroy()
    }
}
