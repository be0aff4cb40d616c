/*
 * Downloads images for Fresco over HttpURLConnection, swapping the host for an IP from
 * HttpDNSManager when it has one. fetch queues fetchSync on a thread pool and hooks cancellation.
 * fetchSync calls downloadFrom, which opens each hop through openConnectionTo and recurses on
 * redirects up to MAX_REDIRECTS. The body stream goes to the callback. The domain and IP used are
 * then reported to HttpDNSManager as OK, or as an error on IOException, with the failure also
 * passed to DisplayIssueManager. The stream and connection are closed in finally.
 */
package qsbk.app.image;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.imagepipeline.producers.ProducerContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import qsbk.app.QsbkApp;
import qsbk.app.utils.DomainRecord;
import qsbk.app.utils.HttpDNSManager;
import qsbk.app.utils.image.issue.DisplayIssueManager;
import qsbk.app.utils.image.issue.IOExceptionWrapper;

/**
 * 使用HttpURLConnection实现的下载器, 支持http跳转
 */
public class HttpUrlConnectionNetworkFetcherWithHttpDNS extends
    BaseNetworkFetcher<FetchState> {

  /**
   * Status codes 307 and 308, for which HttpURLConnection defines no constants; isHttpRedirect
   * uses them.
   */
  public static final int HTTP_PERMANENT_REDIRECT = 308;
  public static final int HTTP_TEMPORARY_REDIRECT = 307;

  private static final int NUM_NETWORK_THREADS = 3; // 最多3个线程用来下载图片
  /**
   * Redirect budget handed to downloadFrom; each followed redirect subtracts one, and at 0 the
   * too-many-redirects error is thrown.
   */
  private static final int MAX_REDIRECTS = 5;
  private final ExecutorService mExecutorService;

  /**
   * A fixed pool of NUM_NETWORK_THREADS workers, so extra downloads wait in the executor queue.
   */
  public HttpUrlConnectionNetworkFetcherWithHttpDNS() {
    this(Executors.newFixedThreadPool(NUM_NETWORK_THREADS));
  }

  public HttpUrlConnectionNetworkFetcherWithHttpDNS(
      ExecutorService executorService) {
    mExecutorService = executorService;
  }

  static Pair<HttpURLConnection, Pair<Uri, DomainRecord>> openConnectionTo(
      Uri uri) throws IOException {
    Pair<Uri, DomainRecord> pair = getNewUrlAndDomain(uri);
    if (pair != null) {
      uri = replaceURLDomainToIp(uri, pair.second.ip);
    }
    HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString())
        .openConnection();
    if (pair != null) {
      // The Host header carries the original name, because the URL itself now holds only the IP.
      connection.setRequestProperty("Host", pair.second.domain);
    }
    return new Pair<HttpURLConnection, Pair<Uri, DomainRecord>>(connection, pair);
  }

  static final String error(String fmt, Object... args) {
    return String.format(Locale.getDefault(), fmt, args);
  }

  static Pair<Uri, DomainRecord> getNewUrlAndDomain(Uri uri) {
    if (uri == null) {
      return null;
    }

    try {
      String domain = uri.getHost();
      if (TextUtils.isEmpty(domain)) {
        return null;
      }
      if (domain.matches("[\\d.]+") || "localhost".equalsIgnoreCase(domain)) {
        return null;
      }

      String ip = HttpDNSManager.instance().getHttpDnsIp(domain);
      if (TextUtils.isEmpty(ip)) {
        return null;
      }
      DomainRecord domainRecord = new DomainRecord(domain, ip);
      return new Pair<Uri, DomainRecord>(uri, domainRecord);
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * Swaps the first match of the host text in the whole URI string for the given value.
   */
  private static Uri replaceURLDomainToIp(Uri uri, String newDomain) {
    String originDomain = uri.getHost();
    return Uri.parse(uri.toString().replaceFirst(originDomain, newDomain));
  }

  @Override
  public FetchState createFetchState(Consumer<EncodedImage> consumer,
                                     ProducerContext context) {
    return new FetchState(consumer, context);
  }

  @Override
  public void fetch(final FetchState fetchState,
                    final NetworkFetcher.Callback callback) {
    // fetch returns at once; the download and all callback calls happen on a pool thread.
    final Future<?> future = mExecutorService
        .submit(new Runnable() {
          @Override
          public void run() {
            fetchSync(fetchState, callback);
          }
        });
    // cancel(false) never interrupts a download already running; onCancellation is sent only when
    // cancel returns true.
    fetchState.getContext().addCallbacks(new BaseProducerContextCallbacks() {
      @Override
      public void onCancellationRequested() {
        if (future.cancel(false)) {
          callback.onCancellation();
        }
      }
    });
  }

  protected void fetchSync(FetchState fetchState,
                           NetworkFetcher.Callback callback) {
    HttpURLConnection connection = null;
    InputStream inputStream = null;
    Pair<HttpURLConnection, Pair<Uri, DomainRecord>> urlConnectionPair = null;
    try {
      // If downloadFrom throws, urlConnectionPair stays null, so the catch block reports no
      // HttpDNS error and passes a null IP. Only failures after a connection exists, such as
      // reading the stream or in onResponse, are charged to the resolved IP.
      urlConnectionPair = downloadFrom(fetchState.getUri(), MAX_REDIRECTS);
      connection = urlConnectionPair.first;
      if (connection != null) {
        inputStream = connection.getInputStream();
        // -1 marks the content length as unknown; the stream has to be read inside onResponse,
        // since finally closes it afterwards.
        callback.onResponse(inputStream, -1);
      }
      // The IP counts as good only once the response was handed on without an IOException.
      if (urlConnectionPair.second != null) {
        HttpDNSManager.instance().reportOK(urlConnectionPair.second.second.domain,
            urlConnectionPair.second.second.ip);
      }
    } catch (IOException e) {
      callback.onFailure(e);
      String ip = null;
      if (urlConnectionPair != null && urlConnectionPair.second != null) {
        ip = urlConnectionPair.second.second.ip;
        HttpDNSManager.instance().reportError(urlConnectionPair.second.second.domain, urlConnectionPair.second.second.ip);
      }

      // Every IOException is recorded with the request URI, whether or not HttpDNS was used.
      DisplayIssueManager.getInstance().reportNewIssue(QsbkApp.mContext, fetchState.getUri().toString(), e, ip);
    } finally {
      // Close errors are dropped so they cannot replace the outcome already sent to the callback.
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
        }
      }
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  /**
   * Returns the connection for a 2xx status. On a redirect it disconnects and recurses on the
   * Location target with one redirect fewer, but only if that target's scheme differs from the
   * current one. A missing Location, a same-scheme target or a spent budget throws
   * IOExceptionWrapper with the status code, as does any other status. Example: http redirected to
   * https with budget 5 recurses with 4.
   */
  protected Pair<HttpURLConnection, Pair<Uri, DomainRecord>> downloadFrom(Uri uri, int maxRedirects)
      throws IOException {
    Pair<HttpURLConnection, Pair<Uri, DomainRecord>> urlConnectionPair = openConnectionTo(uri);
    HttpURLConnection urlConnection = urlConnectionPair.first;
    int responseCode = urlConnection.getResponseCode();
    if (isHttpSuccess(responseCode)) {
      return urlConnectionPair;
    } else if (isHttpRedirect(responseCode)) {
      String nextUriString = urlConnection.getHeaderField("Location");
      urlConnection.disconnect();
      Uri nextUri = nextUriString == null ? null : Uri.parse(nextUriString);
      String originalScheme = uri.getScheme();
      if (maxRedirects > 0 && nextUri != null && !nextUri.getScheme().equals(originalScheme)) {
        return downloadFrom(nextUri, maxRedirects - 1);
      } else {
        String errorMessage;
        // Checked first, so with a budget of 0 the message is about too many redirects even when
        // Location was missing.
        if (maxRedirects == 0) {
          errorMessage = error("URL %s follows too many redirects", uri.toString());
        } else {
          errorMessage = error("URL %s returned %d without a valid redirect", uri.toString(), responseCode);
        }
        throw new IOExceptionWrapper(responseCode, new IOException(errorMessage));
      }
    } else {
      urlConnection.disconnect();
      throw new IOExceptionWrapper(responseCode, new IOException(String.format("Image URL %s returned HTTP code %d", uri.toString(), responseCode)));
    }
  }

  /**
   * Any 2xx counts, e.g. 204; 300 does not.
   */
  static boolean isHttpSuccess(int responseCode) {
    return 200 <= responseCode && responseCode < 300;
  }

  /**
   * 300, 301, 302, 303, 307 and 308 count as redirects; 304 and other 3xx codes fall to
   * downloadFrom's HTTP-error branch.
   */
  static boolean isHttpRedirect(int responseCode) {
    switch (responseCode) {
      case HttpURLConnection.HTTP_MULT_CHOICE:
      case HttpURLConnection.HTTP_MOVED_PERM:
      case HttpURLConnection.HTTP_MOVED_TEMP:
      case HttpURLConnection.HTTP_SEE_OTHER:
      case HTTP_TEMPORARY_REDIRECT:
      case HTTP_PERMANENT_REDIRECT:
        return true;
      default:
        return false;
    }
  }
}
