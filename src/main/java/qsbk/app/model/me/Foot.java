/*
 * Tracks the state of a list footer: progress, error and done each enable it, set status to one of
 * the constants and replace that state's label, while disable clears only the enabled flag and
 * leaves status unchanged.
 */
package qsbk.app.model.me;

public class Foot {
	public static final int INIT = 0;
	public static final int LOADING = 1;
	public static final int ERROR = 2;
	public static final int DONE = 3;
	boolean enable;
	public int status;
	public CharSequence defaultError = "请求失败，点击重试";
	public CharSequence defaultLoading = "正在加载中...";
	public CharSequence defaultDone = "已经到底了";

	public void progress() {
		progress(defaultLoading);

	}

	public void disable() {
		enable = false;
	}

	public void progress(CharSequence label) {
		enable = true;
		status = LOADING;
		defaultLoading = label;
	}

	public void error(CharSequence label) {
		status = ERROR;
		enable = true;
		defaultError = label;
	}

	public void done(CharSequence label) {
		enable = true;
		status = DONE;
		defaultDone = label;
	}
}
