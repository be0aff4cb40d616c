/*
 * Header cell of the profile list that switches between two view groups by login state. onCreate
 * binds the views once and forces the visitor row and total count visible. When logged in,
 * onUpdate shows the user's name, a decorated avatar and the total, today and new visitor counts
 * from MyProfileFragment.userVisit, and makes the cell open the user's home page. When logged out
 * it shows the not-logged-in group instead. There, the phone, password, WeChat, QQ and Weibo
 * buttons are wired to the listener given at construction, each passing its LoginSource.
 */
package qsbk.app.me.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.me.MyProfileFragment;
import qsbk.app.me.login.ActionBarLoginActivity;
import qsbk.app.me.userhome.UserHomeActivity;
import qsbk.app.utils.CommonCodeUtils;
import qsbk.app.utils.QbImageHelper;
import qsbk.app.utils.UIHelper;

public class UserCell extends BaseRecyclerCell {
    View loginView;
    TextView titleView;
    ImageView imageView;
    TextView totalVistorView;
    TextView todayVistorView;
    LinearLayout vistorLin;
    TextView newVistorView;
    View notLoginView;

    /**
     * May be null; every login button checks it and does nothing without one.
     */
    private OnLoginClickListener mOnLoginListener;

    public UserCell(OnLoginClickListener listener) {
        mOnLoginListener = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loginView = findViewById(R.id.login);
        notLoginView = findViewById(R.id.not_login);
        titleView = findViewById(R.id.title);
        imageView = findViewById(R.id.icon);
        vistorLin = findViewById(R.id.vistor_lin);
        totalVistorView = findViewById(R.id.total_vistor);
        newVistorView = findViewById(R.id.new_vistor);
        todayVistorView = findViewById(R.id.today_vistor);
        vistorLin.setVisibility(View.VISIBLE);
        // Each VdsAgent call mirrors the visibility change or click just made to GrowingIO's
        // agent.
        VdsAgent.onSetViewVisibility(vistorLin, View.VISIBLE);
        totalVistorView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(totalVistorView, View.VISIBLE);
    }

    @Override
    public void onUpdate() {
        // Each update re-reads login state, so the same cell flips between the two groups on
        // rebind.
        if (QsbkApp.isUserLogin()) {
            loginView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(loginView, View.VISIBLE);
            notLoginView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(notLoginView, View.GONE);
            String title;
            if (QsbkApp.isUserLogin()) {
                // The header title is the logged-in user's name.
                title = QsbkApp.getLoginUserInfo().userName;
            } else {
                title = "登录 / 注册";
            }
            String icon;
            if (QsbkApp.isUserLogin()) {
                icon = QbImageHelper.absoluteUrlOfMediumUserIcon(QsbkApp.getLoginUserInfo());
            } else {
                icon = UIHelper.getUriString(UIHelper.getDefaultAvatar());
            }

            int totalVisit = 0;
            if (QsbkApp.isUserLogin()) {
                // Visitor counts are read from the shared static userVisit held by
                // MyProfileFragment.
                totalVisit = MyProfileFragment.userVisit.getTotalVis();
            }
            int todayVisit = 0;
            if (QsbkApp.isUserLogin()) {
                todayVisit = MyProfileFragment.userVisit.getTodayVis();
            }
            int userNewVis = 0;
            if (QsbkApp.isUserLogin()) {
                userNewVis = MyProfileFragment.userVisit.getNewVis();
            }

            // The avatar decoration is applied before the avatar image is set below.
            CommonCodeUtils.showAvatarJewelry(imageView, QsbkApp.getLoginUserInfo());
            // A positive count shows as "+N", so 3 new visitors reads "+3". Otherwise the view
            // becomes INVISIBLE, which keeps its space in the row, unlike GONE.
            if (userNewVis > 0) {
                newVistorView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(newVistorView, View.VISIBLE);
                newVistorView.setText("+" + userNewVis);
            } else {
                newVistorView.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(newVistorView, View.INVISIBLE);
            }

            /**
             * 设置头像
             */
            if (icon == null || icon.length() == 0 || icon.contains("res:/")) {
                // A null, empty or "res:/" URI falls back to the local default avatar resource
                // instead of a Fresco load.
                imageView.setImageResource(UIHelper.getDefaultAvatar());
            } else {
                FrescoImageloader.displayAvatar(imageView, icon);
            }

            titleView.setText(title);
            // With 120 total visits the text reads "总访客  120".
            totalVistorView.setText("总访客  " + totalVisit);
            UIHelper.imageViewFilter(imageView);

            todayVistorView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(todayVistorView, View.VISIBLE);
            todayVistorView.setText("今日  " + todayVisit);

            getCellView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Login is checked again at click time. The logged-in path opens the user's
                    // home with FANS_ORIGINS[5] as the origin.
                    if (QsbkApp.isUserLogin()) {
                        UserHomeActivity.launch(getContext(), QsbkApp.getLoginUserInfo().userId, UserHomeActivity.FANS_ORIGINS[5]);
                    } else {
                        ActionBarLoginActivity.launch(getContext());
                    }
                }
            });
        } else {
            loginView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(loginView, View.GONE);
            notLoginView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(notLoginView, View.VISIBLE);
            // In the logged-out branch the buttons are looked up and given new listeners on every
            // update.
            final View phoneLoginButton = findViewById(R.id.phoneLayout);
            phoneLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if (mOnLoginListener != null) {
                        mOnLoginListener.onLogin(OnLoginClickListener.LoginSource.PHONE);
                    }
                }
            });
            final View loginByPasswordButton = findViewById(R.id.login_by_password);
            loginByPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if (mOnLoginListener != null) {
                        mOnLoginListener.onLogin(OnLoginClickListener.LoginSource.PASSWORD);
                    }
                }
            });
            View wxLayout = findViewById(R.id.wxLayout);
            wxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if (mOnLoginListener != null) {
                        mOnLoginListener.onLogin(OnLoginClickListener.LoginSource.WECHAT);
                    }
                }
            });
            View qqLayout = findViewById(R.id.qqLayout);
            qqLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if (mOnLoginListener != null) {
                        mOnLoginListener.onLogin(OnLoginClickListener.LoginSource.QQ);
                    }
                }
            });

            View sinaLayout = findViewById(R.id.sinaLayout);
            sinaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if (mOnLoginListener != null) {
                        mOnLoginListener.onLogin(OnLoginClickListener.LoginSource.WEIBO);
                    }
                }
            });

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_profile_item_avatar;
    }

    /**
     * Callback that tells the host which login entry was tapped.
     */
    public interface OnLoginClickListener {
        /**
         * PHONE maps to phoneLayout, PASSWORD to login_by_password, WECHAT to wxLayout, QQ to
         * qqLayout and WEIBO to sinaLayout.
         */
        enum LoginSource {PHONE, QQ, WECHAT, WEIBO, PASSWORD}

        void onLogin(LoginSource source);
    }
}
