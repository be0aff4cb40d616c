/*
 * The static launch methods put either an id or the post with its comment and flags into the
 * Intent. They add NEW_TASK when the context is not an Activity. onCreate reads these extras once;
 * it skips them on restore, when the fragment manager brings back the fragment it had. It then
 * shows the given post at once or has the base class load it by id. With neither extra it falls
 * back to the list item selected in QsbkApp. createFragment records the post as recently read and
 * builds the detail fragment.
 */
package qsbk.app.qarticle.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import qsbk.app.QsbkApp;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.utils.ReadHistoryDataManager;

/**
 * One post's detail page, opened by id (pushes, notices, links), with a post in hand (a notice
 * pointing to a comment), or for the list item QsbkApp.currentDataSource[currentSelectItem].
 */
public class SingleArticle extends SingleArticleBase {
    public static final String KEY_ARTICLE_ID = "article_id";
    public static final String KEY_ARTICLE = "article";
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_NOTICE_TYPE = "notice_type";
    public static final String KEY_TO_COMMENT = "scroll_to_comment";
    public static final String KEY_SHOW_ARTICLE = "show_article";

    private boolean mScrollToComment;
    private Comment mComment;

    public static void launch(Context context, String articleId) {
        Intent intent = new Intent(context, SingleArticle.class);
        intent.putExtra(KEY_ARTICLE_ID, articleId);
        intent.putExtra("source", "only_article_id");
        start(context, intent);
    }

    public static void launch(Context context, Article article, Comment comment, String noticeType, boolean isToComment) {
        launch(context, article, comment, noticeType, isToComment, true);
    }

    /**
     * A notice about comment on article: opens the post with that comment first; isToComment
     * opens it at the comments.
     */
    public static void launch(Context context, Article article, Comment comment, String noticeType, boolean isToComment,
                              boolean showArticle) {
        if (article == null) {
            if (comment != null) {
                // With no post but a comment, the page opens by the comment's article id. With
                // neither, nothing is started.
                launch(context, comment.articleId);
            }
            return;
        }
        Intent intent = new Intent(context, SingleArticle.class);
        intent.putExtra(KEY_ARTICLE, article);
        intent.putExtra(KEY_ARTICLE_ID, article.id);
        intent.putExtra(KEY_COMMENT, comment);
        intent.putExtra(KEY_NOTICE_TYPE, noticeType);
        intent.putExtra(KEY_TO_COMMENT, isToComment);
        intent.putExtra(KEY_SHOW_ARTICLE, showArticle);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the detail fragment. Reading the extras
        // again would add a second fragment.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        mScrollToComment = intent.getBooleanExtra(KEY_TO_COMMENT, false);
        mComment = (Comment) intent.getSerializableExtra(KEY_COMMENT);
        Article article = (Article) intent.getSerializableExtra(KEY_ARTICLE);
        String articleId = intent.getStringExtra(KEY_ARTICLE_ID);
        // The selected list item is used only when both extras are missing.
        if (article == null && articleId == null) {
            article = getSelectedListItem();
        }
        // A deleted post is not shown from the Intent copy; it is fetched again by its id. A null
        // or empty id makes loadArticle close the page.
        if (article != null && !article.isDelete()) {
            showArticle(article);
        } else {
            loadArticle(article != null ? article.id : articleId);
        }
    }

    private static Article getSelectedListItem() {
        List<?> dataSource = QsbkApp.currentDataSource;
        int index = QsbkApp.currentSelectItem;
        // The bounds and type checks make a stale index or a non-article item give null. Null then
        // leads to loadArticle(null), which closes the page.
        if (dataSource != null && index >= 0 && index < dataSource.size() && dataSource.get(index) instanceof Article) {
            return (Article) dataSource.get(index);
        }
        return null;
    }

    @Override
    protected SingleArticleFragment createFragment(Article article) {
        ReadHistoryDataManager.getInstance().setRecentlyReading(article);
        // Opens the post with the user info shown and not marked as promoted. mComment is passed
        // as the comment to show first.
        return SingleArticleFragment.newInstance(article, mScrollToComment, true, false, mComment);
    }
}
