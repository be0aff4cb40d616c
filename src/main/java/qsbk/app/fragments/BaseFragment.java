package qsbk.app.fragments;

import android.support.v4.app.Fragment;

/**
 * Base of the app's plain fragments; a host activity may offer the back key to it first.
 */
public class BaseFragment extends Fragment {

    /**
     * @return true when the fragment consumed the back key.
     */
    public boolean onBackPressed() {
        return false;
    }
}
