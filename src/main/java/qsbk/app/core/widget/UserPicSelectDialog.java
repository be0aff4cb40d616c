/*
 * Shows a bottom-anchored, half-dimmed sheet offering camera capture, album pick or cancel. The
 * first two hand off to the supplied PictureGetHelper, and every button dismisses the sheet.
 * Taking a photo checks the camera permission first and, if it is missing, requests it under code
 * 1000 instead of capturing.
 */
package qsbk.app.core.widget;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.R;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.PictureGetHelper;

public class UserPicSelectDialog extends BaseDialog {
    private FragmentActivity mActivity;
    private PictureGetHelper mPicGetHelper;

    private static final int REQUEST_FOR_CAMERA = 1000;
    /**
     * The host must forward its permission results here. Only code 1000 is handled, and on Android
     * M and later a denial of the single requested permission leads to askForPermission with the
     * camera explanation.
     */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_FOR_CAMERA) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // grantResults is empty when the request was interrupted, so the length check
                // avoids indexing it.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtils.askForPermission(mActivity, mActivity.getString(R.string.permission_need_camera));
                }
            }
        }
    }

    public UserPicSelectDialog(FragmentActivity activity,PictureGetHelper helper) {
        super(activity);
        this.mActivity=activity;
        this.mPicGetHelper=helper;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_avatar_edit_bottomsheet;
    }

    private Button btTakePhoto,btAlbum,btCancel;
    @Override
    protected void initView() {
        btTakePhoto= (Button) $(R.id.takephoto);
        btAlbum= (Button) $(R.id.album);
        btCancel= (Button) $(R.id.sheet_bt_cancel);
    }

    /**
     * Attaches the handlers to the buttons looked up in initView, which therefore must have run
     * first.
     */
    @Override
    protected void initData() {
        btTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Without camera permission the request is made and the sheet still closes, so no
                // capture happens for this tap.
                if(PermissionUtils.checkPermission(mActivity,Manifest.permission.CAMERA)){
                    mPicGetHelper.getPicFromCapture();
                }else{
                    PermissionUtils.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, REQUEST_FOR_CAMERA);
                }
                dismiss();
            }
        });
        btAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                mPicGetHelper.getPicFromContent();
                dismiss();
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    protected float getDimAmount() {
        return 0.5F;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }
}
