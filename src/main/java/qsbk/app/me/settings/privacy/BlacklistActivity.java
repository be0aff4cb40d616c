/*
 * Shows the blacklist screen by hiding the support action bar and placing a single
 * BlacklistFragment in the container view, which supplies the actual content.
 */
package qsbk.app.me.settings.privacy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.fragments.BlacklistFragment;

public class BlacklistActivity extends BaseActionBarActivity{
    @Override
    protected void init(Bundle savedInstanceState) {
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        // On recreation the fragment manager restores the earlier fragment into the container, so
        // adding another here would stack a duplicate.
        if(getSupportFragmentManager().findFragmentById(R.id.container) != null){
            return;
        }
        Fragment fragment=new BlacklistFragment();
        FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
        FragmentTransaction added=ft.add(R.id.container,fragment);
        VdsAgent.onFragmentTransactionAdd(ft,R.id.container,fragment,added);
        // Commits even after state has been saved; such an add may be lost if that state is later
        // restored.
        added.commitAllowingStateLoss();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_black_list;
    }

    @Override
    protected String getCustomTitle() {
        return "黑名单";
    }

    @Override
    protected boolean needNewActionBar() {
        return true;
    }
	
}
