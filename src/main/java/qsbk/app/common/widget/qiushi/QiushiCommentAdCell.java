/*
 * Shows a feed advertisement (AdItemData) laid out like a comment. onCreate inflates
 * qiushi_comment_ad, finds the views, shows the ad mark and rounds the image and video corners by
 * 5dp. onUpdate binds the ad's title, description, icon and image. The title, content, image, icon
 * and ad mark views all report taps through onClick, which forwards them to the ad item's onClick.
 * Showing the cell on screen is likewise forwarded to the item's onShow, with the cell view and
 * position.
 */
package qsbk.app.common.widget.qiushi;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.qq.e.ads.nativ.MediaView;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.ad.feedsad.AdItemData;
import qsbk.app.common.widget.BaseCell;
import qsbk.app.common.widget.FriendTextView;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.utils.MobileTransformationMethod;
import qsbk.app.utils.UIHelper;

public class QiushiCommentAdCell extends BaseCell implements View.OnClickListener {

    private static final String TAG = QiushiCommentAdCell.class.getSimpleName();

    public FriendTextView mTitleView;
    public TextView mContentView;
    public ImageView mIConView;
    public ImageView mAdIV;
    public View mMainLayout;
    public MediaView mAdVideo;
    public TextView likeCount;
    public View adMark;

    @Override
    public void onCreate() {
        setCellView(R.layout.qiushi_comment_ad);
        mMainLayout = findViewById(R.id.mainLayout);
        mTitleView = findViewById(R.id.userName);
        mContentView = findViewById(R.id.content);
        mContentView.setTransformationMethod(new MobileTransformationMethod());
        mIConView = findViewById(R.id.userIcon);
        adMark = findViewById(R.id.ad_mark);
        adMark.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(adMark, View.VISIBLE);
        mAdIV = findViewById(R.id.image);
        UIHelper.setCornerAfterLollipop(mAdIV, UIHelper.dip2px(5.0F));
        mAdVideo = findViewById(R.id.video);
        UIHelper.setCornerAfterLollipop(mAdVideo, UIHelper.dip2px(5.0F));
        // The cell stores itself as its view's tag, so code holding only the view can get back to
        // this cell.
        getCellView().setTag(this);
    }

    @Override
    public void onUpdate() {
        // The cast and calls here assume the bound item is a non-null AdItemData; unlike onClick
        // and onShowOnScreen, this method has no null check.
        AdItemData item = (AdItemData) getItem();
        mTitleView.setText(item.getTitle());
        mContentView.setText(item.getDesc());
        FrescoImageloader.displayAvatar(mIConView, item.getIcon());
        FrescoImageloader.displayImage(mAdIV, item.getImage(), QsbkApp.getInstance().getResources().getDrawable(UIHelper.getDefaultImagePlaceHolder()));

        // All five views share this cell as their listener, so a tap on any of them reports the
        // same ad click.
        mTitleView.setOnClickListener(this);
        mContentView.setOnClickListener(this);
        mAdIV.setOnClickListener(this);
        mIConView.setOnClickListener(this);
        adMark.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        AdItemData item = (AdItemData) getItem();
        if (item != null) {
            item.onClick(getCellView(), getPosition());
        }
    }

    @Override
    public void onShowOnScreen(View view) {
        // The base handling runs before the ad is told it was shown; a null item skips only the ad
        // notification.
        super.onShowOnScreen(view);
        AdItemData item = (AdItemData) getItem();
        if (item != null) {
            item.onShow(getCellView(), getPosition());
        }
    }
}
