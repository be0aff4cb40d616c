/*
 * Shows one GdtAdItemData2 through a GdtAd2Cell. onCreateView builds the cell's view and
 * onViewCreated fills it in. setAd must be called before the view is created, and the ad is kept
 * only in a field, not in the arguments Bundle.
 */
package qsbk.app.qarticle.detail.slide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import qsbk.app.ad.feedsad.gdtad.GdtAd2Cell;
import qsbk.app.ad.feedsad.gdtad.GdtAdItemData2;
import qsbk.app.fragments.BaseFragment;

public class GdtAd2Fragment extends BaseFragment {
    private GdtAdItemData2 gdtAdItemData;
    GdtAd2Cell cell;
    public static GdtAd2Fragment newInstance(){
        return new GdtAd2Fragment();
    }
    public void setAd(GdtAdItemData2 gdtAdItemData){
        this.gdtAdItemData = gdtAdItemData;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cell = new GdtAd2Cell();
        cell.performCreate(0,container,null);
        return cell.getCellView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(gdtAdItemData != null) {
            // With no ad set the cell is left unfilled. The view's parent is passed as the
            // container.
            cell.performUpdate(0, (ViewGroup) view.getParent(), gdtAdItemData);
        }
    }
}
