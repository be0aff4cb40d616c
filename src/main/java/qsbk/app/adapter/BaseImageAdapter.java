/*
 * Gives list adapters helpers that load pictures into image views through Fresco, with a fallback
 * for an empty address and a path for local file URIs; it also keeps the name of the fragment the
 * list belongs to.
 */
package qsbk.app.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import qsbk.app.image.FrescoImageloader;

/**
 * A list adapter whose rows show network or local images through Fresco.
 */
public abstract class BaseImageAdapter<T> extends DefaultAdapter<T> {
    protected String fragmentName;

    public BaseImageAdapter(ArrayList<T> dataSource, Activity context) {
        super(dataSource, context);
    }

    public void setFragmentName(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    public String getFragmentName() {
        return fragmentName;
    }

    protected void displayImage(ImageView imageView, String url) {
        FrescoImageloader.displayImage(imageView, url);
    }

    protected void displayImage(ImageView imageView, String url, Drawable placeholder, Drawable failure) {
        // An empty or null address shows the failure drawable at once and starts no load.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(failure);
            return;
        }
        // The failure drawable is used only for the empty case above.
        FrescoImageloader.displayImage(imageView, url, placeholder);
    }

    protected void displayAvatar(ImageView imageView, String url) {
        FrescoImageloader.displayAvatar(imageView, url);
    }

    protected void displayFileUri(ImageView imageView, Uri uri) {
        // A null URI leaves the view as it was, so a recycled row keeps its old picture.
        if (uri == null) {
            return;
        }
        // A drawee view loads the URI through Fresco; a plain ImageView takes it directly.
        if (imageView instanceof SimpleDraweeView) {
            ((SimpleDraweeView) imageView).setImageURI(uri);
        } else {
            imageView.setImageURI(uri);
        }
    }
}
