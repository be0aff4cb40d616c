/*
 * Draws a two-state toggle of fixed size with a rounded background. It shows one of two circular
 * avatar images and a caption that moves sideways depending on the state. setData supplies two
 * URIs and two captions, where index 0 is for the true state and index 1 for false, then renders
 * through setState. Each click flips the state, re-renders it and then notifies an optional
 * OnToggleStatesListener with the new value. setState reads curUris[0] and curUris[1], so setData
 * with arrays of length two or more must come first.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.utils.CommonCodeUtils;

public class ImageToggleView extends FrameLayout implements View.OnClickListener {
    private ImageView imageViewTrue;
    private ImageView imageViewFalse;
    private TextView textViewDesc;
    private OnToggleStatesListener onToggleStatesListener;

    private int width;
    private int height;
    /**
     * Caption pairs indexed by state: 0 when curState is true, 1 when false.
     */
    private String[] curContents;
    private boolean curState;
    private Uri[] curUris;

    public ImageToggleView(Context context) {
        this(context, null);
    }

    public ImageToggleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageToggleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        width = getResources().getDimensionPixelSize(R.dimen.qb_px_74);
        height = getResources().getDimensionPixelSize(R.dimen.qb_px_30);
        // Defaults to true until setData chooses otherwise.
        curState = true;
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overrides whatever the parent allowed with the fixed sizes read from dimensions in the
        // constructor. Children have already been measured by super.
        setMeasuredDimension(width, height);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.publish_toggle_layout, this);
        imageViewTrue = findViewById(R.id.img_true_id);
        imageViewFalse = findViewById(R.id.img_false_id);
        textViewDesc = findViewById(R.id.tv_desc_id);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.image_toggle_bg_shape));

        setOnClickListener(this);
    }

    /**
     * Both images are reloaded on every call, even though only one is visible. Using INVISIBLE
     * rather than GONE keeps both images' space in the layout.
     */
    public void setState(boolean state) {
        this.curState = state;
        if (imageViewTrue != null){
            imageViewTrue.setVisibility(curState?VISIBLE:INVISIBLE);
            FrescoImageloader.displayCircleAvatar(imageViewTrue, curUris[0]);
            // Only the true-state image is passed to showPersonV, along with the logged-in user's
            // talents value.
            CommonCodeUtils.showPersonV(imageViewTrue,QsbkApp.getLoginUserInfo().talents);
        }
        if (imageViewFalse != null){
            imageViewFalse.setVisibility(!curState?VISIBLE:INVISIBLE);
            FrescoImageloader.displayCircleAvatar(imageViewFalse, curUris[1]);
        }
        textViewDesc.setText(getContent());
        updateLayoutParams();
    }

    public void setData(Uri[] uris, String[] contents){
        // Arrays shorter than two entries are ignored entirely, so the earlier data and state stay
        // as they were.
        if (uris == null || contents == null || contents.length <2 || uris.length <2){
            return ;
        }
        this.curState = true;
        this.curContents = contents;
        this.curUris = uris ;
        setState(curState);
    }

    /**
     * Same as the two-argument form, but the caller picks the initial state. For example, false
     * shows curUris[1] with curContents[1].
     */
    public void setData(Uri[] uris, String[] contents,boolean defaultState){
        if (uris == null || contents == null || contents.length <2 || uris.length <2){
            return ;
        }
        this.curState = defaultState ;
        this.curContents = contents;
        this.curUris = uris ;
        setState(curState);
    }

    private String getContent(){
        // Returns an empty caption before any setData call.
        if (curContents == null )
            return "";
        return curContents[curState?0:1];
    }

    private void updateLayoutParams() {
        FrameLayout.LayoutParams layoutParams = (LayoutParams) textViewDesc.getLayoutParams();
        if (layoutParams == null){
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        // The caption's left margin is the qb_px_35 dimension in the true state and qb_px_15 in
        // the false state.
        layoutParams.leftMargin = getResources().getDimensionPixelSize(curState ? R.dimen.qb_px_35 : R.dimen.qb_px_15);
        textViewDesc.setLayoutParams(layoutParams);
    }

    public void setOnToggleStatesListener(OnToggleStatesListener onToggleStatesListener) {
        this.onToggleStatesListener = onToggleStatesListener;
    }

    public static interface OnToggleStatesListener {
        void onClick(boolean checked);
    }

    /**
     * Reports the click to VdsAgent first. The new state is applied before the listener runs, so
     * the listener sees the view already toggled.
     */
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        boolean state = !curState;
        setState(state);
        if (onToggleStatesListener != null){
            onToggleStatesListener.onClick(state);
        }
    }
}
