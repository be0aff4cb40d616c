/*
 * Routes messages between parts of the app by filter string through one shared, serialized
 * subject. Senders call sendMessage or sendStickyMessage; receivers subscribe for one filter and
 * get each matching message on the main thread. A receiver that subscribes through
 * getStickyMessageFromMainThread first gets the last sticky message stored for its filter, if
 * there is one.
 */
package qsbk.app.common.otto;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import qsbk.app.utils.LogUtil;

/**
 * The app's event bus: messages are matched by their filter string. A sticky message is kept
 * (the last one per filter) and handed to receivers that subscribe later.
 */
public class RxSimpleBus {

    private static final RxSimpleBus sBus = new RxSimpleBus();

    /**
     * toSerialized lets several threads call onNext without their calls overlapping.
     */
    private final Subject<RxBusMessage> mSubject = PublishSubject.<RxBusMessage>create().toSerialized();
    private final Map<String, RxBusMessage> mStickyMessages = new ConcurrentHashMap<>();

    public static RxSimpleBus getBus() {
        return sBus;
    }

    public void sendMessage(RxBusMessage message) {
        mSubject.onNext(message);
    }

    public void sendStickyMessage(RxBusMessage message) {
        // A later sticky message with the same filter replaces this one. Delivery does not remove
        // it; only removeStickyMessage does.
        mStickyMessages.put(message.filter, message);
        mSubject.onNext(message);
    }

    public void removeStickyMessage(String filter) {
        mStickyMessages.remove(filter);
    }

    public Disposable receiveMessageFromMainThread(String filter, RxBusReceiver<Object> receiver) {
        return subscribe(messages(filter), receiver);
    }

    public Disposable getStickyMessageFromMainThread(String filter, RxBusReceiver<Object> receiver) {
        Observable<RxBusMessage> observable = messages(filter);
        // The sticky message is read when subscribing, so one sent later arrives as a live message
        // instead.
        RxBusMessage sticky = mStickyMessages.get(filter);
        if (sticky != null) {
            observable = observable.startWith(sticky);
        }
        return subscribe(observable, receiver);
    }

    private Observable<RxBusMessage> messages(final String filter) {
        return mSubject.filter(new Predicate<RxBusMessage>() {
            @Override
            public boolean test(RxBusMessage message) {
                // A null filter matches no message.
                return filter != null && filter.equals(message.filter);
            }
        });
    }

    private Disposable subscribe(Observable<RxBusMessage> observable, RxBusReceiver<Object> receiver) {
        // An error from a receiver is logged and ends that subscription.
        Disposable disposable = observable.observeOn(AndroidSchedulers.mainThread()).subscribe(receiver, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                LogUtil.e("RxSimpleBus", String.valueOf(throwable));
            }
        });
        // Lets the receiver end its own subscription through its dispose().
        receiver.mDisposable = disposable;
        return disposable;
    }
}
