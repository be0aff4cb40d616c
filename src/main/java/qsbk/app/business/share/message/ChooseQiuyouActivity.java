/*
 * Hosts ChooseQiuyouFragment in a container under a custom toolbar title and relays a chosen user
 * back to whoever started it. Callers start it through launchFromAt, which sets a "fromAt" flag
 * and uses request code 87; the flag picks the title, and the whole extras bundle is handed to the
 * fragment. When a result with request code 87 comes back OK, its "userInfo" extra is copied into
 * a new result and the activity finishes.
 */
package qsbk.app.business.share.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.model.me.BaseUserInfo;
import qsbk.app.utils.UIHelper;

public class ChooseQiuyouActivity extends BaseActionBarActivity {
    private Bundle mBundle;

    /**
     * Both overloads build the same extras; this one delivers the result to the activity's
     * onActivityResult, and the Fragment overload delivers it to the fragment's.
     */
    public static void launchFromAt(Activity activity){
        Intent intent = new Intent(activity, ChooseQiuyouActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromAt",true);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 87);
    }

    public static void launchFromAt(Fragment fragment){
        Intent intent = new Intent(fragment.getActivity(), ChooseQiuyouActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromAt", true);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, 87);
    }

    @Override
    protected String getCustomTitle() {
        // A null intent or a missing flag (which defaults to false) falls back to the string
        // resource.
        if(getIntent() != null && getIntent().getBooleanExtra("fromAt",false)){
            return "我的好友";
        }
        return getResources().getString(R.string.choose_qiuyou);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_fragment_container;
    }

    @Override
    protected void setThemeOnCreate(){
        setTheme(UIHelper.isNightTheme() ? R.style.AppTheme_Base_Night :R.style.AppTheme_Base);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The built-in action bar title is hidden so only the custom title TextView shows text.
        if (getSupportActionBar() != null){getSupportActionBar().setDisplayShowTitleEnabled(false);}
        ((TextView)findViewById(R.id.title)).setText(getCustomTitle());

        // The extras are passed to the fragment unchanged, including the "fromAt" flag set by
        // launchFromAt.
        mBundle = getIntent().getExtras();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ChooseQiuyouFragment fragment = ChooseQiuyouFragment.newInstance(mBundle);
        FragmentTransaction replaced = transaction.replace(R.id.container, fragment);
        VdsAgent.onFragmentTransactionReplace(transaction, R.id.container, fragment, replaced);
        replaced.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that is not OK, or that carries another request code, leaves this activity
        // open.
        if (requestCode == 87 && resultCode == RESULT_OK){
            BaseUserInfo userInfo = (BaseUserInfo) data.getSerializableExtra("userInfo");
            Intent resultData = new Intent();
            resultData.putExtra("userInfo",userInfo);
            setResult(RESULT_OK, resultData);
            finish();
        }
    }
}
