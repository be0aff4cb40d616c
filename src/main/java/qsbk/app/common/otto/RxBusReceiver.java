package qsbk.app.common.otto;

import io.reactivex.functions.Consumer;

/**
 * Gets the objects posted under one filter. With a filter set, messages of other filters are
 * skipped.
 */
public abstract class RxBusReceiver<T> implements Consumer<RxBusMessage> {

    private String mCurFilter;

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
}
