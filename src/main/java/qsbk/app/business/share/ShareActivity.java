/*
 * Shows the share sheet as two rows, platforms and tools, built from two bit masks that the caller
 * puts in the intent. For each set bit i, restore sets index i on a fresh state. QbShareItem turns
 * each state into the items to show, and every item becomes an equal-width label with an icon. A
 * tap returns that item's result code to the caller; the cancel button finishes without setting a
 * result, so the caller gets RESULT_CANCELED.
 */
package qsbk.app.business.share;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import qsbk.app.R;

/**
 * The share sheet: a row of platforms and a row of tools. A tap ends it with the item's result
 * code; cancel or back ends it with RESULT_CANCELED.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        QbShareItem.SharePlatformState platforms = QbShareItem.SharePlatformState.newState();
        QbShareItem.ShareToolsState tools = QbShareItem.ShareToolsState.newState();
        // A missing extra reads as 0, so no index is set on that row's state.
        restore(platforms, getIntent().getLongExtra(ShareUtils.KEY_PLATFORM_STATE, 0));
        restore(tools, getIntent().getLongExtra(ShareUtils.KEY_TOOLS_STATE, 0));
        addItems((LinearLayout) findViewById(R.id.share_platforms), QbShareItem.getSharePlatformItems(platforms));
        addItems((LinearLayout) findViewById(R.id.share_tools), QbShareItem.getShareToolsItems(tools));
        findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Bit i of the long maps to index i. For example, bits 5 (binary 101) call setState(0) and
     * setState(2). 1L keeps shifts of 32 and more inside the 64-bit long, and only indexes below
     * state.size() are checked.
     */
    private static void restore(State state, long bits) {
        for (int i = 0; i < state.size(); i++) {
            if ((bits & (1L << i)) != 0) {
                state.setState(i);
            }
        }
    }

    private void addItems(LinearLayout row, List<QbShareItem> items) {
        for (final QbShareItem item : items) {
            TextView view = new TextView(this);
            view.setText(item.title);
            view.setGravity(Gravity.CENTER);
            view.setCompoundDrawablesWithIntrinsicBounds(0, item.iconResId, 0, 0);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result has to be set before finish for the caller's onActivityResult to
                    // receive the code.
                    setResult(item.resultCode);
                    finish();
                }
            });
            // A width of 0 with weight 1 gives every item an equal share of the row, whatever its
            // title length.
            row.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
