/*
 * Shows a user's 1v1 page by hosting a User1v1PageFragment built from the User passed under the
 * "user" extra. The fragment is added under a fixed tag and looked up again by that tag to forward
 * activity results and key presses and to refresh its call actions once the review-state check
 * answers. Pressing back, tapping the up arrow and sliding the page closed all go through
 * onBackPressed, which returns the fragment's current user to the caller as RESULT_OK. When the
 * page finishes, the user and the TimeDelta value are sent to the stat service.
 */
package qsbk.app.live.ui.fragment.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrListener;

import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ReviewUtils;
import qsbk.app.core.utils.TimeDelta;
import qsbk.app.live.R;

public class User1v1PageActivity extends BaseActivity {
    /**
     * The same tag is used to add the fragment and to find it again, so changing it in only one
     * place makes every lookup return null.
     */
    public static String TAG_USER_PAGE = "user_page";
    private User mUser;
    private ImageView ivUp;
    private TimeDelta delta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The transparent window background lets the screen underneath show while Slidr drags this
        // page away.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppUtils.getSlidrConfigBuilder().listener(new SlidrListener() {
            @Override
            public void onSlideStateChanged(int state) {
            }

            @Override
            public void onSlideChange(float percent) {
            }

            @Override
            public void onSlideOpened() {
            }

            @Override
            public void onSlideClosed() {
                // Closing by slide goes through onBackPressed, so the caller gets the same result
                // intent as with the back button.
                onBackPressed();
            }
        }).build());
        // The finish method reads this object for the user page stat event and skips the event
        // while it is still null.
        this.delta = new TimeDelta();
        // Entering the 1v1 part asks whether this version is in review, as a start would; the state
        // decides the call actions (set again on the answer), the rating after a call and the recommended hosts.
        ReviewUtils.checkReviewStateIfNeed(this, new ReviewUtils.onReviewCallback() {
            @Override
            public void reviewStatus(boolean isOnLine) {
                // The lookup returns null when the fragment was never added, for example after
                // initData finished early, so the callback must check before using it.
                if (getUserPageFragment() != null) {
                    getUserPageFragment().setCallActions();
                }
            }
        }, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_1v1_container;
    }

    @Override
    protected void initView() {
        ivUp = findViewById(R.id.iv_up);
        ivUp.setImageResource(R.drawable.back_white_normal);
        ivUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onBackPressed();
            }
        });
        AppUtils.addSupportForTransparentStatusBarMargin(ivUp);
    }
    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }
    @Override
    protected void initData() {
        Intent intent = getIntent();
        if(intent != null){
            mUser = (User) intent.getSerializableExtra("user");
        }
        // With no intent or no "user" extra, the page closes before any fragment is added, and
        // every later fragment lookup returns null.
        if(mUser == null){
            finish();
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        int container = R.id.container;
        User1v1PageFragment fragment = User1v1PageFragment.newInstance(mUser);
        String tag = TAG_USER_PAGE;
        FragmentTransaction added = transaction.add(container, fragment, tag);
        VdsAgent.onFragmentTransactionAdd(transaction, container, fragment, tag, added);
        // Committing with state loss avoids an IllegalStateException if the state was already
        // saved, at the cost of losing the add if the activity is restored.
        added.commitAllowingStateLoss();
    }

    /**
     * Returns null when nothing has this tag or the tagged fragment is another type, so every
     * caller checks for null.
     */
    private User1v1PageFragment getUserPageFragment(){
        Fragment TAG_frag = getSupportFragmentManager().findFragmentByTag(TAG_USER_PAGE);
        User1v1PageFragment fragment = null;
        if(TAG_frag instanceof User1v1PageFragment){
            fragment = (User1v1PageFragment) TAG_frag;
        }
        return fragment;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_USER_PAGE);
        if(fragment != null){
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        User1v1PageFragment fragment = getUserPageFragment();
        if (fragment!=null) {
            // The fragment's return value is ignored, so the activity's default key handling
            // always runs as well.
            fragment.onKeyDown(keyCode,event);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setBackBtnResource(int resId) {
        ivUp.setImageResource(resId);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        User1v1PageFragment fragment = getUserPageFragment();
        if(fragment != null){
            // The fragment's user can differ from the one in the intent; the intent's copy is
            // returned only when there is no fragment.
            mUser = fragment.getUser();
        }
        i.putExtra("user", mUser);
        setResult(Activity.RESULT_OK, i);
        finish();
    }
    @Override
    public void finish() {
        super.finish();
        if (null!=this.delta) {
            // The mUser value may be null here if initData closed the page for a missing user.
            AppUtils.getInstance().getUserInfoProvider().getStatService().onUserPageEvent(mUser, this.delta.getDelta());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.getInstance().getImageProvider().clearMemoryCaches();
    }

    public static void launch(Context context, User user){
        Intent intent = new Intent();
        intent.setClass(context, User1v1PageActivity.class);
        intent.putExtra("user", user);
        context.startActivity(intent);
    }
    /**
     * This variant lets the caller receive the possibly updated user under "user" in
     * onActivityResult with RESULT_OK.
     */
    public static void launch(Activity context, User user, int requestCode){
        Intent intent = new Intent();
        intent.setClass(context, User1v1PageActivity.class);
        intent.putExtra("user", user);
        context.startActivityForResult(intent, requestCode);
    }
}
