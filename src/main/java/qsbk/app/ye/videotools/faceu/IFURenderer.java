/*
 * Declares one per-frame callback that takes x, y and texIn and returns an int.
 */
package qsbk.app.ye.videotools.faceu;

public interface IFURenderer {
    int onDrawFrame(int x, int y, int texIn);
}
