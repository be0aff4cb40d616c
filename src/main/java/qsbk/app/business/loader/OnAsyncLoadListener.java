package qsbk.app.business.loader;

/**
 * 异步加载事件封装
 * 
 */
public interface OnAsyncLoadListener {

	/**
	 * 异步任务准备事件
	 */
	void onPrepareListener();

	/**
	 * 异步任务执行中
	 */
	String onStartListener();

	/**
	 * 异步任务执行完毕
	 * 
	 * @param result 结果
	 */
	void onFinishListener(String result);
}
