/*
 * Recycler cell showing four profile counters: articles, dynamics, follows and fans. onCreate
 * binds each container and count pair and wires each container to a navigation method. onUpdate
 * writes formatted counts while a user is logged in and zeros otherwise. Each wired navigation
 * method checks login state at click time and opens the login screen instead when no user is
 * logged in. The statistics object comes from the constructor, and nothing here replaces it.
 */
package qsbk.app.me.profile;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.me.login.ActionBarLoginActivity;
import qsbk.app.me.userhome.ManageQiuShiActivity;
import qsbk.app.me.userhome.ManageQiuShiNewActivity;
import qsbk.app.me.userhome.MyQiuYouDynamicActivity;
import qsbk.app.me.userhome.contact.MyFansActivity;
import qsbk.app.me.userhome.contact.MyFollowsActivity;
import qsbk.app.model.me.PersonalProfileStatistics;
import qsbk.app.utils.NumberUtils;

public class StatisticCell extends BaseRecyclerCell {
    View profileArticleContainer;
    TextView profileArticleCount;

    View profileDynamicContainer;
    TextView profileDynamicCount;

    View profileFollowContainer;
    TextView profileFollowCount;

    View profileFansContainer;
    TextView profileFansCount;

    /**
     * May be null; onUpdate then leaves the logged-in counts untouched.
     */
    PersonalProfileStatistics statistics;

    public StatisticCell(PersonalProfileStatistics statistics) {
        this.statistics = statistics;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        profileArticleContainer = findViewById(R.id.profile_article_container);
        profileArticleCount = findViewById(R.id.profile_article_count);

        profileDynamicContainer = findViewById(R.id.profile_dynamic_container);
        profileDynamicCount = findViewById(R.id.profile_dynamic_count);

        profileFollowContainer = findViewById(R.id.profile_follow_container);
        // Tagged "follow" under R.id.tag, the same key ItemCell uses for its item id.
        profileFollowContainer.setTag(R.id.tag, "follow");
        profileFollowCount = findViewById(R.id.profile_follow_count);

        profileFansContainer = findViewById(R.id.profile_fans_container);
        profileFansCount = findViewById(R.id.profile_fans_count);

        profileArticleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                gotoManageQiushiNew();
            }
        });

        profileDynamicContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                gotoMyDynamic();
            }
        });

        profileFollowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                goFollow();
            }
        });

        profileFansContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                goFans();
            }
        });
    }

    @Override
    public void onUpdate() {
        // Login state is read on every update, so logging out and rebinding resets the counters.
        if (QsbkApp.isUserLogin()) {
            // Logged in with null statistics, the texts keep whatever they showed before.
            if (statistics != null) {
                profileArticleCount.setText(NumberUtils.format(statistics.my_article_num));
                profileDynamicCount.setText(NumberUtils.format(statistics.circle_article_num));
                profileFollowCount.setText(NumberUtils.format(statistics.follow_num));
                profileFansCount.setText(NumberUtils.format(statistics.fans_num));
            }
        } else {
            // The logged-out zeros are written as literal "0" and do not go through
            // NumberUtils.format.
            profileArticleCount.setText("0");
            profileDynamicCount.setText("0");
            profileFollowCount.setText("0");
            profileFansCount.setText("0");
        }
    }


    /**
     * For a logged-in user it opens the dynamic list for the current user id with "fromManage" set
     * to true.
     */
    private void gotoMyDynamic() {
        if (!QsbkApp.isUserLogin()) {
            ActionBarLoginActivity.launch(getContext());
        } else {
            Intent myQiushiIntent = new Intent(getContext(), MyQiuYouDynamicActivity.class);
            myQiushiIntent.putExtra("uid", QsbkApp.getLoginUserInfo().userId);
            myQiushiIntent.putExtra("fromManage", true);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the cell's context is not
            // an Activity.
            myQiushiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(myQiushiIntent);
        }
    }


    /**
     * Opened from the article counter; it passes no extras.
     */
    private void gotoManageQiushiNew() {
        if (!QsbkApp.isUserLogin()) {
            ActionBarLoginActivity.launch(getContext());
        } else {
            Intent toManageQiuShi = new Intent(getContext(), ManageQiuShiNewActivity.class);
            toManageQiuShi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(toManageQiuShi);
        }
    }

    private void goFans() {
        if (!QsbkApp.isUserLogin()) {
            // The login screen is launched with the application instance as context, unlike
            // gotoMyDynamic, which uses the cell's context.
            ActionBarLoginActivity.launch(QsbkApp.getInstance());
        } else {
            MyFansActivity.launch(getContext());
        }
    }

    private void goFollow() {
        if (!QsbkApp.isUserLogin()) {
            ActionBarLoginActivity.launch(QsbkApp.getInstance());
        } else {
            MyFollowsActivity.launch(getContext());
        }
    }

    private void gotoManageQiushi(boolean fromCollect) {
        if (!QsbkApp.isUserLogin()) {
            ActionBarLoginActivity.launch(getContext());
        } else {
            Intent toManageQiuShi = new Intent(getContext(), ManageQiuShiActivity.class);
            toManageQiuShi.putExtra("isFromCollect", fromCollect);
            toManageQiuShi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(toManageQiuShi);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_profile_item_statistics;
    }
}
