/*
 * Wraps each search-contact cell in a RecyclerView holder. Cells are created once per holder and
 * refreshed on bind with the current keyword, relationship flag and user. The setters do not
 * notify the view, so a caller changing them must refresh it.
 */
package qsbk.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import qsbk.app.common.widget.im.SearchContactCell;
import qsbk.app.model.me.BaseUserInfo;

/**
 * The contacts list (RecyclerView): one search-contact cell a user, with the search keyword
 * highlighted.
 */
public class ContactQiuYouAdapter extends RecyclerView.Adapter<ContactQiuYouAdapter.CellHolder> {
    private final Context mContext;
    private final List<BaseUserInfo> mUsers;
    private boolean mShowRelationship = true;
    private String mKeyword;

    public ContactQiuYouAdapter(Context context, List<BaseUserInfo> users) {
        mContext = context;
        mUsers = users;
    }

    public void setShowRelationship(boolean showRelationship) {
        mShowRelationship = showRelationship;
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    @Override
    public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SearchContactCell cell = new SearchContactCell();
        // The cell builds its view here, before the holder that needs it is made.
        cell.performCreate(0, parent, null);
        return new CellHolder(cell);
    }

    @Override
    public void onBindViewHolder(CellHolder holder, int position) {
        // Keyword and flag go in before performUpdate so the update draws with them.
        holder.cell.setSearchSeed(mKeyword);
        holder.cell.setShowRelationShip(mShowRelationship);
        holder.cell.performUpdate(position, (ViewGroup) holder.itemView.getParent(), mUsers.get(position));
    }

    @Override
    public int getItemCount() {
        // A null user list counts as empty.
        return mUsers == null ? 0 : mUsers.size();
    }

    static class CellHolder extends RecyclerView.ViewHolder {
        final SearchContactCell cell;

        CellHolder(SearchContactCell cell) {
            super(cell.getCellView());
            this.cell = cell;
            View view = cell.getCellView();
            // The tag lets code holding only the row view find its cell.
            view.setTag(cell);
        }
    }
}
