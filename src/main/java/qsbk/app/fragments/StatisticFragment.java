/*
 * Reports a page start to the statistics service when the fragment is resumed and visible, and a
 * page end when it pauses or becomes invisible. The started flag pairs each start with one end, so
 * repeated visibility changes send no extra events.
 */
package qsbk.app.fragments;

import com.baidu.mobstat.StatService;

/**
 * A fragment counted as a page of its own in the page statistics while it is shown.
 */
public class StatisticFragment extends BaseFragment {
    private boolean mPageStarted;

    /**
     * Subclasses can override this to report under another name.
     */
    protected String getStatisticPageName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && !isHidden()) {
            startPage();
        }
    }

    @Override
    public void onPause() {
        endPage();
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the fragment is resumed, nothing is sent here; onResume makes the start instead.
        if (isResumed()) {
            if (isVisibleToUser) {
                startPage();
            } else {
                endPage();
            }
        }
    }

    private void startPage() {
        if (!mPageStarted && getActivity() != null) {
            mPageStarted = true;
            StatService.onPageStart(getActivity(), getStatisticPageName());
        }
    }

    private void endPage() {
        if (mPageStarted && getActivity() != null) {
            mPageStarted = false;
            StatService.onPageEnd(getActivity(), getStatisticPageName());
        }
    }
}
