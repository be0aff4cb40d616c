/*
 * Debounces clicks by disabling the view, running the subclass handler onBetterClick, and then
 * re-enabling the view after coolTime milliseconds.
 */
package qsbk.app.common.widget.listener;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

public abstract class BetterOnClickListener implements View.OnClickListener {
	private int coolTime = 100;

	public BetterOnClickListener() {

	}

	/**
	 * @param coolTimeMillis
	 *            间隔至少是coolTimeMillis的点击才有效
	 */
	public BetterOnClickListener(int coolTimeMillis) {
		this.coolTime = coolTimeMillis;
	}

	@Override
	public void onClick(final View v) {
		VdsAgent.onClick(this, v);
		// The view is disabled before the handler runs, so clicks during the cool time (100 ms by
		// default) never reach onBetterClick.
		v.setClickable(false);
		onBetterClick(v);
		v.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (v != null) {
					v.setClickable(true);
				}

			}
		}, coolTime);
	}

	public abstract void onBetterClick(View v);

}
