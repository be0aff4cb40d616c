/*
 * Article cell for items the user took part in. onCreate looks up the extra views in
 * layout_article_item_participate. initArticleContent then draws the user's own comment line and
 * swaps the main layout for a deletion notice when the article is deleted. Subclasses can restyle
 * the comment line by overriding initOwnCommentInfo, as HotCommentCell does.
 */
package qsbk.app.common.widget.qiushi;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;

import qsbk.app.R;
import qsbk.app.adapter.ParticipateAdapter;
import qsbk.app.common.widget.BetterLinkMovementMethod;
import qsbk.app.model.me.ParticipateArticle;
import qsbk.app.model.qarticle.Article;
import qsbk.app.utils.CommonCodeUtils;
import qsbk.app.utils.UIHelper;

public class ParticipateCell extends ArticleCell {
    TextView ownCommentView;

    TextView type;

    View deleteLayout;
    TextView deleteText;

    View mainLayout;

    public ParticipateCell(Activity act, String pageName, ListView listView, ArrayList dataSource, String activityType) {
        super(act, pageName, listView, dataSource, activityType);
    }

    @Override
    public void onCreate() {
        // The base setup runs first, before this layout's extra views are looked up.
        super.onCreate();
        ownCommentView=findViewById(R.id.diggerbar);
        type = findViewById(R.id.type);
        deleteLayout = findViewById(R.id.layout_delete);
        deleteText = findViewById(R.id.delete);
        mainLayout = findViewById(R.id.mainLayout);
    }

    @Override
    protected void initArticleContent(Article item) {
        super.initArticleContent(item);
        // Only ParticipateArticle items get the own-comment line and the delete handling; any
        // other Article gets just the base content.
        if(item instanceof ParticipateArticle){
            ParticipateArticle participateArticle = (ParticipateArticle) item;
            initOwnCommentInfo(participateArticle);
            // A deleted article hides the main layout and shows the delete layout, whose text is
            // the article's content.
            if(item.isDelete()){
                mainLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mainLayout, View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(deleteLayout, View.VISIBLE);
                deleteText.setText(item.getContent());
            }else {
                super.initArticleContent(item);
                mainLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mainLayout, View.VISIBLE);
                deleteLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(deleteLayout, View.GONE);
            }
        }
    }

    /**
     * When the item has a non-empty type, the own-comment line is hidden. The type label is then
     * filled by ParticipateAdapter.initType, and the unlike view is always hidden.
     */
    private void initType(ParticipateArticle item) {
        if(!TextUtils.isEmpty(item.type)) {
            if (ownCommentView != null) {
                ownCommentView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(ownCommentView, View.GONE);
            }
        }
        ParticipateAdapter.initType(item, type);

        unlikeView.setVisibility(View.GONE);
    }

    /**
     * Builds "评论了：" in the tertiary colour followed by the comment content in the primary colour.
     * Unlike HotCommentCell, it shows no icon, no commenter name and no image link.
     */
    protected void initOwnCommentInfo(ParticipateArticle item) {
        int visibility = item.hasOwnComment() ? View.VISIBLE : View.GONE;
        ownCommentView.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(ownCommentView, visibility);

        int secondColorId = UIHelper.isNightTheme() ? R.color.tertiaryText_night : R.color.tertiaryText;
        int primaryColorId = UIHelper.isNightTheme() ? R.color.primaryText_night : R.color.primaryText;
        if(item.hasOwnComment()){
            SpannableStringBuilder builder = new SpannableStringBuilder();
            int start=builder.length();
            builder.length();


            builder.append("评论了：");
            int userNameEnd = builder.length();

            builder.setSpan(new ForegroundColorSpan(_mContext.getResources().getColor(secondColorId)), start, userNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int contentStart = builder.length();
            builder.append(item.mOwnComment.content);
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(_mContext.getResources().getColor(primaryColorId)), contentStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder= CommonCodeUtils.setQiushiLink(builder, _mContext);
            ownCommentView.setText(builder);
            ownCommentView.setMovementMethod(BetterLinkMovementMethod.getInstance());
        }
    }

    /**
     * Always returns false.
     */
    @Override
    protected boolean canShowOwnComment() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_article_item_participate;
    }
}
