package qsbk.app.common.widget.barcode;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drives a ZoomState by touch: a drag pans, or (in ZOOM mode) a vertical drag zooms.
 * pointToControl picks the mode where the finger goes down.
 */
public class SimpleZoomListener implements View.OnTouchListener {

    public enum ControlType {
        PAN, ZOOM
    }

    private ControlType mControlType = ControlType.ZOOM;
    private ZoomState mState;
    private float mX;
    private float mY;

    public void setZoomState(ZoomState state) {
        mState = state;
    }

    public void setControlType(ControlType controlType) {
        mControlType = controlType;
    }

    /** Chooses the control for a touch starting at x, y. */
    protected void pointToControl(View v, float x, float y) {
    }

    /** The width / height of what is moved, for turning finger moves into pan fractions. */
    protected float getAspect() {
        return 1.0f;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mState == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pointToControl(v, x, y);
                mX = x;
                mY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = (x - mX) / v.getWidth();
                float dy = (y - mY) / v.getHeight();
                if (mControlType == ControlType.ZOOM) {
                    mState.setZoom(mState.getZoom() * (float) Math.pow(20, -dy));
                } else {
                    mState.setPanX(mState.getPanX() - dx / mState.getZoomX(getAspect()));
                    mState.setPanY(mState.getPanY() - dy / mState.getZoomY(getAspect()));
                }
                mState.notifyObservers();
                mX = x;
                mY = y;
                return true;
            default:
                return true;
        }
    }
}
