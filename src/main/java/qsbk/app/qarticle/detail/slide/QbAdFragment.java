/*
 * Shows a QbAdItem by returning the view the item builds for itself. The item and position come
 * only from the two-argument constructor, so an instance made with the empty constructor has no
 * item and returns no view.
 */
package qsbk.app.qarticle.detail.slide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import qsbk.app.ad.feedsad.qbad.QbAdItem;
import qsbk.app.fragments.BaseFragment;

public class QbAdFragment extends BaseFragment {
    private QbAdItem qbAdItem;
    private int position;

    public QbAdFragment(){}

    public QbAdFragment(QbAdItem qbAdItem, int position){
        this.qbAdItem=qbAdItem;
        this.position=position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (qbAdItem != null)
            return qbAdItem.getView(inflater, null, container, position);
        else
            return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
