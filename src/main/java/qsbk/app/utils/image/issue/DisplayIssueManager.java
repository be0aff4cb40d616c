/*
 * Reports image display failures. The overloads unwrap an IOExceptionWrapper into its response
 * code and original exception, or use -1 when there is no wrapper. The six-argument form then
 * queues a task on the shared TaskExecutor. That task builds an IssueBean, records a statistics
 * event and passes the issue text to Reporter. The success and fail callbacks only log, and only
 * when DebugUtil.DEBUG is set.
 */
package qsbk.app.utils.image.issue;

import android.content.Context;
import android.util.Log;

import com.cytatro.statsdk.StatSDK;

import java.io.IOException;

import qsbk.app.common.exception.CytatroException;
import qsbk.app.utils.DebugUtil;

public class DisplayIssueManager {
	
	private static DisplayIssueManager mInstance;
	
	private static final TaskExecutor mTaskExecutor = TaskExecutor.getInstance();
	
	private DisplayIssueManager(){
		
	}
	
	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public synchronized static DisplayIssueManager getInstance(){
		if(null == mInstance){
			mInstance = new DisplayIssueManager();
		}
		return mInstance;
	}
	
	/**
	 * Same as the five-argument form with errorType fixed at 2.
	 */
	public void reportNewIssue(Context context,String url,IOException e,String exception){
		if(e instanceof IOExceptionWrapper){
			// A wrapper with response code 404 reports rc 404 together with the wrapped original
			// exception, while a plain IOException reports rc -1.
			reportNewIssue(context, url, ((IOExceptionWrapper)e).getResponseCode(), ((IOExceptionWrapper)e).getOriginException(),exception,2);
		}else{
			reportNewIssue(context, url, -1, e,exception,2);
		}
	}
	
	public void reportNewIssue(Context context,String url,IOException e,String exception,int errorType){
		if(e instanceof IOExceptionWrapper){
			reportNewIssue(context, url, ((IOExceptionWrapper)e).getResponseCode(), ((IOExceptionWrapper)e).getOriginException(),exception,errorType);
		}else{
			reportNewIssue(context, url, -1, e,exception,errorType);
		}
	}
	
	public void reportNewIssue(final Context context,final String url,final int rc,final IOException e,final String exception,final int errorType){
		TaskExecutor.Task task = new TaskExecutor.Task() {
			
			@Override
			public void success(Object result) {
				if(DebugUtil.DEBUG)
					Log.e(DisplayIssueManager.class.getSimpleName(),"succeed in reporting issue.");
			}

			@Override
			public Object proccess() throws CytatroException {
				IssueBean issue = new IssueBean(url,rc,e,exception,errorType);
				// The event label joins rc and errorType, so rc 404 with errorType 2 gives
				// "fail_404_2", and a plain IOException gives "fail_-1_2".
				StatSDK.onEvent(context, "img_issue",String.format("fail_%s_%s",rc,errorType), url,e.toString(),""+exception);
				if(DebugUtil.DEBUG){
					Log.e(DisplayIssueManager.class.getSimpleName(),issue.toString());
				}
				// The IssueBean's text form is what Reporter sends.
				Reporter.getInstance().reportMsg(context, issue.toString());
				return null;
			}

			@Override
			public void fail(Throwable e) {
				if(DebugUtil.DEBUG)
					Log.e(DisplayIssueManager.class.getSimpleName(),"failed to report issue.");
			}
			
		};
		mTaskExecutor.addTask(task);
	}
}
