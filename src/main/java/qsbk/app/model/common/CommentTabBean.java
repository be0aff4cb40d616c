/*
 * Groups CommentTab entries under one tab, with a selected flag and an ordering index.
 */
package qsbk.app.model.common;

import java.util.ArrayList;
import java.util.List;

public class CommentTabBean implements Cloneable {

	public String tab;//tab名
	public boolean selected = false;// 是不是专门评论
	/**
	 * Instances made with the no-arg constructor keep this large index.
	 */
	public int index = 9999999;//同一类型下的位置
	public List<CommentTab> list = new ArrayList<CommentTab>();

	public CommentTabBean() {
		super();
	}

	public CommentTabBean(int index) {
		super();
		this.index = index;
	}

	/**
	 * Recreates the list if it has been nulled, so clear and add never dereference null.
	 */
	public void clear() {
		if (list == null) {
			list = new ArrayList<CommentTab>();
		}
		list.clear();
	}
	
	public void add(CommentTab commentTab) {
		if (list == null) {
			list = new ArrayList<CommentTab>();
		}
		list.add(commentTab);
	}

	@Override
	public CommentTabBean clone() {
		CommentTabBean bean = null;
		try {
			super.clone();
			bean = new CommentTabBean(this.index);
			bean.list.addAll(this.list);
			bean.selected = this.selected;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return bean;
	}

}
