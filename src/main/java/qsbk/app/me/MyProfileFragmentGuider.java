/*
 * Runs a one-time coach-mark tour over the profile list for a logged-in user, then a second tour
 * for the feedback row. showGuide checks and sets a preference flag, then collects up to three
 * highlight nodes (follow, comment, history) built from rows found by tag inside the RecyclerView.
 * Dismissing that tour calls showFeedback, which scrolls to the last item and, after 60 ms, shows
 * a one-node tour. Each node method reads its row's window position, derives a highlight rectangle
 * and places an illustration drawable beside it, returning null when no row carries the tag.
 * Positions are read at call time, so the rows must already be laid out.
 */
package qsbk.app.me;

import android.app.Activity;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.common.widget.ShowcaseView2;
import qsbk.app.utils.SharePreferenceUtils;
import qsbk.app.utils.UIHelper;

public class MyProfileFragmentGuider {
    /**
     * List searched for tagged rows and scrolled by showFeedback; every highlight position comes
     * from its child views.
     */
    private RecyclerView mRecyclerView;

    public MyProfileFragmentGuider(RecyclerView recyclerView) {
        this.mRecyclerView = recyclerView;
    }

    /**
     * The flag is written true before anything is built, so even if no node is found or showing
     * fails, the tour is not attempted again while the flag stays set. Nodes are added in the
     * order follow, comment, history, and a missing row simply drops its step.
     */
    public void showGuide(Activity activity) {
        if (QsbkApp.isUserLogin() &&
                !SharePreferenceUtils.getSharePreferencesBoolValue("showcase_my_profile")) {
            SharePreferenceUtils.setSharePreferencesValue("showcase_my_profile", true);
            ShowcaseView2.Builder builder = new ShowcaseView2.Builder();
            ShowcaseView2.ShowcaseNode node;
            node = nodeFollow();
            if (node != null) {
                builder.addShowcase(node);
            }

            node = nodeComment();
            if (node != null) {
                builder.addShowcase(node);
            }

            node = nodeHistory();
            if (node != null) {
                builder.addShowcase(node);
            }
            ShowcaseView2 view = builder.build(activity);
            // Chains the second tour: the feedback step only starts once the first tour is
            // dismissed.
            view.setOnDismissListener(new ShowcaseView2.OnDismissListener() {
                @Override
                public void onDismiss(ShowcaseView2 showcaseView2) {
                    showFeedback(activity);
                }
            });

            view.show(activity);
        }
    }

    public void showFeedback(final Activity activity) {
        // Scrolls to the last adapter position so rows at the end of the list are attached before
        // the tag lookup. An empty adapter makes this request position -1. The 60 ms delay lets
        // the list lay out after the scroll before the row is measured.
        mRecyclerView.scrollToPosition(mRecyclerView.getAdapter().getItemCount() - 1);
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ShowcaseView2.Builder builder = new ShowcaseView2.Builder();
                ShowcaseView2.ShowcaseNode node;
                node = nodeFeedback();
                if (node != null) {
                    builder.addShowcase(node);
                }
                ShowcaseView2 view = builder.build(activity);
                view.show(activity);
            }
        }, 60);
    }

    private ShowcaseView2.ShowcaseNode nodeFeedback() {
        View view = UIHelper.findViewWithTag(mRecyclerView, R.id.tag, "feedback");
        if (view != null) {
            int location[] = new int[2];
            view.getLocationInWindow(location);
            // The highlight starts 8dp right of the row's left edge and is 120dp wide at full row
            // height. For example, if dip2px(8) is 24 and dip2px(128) is 384, a row at (100, 500)
            // with height 150 gives target 124..484 by 500..650.
            RectF target = new RectF(location[0] + UIHelper.dip2px(8), location[1], location[0] + UIHelper.dip2px(128), location[1] + view.getHeight());
            Drawable drawable = UIHelper.getDrawable(R.drawable.showcase_feedback);
            int left = (int) target.right;
            // The picture sits just right of the target, with its bottom 8dp below the target's
            // top, so it rises mostly above the row.
            int top = (int) target.top - drawable.getIntrinsicHeight() + UIHelper.dip2px(8);
            drawable.setBounds(left, top, left + drawable.getIntrinsicWidth(), top + drawable.getIntrinsicHeight());

            return new ShowcaseView2.ShowcaseNodeBuild().target(target)
                    .roundRadius((int) (target.height() / 2)).drawable(drawable)
                    .build();
        }
        return null;
    }

    private ShowcaseView2.ShowcaseNode nodeHistory() {
        View view = UIHelper.findViewWithTag(mRecyclerView, R.id.tag, "history");
        if (view != null) {
            int location[] = new int[2];
            view.getLocationInWindow(location);
            RectF target = new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            Drawable drawable = UIHelper.getDrawable(R.drawable.showcase_history);
            // The picture starts two target widths left of the target, directly under it: target
            // left 600 and width 100 give left 400, top at the target's bottom.
            int left = (int) (target.left - target.width() * 2);
            int top = (int) target.bottom;
            drawable.setBounds(left, top, left + drawable.getIntrinsicWidth(), top + drawable.getIntrinsicHeight());

            return new ShowcaseView2.ShowcaseNodeBuild().target(target)
                    .roundRadius((int) (target.height() / 2)).drawable(drawable)
                    .build();
        }
        return null;
    }

    private ShowcaseView2.ShowcaseNode nodeFollow() {
        View view = UIHelper.findViewWithTag(mRecyclerView, R.id.tag, "follow");
        if (view != null) {
            int location[] = new int[2];
            view.getLocationInWindow(location);
            // The row is widened to twice its width, and padded 5dp above and 10dp below (bottom
            // adds dip2px(5) twice).
            RectF target = new RectF(location[0], location[1] - UIHelper.dip2px(5),
                    location[0] + view.getWidth() * 2, location[1] + view.getHeight() + UIHelper.dip2px(5) * 2);
            Drawable drawable = UIHelper.getDrawable(R.drawable.showcase_follow);
            // The picture starts half a target width left of the target: left 50 with width 200
            // gives -50.
            int left = (int) (target.left - target.width() / 2);
            int top = (int) target.bottom;
            drawable.setBounds(left, top, left + drawable.getIntrinsicWidth(), top + drawable.getIntrinsicHeight());

            return new ShowcaseView2.ShowcaseNodeBuild().target(target)
                    .roundRadius((int) (target.height() / 2)).drawable(drawable)
                    .build();
        }
        return null;
    }

    private ShowcaseView2.ShowcaseNode nodeComment() {
        View view = UIHelper.findViewWithTag(mRecyclerView, R.id.tag, "comment");
        if (view != null) {
            int location[] = new int[2];
            view.getLocationInWindow(location);
            // The highlight covers twice the row's width, and the picture starts at the target's
            // horizontal middle, under its bottom edge.
            RectF target = new RectF(location[0], location[1], location[0] + view.getWidth() * 2, location[1] + view.getHeight());
            Drawable drawable = UIHelper.getDrawable(R.drawable.showcase_comment);
            int left = (int) (target.left + target.width() / 2);
            int top = (int) target.bottom;
            drawable.setBounds(left, top, left + drawable.getIntrinsicWidth(), top + drawable.getIntrinsicHeight());

            return new ShowcaseView2.ShowcaseNodeBuild().target(target)
                    .roundRadius((int) (target.height() / 2)).drawable(drawable)
                    .build();
        }
        return null;
    }
}
