/*
 * Shows one Qsjx through a QsjxCell. newInstance puts the item and its position into the arguments
 * Bundle. onCreateView reads them back and runs the cell's create and then its update with that
 * position.
 */
package qsbk.app.qarticle.detail.slide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import qsbk.app.fragments.BaseFragment;
import qsbk.app.model.common.Qsjx;
import qsbk.app.qarticle.base.cells.QsjxCell;

public class QsjxFragment extends BaseFragment {

    private Qsjx qsjx;
    private int position;
    public static QsjxFragment newInstance(Qsjx qsjx,int position){
        QsjxFragment fragment = new QsjxFragment();
        Bundle data = new Bundle();
        // The key is the QSJX type value, the same one onCreateView reads from.
        data.putSerializable(SlideType.QSJX.getTypeValue(),qsjx);
        data.putInt("position",position);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        qsjx = (Qsjx) getArguments().getSerializable(SlideType.QSJX.getTypeValue());
        position = getArguments().getInt("position");
        // With no item in the arguments, no view is created.
        if(qsjx == null){
            return null;
        }
        QsjxCell cell = new QsjxCell();
        cell.performCreate(position,container,qsjx);
        cell.performUpdate(position,container,qsjx);
        return cell.getCellView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
