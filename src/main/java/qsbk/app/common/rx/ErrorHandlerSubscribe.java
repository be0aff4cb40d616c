/*
 * Reactive Streams subscriber that asks for one item on subscribe and ignores every signal.
 * Subclasses override the callbacks and call request to pull more; request does nothing before
 * onSubscribe.
 */
package qsbk.app.common.rx;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class ErrorHandlerSubscribe<T> implements Subscriber<T> {

    protected Subscription mSubscription;

    @Override
    public void onSubscribe(Subscription s) {
        mSubscription = s;
        mSubscription.request(1);
    }

    @Override
    public void onNext(T t) {

    }

    @Override
    public void onError(Throwable t) {

    }

    @Override
    public void onComplete() {

    }

    public void request(long count) {
        if (mSubscription != null){
            mSubscription.request(count);
        }
    }
}
