package qsbk.app.pay.ui.auth;

import qsbk.app.pay.R;
import qsbk.app.pay.ui.WithdrawNoticeActivity;

/**
 * The real-name notice page: the "url" extra in a WebView, titled by the string resource passed
 * as the int extra "title".
 */
public class AuthNoticeActivity extends WithdrawNoticeActivity {

    @Override
    protected void initView() {
        super.initView();
        setTitle(getString(getIntent().getIntExtra("title", R.string.withdraw_auth_tips)));
    }
}
