/*
 * Binds a CircleTopic item into a feed cell that shows three recommended article images, a title
 * line and a reply button. onCreate inflates the layout and caches the views once; onUpdate then
 * reads the item through getItem and rebinds images, text and click listeners on every call. Each
 * image click, the cell click and a logged-in reply click open a screen and then report the
 * topic's hashCode through SubscribeReportHelper.
 */
package qsbk.app.qycircle.base.cell;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.common.widget.BaseCell;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleTopic;
import qsbk.app.qycircle.detail.CircleTopicActivity;
import qsbk.app.qycircle.publish.CirclePublishActivity;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.QbImageHelper;
import qsbk.app.utils.SubscribeReportHelper;

public class CircleTopicThreeImageCell extends BaseCell {

    /**
     * The fields named 2 to 4 are bound to the layout ids imageview1 to imageview3, in that order.
     */
    ImageView imageView2, imageView3, imageView4;
    TextView topicMessage2, topicBtn2;

    @Override
    public void onCreate() {
        // The layout must be set before the findViewById lookups below, which search inside it.
        setCellView(R.layout.layout_article_item_type_circle_topic_three_image);
        imageView2 = findViewById(R.id.imageview1);
        imageView3 = findViewById(R.id.imageview2);
        imageView4 = findViewById(R.id.imageview3);
        topicMessage2 = findViewById(R.id.topic_title);
        topicBtn2 = findViewById(R.id.topic_btn);
    }

    @Override
    public void onUpdate() {
        // The item must be a CircleTopic with a non-null recomendCircleArticles list, or the cast
        // or the size() call below throws.
        final CircleTopic topic = (CircleTopic) getItem();
        //设置图片
        ArrayList<CircleArticle> circleArticleArrayList = topic.recomendCircleArticles;
        // The array is final so the anonymous listeners can read it; slot i holds the id of the
        // article shown in image slot i.
        final String[] topicIds = new String[3];
        // Images and per-image click listeners are set only when there are at least three
        // recommended articles; with fewer, the three image views are cleared.
        if (circleArticleArrayList.size() >= 3) {
            for (int i = 0; i < 3; i++) {
                CircleArticle article = circleArticleArrayList.get(i);
                String url = null;
                // An article with a null or empty picUrls list gets the packaged placeholder URI;
                // otherwise only its first picture is used.
                if (article.picUrls == null || article.picUrls.size() == 0) {
                    // placeholder drawable resource
                    url = "android.resource://" + QsbkApp.mContext.getPackageName() + "/2131231205";
                } else {
                    url = article.picUrls.get(0).url;
                    // QbImageHelper turns the stored picture url and the article's createAt into
                    // the URL that is displayed.
                    url = QbImageHelper.absoluteUrlOfCircleWebpImage(url, article.createAt);
                }
                topicIds[i] = article.id;
                // The loop index picks the view: 0 goes to imageView2, 1 to imageView3 and 2 to
                // imageView4.
                if (i == 0) {
                    displayImage(imageView2, url);
                } else if (i == 1) {
                    displayImage(imageView3, url);
                } else {
                    displayImage(imageView4, url);
                }
            }
            // Each image opens the topic screen focused on its own article; for example, tapping
            // imageView3 passes topicIds[1].
            imageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    CircleTopicActivity.launch(getContext(), topic, -1, true, topicIds[0]);
                    SubscribeReportHelper.report(QsbkApp.mContext, topic.hashCode());
                }
            });
            imageView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    CircleTopicActivity.launch(getContext(), topic, -1, true, topicIds[1]);
                    SubscribeReportHelper.report(QsbkApp.mContext, topic.hashCode());
                }
            });
            imageView4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    CircleTopicActivity.launch(getContext(), topic, -1, true, topicIds[2]);
                    SubscribeReportHelper.report(QsbkApp.mContext, topic.hashCode());
                }
            });
        } else {
            // Passing null and removing the listeners means no image or click action from an
            // earlier onUpdate stays on these views.
            displayImage(imageView2, null);
            displayImage(imageView3, null);
            displayImage(imageView4, null);
            imageView2.setOnClickListener(null);
            imageView3.setOnClickListener(null);
            imageView4.setOnClickListener(null);
        }


        //设置引导文文字
        topicMessage2.setText("[动态] " + (TextUtils.isEmpty(topic.recommendContent) ? topic.content : topic.recommendContent));
        topicBtn2.setText("我有话说");
        topicBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Login is checked when the button is clicked, not when the cell is bound; a
                // logged-out user is sent to login and nothing is reported.
                if (QsbkApp.isUserLogin()) {
                    CirclePublishActivity.launch(v.getContext(), topic);
                    SubscribeReportHelper.report(QsbkApp.mContext, topic.hashCode());
                } else {
                    LoginPermissionClickDelegate.startLoginActivity(v.getContext());
                }
            }
        });


        //设置点击事件
        getCellView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The whole-cell click uses the overload without an article id, so it opens the
                // topic itself and not a specific article.
                CircleTopicActivity.launch(getContext(), topic, -1, true);
                SubscribeReportHelper.report(QsbkApp.mContext, topic.hashCode());
            }
        });
    }
}
