/*
 * Binds a CircleTopic to a card that shows the topic text, a cover image, a trimmed excerpt of its
 * first recommended article and a "more" link. onCreate inflates the layout and caches the child
 * views. onUpdate runs for each bound item: it picks theme-dependent drawables, fills the text and
 * replaces the click listeners. The first recommended article's id is captured, so tapping the
 * card opens the topic page at that article. Tapping "more" switches the main screen to the circle
 * tab instead.
 */
package qsbk.app.qarticle.base.cells;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.common.widget.BaseCell;
import qsbk.app.common.widget.QBImageView;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleTopic;
import qsbk.app.qarticle.detail.slide.SlideActivity;
import qsbk.app.qycircle.detail.CircleTopicActivity;
import qsbk.app.utils.SubscribeReportHelper;
import qsbk.app.utils.UIHelper;

public class CircleTopicMoreCell extends BaseCell {
    ImageView discussView;
    QBImageView coverImageView;
    TextView titleView;
    View contentContainerView;
    TextView contentView;
    View moreView;
    ImageView arrowDouble;

    @Override
    public void onCreate() {
        setCellView(R.layout.layout_article_item_type_circle_topic_more);

        discussView = findViewById(R.id.image);
        coverImageView = findViewById(R.id.cover);
        titleView = findViewById(R.id.title);
        contentContainerView = findViewById(R.id.content_container);
        contentView = findViewById(R.id.content);
        moreView = findViewById(R.id.more);
        arrowDouble = findViewById(R.id.arrow_double);
    }

    @Override
    public void onUpdate() {
        // The bound item must be a CircleTopic; any other type throws ClassCastException here.
        final CircleTopic topic = (CircleTopic) getItem();
        discussView.setImageResource(UIHelper.isNightTheme() ? R.drawable.ic_discuss_dark : R.drawable.ic_discuss);
        titleView.setText(topic.content);

        // This first cover comes from the topic's own first picture and is replaced below whenever
        // a recommended article exists.
        FrescoImageloader.displayImage(coverImageView, topic.getPicUrl(0));

        final String topArticleId;
        ArrayList<CircleArticle> recomendCircleArticles = topic.recomendCircleArticles;
        // Only the first recommended article is used. An empty list leaves the excerpt blank and
        // topArticleId null.
        if (recomendCircleArticles.size() > 0) {
            CircleArticle circleArticle = recomendCircleArticles.get(0);
            String coverImage = null;
            // The cover falls back from the article's first picture to the topic icon, then to a
            // bundled android.resource URI in the app's own package.
            if(circleArticle.picUrls == null || circleArticle.picUrls.size() <= 0){
                coverImage = topic.icon != null ? topic.icon.getImageUrl() : ("android.resource://"+QsbkApp.mContext.getPackageName()+"/2131231205");
            }else{
                coverImage = circleArticle.picUrls.get(0).getImageUrl();
            }
            displayImage(coverImageView, coverImage);

            // Kept final so the card's click listener can open the topic at this article.
            topArticleId = circleArticle.id;

            // Strip the topic text out of the article content
            String qbContent = circleArticle.content;
            // Example: content "#cats# my cat sleeps" with topic text "#cats#" becomes "my cat
            // sleeps". String.replace removes every occurrence, not only a leading one.
            if(!TextUtils.isEmpty(qbContent) && !TextUtils.isEmpty(topic.content)){
                qbContent = qbContent.replace(topic.content,"").trim();
            }
            contentView.setText(qbContent);
        } else {
            topArticleId = null;
            contentView.setText("");
        }

        contentContainerView.setBackgroundResource(UIHelper.isNightTheme() ? R.drawable.shape_gray_border_dark : R.drawable.shape_gray_border);
        arrowDouble.setImageResource(UIHelper.isNightTheme() ? R.drawable.ic_arrow_double_dark : R.drawable.ic_arrow_double);

        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Context context = getContext();
                // From MainActivity the tab is switched in place. From SlideActivity the activity
                // finishes and relaunches MainActivity on that tab. Any other context makes the
                // tap do nothing.
                if (context instanceof MainActivity) {
                    ((MainActivity) context).gotoTab("tab_qiuyoucircle", 2);
                } else if (context instanceof SlideActivity) {
                    ((SlideActivity) context).finish();
                    MainActivity.launch(context, "tab_qiuyoucircle", 2);
                }

            }
        });

        // Set again on every update so the listener captures the current topic and topArticleId.
        getCellView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // topArticleId is null when the topic had no recommended articles.
                CircleTopicActivity.launch(getContext(), topic,-1, true,topArticleId);
                SubscribeReportHelper.report(QsbkApp.mContext,topic.hashCode());
            }
        });
    }
}
