/*
 * Wraps blocking HttpClient calls in RxJava Observables that run the request on the io scheduler
 * and deliver results on the Android main thread, with getObservable the one exception that
 * applies no scheduler. GET variants first append a map of query parameters to the URL through
 * attachHttpGetParams, while POST variants send a string body or a JSON object built from a map.
 * Instance methods unwrap an envelope with err, err_msg and data or items fields in handleResponse
 * or handleResponseList before parsing the payload into the requested class or list. The static
 * "Normal" methods skip that envelope and hand the whole body to Gson. Failures reach subscribers
 * as a CytatroException through onError, and no request starts until an Observable is subscribed.
 */
package qsbk.app.utils;

import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.common.exception.CytatroException;
import qsbk.app.utils.json.GsonUtils;
import qsbk.app.utils.json.JsonParserUtils;

public class HttpRequester {
    /**
     * Single eagerly created instance; the shown class keeps no mutable fields, so all callers can
     * share it.
     */
    private static final HttpRequester ourInstance = new HttpRequester();

    public static HttpRequester getInstance() {
        return ourInstance;
    }

    /**
     * Private so getInstance is the only way to get an instance; the static Normal methods need
     * none.
     */
    private HttpRequester() {
    }

    /**
     * 在url后面拼接参数
     *
     * @param url    地址
     * @param params 后台参数
     * @return url地址
     */
    public String attachHttpGetParams(String url, Map<String, String> params) {
        // A null or empty map returns the url untouched, without even adding a "?".
        if (params == null || params.size() == 0) {
            return url;
        }
        // Pairs the i-th key with the i-th value by walking keySet and values of the same map side
        // by side, relying on both views iterating in matching order.
        Iterator<String> nameIterator = params.keySet().iterator();
        Iterator<String> valueIterator = params.values().iterator();
        StringBuffer buffer = new StringBuffer();
        // Starts a new query with "?" or extends an existing one with "&"; for example "a/b?x=1"
        // with {k:"v w"} becomes "a/b?x=1&k=v+w", since URLEncoder turns a space into "+".
        if (!url.contains("?")) {
            buffer.append("?");
        } else {
            buffer.append("&");
        }
        for (int i = 0; i < params.size(); i++) {
            String encodeValue = null;
            try {
                // Only values are URL-encoded as UTF-8; keys are appended exactly as given.
                encodeValue = URLEncoder.encode(valueIterator.next(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            buffer.append(nameIterator.next() + "=" + encodeValue);
            // Separators go between pairs but not after the last, so "u" with {a:1, b:2} yields
            // "u?a=1&b=2".
            if (i != params.size() - 1) {
                buffer.append("&");
            }

        }
        url = url + buffer.toString();
        return url;
    }

    /**
     * 解析后台数据为一个List
     *
     * @param url   地址
     * @param clazz 解析Model类
     * @param <T>   泛型
     * @return observable
     */
    private <T> Observable<List<T>> getList(final String url, final Class<T> clazz) {
        // Nothing runs until subscription; the GET then runs on the io scheduler and events are
        // observed on the main thread.
        return Observable.create(new ObservableOnSubscribe<List<T>>() {
            @Override
            public void subscribe(ObservableEmitter<List<T>> emitter) throws Exception {
                String response = null;
                try {
                    // Any exception from the GET becomes a CytatroException with a fixed
                    // network-error message, dropping the original cause, and nothing is emitted
                    // if the subscriber has already disposed.
                    response = HttpClient.getIntentce().get(url);
                } catch (Exception e) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CytatroException("网络错误"));
                    }
                    return;
                }
                // Envelope checking, list parsing and the final onNext/onComplete or onError are
                // all delegated here.
                handleResponseList(response, emitter, clazz);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 解析后台数据为一个List
     *
     * @param url    地址
     * @param params 后台参数
     * @param clazz  解析Model类
     * @param <T>    泛型
     * @return observable
     */
    public <T> Observable<List<T>> getList(final String url, final Map<String, String> params, final Class<T> clazz) {
        // Params are appended before delegating, so the private overload receives the finished
        // URL.
        String resultUrl = attachHttpGetParams(url, params);
        return getList(resultUrl, clazz);
    }

    /**
     * 解析后台数据为一个Model
     *
     * @param url    地址
     * @param params 后台参数
     * @param clazz  解析Model类
     * @param <T>    泛型
     * @return observable
     */
    public <T> Observable<T> get(String url, Map<String, String> params, final Class<T> clazz) {
        // Same order as the list variant: the query is built first and the private get(url, clazz)
        // parses one model.
        String resultUrl = attachHttpGetParams(url, params);
        return get(resultUrl, clazz);
    }

    /**
     * Delivers the raw response body with no envelope parsing, adding the thread switching that
     * getObservable leaves to the caller.
     */
    public Observable<String> get(String url, Map<String, String> params) {
        return getObservable(url, params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns a cold Observable with no scheduler applied, so without a subscribeOn from the
     * caller the request runs on whatever thread subscribes.
     */
    public Observable<String> getObservable(String url, Map<String, String> params) {
        String resultUrl = attachHttpGetParams(url, params);
        final String httpUrl = resultUrl;
        final Observable<String> observable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Checks connectivity first and fails with STATUS_CODE_NETWORK_UNAVAILABLE,
                // letting callers tell an offline device apart from a failed request, which gets
                // the generic message without that code.
                if (!HttpUtils.netIsAvailable() && !emitter.isDisposed()) {
                    emitter.onError(new CytatroException("无可用网络", CytatroException.STATUS_CODE_NETWORK_UNAVAILABLE));
                    return;
                }
                String response = null;
                try {
                    response = HttpClient.getIntentce().get(httpUrl);
                } catch (Exception e) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CytatroException("网络错误"));
                    }
                    return;
                }
                // Passes the body through as-is, empty or not; callers do any parsing.
                if (!emitter.isDisposed()) {
                    emitter.onNext(response);
                    emitter.onComplete();
                }
            }
        });
        return observable;
    }

    /**
     * Expects a URL that already carries its query, so public callers go through get(url, params,
     * clazz).
     */
    private <T> Observable<T> get(final String url, final Class<T> clazz) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                String response = null;
                try {
                    response = HttpClient.getIntentce().get(url);
                } catch (Exception e) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CytatroException("网络错误"));
                    }
                    return;
                }
                handleResponse(response, emitter, clazz);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Serialises the map into a JSON object string for a POST body; a null map gives "" rather
     * than "{}", and an entry that JSONObject.put rejects is logged and skipped while the rest are
     * still included.
     */
    private String createDataFromMap(Map<String, Object> params) {
        if (params == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    /**
     * The string is posted verbatim as the body, and the reply then goes through the same envelope
     * handling as a GET.
     */
    public <T> Observable<T> post(final String url, final String params, final Class<T> clazz) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                String response = null;
                try {
                    response = HttpClient.getIntentce().post(url, params);
                } catch (Exception e) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CytatroException("网络错误"));
                    }
                    return;
                }
                handleResponse(response, emitter, clazz);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public <T> Observable<T> post(final String url, final Map<String, Object> params, final Class<T> clazz) {
        // The body is built once, when the Observable is created, so a later resubscription sends
        // the same JSON even if the map has since changed.
        final String data = createDataFromMap(params);
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                String response = null;
                try {
                    response = HttpClient.getIntentce().post(url, data);
                } catch (Exception e) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CytatroException("网络错误"));
                    }
                    return;
                }
                handleResponse(response, emitter, clazz);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwraps the standard envelope {err, err_msg, data|items} and parses the payload into clazz.
     * It emits exactly one item and then completes, or emits one CytatroException.
     */
    private <T> void handleResponse(String response, ObservableEmitter<T> emitter, Class<T> clazz) {
        // Skips all parsing when the subscriber is already gone.
        if (emitter.isDisposed()) {
            return;
        }
        String dataString = response;
        try {
            // When clazz is Object the envelope is skipped and the whole response string goes to
            // the parser; any other class requires a JSON object body carrying the envelope.
            if (!Object.class.getName().equals(clazz.getName())) {
                JSONObject jsonObject = new JSONObject(response);
                // optString yields "" for a missing key, so {"err":0,"items":[1]} has an empty
                // data and falls back to "[1]" from items.
                dataString = jsonObject.optString("data");
                if (dataString == null || TextUtils.isEmpty(dataString)) {
                    dataString = jsonObject.optString("items");
                }
                // optInt defaults to 0, so a body with no "err" counts as success; any non-zero
                // code fails even with data present, e.g. {"err":3,"err_msg":"x","data":{}} emits
                // CytatroException("x"), while an empty err_msg gets the fixed fallback message.
                int errCode = jsonObject.optInt("err");
                if (dataString == null || errCode != 0) {
                    String msg = jsonObject.optString("err_msg");
                    if (!TextUtils.isEmpty(msg)) {
                        throw new CytatroException(msg);
                    } else {
                        throw new CytatroException("返回数据错误，请稍后再试");
                    }
                }
            }
        } catch (Exception e) {
            // CytatroExceptions raised by the checks above keep the server's message; anything
            // else, such as a JSONException from a body that is not a JSON object, becomes a
            // generic parse error.
            if (!emitter.isDisposed()) {
                emitter.onError(e instanceof CytatroException ? e : new CytatroException("数据解析错误"));
            }
            return;
        }
        try {
            // A null result from the parser counts as failure, so subscribers always receive
            // either exactly one non-null model or an error.
            T model = JsonParserUtils.getObjectFromJson(dataString, clazz);
            if (model == null) {
                throw new CytatroException("数据解析错误");
            }
            emitter.onNext(model);
            emitter.onComplete();
        } catch (Exception e) {
            if (!emitter.isDisposed()) {
                emitter.onError(new CytatroException("数据解析错误"));
            }
        }
    }

    /**
     * Mirrors handleResponse but always demands the envelope, with no Object bypass, and parses
     * the payload as a list.
     */
    private <T> void handleResponseList(String response, ObservableEmitter<List<T>> emitter, Class<T> clazz) {
        if (emitter.isDisposed()) {
            return;
        }
        String dataString = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            dataString = jsonObject.optString("data");
            if (dataString == null || TextUtils.isEmpty(dataString)) {
                dataString = jsonObject.optString("items");
            }
            int errCode = jsonObject.optInt("err");
            if (dataString == null || errCode != 0) {
                String msg = jsonObject.optString("err_msg");
                if (!TextUtils.isEmpty(msg)) {
                    throw new CytatroException(msg);
                } else {
                    throw new CytatroException("返回数据错误，请稍后再试");
                }
            }
        } catch (Exception e) {
            if (!emitter.isDisposed()) {
                emitter.onError(e instanceof CytatroException ? e : new CytatroException("数据解析错误"));
            }
            return;
        }

        try {
            // The data or items string must hold a JSON array of clazz elements; a null list
            // becomes the generic parse error.
            List<T> list = JsonParserUtils.getArrayListFromJson(dataString, clazz);
            if (list == null) {
                throw new CytatroException("数据解析错误");
            }
            emitter.onNext(list);
            emitter.onComplete();
        } catch (Exception e) {
            if (!emitter.isDisposed()) {
                emitter.onError(new CytatroException("数据解析错误"));
            }
        }
    }

    /**
     * GET through the envelope-free path; params are passed along but the GET branch of request
     * never reads them.
     */
    public static <T> Observable<T> getNormal(String url, String params, Class<T> clazz) {
        return request(url, params, "GET", clazz);
    }

    public static <T> Observable<T> postNormal(String url, String params, Class<T> clazz) {
        return request(url, params, "POST", clazz);
    }

    /**
     * The list forms expect the entire body to be a JSON array rather than an envelope.
     */
    public static <T> Observable<List<T>> getListNormal(String url, String params, Class<T> clazz) {
        return requestList(url, params, "GET", clazz);
    }

    public static <T> Observable<List<T>> postListNormal(String url, String params, Class<T> clazz) {
        return requestList(url, params, "POST", clazz);
    }

    /**
     * The "Normal" variants parse the whole response with Gson directly into clazz, with no
     * envelope or "err" check. Any failure, including an empty body or an unsupported method, is
     * wrapped in CytatroException(e). For GET, params are ignored; the url must already carry
     * the query.
     */
    private static <T> Observable<T> request(final String url, final String params, final String method, final Class<T> clazz) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                try {
                    String response = null;
                    // The method is matched by exact, case-sensitive string, so "get" in lower
                    // case lands in the unsupported branch and errors.
                    if ("GET".equals(method)) {
                        response = HttpClient.getIntentce().get(url);
                    } else if ("POST".equals(method)) {
                        response = HttpClient.getIntentce().post(url, params);
                    } else {
                        throw new CytatroException("暂时不支持的Method：" + method);
                    }
                    // A null or empty body is rejected before Gson sees it, with the body included
                    // in the message.
                    if (TextUtils.isEmpty(response)) {
                        throw new CytatroException("返回数据错误：" + response);
                    }
                    // Parses the entire body, so an error envelope such as {"err":3} is still
                    // turned into a model rather than an error.
                    T model = GsonUtils.fromJson(response, clazz);
                    if (model == null) {
                        throw new CytatroException("Gson解析数据错误：" + response);
                    }
                    if (!emitter.isDisposed()) {
                        emitter.onNext(model);
                        emitter.onComplete();
                    }
                } catch (Exception e) {
                    if (!emitter.isDisposed()) {
                        // Every exception, including the CytatroExceptions thrown above, is
                        // wrapped again in a new CytatroException built from it, unlike
                        // handleResponse, which passes a CytatroException through unchanged.
                        emitter.onError(new CytatroException(e));
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * List counterpart of request, with the same method dispatch, empty-body check and wrapping of
     * every failure.
     */
    private static <T> Observable<List<T>> requestList(final String url, final String params, final String method, final Class<T> clazz) {
        return Observable.create(new ObservableOnSubscribe<List<T>>() {
            @Override
            public void subscribe(ObservableEmitter<List<T>> emitter) throws Exception {
                try {
                    String response = null;
                    if ("GET".equals(method)) {
                        response = HttpClient.getIntentce().get(url);
                    } else if ("POST".equals(method)) {
                        response = HttpClient.getIntentce().post(url, params);
                    } else {
                        throw new CytatroException("暂时不支持的Method：" + method);
                    }
                    if (TextUtils.isEmpty(response)) {
                        throw new CytatroException("返回数据错误：" + response);
                    }
                    // GsonUtils.fromJsonList reads the whole body as a list of clazz; a null
                    // result is treated as a parse failure.
                    List<T> model = GsonUtils.fromJsonList(response, clazz);
                    if (model == null) {
                        throw new CytatroException("Gson解析数据错误：" + response);
                    }
                    if (!emitter.isDisposed()) {
                        emitter.onNext(model);
                        emitter.onComplete();
                    }
                } catch (Exception e) {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CytatroException(e));
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
