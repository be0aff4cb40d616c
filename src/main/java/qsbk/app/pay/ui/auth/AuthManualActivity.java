/*
 * Collects a name, an ID-card number and a photo of the card for manual review. The photo is
 * picked through UserPicSelectDialog and PictureGetHelper; the cropped result's path is stored in
 * mSettedAvatarLocalPath and shown in ivCard. validate treats a visible ivCard as proof that a
 * photo is attached, so the delete button, the crop result and the text watcher all go through it.
 * Submitting uploads the photo to AUTH_MANUAL_PHOTO with plain and encrypted user fields. On
 * success it opens AuthAuditBackActivity and returns RESULT_OK, which AuthCardActivity uses to
 * close as well.
 */
package qsbk.app.pay.ui.auth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.r0adkll.slidr.Slidr;
import com.soundcloud.android.crop.Crop;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.ui.BrowseLargeImageActivity;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AESCipherUtils;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.IDCardValidate;
import qsbk.app.core.utils.PictureGetHelper;
import qsbk.app.core.widget.UserPicSelectDialog;
import qsbk.app.pay.R;

public class AuthManualActivity extends BaseActivity {

    private EditText etName;
    private EditText etCard;
    private ImageView ivUpload;
    private ImageView ivCard;
    private ImageView ivDelete;
    private TextView tvSubmit;

    /**
     * Created on first use in toSelectPic, then reused; it also receives the permission results.
     */
    private UserPicSelectDialog mUserPicSelectDialog;
    protected PictureGetHelper mPicGetHelper;
    protected String AUTH_MANUAL_PHOTO = UrlConstants.AUTH_MANUAL_PHOTO;
    /**
     * Local path of the cropped card photo; null means no photo, and the submit click does nothing
     * while it is null.
     */
    protected String mSettedAvatarLocalPath = null;
    private String aesKey="YOUR_16_CHAR_KEY";

    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate with the saved state, so the helper exists before any picture result
        // arrives in onActivityResult.
        mPicGetHelper=new PictureGetHelper(this,savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppUtils.getEdgeSlidrConfig());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_manual;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.auth_title));

        etName = (EditText) $(R.id.et_name);
        etCard = (EditText) $(R.id.et_card);
        ivUpload = (ImageView) $(R.id.iv_upload);
        ivCard = (ImageView) $(R.id.iv_card);
        ivDelete = (ImageView) $(R.id.iv_delete);
        tvSubmit = (TextView) $(R.id.tv_submit);
    }

    @Override
    protected void initData() {
        // Cached once here; the submit handler reads mUser.getPlatformId() from it for user_id.
        mUser = AppUtils.getInstance().getUserInfoProvider().getUser();
        etName.addTextChangedListener(mTextWatcher);
        etCard.addTextChangedListener(mTextWatcher);
        ivUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                toSelectPic();
            }
        });
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Returns the UI to the no-photo state, then reruns validate, which now fails on
                // ivCard's visibility and disables submit.
                ivDelete.setVisibility(View.GONE);
                ivCard.setVisibility(View.GONE);
                ivUpload.setVisibility(View.VISIBLE);
                mSettedAvatarLocalPath = null;
                validate();
            }
        });

        ivCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(AuthManualActivity.this, BrowseLargeImageActivity.class);
                intent.putExtra("url", "file://" + mSettedAvatarLocalPath);
                startActivity(intent);
            }
        });
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validate();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Stricter than the check in AuthCardActivity. Besides a name of at least two characters, a
     * card number of at least fifteen and an empty result from IDCardValidate.validate, the name
     * must contain no space and a photo must be showing. A name typed as "Li Ming", for example,
     * keeps submit disabled because of the space. A ParseException from the validator disables it
     * too.
     */
    private void validate(){
        try {
            if (etName.getText().toString().length() >= 2
                    && !etName.getText().toString().contains(" ")
                    && etCard.getText().toString().length() >= 15
                    && ivCard.getVisibility()==View.VISIBLE
                    && "".equals(IDCardValidate.validate(etCard.getText().toString()))) {
                tvSubmit.setEnabled(true);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (mSettedAvatarLocalPath != null) {
                            // params carries only the source fields; userParams adds the platform
                            // user id and the encrypted name and card number.
                            Map<String,String> params=new HashMap<>();
                            params.put("source", AppUtils.getInstance().getUserInfoProvider().getUserOrigin() + "");
                            params.put("source_id", AppUtils.getInstance().getUserInfoProvider().getUserId() + "");

                            Map<String,String> userParams=new HashMap<>();
                            userParams.put("user_id", Long.toString(mUser.getPlatformId()));
                            userParams.put("source",AppUtils.getInstance().getUserInfoProvider().getUserOrigin()+"");
                            userParams.put("source_id",AppUtils.getInstance().getUserInfoProvider().getUserId()+"");
                            try {
                                userParams.put("name", AESCipherUtils.encrypt(aesKey,etName.getText().toString()));
                                userParams.put("idcard",AESCipherUtils.encrypt(aesKey,etCard.getText().toString()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            mPicGetHelper.submitPicture(AUTH_MANUAL_PHOTO, mSettedAvatarLocalPath, getString(R.string.auth_upload_info), params,userParams, new PictureGetHelper.UploadCallBack() {

                                    @Override
                                    public void onSuccess(String response) {
                                        // AuthCardActivity started this screen with
                                        // REQUEST_AUTH_MANUAL, so the RESULT_OK set below makes it
                                        // finish as well, leaving the audit-back screen on top.
                                        Intent intent=new Intent(AuthManualActivity.this,AuthAuditBackActivity.class);
                                        startActivity(intent);
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                            });
                        }
                    }
                });
            }else {
                tvSubmit.setEnabled(false);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            tvSubmit.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return before super is called, so neither the helper nor the
        // crop branch sees them.
        if (resultCode != RESULT_OK) return;
        super.onActivityResult(requestCode, resultCode, data);
        // Every result except the crop result goes to the picture helper; the crop result is
        // handled here.
        if(requestCode != Crop.REQUEST_CROP){
            mPicGetHelper.onActivityResult(requestCode,resultCode,data);
        }else if(data != null) {
            Uri resultUri = Crop.getOutput(data);
            // The crop output URI's path becomes the photo path; an empty path leaves any earlier
            // photo in place.
            final String path = resultUri.getPath();
            if (!TextUtils.isEmpty(path)) {
                mSettedAvatarLocalPath = path;
                // The UI update runs 500 ms later on the view's queue and reads the field at that
                // moment rather than the local path.
                ivCard.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ivCard.setImageURI(Uri.parse("file://" + mSettedAvatarLocalPath));
                        ivCard.setVisibility(View.VISIBLE);
                        ivDelete.setVisibility(View.VISIBLE);
                        ivUpload.setVisibility(View.GONE);
                        // Rechecks only when the text fields already look complete; otherwise the
                        // next edit reruns validate through the watcher.
                        if (etName.getText().toString().length() >= 2
                                && !etName.getText().toString().contains(" ")
                                && etCard.getText().toString().length() >= 15){
                            validate();
                        }
                    }
                },500);
            }
        }
    }

    private void toSelectPic() {
        // Does not show the dialog while the activity is missing or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (mUserPicSelectDialog == null) {
            mUserPicSelectDialog =new UserPicSelectDialog(this,mPicGetHelper);
        }
        mUserPicSelectDialog.show();
        VdsAgent.showDialog(mUserPicSelectDialog);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded only once the dialog exists; before toSelectPic first runs there is nothing to
        // forward to.
        if (mUserPicSelectDialog != null) {
            mUserPicSelectDialog.onRequestPermissionsResult(requestCode,grantResults);
        }
    }

}
