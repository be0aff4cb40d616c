/*
 * Background thread that takes Requests from a shared blocking queue one at a time and fetches
 * each with a synchronous OkHttp GET. It checks the request's cancel flag several times and
 * installs a hook that aborts the live call. It gives the listener the content length and then the
 * body stream, and marks the request successful. Each failure becomes a LoaderException routed
 * through handleException. quit sets a flag and interrupts the thread, so the blocking take ends
 * the loop.
 */
package qsbk.app.business.loader;

import android.os.Process;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.BlockingQueue;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import qsbk.app.Constants;
import qsbk.app.utils.CustomHttpClient;
import qsbk.app.utils.image.issue.IOExceptionWrapper;

public class RequestWorker extends Thread {
    private static final String TAG = "RequestWorker";
    private final BlockingQueue<Request> mRequestQueue;
    private final OkHttpClient mOkHttpClient;
    private boolean mQuit = false;
    private boolean debug = true;

    public RequestWorker(BlockingQueue<Request> requestQueue, OkHttpClient okHttpClient) {
        mRequestQueue = requestQueue;
        mOkHttpClient = okHttpClient;
    }

    public RequestWorker(BlockingQueue<Request> requestQueue) {
        this(requestQueue, CustomHttpClient.getInstance().getOKHttpClient());
    }

    private void setCancellationListener(final Call call, Request request) {
        request.setCancellationListener(new Request.CancellationListener() {
            @Override
            public void onCancellationRequested(Request request) {
                call.cancel();
            }
        });
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            Call call = null;
            Request request = null;
            RequestListener listener = null;
            try {

                if (debug) Log.e(this.getName(), "request worker start and get one request.");
                // Blocks until a request is available; an interruption here leaves request and
                // listener null.
                request = mRequestQueue.take();
                listener = request.getRequestListener();

                // noStore keeps responses out of the HTTP cache; the Source header tags each
                // request with the app's version name.
                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder().cacheControl(new CacheControl.Builder().noStore().build())// 禁止缓存
                        .url(request.getUrl())
                        .addHeader("Source", "android_" + Constants.localVersionName)
                        .get();

                // A request cancelled while still queued never reaches the network:
                // handleException sees the flag and calls onCancellation.
                if (request.isCanceled()) throw new LoaderException("Request is canceled.");

                okhttp3.Request httpRequest = requestBuilder.build();
                call = mOkHttpClient.newCall(httpRequest);

                Response response = call.execute();

                try {

                    // If the request was cancelled during execute, it is dropped with no listener
                    // callback. The finally block still closes the response.
                    if (request.isCanceled()) {
                        call.cancel();
                        continue;
                    }

                    // The hook is installed only now, so a cancel from this point on calls
                    // Call.cancel on the live call.
                    setCancellationListener(call, request);

                    // OkHttp reports -1 when the length is unknown; the long value is narrowed to
                    // int.
                    int contentLength = (int) response.body().contentLength();

                    if (listener != null)
                        listener.onPrepare(request, contentLength);

                    if (request.isCanceled()) {
                        call.cancel();
                        continue;
                    }

                    // This check comes after onPrepare, so the listener is prepared even for
                    // non-2xx responses, which then fail.
                    if (!response.isSuccessful()) {
                        throw new LoaderException("Not successful sever response code " + response.code());
                    }

                    InputStream inputStream = response.body().byteStream();

                    if (listener != null)
                        listener.onResponse(request, inputStream, contentLength);

                    request.markSuccess();
                    CustomHttpClient.report(httpRequest.url().host(), true);
                } catch (IOException e) {
                    // IOExceptionWrapper carries a server response code, which is put into the
                    // message.
                    if (e instanceof IOExceptionWrapper)
                        throw new LoaderException("IOException, Sever response code " + ((IOExceptionWrapper) e).getResponseCode(), e);
                    else
                        throw new LoaderException(e.toString(), e);
                } finally {
                    if (response != null)
                        response.close();
                }

            } catch (LoaderException e) {
                handleException(call, request, e, listener);
            } catch (InterruptedException e) {
                if (debug) Log.i(TAG, "Quit!!!");
                handleException(call, request, new LoaderException("InterruptedException, quit:" + mQuit, e), listener);
                // An interrupt without quit is reported, and the loop goes on taking requests.
                if (mQuit) return;
            } catch (final Throwable t) {
                if (t instanceof OutOfMemoryError) {
                    System.gc();
                }
                handleException(call, request, new LoaderException("Unhandler Exception", t), listener);
            }
        }
    }

    /**
     * The host is reported as failed only when a Call was created, and any request that reaches
     * here is marked finished but not successful. Example: a cancel before the call is built gives
     * a null call and a cancelled request, so onCancellation fires with no host report.
     */
    private void handleException(Call call, Request request, Exception e, RequestListener listener) {

        if (call != null) {
            CustomHttpClient.report(call.request().url().host(), false);
        }

        if (request != null) {
            request.markFinished();
        }

        if ((request != null && request.isCanceled()) || (call != null && call.isCanceled())) {
            if (listener != null)
                listener.onCancellation(request);
        } else {
            if (listener != null)
                listener.onFailure(request, e);
        }
    }

    public void quit() {
        mQuit = true;
        interrupt();
    }
}
