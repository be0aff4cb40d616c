/*
 * Binds a user profile header: avatar, name with remark, gender and age, talent badge, post,
 * follow and fan counts, and the follow and chat buttons. The constructor looks up every view and
 * attaches click handlers once. Callers then push data in through updateUserInfo,
 * updatePersonalStatistic and refreshRelationshipStatus. updateUserInfo should run before
 * refreshRelationshipStatus, because the own-profile check reads the stored mUserInfo. The
 * relationship handler stores a mode in the shared RelationShipClickListener and sets the chat
 * button's selected flag, and the chat click handler later reads that flag.
 */
package qsbk.app.me.userhome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.AvatarImageViewer;
import qsbk.app.activity.RedirectActivity;
import qsbk.app.common.widget.GenderAndAgeView;
import qsbk.app.common.widget.TitlesAndLabelsView;
import qsbk.app.common.widget.VHeadSimpleDrawee;
import qsbk.app.common.widget.button.LoadingButton;
import qsbk.app.im.ConversationActivity;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.me.userhome.edit.InfoCompleteActivity;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.common.Relationship;
import qsbk.app.model.me.TalentBean;
import qsbk.app.model.me.UserInfo;
import qsbk.app.model.me.UserStatistics;
import qsbk.app.utils.CommonCodeUtils;
import qsbk.app.utils.NumberUtils;
import qsbk.app.utils.QbImageHelper;
import qsbk.app.utils.RemarkManager;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

public class UserHomeHeaderHolder {

    /**
     * Mode values written into the listener's functionType by updateOperateEvent, so one
     * follow-button listener can either follow or unfollow depending on the current relationship.
     */
    public static final int FUNCTION_TYPE_FAN = 0;

    public static final int FUNCTION_TYPE_FAN_CANCEL = 1;

    public static final int FUNCTION_TYPE_SEND_MESSAGE = 2;

    private final VHeadSimpleDrawee personalAvatar;

    private final TextView personalUsername;

    private final ImageView mVipView;

    private TitlesAndLabelsView mTitlesAndLabelsView;

    private GenderAndAgeView personalGenderAge;

    private final ImageView mUserHomeBg;

    private TextView accountInfoSmileCount, accountInfoFollowCount, accountInfoFansCount;

    private LoadingButton operationFollow;

    private Button mChatToButton;

    private UserInfo mUserInfo;

    private Relationship mRelationShip;

    private final TextView mTalentsView;

    private TextView personalEdit;

    /**
     * When true, chat is enabled for FOLLOW_UNREPLIED and NO_REL, and the flag is also passed
     * through to ConversationActivity.
     */
    private final boolean mIsInGroup;

    /**
     * Background images cycled by tapping the header background, indexed modulo the array length.
     */
    static int[] mBgRes = new int[]{
            R.drawable.ic_user_home_bg_0,
            R.drawable.ic_user_home_bg_1,
            R.drawable.ic_user_home_bg_2,
            R.drawable.ic_user_home_bg_3,
            R.drawable.ic_user_home_bg_4,
            R.drawable.ic_user_home_bg_5,
    };
    /**
     * Also set as the follow button's click listener, so changing its functionType changes what a
     * follow tap does.
     */
    UserHomeActivity.RelationShipClickListener mRelationShipClicklistener;

    private int mUserBgIndex = 0;
    private final Activity mActivity;

    public UserHomeHeaderHolder(Activity activity, View header, UserHomeActivity.RelationShipClickListener listener, boolean isInGroup) {
        mActivity = activity;
        mIsInGroup = isInGroup;
        personalAvatar = header.findViewById(R.id.personal_avatar);
        // The avatar, chat and follow views start hidden and only appear once updateUserInfo or
        // refreshRelationshipStatus has data to show.
        personalAvatar.setVisibility(View.GONE);
        personalUsername = header.findViewById(R.id.personal_username);   //<<  id对应的是TextView
        mChatToButton = header.findViewById(R.id.personal_chat_to);
        mChatToButton.setVisibility(View.GONE);
        operationFollow = header.findViewById(R.id.operation_follow);
        operationFollow.setVisibility(View.GONE);
        mVipView = header.findViewById(R.id.personal_vip);
        mTalentsView = header.findViewById(R.id.personal_talents);
        mTitlesAndLabelsView = header.findViewById(R.id.titles_labels);
        personalGenderAge = header.findViewById(R.id.personal_gender_age);

        mUserHomeBg = header.findViewById(R.id.user_home_bg);
        // 点击背景时轮换背景图
        mUserHomeBg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The counter only grows and is wrapped at read time; with six images, the seventh
                // tap gives 7 % 6 = 1, the second image.
                mUserBgIndex++;
                mUserHomeBg.setImageResource(mBgRes[mUserBgIndex % mBgRes.length]);
            }

        });

        accountInfoSmileCount = header.findViewById(R.id.account_info_smile_count);  /// << “糗事”下的计数显示ID
        accountInfoFollowCount = header.findViewById(R.id.account_info_follow_count);
        accountInfoFansCount = header.findViewById(R.id.account_info_fans_count);

        personalEdit = header.findViewById(R.id.personal_edit);
        View smile_count_desc = header.findViewById(R.id.account_info_smile_count_desc);
        View follow_count_desc = header.findViewById(R.id.account_info_follow_count_desc);
        View fans_count_desc = header.findViewById(R.id.account_info_fans_count_desc);

        /// TA的糗事numbers
        View.OnClickListener smileCountListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (accountInfoSmileCount != null) {
                    int[] location = new int[2];
                    accountInfoSmileCount.getLocationInWindow(location);
                    Point point;

                    // The tooltip is placed above the count by the view's height plus 40dp; for
                    // example, window y 500, height 60 and 40dp = 120px give y = 320.
                    point = new Point(location[0], location[1] - accountInfoSmileCount.getHeight() - UIHelper.dip2px(40.0F));
                    ToastAndDialog.showTextOnLocation("糗事获赞数量", QsbkApp.getInstance(), point);

                }
            }
        };
        accountInfoSmileCount.setOnClickListener(smileCountListener);
        smile_count_desc.setOnClickListener(smileCountListener);

        /// TA的关注numbers
        View.OnClickListener followCountListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (accountInfoFollowCount != null) {
                    int[] location = new int[2];
                    accountInfoFollowCount.getLocationInWindow(location);
                    Point point;

                    // Positioned the same way as the post-count tooltip: the x of the follow
                    // count, lifted by a view height plus 40dp.
                    point = new Point(location[0], location[1] - accountInfoFansCount.getHeight() - UIHelper.dip2px(40.0F));
                    ToastAndDialog.showTextOnLocation("关注数量", QsbkApp.getInstance(), point);

                }
            }
        };
        accountInfoFollowCount.setOnClickListener(followCountListener);
        follow_count_desc.setOnClickListener(followCountListener);

        View.OnClickListener fansCountListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the other two count tooltips, this one does nothing until a user has been
                // bound.
                if(mUserInfo == null){
                    return ;
                }
                if (accountInfoFansCount != null) {
                    int[] location = new int[2];
                    accountInfoFansCount.getLocationInWindow(location);
                    Point point;

                    point = new Point(location[0], location[1] - accountInfoFansCount.getHeight() - UIHelper.dip2px(40.0F));
                    ToastAndDialog.showTextOnLocation("粉丝数量", QsbkApp.getInstance(), point);

                }
            }
        };
        accountInfoFansCount.setOnClickListener(fansCountListener);
        fans_count_desc.setOnClickListener(fansCountListener);

        mRelationShipClicklistener = listener;
        // The same listener object is later changed by updateOperateEvent, so it is attached once
        // here and not replaced.
        operationFollow.setOnClickListener(mRelationShipClicklistener);
        mChatToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mUserInfo == null){
                    return ;
                }
                // The selected flag is set by refreshRelationshipStatus and means chat is allowed;
                // otherwise a toast explains that mutual following is needed, with a separate
                // message for FOLLOW_UNREPLIED.
                if (mChatToButton.isSelected()) {
                    ConversationActivity.launch(v.getContext(), mUserInfo, null, mIsInGroup);
                } else {
                    StringBuilder string = new StringBuilder();
                    if (mRelationShip == Relationship.FOLLOW_UNREPLIED) {
                        string.append("需要「互关」才能聊天哦");
                    } else {
                        string.append("快关注TA吧,「互关」就能聊天哦");
                    }
                    ToastAndDialog.makeBigToast(v.getContext(), string.toString()).show();
                }
            }
        });
    }

    /**
     * A null argument keeps the previously bound user and simply re-renders it, so this can be
     * called again to refresh the view. An age of zero or less hides the gender and age view
     * completely.
     */
    public void updateUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            mUserInfo = userInfo;
        }
        personalAvatar.setOnClickListener(mAvatartListener);
        if (mUserInfo != null) {
            personalAvatar.setVisibility(View.VISIBLE);
            loadAvatar(mUserInfo, personalAvatar);
            CommonCodeUtils.showPhotoFrame(personalAvatar, mUserInfo.photoFrame);
            // Sets the name text, including any local remark; see updateRemark.
            updateRemark();
            if(mUserInfo.age <= 0) {
                personalGenderAge.setVisibility(View.GONE);
            } else {
                personalGenderAge.setVisibility(View.VISIBLE);
                personalGenderAge.setGenderAndAge(mUserInfo.gender, mUserInfo.age);
            }
            updateVInfo(mUserInfo);
            mTitlesAndLabelsView.setUser(mUserInfo);
            personalAvatar.setOnClickListener(mAvatartListener);
        }
    }

    View.OnClickListener mAvatartListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /**
             * <p>查看大图</p>
             */
            if (mUserInfo != null) {
                String mediumSizeUrl = QbImageHelper.absoluteUrlOfMediumUserIcon(mUserInfo);
                String largeSizeUrl = QbImageHelper.absoluteUrlOfLargeUserIcon(mUserInfo);

                ImageInfo info;
                // Only when both URLs are null is the default avatar used for both sizes; if just
                // one is null, both are still passed through unchanged.
                if (mediumSizeUrl == null && largeSizeUrl == null) {
                    info = new ImageInfo(UIHelper.getUriString(UIHelper.getDefaultAvatar()), UIHelper.getUriString(UIHelper.getDefaultAvatar()));  //<< 使用系统默认头像
                } else {
                    info = new ImageInfo(mediumSizeUrl, largeSizeUrl);
                }
                // The avatar's on-screen bounds are handed to the viewer together with the user
                // and image info.
                Rect rect = UIHelper.getRectOnScreen(personalAvatar);
                AvatarImageViewer.launch(v.getContext(), mUserInfo, info, rect, "browse_media_icon");
            }
        }
    };

    /**
     * For a closed or suspended user, all three counts show "0" whatever the statistics say. In
     * every other case, including when no user is bound yet, statistics is dereferenced, so it
     * must be non-null.
     */
    public void updatePersonalStatistic(UserStatistics statistics) {
        if(mUserInfo != null && (mUserInfo.isClosed() || mUserInfo.isSuspended())){
            accountInfoSmileCount.setText("0");
            accountInfoFollowCount.setText("0");
            accountInfoFansCount.setText("0");
        }else {
            accountInfoSmileCount.setText(NumberUtils.format(statistics.smile));  //<<"糗事"
            accountInfoFollowCount.setText(NumberUtils.format(statistics.follow_num));   //<<"关注"
            accountInfoFansCount.setText(NumberUtils.format(statistics.fans_num));        //<<"粉丝"
        }
    }

    public void updateVInfo(UserInfo userInfo) {
        if(userInfo == null){
            return;
        }
        // The badge icon comes from the first talent only, while the text joins the non-empty
        // cmd_desc values with "、"; for example, descs "A" and "B" give "A、B" before the prefix is
        // added.
        if(userInfo.talents != null && userInfo.talents.size() > 0 && mTalentsView != null) {
            mTalentsView.setVisibility(View.VISIBLE);
            mVipView.setVisibility(View.VISIBLE);
            mVipView.setImageResource(VHeadSimpleDrawee.getResFromTalent(userInfo.talents.get(0)));
            StringBuffer sb = new StringBuffer("");
            int size = userInfo.talents.size();
            for (int i = 0; i < size; i++){
                TalentBean bean = userInfo.talents.get(i);
                if(!TextUtils.isEmpty(bean.cmd_desc)){
                    if(i == 0){
                        sb.append(bean.cmd_desc);
                    }else{
                        sb.append("、");
                        sb.append(bean.cmd_desc);
                    }
                }
            }
            String talents = sb.toString().trim();
            // If every cmd_desc is empty, the text view is made visible but keeps whatever text it
            // had before.
            if(!TextUtils.isEmpty(talents)){
                mTalentsView.setText("糗百" + talents);
            }
        } else {
            mTalentsView.setVisibility(View.GONE);
            mVipView.setVisibility(View.GONE);
        }


        // Both the badge icon and the talent text open the same web page through RedirectActivity,
        // built from Constants.TOP_LEVEL_DOMAIN. The listeners are attached even when the views
        // are hidden.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedirectActivity.navigateToActivity(v.getContext(), String.format("mqsbk://web/https://m2.%s/user/v2/talent_page", Constants.TOP_LEVEL_DOMAIN));
            }
        };
        mTalentsView.setOnClickListener(clickListener);
        mVipView.setOnClickListener(clickListener);


        // The edit entry only shows when a user is logged in and the displayed userId equals the
        // logged-in one. It starts InfoCompleteActivity for a result with request code 2,
        // delivered to mActivity.
        if(QsbkApp.isUserLogin() && TextUtils.equals(userInfo.userId,QsbkApp.getLoginUserInfo().userId)){
            personalEdit.setVisibility(View.VISIBLE);
            personalEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), InfoCompleteActivity.class);
                    mActivity.startActivityForResult(intent, 2);
                }
            });
        }else{
            personalEdit.setVisibility(View.GONE);
        }
    }

    /**
     * An empty or null medium icon URL becomes a null Uri, so the loader falls back to the default
     * home avatar drawable. The border width is 3dp converted to pixels.
     */
    protected void loadAvatar(UserInfo user, ImageView avatarView) {
        String avatarUrl;
        avatarUrl = QbImageHelper.absoluteUrlOfMediumUserIcon(user);
        FrescoImageloader.displayAvatarBorder(avatarView, !TextUtils.isEmpty(avatarUrl) ? Uri.parse(avatarUrl) : null, R.drawable.default_user_home_avatar, true, UIHelper.dip2px(3.0F), -1);
    }

    /**
     * On the logged-in user's own page, both buttons are hidden and the method returns before
     * storing rel, so mRelationShip keeps its earlier value. rel must be non-null, since switching
     * on a null enum throws. The outcome per case is: FRIEND, FOLLOW_REPLIED and FOLLOW_UNREPLIED
     * put the follow button in cancel mode. FAN, NO_REL_CHATED and NO_REL put it in follow mode.
     * BLACK and any other value hide it and leave functionType as it was. Chat is enabled for
     * FRIEND, FOLLOW_REPLIED and FAN, and for FOLLOW_UNREPLIED and NO_REL only in a group.
     */
    public void refreshRelationshipStatus(Relationship rel) {
        if (mUserInfo != null && QsbkApp.isUserLogin() && TextUtils.equals(QsbkApp.getLoginUserInfo().userId, mUserInfo.userId)) {
            // hide follow and send message button
            operationFollow.setVisibility(View.GONE);
            mChatToButton.setVisibility(View.GONE);
            return;
        }
        mRelationShip = rel;
        mChatToButton.setVisibility(View.VISIBLE);
        switch (rel) {
            case FRIEND:
                operationFollow.setVisibility(View.VISIBLE);
                operationFollow.setButtonDrawable(R.drawable.ic_user_home_follow_each);
                updateOperateEvent(FUNCTION_TYPE_FAN_CANCEL);
                mChatToButton.setSelected(true);
                break;
            case FOLLOW_REPLIED:
                operationFollow.setVisibility(View.VISIBLE);
                operationFollow.setButtonDrawable(R.drawable.ic_user_home_followed);
                updateOperateEvent(FUNCTION_TYPE_FAN_CANCEL);
                mChatToButton.setSelected(true);
                break;
            case FOLLOW_UNREPLIED:
                operationFollow.setVisibility(View.VISIBLE);
                operationFollow.setButtonDrawable(R.drawable.ic_user_home_followed);
                updateOperateEvent(FUNCTION_TYPE_FAN_CANCEL);
                if (mIsInGroup) {
                    mChatToButton.setSelected(true);
                } else {
                    mChatToButton.setSelected(false);
                }
                break;
            case FAN:
                operationFollow.setVisibility(View.VISIBLE);
                operationFollow.setButtonDrawable(R.drawable.ic_user_home_follow);
                updateOperateEvent(FUNCTION_TYPE_FAN);
                mChatToButton.setSelected(true);
                break;
            case NO_REL_CHATED:
                operationFollow.setVisibility(View.VISIBLE);
                operationFollow.setButtonDrawable(R.drawable.ic_user_home_follow);
                updateOperateEvent(FUNCTION_TYPE_FAN);
                mChatToButton.setSelected(false);
                break;
            case NO_REL:
                operationFollow.setVisibility(View.VISIBLE);
                operationFollow.setButtonDrawable(R.drawable.ic_user_home_follow);
                if (mIsInGroup) {
                    updateOperateEvent(FUNCTION_TYPE_FAN);
                    mChatToButton.setSelected(true);
                } else {
                    updateOperateEvent(FUNCTION_TYPE_FAN);
                    mChatToButton.setSelected(false);
                }
                break;
            case BLACK:
                operationFollow.setVisibility(View.GONE);
                mChatToButton.setSelected(false);
                break;
            default:
                operationFollow.setVisibility(View.GONE);
                mChatToButton.setSelected(false);
                break;
        }
    }

    //事件功能变更
    private void updateOperateEvent(int eventType) {
        if (mRelationShipClicklistener != null)
            mRelationShipClicklistener.functionType = eventType;
    }

    /**
     * With a remark the name reads remark(userName), for example "Bob(bob123)"; with an empty
     * remark it shows userName only. It is public so the name can be refreshed after a remark
     * changes, without rebinding the whole user.
     */
    public void updateRemark() {
        if(mUserInfo != null) {
            String remark = RemarkManager.getRemark(mUserInfo.userId);
            // update usernameRemark
            if (TextUtils.isEmpty(remark)) {
                personalUsername.setText(mUserInfo.userName);
            } else {
                personalUsername.setText(remark + "(" + mUserInfo.userName + ")");
            }
        }
    }

    /**
     * Ends the follow button's loading state started by showFollowLoading, presumably once a
     * follow or unfollow request finishes.
     */
    public void hideFollowLoading() {
        operationFollow.done();
    }

    public void showFollowLoading(){
        operationFollow.showLoading();
    }
}
