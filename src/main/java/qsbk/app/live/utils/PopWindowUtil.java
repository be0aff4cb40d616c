/*
 * Holds one shared PopupWindow behind a lazily created singleton. makePopupWindow builds and
 * configures the window. showLocationWithAnimation shows it below an anchor view. dismiss and
 * isShowing act on whichever window was built last. makePopupWindow must run before showing,
 * because mPopupWindow stays null until then. When a mask is requested, the activity window is
 * dimmed to alpha 0.7 on show and set back to 1 on dismiss.
 */
package qsbk.app.live.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.growingio.android.sdk.autoburry.VdsAgent;

public class PopWindowUtil {
	/**
	 * Invoked from the dismiss callback, after the mask alpha has been restored.
	 */
	private OnDissmissListener mListener;
	private PopupWindow mPopupWindow;
	/**
	 * Created on the first getInstance call and shared by all callers.
	 */
	private static PopWindowUtil instance;

	private PopWindowUtil() {
	}

	public static PopWindowUtil getInstance() {
		if (instance == null) {
			synchronized (PopWindowUtil.class) {
				if (instance == null) {
					instance = new PopWindowUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * 生成popwindow
	 */
	public PopWindowUtil makePopupWindow(Context mContext, int width,
			int height,View contentView, int windowColor) {
		// The content view gets wrap-content layout params, while the window's own size comes from
		// width and height.
		contentView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Each call replaces the stored window, so later dismiss and isShowing calls see only the
		// newest one.
		mPopupWindow = new PopupWindow(mContext);
		
		ColorDrawable dw = new ColorDrawable(windowColor);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setWidth(width);
		mPopupWindow.setHeight(height);
		mPopupWindow.setContentView(contentView);
		// Focusable and outside-touchable, together with the background drawable, let a touch
		// outside the popup dismiss it.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// Returns the singleton so the show call can be chained.
		return instance;
	}


	/**
	 * popwindow显示，不显示遮罩
	 */
	public PopupWindow showLocationWithAnimation(final Activity mActivity, View view, int X, int Y, int aniType) {
		return showLocationWithAnimation(mActivity,view,X,Y,aniType,false);
	}

	/**
	 * popwindow显示，通过参数控制是否显示遮罩
	 */
	public PopupWindow showLocationWithAnimation(final Activity mActivity, View view, int X, int Y, int aniType, final boolean isShowMask) {
		mPopupWindow.setAnimationStyle(aniType);
//增加遮罩
		if(isShowMask){
			final Window window = mActivity.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();  
			params.alpha=0.7f;  
			window.setAttributes(params);
		}
		mPopupWindow.showAsDropDown(view, X, Y);
		VdsAgent.showAsDropDown(mPopupWindow, view, X, Y);
		// Registered after showing. It restores alpha only when this show applied the mask, then
		// forwards to mListener.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {  
	        @Override  
	        public void onDismiss() {  
                if(isShowMask) {
	        	final Window window = mActivity.getWindow();
				WindowManager.LayoutParams params = window.getAttributes();  
				params.alpha=1f;  
				window.setAttributes(params);
                }
				if (mListener != null) mListener.dissmiss();
	        }  
	    }); 

		return mPopupWindow;
	}
	
	public void setOnDissmissListener(OnDissmissListener mListener) {
		this.mListener = mListener;
	}
	
	public void dismiss() {
		// The guard skips the call when no window has been built or it is already hidden. Any
		// exception from dismiss is printed and not rethrown.
		if (isShowing()) {
			try{
				mPopupWindow.dismiss();
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
	}
	
	public boolean isShowing() {
		return mPopupWindow != null && mPopupWindow.isShowing();
	}

	private interface OnDissmissListener {
		void dissmiss();
	}
}
