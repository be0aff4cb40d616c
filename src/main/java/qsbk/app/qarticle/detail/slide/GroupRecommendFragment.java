/*
 * Shows the GroupRecommend singleton through a GroupRecommendQiushiCell and keeps it up to date.
 * The fragment is registered as an observer from onViewCreated to onDestroyView, so a new
 * recommendation re-binds the cell only while its view exists.
 */
package qsbk.app.qarticle.detail.slide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import qsbk.app.fragments.BaseFragment;
import qsbk.app.model.im.GroupRecommend;
import qsbk.app.qarticle.base.cells.GroupRecommendQiushiCell;

public class GroupRecommendFragment extends BaseFragment implements GroupRecommend.GroupRecommendObserver {

    GroupRecommendQiushiCell cell = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cell = new GroupRecommendQiushiCell();
        cell.performCreate(0,container,GroupRecommend.getInstance());
        // Creation and the first update both use the singleton, so the view is filled as soon as
        // it is returned.
        cell.performUpdate(0,container,GroupRecommend.getInstance());
        return cell.getCellView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GroupRecommend.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GroupRecommend.unregister(this);
    }

    @Override
    public void onNewGroupRecommend(GroupRecommend gr) {
        // The cell gets the new data and is then refreshed.
        cell.onNewGroupRecommend(gr);
        cell.onUpdate();
    }
}
