/*
 * Deprecated singleton that owns one started RequestManager, a byte-bounded LruCache and a list of
 * URLs, and drives an ImageView plus an optional ProgressBar through pre-load, progress, success
 * and error states. The cancel methods pass RequestFilter callbacks to the manager to pick which
 * requests to drop. The private state helpers touch views only inside Runnables posted to a
 * main-looper Handler after delayMs, so they may be called from any thread.
 */
package qsbk.app.utils.audit;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.LinkedList;
import java.util.List;

import qsbk.app.business.loader.Request;
import qsbk.app.business.loader.RequestManager;
import qsbk.app.image.ImageSizeHelper;
import qsbk.app.model.common.ImageSize;
import qsbk.app.utils.DebugUtil;

@Deprecated
public class SimpleImageLoader{

	public static interface onCallback {
		void onSuccess(View v, String url);
		void onFailed(View v, String url, Throwable t);
	}

	private static final String TAG = SimpleImageLoader.class.getName();

	private final static int DEFAULT_MAX_SIZE = 349525;

	private static SimpleImageLoader INSTANCE = null;

	private static boolean DEBUG = DebugUtil.DEBUG;
	/**
	 * Bound to the main looper, so every posted Runnable runs on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private int delayMs = 0;
	private final RequestManager mRequestManager;
	private final LruCache<String, byte[]> mLoadedCache;
	private final List<String> mLoadingUrls;
	/**
	 * construct of {@link SimpleImageLoader}
	 */
	private  SimpleImageLoader() {
		// The manager is started here once per process; stop() halts it for the shared instance.
		mRequestManager = new RequestManager(TAG);
		mRequestManager.start();
		mLoadedCache = new LruCache<String, byte[]>(DEFAULT_MAX_SIZE) {

			@Override
			protected int sizeOf(String key, byte[] value) {
				// Entries are weighed by array length, so the cache limit counts total bytes, not
				// entries, and least recently used arrays are evicted past it.
				return value.length;
			}

		};
		mLoadingUrls = new LinkedList<String>();
	}

	/**
	 *
	 * @return return singleton instance of {@link SimpleImageLoader}
	 */
	public static synchronized SimpleImageLoader getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new SimpleImageLoader();
		}
		return INSTANCE;
	}
	private void setDelayMs(int delayMs){
		this.delayMs = delayMs;
	}
	/**
	 * cancels all requests of the request manager.
	 */
	public void cancelAll() {
		mRequestManager.cancelAll(new RequestManager.RequestFilter() {
			@Override
			public boolean apply(Request request) {
				// Matching every request makes cancelAll drop all of them.
				return true;
			}
		});
	}

	/**
	 * cancel requests whose url is {@code url}
	 * @param url you want cancel the url
	 */
	public void cancel(final String url) {
		mRequestManager.cancelAll(new RequestManager.RequestFilter() {
			@Override
			public boolean apply(Request request) {
				// The URL match ignores case.
				return request.getUrl().equalsIgnoreCase(url);
			}
		});
	}

	/**
	 * stops the request manager.
	 */
	public void stop() {
		mRequestManager.stop();
	}

	public Request loadImage(ImageView v, ProgressBar pb, String uriFile,
							 Drawable defaultDrawable, Drawable errorDrawable, int maxWidth,
							 int maxHeight, onCallback callback, int[] imageSize) {
		return null;
	}


	private void loaded(final ImageView v, final ProgressBar pb, final byte[] data,
						final int maxWidth, final int maxHeight, final Drawable errorDrawable, final int[] imageSize) {
		Runnable loadedRunnable = new Runnable() {
			@Override
			public void run() {
				// A null decode result falls through to the error drawable below.
				Bitmap bitmap = BitmapUtil.decodeBitmap(data, maxWidth, maxHeight, false);

				if(bitmap != null) {
					ViewGroup.LayoutParams lp = v.getLayoutParams();
					final int desiredHeight;
					if (imageSize != null) {
						// updates imageSize in place
						ImageSizeHelper.calWidthAndHeight(maxWidth, maxHeight, imageSize, new ImageSize(imageSize[0], imageSize[1]));
						// Height comes from imageSize[1] after calWidthAndHeight has rewritten the
						// array.
						desiredHeight = imageSize[1];
					} else {
						desiredHeight = BitmapUtil.calDesiredHeight(data, maxWidth, maxHeight);
					}
					if(lp == null) {
						lp = new ViewGroup.LayoutParams(maxWidth, desiredHeight);
					} else {
						// Width is forced to maxWidth whatever the decoded bitmap's width is.
						lp.width = maxWidth;
						lp.height= desiredHeight;
					}
					v.setLayoutParams(lp);
					v.setImageBitmap(bitmap);
				} else {
					v.setImageDrawable(errorDrawable);
				}

				if(pb!=null){
					// The bar is filled to its max before it is hidden.
					pb.setProgress(pb.getMax());
					pb.setVisibility(View.INVISIBLE);
					VdsAgent.onSetViewVisibility(pb, View.INVISIBLE);
				}
			}
		};
		// All helpers share delayMs, so their view updates are delayed by the same amount.
		mHandler.postDelayed(loadedRunnable, delayMs);
	}

	private void loadErrorOrCanceled(final ImageView v, final ProgressBar pb, final Drawable errorOrCanceledDrawable) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(pb != null) {
					pb.setVisibility(View.INVISIBLE);
					VdsAgent.onSetViewVisibility(pb, View.INVISIBLE);
				}
				// The drawable is applied even when there is no progress bar.
				v.setImageDrawable(errorOrCanceledDrawable);
			}
		}, delayMs);
	}

	private void preLoad(final ImageView v, final ProgressBar pb, final Drawable preLoadDrawable, final int maxProcessSize) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(pb != null) {
					pb.setVisibility(View.VISIBLE);
					VdsAgent.onSetViewVisibility(pb, View.VISIBLE);
					pb.setIndeterminate(false);
					// Progress starts at one plus 7% of the total, e.g. maxProcessSize 1000 gives
					// 71.
					pb.setProgress((int) (1d + maxProcessSize * 0.07d));
					pb.setMax(maxProcessSize);
				}
				v.setImageDrawable(preLoadDrawable);
			}
		}, delayMs);
	}

	private void loading(final ProgressBar pb, final int totalSize, final int readSize) {
		// Floor for the displayed progress: with totalSize 1000 it is 71, so readSize 30 shows 71
		// while readSize 500 shows 500.
		final int sevenPercent = (int) (1d + totalSize * 0.07d);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(pb != null) {
					pb.setVisibility(View.VISIBLE);
					VdsAgent.onSetViewVisibility(pb, View.VISIBLE);
					pb.setIndeterminate(false);

					if(readSize < sevenPercent) {
						pb.setProgress(sevenPercent);
					} else {
						pb.setProgress(readSize);
					}
				}
			}
		}, delayMs);
	}
}
