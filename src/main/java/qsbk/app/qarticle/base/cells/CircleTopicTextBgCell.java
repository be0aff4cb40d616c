/*
 * Binds a CircleTopic to a single-title card with a background image, the topic text with '#'
 * characters removed, and a button label stating the topic's article count. onCreate caches the
 * three views that onUpdate fills for each bound item, and a tap anywhere on the card opens the
 * topic page.
 */
package qsbk.app.qarticle.base.cells;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.common.widget.BaseCell;
import qsbk.app.model.qycircle.CircleTopic;
import qsbk.app.qycircle.detail.CircleTopicActivity;
import qsbk.app.utils.QbImageHelper;
import qsbk.app.utils.SubscribeReportHelper;
import qsbk.app.utils.UIHelper;

public class CircleTopicTextBgCell extends BaseCell {
    ImageView imageView;
    TextView topicMessage;
    TextView topicBtn;
    @Override
    public void onCreate() {
        setCellView(R.layout.layout_article_item_type_circle_topic_singlte_title);
        imageView = findViewById(R.id.backgroud);
        topicMessage = findViewById(R.id.topic_message);
        topicBtn = findViewById(R.id.topic_btn);
    }

    @Override
    public void onUpdate() {
        final CircleTopic circleTopic = (CircleTopic)getItem();

        String bgUrl = circleTopic.getPicUrl(0);
        String displayUrl;
        // An empty picture URL falls back to a bundled android.resource URI. Otherwise the URL is
        // converted by QbImageHelper together with the topic's createAt.
        if(TextUtils.isEmpty(bgUrl)){
            displayUrl = "android.resource://"+QsbkApp.mContext.getPackageName()+"/2131231205";
        }else{
            displayUrl = QbImageHelper.absoluteUrlOfCircleWebpImage(bgUrl,circleTopic.createAt);
        }

        displayImage(imageView,displayUrl);

        // recommendContent wins when it is non-empty. Example: "#Weekend plans#" is shown as
        // "Weekend plans"; a null or empty result is set unchanged.
        String content = TextUtils.isEmpty(circleTopic.recommendContent) ? circleTopic.content : circleTopic.recommendContent;
        if(!TextUtils.isEmpty(content)){
            content = content.replace("#","");
        }
        topicMessage.setText(content);
        topicBtn.setText("动态已有 "+circleTopic.articleCount+"条内容");

        getCellView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // This launch passes no article id, so the topic page opens without a target
                // article.
                CircleTopicActivity.launch(getContext(), circleTopic,-1);
                SubscribeReportHelper.report(QsbkApp.mContext,circleTopic.hashCode());
            }
        });

        // The divider is only made visible here, in night theme. In day theme its visibility is
        // left as it already is.
        if(UIHelper.isNightTheme()){
            View view = findViewById(R.id.divider_bellow);
            if(view != null){
                view.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(view, View.VISIBLE);
            }
        }
    }
}
