/*
 * Runs the subscription feed with rows that can drop their author header. setGreateComment stores
 * a flag on the adapter, and each HightLightViewHolder reads it after the parent has filled the
 * row's content. When the flag is true, the holder hides the user info, the follow button and the
 * unlike view. When it is false, it shows the user info and the unlike view. The flag is read at
 * each bind, so a change only shows on rows bound after it.
 */
package qsbk.app.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;

import qsbk.app.common.widget.qiushi.ArticleCell;
import qsbk.app.model.qarticle.Article;
import qsbk.app.qarticle.base.ArticleAdapter;
import qsbk.app.qarticle.subscribe.SubscribeAdapter;

public class HightLightAdapter extends SubscribeAdapter {
	private boolean isGreateComment = false;
	public HightLightAdapter(Activity _mContext, ListView _mListView,
							 ArrayList<Object> data, String votePoint, String voteImgPoint, ArticleAdapter.AcrossChangeDate acrossChangeDate) {
		super(_mContext, _mListView, data, votePoint, voteImgPoint, acrossChangeDate);
	}

	public void setGreateComment(boolean isGreateComment){
		this.isGreateComment = isGreateComment;
	}

	@Override
	protected ArticleCell getArticleViewHolder() {
		return new HightLightViewHolder(_mContext, mVotePoint, _mListView, _dataSource);
	}

	class HightLightViewHolder extends RssViewHolder{
		public HightLightViewHolder(Activity context, String votePoint, ListView listView, ArrayList data) {
			super(context, votePoint, listView, data);
		}

		@Override
		protected void initArticleContent(Article article) {
			super.initArticleContent(article);
			// The follow button is only touched in the hidden branch; when the flag is false its
			// visibility stays as the parent's content setup left it.
			if(HightLightAdapter.this.isGreateComment){
				userInfoLayout.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(userInfoLayout,View.GONE);
				if(follow !=null) {
					follow.setVisibility(View.GONE);
					VdsAgent.onSetViewVisibility(follow,View.GONE);
				}
				// Unlike the two views above, the unlike view's visibility change is not reported
				// to VdsAgent.
				if(unlikeView !=null) unlikeView.setVisibility(View.GONE);
			}else{
				userInfoLayout.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(userInfoLayout,View.VISIBLE);
				if(unlikeView !=null) unlikeView.setVisibility(View.VISIBLE);
			}
		}
	}
}
