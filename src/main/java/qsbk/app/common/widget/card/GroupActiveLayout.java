/*
 * Shows month-by-month activity as a vertical stack of row pairs, each a month label followed by a
 * GroupMonthActiveView grid. setMouthActives reuses rows already present, inflates more only when
 * the array is longer, and hides the leftovers instead of removing them. The code reads children
 * by position, so each inflation of group_mouth_active must add exactly a TextView and then a
 * GroupMonthActiveView.
 */
package qsbk.app.common.widget.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.im.group.vote.bean.GroupMonthActive;

public class GroupActiveLayout extends LinearLayout {
    public GroupActiveLayout(Context context) {
        super(context);
        init();
    }

    public GroupActiveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // In the layout editor only, three sample months of 24 values fill the view so the preview
        // shows every colour band.
        if (isInEditMode()) {
            GroupMonthActive[] monthActive = new GroupMonthActive[3];
            for (int i = 0; i < monthActive.length; i++) {
                monthActive[i] = new GroupMonthActive();
                monthActive[i].month = i + 6;
                monthActive[i].actives = new int[]{0, 1, 9, 10, 49, 50, 100, 65535, -1, 30, 69, 9,
                        0, 100, 20, 50, 10, 20, 0, 0, 1, 900, 10, 0};
            }
            setMouthActives(monthActive);
        }
    }

    public void setMouthActives(GroupMonthActive[] actives) {
        int count = actives == null ? 0 : actives.length;
        // Rows present minus rows needed: for example 4 children (2 rows) and 3 months gives -1,
        // so one row is inflated; 10 children and 3 months gives 2 rows to hide; a null array
        // counts as 0 months and hides every row.
        int diff = getChildCount() / 2 - count;
        while (diff < 0) {
            View.inflate(getContext(), R.layout.group_mouth_active, this);
            diff++;
        }
        for (int i = 0; i < count; i++) {
            //month
            TextView tv = (TextView) getChildAt(i * 2);
            tv.setText(actives[i].month + "月");
            tv.setVisibility(View.VISIBLE);
            // Each visibility change is also passed to VdsAgent with the same value.
            VdsAgent.onSetViewVisibility(tv, View.VISIBLE);
            //active
            GroupMonthActiveView active = (GroupMonthActiveView) getChildAt(i * 2 + 1);
            active.setActives(actives[i].actives);
            active.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(active, View.VISIBLE);
        }

        // hide the unused rows after the shown months
        for (int i = 0; i < diff; i++) {
            View tv = getChildAt((count + i) * 2);
            tv.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tv, View.GONE);
            tv = getChildAt((count + i) * 2 + 1);
            tv.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tv, View.GONE);
        }
    }
}
