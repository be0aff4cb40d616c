package qsbk.app.im.laisee;

import qsbk.app.model.me.Laisee;

/**
 * A plain red packet, opened with one tap.
 */
public class LaiseeNormalGetFragment extends LaiseeBaseGetFragment {

    public static LaiseeNormalGetFragment newInstance(Laisee laisee) {
        LaiseeNormalGetFragment fragment = new LaiseeNormalGetFragment();
        fragment.setArguments(args(laisee));
        return fragment;
    }
}
