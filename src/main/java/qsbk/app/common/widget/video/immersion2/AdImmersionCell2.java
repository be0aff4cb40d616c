/*
 * Binds the parts every full-screen ad page shares and routes its events. onCreate looks up the
 * icon, title, text and button and wires the back and ad-click handlers, and onUpdate fills those
 * views from the ad. Subclasses call both methods first and then bind their own player. Taps on
 * the button or the text go to the ad's onClick with the cell position, and onShowOnScreen reports
 * the impression.
 */
package qsbk.app.common.widget.video.immersion2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import qsbk.app.R;
import qsbk.app.ad.feedsad.AdItemData;
import qsbk.app.common.widget.video.VideoImmersionBaseCell;
import qsbk.app.image.FrescoImageloader;

/**
 * The shared part of full-screen ad pages: icon, title, text and the action button. A tap reports
 * the click to the ad, and showing the page reports an impression.
 */
abstract class AdImmersionCell2 extends VideoImmersionBaseCell {

    private ImageView mIconView;
    private TextView mTitleView;
    private TextView mDescView;
    private TextView mButtonView;

    AdImmersionCell2(OnImmersionHostListener hostListener) {
        super(hostListener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mIconView = findViewById(R.id.avatar);
        mTitleView = findViewById(R.id.name);
        mDescView = findViewById(R.id.content);
        mButtonView = findViewById(R.id.ad_button);
        // Shown here whatever the layout's default visibility is.
        mButtonView.setVisibility(View.VISIBLE);
        bindClick(R.id.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHostListener.onBack();
            }
        });
        // One listener is shared by the button and the text, so tapping either counts as the same
        // ad click; the instanceof check makes it do nothing when the item is not an ad.
        View.OnClickListener adClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItem() instanceof AdItemData) {
                    ((AdItemData) getItem()).onClick(v, getPosition());
                }
            }
        };
        mButtonView.setOnClickListener(adClick);
        mDescView.setOnClickListener(adClick);
    }

    @Override
    public void onUpdate() {
        AdItemData ad = (AdItemData) getItem();
        FrescoImageloader.displayImage(mIconView, ad.getIcon());
        mTitleView.setText(ad.getTitle());
        mDescView.setText(ad.getDesc());
        mButtonView.setText(ad.getBtnDesc());
    }

    @Override
    public void onShowOnScreen(View view) {
        // Guarded like the click handler, so a non-ad item reports nothing.
        if (getItem() instanceof AdItemData) {
            ((AdItemData) getItem()).onShow(view, getPosition());
        }
    }
}
