/*
 * Recycler cell for a profile menu Item. It shows the icon and description, an optional red-dot
 * badge with its own icon and text, and an optional divider, and sends clicks on the whole cell to
 * itemClick. A click first lets a valid red dot handle it and rebinds the cell, then passes the
 * click on to the item.
 */
package qsbk.app.me.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.common.widget.QBImageView;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.me.profile.model.Item;

public class ItemCell extends BaseRecyclerCell {
    public QBImageView mIconView;
    public TextView mDescView;
    public TextView mRedDotDesc;
    public ImageView mRedDotImage;
    public ImageView mRedDotView;
    public View mDividerView;

    @Override
    public void onCreate() {
        super.onCreate();
        mDescView = findViewById(R.id.title);
        mIconView = findViewById(R.id.icon);
        mRedDotDesc = findViewById(R.id.red_dot_desc);
        mRedDotImage = findViewById(R.id.red_dot_img);
        mRedDotView = findViewById(R.id.red_dot);
        mDividerView = findViewById(R.id.divider);
    }

    @Override
    public void onUpdate() {
        // Unchecked cast: binding anything other than an Item throws ClassCastException.
        final Item item = (Item) getItem();
        FrescoImageloader.displayImage(mIconView, item.icon);
        mDescView.setText(item.desc);

        // show redDot
        if (item.redDot == null || !item.redDot.isValid()) {
            // The badge text, image and dot are hidden together when there is no red dot or
            // isValid returns false.
            mRedDotDesc.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mRedDotDesc, View.GONE);

            mRedDotImage.setVisibility(View.GONE);
            mRedDotView.setVisibility(View.GONE);
        } else {
            mRedDotDesc.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mRedDotDesc, View.VISIBLE);

            mRedDotImage.setVisibility(View.VISIBLE);
            mRedDotView.setVisibility(View.VISIBLE);
            FrescoImageloader.displayAvatar(mRedDotImage, item.redDot.icon);

            mRedDotDesc.setText(item.redDot.content);
            mRedDotView.setVisibility(View.VISIBLE);
        }

        // The null check lets layouts without a divider view reuse this cell.
        if (mDividerView != null) {
            int dividerVisibility = item.showLine ? View.VISIBLE : View.GONE;
            mDividerView.setVisibility(dividerVisibility);
            VdsAgent.onSetViewVisibility(mDividerView, dividerVisibility);
        }

        getCellView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                itemClick(v);
            }
        });
        // The item id is stored on the cell view under R.id.tag.
        getCellView().setTag(R.id.tag, item.id);
    }

    public void itemClick(View v) {
        Item item = (Item) getItem();
        if (item != null) {
            if (item.redDot != null && item.redDot.isValid()) {
                // The cell is rebound right after so the badge reflects whatever state onClick
                // changed.
                item.redDot.onClick(v);
                onUpdate();
            }
            // The item's own handler runs on every click, whether or not a red dot was handled
            // first.
            item.onclick(v);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.my_profile_item_normal;
    }
}
