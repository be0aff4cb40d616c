/*
 * End-of-video overlay offering replay and three share buttons plus a caption view, with no
 * countdown or automatic advance. The base class inflates layout_video_no_next_overlay and then
 * calls initWidget, which looks up the buttons and routes their clicks to onClick. onClick
 * forwards each click to the listener from setOnOverlayButtonClicklistener. show and reset only
 * toggle the overlay's visibility and the caption's visibility and alpha.
 */
package qsbk.app.common.widget.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;

public class VideoImmersionNoNextOverlay extends VideoOverlay implements View.OnClickListener {
    public ImageView replayView;
    public ImageView shareToWx;
    public ImageView shareToPyq;
    public ImageView shareToQQ;
    public TextView mPsView;

    /**
     * While null, onClick returns early, so clicks do nothing at all and a replay click does not
     * even hide the overlay.
     */
    private OnOverlayButtonClick mOnOverlayButtonClicklistener;

    /**
     * Starts null; updatePsText writes it only when non-empty, so a null or empty value leaves
     * whatever text the caption already had.
     */
    private CharSequence mTextCharSequence ;

    public interface OnOverlayButtonClick {
        void onReplayClick(View view);

        void onWxShareClick(View view);

        void onPYQShareClick(View view);

        void onQQShareClick(View view);

        void onNext();
    }

    public VideoImmersionNoNextOverlay(Context context) {
        super(context);
    }

    public VideoImmersionNoNextOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoImmersionNoNextOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initWidget() {
        if (isInEditMode()) return;
        replayView = findViewById(R.id.replay);
        shareToWx = findViewById(R.id.wx);
        shareToPyq = findViewById(R.id.pyq);
        shareToQQ = findViewById(R.id.qq);
        mPsView = findViewById(R.id.ps);
        // Any of these views may be absent from the layout, so each is null-checked; the caption
        // starts hidden.
        if (mPsView != null) {
            mPsView.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(mPsView, GONE);
        }
        if (replayView != null) replayView.setOnClickListener(this);
        if (shareToWx != null) shareToWx.setOnClickListener(this);
        if (shareToPyq != null) shareToPyq.setOnClickListener(this);
        if (shareToQQ != null) shareToQQ.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (mOnOverlayButtonClicklistener == null) {

            return;
        }
        // An id that matches no case reaches no callback but still falls through to the block
        // below.
        switch (v.getId()) {
            case R.id.replay:
                hide();
                mOnOverlayButtonClicklistener.onReplayClick(v);
                break;
            case R.id.wx:
                mOnOverlayButtonClicklistener.onWxShareClick(v);
                break;
            case R.id.pyq:
                mOnOverlayButtonClicklistener.onPYQShareClick(v);
                break;
            case R.id.qq:
                mOnOverlayButtonClicklistener.onQQShareClick(v);
                break;
        }
        // Replay leaves the overlay hidden; a share click leaves it visible and only makes the
        // caption transparent through stopCountDown.
        if(R.id.replay == v.getId()){
            hide();
        }else{
            stopCountDown();
        }
    }

    /**
     * Nothing is scheduled in this overlay, so this only sets the caption's alpha to 0.
     */
    private void stopCountDown() {
        reset();
    }

    public void setOnOverlayButtonClicklistener(OnOverlayButtonClick onOverlayButtonClicklistener) {
        mOnOverlayButtonClicklistener = onOverlayButtonClicklistener;
    }

    /**
     * With the caption present, the new text is applied and the caption is made visible at once,
     * whether or not the overlay is showing.
     */
    public void setPs(CharSequence charSequence){
        mTextCharSequence = charSequence;
        if(mPsView != null){
            updatePsText();
        }
    }
    public void updatePsText() {
        if(mPsView != null) {
            if(!TextUtils.isEmpty(mTextCharSequence)) {
                mPsView.setText(mTextCharSequence);
            }
            mPsView.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(mPsView, VISIBLE);
        }
    }
    @Override
    public void show() {
        // Net effect of this order: the text is refreshed, the overlay is visible, and the caption
        // ends up gone with alpha 0, because the visible state set by updatePsText is overridden
        // at the end.
        reset();
        updatePsText();
        setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(this, VISIBLE);
        if(mPsView != null){
            mPsView.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(mPsView, GONE);
        }
    }

    @Override
    public void hide() {
        setVisibility(GONE);
        VdsAgent.onSetViewVisibility(this, GONE);
    }

    /**
     * Only alpha changes, so the caption can be VISIBLE yet transparent after this.
     */
    @Override
    public void reset() {
        if(mPsView != null){
            mPsView.setAlpha(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_video_no_next_overlay;
    }
}
