package qsbk.app.core.model;

import android.view.Gravity;
import android.widget.FrameLayout;

import java.io.Serializable;

/**
 * A campaign shown in a live room: a picture or a web page at a corner of the room. w is its
 * width as a share of the screen width, r its height to width ratio, m its margin as a share of
 * the screen height; a click opens redirect_url (full screen when transparent is 0).
 */
public class Activity implements Serializable {
    public String pic_url;
    public String pic_web_url;
    public String redirect_url;
    public String position; // top-left, top-right, bottom-left, bottom-right
    public int transparent;
    public float w;
    public float r;
    public float m;

    public boolean isWebActivity() {
        return pic_web_url != null && !pic_web_url.isEmpty();
    }

    public boolean isValid() {
        return (isWebActivity() || (pic_url != null && !pic_url.isEmpty())) && w > 0 && r > 0;
    }

    public FrameLayout.LayoutParams getFrameLayoutParams(int screenWidth, int screenHeight) {
        int width = (int) (screenWidth * w);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, (int) (width * r));
        boolean top = position == null || position.startsWith("top");
        boolean right = position != null && position.endsWith("right");
        params.gravity = (top ? Gravity.TOP : Gravity.BOTTOM) | (right ? Gravity.RIGHT : Gravity.LEFT);
        int margin = (int) (screenHeight * m);
        if (top) {
            params.topMargin = margin;
        } else {
            params.bottomMargin = margin;
        }
        return params;
    }
}
