/*
 * Immersion controls whose hide() is empty, so a call to hide() leaves the controls as they are;
 * all other behaviour, including internalHide, is inherited.
 */
package qsbk.app.business.media.video;

import android.content.Context;
import android.util.AttributeSet;

public class ImmersinAdControlView extends ImmersionControlView {

    public ImmersinAdControlView(Context context) {
        super(context);
    }

    public ImmersinAdControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImmersinAdControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void hide() {
    }

}
