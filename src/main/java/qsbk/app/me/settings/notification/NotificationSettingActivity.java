/*
 * Shows the message-notification settings. Each switch reads its current value from
 * IMNotifyManager and writes changes back to it. The activity is the single checked-change
 * listener for ten NotificationSettingItems and routes each toggle to the matching IMNotifyManager
 * setter by view id. When no user is logged in, rows tagged "gone" are hidden, and the
 * official-accounts row opens the login screen instead of the subscription list. On stop, a
 * logged-in user's settings are pushed to the cloud.
 */
package qsbk.app.me.settings.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.common.widget.NotificationSettingItem;
import qsbk.app.common.widget.SettingItem;
import qsbk.app.im.IMNotifyManager;
import qsbk.app.im.OfficialSubscribeListActivity;
import qsbk.app.me.login.ActionBarLoginActivity;

public class NotificationSettingActivity extends BaseActionBarActivity implements NotificationSettingItem.OnCheckedChange {

    private final static String TAG = NotificationSettingActivity.class.getSimpleName();

    /**
     * Each field is bound in initWidget. Its view id also selects the case in onCheckedChanged, so
     * a new item needs a findViewById, a listener registration, an initData line and a switch
     * case.
     */
    private NotificationSettingItem mNewMsgNotifySound, mNewMsgNotifyVibrate, mNewMsgNotifyMsgDetail, mSilentMode, mQiushiNotification, mQiuyouCircleNotification, mJoinGroupNotification, mNewFansNotification, mNewMsgNote;
    private NotificationSettingItem mQiushiSmileNotification;
    private SettingItem mOfficialNumberList;

    @Override
    protected void init(Bundle savedInstanceState) {
        initWidget();
        initData();
    }

    private void initWidget() {
        mNewMsgNotifySound = findViewById(R.id.sound);
        mNewMsgNotifyVibrate = findViewById(R.id.vibrate);
        mNewMsgNotifyMsgDetail = findViewById(R.id.new_msg_detail);
        mSilentMode = findViewById(R.id.silent_mode);
        mQiushiNotification = findViewById(R.id.qiushi_notification);
        mQiuyouCircleNotification = findViewById(R.id.qiuyou_circle_notification);
        mJoinGroupNotification = findViewById(R.id.join_group_notification);
        mNewFansNotification = findViewById(R.id.new_fans_notification);
        mNewMsgNote =  findViewById(R.id.new_msg);
        mQiushiSmileNotification = findViewById(R.id.qiushi_smile_number_list);

        mOfficialNumberList = findViewById(R.id.official_number_list);
        // The login state is checked at click time rather than at setup, so logging in from this
        // screen and returning makes the row open the subscription list.
        mOfficialNumberList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Reports the click to the GrowingIO tracking agent before the navigation is
            	// handled.
            	VdsAgent.onClick(this, v);
            	if(QsbkApp.isUserLogin()){
            		startActivity(new Intent(NotificationSettingActivity.this, OfficialSubscribeListActivity.class));
            	}else{
            		startActivity(new Intent(NotificationSettingActivity.this, ActionBarLoginActivity.class));
            	}
            }
        });

        // All ten items share this activity as the listener, and onCheckedChanged tells them apart
        // by getId().
        mNewMsgNotifySound.setOnCheckedChangeListener(this);
        mNewMsgNotifyVibrate.setOnCheckedChangeListener(this);
        mNewMsgNotifyMsgDetail.setOnCheckedChangeListener(this);
        mSilentMode.setOnCheckedChangeListener(this);
        mQiushiNotification.setOnCheckedChangeListener(this);
        mQiuyouCircleNotification.setOnCheckedChangeListener(this);
        mJoinGroupNotification.setOnCheckedChangeListener(this);
        mNewFansNotification.setOnCheckedChangeListener(this);
        mNewMsgNote.setOnCheckedChangeListener(this);
        mQiushiSmileNotification.setOnCheckedChangeListener(this);
    }

    /**
     * Runs after initWidget, so the items exist and already have this activity as their listener
     * when their checked state is set from IMNotifyManager.
     */
    private void initData() {
        mNewMsgNotifySound.setChecked(IMNotifyManager.isNewMsgSound(this));
        mNewMsgNotifyVibrate.setChecked(IMNotifyManager.isNewMsgVibrate(this));
        mSilentMode.setChecked(IMNotifyManager.isSilentMode(this));
        mNewMsgNotifyMsgDetail.setChecked(IMNotifyManager.isNewMsgShowDetail(this));
        mQiushiNotification.setChecked(IMNotifyManager.isShowQiushiNotification(this));
        mQiuyouCircleNotification.setChecked(IMNotifyManager.isShowQiuyouCircleNotificaiton(this));
        mJoinGroupNotification.setChecked(IMNotifyManager.isShowJoinGroupNotificaiton(this));
        mNewFansNotification.setChecked(IMNotifyManager.isNewFansNotify(this));
        mNewMsgNote.setChecked(IMNotifyManager.isShowNewMsgNotificaiton(this));
        mQiushiSmileNotification.setChecked(IMNotifyManager.isQiushiSmileNotify(this));
        // The login state is read once here, so rows hidden at setup stay hidden for the life of
        // this activity.
        if(!isLogin()){
        	setGoneWhenNoLogin((LinearLayout)findViewById(R.id.container));
        }
    }

    /**
     * 将container中未登录时不需要显示的项隐藏掉
     */
    private void setGoneWhenNoLogin(ViewGroup container) {
        // Walks the tree depth first and hides every child whose tag equals "gone". It descends
        // only into plain ViewGroups, and a hidden group is not searched further.
        final int childCount = container.getChildCount();
        for(int i=0;i<childCount;i++) {
            final View child = container.getChildAt(i);
            //需要在登录情况下才显示的View的tag设置为gone，此处隐藏掉
            if("gone".equals(child.getTag())) {
                child.setVisibility(View.GONE);
                // Mirrors the visibility change to the GrowingIO agent, as the click handler does
                // for clicks.
                VdsAgent.onSetViewVisibility(child, View.GONE);
            }else if(child instanceof ViewGroup) {   //Item一定不能递归查询
                // Setting items are ViewGroups themselves, so without this check their inner views
                // would be scanned for the "gone" tag.
                if(child instanceof NotificationSettingItem
                        || child instanceof SettingItem) {

                } else {
                    setGoneWhenNoLogin((ViewGroup)child);
                }
            }
        }
    }

    private boolean isLogin() {
        return QsbkApp.isUserLogin();
    }

    @Override
    public void onCheckedChanged(NotificationSettingItem item, boolean checked) {
        // Passes the new checked value to the IMNotifyManager setter for the toggled item, always
        // with true as the third argument. Unknown ids fall to default and change nothing.
        switch (item.getId()) {
            //新消息声音
            case R.id.sound:
                IMNotifyManager.canNewMsgSound(this, checked, true);
                break;
            //新消息震动
            case R.id.vibrate:
                IMNotifyManager.canNewMsgVibrate(this, checked, true);
                break;
            //消息显示详情
            case R.id.new_msg_detail:
                IMNotifyManager.canNewMsgShowDetail(this, checked, true);
                break;
            //免打扰模式
            case R.id.silent_mode:
                IMNotifyManager.canSilentMode(this, checked, true);
                break;
            //糗事通知
            case R.id.qiushi_notification:
                IMNotifyManager.canShowQiushiNotification(this, checked, true);
                break;
            //糗友圈通知
            case R.id.qiuyou_circle_notification:
                IMNotifyManager.canShowQiuyouCircleNotification(this, checked, true);
                break;
            //加入群通知
            case R.id.join_group_notification:
                IMNotifyManager.canShowJoinGroupNotification(this, checked, true);
                break;
            //新关注提示
            case R.id.new_fans_notification:
                IMNotifyManager.canNewFansNotify(this, checked, true);
                break;
            //新消息通知
            case R.id.new_msg:
                IMNotifyManager.canShowNewMsgNotification(this, checked, true);
                break;
            //微笑号消息通知
            case R.id.qiushi_smile_number_list:
                IMNotifyManager.canShowQiushiSmile(this, checked, true);
                break;
        default:
            break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves to the cloud only for a logged-in user. Local changes made in onCheckedChanged
        // happen on every toggle either way.
        if (isLogin()) {
            IMNotifyManager.saveSettingToCloud();
        }
    }
    
    @Override
    protected int getContentViewId() {
        return R.layout.notification_setting;
    }

    @Override
    protected String getCustomTitle() {
        return "消息提醒";
    }

    @Override
    protected boolean needNewActionBar() {
        return true;
    }
}
