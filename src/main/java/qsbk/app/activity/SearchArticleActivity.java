/*
 * Implements an article search screen. Enter or the search icon swaps the content area from a
 * search-history fragment to a results fragment, and an emptied field swaps it back. A bottom
 * comment-input panel is opened and closed by bus events from the result list. init first calls
 * initViews, which builds bottomOperateHelper and handleComment; showBottomInput relies on both
 * for the rest of the activity's life.
 */
package qsbk.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.growingio.android.sdk.collection.GrowingIO;

import org.json.JSONObject;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActivity;
import qsbk.app.business.quickcomment.QuickCommentManager;
import qsbk.app.business.share.shared.SearchHistoryUtil;
import qsbk.app.business.skin.loader.SkinManager;
import qsbk.app.common.input.BottomOperateHelper;
import qsbk.app.common.input.HandleComment;
import qsbk.app.common.input.IInputState;
import qsbk.app.common.input.OnCommentSubmitLitener;
import qsbk.app.common.otto.RxBusReceiver;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.widget.recyclerview.LinearLayoutManagerWithSmoothScroller;
import qsbk.app.fragments.SearchHistoryFragment;
import qsbk.app.fragments.SearchResultFragment;
import qsbk.app.immersion.ImmersionBar;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

public class SearchArticleActivity extends BaseActivity {
    private SearchResultFragment mSearchResultFragment;
    private ImmersionBar mImmersionBar;
    public EditText mNameInputET;
    private ImageView mClearInputIV;
    private View bottomInputView;
    private View aboveBottomInputView;
    private BottomOperateHelper bottomOperateHelper;
    private HandleComment handleComment;
    private LinearLayoutManagerWithSmoothScroller layoutmanager;

    public static void launch(Activity activity) {
        // Passing 0, 0 to overridePendingTransition turns off the enter animation; finish does the
        // same for the exit animation.
        activity.startActivity(new Intent(activity, SearchArticleActivity.class));
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before a content view is installed, so
        // the theme and the no-title feature are applied ahead of super.onCreate.
        setThemeOnCreate();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so that the findViewById calls inside it can reach the views
        // of the layout from getContentViewId.
        init();
    }

    private void init() {
        initViews();

        // A single results fragment is created here and reused by every search; searchArticle only
        // feeds it a new keyword.
        mSearchResultFragment = SearchResultFragment.newInstance();
        mSearchResultFragment.setSelected(true);

        // ADJUST_RESIZE shrinks the layout above the soft keyboard, and STATE_VISIBLE asks for the
        // keyboard to open with the screen.
        mImmersionBar = ImmersionBar.with(this).keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Night mode gets the night status-bar colour with light icons, and day mode gets the
        // normal colour with dark icons.
        if (SkinManager.getInstance().isNightMode()) {
            mImmersionBar.titleBar(toolbar).statusBarColor(R.color.colorPrimaryDark_night).statusBarDarkFont(false).init();
        } else {
            mImmersionBar.titleBar(toolbar).statusBarColor(R.color.colorPrimaryDark).statusBarDarkFont(true, 0.2f).init();
        }
        setSupportActionBar(toolbar);
        if (null != getSupportActionBar())
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        mNameInputET = findViewById(R.id.et_search_input_text);
        // Registers the search field with GrowingIO analytics tracking.
        GrowingIO.getInstance().trackEditText(mNameInputET);
        mClearInputIV = findViewById(R.id.iv_search_clear);
        ImageView searchIV = findViewById(R.id.search);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mNameInputET.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up half triggers the search, so one press searches once.
                // Returning false lets the EditText still handle the key itself.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    searchArticle();
                }
                return false;
            }
        });

        mNameInputET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the text becomes empty, whether typed away or cleared by the clear icon,
                // the icon hides and a new history fragment replaces whatever fragment is showing.
                if (TextUtils.isEmpty(s)) {
                    mClearInputIV.setVisibility(View.GONE);
                    showSearchResult();
                } else {
                    mClearInputIV.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mClearInputIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged above, which hides this icon and brings
                // back the history list.
                mNameInputET.setText("");
            }
        });
        searchIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchArticle();
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("QIU_YOU_RELATION_CHANGED");
        intentFilter.addAction("action_qb_logtou");

        //显示搜索历史
        showSearchResult();

        // The field takes focus and the keyboard opens so the user can type at once.
        mNameInputET.requestFocus();
        UIHelper.showKeyboard(this);
    }

    private void showBottomInput(boolean isShow) {
        // Showing reveals the panel and its overlay, then clicks the helper's edit text so that
        // input becomes active. Hiding closes the soft keyboard and the helper's panels before
        // removing both views. The hide branch has no null check, so it relies on initViews having
        // run.
        if (isShow) {
            bottomInputView.setVisibility(View.VISIBLE);
            aboveBottomInputView.setVisibility(View.VISIBLE);
            if (bottomOperateHelper != null) {
                bottomOperateHelper.getEditText().performClick();
            }
        } else {
            bottomOperateHelper.hideSoftInput();
            bottomOperateHelper.hideAll();
            bottomInputView.setVisibility(View.GONE);
            aboveBottomInputView.setVisibility(View.GONE);
        }
    }

    public void initViews() {
        bottomInputView = this.findViewById(R.id.ll_search_main_bottom_content);
        aboveBottomInputView = this.findViewById(R.id.v_search_main_above_bottom);
        // The overlay above the panel works as a tap-outside area that closes the comment input.
        aboveBottomInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomInput(false);
            }
        });

        bottomOperateHelper = new BottomOperateHelper();
        bottomOperateHelper.initView(this.getWindow().getDecorView());
        // The helper's panels start hidden until a list event asks for them.
        bottomOperateHelper.hideAll();

        handleComment = new HandleComment(this, bottomOperateHelper);
        handleComment.setStatisticMode("list");
        handleComment.setCurFragmentName(SearchResultFragment.class.getSimpleName());
        // HandleComment reports its own visibility changes through this listener, so its panel and
        // this activity's views stay in step.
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

        RxBusUtils.receive(this, RxBusUtils.Tag.BUS_EVENT_LIST_QUICK_COMMENT_CLICK_SHOW_OR_HIDE, new RxBusReceiver<Object>() {
            @Override
            public void receive(Object object) {
                // Events that arrive while this window lacks focus are dropped, so a screen lying
                // on top is not disturbed. A Boolean shows or hides the panel. An Article first
                // becomes the comment target and then opens the panel. Other object types are
                // ignored.
                if (!hasWindowFocus()) return;
                if (object instanceof Boolean) {
                    showBottomInput((Boolean) object);
                } else if (object instanceof Article) {
                    handleComment.setCurArticle((Article) object);
                    showBottomInput(true);
                }
            }
        });

        handleComment.setOnCommentSubmitLitener(new OnCommentSubmitLitener<Comment>() {
            @Override
            public void preSubmit(Comment oldComment, Comment newComment) {
                //处理可见性
                showBottomInput(false);
            }

            @Override
            public void succes(JSONObject jsonObject) {
                // The server JSON becomes a Comment tied to the current article's id and is
                // stored. The success event then lets the list refresh. With no current article,
                // nothing is saved or posted.
                if (handleComment.getCurArticle() != null) {
                    Comment newComment = Comment.newInstance(jsonObject, handleComment.getCurArticle().id);
                    //保存新评论
                    QuickCommentManager.getInstance().saveComment(handleComment.getCurArticle().id, newComment);
                    RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_LIST_QUICK_COMMENT_SUCCESS, new Object());
                }
            }

            @Override
            public void fail() {
                // On failure the user sees a negative toast, and the panel stays closed from
                // preSubmit.
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "评论失败");
            }
        });
    }

    private void showSearchResult() {
        SearchHistoryFragment kongFragment = SearchHistoryFragment.newInstance();
        // A new history fragment replaces the content on every call. commitAllowingStateLoss
        // avoids an exception if the text watcher fires after the activity state has been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_content, kongFragment)
                .commitAllowingStateLoss();
    }

    public void searchArticle() {
        mNameInputET.requestFocus();
        // The input is trimmed, so " cats " searches "cats", and input of only spaces trims to
        // empty and returns without doing anything.
        String key = mNameInputET.getText().toString().trim();
        if (TextUtils.isEmpty(key)) return;

        UIHelper.hideKeyboard(this);
        // The fragment is swapped in before setSearchKeyword, so the keyword reaches the fragment
        // that is being shown. The keyword is also saved to search history in between.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_content, mSearchResultFragment)
                .commitAllowingStateLoss();

        //保存搜索纪录
        SearchHistoryUtil.saveSearchKeyword(key);

        mSearchResultFragment.setSearchKeyword(key);
        // Focus is released after the search so the field stops taking keyboard input until the
        // user taps it again.
        mNameInputET.clearFocus();
    }

    @Override
    protected int getContentViewId() {
        // The base activity uses this layout as the screen's content.
        return R.layout.activity_search_article;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @Override
    public void finish() {
        // The keyboard is hidden before the activity closes, and the exit animation is turned off
        // to match launch.
        UIHelper.hideKeyboard(this);
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        if (mImmersionBar != null) {
            // Releases the ImmersionBar set up in init.
            mImmersionBar.destroy();
        }
        UIHelper.hideKeyboard(this);
        // Closes the comment panel and the helper's soft input while the activity is torn down.
        showBottomInput(false);
        super.onDestroy();
    }
}
