/*
 * A view holder that keeps the Context it was created with and caches child views by id after
 * their first lookup. The factories either wrap an existing view or inflate a layout against a
 * parent.
 */
package qsbk.app.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseViewHolder extends RecyclerView.ViewHolder {
	private Context mContext;
	private SparseArray<View> mViews;

	public BaseViewHolder(Context mContext, View view) {
		super(view);
		this.mContext = mContext;
		this.mViews = new SparseArray<View>();
	}

	public static BaseViewHolder createViewHolder(Context mContext, View view) {
		return new BaseViewHolder(mContext, view);
	}

	public static BaseViewHolder createViewHolder(Context mContext,
			ViewGroup parent, int layoutId) {
		// attachToRoot is false because RecyclerView attaches item views itself; parent only
		// supplies the layout params.
		return new BaseViewHolder(mContext, LayoutInflater.from(mContext)
				.inflate(layoutId, parent, false));
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int id) {
		// A cached view is returned without searching itemView again. The cast is unchecked, so
		// the caller's type must match.
		View view = mViews.get(id);
		if (view == null) {
			view = itemView.findViewById(id);
			mViews.put(id, view);
		}
		return (T) view;
	}
}
