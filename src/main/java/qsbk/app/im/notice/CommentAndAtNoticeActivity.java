/*
 * Reuses the like-and-vote tab screen with a single tab for circle comment and mention notices.
 * Its only unread count comes from KEY_CIRCLE_TIPS. Because the circle tab sits at position 0
 * here, clearCircleTips clears position 0 instead of the parent's position 1.
 */
package qsbk.app.im.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import qsbk.app.R;

/**
 * Comment and mention notices of the circle, with its unread count in the tab title until
 * refreshed.
 */
public class CommentAndAtNoticeActivity extends LikeAndVoteNoticeActivity {

    public static void launch(Context context, int circleTips) {
        Intent intent = new Intent(context, CommentAndAtNoticeActivity.class);
        intent.putExtra(KEY_CIRCLE_TIPS, circleTips);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected CharSequence getCustomTitle() {
        return getString(R.string.im_entry_comment);
    }

    @Override
    protected String[] getTitles() {
        return getResources().getStringArray(R.array.im_notice_comment_tabs);
    }

    @Override
    protected int[] getInitialTips() {
        // One element, to match the single title the comment-tabs array is expected to give.
        // Position 0 holds the circle count.
        return new int[]{getIntent().getIntExtra(KEY_CIRCLE_TIPS, 0)};
    }

    @Override
    protected Fragment createFragment(int position) {
        // The position is ignored because this screen has only one page.
        return CircleCommentAndAtFragment.Companion.newInstance();
    }

    @Override
    public void clearCircleTips() {
        // The parent would clear position 1. With a one-element mTips, the length check in
        // clearTips would skip that position, and the count would never clear.
        clearTips(0);
    }
}
