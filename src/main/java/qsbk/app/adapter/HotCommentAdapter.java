/*
 * Adds no behavior of its own: both constructors pass their arguments straight to
 * ParticipateAdapter, giving the hot comment list its own type while reusing that adapter's rows.
 */
package qsbk.app.adapter;

import android.app.Activity;
import android.widget.ListView;

import java.util.ArrayList;

import qsbk.app.qarticle.base.ArticleAdapter;

public class HotCommentAdapter extends ParticipateAdapter {
	/**
	 * This form passes no AcrossChangeDate callback.
	 */
	public HotCommentAdapter(Activity mContext, ListView mListView, ArrayList<Object> data, String votePoint, String voteImgPoint) {
		super(mContext, mListView, data, votePoint, voteImgPoint);
	}
	
	public HotCommentAdapter(Activity mContext, ListView mListView, ArrayList<Object> data, String votePoint, String voteImagePoint, ArticleAdapter.AcrossChangeDate change) {
		super(mContext, mListView, data, votePoint,voteImagePoint, change);
	}
}
