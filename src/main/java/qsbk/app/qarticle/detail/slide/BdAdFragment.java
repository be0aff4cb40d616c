/*
 * Fragment that hosts a single Baidu feed-ad cell. Callers create it with newInstance and hand it
 * the ad with setAd. onCreateView builds the empty cell view, and onViewCreated fills it with the
 * ad data.
 */
package qsbk.app.qarticle.detail.slide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import qsbk.app.ad.feedsad.baiduad.BaiduAdItemData;
import qsbk.app.ad.feedsad.baiduad.BaiduAdViewCell;
import qsbk.app.fragments.BaseFragment;

/**
 * 百度广告cell
 */
public class BdAdFragment extends BaseFragment{
    private BaiduAdViewCell cell;
    private BaiduAdItemData baiduAdItemData;

    public static BdAdFragment newInstance(){
        Bundle args = new Bundle();
        BdAdFragment fragment = new BdAdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Call this before the view is created, because only onViewCreated pushes the data into the
     * cell; data set later is stored but never rendered.
     */
    public void setAd(BaiduAdItemData itemData){
       this.baiduAdItemData = itemData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        cell = new BaiduAdViewCell();
        // The cell is created at position 0 with null data, and its content arrives later through
        // performUpdate.
        cell.performCreate(0, container, null);
        return cell.getCellView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no ad set, the cell stays created but unfilled.
        if (baiduAdItemData != null) {
            cell.performUpdate(0, (ViewGroup) view.getParent(), baiduAdItemData);
        }
    }
}
