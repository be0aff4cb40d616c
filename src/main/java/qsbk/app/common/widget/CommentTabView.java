/*
 * LinearLayout for comment tabs. Each constructor chains to the three-argument one, so initAll
 * runs once per instance whichever constructor inflation uses.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import qsbk.app.model.common.CommentTabBean;

public class CommentTabView extends LinearLayout {
  public CommentTabView(Context context) {
    this(context, null);
  }

  public CommentTabView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CommentTabView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAll();
  }

  private TextView createTabView(CommentTabBean commentTab) {
    return new TextView(getContext());
  }

  public void setTabList(List<CommentTabBean> tabs) {
    // A null or empty list returns at once and leaves the view as it is.
    if (tabs == null || tabs.size() == 0) {
      return;
    }

  }

  private void initAll() {

  }

}
