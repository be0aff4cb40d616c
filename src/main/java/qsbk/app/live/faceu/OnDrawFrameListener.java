/*
 * Callback invoked with an int index for each drawn frame.
 */
package qsbk.app.live.faceu;

public interface OnDrawFrameListener {
    void onDrawFrame(int index);
}
