/*
 * Hosts the nearby-group screen: `launch` opens it only for a logged-in user, and `init` sets a
 * toolbar with no title and puts a `NearByGroupFragment` into the layout's container. The options
 * menu offers create and search actions whose icons follow the night theme. Each menu selection is
 * reported to `VdsAgent` together with whether it was handled.
 */
package qsbk.app.im.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.fragments.NearByGroupFragment;
import qsbk.app.utils.UIHelper;

public class NearByGroupActivity extends BaseActionBarActivity {

    public static void launch(Context context) {
        // When `checkLogin` returns false the method returns at once and no activity is started.
        if (!QsbkApp.checkLogin(context, true, true)) {
            return;
        }
        Intent i = new Intent(context, NearByGroupActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void setThemeOnCreate() {
        setTheme(R.style.AppTheme_Base);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            // The title is hidden here, and `getCustomTitle` also returns an empty string.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = new NearByGroupFragment();
        FragmentTransaction replaced = ft.replace(R.id.fl_nearby_group, fragment);
        // `VdsAgent` is given the original transaction, the container, the fragment and the
        // transaction returned by `replace`, all before the commit.
        VdsAgent.onFragmentTransactionReplace(ft, R.id.fl_nearby_group, fragment, replaced);
        // Allowing state loss lets the commit go ahead after state has been saved, but then the
        // fragment change may be lost if the activity is later restored.
        replaced.commitAllowingStateLoss();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_nearby_group;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.group, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem search = menu.findItem(R.id.action_search);
        if(search != null){
            // The icon is picked each time the menu is prepared, so it matches the current theme.
            // The null check covers a menu that lacks this item.
            search.setIcon(UIHelper.isNightTheme() ? R.drawable.ic_search_compat_night : R.drawable.ic_search_compat);
        }
        MenuItem create = menu.findItem(R.id.action_create);
        if(create != null){
            create.setIcon(UIHelper.isNightTheme() ? R.drawable.group_create_night : R.drawable.group_create);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        switch (item.getItemId()) {
            case R.id.action_create:
                startActivity(new Intent(this, CreateNewGroupActivity.class));
                // Each branch reports its result to `VdsAgent` before returning, so the reported
                // value matches the returned one.
                VdsAgent.handleClickResult(new Boolean(true));
                return true;
            case R.id.action_search:
                SearchGroupActivity.launch(this);
                VdsAgent.handleClickResult(new Boolean(true));
                return true;
        }
        // Items other than create and search are passed to the base class, and its result is both
        // reported and returned.
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    @Override
    protected CharSequence getCustomTitle() {
        return "";
    }

}
