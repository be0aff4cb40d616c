package qsbk.app.utils.okhttp;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.EventListener;
import qsbk.app.utils.CustomHttpClient;

/**
 * Reports a failed call's host, so that an HTTP-DNS address which failed is not used again.
 */
public class ErrorReportEventListener extends EventListener {

    @Override
    public void callFailed(Call call, IOException ioe) {
        CustomHttpClient.report(call.request().url().host(), false);
    }
}
