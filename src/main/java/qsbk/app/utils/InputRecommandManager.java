/*
 * Turns typed comment text into throttled requests for recommended pictures. The constructor
 * creates a PublishSubject and subscribes the caller's subscriber to it through init, and
 * inPutContent pushes non-empty text into that subject. The stream keeps the latest text in each
 * 1000 ms window, requests a list of RecommendPicBean with a "keyword" parameter from curUrl, and
 * delivers the result on the Android main thread. setContext picks the endpoint, and onDestory
 * ends the subscription.
 */
package qsbk.app.utils;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import qsbk.app.Constants;
import qsbk.app.common.rx.DisposeSubscriber;
import qsbk.app.model.common.input.RecommendPicBean;
import qsbk.app.qycircle.detail.CircleArticleActivity;

/**
 * 评论框二级输入推荐
 */

public class InputRecommandManager {
    private Subject<String> subject;
    private Context context;
    private Disposable disposable;
    /**
     * Sampling window in milliseconds, used with TimeUnit.MILLISECONDS in init.
     */
    private static int TIME = 1000;
    /**
     * Read inside flatMap when each request is built, so calling setContext after construction
     * still changes later requests.
     */
    private String curUrl;
    RequestListener requestListener;

    public InputRecommandManager(DisposeSubscriber<List<RecommendPicBean>> searchSubactivityscriber) {
        this.subject = PublishSubject.create();
        this.curUrl = Constants.COMMENT_RECOMMEND_GIF;
        init(subject, searchSubactivityscriber);
    }

    /**
     * A CircleArticleActivity selects the circle endpoint; any other context, null included,
     * selects the comment endpoint.
     */
    public void setContext(Context context) {
        this.context = context;
        if (context instanceof CircleArticleActivity) {
            curUrl = Constants.CIRCLE_RECOMMEND_GIF;
        } else {
            curUrl = Constants.COMMENT_RECOMMEND_GIF;
        }
    }

    /**
     * 输入更新
     *
     * @param query 查询的字符串
     */
    public void inPutContent(String query) {
        // Empty or null text is dropped, so clearing the box sends no request.
        if (TextUtils.isEmpty(query)) {
            return;
        }
        if (subject != null) {
            subject.onNext(query);
        }
    }


    // 按固定间隔取样输入内容，请求推荐列表并交给订阅者
    private void init(Observable<String> observable, final DisposeSubscriber<List<RecommendPicBean>> searchSubactivityscriber) {

        // On the only call, from the constructor, disposable is still null.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // sample emits only the newest value per window and skips windows with no input. For
        // example, typing "a", "ab", "abc" within one second yields one request for "abc". flatMap
        // does not cancel earlier requests, so each result reaches the subscriber as it arrives.
        disposable = observable.sample(TIME, TimeUnit.MILLISECONDS)
                .flatMap(new Function<String, ObservableSource<List<RecommendPicBean>>>() {
                    @Override
                    public ObservableSource<List<RecommendPicBean>> apply(final String text) throws Exception {
                        String urlString = curUrl;
                        Map<String, String> params = new HashMap<>();

                        params.put("keyword", text);
                        if (requestListener != null) {
                            // Timed sample emits on RxJava's computation scheduler, so the
                            // listener call is posted to the main thread.
                            SchedulerUtils.runInMain(new Runnable() {
                                @Override
                                public void run() {
                                    requestListener.onRequest();
                                }
                            });
                        }
                        return HttpRequester.getInstance().getList(urlString, params,
                                RecommendPicBean.class);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribeWith(searchSubactivityscriber);

    }

    /**
     * After disposal, inPutContent still feeds the subject but nothing listens, and init cannot be
     * rerun from outside.
     */
    public void onDestory() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    public void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    interface RequestListener {
        void onRequest();
    }
}
