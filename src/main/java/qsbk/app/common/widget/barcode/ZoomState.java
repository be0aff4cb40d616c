package qsbk.app.common.widget.barcode;

import java.util.Observable;

// This class encapsulates the zoom state and exposes it as an
// Observable so that views can display the current state.
public class ZoomState extends Observable {
	private float mPanX;
	private float mPanY;
	/**
	 * Starts at 0, below minZoom, until setZoom is first called; the getter can return a value
	 * outside the limits before then.
	 */
	private float mZoom;
	// Limits for panX and panY
	private static float MIN_PAN_X = -100;
	private static float MAX_PAN_X = 100;
	private static float MIN_PAN_Y = -100;
	private static float MAX_PAN_Y = 100;
	// 设置变焦最小，最大倍数
	protected float minZoom = 0.20f;// 自已设置最小倍数
	protected float maxZoom = 0.40f;// 自已设置最大倍数

	/**
	 * @return the mPanX
	 */
	public float getPanX() {
		return mPanX;
	}

	/**
	 * @param panX
	 *            the mPanX to set
	 */
	public void setPanX(float panX) {
		// setChanged is only called when the value differs, so a repeated value never marks the
		// state dirty; observers are notified only when the caller runs notifyObservers.
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	/**
	 * @return the mPanY
	 */
	public float getPanY() {
		return mPanY;
	}

	/**
	 * @param panY
	 *            the mPanY to set
	 */
	public void setPanY(float panY) {
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}

	/**
	 * @return the mZoom
	 */
	public float getZoom() {
		return mZoom;
	}

	/**
	 * @param zoom
	 *            The mZoom to set, limited to the min and max zoom.
	 */
	public void setZoom(float zoom) {
		float nextZoom = getLimitZoom(zoom);
		if (nextZoom != mZoom) {
			mZoom = nextZoom;
			setChanged();
		}
	}

	// user 变焦功能
	public float getZoomX(float aspectQuotient) {
		// With aspectQuotient 2 and zoom 0.3, X gets 0.3 and Y gets 0.15; the smaller axis is
		// scaled down so both fit.
		return Math.min(mZoom, aspectQuotient * mZoom);
	}

	public float getZoomY(float aspectQuotient) {
		return Math.min(mZoom, mZoom / aspectQuotient);
	}

	// 控制最小，大倍数
	private float getLimitZoom(float zoom) {
		// The max check runs first, so an input above max never reaches the min check.
		if (zoom > getMaxZoom()) {
			zoom = getMaxZoom();
		} else if (zoom < getMinZoom()) {
			zoom = getMinZoom();
		}
		return zoom;
	}

	public float getMaxZoom() {
		return maxZoom;
	}

	public float getMinZoom() {
		return minZoom;
	}

	private float getLimitPanX(float panX) {
		if (panX > MAX_PAN_X) {
			panX = MAX_PAN_X;
		} else if (panX < MIN_PAN_X) {
			panX = MIN_PAN_X;
		}
		return panX;
	}

	private float getLimitPanY(float panY) {
		if (panY > MAX_PAN_Y) {
			panY = MAX_PAN_Y;
		} else if (panY < MIN_PAN_Y) {
			panY = MIN_PAN_Y;
		}

		return panY;
	}

	private float getMaxPanDelta(float zoom) {
		// Zero for any zoom at or below 1, which covers the whole 0.20 to 0.40 range; zoom 2 gives
		// 0.25.
		return Math.max(0, (zoom - 1) / zoom * 0.5f);
	}
}
