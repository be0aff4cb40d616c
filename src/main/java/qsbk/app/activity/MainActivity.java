/*
 * Hosts the app's main tabs. onCreate builds one bottom-bar label per TABS entry. Every tab
 * switch, whether from a label tap, launch or a new intent, ends in gotoTab. gotoTab adds a tab's
 * fragment on its first visit and after that only shows and hides fragments found by their tag. A
 * quick-comment bar is driven by bus events and HandleComment. The splash ad manager is told the
 * screen exists from onCreate until onDestroy.
 */
package qsbk.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.business.quickcomment.QuickCommentManager;
import qsbk.app.common.input.BottomOperateHelper;
import qsbk.app.common.input.HandleComment;
import qsbk.app.common.input.IInputState;
import qsbk.app.common.input.OnCommentSubmitLitener;
import qsbk.app.common.otto.RxBusReceiver;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.im.ImmessageFragment;
import qsbk.app.live.ui.list.LiveTabFragment;
import qsbk.app.me.MyProfileFragment;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.qarticle.QiushiListFragment;
import qsbk.app.qycircle.base.QiuyouCircleFragment;
import qsbk.app.utils.CircleCommentDataManager;
import qsbk.app.utils.CommentDataManager;
import qsbk.app.utils.SharePreferenceUtils;
import qsbk.app.utils.SplashAdManager;
import qsbk.app.utils.ToastAndDialog;

/**
 * The main screen: a bottom bar of tabs, each hosting its part's fragment.
 */
@com.alibaba.android.arouter.facade.annotation.Route(path = qsbk.app.core.arouter.ARouterConstants.Path.Home.TAB)
public class MainActivity extends FragmentActivity {

    /**
     * Tab names serve as TABS keys, as fragment tags and as the values the selected_tab extra
     * carries.
     */
    public static final String TAB_QIUSHI = "tab_qiushi";
    public static final String TAB_QIUYOUCIRCLE = "tab_qiuyoucircle";
    public static final String TAB_LIVE = "tab_live";
    public static final String TAB_MESSAGE = "tab_message";
    public static final String TAB_ME = "tab_me";
    public static final String KEY_SELECTED_TAB = "selected_tab";
    /**
     * A sub-tab index for tabs that implement SubTabHost; -1 or a missing extra means no sub-tab
     * is chosen.
     */
    public static final String KEY_SUB_INDEX = "sub_index";

    /**
     * Tab name to its label and fragment, in bar order.
     */
    private static final Map<String, Object[]> TABS = new LinkedHashMap<>();

    static {
        // Each value holds the label string resource at index 0 and the fragment class at index 1;
        // onCreate and gotoTab cast them by these positions.
        TABS.put(TAB_QIUSHI, new Object[]{R.string.main_tab_qiushi, QiushiListFragment.class});
        TABS.put(TAB_QIUYOUCIRCLE, new Object[]{R.string.main_tab_circle, QiuyouCircleFragment.class});
        TABS.put(TAB_LIVE, new Object[]{R.string.main_tab_live, LiveTabFragment.class});
        TABS.put(TAB_MESSAGE, new Object[]{R.string.main_tab_message, ImmessageFragment.class});
        TABS.put(TAB_ME, new Object[]{R.string.main_tab_me, MyProfileFragment.class});
    }

    /**
     * Filled in onCreate with one label per tab, under the same names used in TABS.
     */
    private final Map<String, TextView> mTabViews = new LinkedHashMap<>();
    /**
     * Null until the first gotoTab; handleIntent falls back to it when the intent names an unknown
     * tab.
     */
    private String mCurrentTab;
    private View mBottomInputView;
    private View mAboveBottomInputView;
    private BottomOperateHelper mBottomOperateHelper;
    private HandleComment mHandleComment;

    /**
     * A tab fragment with tabs of its own gets the index that gotoTab asks for.
     */
    public interface SubTabHost {
        void selectSubTab(int index);
    }

    /**
     * When an instance already exists in the task, CLEAR_TOP with SINGLE_TOP brings it to the
     * front and removes the activities above it. The tab then arrives through onNewIntent instead
     * of on a new screen.
     */
    public static void launch(Context context, String tab, int subIndex) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(KEY_SELECTED_TAB, tab);
        intent.putExtra(KEY_SUB_INDEX, subIndex);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SplashAdManager.instance().setMainActivityLaunched(true);
        // The comment bars read their hot and scrolling words once, so they are fetched as the app shows.
        CommentDataManager.getInstance(this).fetchAll();
        CircleCommentDataManager.getInstance().fetchAll();
        LinearLayout bar = findViewById(R.id.main_tabs);
        for (Map.Entry<String, Object[]> tab : TABS.entrySet()) {
            final String name = tab.getKey();
            TextView view = new TextView(this);
            view.setText((Integer) tab.getValue()[0]);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(getResources().getColorStateList(R.color.main_tab_text));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goTab(name);
                }
            });
            // Zero width with weight 1 gives each label an equal share of the bar.
            bar.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            mTabViews.put(name, view);
        }
        initQuickComment();
        // Must come after the loop, because gotoTab looks up each tab's label in mTabViews and
        // calls a method on it, so a missing label would throw.
        handleIntent(getIntent());
    }

    /**
     * A feed card's quick comment asks (on the bus) for a comment bar for its post; this screen
     * opens its own, as the search page and a user's home do.
     */
    private void initQuickComment() {
        mBottomInputView = findViewById(R.id.ll_main_bottom_content);
        mAboveBottomInputView = findViewById(R.id.v_main_above_bottom);
        // Tapping the area above the bar closes the bar.
        mAboveBottomInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomInput(false);
            }
        });
        mBottomOperateHelper = new BottomOperateHelper();
        mBottomOperateHelper.initView(getWindow().getDecorView());
        // All parts of the comment bar start hidden until an event asks for them.
        mBottomOperateHelper.hideAll();
        mHandleComment = new HandleComment(this, mBottomOperateHelper);
        mHandleComment.setStatisticMode("list");
        mHandleComment.setInputStateListener(new IInputState() {
            @Override
            public void hide() {
                showBottomInput(false);
            }

            @Override
            public void show() {
                showBottomInput(true);
            }
        });
        RxBusUtils.receive(this, RxBusUtils.Tag.BUS_EVENT_LIST_QUICK_COMMENT_CLICK_SHOW_OR_HIDE, new RxBusReceiver<Object>() {
            @Override
            public void receive(Object object) {
                // Only the screen the user looks at opens its bar.
                if (!hasWindowFocus()) {
                    return;
                }
                // A Boolean shows or hides the bar. An Article becomes the post being commented on
                // and opens the bar. Any other payload is ignored.
                if (object instanceof Boolean) {
                    showBottomInput((Boolean) object);
                } else if (object instanceof Article) {
                    mHandleComment.setCurArticle((Article) object);
                    showBottomInput(true);
                }
            }
        });
        mHandleComment.setOnCommentSubmitLitener(new OnCommentSubmitLitener<Comment>() {
            @Override
            public void preSubmit(Comment oldComment, Comment newComment) {
                // The bar closes as soon as the comment is sent, before the reply arrives.
                showBottomInput(false);
            }

            @Override
            public void succes(JSONObject jsonObject) {
                // Without a current post the success reply is dropped. Otherwise the new comment
                // is stored under the post's id and a success event is posted on the bus.
                if (mHandleComment.getCurArticle() != null) {
                    Comment comment = Comment.newInstance(jsonObject, mHandleComment.getCurArticle().id);
                    QuickCommentManager.getInstance().saveComment(mHandleComment.getCurArticle().id, comment);
                    RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_LIST_QUICK_COMMENT_SUCCESS, new Object());
                }
            }

            @Override
            public void fail() {
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "评论失败").show();
            }
        });
    }

    private void showBottomInput(boolean isShow) {
        if (isShow) {
            mBottomInputView.setVisibility(View.VISIBLE);
            mAboveBottomInputView.setVisibility(View.VISIBLE);
            mBottomOperateHelper.getEditText().performClick();
        } else {
            // Hiding first closes the soft keyboard, then every part of the bar, then both views.
            mBottomOperateHelper.hideSoftInput();
            mBottomOperateHelper.hideAll();
            mBottomInputView.setVisibility(View.GONE);
            mAboveBottomInputView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls see these extras and not the ones the screen was
        // created with.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String tab = intent.getStringExtra(KEY_SELECTED_TAB);
        if (TextUtils.isEmpty(tab) || !TABS.containsKey(tab)) {
            // A missing or unknown tab keeps the current tab, or the first tab if none has been
            // shown yet. For example, an unknown name while the live tab is shown stays on the
            // live tab.
            tab = mCurrentTab != null ? mCurrentTab : TAB_QIUSHI;
        }
        gotoTab(tab, intent.getIntExtra(KEY_SUB_INDEX, -1));
        // A "qsjx" push asks by these extras for its collection card; the history lists read them as prefs on this broadcast.
        for (String key : new String[]{"qsjx_articles_need_show", "qsjx_article_need_show"}) {
            // Each flag set in the extras is saved as a true preference and followed by its own
            // broadcast, so when both are set, two broadcasts are sent.
            if (intent.getBooleanExtra(key, false)) {
                SharePreferenceUtils.setSharePreferencesValue(key, true);
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_new_intent"));
            }
        }
    }

    /**
     * A list that finished loading asks to hide the small "new posts" tips; this shell shows none.
     */
    public void requestHideSmallTips(Fragment fragment) {
    }

    public void goTab(String tab) {
        // Passing -1 leaves any sub-tab as it is.
        gotoTab(tab, -1);
    }

    /**
     * Shows a tab, creating its fragment the first time, and passes subIndex (when not -1) to a
     * tab that has tabs of its own. A tab not in this build is ignored.
     */
    public void gotoTab(String tab, int subIndex) {
        if (!TABS.containsKey(tab)) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (String name : TABS.keySet()) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
            if (name.equals(tab)) {
                if (fragment == null) {
                    // The fragment is created from the class in TABS and added with the tab name
                    // as its tag, which is how later calls and getCurrentFragment find it.
                    fragment = Fragment.instantiate(this, ((Class<?>) TABS.get(name)[1]).getName());
                    transaction.add(R.id.main_container, fragment, name);
                } else {
                    // Later visits show the existing fragment again, since switching away only
                    // hides it.
                    transaction.show(fragment);
                }
                // The sub-tab call happens inside the loop, before the commit below.
                if (subIndex >= 0 && fragment instanceof SubTabHost) {
                    ((SubTabHost) fragment).selectSubTab(subIndex);
                }
            } else if (fragment != null) {
                // Every other tab that has already been created is hidden, not removed.
                transaction.hide(fragment);
            }
            // Marks only the chosen label as selected, which its colour state list reads.
            mTabViews.get(name).setSelected(name.equals(tab));
        }
        // commitNow applies the change before returning, so getCurrentFragment sees it. Allowing
        // state loss avoids an exception when this runs after the state was saved.
        transaction.commitNowAllowingStateLoss();
        mCurrentTab = tab;
    }

    public Fragment getCurrentFragment() {
        // Finds the shown tab's fragment by its tag, or returns null before any tab has been
        // shown.
        return mCurrentTab == null ? null : getSupportFragmentManager().findFragmentByTag(mCurrentTab);
    }

    @Override
    protected void onDestroy() {
        // Clears the flag that onCreate set.
        SplashAdManager.instance().setMainActivityLaunched(false);
        super.onDestroy();
    }
}
