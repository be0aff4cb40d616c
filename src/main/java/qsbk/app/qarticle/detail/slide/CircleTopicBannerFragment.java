/*
 * Fragment that shows one circle topic banner. newInstance stores the banner as a serializable
 * argument, onCreate reads it back, and onCreateView builds a CircleTopicBannerCell from it. When
 * there is no banner, onCreateView returns an EmptyView instead.
 */
package qsbk.app.qarticle.detail.slide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import qsbk.app.common.widget.CircleTopicBannerCell;
import qsbk.app.common.widget.EmptyView;
import qsbk.app.fragments.BaseFragment;
import qsbk.app.model.qycircle.CircleTopicBanner;

public class CircleTopicBannerFragment extends BaseFragment {
    CircleTopicBanner banner;

    public static CircleTopicBannerFragment newInstance(CircleTopicBanner banner){
        CircleTopicBannerFragment fragment = new CircleTopicBannerFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate; the banner may be null, and then an
        // EmptyView is shown.
        args.putSerializable("banner",banner);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null unless the fragment was built through newInstance or given
        // arguments, and this line would then throw.
        banner = (CircleTopicBanner) getArguments().getSerializable("banner");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(banner != null){
            CircleTopicBannerCell cfCell = new CircleTopicBannerCell();
            // The cell is created and then updated with the same banner at position 0, so its view
            // is fully filled before it is returned.
            cfCell.performCreate(0,container,banner);
            cfCell.performUpdate(0,container,banner);
            return cfCell.getCellView();
        }else{
            return new EmptyView(getContext());
        }
    }
}
