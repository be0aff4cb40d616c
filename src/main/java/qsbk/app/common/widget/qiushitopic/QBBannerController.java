/*
 * Fetches a list of banners from a URL and hands it to a listener. load appends the ad module's
 * post parameters to the URL, runs loadFromApi inside an AsyncTask and passes its result to
 * onBannerLoad when the task finishes. loadFromApi does the HTTP GET and JSON parsing itself and
 * turns every failure into a null result, so the listener can receive null.
 */
package qsbk.app.common.widget.qiushitopic;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.ad.feedsad.AdUtils;
import qsbk.app.common.exception.CytatroException;
import qsbk.app.core.AsyncTask;
import qsbk.app.model.qarticle.QBBanner;
import qsbk.app.utils.HttpClient;
import qsbk.app.utils.HttpRequester;

public class QBBannerController {

    /**
     * 加载banner,执行后会不阻塞返回
     *
     * @param listener
     * @param url
     */
    public static void load(final OnQBBannerLoadListener listener, final String url) {
        // Computed once before the task starts, so the background step uses a fixed URL.
        final String transformUrl = HttpRequester.getInstance().attachHttpGetParams(url, AdUtils.INSTANCE.getPostParams(true));

        AsyncTask<Void, List<QBBanner>, List<QBBanner>> task = new AsyncTask<Void, List<QBBanner>, List<QBBanner>>() {
            @Override
            protected List<QBBanner> doInBackground(Void... voids) {
                return QBBannerController.loadFromApi(transformUrl);
            }

            @SafeVarargs
            @Override
            protected final void onProgressUpdate(List<QBBanner>... values) {
                super.onProgressUpdate(values);
                // Progress values are forwarded only when they hold a non-empty list, unlike in
                // onPostExecute.
                if (values != null && values.length > 0) {
                    List<QBBanner> value = values[0];
                    if (value != null && value.size() > 0 && listener != null) {
                        listener.onBannerLoad(value);
                    }
                }
            }

            @Override
            protected void onPostExecute(List<QBBanner> v) {
                super.onPostExecute(v);
                if (listener != null) {
                    // v is passed on even when it is null or empty, so listeners must handle both.
                    listener.onBannerLoad(v);
                }
            }
        };
        task.execute();
    }

    /**
     * Returns the parsed banners only when the response's "err" field is 0 and a "banners" array
     * is present. A non-zero or missing err, a missing array, malformed JSON or a failed request
     * all give null.
     */
    public static List<QBBanner> loadFromApi(String url) {
        try {
            String response = HttpClient.getIntentce().get(url);
            JSONObject jo = new JSONObject(response);
            if (jo.getInt("err") == 0) {
                JSONArray ja = jo.optJSONArray("banners");
                if (ja != null) {
                    return QBBanner.parseJsonArray(ja);
                }
            }
        } catch (CytatroException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Callback for load; it receives null when loading fails.
     */
    public interface OnQBBannerLoadListener {
        void onBannerLoad(List<QBBanner> banners);
    }
}
