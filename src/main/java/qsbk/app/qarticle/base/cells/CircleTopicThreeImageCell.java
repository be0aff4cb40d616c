/*
 * Binds a CircleTopic to a card with three article thumbnails, a title prefixed with "[动态]" and a
 * publish button. onUpdate reads the first three recommended articles, shows their first pictures
 * and stores their ids in an array that the thumbnail listeners read, so each thumbnail opens the
 * topic page at its own article. The publish button needs a logged-in user and sends anyone else
 * to the login screen. A tap elsewhere on the card opens the topic page without a target article.
 */
package qsbk.app.qarticle.base.cells;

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
     * imageView2, imageView3 and imageView4 show recommended articles 0, 1 and 2, in that order.
     */
    ImageView imageView2;
    ImageView imageView3;
    ImageView imageView4;
    TextView topicMessage2;
    TextView topicBtn2;


    @Override
    public void onCreate() {
        setCellView(R.layout.layout_article_item_type_circle_topic_three_image);
        imageView2 = findViewById(R.id.imageview1);
        imageView3 = findViewById(R.id.imageview2);
        imageView4 = findViewById(R.id.imageview3);
        topicMessage2 = findViewById(R.id.topic_title);
        topicBtn2 = findViewById(R.id.topic_btn);
    }

    @Override
    public void onUpdate() {
        final CircleTopic circleTopic = (CircleTopic)getItem();
        ArrayList<CircleArticle> recomendCircleArticles = circleTopic.recomendCircleArticles;

        // Final so the anonymous listeners can read it when tapped. It is allocated anew on every
        // update.
        final String[] topicIds = new String[3];
        // All three slots are filled only when at least three articles exist. With fewer, the
        // thumbnails and their listeners are cleared.
        if (recomendCircleArticles.size() >= 3) {
            String imgUrl;
            for (int i = 0; i < 3; i++) {
                CircleArticle circleArticle = recomendCircleArticles.get(i);
                // A picture URL is converted using the article's createAt. An article without
                // pictures shows a bundled android.resource URI instead.
                if(circleArticle.picUrls != null && circleArticle.picUrls.size() != 0){
                    imgUrl = QbImageHelper.absoluteUrlOfCircleWebpImage(circleArticle.picUrls.get(0).url,circleArticle.createAt);
                }else{
                    imgUrl = ("android.resource://"+QsbkApp.mContext.getPackageName()+"/2131231205");
                }

                topicIds[i] = circleArticle.id;
                // The loop index picks the view: i = 0, 1 and 2 map to imageView2, imageView3 and
                // imageView4.
                if (i == 0) {
                    displayImage(imageView2, imgUrl);
                } else if (i == 1) {
                    displayImage(imageView3, imgUrl);
                } else {
                    displayImage(imageView4, imgUrl);
                }
            }

            // Each thumbnail passes its own stored article id, so the topic page opens at that
            // article.
            imageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    CircleTopicActivity.launch(getContext(), circleTopic,-1, true,topicIds[0]);
                    SubscribeReportHelper.report(QsbkApp.mContext,circleTopic.hashCode());
                }
            });

            imageView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    CircleTopicActivity.launch(getContext(), circleTopic,-1, true,topicIds[1]);
                    SubscribeReportHelper.report(QsbkApp.mContext,circleTopic.hashCode());
                }
            });

            imageView4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    CircleTopicActivity.launch(getContext(), circleTopic, -1,true,topicIds[2]);
                    SubscribeReportHelper.report(QsbkApp.mContext,circleTopic.hashCode());
                }
            });
        } else {
            // The listeners are removed so that thumbnails left from an earlier bind cannot open
            // that earlier topic.
            displayImage(imageView2, null);
            displayImage(imageView3, null);
            displayImage(imageView4, null);
            imageView2.setOnClickListener(null);
            imageView3.setOnClickListener(null);
            imageView4.setOnClickListener(null);
        }

        // recommendContent is preferred when non-empty. Unlike the text-background cell, '#'
        // characters are kept here.
        String content = TextUtils.isEmpty(circleTopic.recommendContent) ? circleTopic.content : circleTopic.recommendContent;
        topicMessage2.setText("[动态] " + content);
        topicBtn2.setText("我有话说");

        topicBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // The subscription report is sent only when a logged-in user reaches the publish
                // screen.
                if(QsbkApp.isUserLogin()){
                    CirclePublishActivity.launch(view.getContext(), circleTopic);
                    SubscribeReportHelper.report(QsbkApp.mContext,circleTopic.hashCode());
                }else{
                    LoginPermissionClickDelegate.startLoginActivity(view.getContext());
                }
            }
        });

        getCellView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // This overload passes no article id. Thumbnail taps go to their own listeners,
                // not to this one.
                CircleTopicActivity.launch(getContext(), circleTopic,-1, true);
                SubscribeReportHelper.report(QsbkApp.mContext,circleTopic.hashCode());
            }
        });
    }
}
