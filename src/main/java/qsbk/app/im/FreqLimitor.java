/*
 * Rate-limits an action: allow() is true once mGap milliseconds have passed since the last
 * renew(), which callers invoke after acting.
 */
package qsbk.app.im;

public class FreqLimitor {
	private long mLastTime = 0;
	private long mGap = 1000;

	/**
	 * @param time
	 *            ms
	 */
	public FreqLimitor(long time) {
		mGap = time;
	}

	public boolean allow() {
		return System.currentTimeMillis() - mLastTime >= mGap;
	}

	public void renew() {
		mLastTime = System.currentTimeMillis();
	}
}
