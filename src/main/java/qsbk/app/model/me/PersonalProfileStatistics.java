package qsbk.app.model.me;

/**
 * The counters at the top of the "me" page, filled by Gson from the answer's keys.
 */
public class PersonalProfileStatistics {
    public int my_article_num;
    public int circle_article_num;
    public int follow_num;
    public int fans_num;
    public transient boolean showDivider;

    public void clone(PersonalProfileStatistics other) {
        if (other == null) {
            return;
        }
        my_article_num = other.my_article_num;
        circle_article_num = other.circle_article_num;
        follow_num = other.follow_num;
        fans_num = other.fans_num;
    }
}
