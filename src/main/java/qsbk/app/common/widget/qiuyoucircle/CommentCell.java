/*
 * Shows a plain string comment on a bubble background, with the background and text color chosen
 * by night or day theme on each bind.
 */
package qsbk.app.common.widget.qiuyoucircle;

import android.widget.TextView;

import qsbk.app.R;
import qsbk.app.common.widget.BaseCell;
import qsbk.app.utils.UIHelper;

public class CommentCell extends BaseCell {
    TextView mCommentText;

    @Override
    public void onCreate() {
        setCellView(R.layout.cell_topic_comment);
        mCommentText = findViewById(R.id.comment);
    }

    @Override
    public void onUpdate() {
        mCommentText.setBackgroundResource(UIHelper.isNightTheme() ? R.drawable.bg_weekly_comment_dark : R.drawable.bg_weekly_comment);

        // The item must be a String; any other type makes the cast throw.
        String curComment = (String) getItem();
        mCommentText.setText(curComment);
        mCommentText.setTextColor(UIHelper.isNightTheme() ? 0xFFBEBEBE : 0xFF8F8F95);
    }
}
