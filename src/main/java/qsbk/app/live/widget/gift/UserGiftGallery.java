/*
 * Shows one gift a user owns as an icon, a name and a count inflated from a layout into this
 * RelativeLayout. setGiftInfo fills the three views from a UserGiftData.
 */
package qsbk.app.live.widget.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.model.UserGiftData;
import qsbk.app.live.R;

public class UserGiftGallery extends RelativeLayout {
    private String TAG = UserGiftGallery.class.getSimpleName();

    public SimpleDraweeView icon;
    public TextView count;
    public TextView name;

    public UserGiftGallery(Context context) {
        this(context, null);
    }

    public UserGiftGallery(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserGiftGallery(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The layout is inflated once, from the constructor, with this view as its parent.
     */
    private void init() {
        if (icon == null) {
            View view = View.inflate(getContext(), R.layout.user_gift_gallery_view, this);
            name = view.findViewById(R.id.gift_name);
            icon = view.findViewById(R.id.gift_icon);
            count = view.findViewById(R.id.gift_count);
        }
    }

    public void setGiftInfo(UserGiftData userGiftData){
        // With null data the views keep what they showed before.
        if(userGiftData!=null){
            icon.setImageURI(userGiftData.ig);
            name.setText(userGiftData.gift_name);
            // Joining to an empty string hands setText a String built from cnt.
            count.setText(""+userGiftData.cnt);
        }
    }
}
