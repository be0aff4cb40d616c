package qsbk.app.common.widget.barcode;

import android.view.View;

/**
 * Zoom listener for the logo that treats every touch as a pan, so it never picks another control
 * type.
 */
public class LogoMoveListener extends SimpleZoomListener {
    @Override
    protected void pointToControl(View v, float x, float y) {
        setControlType(ControlType.PAN);
    }

    @Override
    protected float getAspect() {
        // Reports a fixed aspect of 5.0 to the base listener.
        return 5.0f;
    }
}
