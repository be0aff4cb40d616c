package qsbk.app.business.abtest;

import com.cytatro.statsdk.StatSDK;

import qsbk.app.QsbkApp;

/**
 * Counts actions on articles by the article's kind, for the feed A/B tests.
 */
public class ArticleActionStater {

    private static final ArticleActionStater INSTANCE = new ArticleActionStater();

    public static ArticleActionStater getInstance() {
        return INSTANCE;
    }

    public void statAction(String action, String statType) {
        StatSDK.onEvent(QsbkApp.getInstance(), "article_action", action, statType, "", "");
    }
}
