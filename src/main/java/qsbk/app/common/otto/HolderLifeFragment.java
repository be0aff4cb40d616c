/*
 * Ties RxJava subscriptions to the life of an activity or fragment. holderFragmentFor finds or
 * adds one tagged, view-less holder in that host's fragment manager, and setDispose collects
 * disposables that the holder disposes when it is destroyed. A fragment host uses its child
 * manager, so the holder ends along with that fragment.
 */
package qsbk.app.common.otto;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * A view-less fragment added to a host fragment or activity; it disposes the subscriptions handed
 * to it when the host is destroyed.
 */
public class HolderLifeFragment extends Fragment {

    private static final String TAG = "qsbk.app.common.otto.HolderLifeFragment";
    // Added by an async commit: kept here until the FragmentManager has attached them.
    private static final Map<FragmentManager, HolderLifeFragment> sPending = new HashMap<>();

    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public static HolderLifeFragment holderFragmentFor(Fragment fragment) {
        // Returns null for a missing or not-yet-added fragment, since it has no usable child
        // manager.
        if (fragment == null || !fragment.isAdded()) {
            return null;
        }
        return holderFragmentFor(fragment.getChildFragmentManager());
    }

    public static HolderLifeFragment holderFragmentFor(FragmentActivity activity) {
        // A finishing activity gets no holder.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return holderFragmentFor(activity.getSupportFragmentManager());
    }

    private static HolderLifeFragment holderFragmentFor(FragmentManager fm) {
        if (fm.isDestroyed()) {
            return null;
        }
        // The holder is found by tag only after the add transaction has run.
        Fragment existing = fm.findFragmentByTag(TAG);
        if (existing instanceof HolderLifeFragment) {
            return (HolderLifeFragment) existing;
        }
        // Repeated calls before the async commit runs get the same pending holder instead of
        // adding a second one.
        HolderLifeFragment holder = sPending.get(fm);
        if (holder == null) {
            holder = new HolderLifeFragment();
            sPending.put(fm, holder);
            fm.beginTransaction().add(holder, TAG).commitAllowingStateLoss();
        }
        return holder;
    }

    public void setDispose(Disposable disposable) {
        if (disposable != null) {
            mDisposables.add(disposable);
        }
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Once created, the holder is found by tag, so its pending entry is no longer needed.
        sPending.values().remove(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sPending.values().remove(this);
        // clear disposes every subscription collected so far.
        mDisposables.clear();
    }
}
