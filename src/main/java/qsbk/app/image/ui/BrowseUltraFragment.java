/*
 * Still-image viewer adapted for animated GIFs: autoPlay starts the animation, and saving copies
 * the cached file byte for byte under a .gif name instead of re-encoding it, so the saved file
 * keeps its frames.
 */
package qsbk.app.image.ui;

import android.os.Bundle;

import java.io.File;

import qsbk.app.model.common.ImageInfo;
import qsbk.app.utils.FileUtils;

/**
 * An animated GIF of the viewer: it plays by itself and is saved as the original GIF file.
 */
public class BrowseUltraFragment extends BrowseImgFragment {

    public static BrowseUltraFragment newInstance(ImageInfo imageInfo) {
        BrowseUltraFragment fragment = new BrowseUltraFragment();
        Bundle args = new Bundle();
        args.putSerializable("img", imageInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean autoPlay() {
        return true;
    }

    @Override
    protected String getSaveName() {
        return mImageInfo.hashCode() + ".gif";
    }

    @Override
    protected String getMimeType() {
        return "image/gif";
    }

    @Override
    protected String save(File cached, String watermarkUrl) {
        // The watermark URL is not used; the cached file is copied as is, and an empty string
        // tells saveMedia the copy failed.
        File target = FileUtils.getSaveDrawableFile(getSaveName(), SAVE_DIR);
        return target != null && FileUtils.copyFile(cached, target) ? target.getPath() : "";
    }
}
