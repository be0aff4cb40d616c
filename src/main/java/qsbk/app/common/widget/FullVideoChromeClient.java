/*
 * Moves a web page's full-screen video into a host-supplied container: showing adds the view,
 * hides the WebView and action bar and asks for landscape; hiding reverses each step and then
 * tells WebView the custom view is gone. mCustomView marks whether full screen is active, and the
 * abstract getters are called on every show and hide.
 */
package qsbk.app.common.widget;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Lets a web page's video go full screen: the video view is shown in the host's container, in
 * landscape and without the action bar, until the page leaves full screen.
 */
public abstract class FullVideoChromeClient extends WebChromeClient {

    private View mCustomView;
    private CustomViewCallback mCustomViewCallback;

    public abstract Activity getActivity();

    public abstract WebView getWebView();

    public abstract FrameLayout getVideoContaner();

    public abstract void setActionbarVisible(boolean isShow);

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second request while a video is already shown is refused at once by reporting its view
        // hidden.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCustomViewCallback = callback;
        FrameLayout container = getVideoContaner();
        // The video view fills the container.
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setVisibility(View.VISIBLE);
        getWebView().setVisibility(View.GONE);
        setActionbarVisible(false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void onHideCustomView() {
        if (mCustomView == null) {
            return;
        }
        FrameLayout container = getVideoContaner();
        // Removing the view before clearing mCustomView keeps isFullScreen true until the
        // container is empty.
        container.removeView(mCustomView);
        container.setVisibility(View.GONE);
        mCustomView = null;
        getWebView().setVisibility(View.VISIBLE);
        setActionbarVisible(true);
        // The orientation goes to portrait rather than back to whatever it was before.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The callback is called once and cleared so a later hide cannot call it again.
        if (mCustomViewCallback != null) {
            mCustomViewCallback.onCustomViewHidden();
            mCustomViewCallback = null;
        }
    }

    public boolean isFullScreen() {
        return mCustomView != null;
    }
}
