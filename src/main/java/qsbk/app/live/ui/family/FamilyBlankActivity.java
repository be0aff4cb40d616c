/*
 * Runs as a see-through screen that checks whether the logged-in user may create a family, then
 * either opens FamilyCreateActivity or explains why not. A user who is not logged in is sent to
 * login and this screen closes. Every path ends with this activity finishing: right away, or when
 * the dialog button is pressed.
 */
package qsbk.app.live.ui.family;

import android.content.Intent;
import android.os.Bundle;

import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.live.R;

public class FamilyBlankActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_blank;
    }

    @Override
    protected void initData() {
        final User user = AppUtils.getInstance().getUserInfoProvider().getUser();
        // The request needs both a login state and a user object, and it is made only when both
        // are present.
        if (AppUtils.getInstance().getUserInfoProvider().isLogin() && user != null) {
            NetRequest.getInstance().get(UrlConstants.FAMILY_CREATE_APPLY, new Callback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    // Only err 0 allows creation. The create screen opens and this screen closes,
                    // so Back does not return here.
                    if (response.getSimpleDataInt("err") == 0) {
                        Intent intent = new Intent(getActivity(), FamilyCreateActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // Pressing the button also closes this screen, because it has no content
                        // of its own behind the dialog.
                        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog_Fullscreen) {
                            @Override
                            public void onPositiveActionClicked(DialogFragment fragment) {
                                super.onPositiveActionClicked(fragment);
                                finish();
                            }
                        };
                        builder.title(getString(R.string.family_warm_prompt))
                                .message(response.getSimpleDataStr("err_msg"))
                                .positiveAction(getString(R.string.family_create_i_know))
                                .setCancelable(false);
                        AppUtils.showDialogFragment(FamilyBlankActivity.this.getActivity(), builder);
                    }
                }

                @Override
                public void onFailed(int errorCode, String message) {
                    // A failed request shows the same dialog, using the failure message instead of
                    // the server's err_msg.
                    SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog_Fullscreen) {
                        @Override
                        public void onPositiveActionClicked(DialogFragment fragment) {
                            super.onPositiveActionClicked(fragment);
                            finish();
                        }
                    };
                    builder.title(getString(R.string.family_warm_prompt)).message(message).positiveAction(getString(R.string.family_create_i_know))
                            .setCancelable(false);
                    AppUtils.showDialogFragment(FamilyBlankActivity.this.getActivity(), builder);
                }
            }, "FAMILY_CREATE_APPLY", true);
        } else {
            // Request code 1001 is passed to the login flow, and this screen closes without
            // waiting for the result.
            AppUtils.getInstance().getUserInfoProvider().toLogin(getActivity(), 1001);
            finish();
        }

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window keeps this screen invisible while the check runs, so only the
        // dialog or the next screen is seen.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
