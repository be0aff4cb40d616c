/*
 * Opens the full-screen image viewer on one avatar image. It builds the same extras ImageViewer
 * reads and adds the user under KEY_USER, so this subclass starts instead of the base viewer.
 */
package qsbk.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;

import java.util.ArrayList;

import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.me.UserInfo;

/**
 * A user's avatar, full screen.
 */
public class AvatarImageViewer extends ImageViewer {

    public static void launch(Context context, UserInfo user, ImageInfo image, Rect location, String from) {
        ArrayList<ImageInfo> images = new ArrayList<>();
        images.add(image);
        Intent intent = new Intent(context, AvatarImageViewer.class);
        intent.putExtra(KEY_IMAGES, images);
        intent.putExtra(KEY_INDEX, 0);
        intent.putExtra(KEY_FROM, from);
        // A null location leaves this extra null rather than an array holding a null element.
        intent.putExtra(KEY_LOCATIONS, location == null ? null : new Rect[]{location});
        intent.putExtra(KEY_USER, user);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
