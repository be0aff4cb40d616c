/*
 * Copies an AnimationDrawable's frames, gives every frame the same duration, and always loops
 * whatever the source's one-shot flag.
 */
package qsbk.app.common.widget;

import android.graphics.drawable.AnimationDrawable;

public class CustomDurationDrawable extends AnimationDrawable {

    public CustomDurationDrawable(AnimationDrawable drawable, int duration) {
        super();
        setOneShot(false);
        for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
            addFrame(drawable.getFrame(i), duration);
        }
    }
}
