/*
 * Scroll listener that tracks which visible row sits nearest the list's vertical middle and, once
 * the list has been idle long enough, passes it to two abstract callbacks. onShow fires after
 * about five one-second ticks, and only while the int preference "list_comment_view" is 1.
 * onReport fires after five 100 ms ticks and may retry when the row shows an empty icon. onScroll
 * keeps showInMiddlePosition and itemView current, and the timers read them on the main thread.
 * Any scroll state other than idle cancels both timers, and returning to idle restarts them.
 */
package qsbk.app.business.quickcomment;

import android.graphics.Rect;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import qsbk.app.R;
import qsbk.app.utils.SchedulerUtils;
import qsbk.app.utils.SharePreferenceUtils;

public abstract class ItemInMiddleHelper implements AbsListView.OnScrollListener {

    public static final String TAG = "ItemInMiddleHelper";

    /**
     * Tick index that triggers a callback. interval emits index 0 after one period, so index 4
     * arrives after five periods: 5 s for onShow and 500 ms for onReport.
     */
    private static final long ARTICLE_SHOW_DELAY = 4;
    private static final long DEFAULT_SHOW_DELAY = 4;

    /**
     * Adapter position of the chosen row with header views subtracted; it is -1 before the first
     * onScroll and can be negative when a header row is chosen.
     */
    private int showInMiddlePosition = -1;
    private View itemView = null;
    private final ListView listView;
    private Disposable subscribe;
    private Disposable reportArticleSubscribe;
    private final Observable<Long> observable;
    private int retryCount = 0;
    private final Observable<Long> reportArticleObservable;

    public ItemInMiddleHelper(ListView listView) {
        this.listView = listView;
        // Each subscribe starts a fresh count from 0. takeWhile lets ticks 0 to 4 through and then
        // completes, and observeOn keeps the callbacks and view access on the main thread.
        observable = Observable
                .interval(1, TimeUnit.SECONDS)
                .takeWhile(new Predicate<Long>() {
                    @Override
                    public boolean test(Long aLong) throws Exception {
                        return aLong < (ARTICLE_SHOW_DELAY + 1);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation());
        reportArticleObservable = Observable
                .interval(100, TimeUnit.MILLISECONDS)
                .takeWhile(new Predicate<Long>() {
                    @Override
                    public boolean test(Long aLong) throws Exception {
                        return aLong < (ARTICLE_SHOW_DELAY + 1);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation());
    }

    public void start(){
        startQuickComment();
        startReportArticle();
    }

    public void stop(){
        stopQuickComment();
        stopReportArticle();
    }

    /**
     * The preference is checked when starting and again on every tick, so turning it off mid-count
     * disposes the timer without calling onShow.
     */
    private void startQuickComment() {
        if (SharePreferenceUtils.getSharePreferencesIntValue("list_comment_view") == 1) {
            subscribe = observable
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            if (SharePreferenceUtils.getSharePreferencesIntValue("list_comment_view") != 1) {
                                subscribe.dispose();
                                return;
                            }
                            if (aLong == (ARTICLE_SHOW_DELAY)) {
                                onShow(showInMiddlePosition, itemView);
                                // onShow is one-shot per idle period: the timer is disposed right
                                // after it fires.
                                stopQuickComment();
                            } else if (aLong > ARTICLE_SHOW_DELAY) {
                                stopQuickComment();
                            }
                        }
                    });
        }
    }

    private void startReportArticle() {
        reportArticleSubscribe = reportArticleObservable.subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                if (aLong == ARTICLE_SHOW_DELAY) {
                    // If the chosen row holds an empty_icon view, the helper waits 500 ms, cycles
                    // list focus and restarts the count. The post-increment check allows three
                    // retries (counts 0, 1 and 2) and returns on the fourth. Because the counter
                    // is reset only after a report, rows with the empty icon then stop being
                    // reported until some other row is reported.
                    if(itemView != null && itemView.findViewById(R.id.empty_icon) != null){
                        if(retryCount++ > 2){
                            return;
                        }
                        SchedulerUtils.runInMainDelay(new Runnable() {
                            @Override
                            public void run() {
                                listView.clearFocus();
                                listView.requestFocus();
                                startReportArticle();
                            }
                        }, 500);
                        return;
                    }
                    retryCount = 0;
                    onReport(showInMiddlePosition, itemView);
                    stopReportArticle();
                } else if (aLong > ARTICLE_SHOW_DELAY) {
                    stopReportArticle();
                }
            }
        });
    }

    public abstract void onShow(int index, View view);

    public abstract void onReport(int index, View view);

    public void stopQuickComment() {
        if (subscribe != null && !subscribe.isDisposed()) {
            subscribe.dispose();
        }
    }

    /**
     * Disposing an already disposed subscription has no effect, so this can be called repeatedly.
     */
    public void stopReportArticle() {
        if (reportArticleSubscribe != null) {
            reportArticleSubscribe.dispose();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With no children, getChildAt would return null, so the method returns early.
        if (view.getChildCount() == 0) return;
        Rect gloablRect = new Rect();
        view.getGlobalVisibleRect(gloablRect);
        if (visibleItemCount >= 3) {
            Rect rect2 = new Rect();
            view.getChildAt(1).getGlobalVisibleRect(rect2);
            Rect rect3 = new Rect();
            view.getChildAt(2).getGlobalVisibleRect(rect3);
            // Picks the lowest of the first three children whose top lies above the list's
            // midpoint in global coordinates; a bottom of 0 counts as not visible. Example: list
            // from 0 to 1000, third child top 450: 450 < 500, so that child is chosen at position
            // first+2-headers. If its top were 600 and the second child's top 200, the second
            // child would be chosen.
            if (rect3.bottom != 0 && (rect3.top - gloablRect.top < (gloablRect.bottom - gloablRect.top) / 2)) {
                showInMiddlePosition = firstVisibleItem + 2 - listView.getHeaderViewsCount();
                itemView = view.getChildAt(2);
            } else if (rect2.bottom != 0 && (rect2.top - gloablRect.top < (gloablRect.bottom - gloablRect.top) / 2)) {
                showInMiddlePosition = firstVisibleItem + 1 - listView.getHeaderViewsCount();
                itemView = view.getChildAt(1);
            } else {
                itemView = view.getChildAt(0);
                showInMiddlePosition = firstVisibleItem - listView.getHeaderViewsCount();
            }
        } else if (visibleItemCount == 2) {
            Rect rect1 = new Rect();
            view.getChildAt(0).getGlobalVisibleRect(rect1);
            Rect rect2 = new Rect();
            view.getChildAt(1).getGlobalVisibleRect(rect2);
            if (rect2.bottom != 0 && (rect2.top - gloablRect.top < (gloablRect.bottom - gloablRect.top) / 2)) {
                showInMiddlePosition = firstVisibleItem + 1 - listView.getHeaderViewsCount();
                itemView = view.getChildAt(1);
            } else {
                itemView = view.getChildAt(0);
                showInMiddlePosition = firstVisibleItem - listView.getHeaderViewsCount();
            }
        } else {
            itemView = view.getChildAt(0);
            showInMiddlePosition = firstVisibleItem - listView.getHeaderViewsCount();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Timers restart only when scrolling stops and are cancelled on any other state.
        if (scrollState == SCROLL_STATE_IDLE) {
            // start runs only when the quick-comment timer is absent or finished, so an idle event
            // does not stack a second running timer.
            if (subscribe != null) {
                if (subscribe.isDisposed()) {
                    start();
                }
            } else {
                start();
            }
        } else {
            stop();
        }
    }
}
