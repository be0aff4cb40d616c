/*
 * Builds a platform mask with both Weixin flags, QQ, Qzone, Weibo and the circle flag set, opens
 * ShareActivity for a result with that mask, and routes the returned result code to the matching
 * web-share helper before finishing. The item read from the intent in onCreate is the state the
 * two callbacks share, so onActivityResult relies on onCreate having run first. Every returned
 * code, matched or not, is passed to statShare before the switch.
 */
package qsbk.app.business.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import qsbk.app.business.share.qiuyoucircle.QiuyouCircleHelper;
import qsbk.app.business.share.qq.ShareQQ;
import qsbk.app.business.share.qq.qzone.ShareQzone;
import qsbk.app.business.share.utils.ShareCommonHelper;
import qsbk.app.business.share.utils.ShareListener;
import qsbk.app.business.share.weibo.ShareWeibo;
import qsbk.app.business.share.weixin.ShareWx;
import qsbk.app.model.common.ShareMsgItem;

/**
 * Shares a web page (the "share_msg_item" extra): shows the platform sheet, then sends the page to
 * the chosen platform.
 */
public class WebShareActivity extends Activity {

    /**
     * Request code for the ShareActivity launch; onActivityResult does not check it, since this
     * activity starts nothing else for a result.
     */
    private static final int REQUEST_SHARE = 1;
    /**
     * Read once in onCreate and passed unchanged to whichever helper the result code picks; it is
     * null when the intent lacks the extra.
     */
    private ShareMsgItem mItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItem = (ShareMsgItem) getIntent().getSerializableExtra("share_msg_item");
        // Each setState call adds one platform to the mask, and curState() carries the combined
        // value to ShareActivity as the KEY_PLATFORM_STATE extra.
        QbShareItem.SharePlatformState platforms = QbShareItem.SharePlatformState.newState();
        platforms.setState(QbShareItem.SharePlatformState.flag_wx_session);
        platforms.setState(QbShareItem.SharePlatformState.flag_wx_timeline);
        platforms.setState(QbShareItem.SharePlatformState.flag_state_qq);
        platforms.setState(QbShareItem.SharePlatformState.flag_state_qzone);
        platforms.setState(QbShareItem.SharePlatformState.flag_state_weibo);
        platforms.setState(QbShareItem.SharePlatformState.flag_state_qyq);
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra(ShareUtils.KEY_PLATFORM_STATE, platforms.curState());
        startActivityForResult(intent, REQUEST_SHARE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // One default listener is handed to the Weixin, QQ and Qzone helpers; the Weibo and circle
        // calls take none.
        ShareListener listener = ShareListener.DefaultShareListener.getShareListener();
        // Stats are recorded before dispatch, so a code that shares nothing is still counted.
        ShareCommonHelper.statShare(this, resultCode);
        switch (resultCode) {
            // Both codes go to the same Weixin helper, which also receives resultCode; Weibo is
            // the only other branch that passes the code on.
            case 4:
            case 8:
                ShareWx.webShareToWeixin(this, resultCode, mItem, listener);
                break;
            case 3:
                ShareQQ.webShareToQQ(this, mItem, listener);
                break;
            case 10:
                ShareQzone.webShareToQZone(this, mItem, listener);
                break;
            case 1:
                ShareWeibo.webShareWeibo(this, null, mItem, resultCode);
                break;
            case 15:
                QiuyouCircleHelper.webShareToCircle(this, mItem);
                break;
            // Any other code, including RESULT_CANCELED (0), shares nothing and falls through to
            // finish.
            default:
                break;
        }
        // Finishing after every dispatch means the activity has no screen of its own beyond the
        // sheet round trip.
        finish();
    }
}
