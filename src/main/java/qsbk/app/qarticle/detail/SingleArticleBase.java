/*
 * Hosts one SingleArticleFragment in R.id.fragment_container. A subclass either hands a post to
 * showArticle or an id to loadArticle. loadArticle fetches ARTICLE_DETAIL plus the id, parses the
 * post and calls showArticle, or toasts and closes the page. Back presses go to the shown fragment
 * first.
 */
package qsbk.app.qarticle.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.R;
import qsbk.app.activity.base.ScreenShotListenerActivity;
import qsbk.app.common.exception.CytatroException;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.core.AsyncTask;
import qsbk.app.model.qarticle.Article;
import qsbk.app.utils.ToastAndDialog;

/**
 * A screen showing one post's detail page; the post is given, or read from the server by id.
 */
public abstract class SingleArticleBase extends ScreenShotListenerActivity {
    protected Article mArticle;
    protected SingleArticleFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
    }

    /**
     * Reads the post with this id, then shows it.
     */
    protected void loadArticle(String articleId) {
        // With no id there is nothing to fetch, so the page closes at once.
        if (TextUtils.isEmpty(articleId)) {
            finish();
            return;
        }
        new SimpleHttpTask(Constants.ARTICLE_DETAIL + articleId, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // A response that arrives after the page began closing is dropped.
                if (isFinishing()) {
                    return;
                }
                // Accepts both a response wrapped as {"article": {...}} and a bare article object.
                JSONObject json = response.optJSONObject("article");
                try {
                    showArticle(Article.createArticle(json == null ? response : json));
                } catch (CytatroException e) {
                    onLoadFailed(e.getMessage());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!isFinishing()) {
                    onLoadFailed(msg);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void onLoadFailed(String msg) {
        // A missing or empty message falls back to the "article not exist" text.
        ToastAndDialog.makeNegativeToast(this, TextUtils.isEmpty(msg) ? getString(R.string.article_not_exist) : msg).show();
        finish();
    }

    protected void showArticle(Article article) {
        mArticle = article;
        mFragment = createFragment(article);
        // showArticle runs from an HTTP callback that may come after the state was saved, where a
        // plain commit would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mFragment).commitAllowingStateLoss();
    }

    protected abstract SingleArticleFragment createFragment(Article article);

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The fragment may consume the back press, for example to clear the reply target. The
        // activity closes only when it does not.
        if (fragment instanceof SingleArticleFragment && ((SingleArticleFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
