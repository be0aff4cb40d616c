/*
 * Zoom state for the logo that keeps its zoom between 0.1 and 0.25.
 */
package qsbk.app.common.widget.barcode;

public class LogoZoomState extends ZoomState {
    protected float minZoom = 0.1f;
    protected float maxZoom = 0.25f;

    @Override
    public float getMinZoom() {
        return minZoom;
    }

    @Override
    public float getMaxZoom() {
        return maxZoom;
    }
}
