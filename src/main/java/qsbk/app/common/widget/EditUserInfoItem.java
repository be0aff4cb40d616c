/*
 * Builds one row of a user-info editor from a UserInfoItem. It inflates a row layout and fills its
 * description and value text views. Every constructor funnels into the four-argument one, which
 * inflates the row, looks up both views and then runs init. init attaches the optional click
 * listener and sets the text. A click hands the row view to the listener, with the UserInfoItem
 * attached as the view's tag.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import qsbk.app.R;
import qsbk.app.adapter.EditUserInfoAdapter.UserInfoItem;
import qsbk.app.common.api.StartActivityListenerForClick;
import qsbk.app.utils.UIHelper;

public class EditUserInfoItem {

	private final UserInfoItem mUserInfoItem;
	private final RelativeLayout mContainer;
	private final Context mContext;
	private OnClickListener listener;
	private final TextView mValue;
	private final TextView mKey;

	public EditUserInfoItem(UserInfoItem info, Context context) {
		// The cast picks this overload for a null argument; without it, a bare null would be
		// ambiguous against the ViewGroup overload.
		this(info, context, (StartActivityListenerForClick) null);
	}

	public EditUserInfoItem(UserInfoItem info, Context context,
			StartActivityListenerForClick listener) {
		this(info, context, listener, null);

	}

	public EditUserInfoItem(UserInfoItem info, Context context, ViewGroup parent) {
		this(info, context, null, parent);

	}

	public EditUserInfoItem(UserInfoItem info, Context context,
			StartActivityListenerForClick listener, ViewGroup parent) {
		this.mUserInfoItem = info;
		this.mContext = context;
		this.listener = listener;
		// With a parent, the root's layout params are generated from that parent without attaching
		// it. Inflating with null drops the root's XML layout params.
		if (parent != null) {
			mContainer = (RelativeLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.layout_user_info_item, parent, false);
		} else {
			mContainer = (RelativeLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.layout_user_info_item, null);
		}
		mKey = mContainer.findViewById(R.id.description);
		mValue = mContainer.findViewById(R.id.value);
		init();

	}

	private void init() {
		if (this.listener != null) {
			setOnEditListener(listener);
		}
		initValue(mValue, mUserInfoItem);
		initDescription(mKey, mUserInfoItem);
	}

	public View getView() {
		return mContainer;
	}

	public TextView getValueView() {
		return mValue;
	}

	/**
	 * An empty display value falls back to the item's default, and a null result is shown as an
	 * empty string.
	 */
	private void initValue(TextView mValue, UserInfoItem item) {
		String currentValue = item.getDisplayValue();
		if (TextUtils.isEmpty(currentValue)) {
			currentValue = item.getDefaultDisplayValue();
		}

		// The value colour follows the night theme at construction time only.
		int color = UIHelper.isNightTheme() ? R.color.one_profile_item_content_dark
				: R.color.g_txt_middle;

		mValue.setTextColor(mContext.getResources().getColor(color));

		mValue.setText(currentValue == null ? "" : currentValue);
	}

	private void initEdit(View mEdit, UserInfoItem item) {
		if (item.isUserEditable()) {
			mEdit.setVisibility(View.VISIBLE);
		} else {
			mEdit.setVisibility(View.INVISIBLE);
		}
	}

	private void initDescription(TextView mKey, UserInfoItem item) {
		mKey.setText(item.getDisplayDesription());
	}

	public UserInfoItem getUserInfo() {
		return mUserInfoItem;
	}

	public void setOnEditListener(OnClickListener listener) {
		// The tag lets a shared listener recover which item was clicked through view.getTag().
		// Calling this later replaces the listener but leaves the listener field unchanged.
		mContainer.setTag(mUserInfoItem);
		mContainer.setOnClickListener(listener);
	}

}
