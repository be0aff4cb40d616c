/*
 * Builds the screen for finding new contacts, with four entry points: a search bar, nearby people,
 * nearby groups and a random door, each opening its own activity. init runs after the base class
 * has set the layout from getContentViewId, then wires the search bar before initView binds the
 * remaining views. A stored boolean decides whether the guide tips show. Leaving the screen clears
 * the shared ContactCache singleton.
 */
package qsbk.app.im.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.business.storage.ContactCache;
import qsbk.app.im.group.NearByGroupActivity;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.SharePreferenceUtils;

public class QiuYouActivity extends BaseActionBarActivity {

    private static final String TAG = QiuYouActivity.class.getSimpleName();

    private View mNearyByPeopleView;
    private View mNearyByGroupView;
    private View mRandomDoorView;
    private View searchBar;

    private ImageView mNearyByPeopleImage;
    private ImageView mNearyByGroupImage;
    private ImageView mRandomDoorImage;
    private View tipsContainer;

    /**
     * Preference key for the guide tips. Reads default to true, so the tips show until the close
     * button stores false.
     */
    private final String NEED_SHOW_GUIDE = "need_show_guide";


    @Override
    protected void init(Bundle savedInstanceState) {
        searchBar = findViewById(R.id.layout_add_qiuyou);
        // Opens AddQiuYouActivity with no login check, unlike the nearby entries below.
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(QiuYouActivity.this, AddQiuYouActivity.class);
                startActivity(intent);
            }
        });
        initView();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_qiuyou_contact;
    }

    @Override
    protected CharSequence getCustomTitle() {
        return "添加糗友";
    }

    @Override
    protected void onDestroy() {
        // Empties the app-wide contact cache each time this screen is destroyed, so contacts
        // cached while here do not outlive it.
        ContactCache.getInstance().clear();
        super.onDestroy();
    }

    private void initView() {
        mNearyByGroupView = findViewById(R.id.nearby_group);
        mNearyByGroupImage = findViewById(R.id.nearby_group_image);
        mNearyByPeopleView = findViewById(R.id.nearby_people);
        mNearyByPeopleImage = findViewById(R.id.nearby_people_image);
        mRandomDoorView = findViewById(R.id.random_door);
        mRandomDoorImage = findViewById(R.id.random_door_image);
        mNearyByPeopleImage.setImageResource(R.drawable.found_ic_nearby);
        mNearyByGroupImage.setImageResource(R.drawable.found_ic_group);
        mRandomDoorImage.setImageResource(R.drawable.found_ic_random_door);
        tipsContainer = findViewById(R.id.tips_container);
        // A missing key reads as true, so on a first run the tips become visible. Otherwise they
        // keep whatever visibility the layout gives them.
        if (SharePreferenceUtils.getSharePreferencesBoolValue(NEED_SHOW_GUIDE, true)) {
            tipsContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tipsContainer, View.VISIBLE);
        }
        findViewById(R.id.close_tips).setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            tipsContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tipsContainer, View.GONE);
            // Persisting false is what keeps the tips hidden on later visits. Hiding the view
            // alone would let them return when the screen is next created.
            SharePreferenceUtils.setSharePreferencesValue(NEED_SHOW_GUIDE, false);
        });
        mNearyByGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The click is logged before the login check, so it is counted even when the user
                // is sent to log in instead.
                StatService.onEvent(QiuYouActivity.this, "found_click", "group");
                if (QsbkApp.isUserLogin()) {
                    NearByGroupActivity.launch(QiuYouActivity.this);
                } else {
                    LoginPermissionClickDelegate.startLoginActivity(QiuYouActivity.this);
                }
            }
        });
        mNearyByPeopleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (QsbkApp.isUserLogin()) {
                    Intent intent = new Intent(QiuYouActivity.this, NearByActivity.class);
                    startActivity(intent);
                } else {
                    LoginPermissionClickDelegate.startLoginActivity(QiuYouActivity.this);
                }
                // Logged after either branch, so logged-out taps are counted here as well.
                StatService.onEvent(QiuYouActivity.this, "found_click", "nearby");
            }
        });
        // This entry has neither a login gate nor a stats event.
        mRandomDoorView.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            Intent intent = new Intent(QiuYouActivity.this, RandomDoorActivity.class);
            startActivity(intent);
        });
    }

    @Override
    protected boolean needNewActionBar() {
        return true;
    }
}
