/*
 * Drives a comment-input bar that has two states: a collapsed preview row and the real editor with
 * its operate container. The preview row shows either scrolling hint words in an ADTextView or
 * held text in a plain TextView, next to emoji, gif, image, word and audio buttons. initShowView
 * must run first: it looks up the views, starts collapsed, registers this object as the click
 * handler and seeds the hint words. A click on any preview view expands the editor through
 * showRealEdit(true) and then calls the matching OnOperateListener method. showRealInputView and
 * isInAudio keep the last requested states for callers to query.
 */
package qsbk.app.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.R;
import qsbk.app.common.input.widget.RedCircleImageView;
import qsbk.app.common.widget.adtext.ADTextView;

public class InputCommonUtils implements View.OnClickListener {

    private View viewShowContainer;
    private View viewRealContainer;
    private View viewOperateContainer;

    private View showEmoji;
    private ADTextView showEdit;
    private TextView holdEdit;
    private View showGif;
    private View showImage;
    private View showWord;
    private RedCircleImageView showAudio;

    private Context context;
    /**
     * Mirrors the last show argument given to showRealEdit; false matches the collapsed layout
     * that initShowView sets up.
     */
    private boolean showRealInputView = false;
    /**
     * Changed only by showAudio(boolean); initShowView hides the audio button but leaves this flag
     * alone.
     */
    private boolean isInAudio = false;
    private OnOperateListener listener;
    /**
     * Hint words read once in initShowView; showRealEdit asks CommentDataManager to fetch again
     * when this is null or empty, but it never reassigns this list.
     */
    private List<String> strings;

    private static final int TIME = 3000;


    /**
     * Must precede every other call, because the other methods dereference these fields without
     * null checks, except hideOperateView and onDestory.
     */
    public void initShowView(View rootLayout) {
        viewShowContainer = rootLayout.findViewById(R.id.show_input_id);
        viewRealContainer = rootLayout.findViewById(R.id.addCmtLayout);
        viewOperateContainer = rootLayout.findViewById(R.id.bottom_operate_container_id);
        context = viewShowContainer.getContext();

        showEmoji = rootLayout.findViewById(R.id.show_input_iv_emoji_id);
        showEdit = rootLayout.findViewById(R.id.show_input_tv_id);
        holdEdit = rootLayout.findViewById(R.id.show_input_hold_tv_id);
        showGif = rootLayout.findViewById(R.id.show_input_iv_gif_id);
        showImage = rootLayout.findViewById(R.id.show_input_iv_image_id);
        showWord = rootLayout.findViewById(R.id.show_input_iv_word_id);
        showAudio = rootLayout.findViewById(R.id.show_input_iv_audio_id);

        // Each setVisibility is paired with VdsAgent.onSetViewVisibility using the same value, a
        // pattern kept throughout this class.
        viewShowContainer.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(viewShowContainer, View.VISIBLE);
        viewOperateContainer.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(viewOperateContainer, View.GONE);
        viewRealContainer.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(viewRealContainer, View.GONE);

        // The audio button is the only optional view; it stays hidden until showAudio(true). The
        // other buttons are dereferenced directly, so a layout without them throws
        // NullPointerException here.
        if (null != showAudio) {
            showAudio.setVisibility(View.GONE);
            showAudio.setOnClickListener(this);
        }

        showEmoji.setOnClickListener(this);
        showEdit.setOnClickListener(this);
        holdEdit.setOnClickListener(this);
        showGif.setOnClickListener(this);
        showImage.setOnClickListener(this);
        showWord.setOnClickListener(this);

        strings = CommentDataManager.getInstance(context).getScrollWords();
        showEdit.setInterval(TIME);
        showEdit.init(strings);

        holdEdit.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holdEdit, View.GONE);
    }

    /**
     * show=true hides the preview and shows the operate and real containers, and show=false
     * reverses that. Text matters only when collapsing: showRealEdit(false, "hi") shows holdEdit
     * with "hi", while showRealEdit(false, null) or showRealEdit(true, "hi") brings back the
     * scrolling hints.
     */
    public void showRealEdit(boolean show, String text) {
        viewShowContainer.setVisibility(show ? View.GONE : View.VISIBLE);
        VdsAgent.onSetViewVisibility(viewShowContainer, show ? View.GONE : View.VISIBLE);
        viewOperateContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        VdsAgent.onSetViewVisibility(viewOperateContainer, show ? View.VISIBLE : View.GONE);
        viewRealContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        VdsAgent.onSetViewVisibility(viewRealContainer, show ? View.VISIBLE : View.GONE);

        if (null == strings || strings.size() == 0) {
            CommentDataManager.getInstance(context).fetchScrollWord();
        }


        // 控制滚动热词 首先显示滚动热词 有hold状态用其状态

        showEdit.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(showEdit, View.VISIBLE);
        holdEdit.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holdEdit, View.GONE);
        if (!TextUtils.isEmpty(text) && !show) {

            showEdit.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(showEdit, View.GONE);

            holdEdit.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holdEdit, View.VISIBLE);
            holdEdit.setText(text);
        }

        showRealInputView = show;

    }

    /**
     * Unlike initShowView, this does not null-check the audio button, so it needs a layout that
     * contains one.
     */
    public void showAudio(boolean isShow) {
        isInAudio = isShow;
        showAudio.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public boolean isInAudio() {
        return isInAudio;
    }

    public void showAudioRedCircle(boolean isShow) {
        showAudio.showCircle(isShow);
    }

    public boolean isShowRealInputView() {
        return showRealInputView;
    }

    /**
     * Touches only the operate container, leaving the preview and real containers unchanged.
     */
    public void hideOperateView(boolean isHide) {
        if (viewOperateContainer != null) {
            viewOperateContainer.setVisibility(isHide ? View.GONE : View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewOperateContainer, isHide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Passing null text means a collapse through this overload always returns to the scrolling
     * hints.
     */
    public void showRealEdit(boolean show) {
        showRealEdit(show, null);
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Every case expands the editor before notifying the listener, so clicks still expand it
        // when no listener is set.
        switch (v.getId()) {

            case R.id.show_input_iv_gif_id: {
                showRealEdit(true);
                if (listener != null) {
                    listener.showGif();

                }
                break;
            }
            case R.id.show_input_iv_word_id: {
                showRealEdit(true);
                if (listener != null) {
                    listener.showHotWord();

                }
                break;
            }
            case R.id.show_input_iv_emoji_id: {
                showRealEdit(true);
                if (listener != null) {
                    listener.showEmoji();

                }
                break;
            }
            case R.id.show_input_iv_image_id: {
                showRealEdit(true);
                if (listener != null) {
                    listener.showImage();

                }
                break;
            }
            // Both the held-text view and the scrolling-hint view open the plain text editor.
            case R.id.show_input_hold_tv_id:
            case R.id.show_input_tv_id:
                showRealEdit(true);
                if (null != listener) {
                    listener.showEdittext();
                }
                break;
            case R.id.show_input_iv_audio_id: {
                showRealEdit(true);
                if (listener != null) {
                    listener.showAudio();
                }
                break;
            }
        }
    }

    /**
     * Forwards teardown to the ADTextView; call it when the host screen is destroyed.
     */
    public void onDestory() {

        if (null != showEdit) {
            showEdit.onDestory();
        }

    }

    public void setListener(OnOperateListener listener) {
        this.listener = listener;
    }

    public interface OnOperateListener {
        void showGif();

        void showHotWord();

        void showEmoji();

        void showImage();

        void showEdittext();

        void showAudio();

    }
}
