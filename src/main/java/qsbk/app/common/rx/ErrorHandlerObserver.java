package qsbk.app.common.rx;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import qsbk.app.utils.LogUtil;

/**
 * An Observer whose callbacks default to doing nothing; errors are logged, not thrown.
 */
public class ErrorHandlerObserver<T> implements Observer<T> {

    protected Disposable mDisposable;

    @Override
    public void onSubscribe(Disposable d) {
        mDisposable = d;
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.e("ErrorHandlerObserver", String.valueOf(e));
    }

    @Override
    public void onComplete() {
    }
}
