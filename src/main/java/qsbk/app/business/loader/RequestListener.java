/*
 * Callbacks a worker makes for a request: prepare with the content length, then read the response
 * stream, or else report cancellation or failure.
 */
package qsbk.app.business.loader;

import java.io.IOException;
import java.io.InputStream;

public interface RequestListener {

	void onPrepare(Request request, int contentLength);

	void onResponse(Request request, InputStream inputStream, int contentLength) throws IOException;

	void onCancellation(Request request);

	void onFailure(Request request, Throwable throwable);

}
