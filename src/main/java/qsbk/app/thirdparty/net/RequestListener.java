package qsbk.app.thirdparty.net;

import java.io.IOException;

import qsbk.app.thirdparty.ThirdPartyException;

/**
 * Answer of an open-platform API request.
 */
public interface RequestListener {

    void onComplete(String response);

    void onIOException(IOException e);

    void onError(ThirdPartyException e);
}
