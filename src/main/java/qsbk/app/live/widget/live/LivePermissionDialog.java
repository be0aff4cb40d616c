/*
 * Activity styled as a translucent dialog that lists the permissions a live session needs, marks
 * each one as granted or missing, and enables the start button only when every required item is
 * granted. Callers open it through the static show overloads, which pass a title and three flags
 * as intent extras that onCreate reads back. Each time the window regains focus, setPermissionView
 * checks everything again, refreshes the rows and requests any missing runtime permissions, so
 * coming back from a settings page updates the screen. Tapping a row opens the matching system
 * page, and tapping start returns RESULT_OK to the launching activity.
 */
package qsbk.app.live.widget.live;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;

import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.SystemUtils;
import qsbk.app.live.R;
import qsbk.app.live.utils.OpenAutoStartUtil;
import qsbk.app.live.utils.OverlayWindowUtils;

public class LivePermissionDialog extends BaseActivity implements View.OnClickListener {
    private String title;
    /**
     * These defaults are replaced in onCreate whenever an intent exists, and there a missing extra
     * reads as false.
     */
    private boolean isNeedLocation = true;
    private boolean isNeedVideoCall = false;
    private boolean isNeedCamera = true;

    private TextView tvTips;
    private TextView tvCamera;
    private TextView tvMicrophone;
    private TextView tvStorage;
    private TextView tvLocation;
    private TextView tvOverlay;
    private TextView tvAutoStart;
    private TextView tvStartLive;
    private SimpleDraweeView ivAvatar;

    /**
     * Runtime permissions found missing during the current setPermissionView pass, filled by
     * checkPermission in check order and cleared at the start of each pass.
     */
    private ArrayList<String> mPermissions = new ArrayList<>();

    /**
     * Shorthand for an empty title with location and camera required and no video call, forwarded
     * through the chain as show(context, "", true, false, true, resultCode).
     */
    public static void show(Context context, int resultCode) {
        show(context, "", true, resultCode);
    }

    public static void show(Context context, String title, boolean isNeedLocation, int resultCode) {
        show(context, title, isNeedLocation, false, resultCode);
    }

    public static void show(Context context, String title, boolean isNeedLocation, boolean isNeedVideoCall, int resultCode) {
        show(context, title, isNeedLocation, isNeedVideoCall, true, resultCode);
    }

    /**
     * An Activity context launches for result with resultCode as the request code, so RESULT_OK
     * reaches the caller; any other context needs FLAG_ACTIVITY_NEW_TASK to start an activity and
     * gets no result back.
     */
    public static void show(Context context, String title, boolean isNeedLocation, boolean isNeedVideoCall, boolean isNeedCamera, int resultCode) {
        Intent intent = new Intent(context, LivePermissionDialog.class);
        intent.putExtra("title", title);
        intent.putExtra("isNeedLocation", isNeedLocation);
        intent.putExtra("isNeedVideoCall", isNeedVideoCall);
        intent.putExtra("isNeedCamera", isNeedCamera);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, resultCode);
            activity.overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Plays the same fade transition on close that show plays on open.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.trans_fade_in, R.anim.trans_fade_out);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so the flags are already set for any setup the
        // base class performs during that call.
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            isNeedLocation = intent.getBooleanExtra("isNeedLocation", false);
            isNeedVideoCall = intent.getBooleanExtra("isNeedVideoCall", false);
            isNeedCamera = intent.getBooleanExtra("isNeedCamera",false);
        }

        super.onCreate(savedInstanceState);
        // A transparent window background lets the screen behind show through, which gives the
        // dialog look.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_live_permission;
    }

    @Override
    protected void initView() {
        tvTips = (TextView) $(R.id.tv_tips);
        tvCamera = (TextView) $(R.id.tv_permission_camera);
        tvMicrophone = (TextView) $(R.id.tv_permission_microphone);
        tvStorage = (TextView) $(R.id.tv_permission_storage);
        tvLocation = (TextView) $(R.id.tv_permission_location);
        tvOverlay = (TextView) $(R.id.tv_permission_overlay);
        tvAutoStart = (TextView) $(R.id.tv_permission_auto_start);
        tvStartLive = (TextView) $(R.id.tv_start_live);
        ivAvatar = (SimpleDraweeView) $(R.id.iv_avatar);
    }

    @Override
    protected void initData() {
        tvCamera.setOnClickListener(this);
        tvMicrophone.setOnClickListener(this);
        tvStorage.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        tvOverlay.setOnClickListener(this);
        tvAutoStart.setOnClickListener(this);

        User user = AppUtils.getInstance().getUserInfoProvider().getUser();
        if (user != null) {
            ivAvatar.setImageURI(user.headurl);
        }
    }

    /**
     * Rechecking on every focus gain covers returns from the system permission prompt and from the
     * settings pages opened in onClick.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            setPermissionView();
        }
    }

    /**
     * Returns the grant state and, as a side effect, queues a denied permission for the request
     * made at the end of setPermissionView.
     */
    private boolean checkPermission(String permission) {
        boolean isGrant = PermissionUtils.checkPermission(getActivity(), permission);
        if (!isGrant) {
            mPermissions.add(permission);
        }
        return isGrant;
    }

    private void setPermissionView() {
        // Focus can change before initView has bound the views, so the pass is skipped until they
        // exist.
        if (tvCamera == null)
            return;
        mPermissions.clear();
        boolean isCamera = false, isMic = false, isExternal = false, isLocation = false, isOverlay = false, isAutoStart = false;

        if (isNeedCamera) {
            isCamera = checkPermission(Manifest.permission.CAMERA);
            setPermissionStatus(tvCamera, isCamera, R.drawable.live_permission_dialog_camera);
        } else {
            tvCamera.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvCamera, View.GONE);
        }
        isMic = checkPermission(Manifest.permission.RECORD_AUDIO);
        setPermissionStatus(tvMicrophone, isMic, R.drawable.live_permission_dialog_mic);
        isExternal = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setPermissionStatus(tvStorage, isExternal, R.drawable.live_permission_dialog_storage);
        if (isNeedLocation) {
            // fine location is only checked when coarse location is not granted
            isLocation = checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    || checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            // If coarse location is denied but fine location is granted, the row shows granted,
            // yet coarse location stays queued and is still requested.
            setPermissionStatus(tvLocation, isLocation, R.drawable.live_permission_dialog_location);
        } else {
            tvLocation.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvLocation, View.GONE);
        }

        // Overlay and auto-start are checked through their own utilities rather than
        // checkPermission, so they are never added to mPermissions; both rows reuse the location
        // icon.
        if (isNeedVideoCall) {
            isOverlay = OverlayWindowUtils.checkPermission(getActivity());
            isAutoStart = OpenAutoStartUtil.isEnabled();
            setPermissionStatus(tvOverlay, isOverlay, R.drawable.live_permission_dialog_location);
            setPermissionStatus(tvAutoStart, isAutoStart, R.drawable.live_permission_dialog_location);
        } else {
            tvOverlay.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvOverlay, View.GONE);
            tvAutoStart.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvAutoStart, View.GONE);
        }


        // Microphone and storage are always required, while the other items count only when their
        // flag is set. Example: with isNeedCamera false and location needed but denied, the camera
        // state is ignored and the button is still disabled.
        boolean isEnable = true;
        if (isNeedCamera && !isCamera) {
            isEnable = false;
        }
        if (!isMic || !isExternal) {
            isEnable = false;
        }
        if (isNeedLocation && !isLocation) {
            isEnable = false;
        }
        if (isNeedVideoCall && (!isOverlay || !isAutoStart)) {
            isEnable = false;
        }
        tvStartLive.setEnabled(isEnable);
        // The start listener is attached here rather than in initData, so it only exists after the
        // first refresh pass.
        tvStartLive.setOnClickListener(this);
        // With a null or empty title, the texts from the layout are left unchanged.
        if (!TextUtils.isEmpty(title)) {
            tvTips.setText(getString(R.string.live_permission_dialog_title, title));
            tvStartLive.setText(getString(R.string.adventure_disturb_enable) + title);
        }

        // The queued list is copied into an array for the request, and nothing is requested when
        // every checked permission is granted.
        int size = mPermissions.size();
        if (size > 0) {
            String[] permissions = new String[size];
            for (int i = 0; i < size; i++) {
                permissions[i] = mPermissions.get(i);
            }
            PermissionUtils.requestPermissions(getActivity(), permissions);
        }
    }

    /**
     * Shows the row, sets its selected state to match the grant, and swaps in the affirm icon when
     * granted. Bounds are set to the drawable's minimum size because setCompoundDrawables draws
     * with the bounds already on the drawable.
     */
    private void setPermissionStatus(TextView tv, boolean isSelected, int iconResId) {
        tv.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tv, View.VISIBLE);
        tv.setSelected(isSelected);
        Drawable drawable = ContextCompat.getDrawable(getActivity(),
                isSelected ? R.drawable.live_permission_dialog_affirm : iconResId);
        int w = drawable.getMinimumWidth();
        int h = drawable.getMinimumHeight();
        drawable.setBounds(0, 0, w, h);
        tv.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        // Start returns RESULT_OK, which only reaches a caller that launched through
        // startActivityForResult.
        if (id == R.id.tv_start_live) {
            LivePermissionDialog.this.setResult(Activity.RESULT_OK);
            LivePermissionDialog.this.finish();
        } else if (id == R.id.tv_permission_camera
                || id == R.id.tv_permission_microphone
                || id == R.id.tv_permission_storage
                || id == R.id.tv_permission_location) {
            // All four runtime permission rows open the same app details page, where those
            // permissions are toggled. When the user comes back, the focus change triggers a
            // recheck.
            SystemUtils.jumpAppDetailSettings(getActivity());
        } else if (id == R.id.tv_permission_overlay) {
            OverlayWindowUtils.jumpManageOverlayPermission(getActivity());
        } else if (id == R.id.tv_permission_auto_start) {
            OpenAutoStartUtil.jumpAutoStartPage(getActivity());
        }
    }
}
