package qsbk.app.qarticle.detail;

import android.view.View;

import qsbk.app.model.qarticle.Comment;

/**
 * The listener types and comment-tab ("selection") kinds shared by the post comment lists.
 */
public class SingleArticleAdapter {

    public interface OnCommentOperationListener {
        void onCommentClick(View view, Comment comment, int position);

        void onCommentLongClick(View view, Comment comment, int position);

        void onCommentLike(View view, Comment comment, int position);
    }

    /**
     * The comment tab the user picked: newest, the poster's own, or friends'.
     */
    public interface OnTabSelectListener {
        void onTabChange(int selection);

        static int isNormal() {
            return SelectionType.NORMAL;
        }

        static int isOwner() {
            return SelectionType.OWNER;
        }

        static int isFriend() {
            return SelectionType.FRIEND;
        }
    }

    public interface OnMoreClickListener {
        void onMoreClick(View view);
    }

    public static class SelectionType {
        public static final int NORMAL = 1;
        public static final int OWNER = 2;
        public static final int FRIEND = 3;

        public static boolean isNormal(int selectionType) {
            return selectionType == NORMAL;
        }

        public static boolean isOwner(int selectionType) {
            return selectionType == OWNER;
        }

        public static boolean isFriend(int selectionType) {
            return selectionType == FRIEND;
        }
    }

    /**
     * Whether a text view tags itself when one of its link spans is clicked, so that the row's own
     * click handler can tell a link tap from a row tap.
     */
    public static boolean shouldSetTagWhenSetClickSpanForTextView() {
        return true;
    }
}
