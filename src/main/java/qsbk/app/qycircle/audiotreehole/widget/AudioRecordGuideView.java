/*
 * Shows a full-screen guide overlay on an activity's content. The inflated layout plays a frame
 * animation loaded from XML and sits above the navigation bar; every touch is swallowed, and the
 * first press removes the overlay. show() attaches it, onAttachedToWindow starts the animation,
 * and dismiss() or a tap detaches it.
 */
package qsbk.app.qycircle.audiotreehole.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import qsbk.app.R;
import qsbk.app.common.widget.CustomDurationDrawable;
import qsbk.app.utils.CompatUtil;
import qsbk.app.utils.WindowUtils;

/**
 * 录音引导浮层，按下任意位置即消失
 */
public final class AudioRecordGuideView extends ConstraintLayout implements View.OnTouchListener {

    private ImageView mAnimateView;

    public AudioRecordGuideView(Context context) {
        this(context, null);
    }

    public AudioRecordGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioRecordGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_guide_voice_record, this, true);

        mAnimateView = findViewById(R.id.image);

        Drawable drawable = null;
        try {
            // Loading through createFromXml inside a catch-all means any failure leaves a null
            // drawable and an empty image instead of breaking construction. An AnimationDrawable
            // result is wrapped in CustomDurationDrawable.
            drawable = Drawable.createFromXml(getResources(), getResources().getXml(R.drawable.anim_guide_voice_record));
            if (drawable instanceof AnimationDrawable) {
                drawable = new CustomDurationDrawable(((AnimationDrawable) drawable), 50);
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            drawable = null;
        } catch (IOException e) {
            e.printStackTrace();
            drawable = null;
        } catch (Exception e) {
            drawable = null;
        }
        mAnimateView.setImageDrawable(drawable);

        setOnTouchListener(this);

        setBackgroundColor(CompatUtil.getColor(R.color.mask_color));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAnimateView != null) {
            Drawable anim = mAnimateView.getDrawable();
            // The animation starts here rather than in init, so it only runs once the view is in a
            // window.
            if (anim instanceof Animatable) {
                ((Animatable) anim).start();
            }
        }
    }

    public void show(Activity activity) {
        FrameLayout decor = activity.findViewById(android.R.id.content);
        if (decor != null) {
            // The margin is set before addView so the first layout already keeps the image clear
            // of the navigation bar. ViewGroup.addView throws if this view still has a parent, so
            // a second show() must follow a dismiss.
            ConstraintLayout.LayoutParams lp = (LayoutParams) mAnimateView.getLayoutParams();
            lp.bottomMargin = CompatUtil.getDimen(R.dimen.qb_px_78) + WindowUtils.getNavigationBarHeight(activity);
            decor.addView(this);
        }
    }

    public void dismiss() {
        removeFromWindow();
    }

    private void removeFromWindow() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            removeFromWindow();
        }

        // Returning true consumes every event, so nothing under the overlay receives touches while
        // it is shown.
        return true;
    }
}
