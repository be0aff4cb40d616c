/*
 * Holds one URL load: its listener, an optional tag, and the finished, success and cancel flags
 * that a worker sets while it handles the request. Cancelling notifies a CancellationListener,
 * which lets whoever is running the request abort it.
 */
package qsbk.app.business.loader;

public class Request {

	private String mUrl;
	private RequestListener mRequestListener;
	private boolean isFinished = false;
	private boolean isSuccess = false;
	private Object mTag;

	private CancellationListener mCancellationListener;

	private boolean isCanceled;
	
	public Request(String url, RequestListener listener) {
		mUrl = url;
		mRequestListener = listener;
	}

    public void setCancellationListener(CancellationListener cancellationListener) {
        mCancellationListener = cancellationListener;
    }

    public boolean isCanceled() {
		return isCanceled;
	}

	public boolean isFinished() {
		return isFinished;
	}

	/**
	 * Whether the response was successful (HTTP 2xx) and fully handled.
	 */
	public boolean isSuccess() {
		return isSuccess;
	}

    /**
     * Sets finished before success, so any request that reports success also reports finished.
     */
    public void markSuccess() {
        markFinished();
        isSuccess = true;
    }

    public void markFinished() {
        this.isFinished = true;
    }

	/**
	 * Only the first call sets the flag and notifies the listener. A listener set after the first
	 * cancel is never called.
	 */
	public void cancel() {
		if(!isCanceled) {
			isCanceled = true;
            if(mCancellationListener!=null)
                mCancellationListener.onCancellationRequested(this);
		}
	}

	public String getUrl() {
		return mUrl;
	}

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public RequestListener getRequestListener() {
        return mRequestListener;
    }

    @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (isCanceled ? 1231 : 1237);
		result = prime * result + (isFinished ? 1231 : 1237);
		result = prime * result + ((mTag == null) ? 0 : mTag.hashCode());
		result = prime * result + ((mUrl == null) ? 0 : mUrl.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Request other = (Request) obj;
		if (mTag == null) {
			if (other.mTag != null)
				return false;
		} else if (!mTag.equals(other.mTag))
			return false;
		if (mUrl == null) {
			if (other.mUrl != null)
				return false;
		} else if (!mUrl.equals(other.mUrl))
			return false;
		return true;
	}

	/**
	 * Package-private hook that cancel fires once, passing the cancelled request.
	 */
	interface CancellationListener {
		void onCancellationRequested(Request request);
	}

}
