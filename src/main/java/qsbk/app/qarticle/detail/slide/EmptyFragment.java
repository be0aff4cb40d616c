/*
 * A fragment with nothing to show: its view is a bare View made from the container's context, so
 * container must not be null.
 */
package qsbk.app.qarticle.detail.slide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import qsbk.app.fragments.BaseFragment;

public class EmptyFragment extends BaseFragment {
    public static EmptyFragment newInstance() {
        return new EmptyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(container.getContext());
    }
}
