/*
 * One placed gift: its gift id g and its position in the sender's canvas pixels, serialised for
 * sending.
 */
package qsbk.app.live.widget.doodle;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class GiftDoodlePoint {
	public float x;
	public float y;
	public long g;

	/**
	 * Local reveal time for the pop-in animation; not sent.
	 */
	@JsonIgnore
	public long t;

	public GiftDoodlePoint() {
	}

	public GiftDoodlePoint(long g, float x, float y) {
		this.g = g;
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("GiftDoodlePoint{");
		sb.append("g=").append(g);
		sb.append(", x=").append(x);
		sb.append(", y=").append(y);
		sb.append('}');
		return sb.toString();
	}
}
