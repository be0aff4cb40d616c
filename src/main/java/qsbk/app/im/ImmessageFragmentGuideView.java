/*
 * Shows a two-step guide overlay on the activity's content frame. The right-hand hint shows first,
 * and a tap swaps it for the left-hand hint. The next tap notifies the listener and removes the
 * overlay. The overlay consumes every touch, so views beneath it get none while it is shown. show
 * places both hints just below the status bar before attaching the view.
 */
package qsbk.app.im;

import android.app.Activity;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.utils.CompatUtil;

public final class ImmessageFragmentGuideView extends ConstraintLayout implements View.OnTouchListener{


    private View rightGuideView;
    private View leftGuideView;


    /**
     * Set by the first tap; decides whether the next tap advances the guide or ends it.
     */
    private boolean leftAlreadyShown=false;
    private OnGuideFinishListener listener;

    public ImmessageFragmentGuideView(Context context) {
        this(context,null);
    }

    public ImmessageFragmentGuideView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ImmessageFragmentGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // Inflating with attachToRoot true makes the layout's children children of this view, so
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_guide_immessage_fragment, this, true);
        rightGuideView=findViewById(R.id.right_guide_view);
        leftGuideView=findViewById(R.id.left_guide_view);

        setOnTouchListener(this);

        setBackgroundColor(CompatUtil.getColor(R.color.mask_color));
    }

    public ImmessageFragmentGuideView setOnGuideFinishListener(OnGuideFinishListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(Activity activity){
        FrameLayout parentView=activity.findViewById(android.R.id.content);

        if(parentView!=null){
            // The hints are children of this ConstraintLayout, so their params are
            // ConstraintLayout params. The top margin is the status bar height plus a small
            // dimension, keeping the hints clear of the status bar.
            LayoutParams params=(LayoutParams)rightGuideView.getLayoutParams();
            params.topMargin=WindowUtils.getStatusBarHeight()+CompatUtil.getDimen(R.dimen.qb_px_5);
            rightGuideView.setLayoutParams(params);

            params=(LayoutParams)leftGuideView.getLayoutParams();
            params.topMargin=WindowUtils.getStatusBarHeight()+CompatUtil.getDimen(R.dimen.qb_px_5);
            leftGuideView.setLayoutParams(params);

            // If the content frame is not found, nothing is attached and the guide never appears.
            parentView.addView(this);
        }
    }

    public void dismiss(){
        removeFromWindow();
    }

    private void removeFromWindow(){
        // The parent is null when the view is not attached, so dismiss then does nothing.
        ViewGroup parentView=(ViewGroup)getParent();
        if(parentView!=null){
            parentView.removeView(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN advances, so a single tap moves one step and its move and up events are
        // ignored.
        if(event.getAction()== MotionEvent.ACTION_DOWN){
            if(leftAlreadyShown){
                if(listener!=null){
                    listener.onGuideFinish();
                }
                removeFromWindow();
            }else{
                rightGuideView.setVisibility(View.GONE);
                // Each visibility change is also reported to the GrowingIO SDK.
                VdsAgent.onSetViewVisibility(rightGuideView, View.GONE);
                leftGuideView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(leftGuideView, View.VISIBLE);
                leftAlreadyShown=true;
            }
        }
        // Returning true consumes every event, so the overlay blocks the screen below.
        return true;
    }

    public interface OnGuideFinishListener{
        void onGuideFinish();
    }
}
