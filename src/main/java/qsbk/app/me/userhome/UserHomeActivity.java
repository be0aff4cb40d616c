/*
 * Shows a user's home page: a collapsing header with profile, counts and relationship buttons
 * above a three-page pager of profile, posts and activity fragments, plus a quick-comment bar at
 * the bottom. Launch extras decide whose page it is and whether the viewer is logged in. init
 * wires the views, builds the fragments, registers receivers and asks PersonalListener for info
 * and statistics; its callbacks then fill the header and toolbar. A loading overlay stays up until
 * all three fragments report completion, and then the first non-empty page is selected.
 * Relationship actions go through dialogs and HTTP tasks that update mRelationship, refresh both
 * follow buttons and broadcast the change.
 */
package qsbk.app.me.userhome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.SimpleWebActivity;
import qsbk.app.activity.base.BaseActivity;
import qsbk.app.business.nearby.api.PersonalListener;
import qsbk.app.business.quickcomment.QuickCommentManager;
import qsbk.app.business.share.shared.RelationshipUtil;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.input.BottomOperateHelper;
import qsbk.app.common.input.HandleComment;
import qsbk.app.common.input.IInputState;
import qsbk.app.common.input.OnCommentSubmitLitener;
import qsbk.app.common.otto.RxBusReceiver;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.widget.BaseGroupDialog;
import qsbk.app.common.widget.BlackReportDialog;
import qsbk.app.common.widget.IPageFocus;
import qsbk.app.common.widget.UserHomeNavLayout;
import qsbk.app.common.widget.VHeadSimpleDrawee;
import qsbk.app.common.widget.button.UserHomeActionbarOpButton;
import qsbk.app.common.widget.recyclerview.LinearLayoutManagerWithSmoothScroller;
import qsbk.app.common.widget.tablayout.QBTabLayout;
import qsbk.app.core.AsyncTask;
import qsbk.app.fragments.OthersQiuShiFragment;
import qsbk.app.im.ChatMsg;
import qsbk.app.im.ConversationActivity;
import qsbk.app.im.IMChatMsgSource;
import qsbk.app.im.RelationshipCacheMgr;
import qsbk.app.im.UserChatManager;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.immersion.ImmersionBar;
import qsbk.app.me.login.DialogLoginActivity;
import qsbk.app.me.userhome.edit.InfoCompleteActivity;
import qsbk.app.model.common.Relationship;
import qsbk.app.model.me.Remark;
import qsbk.app.model.me.UserInfo;
import qsbk.app.model.me.UserStatistics;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.utils.CommonCodeUtils;
import qsbk.app.utils.DebugUtil;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.QbImageHelper;
import qsbk.app.utils.RemarkManager;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

/**
 * Receives user info and statistics from PersonalListener through the getPersonal* callbacks, and
 * toolbar show/hide requests from UserHomeNavLayout through scrollHeader and scrollHeaderChange.
 */
public class UserHomeActivity extends BaseActivity implements PersonalListener.GetPersonalInfo, UserHomeNavLayout.OnScrollHeaderListener, PersonalListener.GetPersonalStatistics {
    /**
     * Local broadcast action, sent with a userId extra after a remark upload succeeds, so other
     * screens can reload the remark.
     */
    public static final String CHANGE_REMARK = "_change_remark_";

    /**
     * Request code for the login screen; onActivityResult checks it to clear isNoLogin, recompute
     * isMe and refetch the profile.
     */
    public static final int LOGIN_REQUEST_CODE = 2016;
    public static final String PHOTO_DIR_1 = Environment.getExternalStorageDirectory() + "/qsbk.app/photo";
    private static final String TAG = UserHomeActivity.class.getSimpleName();
    /**
     * Request code for the report web page, which setPopupItemEvent opens after a blacklist
     * confirmed through action 2.
     */
    private static final int REQUEST_REPORT = 1002;
    /**
     * Origin tags compared against the "from" extra. Only index 1 is checked in this class: it
     * makes checkLoadComplete try the activity page before the posts page.
     */
    public static String[] FANS_ORIGINS = {"_FROM_QIUSHI", "_FROM_QIUYOUCIRCLE", "_FROM_NEARBY", "_FROM_GROUP", "_FROM_SEARCH", "_FORM_OTHER"};
    /**
     * Pager titles in page order. Their length is also the adapter's page count, so mFragments
     * must hold one fragment per title in the same order.
     */
    private static final String[] TITLES = new String[]{"主页", "糗事", "动态"};
    /**
     * Values for RelationShipClickListener.functionType: 0 follows, 1 asks to unfollow, 2 opens a
     * conversation.
     */
    public static final int FUNCTION_TYPE_FAN = 0;
    public static final int FUNCTION_TYPE_FAN_CANCEL = 1;
    public static final int FUNCTION_TYPE_SEND_MESSAGE = 2;
    /**
     * True when the page belongs to the logged-in viewer. It is set in init and recomputed after a
     * login result.
     */
    private boolean isMe = false;
    protected String groupId;
    protected String groupName;
    private PersonalListener personalListener;
    private LocalBroadcastManager mLocalBroadcastManager;
    private UserInfoIconChangeReceiver userInfoIconChangeReceiver;
    private String comeFrom;
    /**
     * Set by UserInfoIconChangeReceiver and cleared by onResume once it has reloaded the login
     * user's info.
     */
    private boolean iconHasChanged = false;
    /**
     * Sentinel -10000 means no result was recorded. onActivityResult stores RESULT_OK (-1) here
     * for request codes 1 and 2, and onResume reads it, then resets it.
     */
    private int resutl_code = -10000;
    private ImageView choice;
    private ImageView reback;
    protected String userId;
    private String fansOrigin = "";
    private boolean fromQiuyouFragment = false;
    private ProgressDialog mProgressDialog = null;
    /**
     * Background value parsed from the loaded info.bg. onStop uploads newBg only when it differs
     * from oldBg on the viewer's own page.
     */
    private int oldBg;
    private int newBg;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private RemarkManager remarkManager;

    /**
     * Shared with the header holder's buttons; functionType must be set before a click to choose
     * the action.
     */
    RelationShipClickListener mRelationshipClickListener = new RelationShipClickListener();
    private ImmersionBar mImmersionBar;
    private ViewPager mViewPager;
    private Relationship mRelationship;
    private UserInfo mUserInfo;
    private UserHomeProfileFragment mUserHomeProfileFragment;
    private OthersQiuShiFragment mOthersQiuShiFragment;
    private MyQiuYouDynamicFragment myQiuYouDynamicFragment;
    /**
     * True when the page was opened without a logged-in user. Clicks then lead to login, and a
     * loaded profile is shown with no relationship.
     */
    private boolean isNoLogin;
    private LocalBroadcastManager mLocalBroadcastMgr;
    private String mFrom;
    private QBTabLayout mTabLayout;
    private View mTopDividerView;
    private Handler mHandler;
    private UserHomeHeaderHolder mHolder;
    private View bottomInputView;
    private BottomOperateHelper bottomOperateHelper;
    private HandleComment handleComment;
    private View aboveBottomInputView;
    private LinearLayoutManagerWithSmoothScroller layoutmanager;

    /**
     * Overload for group contexts. It also passes the group id and name, which switch the header
     * holder into group mode and feed the chat source built by action 6.
     */
    public static void launch(Context context, String userId, String groupId, String name, String from) {
        launch(context, userId, groupId, name, from, null);
    }

    /**
     * isNoLogin is taken from the session state at launch time. init reads it back instead of
     * checking the session again.
     */
    public static void launch(Context context, String userId, String groupId, String name, String from, IMChatMsgSource source) {
        Intent intent = new Intent(context, UserHomeActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("gid", groupId);
        intent.putExtra("groupName", name);
        intent.putExtra("from", from);
        if (source != null) {
            intent.putExtra("come_from", source.encodeToJsonObject().toString());
        }
        intent.putExtra("isNoLogin", QsbkApp.isUserLogin() ? false : true);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Slides the page in from the right while the caller stays still; finish plays the mirror
        // animation on the way out.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.anim_no);
        }
    }

    /**
     * Chains into the four-argument overload with a null origin and a login flag derived from the
     * current session.
     */
    public static void launch(Context context, String userId) {
        launch(context, userId, (String) null);
    }

    public static void launch(Context context, String userId, String from) {
        launch(context, userId, QsbkApp.isUserLogin() ? false : true, from);
    }

    public static void launch(Context context, String userId, String from, IMChatMsgSource source) {
        launch(context, userId, from, source, false, QsbkApp.isUserLogin() ? false : true);
    }

    public static void launch(Context context, String userId, boolean isNoLogin, String from) {
        launch(context, userId, from, null, false, isNoLogin);
    }

    public static void launch(Context context, String userId, String from, IMChatMsgSource source, boolean isFromQiuyouFragment) {
        launch(context, userId, from, source, isFromQiuyouFragment, QsbkApp.isUserLogin() ? false : true);
    }

    /**
     * Every non-group overload ends here. The source's type goes into the "type" extra, which init
     * reads into the type field.
     */
    public static void launch(Context context, String userId, String from, IMChatMsgSource source, boolean isFromQiuyouFragment, boolean isNoLogin) {
        Intent intent = new Intent(context, UserHomeActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("from", from);
        if (source != null) {
            intent.putExtra("come_from", source.encodeToJsonObject().toString());
            intent.putExtra("type", source.type);
        }
        intent.putExtra("isFromQiuyouFragment", isFromQiuyouFragment);
        intent.putExtra("isNoLogin", isNoLogin);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.anim_no);
        }
    }

    @Override
    protected void setThemeOnCreate() {
        // Picks the night or day base theme before the content view is inflated.
        if (UIHelper.isNightTheme()) {
            setTheme(R.style.AppTheme_Base_Night);
        } else {
            setTheme(R.style.AppTheme_Base);
        }
    }

    private ConstraintLayout toolbar;
    private UserHomeNavLayout mUserHomeNavLayout;
    private View mLoadingContent;
    private ImageView mLoadingView;
    private AnimationDrawable mLoadingAnimation;
    private TextView userTitle;
    private VHeadSimpleDrawee ivUserAvatar;
    private View toolbarDivider;
    private View followContainer;
    private UserHomeActionbarOpButton operationFollow;

    @Override
    protected void init(Bundle savedInstanceState) {
        // Created first because onCreate, showHeader and hideHeader all use mImmersionBar;
        // onCreate uses it as soon as super.onCreate returns.
        mImmersionBar = ImmersionBar.with(this).keyboardEnable(true);
        userId = getIntent().getStringExtra("userId");
        groupId = getIntent().getStringExtra("gid");
        groupName = getIntent().getStringExtra("groupName");
        comeFrom = getIntent().getStringExtra("come_from");
        fromQiuyouFragment = getIntent().getBooleanExtra("isFromQiuyouFragment", false);
        isNoLogin = getIntent().getBooleanExtra("isNoLogin", false);
        mFrom = getIntent().getStringExtra("from");
        type = getIntent().getIntExtra("type", 0);
        // initWidget must come before the next three lines, since the overlay, toolbar and
        // animation are the views it looks up.
        initWidget();
        mLoadingContent.setVisibility(View.VISIBLE);
        toolbar.setClickable(true);
        // The overlay and its animation stay visible until checkLoadComplete sees all three
        // fragments loaded.
        mLoadingAnimation.start();
        // isMe cases: with a given id and no login it stays false; with no id and a login it takes
        // the viewer's own id and becomes true; when logged in with an id equal to the viewer's,
        // it becomes true; every other case leaves it false.
        if (!TextUtils.isEmpty(userId) && isNoLogin) {
            isMe = false;
        } else if (TextUtils.isEmpty(userId) && !isNoLogin) {
            userId = QsbkApp.getLoginUserInfo().userId;
            isMe = true;
        } else if (!isNoLogin && userId.equals(QsbkApp.getLoginUserInfo().userId)) {
            isMe = true;
        }
        // initViews creates the header holder, initEvent builds the fragments, and setHeight pads
        // the toolbar by the status bar. The next line adds 48dp to that padding; for example, at
        // density 3 with a 72 px status bar this gives 144 + 72 = 216 px.
        initViews();
        initEvent();
        setHeight();
        mUserHomeNavLayout.setmActionBarHeight(UIHelper.dip2px(this, 48) + toolbar.getPaddingTop());
        mLocalBroadcastMgr = LocalBroadcastManager.getInstance(this);
        mHandler = new Handler();
        // The overflow button shows for a logged-in viewer on someone else's page and is hidden on
        // the viewer's own page. Otherwise it keeps the layout's visibility.
        if (!isMe && !isNoLogin) {
            choice.setVisibility(View.VISIBLE);
        } else if (isMe) {
            choice.setVisibility(View.GONE);
        }
        choice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click without a login starts the login flow with LOGIN_REQUEST_CODE instead of
                // opening the menu.
                if (isNoLogin) {
                    LoginPermissionClickDelegate.startLoginActivity(UserHomeActivity.this, LOGIN_REQUEST_CODE);
                } else {
                    popUpMyOverflow(v);
                }
            }
        });
        reback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Created after userId is resolved, so an empty id has already been replaced by the
        // viewer's own id.
        personalListener = new PersonalListener(userId, this, isNoLogin);
        personalListener.setOnGetPersonalInfoListener(this);
        personalListener.setOnGetPersonalStatistics(this);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        userInfoIconChangeReceiver = new UserInfoIconChangeReceiver();
        // Registered here and unregistered in onDestroy. The receiver triggers a profile refetch
        // when the avatar changes.
        mLocalBroadcastManager.registerReceiver(userInfoIconChangeReceiver, new IntentFilter("action_change_userinfo"));
        // Fetches info and statistics; the results come back through getPersonalInfoSucc and
        // getPersonalStatisticsSucc.
        initGetInfo();
        remarkManager = RemarkManager.getRemarkManager();
    }

    /**
     * Shows or hides the quick-comment bar and the view above it, which closes the bar when
     * tapped. Showing clicks the edit text so the input opens. Hiding closes the keyboard and
     * every panel first, and uses bottomOperateHelper without a null check, so initViews must have
     * run.
     */
    private void showBottomInput(boolean isShow) {
        if (isShow){
            bottomInputView.setVisibility(View.VISIBLE);
            aboveBottomInputView.setVisibility(View.VISIBLE);
            if (bottomOperateHelper !=null) {
                bottomOperateHelper.getEditText().performClick();
            }
        } else {
            bottomOperateHelper.hideSoftInput();
            bottomOperateHelper.hideAll();
            bottomInputView.setVisibility(View.GONE);
            aboveBottomInputView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the header holder, the rounded divider and the quick-comment input, and subscribes to
     * the quick-comment and user-update bus events. The holder starts with mUserInfo, which is
     * still null at this point in init.
     */
    public void initViews() {
        mHolder = new UserHomeHeaderHolder(this, findViewById(R.id.personal_info_head_rel), mRelationshipClickListener, groupId != null);
        mHolder.updateUserInfo(mUserInfo);
        mTopDividerView = findViewById(R.id.user_home_top_divider);
        // Only the top corners are rounded. The radii array holds x/y pairs for the top-left,
        // top-right, bottom-right and bottom-left corners, so 8dp (24 px at density 3) applies to
        // the first two and the bottom stays square.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        int colorRes = UIHelper.isNightTheme() ? R.color.primary_background_night : R.color.primary_background;
        drawable.setColor(getResources().getColor(colorRes));
        int raduis = UIHelper.dip2px(8);
        float[] radii = new float[]{
                raduis, raduis, raduis, raduis, 0, 0, 0, 0
        };
        drawable.setCornerRadii(radii);
        mTopDividerView.setBackground(drawable);


        bottomInputView = findViewById(R.id.bottom_input_container_rl);
        aboveBottomInputView = findViewById(R.id.above_bottom_input_view);

        aboveBottomInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomInput(false);
            }
        });

        // The panels start hidden. HandleComment drives the input and reports show and hide
        // through the IInputState listener below.
        bottomOperateHelper = new BottomOperateHelper();
        bottomOperateHelper.initView(getWindow().getDecorView());
        bottomOperateHelper.hideAll();
        handleComment = new HandleComment(this, bottomOperateHelper);
        handleComment.setStatisticMode("list");
        handleComment.setInputStateListener(new IInputState() {
            @Override
            public void hide() {
                showBottomInput(false);
            }

            @Override
            public void show() {
                showBottomInput(true);
            }
        });

        // Quick-comment toggle from list items. A Boolean payload shows or hides the bar; an
        // Article payload becomes the comment target, and then the bar opens.
        RxBusUtils.receive(this, RxBusUtils.Tag.BUS_EVENT_LIST_QUICK_COMMENT_CLICK_SHOW_OR_HIDE, new RxBusReceiver<Object>() {
            @Override
            public void receive(Object user) {
                // Events are ignored while another window has focus, so this page does not open
                // its bar when it is not the one in front.
                if (!hasWindowFocus()) {
                    return;
                }
                if (user instanceof Boolean) {
                    showBottomInput((Boolean) user);
                } else if (user instanceof Article) {
                    handleComment.setCurArticle((Article) user);
                    showBottomInput(true);
                }
            }

        });

        // Profile updates only matter on the viewer's own page. Header, profile fragment and both
        // lists are refreshed from the login user's info.
        RxBusUtils.receive(this, RxBusUtils.Tag.BUS_EVENT_USER_UPDATE, new RxBusReceiver<Object>() {

            @Override
            public void receive(Object user) {
                if (QsbkApp.isUserLogin() && isMe) {
                    updateUserInfo(QsbkApp.getLoginUserInfo());
                    if (null != mOthersQiuShiFragment) {
                        mOthersQiuShiFragment.notifyDataSetChange();
                    }
                    if (null != myQiuYouDynamicFragment) {
                        myQiuYouDynamicFragment.notifyDataChanged();
                    }
                }
            }
        });

        handleComment.setOnCommentSubmitLitener(new OnCommentSubmitLitener() {
            @Override
            public void preSubmit(Object articleId, Object inputType) {

            }

            // Builds a Comment from the server response under the current article's id, caches it
            // in QuickCommentManager and posts a success event so lists can show it. Nothing is
            // saved when no article is set.
            @Override
            public void succes(JSONObject object) {
                if (handleComment.getCurArticle()!= null) {
                    Comment comment = Comment.newInstance(object, handleComment.getCurArticle().id);
                    QuickCommentManager.getInstance().saveComment(handleComment.getCurArticle().id,comment);
                    RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_LIST_QUICK_COMMENT_SUCCESS,new Object());
                }
            }

            @Override
            public void fail() {
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "评论失败").show();
            }
        });
    }


    /**
     * Called by UserHomeNavLayout when the solid toolbar should appear.
     */
    @Override
    public void scrollHeader() {
        showHeader();
    }

    /**
     * Makes the toolbar opaque with the theme's tab color, sets the status bar color and font
     * contrast to match, shows the title, avatar and divider, and switches the icons to their dark
     * versions.
     */
    private void showHeader() {
        if (toolbar != null) {
            if (UIHelper.isNightTheme()) {
                mImmersionBar.statusBarColor(R.color.colorPrimaryDark_night).statusBarDarkFont(false).init();
                toolbar.setBackgroundColor(getResources().getColor(R.color.tab_background_night));
            } else {
                toolbar.setBackgroundColor(getResources().getColor(R.color.tab_background));
                mImmersionBar.statusBarColor(R.color.colorPrimaryDark).statusBarDarkFont(true).init();
            }
            // Below Android M the window's status bar color is also set directly to gray.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                setStatusColor(getResources().getColor(R.color.gray));
            }
            userTitle.setVisibility(View.VISIBLE);
            ivUserAvatar.setVisibility(View.VISIBLE);
            toolbarDivider.setVisibility(View.VISIBLE);
            reback.setImageResource(R.drawable.ic_back_operation);
            choice.setImageResource(R.drawable.icon_more);
            // The toolbar follow button shows only on other users' pages and is synced with the
            // current relationship each time the header appears.
            followContainer.setVisibility(isMe ? View.GONE : View.VISIBLE);
            operationFollow.refreshRelationshipStatus(mRelationship);
        }
    }

    /**
     * Called by UserHomeNavLayout when the toolbar should turn transparent again.
     */
    @Override
    public void scrollHeaderChange() {
        hideHeader();
    }

    private void hideHeader() {
        if (toolbar != null) {
            // 0x00FFFFFF has zero alpha, so the toolbar becomes fully transparent and the header
            // shows through; white icons are used over it.
            toolbar.setBackgroundColor(0x00FFFFFF);
            ivUserAvatar.setVisibility(View.INVISIBLE);
            userTitle.setVisibility(View.INVISIBLE);
            toolbarDivider.setVisibility(View.GONE);
            mImmersionBar.statusBarColor(R.color.transparent).statusBarDarkFont(false).init();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                setStatusColor(getResources().getColor(R.color.transparent));
            }
            reback.setImageResource(R.drawable.ic_back_operation_white);
            choice.setImageResource(R.drawable.icon_more_white);
            followContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Lollipop and later only. The translucent-status flag is cleared and system-bar drawing is
     * enabled, because setStatusBarColor has no effect without them.
     */
    private void setStatusColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (null == window) {
                return;
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * From KitKat on, the toolbar is padded by the system status bar height so its content sits
     * below the bar.
     */
    protected void setHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Fallback of 23 px, used when the system dimension lookup throws.
            int toptop = 23;// 通知栏的高度
            try {
                toptop = Resources.getSystem().getDimensionPixelSize(Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
            } catch (Exception e) {
            }
            toolbar.setPadding(0, toptop, 0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on init having created mImmersionBar by the time super.onCreate returns; the
        // status bar starts transparent over the header.
        mImmersionBar.statusBarColor(R.color.transparent).init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_home;
    }

    /**
     * Not logged in: the relationship is forced to NO_REL and the header is filled directly.
     * Logged in: the relationship comes from info. In both cases the info is then stored, and if
     * it is present the background, header, avatar and title are updated.
     */
    @Override
    public void getPersonalInfoSucc(UserInfo info) {
        if (isNoLogin) {
            mUserInfo = info;
            mUserHomeProfileFragment.setUserInfo(mUserInfo);
            mRelationship = Relationship.NO_REL;
            mHolder.refreshRelationshipStatus(mRelationship);
            operationFollow.refreshRelationshipStatus(mRelationship);
            mHolder.updateUserInfo(info);
        } else {
            // Reads info.relationship before the null check below, so this branch needs non-null
            // info.
            mRelationship = info.relationship;
            mHolder.refreshRelationshipStatus(mRelationship);
            operationFollow.refreshRelationshipStatus(mRelationship);
        }

        mUserInfo = info;
        mUserHomeProfileFragment.setUserInfo(mUserInfo);

        // Null info stops here after clearing mUserInfo in the profile fragment.
        if (mUserInfo == null) {
            return;
        }

        // bg is parsed as an integer. For example, "3" gives oldBg = newBg = 3; a non-numeric
        // value throws NumberFormatException.
        if (!TextUtils.isEmpty(info.bg)) {
            oldBg = Integer.parseInt(info.bg);
            newBg = oldBg;
        }

        mHolder.updateUserInfo(info);

        // With no icon the toolbar avatar stays invisible. Otherwise the medium avatar is loaded,
        // and talent badges are passed only for non-anonymous users.
        if (TextUtils.isEmpty(info.userIcon)) {
            ivUserAvatar.setVisibility(View.INVISIBLE);
        } else {
            FrescoImageloader.displayAvatar(ivUserAvatar, QbImageHelper.absoluteUrlOfMediumUserIcon(info));

            CommonCodeUtils.showPersonV(ivUserAvatar, info.isAnonymous() ? null : info.talents);
        }

        userTitle.setText(info.userName);

    }

    /**
     * Screen density from the default display's metrics; it scales the popup offsets below.
     */
    public float getDensity() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    /**
     * Shows the overflow menu at the top right of the screen, offset from the More button. For
     * example, at density 3 with a 144 px square button, y = 144 + 45 = 189 and x = 144 - 15 =
     * 129. Items are shown by viewer role and relationship, and each calls setPopupItemEvent with
     * its code after dismissing the popup.
     */
    public void popUpMyOverflow(View v1) {
        int marginRighet = choice.getHeight() + (int) (getDensity() * 15);
        int xPos = choice.getWidth() - (int) (getDensity() * 5);
        View view = getLayoutInflater().inflate(R.layout.personal_over_flow, null);
        // Focusable popup. Giving it a background drawable, even one wrapping a null bitmap, lets
        // touches outside dismiss it.
        PopupWindow popWind = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);
        popWind.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));
        popWind.setOutsideTouchable(true); // 设置PopupWindow窗体外可点击
        popWind.setAnimationStyle(android.R.style.Animation_Dialog);
        popWind.showAtLocation(v1, Gravity.RIGHT | Gravity.TOP, xPos, marginRighet);
        TextView personal_report_black = view.findViewById(R.id.personal_report_black);
        TextView personal_black = view.findViewById(R.id.personal_black);
        View personal_black_view = view.findViewById(R.id.personal_black_view);
        TextView personal_remove_fans = view.findViewById(R.id.personal_remove_fans);
        TextView personal_cancel_follow = view.findViewById(R.id.personal_cancel_follow);
        View personal_black_remove_view = view.findViewById(R.id.personal_black_remove_view);
        TextView personal_admin_forbid = view.findViewById(R.id.personal_admin_forbid);
        View personal_admin_remove_view = view.findViewById(R.id.personal_admin_remove_view);
        TextView personal_set_remark = view.findViewById(R.id.personal_set_remark);
        View personal_set_remark_view = view.findViewById(R.id.personal_set_remark_view);

        // Admin ban entries show only for admin viewers. The BLACK branch below hides them again.
        if (UserInfo.isAdmin(QsbkApp.getLoginUserInfo())) {
            personal_admin_forbid.setVisibility(View.VISIBLE);
            personal_admin_remove_view.setVisibility(View.VISIBLE);
        } else {
            personal_admin_remove_view.setVisibility(View.GONE);
            personal_admin_forbid.setVisibility(View.GONE);
        }
        // A blacklisted user gets a single entry: blacklist, report and admin items are hidden,
        // and the remove-fan item is reused with remove-from-blacklist text and code 4.
        if (Relationship.BLACK == mRelationship) {
            personal_black.setVisibility(View.GONE);
            personal_black_view.setVisibility(View.GONE);
            personal_report_black.setVisibility(View.GONE);
            personal_admin_remove_view.setVisibility(View.GONE);
            personal_admin_forbid.setVisibility(View.GONE);
            personal_black_remove_view.setVisibility(View.GONE);
            personal_remove_fans.setVisibility(View.VISIBLE);
            personal_remove_fans.setText("移出黑名单");
            personal_remove_fans.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popWind.isShowing())
                        popWind.dismiss();
                    setPopupItemEvent(4);
                }
            });

        } else if (Relationship.FRIEND == mRelationship) {
            personal_black_remove_view.setVisibility(View.VISIBLE);
            personal_cancel_follow.setVisibility(View.VISIBLE);
            personal_cancel_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popWind.isShowing())
                        popWind.dismiss();
                    setPopupItemEvent(7);
                }
            });
        }
        // A separate check, not part of the chain above. Fans get the remove-fan entry with code
        // 3.
        if (Relationship.FAN == mRelationship) {
            personal_black_remove_view.setVisibility(View.VISIBLE);
            personal_remove_fans.setVisibility(View.VISIBLE);
            personal_remove_fans.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popWind.isShowing())
                        popWind.dismiss();
                    setPopupItemEvent(3);
                }
            });
        }
        // Remarks can be set only while some follow relation exists in either direction.
        if (Relationship.FAN == mRelationship || Relationship.FRIEND == mRelationship || Relationship.FOLLOW_REPLIED == mRelationship || Relationship.FOLLOW_UNREPLIED == mRelationship) {
            personal_set_remark.setVisibility(View.VISIBLE);
            personal_set_remark_view.setVisibility(View.VISIBLE);
        } else {
            personal_set_remark.setVisibility(View.GONE);
            personal_set_remark_view.setVisibility(View.GONE);
        }
        personal_set_remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popWind.isShowing())
                    popWind.dismiss();
                showResetDialog(v.getContext());
            }
        });
        // The blacklist entry always leads to code 1 and the report entry to code 2; their
        // visibility was decided above.
        personal_black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popWind.isShowing())
                    popWind.dismiss();
                setPopupItemEvent(1);
            }
        });
        personal_report_black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popWind.isShowing())
                    popWind.dismiss();
                setPopupItemEvent(2);
            }
        });
        personal_admin_forbid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popWind.isShowing())
                    popWind.dismiss();
                setPopupItemEvent(5);
            }
        });
    }

    /**
     * Edits the local remark name for this user, up to 8 characters. It returns with a toast when
     * the network is down. The remark is uploaded only when the text changed; on success it is
     * saved locally, broadcast with CHANGE_REMARK and shown in the header.
     */
    public void showResetDialog(final Context context) {
        if (!HttpUtils.netIsAvailable()) {
            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, getResources().getString(R.string.network_not_connected)).show();
            return;
        }
        final String remarkName = RemarkManager.getRemark(userId);
        BaseGroupDialog dialog = new BaseGroupDialog(UserHomeActivity.this) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setCanceledOnTouchOutside(false);
                setContentView(R.layout.reset_remark_view);
                final EditText text = findViewById(R.id.reset_remark);
                final TextView left = findViewById(R.id.left_count);
                // The counter shows the characters left out of 8. An existing remark is prefilled
                // with the cursor at its end; for example, a 3-character remark shows 5.
                if (!TextUtils.isEmpty(remarkName)) {
                    text.setText(remarkName);
                    text.setSelection(text.getText().length());
                    left.setText(String.valueOf(8 - remarkName.length()));
                } else {
                    left.setText("8");
                }
                text.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Computed as 8 minus the length, so typing past the limit shows a
                        // negative number; 10 characters show -2.
                        left.setText(String.valueOf(8 - s.length()));
                    }
                });
                findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel();
                        UIHelper.hideKeyboard(UserHomeActivity.this);
                    }
                });
                findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trimmed before the length check, so leading and trailing spaces don't
                        // count toward the 8-character limit.
                        final String input = text.getText().toString().trim();
                        if (input.length() > 8) {
                            ToastAndDialog.makeNegativeToast(UserHomeActivity.this, "最多只能8个字").show();
                        } else {
                            dismiss();
                            UIHelper.hideKeyboard(UserHomeActivity.this);
                            // Unchanged input only closes the dialog and sends no request.
                            if (!TextUtils.equals(input, remarkName)) {
                                final Remark remark = new Remark();
                                remark.uid = userId;
                                remark.remark = input;
                                remarkManager.uploadedRemark(remark, new RemarkManager.UploadCallBack() {
                                    @Override
                                    public void uploadSucc() {
                                        // The local store is updated only after the server accepts
                                        // the upload, then the broadcast and header refresh read
                                        // the new value.
                                        remarkManager.insertOrUpdate(remark, true);
                                        ToastAndDialog.makePositiveToast(context, "修改备注成功!").show();
                                        UIHelper.hideKeyboard(UserHomeActivity.this);
                                        sendBroadcastOfRemarkChange(userId);
                                        mHolder.updateRemark();
                                    }

                                    @Override
                                    public void uploadFail(String msg) {
                                        // The server's message is shown when present; otherwise a
                                        // generic retry message.
                                        if (!TextUtils.isEmpty(msg)) {
                                            ToastAndDialog.makeNegativeToast(context, msg).show();
                                        } else {
                                            ToastAndDialog.makeNegativeToast(context, "修改备注失败，请重试!").show();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }

        };
        dialog.show();
        // Attached after show; it hides the keyboard however the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                UIHelper.hideKeyboard(UserHomeActivity.this);
            }
        });
    }

    /**
     * Sends CHANGE_REMARK through the local broadcast manager with the changed user's id.
     */
    private void sendBroadcastOfRemarkChange(String uid) {
        Intent intent = new Intent(CHANGE_REMARK);
        intent.putExtra("userId", uid);
        mLocalBroadcastMgr.sendBroadcast(intent);
    }

    /**
     * Runs an overflow action by code: 1 blacklist, 2 blacklist then report, 3 remove fan, 4
     * remove from blacklist, 5 admin ban, 6 open a conversation, 7 unfollow. It does nothing until
     * user info has loaded and toasts instead when the network is down.
     */
    public void setPopupItemEvent(final int typeId) {
        if (null == mUserInfo) {
            return;
        }
        if (!HttpUtils.netIsAvailable()) {
            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, getResources().getString(R.string.network_not_connected)).show();
            return;
        }
        if (typeId == 1) {

            // After the blacklist succeeds, the relationship becomes BLACK, the header and other
            // screens are told, and the one-shot listener removes itself.
            final BlackReportDialog dialog = new BlackReportDialog(UserHomeActivity.this, mUserInfo.userId);
            dialog.registerListener(new BlackReportDialog.IBlackReportSuccessListener() {

                @Override
                public void onBlackReportSuccess() {
                    DebugUtil.debug(TAG, "onBlackReportSuccess");
                    mRelationship = Relationship.BLACK;
                    mHolder.refreshRelationshipStatus(mRelationship);
                    sendBroadcastOfRelationShipChange(mRelationship, mUserInfo.userId);

                    dialog.unregisterListener();
                }
            });
            dialog.showBlackConfirmDialog(mUserInfo.userName);
            dialog.show();

        } else if (typeId == 2) {
            final BlackReportDialog dialog = new BlackReportDialog(UserHomeActivity.this, mUserInfo.userId);
            dialog.registerListener(new BlackReportDialog.IBlackReportSuccessListener() {

                @Override
                public void onBlackReportSuccess() {
                    DebugUtil.debug(TAG, "onBlackReportSuccess");
                    mRelationship = Relationship.BLACK;
                    mHolder.refreshRelationshipStatus(mRelationship);
                    sendBroadcastOfRelationShipChange(mRelationship, mUserInfo.userId);
                    dialog.unregisterListener();
                    // After blacklisting, the report page opens only for a logged-in viewer;
                    // otherwise the login dialog is shown.
                    if (QsbkApp.isUserLogin()) {
                        // The report URL is formatted with the target id, the viewer id and the
                        // viewer token, in that order; the result returns under REQUEST_REPORT.
                        SimpleWebActivity.launchForResult(UserHomeActivity.this, null, String.format(Constants.WEB_USER_REPORT, mUserInfo.userId, QsbkApp.getLoginUserInfo().userId, QsbkApp.getLoginUserInfo().token), REQUEST_REPORT);
                    } else {
                        DialogLoginActivity.launch(UserHomeActivity.this);
                    }
                }
            });
            dialog.showBlackConfirmDialog(mUserInfo.userName);
            dialog.show();
        } else if (typeId == 3) {

            final BlackReportDialog dialog = new BlackReportDialog(UserHomeActivity.this, mUserInfo.userId);
            dialog.registerListener(new BlackReportDialog.IBlackReportSuccessListener() {

                @Override
                public void onBlackReportSuccess() {
                    DebugUtil.debug(TAG, "onBlackReportSuccess");
                    // Removing a fan: FRIEND drops to FOLLOW_UNREPLIED (the viewer still follows)
                    // and FAN drops to NO_REL. Other relationships are left as they are but still
                    // broadcast.
                    if (Relationship.FRIEND == mRelationship) {
                        mRelationship = Relationship.FOLLOW_UNREPLIED;
                        mHolder.refreshRelationshipStatus(mRelationship);
                    } else if (Relationship.FAN == mRelationship) {
                        mRelationship = Relationship.NO_REL;
                        mHolder.refreshRelationshipStatus(mRelationship);
                    }
                    sendBroadcastOfRelationShipChange(mRelationship, mUserInfo.userId);

                    dialog.unregisterListener();
                }
            });
            dialog.showRemoveFansDialog();
            dialog.show();
        } else if (typeId == 4) {
            DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The network is checked again on confirm, since time may have passed while
                    // the dialog was open.
                    if (!HttpUtils.netIsAvailable()) {
                        ToastAndDialog.makeNegativeToast(QsbkApp.mContext, getResources().getString(R.string.network_not_connected)).show();
                        return;
                    }
                    String url = String.format(Constants.REL_MOVEOFF_BLACKLIST, QsbkApp.getLoginUserInfo().userId);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("uid", userId);
                    // httpRequest's success handler applies the change, mapping BLACK to NO_REL.
                    httpRequest(Constants.REL_MOVEOFF_BLACKLIST, url, map, "正在移出黑名单,请稍后...");
                    dialog.cancel();
                }

            };
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
            buildDialog("是否确定移出黑名单?", "再想想", "移出黑名单", cancelListener, confirmListener);

        } else if (typeId == 5) {
            // Two-step admin ban: first a reason, then a duration. itemNames and types are
            // parallel arrays, so both must keep the same order and length.
            final String[] itemNames = {"广告欺诈", "淫秽色情", "骚扰谩骂", "反动政治", "其他"};
            final String[] types = {"cheat", "porn", "disturb", "politics", "other"};
            final String[] forbidTypes = {"封禁3天", "封禁30天", "永久封禁"};

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setItems(itemNames, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog1, final int which1) {
                            final String reseason = types[which1];
                            AlertDialog dialog = new AlertDialog.Builder(UserHomeActivity.this).setItems(forbidTypes, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (!HttpUtils.netIsAvailable()) {
                                        ToastAndDialog.makeNegativeToast(QsbkApp.mContext, getResources().getString(R.string.network_not_connected)).show();
                                        return;
                                    }

                                    int time = 0;

                                    // The duration index maps to the time parameter in the order
                                    // of forbidTypes: 0 gives 3, 1 gives 30, 2 gives -1. Any other
                                    // index would send 0.
                                    switch (which) {
                                        case 0:
                                            time = 3;
                                            break;
                                        case 1:
                                            time = 30;
                                            break;
                                        case 2:
                                            time = -1;
                                            break;
                                    }
                                    forbidUser(Constants.ADMIN_SUSPENDED, "正在封禁用户,请稍后..", reseason, time);

                                }
                            }).create();
                            dialog.show();
                        }
                    }).create();
            dialog.show();
        } else if (typeId == 6) {
            // A new chat source of kind 7 carrying "groupId:groupName" is built only when there is
            // no mutual contact and the page came from a group. Otherwise the launch source is
            // passed on and isNewSource stays false.
            boolean isNewSource = false;
            String comeFrom;
            if (Relationship.NO_REL == mUserInfo.relationship || Relationship.NO_REL_CHATED == mUserInfo.relationship || Relationship.FOLLOW_UNREPLIED == mUserInfo.relationship) {
                if (groupId != null) {
                    comeFrom = new IMChatMsgSource(7, mUserInfo.userId, groupId + ":" + groupName).encodeToJsonObject().toString();
                    isNewSource = true;
                } else {
                    comeFrom = this.comeFrom;
                }
            } else {
                comeFrom = this.comeFrom;
            }
            ConversationActivity.launch(UserHomeActivity.this, mUserInfo, comeFrom, isNewSource);
        } else if (typeId == 7) {
            DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Posts to the unfollow endpoint for the viewer with the target as uid.
                    // httpRequest's success handler works out the new relationship.
                    String url = String.format(Constants.REL_UNFOLLOW, QsbkApp.getLoginUserInfo().userId);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("uid", userId);
                    httpRequest(Constants.REL_UNFOLLOW + Relationship.FRIEND.toString(), url, map, "正在取消关注,请稍后...");
                    dialog.cancel();
                }

            };
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
            buildDialog("确认取消关注TA？", "再想想", "取消关注", cancelListener, confirmListener);
        }
    }

    /**
     * Sends an admin ban with the duration, reason and target id, behind a progress dialog. An
     * earlier progress dialog is cancelled first so only one stays on screen. Cancelling the
     * dialog cancels the task if it has not finished.
     */
    public void forbidUser(String service, String msg, String reason, int time) {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }

        mProgressDialog = ProgressDialog.show(UserHomeActivity.this, null, msg, true, true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(true);
        final SimpleHttpTask task = new SimpleHttpTask(service, new SimpleCallBack() {

            @Override
            public void onSuccess(JSONObject result) {
                mProgressDialog.dismiss();
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "封禁成功!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                mProgressDialog.dismiss();
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, errorMsg, Toast.LENGTH_SHORT).show();
            }

        }) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgressDialog.show();
            }

        };
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("time", time);
        map.put("reason", reason);
        map.put("user_id", mUserInfo.userId);
        task.setMapParams(map);

        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The task is cancelled only while it is still pending or running, so a late
                // cancel after the result arrives does nothing.
                if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                    task.cancel(true);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Brackets page timing with StatService under TAG, together with onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, TAG);

        // When the avatar changed and no OK result was just recorded, the login user's info is
        // reloaded once. Otherwise, on the viewer's own page, the header and both lists are
        // refreshed. onActivityResult runs before onResume, so resutl_code is still set here.
        if (iconHasChanged == true && resutl_code != -1) {
            if (QsbkApp.isUserLogin()) {
                updateUserInfo(QsbkApp.getLoginUserInfo());
            }
            iconHasChanged = false;
        } else {
            if (isMe) {
                if (QsbkApp.isUserLogin()) {
                    updateUserInfo(QsbkApp.getLoginUserInfo());
                }
                if (mOthersQiuShiFragment != null) {
                    mOthersQiuShiFragment.doResume();
                }
                if (null != myQiuYouDynamicFragment) {
                    myQiuYouDynamicFragment.notifyDataChanged();
                }
            }
        }
        // Reset so the next resume no longer sees the last result.
        resutl_code = -10000;
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, TAG);
    }

    @Override
    protected void onDestroy() {
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
        // Undoes the registration made in init.
        mLocalBroadcastManager.unregisterReceiver(userInfoIconChangeReceiver);
        // Closes the keyboard and input panels before the activity is destroyed.
        showBottomInput(false);
        super.onDestroy();

    }

    /**
     * On the viewer's own page, cached login info with non-empty bg and emotion is shown right
     * away, then info and statistics are fetched again. It does nothing before personalListener
     * exists.
     */
    public void initGetInfo() {
        if (personalListener == null) {
            return;
        }
        if (isMe && QsbkApp.isUserLogin() && !TextUtils.isEmpty(QsbkApp.getLoginUserInfo().bg) && !TextUtils.isEmpty(QsbkApp.getLoginUserInfo().emotion)) {
            updateUserInfo(QsbkApp.getLoginUserInfo());
        }
        personalListener.startGetPersonalInfo();
        personalListener.startGetPersonaStatistics();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one openInfoCompleteActivity(1) uses when a follow fails on an
        // incomplete profile, so the profile is refetched on return.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            initGetInfo();
            resutl_code = resultCode;
        }
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            resutl_code = resultCode;
            // Request code 2 returns the updated user in the "user_info" extra; with no data only
            // resutl_code is recorded.
            if (data != null) {
                updateUserInfo((UserInfo) data.getSerializableExtra("user_info"));
            }
        }
        // After login, the viewer may turn out to be the page owner. If not, the overflow button
        // is shown and given the same handler as in init, which now opens the menu since isNoLogin
        // is false.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            isNoLogin = false;
            if (userId.equals(QsbkApp.getLoginUserInfo().userId)) {
                isMe = true;

            } else {
                isMe = false;
                choice.setVisibility(View.VISIBLE);
                choice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isNoLogin) {
                            LoginPermissionClickDelegate.startLoginActivity(UserHomeActivity.this, LOGIN_REQUEST_CODE);
                        } else {
                            popUpMyOverflow(v);
                        }
                    }
                });
            }

            // Reaching this requires the listener to have been dropped; a new one is built in
            // logged-in mode and fetches both info and statistics.
            if (personalListener == null) {
                personalListener = new PersonalListener(userId, this, isNoLogin);
                initGetInfo();
            } else {
                // The existing listener switches to logged-in mode and refetches info only;
                // statistics are not requested again on this path.
                personalListener.setNoLogin(false);
                if (isMe && QsbkApp.isUserLogin() && !TextUtils.isEmpty(QsbkApp.getLoginUserInfo().bg) && !TextUtils.isEmpty(QsbkApp.getLoginUserInfo().emotion)) {
                    updateUserInfo(QsbkApp.getLoginUserInfo());
                    personalListener.startGetPersonalInfo();
                } else {
                    personalListener.startGetPersonalInfo();
                }
            }

        }
    }

    /**
     * Pushes the info to the profile fragment and the header. Unlike getPersonalInfoSucc, it does
     * not touch the relationship, background or toolbar.
     */
    private void updateUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        mUserHomeProfileFragment.setUserInfo(mUserInfo);
        mHolder.updateUserInfo(userInfo);
    }

    /**
     * Opens profile completion with the same value as its "key_from" extra and as its request
     * code.
     */
    private void openInfoCompleteActivity(int from) {
        Intent intent = new Intent(this, InfoCompleteActivity.class);
        intent.putExtra("key_from", from);
        startActivityForResult(intent, from);
    }

    /**
     * Creates the three pages in TITLES order and hooks each load-complete callback into
     * checkLoadComplete, then binds the pager and tabs.
     */
    private void initEvent() {
        mUserHomeProfileFragment = UserHomeProfileFragment.newInstance(userId, isNoLogin);
        mUserHomeProfileFragment.setOnLoadCompleteListener(new UserHomeProfileFragment.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete() {
                isUserProfileLoadComplete = true;
                checkLoadComplete();
            }
        });
        mFragments.add(mUserHomeProfileFragment);

        // Name and icon come from mUserInfo, which is still unset when init calls this, so both
        // are passed as null.
        mOthersQiuShiFragment = OthersQiuShiFragment.newInstance(userId, mUserInfo == null ? null : mUserInfo.userName, mUserInfo == null ? null : mUserInfo.userIcon);
        // Pages start unselected; the tab listener below marks a page selected when its tab is
        // chosen.
        mOthersQiuShiFragment.setSelected(false);
        mOthersQiuShiFragment.setOnLoadCompleteListener(new OthersQiuShiFragment.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(boolean isUserQiushiEmpty) {
                UserHomeActivity.this.isUserQiushiLoadComplete = true;
                UserHomeActivity.this.isUserQiushiEmpty = isUserQiushiEmpty;
                checkLoadComplete();
            }
        });
        mFragments.add(mOthersQiuShiFragment);

        myQiuYouDynamicFragment = new MyQiuYouDynamicFragment();
        myQiuYouDynamicFragment.setSelected(false);
        myQiuYouDynamicFragment.setOnLoadCompleteListener(new MyQiuYouDynamicFragment.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(boolean isUserDynamicEmpty) {
                isUserDynamicLoadComplete = true;
                UserHomeActivity.this.isUserDynamicEmpty = isUserDynamicEmpty;
                checkLoadComplete();
            }
        });
        // The activity page gets the target uid and a flag saying it is shown inside a user home.
        Bundle bundle = new Bundle();
        bundle.putString("uid", userId);
        bundle.putBoolean("in_user_home", true);
        myQiuYouDynamicFragment.setArguments(bundle);
        mFragments.add(myQiuYouDynamicFragment);

        UserHomePagerAdapter adapter = new UserHomePagerAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(adapter);
        // The offscreen limit equals the page count, so every page is created and loads while the
        // overlay is still up.
        mViewPager.setOffscreenPageLimit(adapter.getCount());

        mTabLayout.setupWithViewPager(mViewPager);

        // Selection recolors the tab's custom text, if it has one, and passes focus to pages that
        // implement IPageFocus. The unselected colors match getTabView's initial colors.
        mTabLayout.addOnTabSelectedListener(new QBTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(QBTabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView itemTv = view.findViewById(android.R.id.text1);
                    itemTv.setTextColor(UIHelper.isNightTheme() ? 0xFFBC7B1B : 0xFFFFBB00);
                }

                int pos = tab.getPosition();
                // Guards against a tab position with no fragment behind it.
                if (mFragments.size() > pos) {
                    Fragment f = mFragments.get(pos);
                    if (f instanceof IPageFocus) {
                        ((IPageFocus) f).setSelected(true);
                    }
                }
            }

            @Override
            public void onTabUnselected(QBTabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView itemTv = view.findViewById(android.R.id.text1);
                    itemTv.setTextColor(UIHelper.isNightTheme() ? 0xFF464752 : 0xFFB8B8B8);
                }

                int pos = tab.getPosition();
                if (mFragments.size() > pos) {
                    Fragment f = mFragments.get(pos);
                    if (f instanceof IPageFocus) {
                        ((IPageFocus) f).setSelected(false);
                    }
                }
            }

            @Override
            public void onTabReselected(QBTabLayout.Tab tab) {

            }
        });
    }

    /**
     * Failures leave the page as it is; the loading overlay still waits for the fragments.
     */
    @Override
    public void getPersonalInfoFailed() {

    }

    @Override
    public void getPersonalStatisticsSucc(UserStatistics info) {
        // Counts go straight to the header holder.
        mHolder.updatePersonalStatistic(info);
    }

    @Override
    public void getPersonalStatisticsFailed() {

    }

    /**
     * Load flags set by the three fragment callbacks. isCompleted makes the page choice happen
     * only once.
     */
    private boolean isUserProfileLoadComplete;
    private boolean isUserQiushiLoadComplete;
    private boolean isUserDynamicLoadComplete;
    private boolean isUserQiushiEmpty;
    private boolean isUserDynamicEmpty;
    private boolean isCompleted;
    private int type;

    /**
     * Once all three fragments have loaded, picks the starting page and removes the overlay. When
     * opened from origin index 1 the order is activity, posts, profile; otherwise posts, activity,
     * profile. For example, posts empty and activity non-empty selects page 2 in either order. Any
     * later callback returns at once.
     */
    private void checkLoadComplete() {
        if (isCompleted) {
            return;
        }
        if (isUserProfileLoadComplete && isUserQiushiLoadComplete && isUserDynamicLoadComplete) {
            isCompleted = true;

            if (TextUtils.equals(mFrom, FANS_ORIGINS[1])) {
                if (!isUserDynamicEmpty) {
                    mViewPager.setCurrentItem(2, false);
                } else if (!isUserQiushiEmpty) {
                    mViewPager.setCurrentItem(1, false);
                } else {
                    mViewPager.setCurrentItem(0, false);
                }
            } else {
                if (!isUserQiushiEmpty) {
                    mViewPager.setCurrentItem(1, false);
                } else if (!isUserDynamicEmpty) {
                    mViewPager.setCurrentItem(2, false);
                } else {
                    mViewPager.setCurrentItem(0, false);
                }
            }
            // The overlay is left alone once the activity is finishing.
            if (!isFinishing()) {
                mLoadingContent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the toolbar views and pager, registers this activity as the nav layout's scroll
     * listener and starts with white icons for the transparent toolbar.
     */
    private void initWidget() {
        toolbar = findViewById(R.id.toolbar);
        mUserHomeNavLayout = findViewById(R.id.user_home_nav_layout);
        mUserHomeNavLayout.setOnScrollHeaderListener(this);
        mLoadingContent = findViewById(R.id.loading_content);
        mLoadingView = findViewById(R.id.loading);
        // The loading image's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        mLoadingAnimation = (AnimationDrawable) mLoadingView.getDrawable();
        userTitle = findViewById(R.id.user_info_title);
        ivUserAvatar = findViewById(R.id.iv_user_home_avatar);
        toolbarDivider = findViewById(R.id.toolbar_divider);
        reback = findViewById(R.id.reback);
        choice = findViewById(R.id.choice);
        followContainer = findViewById(R.id.actionbar_follow_container);
        // Hidden until showHeader reveals it on another user's page.
        followContainer.setVisibility(View.GONE);
        operationFollow = findViewById(R.id.actionbar_follow);
        operationFollow.setOnClickListener(new ActionbarOpClickListener());
        reback.setImageResource(R.drawable.ic_back_operation_white);
        choice.setImageResource(R.drawable.icon_more_white);
        mTabLayout = findViewById(R.id.user_home_indicator);
        mViewPager = findViewById(R.id.user_home_viewpager);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the slide-out-to-right exit that mirrors launch's entry.
        overridePendingTransition(R.anim.anim_no, R.anim.slide_out_to_right);
    }

    /**
     * Serves the shared fragment list by position. The page count comes from TITLES, not from the
     * list, so the list must hold at least as many fragments as there are titles.
     */
    public final class UserHomePagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> mFragments;

        public UserHomePagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.mFragments = fragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public Fragment getItem(int arg0) {
            LogUtil.e("arg0====" + arg0);
            // Returns the prebuilt fragment; FragmentPagerAdapter calls this only when it has no
            // fragment for that position yet.
            return mFragments.get(arg0);
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        /**
         * Inflates a tab view with the title and the unselected color. The text is set only when
         * the layout has text1 and the position has a title.
         */
        public View getTabView(int position) {
            View view = LayoutInflater.from(UserHomeActivity.this).inflate(R.layout.item_qiuyou_tab, mTabLayout, false);
            TextView itemTv = view.findViewById(android.R.id.text1);
            if (itemTv != null && TITLES.length > position) {
                itemTv.setText(TITLES[position]);
                itemTv.setTextColor(UIHelper.isNightTheme() ? 0xFF464752 : 0xFFB8B8B8);
            }
            return view;
        }
    }

    /**
     * 头像发生改变广播接收器
     */
    private class UserInfoIconChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // onResume reads this flag on the next resume; the refetch runs now, through the same
            // listener callbacks.
            iconHasChanged = true;
            if (personalListener != null) {
                personalListener.startGetPersonalInfo();
            }
        }

    }

    /**
     * Shows a confirm dialog with the message in the primary text color. It returns without
     * showing when the message or either button text is empty, or the cancel listener is null.
     */
    private void buildDialog(String message, String confirmText, String cancelText, DialogInterface.OnClickListener cancleListener, DialogInterface.OnClickListener confirmListener) {
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(confirmText) || TextUtils.isEmpty(cancelText) || cancleListener == null || cancleListener == null) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(message);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primaryText)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The positive button takes the third argument's text and the fourth argument's listener;
        // the negative button takes the fourth text argument and the fifth listener. Callers pass
        // the keep-following text and its dismiss listener first.
        AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(true).setMessage(builder).setPositiveButton(confirmText, cancleListener).setNegativeButton(cancelText, confirmListener).create();
        dialog.show();
    }

    /**
     * Runs the follow, unfollow or message action chosen by functionType. Without a login every
     * click leads to login instead.
     */
    class RelationShipClickListener implements View.OnClickListener {

        public int functionType;

        @Override
        public void onClick(View v) {
            if (isNoLogin) {
                LoginPermissionClickDelegate.startLoginActivity(UserHomeActivity.this, LOGIN_REQUEST_CODE);
            } else {
                if (functionType == FUNCTION_TYPE_FAN) {//关注
                    if (null != mUserInfo) {
                        // A suspended or closed target blocks the follow with a toast. If the info
                        // has not loaded yet, the follow is sent anyway.
                        if (mUserInfo.isSuspended()) {
                            ToastAndDialog.makeNegativeToast(v.getContext(), getResources().getString(R.string.user_suspended_function_disable)).show();
                            return;
                        }
                        if (mUserInfo.isClosed()) {
                            ToastAndDialog.makeNegativeToast(v.getContext(), getResources().getString(R.string.user_close_function_disable)).show();
                            return;
                        }
                    }
                    // The only caller of fan; shake time and count are sent as 0.
                    fan(0, 0);
                } else if (functionType == FUNCTION_TYPE_FAN_CANCEL) {//取关
                    DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Asks for confirmation first, then sends the same unfollow request as
                            // action 7.
                            String url = String.format(Constants.REL_UNFOLLOW, QsbkApp.getLoginUserInfo().userId);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("uid", userId);
                            httpRequest(Constants.REL_UNFOLLOW + Relationship.FRIEND.toString(), url, map, "正在取消关注,请稍后...");
                            dialog.cancel();
                        }

                    };
                    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    };
                    buildDialog("确认取消关注TA？", "再想想", "取消关注", cancelListener, confirmListener);
                } else if (functionType == FUNCTION_TYPE_SEND_MESSAGE) {//私信
                    // Messages open only for mutual followers, and this reads mUserInfo without a
                    // null check. Other relationships do nothing here.
                    if (Relationship.FRIEND == mUserInfo.relationship) {//互相关注
                        String comeFrom;
                        // The launch's chat source is forwarded only when present and the page was
                        // not opened from the friends fragment.
                        if (!TextUtils.isEmpty(UserHomeActivity.this.comeFrom) && !fromQiuyouFragment) {
                            comeFrom = UserHomeActivity.this.comeFrom;
                        } else {
                            comeFrom = null;
                        }
                        ConversationActivity.launch(UserHomeActivity.this, mUserInfo, comeFrom, false);
                    }
                }
            }

        }

    }

    /**
     * The toolbar follow button's handler. It reads the action from the button's bindOperateType,
     * so values other than 10001 must follow the FUNCTION_TYPE_* codes.
     */
    class ActionbarOpClickListener extends RelationShipClickListener {
        @Override
        public void onClick(View v) {
            if (isNoLogin) {
                LoginPermissionClickDelegate.startLoginActivity(UserHomeActivity.this, LOGIN_REQUEST_CODE);
            } else {
                // 10001 opens the conversation directly, with the same source rule as the header's
                // message button, without the mutual-follow check.
                if (operationFollow.bindOperateType == 10001) {
                    String comeFrom;
                    if (!TextUtils.isEmpty(UserHomeActivity.this.comeFrom) && !fromQiuyouFragment) {
                        comeFrom = UserHomeActivity.this.comeFrom;
                    } else {
                        comeFrom = null;
                    }
                    ConversationActivity.launch(UserHomeActivity.this, mUserInfo, comeFrom, false);
                } else {
                    // Copies the button's type into functionType and reuses the parent's dispatch,
                    // including its login check.
                    functionType = operationFollow.bindOperateType;
                    super.onClick(v);
                }
            }
        }
    }

    /**
     * Sends a follow request for this user, adding the launch's chat source when present. Both
     * follow buttons show loading until httpRequest's callbacks hide them.
     */
    private void fan(int shakeTime, int shakeNum) {
        String url = String.format(Constants.REL_FOLLOW, QsbkApp.getLoginUserInfo().userId);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", userId);
        map.put("shake_time", shakeTime);
        map.put("shake_count", shakeNum);
        if (!TextUtils.isEmpty(comeFrom)) {
            map.put("come_from", comeFrom);
        }
        mHolder.showFollowLoading();
        operationFollow.showLoading();
        httpRequest(Constants.REL_FOLLOW, url, map, "正在关注,请稍后...");
    }

    /**
     * Shared by follow, unfollow and remove-from-blacklist. It posts map to url and, on success,
     * works out the new relationship from the current one, because the request type itself is not
     * stored. It does nothing once the activity is finishing.
     */
    private void httpRequest(String service, String url, Map<String, Object> map, String msg) {
        if (isFinishing())
            return;
        SimpleHttpTask task = new SimpleHttpTask(url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                if (operationFollow != null) {
                    operationFollow.hideLoading();
                }
                mHolder.hideFollowLoading();
                // Success transitions: FRIEND to FAN and FOLLOW_REPLIED or FOLLOW_UNREPLIED to
                // NO_REL are unfollows, the latter two also deleting the chat session; FAN to
                // FRIEND, NO_REL_CHATED to FOLLOW_REPLIED and NO_REL to FOLLOW_UNREPLIED are
                // follows; BLACK to NO_REL is removal from the blacklist.
                if (Relationship.FRIEND == mRelationship) {
                    mRelationship = Relationship.FAN;
                    ToastAndDialog.makePositiveToast(QsbkApp.mContext, "已取消关注", Toast.LENGTH_SHORT).show();
                } else if (Relationship.FOLLOW_REPLIED == mRelationship) {
                    mRelationship = Relationship.NO_REL;
                    ToastAndDialog.makePositiveToast(QsbkApp.mContext, "已取消关注", Toast.LENGTH_SHORT).show();
                    deleteSession();
                } else if (Relationship.FOLLOW_UNREPLIED == mRelationship) {
                    mRelationship = Relationship.NO_REL;
                    ToastAndDialog.makePositiveToast(QsbkApp.mContext, "已取消关注", Toast.LENGTH_SHORT).show();
                    deleteSession();
                } else if (Relationship.FAN == mRelationship) {
                    mRelationship = Relationship.FRIEND;
                    ToastAndDialog.makePositiveToast(QsbkApp.mContext, "你们已经是好友了，点击小纸条聊天吧！", Toast.LENGTH_SHORT).show();
                } else if (Relationship.NO_REL_CHATED == mRelationship) {
                    mRelationship = Relationship.FOLLOW_REPLIED;
                    ToastAndDialog.makePositiveToast(QsbkApp.mContext, "关注成功", Toast.LENGTH_SHORT).show();
                } else if (Relationship.NO_REL == mRelationship) {
                    mRelationship = Relationship.FOLLOW_UNREPLIED;
                    ToastAndDialog.makePositiveToast(QsbkApp.mContext, "关注成功", Toast.LENGTH_SHORT).show();
                } else if (Relationship.BLACK == mRelationship) {
                    mRelationship = Relationship.NO_REL;
                    ToastAndDialog.makePositiveToast(QsbkApp.mContext, "已移出黑名单", Toast.LENGTH_SHORT).show();
                }

                // mUserInfo keeps the locally derived value, set before the server's value below
                // can replace mRelationship.
                if (mUserInfo != null) {
                    mUserInfo.relationship = mRelationship;
                }
                // A "relationship" string in the response overrides the local guess for the views,
                // the broadcast and the cache.
                String relStr = result.optString("relationship");
                if (!TextUtils.isEmpty(relStr)) {
                    mRelationship = Relationship.getRelationShipFromStr(relStr);
                }
                mHolder.refreshRelationshipStatus(mRelationship);
                operationFollow.refreshRelationshipStatus(mRelationship);
                sendBroadcastOfRelationShipChange(mRelationship, userId);
                // Caches the relationship per viewer, keyed by the target's id.
                RelationshipCacheMgr.getInstance(QsbkApp.getLoginUserInfo().userId).putRelationship(userId, mRelationship);

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Loading is always cleared. Every error is toasted except -110.
                mHolder.hideFollowLoading();
                if (operationFollow != null) {
                    operationFollow.hideLoading();
                }
                if (errorCode != -110) {
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, errorMsg, Toast.LENGTH_SHORT).show();
                }
                // Code -110 while the viewer is not yet following offers profile completion
                // through request code 1, with the server message or a default text. No dialog is
                // shown once the activity is finishing.
                if (errorCode == -110 && (Relationship.FAN == mRelationship || Relationship.NO_REL_CHATED == mRelationship || Relationship.NO_REL == mRelationship)) {
                    if (isFinishing())
                        return;
                    new AlertDialog.Builder(UserHomeActivity.this).setTitle(R.string.nearby_pop_title).setMessage(TextUtils.isEmpty(errorMsg) ? "请先完善个人资料!" : errorMsg).setPositiveButton("完善资料", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openInfoCompleteActivity(1);
                            dialog.dismiss();
                        }
                    }).setNegativeButton("再逛逛", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        }) {

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        };
        task.setMapParams(map);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Records the relationship in RelationshipUtil, then broadcasts "QIU_YOU_RELATION_CHANGED"
     * locally with the user id and relationship extras.
     */
    private void sendBroadcastOfRelationShipChange(Relationship relationship, String userId) {
        Intent intent = new Intent("QIU_YOU_RELATION_CHANGED");
        intent.putExtra("userId", userId);
        intent.putExtra("relationship", relationship);
        RelationshipUtil.putRelationship(userId, relationship);
        mLocalBroadcastMgr.sendBroadcast(intent);
    }

    /**
     * Removes this user's chat session by passing the chat manager a locally built message of type
     * 201 that lists the id under "delsession", as if it had been received.
     */
    private void deleteSession() {
        try {
            JSONObject msg = new JSONObject();
            JSONArray del_ids = new JSONArray();
            del_ids.put(0, userId);
            msg.put("delsession", del_ids);
            ChatMsg chatMsg = new ChatMsg(201, msg.toString());
            UserChatManager.getUserChatManager(QsbkApp.getLoginUserInfo().userId, QsbkApp.getLoginUserInfo().token).onMessageReceived(chatMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On the viewer's own page, a changed background is uploaded. On success it becomes the new
     * baseline and is saved into the stored login user. Failures are ignored, so the next stop
     * tries again.
     */
    @Override
    protected void onStop() {
        if (newBg != oldBg && isMe) {
            SimpleHttpTask task = new SimpleHttpTask(Constants.PERSONA_CHANGE_BG, new SimpleCallBack() {
                @Override
                public void onSuccess(JSONObject result) {
                    oldBg = newBg;
                    QsbkApp.getLoginUserInfo().bg = String.valueOf(newBg);
                    QsbkApp.getInstance().setCurrentUserToLocal();
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                }
            });
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("bg", String.valueOf(newBg));
            task.setMapParams(param);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        super.onStop();
    }



}
