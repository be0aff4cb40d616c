/*
 * Shows a card for a hot circle topic: the topic title and cover, plus the text of the topic's
 * first recommended article with the topic text removed. Tapping the card opens the topic page
 * focused on that article, if there is one. Tapping "more" switches MainActivity to the circle
 * tab, or finishes SlideActivity and relaunches MainActivity there. Icons and borders follow the
 * night theme on every update.
 */
package qsbk.app.qycircle.base.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
	ImageView discussView; //白色的话题聊天
	QBImageView coverImageView; //右侧的图片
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
		// The recommended-article list is read without a null check, so the topic must carry a
		// list, which may be empty.
		final CircleTopic topic = (CircleTopic) getItem();
		//白色的话题聊天
		int disImage = UIHelper.isNightTheme() ? R.drawable.ic_discuss_dark
				: R.drawable.ic_discuss;
		discussView.setImageResource(disImage);
		titleView.setText(topic.content);
		//右侧的大图
		FrescoImageloader.displayImage(coverImageView, topic.getPicUrl(0));

		//热门话题需要找到第一个精华贴，并显示
		String topArticleId = null;
		ArrayList<CircleArticle> recomendCircleArticles = topic.recomendCircleArticles;
		// When there is a recommended article, its picture replaces the cover just loaded from the
		// topic.
		if (recomendCircleArticles.size() > 0) {
			//找到置顶帖子
			CircleArticle circleArticle = recomendCircleArticles.get(0);
			String pic;
			// Falls back to the topic icon when the post has no pictures, or to the bundled
			// default drawable when the topic has no icon.
			if (circleArticle.picUrls == null || circleArticle.picUrls.size() <= 0) {
				if (topic.icon == null) {
					pic = "android.resource://" + QsbkApp.mContext.getPackageName() + "/" + R.drawable.circle_default_image;
				} else {
					pic = topic.icon.getImageUrl();
				}
			} else {
				pic = circleArticle.picUrls.get(0).getImageUrl();
			}
			displayImage(coverImageView, pic);
			// Stays null when the list is empty, and the topic page then opens without a focused
			// article.
			topArticleId = circleArticle.id;

			String content = circleArticle.content;
			//精华贴内容中就不不再现实话题
			//替换掉话题
			if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(topic.content)) {
				// Removes every occurrence of the topic text and then trims. For example, "#Cats#
				// so cute" with topic "#Cats#" becomes "so cute".
				content = content.replace(topic.content, "");
				content = content.trim();
			}
			//显示第一个置顶帖内容
			contentView.setText(content);
		} else {
			// Cleared explicitly so a reused cell does not keep the previous topic's text.
			contentView.setText("");
		}
		contentContainerView.setBackgroundResource(UIHelper.isNightTheme() ? R.drawable.shape_gray_border_dark
				: R.drawable.shape_gray_border);
		arrowDouble.setImageResource(UIHelper.isNightTheme() ? R.drawable.ic_arrow_double_dark
				: R.drawable.ic_arrow_double);
		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context context = getContext();
				// Any other host context ignores the tap.
				if (context instanceof MainActivity) {
					((MainActivity) context).gotoTab("tab_qiuyoucircle", 2);
				} else if (context instanceof SlideActivity) {
					SlideActivity activity = (SlideActivity) context;
					activity.finish();
					MainActivity.launch(activity, "tab_qiuyoucircle", 2);
				}
			}
		});
		// Copied into a final local so the anonymous listener below can capture it.
		final String finalTopArticleId = topArticleId;
		getCellView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CircleTopicActivity.launch(getContext(), topic, -1, true, finalTopArticleId);
				// The topic's hashCode is what gets reported to the subscribe report helper.
				SubscribeReportHelper.report(QsbkApp.mContext, topic.hashCode());
			}
		});
	}
}
