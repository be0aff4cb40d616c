/*
 * Collects RxJava disposables so they can all be disposed together. It creates a fresh
 * CompositeDisposable lazily after each dispose, so one manager can be reused.
 */
package qsbk.app.common.rx;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class DisposableManager {
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private void checkIfNull() {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
    }

    public void add(Disposable... disposables) {
        checkIfNull();
        compositeDisposable.addAll(disposables);
    }

    public void dispose() {
        checkIfNull();
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        // Dropping the disposed composite makes the next add start a new one. A disposed
        // CompositeDisposable would instead dispose anything added to it at once.
        compositeDisposable = null;
    }
}
