/*
 * A simple holder for one comment tab's label, selected state and integer tag.
 */
package qsbk.app.model.common;

public class CommentTab {
	
	public String tab;
	public boolean selected = false;
	public int tag = -1;
	
	public CommentTab(String tab, boolean selected, int tag) {
		super();
		this.tab = tab;
		this.selected = selected;
		this.tag = tag;
	}

}
