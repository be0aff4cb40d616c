package qsbk.app.image.ui;

import android.os.Bundle;

import qsbk.app.model.common.ImageInfo;

/**
 * A GIF the server also offers as a clip; the viewer plays the GIF itself.
 */
public class BrowseGIFVideoFragment extends BrowseUltraFragment {

    public static BrowseGIFVideoFragment newInstance(ImageInfo imageInfo) {
        BrowseGIFVideoFragment fragment = new BrowseGIFVideoFragment();
        Bundle args = new Bundle();
        args.putSerializable("img", imageInfo);
        fragment.setArguments(args);
        return fragment;
    }
}
