package qsbk.app.model.qarticle;

import qsbk.app.model.common.QbBean;

/**
 * A vote on an article: where in the list it was cast (point), up or dn, the article, and the
 * count sent.
 */
public class Vote extends QbBean {
    private static final long serialVersionUID = -1327904533801285537L;

    public String point;
    public String type;
    public String articleId;
    public String value;

    public Vote(String point, String type, String articleId, String value) {
        this.point = point;
        this.type = type;
        this.articleId = articleId;
        this.value = value;
    }
}
