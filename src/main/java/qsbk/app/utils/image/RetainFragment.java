/*
 * Keeps a tagged, view-less fragment in a FragmentManager so a host can store an object and get it
 * back after recreation.
 */
package qsbk.app.utils.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * A fragment without UI that keeps one object across configuration changes.
 */
public class RetainFragment extends Fragment {

    private static final String TAG = "RetainFragment";
    private Object mObject;

    public static RetainFragment findOrCreateRetainFragment(FragmentManager fm) {
        // Lookup by the fixed tag returns an instance added earlier, so its stored object is
        // reused.
        RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RetainFragment();
            // commitAllowingStateLoss lets the add go ahead even after the host has saved its
            // state.
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it mObject, alive when the activity is recreated.
        setRetainInstance(true);
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public Object getObject() {
        return mObject;
    }
}
