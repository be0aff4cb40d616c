/*
 * List adapter showing user search results, one SearchContactCell per row. The user list is held
 * by reference, so setDatas and updateRelationShip work on the caller's list. The search seed and
 * the relationship flag are pushed into every cell on each getView, so changes to them appear at
 * the next redraw. updateRelationShip either sets the matching user's new relationship or removes
 * that user when it becomes BLACK, and refreshes the list only if something changed.
 */
package qsbk.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.common.widget.im.SearchContactCell;
import qsbk.app.model.common.Relationship;
import qsbk.app.model.me.BaseUserInfo;

public class SearchQiuYouAdapter extends BaseAdapter {

    private List<BaseUserInfo> mDatas = new ArrayList<>();
    private boolean mShowRelationship;
    String mSearchSeed;

    public SearchQiuYouAdapter(Context context, List<BaseUserInfo> datas, boolean showRelationship) {
        mDatas = datas;
        mShowRelationship = showRelationship;
    }

    public SearchQiuYouAdapter(Context context, List<BaseUserInfo> datas) {
        this(context, datas, false);
    }

    public void setSearchSeed(String searchSeed){
        mSearchSeed = searchSeed;
    }

    public boolean ismShowRelationship() {
        return mShowRelationship;
    }

    public void setmShowRelationship(boolean mShowRelationship) {
        this.mShowRelationship = mShowRelationship;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return mDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id, so ids are not tied to a particular user.
        return i;
    }

    /**
     * Only swaps the list reference and triggers no refresh, so the caller must notify the list
     * afterwards.
     */
    public void setDatas(List<BaseUserInfo> datas) {
        mDatas = datas;
    }

    /**
     * The image argument is compared with each user's userId, and a null relationship returns at
     * once without touching the list.
     */
    public void updateRelationShip(Relationship ship, String image) {
        if (ship == null)
            return;
        boolean datasetChange = false;
        for (BaseUserInfo userInfo:mDatas){
            if (userInfo.userId.equals(image)) {
                if (ship != userInfo.relationship) {
                    switch (ship) {
                        case BLACK:
                            datasetChange = true;
                            // Removing inside the for-each loop is safe here only because the
                            // break below leaves the loop before the iterator advances again.
                            mDatas.remove(userInfo);
                            break;
                        default:
                            datasetChange = true;
                            userInfo.relationship = ship;
                            break;
                    }
                    // Stops at the first matching user whose relationship differs, while a
                    // matching user that already has this relationship lets the scan go on.
                    break;
                }
            }
        }
        if (datasetChange) {
            notifyDataSetChanged();
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        SearchContactCell cell;
        // A cell is created only when there is no recycled view, otherwise the cell stored in the
        // view's tag is reused.
        if (v == null) {
            cell = new SearchContactCell();
            cell.performCreate(position, parent, getItem(position));
            v = cell.getCellView();
            v.setTag(cell);
        } else {
            cell = (SearchContactCell) v.getTag();
        }
        // The seed and flag are set before performUpdate so the cell draws with the current
        // values.
        cell.setSearchSeed(mSearchSeed);
        cell.setShowRelationShip(mShowRelationship);
        cell.performUpdate(position, parent, getItem(position));
        return v;
    }

}
