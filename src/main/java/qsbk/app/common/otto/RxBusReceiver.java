package qsbk.app.common.otto;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Gets the objects posted under one filter. With a filter set, messages of other filters are
 * skipped.
 */
public abstract class RxBusReceiver<T> implements Consumer<RxBusMessage>, Disposable {

    private String mCurFilter;
    /** The subscription this receiver is on, so that it can end it itself. */
    Disposable mDisposable;

    public abstract void receive(T data);

    public void setCurFilter(String filter) {
        mCurFilter = filter;
    }

    public String getCurFilter() {
        return mCurFilter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void accept(RxBusMessage message) {
        if (mCurFilter != null && !mCurFilter.equals(message.filter)) {
            return;
        }
        receive((T) message.object);
    }

    @Override
    public void dispose() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    @Override
    public boolean isDisposed() {
        return mDisposable != null && mDisposable.isDisposed();
    }
}
