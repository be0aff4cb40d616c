/*
 * Shows one circle article in a screen of its own. It reads either a serialized article or just
 * its id from the launching intent, along with the scroll, keyboard, reply and from-topic flags.
 * It builds the toolbar and adds a CircleArticleFragment, which renders the article and its
 * comments. The toolbar's follow button is driven by refreshRelationship. Tapping it posts a
 * follow request whose success caches and locally broadcasts the new relationship. A receiver
 * registered in init and unregistered in onDestroy re-runs refreshToolbarStatus whenever either of
 * its two actions arrives, including the broadcast this activity sends itself after following.
 */
package qsbk.app.qycircle.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.business.share.ShareUtils;
import qsbk.app.business.share.shared.RelationshipUtil;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.widget.button.LoadingButton;
import qsbk.app.core.AsyncTask;
import qsbk.app.im.RelationshipCacheMgr;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.me.userhome.UserHomeActivity;
import qsbk.app.me.userhome.edit.InfoCompleteActivity;
import qsbk.app.model.common.Relationship;
import qsbk.app.model.me.BaseUserInfo;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.ToReplyInfo;
import qsbk.app.utils.CommonCodeUtils;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.QbImageHelper;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

public class CircleArticleActivity extends BaseActionBarActivity {
    public static final int FIRST_PAGE = 1;
    public static final String LOCAL_COMMENT_ID = "-1";
    public static final String KEY_ARTICLE_ID = "circleArticleId";
    public static final String KEY_REPLY_INFO = "replyInfo";
    public static final String KEY_SHOW_KEYBOARD = "showKeyboard";
    public static final String KEY_AUTO_SCROLL_TO_COMMENT = "scrollToComment";
    public static final String KEY_FROM_TOPIC = "fromTopic";
    public static final String KEY_CIRCLE_ARTICLE = "circleArticle";

    public static final String DRAFT_COMMENT = "draftCircleCommentContent";
    private static final int REQUEST_IMG = 101;
    protected static final long AUTO_SAVE_INTERVAL = 60 * 1000;
    private LoadingButton operationFollow;
    private ImageView more;
    public CircleArticle article;
    CircleArticleFragment mCircleArticleFragment;
    private ImageView mIvLogo;
    private TextView mTitle;

    /**
     * Opens by id only, so the fragment must fetch the article itself. NEW_TASK is added for
     * non-Activity contexts because Android refuses to start an activity from them without it.
     */
    public static void launch(Context context, String articleId, boolean showKeyboard) {
        Intent intent = new Intent(context, CircleArticleActivity.class);
        intent.putExtra(KEY_ARTICLE_ID, articleId);
        intent.putExtra(KEY_SHOW_KEYBOARD, showKeyboard);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Passes the whole article serialized, so the screen can render before any fetch. CLEAR_TOP
     * reuses an existing instance of this activity in the task instead of stacking another.
     */
    public static void launch(Context context, CircleArticle article, boolean showKeyboard) {
        Intent intent = new Intent(context, CircleArticleActivity.class);
        intent.putExtra(KEY_CIRCLE_ARTICLE, article);
        intent.putExtra(KEY_SHOW_KEYBOARD, showKeyboard);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Used from a notification: it sends only the article id plus the reply target. It forces
     * keyboard off and scroll-to-comment on, so the reply in question is brought into view.
     */
    public static void launchFromNotification(Context context, CircleArticle article, ToReplyInfo toReplyInfo) {
        Intent intent = new Intent(context, CircleArticleActivity.class);
        intent.putExtra(KEY_ARTICLE_ID, article.id);
        intent.putExtra(KEY_REPLY_INFO, toReplyInfo);
        intent.putExtra(KEY_SHOW_KEYBOARD, false);
        intent.putExtra(KEY_AUTO_SCROLL_TO_COMMENT, true);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Full variant: the fromTopic flag is forwarded to the fragment, which passes it on to the
     * header cell it builds.
     */
    public static void launch(Context context, CircleArticle article, boolean showKeyboard, boolean scrollToComment, boolean fromTopic) {
        Intent intent = new Intent(context, CircleArticleActivity.class);
        intent.putExtra(KEY_CIRCLE_ARTICLE, article);
        intent.putExtra(KEY_AUTO_SCROLL_TO_COMMENT, scrollToComment);
        intent.putExtra(KEY_SHOW_KEYBOARD, showKeyboard);
        intent.putExtra(KEY_FROM_TOPIC, fromTopic);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_single_circle;
    }

    @Override
    protected String getCustomTitle() {
        return null;
    }

    /**
     * Must run after initWidget, because the views it wires are found there; the null checks
     * silently skip wiring if a view is missing from the layout.
     */
    protected void initListener() {
        if (more != null) {
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareUtils.openShareDialog(CircleArticleActivity.this, 1, article, "type_share");
                }
            });
        }
        if (operationFollow != null) {
            operationFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-out users are sent to login instead of posting. The follow URL
                    // carries the logged-in user's id, while the target user's id travels in the
                    // uid parameter.
                    if (QsbkApp.isUserLogin()) {
                        String rel_follow_url = String.format(Constants.REL_FOLLOW, QsbkApp.getLoginUserInfo().userId);
                        Map<String, Object> params = new HashMap<>();
                        params.put("uid", article.user.userId);
                        params.put("shake_time", 0);
                        params.put("shake_count", 0);
                        operationFollow.showLoading();
                        httpRequest(article.user.userId, rel_follow_url, params, "正在关注,请稍后...");
                    } else LoginPermissionClickDelegate.startLoginActivity(CircleArticleActivity.this, 8194);
                }
            });
        }

    }

    protected void initWidget() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        mIvLogo = findViewById(R.id.iv_logo);
        mTitle = findViewById(R.id.title);
        operationFollow = findViewById(R.id.follow);
        more = findViewById(R.id.more);
        // An id-only launch has no article yet, so isInAudio stays false.
        if (article != null) isInAudio = article.isAudioType();
    }

    @Override
    public void finish() {
        // When this screen is the task's only activity, as after a NEW_TASK launch, MainActivity
        // is started first so leaving the article returns to the app instead of exiting it.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 1 are handed to ShareUtils.doShare, and only once an
        // article is present to share.
        if (requestCode == 1 && article != null) {
            ShareUtils.doShare(resultCode, this, null, article);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration at the end of init; without it the receiver would outlive
        // the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mQiuyouRelationChanged);
        super.onDestroy();
    }

    /**
     * The follow button is hidden when there is no article, or its author has no name or is
     * "Guest". The relationship is taken from the per-user cache, else from the string stored by
     * RelationshipUtil, else from the article's own user data. When logged in, the button shows
     * only for no-relation or fan, and never for one's own article. Logged-out users always see
     * it, so a tap leads to login.
     */
    private void refreshRelationship() {
        if (article == null || TextUtils.isEmpty(article.user.userName) || "Guest".equals(article.user.userName)) {
            operationFollow.setVisibility(View.GONE);
        } else {
            if (QsbkApp.isUserLogin()) {
                Relationship rel = null;
                rel = RelationshipCacheMgr.getInstance(QsbkApp.getLoginUserInfo().userId).getRelationship(article.user.userId);
                if (rel == null) {
                    String cloudRel = RelationshipUtil.getRelationShip(article.user.userId);
                    if (!TextUtils.isEmpty(cloudRel)) {
                        rel = Relationship.getRelationShipFromStr(cloudRel);
                    } else {
                        rel = article.user.relationship;
                    }

                }

                if (rel != null && (TextUtils.equals(rel.getRelationship(), Relationship.NO_REL.getRelationship()) || TextUtils.equals(rel.getRelationship(),
                        Relationship.FAN.getRelationship())) && !TextUtils.equals(QsbkApp.getLoginUserInfo().userId, article.user.userId)) {
                    operationFollow.setVisibility(View.VISIBLE);
                } else {
                    operationFollow.setVisibility(View.GONE);
                }
            } else {
                operationFollow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The userId is captured for the callbacks so the cache and broadcast are keyed by the
     * followed user. On success a toast is shown, the relationship is broadcast and cached, and
     * the button is hidden. A missing relationship string leaves relationship null, which is still
     * cached and broadcast.
     */
    private void httpRequest(final String userId, String url, Map<String, Object> params, String dialogMsg) {
        SimpleHttpTask task = new SimpleHttpTask(url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject data) {
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "关注成功", Toast.LENGTH_SHORT).show();

                String rel = data.optString("relationship");
                Relationship relationship = null;
                if (!TextUtils.isEmpty(rel)) {
                    relationship = Relationship.getRelationShipFromStr(rel);
                }

                sendBroadcastOfRelationShipChange(relationship, userId);
                RelationshipCacheMgr.getInstance(QsbkApp.getLoginUserInfo().userId).putRelationship(userId, relationship);
                operationFollow.hideLoading();
                operationFollow.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                operationFollow.hideLoading();
                // Error -110 gets a dialog offering to complete the profile; every other code
                // shows the server message as a toast.
                if (errorCode != -110) {
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, msg, Toast.LENGTH_SHORT).show();
                } else if (errorCode == -110) {
                    // No dialog when this activity is finishing.
                    if (CircleArticleActivity.this.isFinishing()) {
                        return;
                    }
                    new AlertDialog.Builder(CircleArticleActivity.this).setTitle(R.string.nearby_pop_title)
                            .setMessage(TextUtils.isEmpty(msg) ? "请先完善个人资料!" : msg)
                            .setPositiveButton("完善资料", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openInfoCompleteActivity(1);//1是完善资料按钮进入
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
            protected void onPreExecute() {
                super.onPreExecute();
                operationFollow.showLoading();
            }
        };
        task.setMapParams(params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stores the relationship in RelationshipUtil, the second source refreshRelationship consults.
     * It then broadcasts locally, which also reaches this activity's own receiver and refreshes
     * its toolbar.
     */
    private void sendBroadcastOfRelationShipChange(Relationship rel, String otherId) {
        Intent intent = new Intent("QIU_YOU_RELATION_CHANGED");
        intent.putExtra("userId", otherId);
        intent.putExtra("relationship", rel);
        RelationshipUtil.putRelationship(otherId, rel);
        //关注后通知好友关系变化
        LocalBroadcastManager.getInstance(QsbkApp.mContext).sendBroadcast(intent);
    }

    /**
     * 统一入口：完善个人资料。
     *
     * @param from 入口来源
     */
    private void openInfoCompleteActivity(int from) {
        Intent intent = new Intent(this, InfoCompleteActivity.class);
        intent.putExtra("key_from", from);
        startActivity(intent);
    }

    @Override
    protected void setThemeOnCreate() {
        // Runs before the content view is inflated, so the night or day style applies to every
        // view in the layout.
        setTheme(UIHelper.isNightTheme() ? R.style.AppTheme_Base_Night : R.style.AppTheme_Base);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // A serialized article takes precedence over the id extra. The keyboard flag stays on the
        // activity, and the fragment is always created with its keyboard argument false.
        Intent intent = getIntent();
        article = (CircleArticle) intent.getSerializableExtra(KEY_CIRCLE_ARTICLE);
        String articleId = article != null ? article.id : intent.getStringExtra(KEY_ARTICLE_ID);
        boolean needScrollToComment = intent.getBooleanExtra(KEY_AUTO_SCROLL_TO_COMMENT, false);
        ToReplyInfo replyInfo = (ToReplyInfo) intent.getSerializableExtra(KEY_REPLY_INFO);
        needScrollToCommentOrShowKeyboard = getIntent().getBooleanExtra(KEY_SHOW_KEYBOARD, false);
        boolean fromTopic = intent.getBooleanExtra(KEY_FROM_TOPIC, false);
        initWidget();
        initListener();
        // The fragment is looked up by its container id first, so a recreated activity reuses the
        // restored fragment instead of adding a second one.
        mCircleArticleFragment = (CircleArticleFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (mCircleArticleFragment == null) {
            mCircleArticleFragment = CircleArticleFragment.newInstance(article, needScrollToComment, articleId, replyInfo, false, fromTopic);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, mCircleArticleFragment).commitAllowingStateLoss();
        }

        // Needs mIvLogo, mTitle and operationFollow, which initWidget has already found.
        refreshToolbarStatus();

        IntentFilter filter = new IntentFilter();
        filter.addAction("QIU_YOU_RELATION_CHANGED");
        filter.addAction("action_qb_logtou");
        LocalBroadcastManager.getInstance(this).registerReceiver(mQiuyouRelationChanged, filter);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    BroadcastReceiver mQiuyouRelationChanged = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshToolbarStatus();
        }
    };
    private boolean isAvatarShow = true;
    protected boolean needScrollToCommentOrShowKeyboard = true;
    private boolean isInAudio = false;

    /**
     * refreshRelationship runs first, but the isAvatarShow branch then decides the final state.
     * With isAvatarShow true, it shows the app logo and title, clears the click listeners, and
     * hides the follow button whatever refreshRelationship chose.
     */
    private void refreshToolbarStatus() {
        refreshRelationship();
        mIvLogo.setVisibility(View.VISIBLE);
        if (isAvatarShow) {
            mTitle.setText("糗事百科");
            mIvLogo.setImageResource(R.drawable.ic_logo_small);
            mIvLogo.setOnClickListener(null);
            mTitle.setOnClickListener(null);
            CommonCodeUtils.showAvatarJewelry(mIvLogo, (BaseUserInfo) null);
            operationFollow.setVisibility(View.GONE);
        } else {
            // This branch shows the author's avatar and name. Audio articles load mediumPicUrl
            // directly, and their clicks are ignored instead of opening the user's home page.
            FrescoImageloader.displayAvatar(mIvLogo, QbImageHelper.absoluteUrlOfMediumUserIcon(article.user));
            if (isInAudio)
                FrescoImageloader.displayAvatar(mIvLogo, article.user.mediumPicUrl); //树洞内部头像一直使用这个url
            CommonCodeUtils.showAvatarJewelry(mIvLogo, article.user);
            mTitle.setText(article.user.userName);
            mIvLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isInAudio) return;
                    UserHomeActivity.launch(CircleArticleActivity.this, article.user.userId, UserHomeActivity.FANS_ORIGINS[1]);
                }
            });
            mTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isInAudio) return;
                    UserHomeActivity.launch(CircleArticleActivity.this, article.user.userId, UserHomeActivity.FANS_ORIGINS[1]);
                }
            });
        }

        if (operationFollow != null) {
            // Audio articles never show the follow button, regardless of the branch above.
            if (isInAudio) operationFollow.setVisibility(View.GONE);
        }

    }

    /**
     * Delegates to the fragment; nothing happens before it is attached.
     */
    public void showKeyboard() {
        if (mCircleArticleFragment != null)
            mCircleArticleFragment.showKeyboard();
    }
}
