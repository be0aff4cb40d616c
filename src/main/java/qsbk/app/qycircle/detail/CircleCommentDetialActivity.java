/*
 * Shows the detail page for one comment on a circle article, together with a toolbar that holds
 * back, share and follow controls. init reads the article, the main comment (or just its id), the
 * reply target and some flags from the launching intent, builds the toolbar, and adds a
 * CircleCommentDetialFragment that receives all of those values. The follow button sends a follow
 * request for the article's author. A success updates the relationship cache and sends a local
 * broadcast, and an error code of -110 offers to open the profile completion page. The toolbar
 * helpers show either the app logo or the author's avatar and name, depending on isAvatarShow and
 * isInAudio.
 */
package qsbk.app.qycircle.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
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
import qsbk.app.model.qarticle.CommentDetialDividBean;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleComment;
import qsbk.app.model.qycircle.ToReplyInfo;
import qsbk.app.utils.CommonCodeUtils;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.QbImageHelper;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

public class CircleCommentDetialActivity extends BaseActionBarActivity {

    public static final String KEY_CIRCLE_ARTICLE = "circleArticle";
    public static final String KEY_CMT_FOR_MAIN = "key_cmt_for_main";
    public static final String KEY_AUTO_SCROLL_TO_COMMENT = "scrollToComment";
    public static final String KEY_CMT_FOR_MAIN_ID = "key_cmt_for_main_id";
    /**
     * Only launch writes this extra. init falls back to FROM_CIRCLE_NOTIFICATION when it is
     * absent, so activities started through launchFromNotification run in notification mode.
     */
    private static final String FROM_KEY = "circle_from_key";
    public static final String KEY_REPLY_INFO = "replyInfo";
    public static final String KEY_SHOW_KEYBOARD = "showKeyboard";
    public static final int FIRST_PAGE = 1;
    public static final String KEY_ARTICLE_ID = "circleArticleId";
    public static final int FROM_CIRCLE_ARTICLE = 1;
    public static final int FROM_CIRCLE_NOTIFICATION = 2;
    public static final String KEY_FROM_TOPIC = "fromTopic";

    protected Window dialogWindow;
    private TextView mTitle;//栏目名字
    protected boolean mFromTopic = true;
    protected String mArticleId = null;
    protected boolean mAutoScrollToComment = true;
    private CircleArticle article;//circle  糗事信息
    private CircleComment mainComment;//评论回复的人主评论

    private LoadingButton operationFollow;//关注
    private ImageView more;//分享

    private ImageView mIvLogo;//logo

    /**
     * When true, refreshToolbarStatus shows the app logo and title. When false, it shows the
     * article author's avatar and name, and both of them open the author's home page.
     */
    private boolean isAvatarShow = true;
    CircleCommentDetialFragment mDetialFragment;
    private ToReplyInfo toReplyInfo;

    /**
     * init always overwrites this field, so the initializer value is never what the fragment
     * receives.
     */
    private int mFrom = FROM_CIRCLE_ARTICLE;
    /**
     * Filled from the reply target's commentId when the intent carries a ToReplyInfo.
     */
    private String currentTopCommentId;
    private CircleComment currentTopComment;
    private CommentDetialDividBean allcommentDivid;
    private int order = 2;
    private boolean isGoCurrentComment = false;
    public static final String LOCAL_COMMENT_ID = "-1";
    /**
     * When true, the avatar and title clicks do nothing, the follow button stays hidden, and the
     * avatar is loaded from mediumPicUrl.
     */
    private boolean isInAudio = false;//是否在音频页面

    /**
     * Passes the whole main comment, so init reads the comment id from the object rather than from
     * KEY_CMT_FOR_MAIN_ID.
     */
    public static void launch(Context context, CircleArticle circleArticle, CircleComment commentsBean, int from) {
        Intent intent = new Intent(context, CircleCommentDetialActivity.class);
        intent.putExtra(KEY_CIRCLE_ARTICLE, circleArticle);
        intent.putExtra(FROM_KEY, from);
        // The cast to Serializable selects the Serializable overload of putExtra for the comment.
        intent.putExtra(KEY_CMT_FOR_MAIN, (Serializable) commentsBean);
        // With CLEAR_TOP, an existing instance of this activity in the task is brought back and
        // every activity above it is cleared, instead of another copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if ((context instanceof Activity) == false) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * article must not be null, because its id is read directly. The main comment travels only as
     * an id, and FROM_KEY is not set.
     */
    public static void launchFromNotification(Context context, CircleArticle article, ToReplyInfo toReplyInfo, String mainCmtId) {
        Intent intent = new Intent(context, CircleCommentDetialActivity.class);
        intent.putExtra(KEY_ARTICLE_ID, article.id);
        intent.putExtra(KEY_CIRCLE_ARTICLE, article);
        intent.putExtra(KEY_REPLY_INFO, toReplyInfo);
        intent.putExtra(KEY_CMT_FOR_MAIN_ID, mainCmtId);
        intent.putExtra(KEY_SHOW_KEYBOARD, false);
        if ((context instanceof Activity) == false) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * This must run after initWidget, because the null checks depend on the views that initWidget
     * looks up. init calls the two methods in that order.
     */
    protected void initListener() {
        if (more != null) {
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.openShareDialog(CircleCommentDetialActivity.this, 1,
                            article, "type_share");
                }
            });
        }

        if (operationFollow != null) {
            operationFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The follow URL is filled with the logged-in user's id, while the uid
                    // parameter is the article author's id.
                    if (QsbkApp.isUserLogin()) {
                        String url = String.format(Constants.REL_FOLLOW, QsbkApp.getLoginUserInfo().userId);
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("uid", article.user.userId);
                        params.put("shake_time", 0);
                        params.put("shake_count", 0);
                        // The loading state is shown here and shown again in the task's
                        // onPreExecute.
                        operationFollow.showLoading();
                        httpRequest(article.user.userId, url, params, "正在关注,请稍后...");

                    } else {
                        // A user who is not logged in is sent to the login screen and no request
                        // is made.
                        LoginPermissionClickDelegate.startLoginActivity(CircleCommentDetialActivity.this, 8194);
                    }
                }
            });
        }
    }

    /**
     * The support action bar's own title is turned off, so the custom title TextView is the only
     * title on screen.
     */
    protected void initWidget() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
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
        mTitle.setText("评论详情");
        operationFollow = findViewById(R.id.follow);
        more = findViewById(R.id.more);

    }

    @Override
    public void finish() {
        // When this activity is the only one in its task, for example after a start with NEW_TASK
        // from a non-Activity context, MainActivity is opened first so that closing this page does
        // not leave the app.
        if (isTaskRoot()) {
            Intent intent = new Intent(CircleCommentDetialActivity.this, MainActivity.class);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides the follow button when there is no article or the author name is empty or "Guest".
     * This code reads article.user without a null check.
     */
    private void refreshRelationship() {
        if (article == null
                || TextUtils.isEmpty(article.user.userName)
                || "Guest".equals(article.user.userName)) {
            operationFollow.setVisibility(View.GONE);
            return;
        }
        if (QsbkApp.isUserLogin()) {
            // The relationship is looked up in three steps: the cache keyed by the logged-in user,
            // then the string stored by RelationshipUtil, then the relationship carried on the
            // article's user.
            Relationship relationship = RelationshipCacheMgr.getInstance(QsbkApp.getLoginUserInfo().userId)
                    .getRelationship(article.user.userId);

            if (relationship == null) {
                String relStr = RelationshipUtil.getRelationShip(article.user.userId);
                if (!TextUtils.isEmpty(relStr)) {
                    relationship = Relationship.getRelationShipFromStr(relStr);
                } else {
                    relationship = article.user.relationship;
                }
            }
            // Follow is offered only when the relationship is NO_REL or FAN and the author is not
            // the logged-in user. A null relationship hides the button.
            if (relationship != null &&
                    (TextUtils.equals(relationship.getRelationship(), Relationship.NO_REL.getRelationship())
                            || TextUtils.equals(relationship.getRelationship(), Relationship.FAN.getRelationship()))
                    && !TextUtils.equals(QsbkApp.getLoginUserInfo().userId, article.user.userId)) {
                operationFollow.setVisibility(View.VISIBLE);
            } else {
                operationFollow.setVisibility(View.GONE);
            }
        } else {
            // Logged-out users still see the button, and clicking it leads to login.
            operationFollow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 添加关注
     *
     * @param userId   被关注人的id
     * @param progress 进度指示
     */
    private void httpRequest(final String userId, final String url,
                             final Map<String, Object> params, String progress) {
        SimpleHttpTask task = new SimpleHttpTask(url, new SimpleCallBack() {

            @Override
            public void onSuccess(JSONObject response) {
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "关注成功", Toast.LENGTH_SHORT).show();
                // An empty or missing "relationship" field leaves relationshipGot null, and that
                // null is still broadcast and stored in the cache.
                String relationshipStr = response.optString("relationship");
                Relationship relationshipGot = null;
                if (!TextUtils.isEmpty(relationshipStr)) {
                    relationshipGot = Relationship
                            .getRelationShipFromStr(relationshipStr);
                }
                sendBroadcastOfRelationShipChange(relationshipGot, userId);
                RelationshipCacheMgr.getInstance(QsbkApp.getLoginUserInfo().userId).putRelationship(userId, relationshipGot);
                operationFollow.hideLoading();
                operationFollow.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int errorCode, String errorInfo) {
                operationFollow.hideLoading();
                // Any error code other than -110 only produces a toast. A code of -110 instead
                // opens a dialog whose positive button launches InfoCompleteActivity.
                if (errorCode != -110) {
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, errorInfo,
                            Toast.LENGTH_SHORT).show();
                } else if (errorCode == -110) {
                    // This checks this activity before showing a dialog; a finishing activity
                    // suppresses the dialog.
                    if (CircleCommentDetialActivity.this.isFinishing()) return;
                    AlertDialog.Builder b = new AlertDialog.Builder(CircleCommentDetialActivity.this)
                            .setTitle(R.string.nearby_pop_title)
                            .setMessage(TextUtils.isEmpty(errorInfo) ? "请先完善个人资料!" : errorInfo)
                            .setPositiveButton("完善资料", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    InfoCompleteActivity.launch(CircleCommentDetialActivity.this, 1);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("再逛逛", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    b.show();
                }
            }
        }) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Loading is shown from onPreExecute, so the spinner appears whenever the task
                // starts, whatever the caller has done.
                operationFollow.showLoading();
            }
        };
        task.setMapParams(params);
        // The task runs on the shared thread pool rather than a serial executor, so it does not
        // wait behind other queued tasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stores the new relationship through RelationshipUtil before it broadcasts. That is the same
     * store refreshRelationship falls back to when the cache manager has no entry.
     */
    private void sendBroadcastOfRelationShipChange(Relationship relationship, String userId) {
        Intent intent = new Intent("QIU_YOU_RELATION_CHANGED");
        intent.putExtra("userId", userId);
        intent.putExtra("relationship", relationship);
        RelationshipUtil.putRelationship(userId, relationship);
        // The broadcast is sent through the application context's LocalBroadcastManager, so it
        // stays inside the app process.
        LocalBroadcastManager.getInstance(QsbkApp.mContext).sendBroadcast(intent);
    }


    @Override
    protected void setThemeOnCreate() {
        // The theme is chosen here because it has to be applied before the content view is
        // inflated.
        setTheme(UIHelper.isNightTheme() ? R.style.AppTheme_Base_Night : R.style.AppTheme_Base);
    }


    @Override
    protected int getContentViewId() {
        return R.layout.activity_single_circle;
    }

    @Override
    protected String getCustomTitle() {
        // Returning null leaves the title to the custom toolbar that initWidget configures.
        return null;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        Intent intent = getIntent();
        //获取详情
        article = (CircleArticle) intent.getSerializableExtra(KEY_CIRCLE_ARTICLE);
        mainComment = (CircleComment) intent.getSerializableExtra(KEY_CMT_FOR_MAIN);

        // Takes the id from the comment object when one was passed, as launch does. Otherwise it
        // uses the id extra, as launchFromNotification does. Either value can be null.
        String mainCommentId = mainComment == null ? intent.getStringExtra(KEY_CMT_FOR_MAIN_ID) : mainComment.id;
        mFrom = intent.getIntExtra(FROM_KEY, FROM_CIRCLE_NOTIFICATION);
        // The article's own id wins over the KEY_ARTICLE_ID extra. The extra is used only when no
        // article object came with the intent.
        if (article != null) {
            mArticleId = article.id;
        } else {
            mArticleId = intent.getStringExtra(KEY_ARTICLE_ID);
        }
        // The defaults here are false, while the field initializers are true, so an intent without
        // these extras turns both features off.
        mAutoScrollToComment = intent.getBooleanExtra(KEY_AUTO_SCROLL_TO_COMMENT, false);

        toReplyInfo = (ToReplyInfo) intent.getSerializableExtra(KEY_REPLY_INFO);
        if (toReplyInfo != null) {
            currentTopCommentId = toReplyInfo.commentId;
        }

        mFromTopic = intent.getBooleanExtra(KEY_FROM_TOPIC, false);
        initWidget();
        initListener();
        // After the activity is recreated, the fragment manager has already restored the fragment
        // into this container, so it is reused instead of a second one being added.
        mDetialFragment = (CircleCommentDetialFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (mDetialFragment == null) {
            mDetialFragment = CircleCommentDetialFragment.newInstance(article, mArticleId, mainComment,
                    mainCommentId, mFrom, mAutoScrollToComment, toReplyInfo, mFromTopic);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment, mDetialFragment);
            // Committing with state loss allowed avoids an IllegalStateException if the activity's
            // state has already been saved. The cost is that this transaction could be lost in
            // that case.
            transaction.commitAllowingStateLoss();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("QIU_YOU_RELATION_CHANGED");
        filter.addAction("action_qb_logtou");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * refreshRelationship runs first, but the logo branch and the audio check below can hide the
     * follow button again afterwards. The avatar branch needs a non-null article.
     */
    private void refreshToolbarStatus() {
        refreshRelationship();
        mIvLogo.setVisibility(View.VISIBLE);
        if (isAvatarShow) {
            //移除事件接口,点击事件有作用区域的点击事件
            mTitle.setText("糗事百科");
            mIvLogo.setImageResource(R.drawable.ic_logo_small);
            // Clearing these listeners removes the author-page clicks that the avatar branch may
            // have attached earlier.
            mIvLogo.setOnClickListener(null);
            mTitle.setOnClickListener(null);
            CommonCodeUtils.showAvatarJewelry(mIvLogo, (BaseUserInfo) null);
            operationFollow.setVisibility(View.GONE);
        } else {
            // Loads the medium user icon URL first. In audio mode this is replaced by the user's
            // mediumPicUrl.
            FrescoImageloader.displayAvatar(mIvLogo, QbImageHelper.absoluteUrlOfMediumUserIcon(article.user));
            if (isInAudio) {
                FrescoImageloader.displayAvatar(mIvLogo, article.user.mediumPicUrl);
            }
            CommonCodeUtils.showAvatarJewelry(mIvLogo, article.user);

            mTitle.setText(article.user.userName);
            mIvLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //在音频页则无点击事件
                    if (isInAudio) {
                        return;
                    }
                    UserHomeActivity.launch(CircleCommentDetialActivity.this, article.user.userId, UserHomeActivity.FANS_ORIGINS[1]);
                }
            });
            mTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //在音频页则无点击事件
                    if (isInAudio) {
                        return;
                    }
                    UserHomeActivity.launch(CircleCommentDetialActivity.this, article.user.userId, UserHomeActivity.FANS_ORIGINS[1]);
                }
            });
        }
        if (null != operationFollow && isInAudio) {
            operationFollow.setVisibility(View.GONE);
        }
    }

    /**
     * Delegates only while the fragment is attached, because the fragment's method needs it to be
     * part of this activity.
     */
    public void goOriginArticlePage() {
        if(null != mDetialFragment && mDetialFragment.isAdded()){
            mDetialFragment.goOriginArticlePage();
        }
    }
}
