/*
 * Shows two on/off preferences, screen-shot sharing and float refresh, and keeps each in an
 * integer preference through SharePreferenceUtils. A stored value of -1 means off and any other
 * value means on; switching an item on writes 0. On init the switches are first set from storage
 * and only then given listeners, so later user toggles write straight back to the same keys.
 */
package qsbk.app.me.settings.hobby;

import android.os.Bundle;

import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.common.widget.NotificationSettingItem;
import qsbk.app.utils.SharePreferenceUtils;

public class HobbySettingActivity extends BaseActionBarActivity {

	/**
	 * Public so other code can read the float-refresh state with the same key; the screen-shot key
	 * is a literal repeated in this class.
	 */
	public final static String KEY_FLOAT_REFRESH = "key_float_refresh";

	private NotificationSettingItem shareScreenShot, floatRefresh;

	@Override
	protected void init(Bundle savedInstanceState) {
		initWidget();
		// Must run after initWidget: the items are looked up there, and listeners added later
		// cannot receive callbacks from the initial setChecked calls.
		initListener();
	}
	
	public void initWidget() {
		shareScreenShot = findViewById(R.id.share_screen_shot);
		// On only when the stored value is not -1, so any other stored number, including 0, shows
		// as checked.
		shareScreenShot.setChecked(SharePreferenceUtils
				.getSharePreferencesIntValue("key_screen_shot_state") != -1);
		floatRefresh = findViewById(R.id.float_refresh);
		floatRefresh.setChecked(SharePreferenceUtils
				.getSharePreferencesIntValue(KEY_FLOAT_REFRESH) != -1);
	}
	
	public void initListener() {
		shareScreenShot
				.setOnCheckedChangeListener(new NotificationSettingItem.OnCheckedChange() {
					@Override
					public void onCheckedChanged(NotificationSettingItem item,
							boolean checked) {
						// Writes 0 for on and -1 for off, the same values that initWidget reads
						// back.
						if (checked) {
							SharePreferenceUtils
									.setSharePreferencesValue(
											"key_screen_shot_state",
											0);
						} else {
							SharePreferenceUtils
									.setSharePreferencesValue(
											"key_screen_shot_state",
											-1);
						}
					}
				});
		floatRefresh
				.setOnCheckedChangeListener(new NotificationSettingItem.OnCheckedChange() {
					@Override
					public void onCheckedChanged(NotificationSettingItem item,
							boolean checked) {
						// Same 0 / -1 scheme as the screen-shot item, stored under
						// KEY_FLOAT_REFRESH.
						if (checked) {
							SharePreferenceUtils
									.setSharePreferencesValue(
											KEY_FLOAT_REFRESH,
											0);
						} else {
							SharePreferenceUtils
									.setSharePreferencesValue(
											KEY_FLOAT_REFRESH,
											-1);
						}
					}
				});
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_hobby_setting;
	}

	@Override
	protected String getCustomTitle() {
		return "偏好设置";
	}

	@Override
	protected boolean needNewActionBar() {
		return true;
	}
}
