/*
 * A red packet handed out by an event. It is built with the base fragment's args, and its content
 * line shows the packet's own words, or the stock event text when the content is null or empty.
 */
package qsbk.app.im.laisee;

import android.text.TextUtils;

import qsbk.app.R;
import qsbk.app.model.me.Laisee;

/**
 * A red packet handed out by an event.
 */
public class LaiseeEventGetFragment extends LaiseeBaseGetFragment {

    public static LaiseeEventGetFragment newInstance(Laisee laisee) {
        LaiseeEventGetFragment fragment = new LaiseeEventGetFragment();
        fragment.setArguments(args(laisee));
        return fragment;
    }

    @Override
    protected CharSequence getContentText() {
        return TextUtils.isEmpty(mLaisee.content) ? getString(R.string.im_laisee_event) : mLaisee.content;
    }
}
