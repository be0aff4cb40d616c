/*
 * Base adapter whose holders are always BaseViewHolder. Subclasses create item views in
 * onCreateView and fill them in onUpdateView; both are reached through the final Adapter
 * overrides, so subclasses cannot bypass them. add, addList and setList change the list without
 * notifying, so callers follow them with notifyAdapterDataSetChanged.
 */
package qsbk.app.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecycleViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
	private Context context;
	private List<T> _datas = new ArrayList<T>();

	public BaseRecycleViewAdapter(Context context, List<T> _datas) {
		super();
		this.context = context;
		this._datas = _datas;
	}

	/**
	 * With sharedList true, the caller's list is used directly. With false, its items are copied
	 * into this adapter's own ArrayList, so later changes to the caller's list are not seen.
	 */
	public BaseRecycleViewAdapter(Context context, List<T> _datas, boolean sharedList) {
		super();
		this.context = context;
		if (sharedList) {
			this._datas = _datas;
		} else {
			this._datas.addAll(_datas);
		}
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Passing the list returned by getDatas (or a shared constructor list) leaves the adapter
	 * empty, because clear runs before addAll.
	 */
	public void setList(List<T> _datas) {
		this._datas.clear();
		this._datas.addAll(_datas);
	}
	/**
	 * Lets a wrapping adapter notify this inner adapter's observers.
	 */
	public void notifyAdapterDataSetChanged(){
		super.notifyDataSetChanged();
	}
	public void addList(List<T> _datas) {
		this._datas.addAll(_datas);
	}

	public void add(T data) {
		this._datas.add(data);
	}

	public List<T> getDatas() {
		return _datas;
	}

	@Override
	public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new BaseViewHolder(context, onCreateView(parent, viewType));
	}

	@Override
	public final void onBindViewHolder(BaseViewHolder holder, int position) {
		onUpdateView(holder, position);
	}

	@Override
	public int getItemCount() {
		return _datas.size();
	}

	/**
	 * 创建ViewHolder时View生成的方法
	 */
	protected abstract View onCreateView(ViewGroup parent, int viewType);

	/**
	 * 更新View的方法
	 */
	protected abstract void onUpdateView(BaseViewHolder holder, int position);

	/**
	 * There is no bounds check, so an out-of-range position throws IndexOutOfBoundsException.
	 */
	protected T getItem(int position) {
		return _datas.get(position);
	}

}
