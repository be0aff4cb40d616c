package qsbk.app.common.rx;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subscribers.DisposableSubscriber;

import org.reactivestreams.Subscription;

import qsbk.app.utils.LogUtil;

/**
 * A DisposableSubscriber whose callbacks default to doing nothing; errors are logged.
 */
public class DisposeSubscriber<T> extends DisposableSubscriber<T> implements Observer<T> {

    /**
     * Lets an Observable drive it too: dispose() then disposes the Observable's upstream.
     */
    @Override
    public final void onSubscribe(final Disposable d) {
        onSubscribe(new Subscription() {
            @Override
            public void request(long n) {
            }

            @Override
            public void cancel() {
                d.dispose();
            }
        });
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable t) {
        LogUtil.e("DisposeSubscriber", String.valueOf(t));
    }

    @Override
    public void onComplete() {
    }
}
