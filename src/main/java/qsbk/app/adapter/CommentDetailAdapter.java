/*
 * Turns a mixed list of Comment and CommentDetialDividBean items into list rows, building a
 * comment cell or a divider cell by item type. Every getView call builds a fresh cell and ignores
 * convertView. The comment id, the article and the likeComments map are passed to each comment
 * cell as it is built. A long press is forwarded to the operation listener, and onDestroy empties
 * both collections.
 */
package qsbk.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import qsbk.app.R;
import qsbk.app.common.widget.qiushi.QiushiCommentDetailCell;
import qsbk.app.common.widget.qiushi.QiushiCommentDetialDivideCell;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.model.qarticle.CommentDetialDividBean;
import qsbk.app.qarticle.detail.SingleArticleAdapter;

public class CommentDetailAdapter extends BaseAdapter {
	/**
	 * Key under which each comment row stores its Comment, next to the untagged cell.
	 */
	public static final int VIEW_TAG_ITEM = R.id.comment;
	public interface OnCommentClickListener {
		public void onCommentClick(View v, Comment comment, int pos);
		public void onCommentLongClick(View v, Comment comment, int pos);
	}

	private String mCommentId;
	protected ArrayList<Object> comments;
	/**
	 * One map is shared by every comment cell this adapter builds, so its entries outlive any
	 * single row.
	 */
	protected Map<String,Boolean> likeComments;
	SingleArticleAdapter.OnCommentOperationListener mOnCommentClickListener;
	private Article article;
	/**
	 * The list is kept by reference, not copied, so the caller's edits show after a refresh and
	 * onDestroy empties the caller's list.
	 */
	public CommentDetailAdapter(ArrayList<Object> comments, String commentId,SingleArticleAdapter.OnCommentOperationListener clistener) {
		mCommentId = commentId;
		this.comments = comments;
		this.likeComments = new HashMap<String, Boolean>();
		mOnCommentClickListener = clistener;
	}

	public void setCommentId(String commentId){
		this.mCommentId = commentId;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	public void setArticle(Article article){
		this.article = article;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Object item = getItem(position);
		if(item instanceof Comment){
			final Comment cmt = (Comment)item;
			// Rows built later pick up a changed mCommentId or article; rows already built keep
			// the old values.
			final QiushiCommentDetailCell cell = new QiushiCommentDetailCell(mCommentId,article,mOnCommentClickListener,likeComments);
			cell.performCreate(position,parent,cmt);
			final View view =cell.getCellView();
			view.setTag(cell);
			cell.performUpdate(position,parent,cmt);
			view.setTag(VIEW_TAG_ITEM, cmt);
			// One listener serves the row, contentLayout and content, so a long press on any of
			// them reports the same comment and position. It returns true even when no listener is
			// set.
			View.OnLongClickListener o = new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if (mOnCommentClickListener != null) {
						mOnCommentClickListener.onCommentLongClick(cell.getCellView(), cmt, position);
					}
					return true;
				}
			};
			view.setOnLongClickListener(o);
			cell.contentLayout.setOnLongClickListener(o);
			cell.content.setOnLongClickListener(o);
			// the first comment of a group shows no divider above it
			if(position==0||getItem(position-1)instanceof CommentDetialDividBean){
				cell.divider.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(cell.divider, View.GONE);
			}
			return view;
		}else if(item instanceof CommentDetialDividBean){
			final QiushiCommentDetialDivideCell cell = new QiushiCommentDetialDivideCell();
			cell.performCreate(position,parent,item);
			cell.getCellView().setTag(cell);
			cell.performUpdate(position,parent,item);
			return cell.getCellView();
		}else
			return new View(parent.getContext());
		
	}
	
	public void onDestroy() {
		if(comments!=null){
			comments.clear();
		}
		if(likeComments!=null){
			likeComments.clear();
		}
	}

}
