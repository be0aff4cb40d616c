/*
 * Builds the list screen of an article list fragment: it binds the pull-to-refresh layout and list
 * view, turns on load-more, and registers this fragment as both the refresh and the scroll
 * listener. It also adds an end-of-list footer that follows the day or night theme and switches
 * the hosting main activity to a tab when tapped. The adapter comes from getAdapter().
 */
package qsbk.app.activity.base;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.common.widget.PtrLayout;
import qsbk.app.utils.UIHelper;

@Deprecated
public abstract class HeaderPlaceHolderArticleListFragment extends BaseArticleListViewFragment {

    @Override
    protected void initWidget(View view) {
        ptr = view.findViewById(R.id.ptr_layout);
        mListView = view.findViewById(R.id.list);

        ptr.setLoadMoreEnable(true);
        ptr.setLoadMoreState(1, "正在加载中，请稍后");
        ptr.setPtrListener(this);
        ptr.setOnScrollListener(this);

        // The adapter is fetched here but attached only at the end, after the footer has been
        // added.
        mAdapter = getAdapter();
        // The footer is inflated with no parent, so it exists only as a footer view.
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.qiushi_listview_foot, null);
        LinearLayout mFootLin = footView.findViewById(R.id.foot_lin);
        View mFootLineLeft = footView.findViewById(R.id.foot_left_line);
        View mFootLineRight = footView.findViewById(R.id.foot_right_line);
        TextView mFootRemind = footView.findViewById(R.id.foot_remind);

        // Each footer colour is picked by UIHelper.isNightTheme(), with one value for the night
        // theme and one for the day theme.
        mFootLin.setBackgroundColor(UIHelper.isNightTheme() ? 0xFF19191D : 0xFFF2F2F2);
        mFootLineLeft.setBackgroundColor(UIHelper.isNightTheme() ? 0xFF2A2A31 : 0xFFDDDDDF);
        mFootLineRight.setBackgroundColor(UIHelper.isNightTheme() ? 0xFF2A2A31 : 0xFFDDDDDF);
        mFootRemind.setTextColor(UIHelper.isNightTheme() ? 0xFF3C3C47 : 0xFFB0B0B4);
        mFootRemind.setText("没内容了哦，去动态看看吧  >");
        // The footer is added before setAdapter below, the order older ListView versions need for
        // footer views to show.
        mListView.addFooterView(footView);
        // The footer's first visibility comes from showFootView. VdsAgent is told of the change so
        // its view tracking stays in step.
        int visibility = showFootView ? View.VISIBLE : View.GONE;
        footView.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(footView, visibility);
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                FragmentActivity activity = getActivity();
                // Only a MainActivity host is switched to the tab. Under any other activity the
                // tap is only recorded.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).goTab("tab_qiuyoucircle");
                }
            }
        });

        mListView.setAdapter(mAdapter);
    }

}
