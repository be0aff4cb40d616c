/*
 * Wraps one OnAsyncLoadListener in an AsyncTask, so callers supply the prepare, work and finish
 * steps as callbacks. onPreExecute calls onPrepareListener. doInBackground can rename the thread
 * running it, then returns onStartListener's string. onPostExecute hands that string to
 * onFinishListener. When no listener is set, every callback is skipped and the result is null.
 */
package qsbk.app.business.loader;

import qsbk.app.core.AsyncTask;

/**
 * 异步任务
 * 用来做异步加载
 *
 */
public class AsyncDataLoader extends AsyncTask<Void, Long, String> {

	private OnAsyncLoadListener onAsyncLoadListener = null;
	private String threadName = null;
	
	public AsyncDataLoader()
	{
		
	}
	
	public AsyncDataLoader(String tName)
	{
		super();
		threadName = tName;
	}
	
	public AsyncDataLoader(OnAsyncLoadListener listener)
	{
		super();
		onAsyncLoadListener = listener;
	}
	
	public AsyncDataLoader(OnAsyncLoadListener listener, String tName)
	{
		super();
		threadName = tName;
		onAsyncLoadListener = listener;
	}
	
	public void setOnAsyncLoadListener(OnAsyncLoadListener listener)
	{
		onAsyncLoadListener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(onAsyncLoadListener!=null)
		{
			onAsyncLoadListener.onPrepareListener();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
        try {
	        // A SecurityException from renaming is ignored, so the load still runs under the old
	        // thread name.
	        if (threadName != null)
	            Thread.currentThread().setName(threadName);
        } catch (SecurityException e) {
        }

        if(onAsyncLoadListener!=null)
			return onAsyncLoadListener.onStartListener();
		else
			return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(onAsyncLoadListener!=null)
		{
			onAsyncLoadListener.onFinishListener(result);
		}
	}
}
