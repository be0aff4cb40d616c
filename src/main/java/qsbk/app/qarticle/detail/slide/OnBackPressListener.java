/*
 * Single-method callback returning a boolean on a back-button press.
 */
package qsbk.app.qarticle.detail.slide;

public interface OnBackPressListener {
    boolean onBackPressed();
}
