/*
 * In-memory registry keyed by String.hashCode of the article id that holds two kinds of data:
 * which articles may show the quick comment box, and up to two comments the user made on each.
 * needShow is true when an article is registered and has fewer than two own comments. Entries stay
 * until they are removed individually or clear empties both maps.
 */
package qsbk.app.business.quickcomment;

import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.Iterator;

import qsbk.app.model.qarticle.Comment;

public class QuickCommentManager {
	private static QuickCommentManager sQuickCommentManager;

	private SparseBooleanArray needShowQuickComment;
	private SparseArray<ArrayList<Comment>> ownComments;

	/**
	 * Creates the shared instance on the first call, checking again under the class lock.
	 */
	public static QuickCommentManager getInstance() {
		if (sQuickCommentManager == null) {
			synchronized (QuickCommentManager.class) {
				if (sQuickCommentManager == null) {
					sQuickCommentManager = new QuickCommentManager();
				}
			}
		}

		return sQuickCommentManager;
	}

	public QuickCommentManager() {
		needShowQuickComment = new SparseBooleanArray();
		ownComments = new SparseArray<ArrayList<Comment>> ();
	}

	public boolean contains(String articleId) {
		if (articleId != null && needShowQuickComment != null) {
			// A null id or an unregistered article gives false, the SparseBooleanArray default.
			return needShowQuickComment.get(articleId.hashCode());
		}
		return false;
	}
	
	public boolean haveMostComments(String article_id) {
		if (ownComments != null && ownComments.get(article_id.hashCode()) != null 
				&& ownComments.get(article_id.hashCode()).size() >= 2) {
			return true;
		}
		return false;
		
	}

	public boolean needShow(String article_id) {
		return contains(article_id) && !haveMostComments(article_id);
	}
	
	public void saveArticle(String articleId) {
		if (needShowQuickComment != null) {
			needShowQuickComment.put(articleId.hashCode(), true);
		}
	}

	public ArrayList<Comment> getOwnComments(String article_id) {
		if (!TextUtils.isEmpty(article_id) && ownComments != null) {
			return ownComments.get(article_id.hashCode());
		}
		return null;
	}

	/**
	 * A null comment or empty id is ignored. The first comment creates the list, and a third
	 * comment is dropped once two are stored.
	 */
	public void saveComment(String article_id,Comment comment) {
		if (comment == null || TextUtils.isEmpty(article_id)) return;
		if (ownComments != null) {
				if (ownComments.get(article_id.hashCode()) != null && ownComments.get(article_id.hashCode()).size() >= 2) {
					return;
				}
				else if (ownComments.get(article_id.hashCode()) == null) {
					ArrayList<Comment> comments = new ArrayList<Comment>();
					comments.add(comment);
					ownComments.put(article_id.hashCode(), comments);
				}
				else{
					ownComments.get(article_id.hashCode()).add(comment);
				}
		}
	}
	
	public void removeComment(String article_id, String comment_id) {
		if (ownComments != null) {
			if (ownComments.get(article_id.hashCode()) != null) {
				// Removes every comment whose id equals comment_id (TextUtils.equals accepts
				// nulls). This can bring the count below two, so needShow may turn true again, and
				// an emptied list stays stored.
				Iterator<Comment> iterator = ownComments.get(article_id.hashCode()).iterator();
				while (iterator.hasNext()) {
					Comment comment = iterator.next();
					if (TextUtils.equals(comment.id, comment_id)) {
						iterator.remove();
					}
				}
			}
			

		}
	}

	public void clear() {
		if (needShowQuickComment != null) {
			needShowQuickComment.clear();
		}

		if (ownComments != null) {
			ownComments.clear();
		}
	}
}
