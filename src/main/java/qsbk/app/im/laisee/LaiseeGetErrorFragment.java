package qsbk.app.im.laisee;

import qsbk.app.R;
import qsbk.app.model.me.Laisee;

/**
 * A red packet that is all taken or has expired: it says so, and only its details can be seen.
 */
public class LaiseeGetErrorFragment extends LaiseeBaseGetFragment {

    public static LaiseeGetErrorFragment newInstance(Laisee laisee) {
        LaiseeGetErrorFragment fragment = new LaiseeGetErrorFragment();
        fragment.setArguments(args(laisee));
        return fragment;
    }

    @Override
    protected CharSequence getContentText() {
        return getString(mLaisee.isExpired() ? R.string.im_laisee_expired : R.string.im_laisee_empty);
    }

    @Override
    protected CharSequence getOpenText() {
        return getString(R.string.im_laisee_see_detail);
    }

    @Override
    protected void onOpenClick() {
        showDetail(mLaisee);
    }
}
