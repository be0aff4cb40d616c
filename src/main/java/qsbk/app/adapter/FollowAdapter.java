/*
 * Makes the subscription feed list serve the follow screen by supplying its own row holder and
 * empty-state view. getArticleViewHolder gives each row a ReadRssViewHolder built on the adapter's
 * context, vote point, list and shared data list. That holder runs the parent's setup first and
 * then layers its changes on top: it swaps the follow button drawable on update, hides the follow
 * button on the logged-in user's own posts, and restyles a tips label and the top divider by row
 * position. getNotExpectView supplies an inflated placeholder for when there is nothing to list.
 */
package qsbk.app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.common.widget.qiushi.ArticleCell;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.RssArticle;
import qsbk.app.qarticle.base.ArticleAdapter;
import qsbk.app.qarticle.subscribe.SubscribeAdapter;

public class FollowAdapter extends SubscribeAdapter {
	private static HashMap<String, SubscribeIcon> sSubScribeIcons;
	private boolean curIsRecommend = false;

	public FollowAdapter(Activity mContext, ListView mListView, ArrayList<Object> data, String votePoint, String voteImgPoint, ArticleAdapter.AcrossChangeDate change) {
		super(mContext, mListView, data, votePoint, voteImgPoint, change);
	}

	public FollowAdapter(Activity mContext, ListView mListView, ArrayList<Object> data, String votePoint, String voteImgPoint) {
		// Chains to the full constructor with a null AcrossChangeDate callback.
		this(mContext, mListView, data, votePoint, voteImgPoint, null);
	}

	public void setRecommend(boolean recommend) {
		curIsRecommend = recommend;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	protected View getNotExpectView() {
		// Inflated with a null parent, so no list layout params are attached; the view is forced
		// visible and, as with the other visibility changes here, the change is also reported to
		// VdsAgent.
		View view = LayoutInflater.from(_mContext).inflate(R.layout.has_no_follow_layout, null);
		view.setVisibility(View.VISIBLE);
		VdsAgent.onSetViewVisibility(view,View.VISIBLE);
		return view;
	}

	@Override
	protected ArticleCell getArticleViewHolder() {
		return new ReadRssViewHolder(_mContext, mVotePoint, _mListView, _dataSource);
	}

	/**
	 * tvTips is looked up in onCreate, and initTips returns early while it is still null.
	 */
	class ReadRssViewHolder extends SubscribeAdapter.RssViewHolder {
		TextView tvTips;
		public ReadRssViewHolder(Activity context, String votePoint, ListView listView, ArrayList data) {
			super(context, votePoint, listView, data);
		}

		@Override
		public void onCreate() {
			super.onCreate();
			tvTips = findViewById(R.id.tv_tips_id);
		}

		@Override
		public void onUpdate() {
			super.onUpdate();
			// Runs after super.onUpdate, so this drawable replaces whatever the parent set on each
			// update.
			follow.setButtonDrawable(_mContext.getResources().getDrawable(R.drawable.ic_operation_follow_yellow));
		}

		@Override
		protected void initUserInfo(Article article) {
			super.initUserInfo(article);
			// The follow button is hidden only when the row author's id equals the logged-in
			// user's id; a null view, article or user, an empty id, or no logged-in user skips the
			// check and leaves the parent's visibility as it was.
			if (follow != null && article != null && article.user != null && !TextUtils.isEmpty(article.user.userId) && QsbkApp.getLoginUserInfo() != null) {
				if (article.user.userId.equals(QsbkApp.getLoginUserInfo().userId)) {
					follow.setVisibility(View.GONE);
					VdsAgent.onSetViewVisibility(follow,View.GONE);
				}
			}
		}

		@Override
		protected void initArticleContent(Article article) {
			super.initArticleContent(article);
			// Only RssArticle rows get tips and divider styling; other Article types keep what the
			// parent set.
			if (article instanceof RssArticle) {
				initTips((RssArticle)article, position);
			}
		}

		/**
		 * 关注推荐中，在position==1的条目中，显示可以感兴趣的人tips，后置条目的顶部分割线距离左右侧格式不同
		 */
		private void initTips(RssArticle article, int position) {
			if (tvTips == null) return;
			boolean isFollowRecommendPosition = false;
			// Starts from the default look (tips hidden, inset thin divider) because holders are
			// reused across rows and would otherwise keep the recommend styling from an earlier
			// row.
			tvTips.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(tvTips,View.GONE);
			// Checks row 0's view type, so the recommend styling applies only when the list starts
			// with the recommend header.
			int firstType = FollowAdapter.this.getItemViewType(0);
			int leftMargin = _mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_15);
			int height = _mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_0_5);
			// getDimensionPixelOffset truncates, so a half-unit dimension can become 0; falling
			// back to the one-unit dimension keeps the divider visible.
			if (height == 0) height = _mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_1);
			int color = _mContext.getResources().getColor(R.color.line_color);
			// 26: 推荐头部条目的类型
			if (position == 1 && firstType == 26) {
				isFollowRecommendPosition = true;
			}
			// For example, with row 0 of type 26, row 1 shows the tips text and gets a full-width
			// divider of height qb_px_10 in the medium divider color, while row 2 keeps the
			// qb_px_15 side insets and the thin line_color divider.
			if (isFollowRecommendPosition) {
				tvTips.setText("可能感兴趣的人");
				tvTips.setTextColor(_mContext.getResources().getColor(R.color.tertiaryText));
				tvTips.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(tvTips,View.VISIBLE);
				leftMargin = 0;
				height = _mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_10);
				color = _mContext.getResources().getColor(R.color.medium_divider_color);
			}

			if (divider != null) {
				try {
					// The cast requires the divider's parent to be a RelativeLayout; any exception
					// here is caught and printed, leaving the divider as it was.
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) divider.getLayoutParams();
					if (layoutParams == null) {
						// A fresh full-width, one-unit-high set is made only when none exists, and
						// its height is overwritten just below.
						layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_1));
					}
					layoutParams.leftMargin = leftMargin;
					layoutParams.rightMargin = leftMargin;
					layoutParams.height = height;
					divider.setLayoutParams(layoutParams);
					divider.setBackgroundColor(color);
					// 第一个item不显示分割线
					divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
					VdsAgent.onSetViewVisibility(divider,position == 0 ? View.GONE : View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
}
