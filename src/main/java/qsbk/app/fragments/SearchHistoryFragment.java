/*
 * Shows the saved search keywords as tappable chips in a flow layout and lets the user wipe them.
 * onViewCreated loads the keyword list from SearchHistoryUtil, wires the clear button and calls
 * refreshSearchHistory. refreshSearchHistory builds one TextView per keyword, or hides the whole
 * container when the list is null or empty. Tapping a chip copies its text into the hosting
 * SearchArticleActivity's input field and starts a search there. The VdsAgent calls pass clicks,
 * visibility changes and lifecycle events to the GrowingIO agent.
 */
package qsbk.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.R;
import qsbk.app.activity.SearchArticleActivity;
import qsbk.app.business.share.shared.SearchHistoryUtil;
import qsbk.app.common.widget.FlowLayout;
import qsbk.app.utils.UIHelper;

public class SearchHistoryFragment extends Fragment {

    /**
     * Loaded from SearchHistoryUtil in onViewCreated and after a clear; refreshSearchHistory
     * treats null the same as an empty list.
     */
    private List<String> mSearchHistorys;
    private View mSearchContainer;
    private View mClearBtn;
    private FlowLayout mSearchContent;

    public static SearchHistoryFragment newInstance() {
        SearchHistoryFragment fragment = new SearchHistoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SearchHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSearchHistorys = SearchHistoryUtil.getSearchKeyword();
        mSearchContainer = view.findViewById(R.id.search_history_container);
        mClearBtn = view.findViewById(R.id.clear_search_history);
        mSearchContent = view.findViewById(R.id.search_history_content);
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The held list is cleared, storage is wiped, and then the list is read back so
                // the field matches what storage now holds.
                if (mSearchHistorys != null) {
                    mSearchHistorys.clear();
                }
                SearchHistoryUtil.removeSearchHistorys();
                mSearchHistorys = SearchHistoryUtil.getSearchKeyword();
                refreshSearchHistory();
            }
        });
        refreshSearchHistory();
    }

    /**
     * Redraws from mSearchHistorys as it is currently held and does not reload from
     * SearchHistoryUtil, so keywords saved elsewhere appear only after the field is reloaded.
     */
    public void refreshSearchHistory() {
        if (mSearchHistorys != null && mSearchHistorys.size() > 0) {
            // Old chips are dropped before re-adding so that repeated refreshes do not duplicate
            // them; the empty branch only hides the container.
            mSearchContent.removeAllViews();
            mSearchContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mSearchContainer, View.VISIBLE);
            for (final String content : mSearchHistorys) {
                View itemView = createItemView(content);
                mSearchContent.addView(itemView);
            }
        } else {
            mSearchContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mSearchContainer, View.GONE);
        }
    }

    private View createItemView(final String content) {
        // Inflated without a parent, so the FlowLayout supplies layout params in addView; the
        // padding is 8dp left and right and 4dp top and bottom.
        TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.cell_circle_category_flow, null);
        view.setText(content);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setSingleLine();
        view.setPadding(UIHelper.dip2px(getContext(), 8), UIHelper.dip2px(getContext(), 4), UIHelper.dip2px(getContext(), 8), UIHelper.dip2px(getContext(), 4));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Only a SearchArticleActivity host reacts; it gets the keyword with the cursor
                // placed at its end, then runs the search.
                if (getActivity() instanceof SearchArticleActivity) {
                    ((SearchArticleActivity)getActivity()).mNameInputET.setText(content);
                    ((SearchArticleActivity)getActivity()).mNameInputET.setSelection(content.length());
                    ((SearchArticleActivity)getActivity()).searchArticle();
                }
            }
        });
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

}
