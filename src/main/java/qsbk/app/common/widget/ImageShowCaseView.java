/*
 * Shows a full-screen guide overlay made of an image and a text line that is laid over an
 * activity's window. The constructor inflates the layout and loads a default drawable from XML,
 * and showGuide can later swap in other content. If the drawable is an AnimationDrawable, it is
 * wrapped in a CustomDurationDrawable. show() adds the view to the activity's decor view and
 * dismiss() removes it from its parent. Attaching the view to the window starts any Animatable
 * drawable, so content should be set before show().
 */
package qsbk.app.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import qsbk.app.R;

public class ImageShowCaseView extends FrameLayout {
    private ImageView mAnimateView;
    private TextView textViewContent;

    private boolean isShowing = false;

    public ImageShowCaseView(Context context) {
        this(context, null);
    }

    public ImageShowCaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageShowCaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_image_showcase, this, true);
        mAnimateView = findViewById(R.id.image);
       textViewContent= findViewById(R.id.text_id);
        // Every failure path below leaves this null, so a drawable that cannot be parsed clears
        // the image instead of failing construction.
        Drawable downDrawable=null;
        try {
            downDrawable = Drawable.createFromXml(getResources(), getResources().getXml(R.drawable.anim_image_showcase));
            if (downDrawable instanceof AnimationDrawable) {
                // The argument 50 is passed through unchanged to the wrapper.
                downDrawable = new CustomDurationDrawable((AnimationDrawable) downDrawable, 50);
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            downDrawable = null;
        } catch (IOException e) {
            e.printStackTrace();
            downDrawable = null;
        }catch (Exception e){
            downDrawable = null;
        }

        mAnimateView.setImageDrawable(downDrawable);
    }

    public void showGuide( String content,Drawable drawable) {
        // Guards against a layout that lacks the image id. The drawable is not started here, so it
        // animates only once the view is next attached to a window.
        if (mAnimateView != null) {
            mAnimateView.setImageDrawable(drawable);
            textViewContent.setText(content);
        }
    }

    /**
     * Works like the constructor's loading step but with a caller-given XML drawable resource. A
     * resource that fails to parse leaves the image empty while the text is still set.
     */
    public void showGuide(String content,int animDrawRes) {
        if (mAnimateView == null)
            return;
        Drawable changeDownDrawable = null;
        try {
            changeDownDrawable = Drawable.createFromXml(getResources(), getResources().getXml(animDrawRes));
            if (changeDownDrawable instanceof AnimationDrawable) {
                changeDownDrawable = new CustomDurationDrawable(((AnimationDrawable) changeDownDrawable), 50);
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            changeDownDrawable = null;
        } catch (IOException e) {
            e.printStackTrace();
            changeDownDrawable = null;
        }catch (Exception e){
            changeDownDrawable = null;
        }
        mAnimateView.setImageDrawable(changeDownDrawable);
        textViewContent.setText(content);

    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAnimateView != null) {
            Drawable drawableMain = mAnimateView.getDrawable();
            // Only drawables that implement Animatable are started, so a plain bitmap drawable is
            // shown static.
            if (drawableMain instanceof Animatable) {
                ((Animatable) drawableMain).start();
            }
        }
    }

    /**
     * Sets the flag before adding the view. Calling this twice without dismiss() would add a view
     * that already has a parent.
     */
    public void show(Activity activity) {
        isShowing = true;
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        rootView.addView(this);
    }

    /**
     * Reflects only show()/dismiss() calls, not whether the view is actually attached.
     */
    public boolean isShowing() {
        return isShowing;
    }

    public void dismiss() {
        isShowing = false;
        removeFromWindow();
    }

    /**
     * A null parent means the view was never added or was already removed, so dismiss() is
     * harmless to repeat.
     */
    private void removeFromWindow() {
        ViewGroup rootView = (ViewGroup) getParent();
        if (rootView != null) {
            rootView.removeView(this);
        }
    }
}
