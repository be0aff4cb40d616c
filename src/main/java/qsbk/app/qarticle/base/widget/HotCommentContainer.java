/*
 * Stacks up to three comment rows vertically: a hot comment row and two owner comment rows, all
 * inflated from one layout and each a HotCommentViewV2. Callers set the article and the click
 * listener, then the hot comment and the owner comments. Each of those last two setters re-runs
 * refreshComment, which pushes the current article into all three rows and then binds or hides
 * each row. Setting only the article or the listener redraws nothing, so a new value reaches the
 * rows on the next refresh.
 */
package qsbk.app.qarticle.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import qsbk.app.R;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.Comment;

public class HotCommentContainer extends LinearLayout {

    private HotCommentViewV2 ownerFirstCommentView;
    private HotCommentViewV2 ownerSecondCommentView;
    private HotCommentViewV2 hotCommentView;
    private Comment hotComment;
    private Article article;
    /**
     * Starts as an empty list, so a refresh before setOwnComment hides both owner rows; a caller
     * may pass null, which hides them the same way.
     */
    private ArrayList<Comment> ownComments;
    /**
     * Each row captures this when it is bound, so changing it affects only rows bound afterwards.
     */
    private OnCommentContentClickListener listener;

    public void setOnCommentContentClickListener(OnCommentContentClickListener listener) {
        this.listener = listener;
    }

    public HotCommentContainer(Context context) {
        super(context);
        init();
    }

    public HotCommentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HotCommentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        ownComments = new ArrayList<>();
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this container as the root attaches the layout's children to it, so the
        // three IDs below are found inside this container.
        View commentContainerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_hot_comment_container, this);
        hotCommentView = commentContainerView.findViewById(R.id.hot_comment_item);
        ownerFirstCommentView = commentContainerView.findViewById(R.id.owner_first_comment_item);
        ownerSecondCommentView = commentContainerView.findViewById(R.id.owner_second_comment_item);
    }

    public void setHotComment(Comment hotComment) {
        this.hotComment = hotComment;
        refreshComment();
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public void setOwnComment(ArrayList<Comment> comments) {
        this.ownComments = comments;
        refreshComment();
    }

    private void refreshComment() {
        // The article goes to every row, including rows about to be hidden, so the report data
        // stays current if a row is shown again later.
        hotCommentView.setArticle(article);
        ownerFirstCommentView.setArticle(article);
        ownerSecondCommentView.setArticle(article);
        if (hotComment != null) {
            hotCommentView.setVisibility(View.VISIBLE);
            hotCommentView.bindComment(hotComment, listener);
        } else {
            hotCommentView.setVisibility(View.GONE);
        }

        if (ownComments != null) {
            // Only sizes 1 and 2 show owner rows; any other size, such as 0 or 3, hides both.
            if (ownComments.size() == 2) {
                ownerFirstCommentView.setVisibility(View.VISIBLE);
                ownerSecondCommentView.setVisibility(View.VISIBLE);
                ownerFirstCommentView.bindComment(ownComments.get(0), listener);
                ownerSecondCommentView.bindComment(ownComments.get(1), listener);

            } else if (ownComments.size() == 1) {
                ownerFirstCommentView.setVisibility(View.VISIBLE);
                ownerSecondCommentView.setVisibility(View.GONE);
                ownerFirstCommentView.bindComment(ownComments.get(0), listener);
            } else {
                ownerFirstCommentView.setVisibility(View.GONE);
                ownerSecondCommentView.setVisibility(View.GONE);
            }
        } else {
            ownerFirstCommentView.setVisibility(View.GONE);
            ownerSecondCommentView.setVisibility(View.GONE);
        }
    }

    public interface OnCommentContentClickListener {
        void onCommentContentClick(Comment comment);
    }
}
