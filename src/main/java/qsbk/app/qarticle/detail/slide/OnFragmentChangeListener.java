/*
 * Single-method callback taking an int position on a fragment change.
 */
package qsbk.app.qarticle.detail.slide;

public interface OnFragmentChangeListener {
    void onFragmentChange(int position);
}
