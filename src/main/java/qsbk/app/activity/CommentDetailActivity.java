/*
 * Shows one comment's detail screen by hosting a single SingleArticleFragment. The static launch
 * methods pack the article, comment, optional reply comment, source code and a "go current" flag
 * into the intent. init reads the same keys back, closes the screen if there is no comment, and
 * otherwise installs the fragment at once. Back presses go to the fragment first, and
 * goOriginArticlePage either closes the screen or opens the parent article, depending on the
 * source.
 */
package qsbk.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.io.Serializable;

import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.qarticle.detail.SingleArticle;
import qsbk.app.qarticle.detail.SingleArticleFragment;

/**
 * 单独的评论列表页面
 */
public class CommentDetailActivity extends BaseActionBarActivity {
    /**
     * Values for the "from" extra; only FROM_ARTICLE changes behaviour here, in
     * goOriginArticlePage.
     */
    public static final int FROM_ARTICLE = 1;
    public static final int FROM_NOTIFICATION = 2;
    private SingleArticleFragment currentFragment;
    private Comment mComment;
    private int mFrom;

    /**
     * This overload sets no "reply_comment" or "go_current", so init reads null and false for
     * them.
     */
    public static void launch(Context context, Article article, Comment comment, int from) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("article", article);
        intent.putExtra("comment", (Serializable) comment);
        intent.putExtra("from", from);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    public static void launch(Context context, Article article, Comment comment, int from, Comment repleCmt) {
        // Same as the full overload with openInCurrentList fixed to false.
        launch(context, article, comment, from, repleCmt, false);

    }

    public static void launch(Context context, Article article, Comment comment, int from, Comment repleCmt, boolean openInCurrentList) {
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("article", article);
        intent.putExtra("comment", (Serializable) comment);
        intent.putExtra("reply_comment", (Serializable) repleCmt);
        intent.putExtra("from", from);
        intent.putExtra("go_current", openInCurrentList);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Extra keys must match the ones written by launch.
        mComment = (Comment) intent.getSerializableExtra("comment");
        Article article = (Article) intent.getSerializableExtra("article");
        Comment repComnt = (Comment) intent.getSerializableExtra("reply_comment");
        boolean goCurrent = intent.getBooleanExtra("go_current", false);
        // Defaults to 0 when missing, which matches neither constant, so goOriginArticlePage then
        // launches the article page.
        mFrom = getIntent().getIntExtra("from", 0);
        // The comment is required; without it the screen closes before any fragment is created.
        if (mComment == null) {
            finish();
            return;
        }

        currentFragment = SingleArticleFragment.newInstance(article, mComment, repComnt, 1);
        currentFragment.setGoCurrent(goCurrent);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FragmentTransaction replaced = transaction.replace(R.id.content, currentFragment);
        // Reports the replace to the VdsAgent hook before the commit.
        VdsAgent.onFragmentTransactionReplace(transaction, R.id.content, currentFragment, replaced);
        // Commits synchronously, so currentFragment is attached when init returns, and does not
        // throw if state was already saved.
        replaced.commitNowAllowingStateLoss();
    }

    public void goOriginArticlePage() {
        // When opened from an article, that article is already underneath, so finishing returns to
        // it.
        if (mFrom == FROM_ARTICLE) {
            finish();
        } else {
            SingleArticle.launch(this, mComment.articleId);
        }
    }

    @Override
    public void onBackPressed() {
        if (currentFragment != null) {
            // True means the fragment consumed the back press.
            if (currentFragment.onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_comment_detail;
    }

    @Override
    protected boolean needNewActionBar() {
        return true;
    }

    @Override
    protected CharSequence getCustomTitle() {
        return "评论详情";
    }
}
