/*
 * Builds the "profile" tab of a user's home page: basic account facts, live and fan-club level,
 * feed level and points, achievement counts, and lists of topics, groups and circle topics.
 * onViewCreated creates a PersonalListener for the user id, registers this fragment for its
 * callbacks and starts every request through loadData. Each get…Succ or get…Failed callback builds
 * or hides its own section and sets one of six completion flags. When all six are set,
 * checkLoadComplete notifies the host listener. The host pushes the full UserInfo later through
 * setUserInfo; once it says the account is closed or suspended, every callback stops drawing and
 * the sections are hidden.
 */
package qsbk.app.me.userhome;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.MyHighlightQiushiActivity;
import qsbk.app.business.nearby.api.PersonalListener;
import qsbk.app.business.network_unavailable.NetworkUnavailableActivity;
import qsbk.app.business.push.PushMessageShow;
import qsbk.app.common.widget.TipsHelper;
import qsbk.app.core.model.FamilyInfo;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.fragments.StatisticFragment;
import qsbk.app.im.group.GroupInfoActivity;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.live.ui.GiftRankActivity;
import qsbk.app.live.ui.LiveUserLevelActivity;
import qsbk.app.live.ui.family.FamilyDetailActivity;
import qsbk.app.me.MedalListActivity;
import qsbk.app.model.im.GroupInfo;
import qsbk.app.model.me.BaseUserInfo;
import qsbk.app.model.me.UserInfo;
import qsbk.app.model.me.UserProfileStatistics;
import qsbk.app.model.qarticle.QiushiTopic;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleTopic;
import qsbk.app.qarticle.topic.QiushiTopicActivity;
import qsbk.app.qarticle.topic.QiushiTopicListActivity;
import qsbk.app.qycircle.detail.CircleTopicActivity;
import qsbk.app.utils.GroupNotifier;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.LiveUtil;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.NumberUtils;
import qsbk.app.utils.UIHelper;

/**
 * Implements six PersonalListener callback interfaces plus GroupNotifier.OnNotifyListener, so the
 * data requests and group-change notices both report back into this one fragment on its shared
 * view fields.
 */
public class UserHomeProfileFragment extends StatisticFragment implements PersonalListener.GetPersonalLive, PersonalListener.GetQiushiTopic, PersonalListener.GetPersonalGroup, PersonalListener.GetPersonalTopic, PersonalListener.GetPersonalDynamic, PersonalListener.GetProfileStatistics, GroupNotifier.OnNotifyListener {


    /**
     * The host can set this at any time; it is checked for null on each use, so calls that arrive
     * before it is set just don't notify anyone.
     */
    public void setOnLoadCompleteListener(OnLoadCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Told once per completed load round, or straight away when loadData finds no network.
     */
    private OnLoadCompleteListener listener;
    private TipsHelper tipsHelper;
    private LinearLayout qiushiTopicRel;
    private LinearLayout qiushiTopicLeftLin;
    private TextView qiushiTopicRemind;
    private TextView qiushiTopicNum;
    private LinearLayout qiushiTopicRightLin;
    private LinearLayout achievementContainer;
    private TextView achievementOriginalityCount;
    private ImageView achievementOriginalityNext;
    private View achievementOriginalityContainer;
    private TextView achievementChosenCount;
    private ImageView achievementChosenNext;
    private View achievementChosenContainer;
    private TextView achievementHotCommentCount;
    private ImageView achievementHotCommentNext;
    private View achievementHotCommentContainer;
    private TextView achievementMiracleCommentCount;
    private ImageView achievementMiracleCommentNext;
    private View achievementMiracleCommentContainer;
    private TextView achievementMedalCount;
    private ImageView achievementMedalNext;
    private View achievementMedalContainer;
    private View accountInfoContainer;
    private TextView accountInfoId;
    private TextView accountInfoAge;
    private LinearLayout userInfoContainer;
    private TextView userInfoConstellation;
    private TextView userInfoProfessional;
    private TextView userInfoHometown;
    private TextView userInfoLocation;
    private TextView userInfoEmotion;
    private View accountLevelContainer;
    private LinearLayout accountLiveContainer;
    private ImageView accountLiveMore;
    private TextView accountLiveLevel;
    private ImageView accountLiveHelp;

    private TextView accountLiveCount;
    private RelativeLayout accountFamilyContainer;
    private TextView accountFamilyLevel;
    private ImageView accountFamilyMore;
    private TextView accountCircleLevel;
    private TextView accountScoreCount;
    private ImageView accountScoreMore;
    private View accountCircleLevelContainer;
    private TextView personalGroupRemind;
    private LinearLayout personalGroupRel;
    private TextView personalGroupNum;
    private LinearLayout personalGroupRightLin;
    private TextView personalTopicRemind;
    private LinearLayout personalTopicRel;
    private TextView personalTopicNum;
    private LinearLayout personalTopicRightLin;


    /**
     * One flag per request started in loadData. Each is set by both its success and its failure
     * callback, and this class only ever assigns them true.
     */
    private boolean isLoadLiveComplete, isLoadQiushiTopicComplete, isLoadGroupComplete, isLoadPersonTopicComplete,
            isLoadDynamicComplete, isLoadProfileComplete;

    /**
     * Builds the fragment with its arguments bundle; onCreate reads the same two keys back, so the
     * key strings must match in both places.
     */
    public static UserHomeProfileFragment newInstance(String userId, boolean isNoLogin) {
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putBoolean("isNoLogin", isNoLogin);
        UserHomeProfileFragment fragment = new UserHomeProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private PersonalListener personalListener;

    /**
     * A drawable resource id, used as placeholder and failure image for every icon loaded below
     * and set directly when a circle topic has no icon URL.
     */
    protected int pictureOptions = UIHelper.getDefaultImageTileBackground();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is expected to be non-null, because instances are meant to come from
        // newInstance; creating one with the bare constructor would fail here.
        userId = getArguments().getString("userId");
        isNoLogin = getArguments().getBoolean("isNoLogin");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All view lookups happen in initWidget before the view is returned, so the callbacks can
        // use the fields as soon as onViewCreated runs.
        View view = inflater.inflate(R.layout.fragment_user_home_profile, container, false);

        initWidget(view);
        return view;
    }

    /**
     * Guards showUserInfo: setUserInfo may be called before onCreateView, when every view field is
     * still null.
     */
    private boolean widgetInited = false;

    private void initWidget(View view) {

        // The tips overlay id comes from the pay module's R class rather than this app's R, so the
        // inflated layout must contain a view with that id.
        tipsHelper = new TipsHelper(view.findViewById(qsbk.app.pay.R.id.tips));

        qiushiTopicRel = view.findViewById(R.id.qiushi_topic_rel);
        qiushiTopicLeftLin = view.findViewById(R.id.qiushi_topic_left_lin);
        qiushiTopicRemind = view.findViewById(R.id.qiushi_topic_remind);
        qiushiTopicNum = view.findViewById(R.id.qiushi_topic_num);
        qiushiTopicRightLin = view.findViewById(R.id.qiushi_topic_right_lin);
        achievementContainer = view.findViewById(R.id.achievement_container);

        //成就内容
        achievementOriginalityCount = view.findViewById(R.id.achievement_originality_count);
        achievementOriginalityNext = view.findViewById(R.id.achievement_originality_next);
        achievementOriginalityContainer = view.findViewById(R.id.achievement_originality_container);
        achievementChosenCount = view.findViewById(R.id.achievement_chosen_count);
        achievementChosenNext = view.findViewById(R.id.achievement_chosen_next);
        achievementChosenContainer = view.findViewById(R.id.achievement_chosen_container);
        achievementHotCommentCount = view.findViewById(R.id.achievement_hot_comment_count);
        achievementHotCommentNext = view.findViewById(R.id.achievement_hot_comment_next);
        achievementHotCommentContainer = view.findViewById(R.id.achievement_hot_comment_container);
        achievementMiracleCommentCount = view.findViewById(R.id.achievement_miracle_comment_count);
        achievementMiracleCommentNext = view.findViewById(R.id.achievement_miracle_comment_next);
        achievementMiracleCommentContainer = view.findViewById(R.id.achievement_miracle_comment_container);
        achievementMedalCount = view.findViewById(R.id.achievement_medal_count);
        achievementMedalNext = view.findViewById(R.id.achievement_medal_next);
        achievementMedalContainer = view.findViewById(R.id.achievement_medal_container);

        //用户信息界面
        accountInfoContainer = view.findViewById(R.id.account_information_container);
        accountInfoId = view.findViewById(R.id.account_info_id);
        accountInfoAge = view.findViewById(R.id.account_info_age);
        //用户info界面
        userInfoContainer = view.findViewById(R.id.user_information_container);
        userInfoConstellation = view.findViewById(R.id.user_info_constellation);
        userInfoProfessional = view.findViewById(R.id.user_info_professional);
        userInfoHometown = view.findViewById(R.id.user_info_hometown);
        userInfoLocation = view.findViewById(R.id.user_info_location);
        userInfoEmotion = view.findViewById(R.id.user_info_emotion);
        //等级界面
        accountLevelContainer = view.findViewById(R.id.account_level_container);
        accountLiveContainer = view.findViewById(R.id.account_live_container);
        accountLiveMore = view.findViewById(R.id.account_live_more);
        accountLiveLevel = view.findViewById(R.id.account_live_level);
        accountLiveHelp = view.findViewById(R.id.account_live_help);

        accountLiveCount = view.findViewById(R.id.account_live_count);
        accountFamilyContainer = view.findViewById(R.id.account_family_container);
        accountFamilyLevel = view.findViewById(R.id.account_family_level);
        accountFamilyMore = view.findViewById(R.id.account_family_more);

        accountCircleLevel = view.findViewById(R.id.account_circle_level);
        accountScoreCount = view.findViewById(R.id.account_score_count);
        accountScoreMore = view.findViewById(R.id.account_score_more);
        accountCircleLevelContainer = view.findViewById(R.id.account_circle_level_container);
        //圈子内容
        personalGroupRemind = view.findViewById(R.id.personal_group_remind);
        personalGroupRel = view.findViewById(R.id.personal_group_rel);
        personalGroupNum = view.findViewById(R.id.personal_group_num);
        personalGroupRightLin = view.findViewById(R.id.personal_group_right_lin);
        personalTopicRemind = view.findViewById(R.id.personal_topic_remind);
        personalTopicRel = view.findViewById(R.id.personal_topic_rel);
        personalTopicNum = view.findViewById(R.id.personal_topic_num);
        personalTopicRightLin = view.findViewById(R.id.personal_topic_right_lin);
        // Set only after every lookup above has run, so a true value means the view fields
        // showUserInfo touches have been assigned.
        widgetInited = true;
    }

    private String userId;
    private UserInfo mUserInfo;
    private boolean isNoLogin;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GroupNotifier.register(this);
        // Created here rather than in onCreate, so the requests are tied to the view's life.
        // onStart runs after onViewCreated and uses this object without a null check, so this
        // order must hold.
        personalListener = new PersonalListener(userId, this,isNoLogin);
        // Registers this fragment in five of the eight slots and leaves the other three null.
        // loadData sets the profile-statistics callback again before each request.
        personalListener.setOnListener(null, this, null, this, this, this, null, this);

        // loadData starts the requests, showUserInfo fills the account block from whatever
        // UserInfo is already held, and initEvent wires the achievement rows. With network
        // available, showUserInfo also calls loadData, so this sequence starts the request batch
        // twice.
        loadData();
        showUserInfo();
        initEvent();
    }

    public void loadData() {
        // Without network no request is sent. The host is told loading has finished so it can stop
        // waiting, and the tips overlay offers a retry.
        if (!HttpUtils.netIsAvailable()) {
            if (listener != null) {
                listener.onLoadComplete();
            }
            tipsHelper.set(UIHelper.getNetworkUnavailableImg(), "加载失败，请点击重试");
            tipsHelper.setRootViewClickLister(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Retry order: hide the overlay, redraw the account block, ask a
                    // UserHomeActivity host to fetch the user again, then call loadData. If the
                    // network is still down, loadData shows the overlay again.
                    tipsHelper.hide();
                    showUserInfo();
                    // The instanceof test already fails on a null activity. The isDetached test
                    // keeps a detached fragment from calling into its former host.
                    if (getActivity() != null && getActivity() instanceof UserHomeActivity) {
                        if (!isDetached())
                            ((UserHomeActivity) getActivity()).initGetInfo();
                    }
                    loadData();
                }
            });
            // The second action on the overlay opens the network-help screen and does not retry by
            // itself.
            tipsHelper.setSolutionClickLister(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetworkUnavailableActivity.launch(getActivity());
                }
            });
            tipsHelper.show();
            return;
        }

        // Six independent requests are started in a row, and no order among their callbacks is
        // relied on; each callback touches only its own section and flag, except that the live and
        // feed callbacks both show accountLevelContainer.
        if (personalListener != null) {
            personalListener.setOnGetProfileStatistics(this);
            personalListener.startGetProfileStatistics();
            personalListener.startGetPersonalLive();
            personalListener.startGetQiushiTopic();
            personalListener.startGetPersonalGroup();
            personalListener.startGetPersonalTopic();
            // The two zero doubles are passed through as they are; getPersonalDynamicSucc does not
            // use them.
            personalListener.startGetPersonalDynamic(0d, 0d);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the achievement counts each time the fragment becomes visible again, for
        // example after returning from an activity opened from one of its rows.
        personalListener.startGetProfileStatistics();
    }

    private void initEvent() {
        // The originality and chosen rows open the same activity and differ only in the last
        // argument, 0 here and 1 below. When the full UserInfo is present it is passed; otherwise
        // only the id string is.
        achievementOriginalityContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserInfo != null) {
                    MyHighlightQiushiActivity.launch(getActivity(), mUserInfo, 0);
                } else {
                    MyHighlightQiushiActivity.launch(getActivity(), userId, 0);
                }
            }
        });

        achievementChosenContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserInfo != null) {
                    MyHighlightQiushiActivity.launch(getActivity(), mUserInfo, 1);
                } else {
                    MyHighlightQiushiActivity.launch(getActivity(), userId, 1);
                }
            }
        });

        achievementMiracleCommentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same choice as above: use the id before setUserInfo has delivered the UserInfo,
                // and the full object afterwards.
                if (mUserInfo == null)
                    MagicCommentActivity.launch(getActivity(), userId);
                else
                    MagicCommentActivity.launch(getActivity(), mUserInfo);
            }
        });

        achievementHotCommentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUserInfo == null)
                    HotCommentPagerActivity.launch(getActivity(), userId);
                else
                    HotCommentPagerActivity.launch(getActivity(), mUserInfo);
            }
        });

        achievementMedalContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag tells the medal list whether the viewer is the logged-in owner of this
                // profile. It is false when nobody is logged in, and the && stops before
                // getLoginUserInfo() is called in that case.
                MedalListActivity.launch(getActivity(), userId, QsbkApp.isUserLogin() && userId.equals(QsbkApp.getLoginUserInfo().userId));
            }
        });
    }

    @Override
    public void onGroupNotify(int resultCode, int notifyType) {
        // Only notify type 3 reloads the group list; every other type is ignored, and resultCode
        // is not read.
        switch (notifyType) {
            case 3:
                if (personalListener != null)
                    personalListener.startGetPersonalGroup();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with register in onViewCreated; without this the notifier would keep calling a
        // destroyed fragment.
        GroupNotifier.unregister(this);
        super.onDestroy();
    }

    private void showUserInfo() {

        // A closed or suspended account shows the "nothing here" tips and hides every data
        // section. The widgetInited guard allows this to run from setUserInfo before the view
        // exists.
        if (mUserInfo != null && (mUserInfo.isClosed() || mUserInfo.isSuspended())) {
            if (tipsHelper != null) {
                tipsHelper.set(UIHelper.getEmptyAboutContentImg(), getString(R.string.nothing_here));
                tipsHelper.show();
            }
            if (widgetInited) {
                accountFamilyContainer.setVisibility(View.GONE);
                qiushiTopicRel.setVisibility(View.GONE);
                personalGroupRel.setVisibility(View.GONE);
                personalTopicRel.setVisibility(View.GONE);
                accountLevelContainer.setVisibility(View.GONE);
                accountCircleLevelContainer.setVisibility(View.GONE);
                achievementContainer.setVisibility(View.GONE);
            }
            return;
        }
        // With no network, the overlay set by loadData stays up and the account block is left as
        // it was.
        if (!HttpUtils.netIsAvailable()) return;
        if(tipsHelper!=null) tipsHelper.hide();
        // Reaching this line restarts every request, so each setUserInfo call with network
        // available triggers a full reload.
        loadData();

        // Without a UserInfo, or before the views exist, the account block is hidden (when the
        // view exists) and nothing else here is drawn.
        if (mUserInfo != null && widgetInited) {
            accountInfoContainer.setVisibility(View.VISIBLE);
            if (mUserInfo.qiubaiAge >= 0 && !mUserInfo.isClosed() && !mUserInfo.isSuspended()) {
                accountInfoAge.setVisibility(View.VISIBLE);
                if (mUserInfo.qiubaiAge >= 365) {//大于1年
                    // Whole years, rounded up once the remainder passes 200 days. For 600 days:
                    // 600/365 = 1 and 600 % 365 = 235 > 200, so "2年"; for 530 days the remainder
                    // is 165, so "1年".
                    accountInfoAge.setText("糗龄：" + (mUserInfo.qiubaiAge / 365 + (mUserInfo.qiubaiAge % 365 > 200 ? 1 : 0)) + "年");
                } else {
                    // Under a year the value is in 30-day months with a minimum of one: 100 days
                    // gives 3, and 20 days gives 0, which is raised to 1.
                    accountInfoAge.setText("糗龄：" + (mUserInfo.qiubaiAge / 30 > 0 ? mUserInfo.qiubaiAge / 30 : 1) + "个月");
                }
            } else {
                accountInfoAge.setVisibility(View.GONE);
            }
            //屏蔽糗龄显示
            accountInfoAge.setVisibility(View.GONE);
            // The id line is always filled when a UserInfo is present, even where the other fields
            // below end up hidden.
            accountInfoId.setText("糗百ID：" + mUserInfo.userId);

            userInfoConstellation.setVisibility(TextUtils.isEmpty(mUserInfo.astrology) ? View.GONE
                    : View.VISIBLE);

            userInfoConstellation.setText("星座：" + mUserInfo.astrology);
            //屏蔽星座
            userInfoConstellation.setVisibility(View.GONE);
            userInfoProfessional.setVisibility(TextUtils.isEmpty(mUserInfo.job) ? View.GONE
                    : View.VISIBLE);
            userInfoProfessional.setText("职业：" + mUserInfo.job);

            // The hometown row is hidden both when the field is empty and when it holds the
            // literal "未知" placeholder.
            userInfoHometown.setVisibility(TextUtils.isEmpty(mUserInfo.hometown) || TextUtils.equals("未知", mUserInfo.hometown) ? View.GONE
                    : View.VISIBLE);
            userInfoHometown.setText("故乡：" + mUserInfo.hometown);
            userInfoLocation.setVisibility(TextUtils.isEmpty(mUserInfo.haunt) ? View.GONE
                    : View.VISIBLE);
            userInfoLocation.setText("所在地：" + mUserInfo.haunt);
            //屏蔽所在地
            userInfoLocation.setVisibility(View.GONE);
            // The raw emotion code is mapped to a display label. Any code not listed leaves status
            // empty, so the row is hidden; an empty code skips this block and leaves the row as it
            // was.
            if (!TextUtils.isEmpty(mUserInfo.emotion)) {
                String status = "";
                if ("single".equals(mUserInfo.emotion)) {
                    status = "单身";
                } else if ("married".equals(mUserInfo.emotion)) {
                    status = "已婚";
                } else if ("secret".equals(mUserInfo.emotion)) {
                    status = "保密";
                } else if ("inlove".equals(mUserInfo.emotion)) {
                    status = "恋爱中";
                }
                userInfoEmotion.setVisibility(TextUtils.isEmpty(status) ? View.GONE
                        : View.VISIBLE);
                userInfoEmotion.setText("情感状态：" + status);
                //屏蔽情感状态
                userInfoEmotion.setVisibility(View.GONE);
            }

            // The container's visibility depends on the raw fields, not on its rows. A hometown of
            // "未知" with no job keeps the container visible even though both rows are hidden.
            if (TextUtils.isEmpty(mUserInfo.job) && TextUtils.isEmpty(mUserInfo.hometown)) {
                userInfoContainer.setVisibility(View.GONE);
            } else {
                userInfoContainer.setVisibility(View.VISIBLE);
            }
        } else if (accountInfoContainer != null) {
            accountInfoContainer.setVisibility(View.GONE);
        }
    }

    public float getDensity() {
        // Converts dp sizes to pixels for the rows built in code, for example 50 dp at density 3.0
        // is 150 px. It needs an attached activity, so callers must run only while the fragment is
        // attached.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    @Override
    public void getPersonalLiveFailed() {
        // The flag is set before the container is hidden, so the host may be notified before this
        // last view change.
        isLoadLiveComplete = true;
        checkLoadComplete();
        accountLiveContainer.setVisibility(View.GONE);
    }

    private void checkLoadComplete() {
        // All six flags must be true. Because no flag is ever reset to false, every callback after
        // the first full round notifies the listener again, and so does a failure path reached
        // from a success callback.
        if (listener != null && isLoadQiushiTopicComplete && isLoadDynamicComplete && isLoadGroupComplete && isLoadLiveComplete && isLoadPersonTopicComplete && isLoadProfileComplete) {
            listener.onLoadComplete();
        }
    }

    @Override
    public void getPersonalLiveSucc(BaseUserInfo[] baseUserInfoList, int total, int level, int happy, final FamilyInfo familyInfo) {

        // The flag is set before the closed-account check, so even a callback that draws nothing
        // still counts toward completion.
        isLoadLiveComplete = true;
        checkLoadComplete();
        if (mUserInfo != null && (mUserInfo.isSuspended() || mUserInfo.isClosed())) {
            return;
        }
        // A negative level is treated as having no live data. The failure path sets the flag and
        // checks completion a second time.
        if (level < 0) {//没有等级则不显示
            getPersonalLiveFailed();
            return;
        }
        // The fan-club row appears only for a positive fan-club level. The click handler captures
        // this familyInfo, so a later callback with new data replaces the handler along with the
        // text.
        if (familyInfo == null || familyInfo.fl <= 0) {
            accountFamilyContainer.setVisibility(View.GONE);
        } else {
            accountFamilyLevel.setText("粉丝团 Lv " + familyInfo.fl);
            accountFamilyContainer.setVisibility(View.VISIBLE);
            accountFamilyContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), FamilyDetailActivity.class);
                    intent.putExtra("familyName", familyInfo.getFamilyName());
                    intent.putExtra("familyBadge", familyInfo.getFamilyBadge());
                    intent.putExtra("familyHead", AppUtils.getInstance().getUserInfoProvider().getUser());
                    intent.putExtra("familyId", familyInfo.getFamilyId());
                    startActivity(intent);
                }
            });
        }
        // Only the owner's own page writes the fetched level back into the shared logged-in user
        // object, so viewing someone else never overwrites it.
        if (QsbkApp.isUserLogin() && userId.equals(QsbkApp.getLoginUserInfo().userId)) {//个人主页才同步等级
            QsbkApp.getLoginUserInfo().remixLevel = level;
        }

        accountLevelContainer.setVisibility(View.VISIBLE);

        // The help icon linking to the live-level explanation is shown only on the owner's page;
        // for other users it is hidden.
        if (QsbkApp.isUserLogin() && userId.equals(QsbkApp.getLoginUserInfo().userId)) {
            accountLiveHelp.setImageResource(UIHelper.isNightTheme() ? R.drawable.group_info_help_night : R.drawable.group_info_help);
            accountLiveHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LiveUserLevelActivity.class);
                    startActivity(intent);
                }
            });
            accountLiveHelp.setVisibility(View.VISIBLE);
        } else {
            accountLiveHelp.setVisibility(View.GONE);
        }


        accountLiveContainer.setVisibility(View.VISIBLE);
        // With no totals or no list, the row is still shown but cannot be clicked and has no
        // arrow. Any click handler left from an earlier callback is removed by passing null.
        if (total < 1 || baseUserInfoList == null) {
            accountLiveContainer.setOnClickListener(null);
            accountLiveMore.setVisibility(View.GONE);
            // Negative levels returned earlier, so the clamp to 0 only matters for a level of
            // exactly 0, which prints as "Lv 0".
            accountLiveLevel.setText("直播" + " " + " Lv " + (0 < level ? level : 0));
            accountLiveCount.setText("送出" + "  " + NumberUtils.format1(happy));
        } else {

            // The total is copied into a final local so the anonymous click handler can capture
            // it.
            final int totalC = total;
            accountLiveContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gift ranking opens only for a logged-in viewer and only once setUserInfo
                    // has supplied the UserInfo to convert; otherwise the click does nothing.
                    if (!QsbkApp.isUserLogin() || mUserInfo == null) return;
                    Intent intent = new Intent(getActivity(), GiftRankActivity.class);
                    intent.putExtra("user", LiveUtil.convert2User(mUserInfo));
                    intent.putExtra("total", totalC);
                    startActivity(intent);
                }
            });
            accountLiveMore.setVisibility(View.VISIBLE);
            accountLiveLevel.setText("直播" + " " + " Lv " + (0 < level ? level : 0));
            accountLiveCount.setText("送出" + "  " + NumberUtils.format1(happy));
        }
    }

    @Override
    public void getQiushiTopicFailed() {
        qiushiTopicRel.setVisibility(View.GONE);
        isLoadQiushiTopicComplete = true;
        checkLoadComplete();
    }

    @Override
    public void getQiushiTopicSucc(final List<QiushiTopic> topicInfos) {
        // Same pattern as the live callback: the flag is set first, and a closed or suspended
        // account then returns before anything is drawn.
        isLoadQiushiTopicComplete = true;
        checkLoadComplete();
        if (mUserInfo != null && (mUserInfo.isSuspended() || mUserInfo.isClosed())) {
            return;
        }
        // A null or empty list is handled as a failure, which hides the row and sets the flag
        // again.
        if (topicInfos == null || topicInfos.size() == 0) {
            getQiushiTopicFailed();
            return;
        }

        qiushiTopicRel.setVisibility(View.VISIBLE);
        int size = topicInfos.size();
        // The count shows the list size, unlike the group and circle-topic rows, which show a
        // separate total from the server.
        qiushiTopicNum.setText("" + size);
        // Cleared first, so a repeated callback (for example from a second loadData) replaces the
        // rows instead of adding to them.
        qiushiTopicRightLin.removeAllViews();
        float densitys = getDensity();

        // One to three topics each get a full row of icon plus title. Exactly 3 takes this branch,
        // so the branch below handles only four or more.
        if (size > 0 && size <= 3) {
            for (int i = 0; i < size; i++) {

                final QiushiTopic qiushiTopic = topicInfos.get(i);
                final LinearLayout line_lin = new LinearLayout(getContext());
                // Each row is a 50 dp vertical container holding a 48 dp horizontal line; the
                // extra 2 dp is left as a gap below the line.
                line_lin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * densitys)));
                line_lin.setOrientation(LinearLayout.VERTICAL);

                final LinearLayout sub_lin = new LinearLayout(getContext());
                sub_lin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * densitys)));
                sub_lin.setOrientation(LinearLayout.HORIZONTAL);

                SimpleDraweeView imageView = new SimpleDraweeView(getContext());
                LinearLayout.LayoutParams image_params = new LinearLayout.LayoutParams((int) (32 * densitys), (int) (32 * densitys));
                image_params.gravity = Gravity.CENTER;
                imageView.setLayoutParams(image_params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The last argument is a corner radius in pixels, 5 dp scaled by density, and
                // pictureOptions serves as both the placeholder and the failure image.
                FrescoImageloader.displayImage(imageView, qiushiTopic.icon, pictureOptions, pictureOptions, false, (int) (5 * densitys));

                TextView titleText = new TextView(getContext());
                LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * densitys));
                text_params.setMargins((int) (5 * densitys), 0, 0, 0);
                titleText.setLayoutParams(text_params);
                titleText.setTextSize(15);
                titleText.setTextColor(UIHelper.isNightTheme() ? 0xFF5E6070 : 0xFF585858);
                titleText.setSingleLine(true);
                titleText.setEllipsize(TextUtils.TruncateAt.END);
                titleText.setText(qiushiTopic.content);
                titleText.setGravity(Gravity.CENTER_VERTICAL);

                sub_lin.addView(imageView);
                sub_lin.addView(titleText);

                line_lin.addView(sub_lin);

                qiushiTopicRightLin.addView(line_lin);

                line_lin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isNoLogin) {
                            // A viewer who is not logged in is sent to login with request code
                            // 2016, and the topic is not opened; the same code is used by every
                            // row in this fragment.
                            LoginPermissionClickDelegate.startLoginActivity(getActivity(), 2016);
                        } else {
                            QiushiTopicActivity.Launch(v.getContext(), qiushiTopic);
                        }
                    }
                });


            }
        }else if(topicInfos.size()>=3){
            //前面的话题
            for (int i = 0; i < 3; i++) {

                // With four or more topics, the first three get full rows built the same way as
                // above, and the rest are summarised in one icon strip below.
                final QiushiTopic qiushiTopic = topicInfos.get(i);
                final LinearLayout line_lin = new LinearLayout(getContext());
                line_lin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * densitys)));
                line_lin.setOrientation(LinearLayout.VERTICAL);

                final LinearLayout sub_lin = new LinearLayout(getContext());
                sub_lin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * densitys)));
                sub_lin.setOrientation(LinearLayout.HORIZONTAL);

                SimpleDraweeView imageView = new SimpleDraweeView(getContext());
                LinearLayout.LayoutParams image_params = new LinearLayout.LayoutParams((int) (32 * densitys), (int) (32 * densitys));
                image_params.gravity = Gravity.CENTER;
                imageView.setLayoutParams(image_params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                FrescoImageloader.displayImage(imageView, qiushiTopic.icon, pictureOptions, pictureOptions, false, (int) (5 * densitys));

                TextView titleText = new TextView(getContext());
                LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * densitys));
                text_params.setMargins((int) (5 * densitys), 0, 0, 0);
                titleText.setLayoutParams(text_params);
                titleText.setTextSize(15);
                titleText.setTextColor(UIHelper.isNightTheme() ? 0xFF5E6070 : 0xFF585858);
                titleText.setSingleLine(true);
                titleText.setEllipsize(TextUtils.TruncateAt.END);
                titleText.setText(qiushiTopic.content);
                titleText.setGravity(Gravity.CENTER_VERTICAL);

                sub_lin.addView(imageView);
                sub_lin.addView(titleText);

                line_lin.addView(sub_lin);

                qiushiTopicRightLin.addView(line_lin);

                line_lin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isNoLogin) {
                            LoginPermissionClickDelegate.startLoginActivity(getActivity(), 2016);
                        } else {
                            QiushiTopicActivity.Launch(v.getContext(), qiushiTopic);
                        }
                    }
                });


            }

            //下面的话题
            final LinearLayout line_sub_lin = new LinearLayout(getContext());
            // The summary strip starts with a fixed day or night topic icon, followed by small
            // icons for topics four to six.
            line_sub_lin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * densitys)));
            line_sub_lin.setOrientation(LinearLayout.HORIZONTAL);

            SimpleDraweeView imageView = new SimpleDraweeView(getContext());
            LinearLayout.LayoutParams image_params = new LinearLayout.LayoutParams((int) (32 * densitys), (int) (32 * densitys));
            image_params.gravity = Gravity.CENTER;
            imageView.setLayoutParams(image_params);
            // A bundled drawable is set directly here rather than loaded through Fresco, and
            // CENTER keeps it at its own size inside the 32 dp box.
            imageView.setImageResource(UIHelper.isNightTheme() ? R.drawable.qiushi_topic_night : R.drawable.qiushi_topic_day);
            imageView.setScaleType(ImageView.ScaleType.CENTER);

            line_sub_lin.addView(imageView);

            // Caps the strip at index 5: with 5 topics indexes 3 and 4 are drawn, and with 10
            // topics only 3, 4 and 5.
            int subsize=size<6?size:6;
            // These small icons get no click handlers of their own; a tap falls through to the
            // strip's handler, which opens the full list.
            for(int i=3;i<subsize;i++){
                QiushiTopic qiushiTopic = topicInfos.get(i);
                SimpleDraweeView other = new SimpleDraweeView(getContext());
                LinearLayout.LayoutParams other_params = new LinearLayout.LayoutParams((int) (24 * densitys), (int) (24 * densitys));
                other_params.gravity = Gravity.CENTER;
                other_params.setMargins((int) (5 * densitys), 0, 0, 0);
                other.setLayoutParams(other_params);
                other.setScaleType(ImageView.ScaleType.CENTER_CROP);
                FrescoImageloader.displayImage(other, qiushiTopic.icon, pictureOptions, pictureOptions, false, (int) (3 * densitys));
                line_sub_lin.addView(other);
            }
            //更多图片的箭头
            if(size>=4){
                // This branch only runs for four or more topics, so the condition is always true
                // here and the arrow always appears. The MATCH_PARENT wrapper fills the rest of
                // the strip so the arrow sits at its right edge.
                RelativeLayout relativeLayout = new RelativeLayout(getContext());
                relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                ImageView moreIc = new ImageView(getContext());
                RelativeLayout.LayoutParams moreIc_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                moreIc_params.addRule(RelativeLayout.CENTER_VERTICAL);
                moreIc_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                moreIc.setLayoutParams(moreIc_params);
                moreIc.setImageResource(UIHelper.isNightTheme() ? R.drawable.group_info_next_night : R.drawable.group_info_next);
                relativeLayout.addView(moreIc);

                line_sub_lin.addView(relativeLayout);
            }

            line_sub_lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The owner gets the list in mode 1, while other viewers get mode 3 together
                    // with this page's user id.
                    if (QsbkApp.isUserLogin() && TextUtils.equals(userId, QsbkApp.getLoginUserInfo().userId)) {
                        QiushiTopicListActivity.launch(v.getContext(), 1);
                    } else {
                        QiushiTopicListActivity.launch(v.getContext(), 3, userId);
                    }
                }
            });

            qiushiTopicRightLin.addView(line_sub_lin);

        }



    }

    @Override
    public void getPersonalGroupFailed() {
        // Sets the flag and checks completion before hiding the section.
        isLoadGroupComplete = true;
        checkLoadComplete();
        personalGroupRel.setVisibility(View.GONE);
    }

    @Override
    public void getPersonalGroupSucc(ArrayList<GroupInfo> groupList, int personalGroup) {
        isLoadGroupComplete = true;
        checkLoadComplete();
        if (mUserInfo != null && (mUserInfo.isSuspended() || mUserInfo.isClosed())) {
            return;
        }
        // A zero total hides the section even when the list has entries, and a non-zero total with
        // an empty list does the same.
        if (groupList == null || groupList.size() == 0 || personalGroup == 0) {
            getPersonalGroupFailed();
            return;
        }
        personalGroupRel.setVisibility(View.VISIBLE);

        // Shows the server-side total, which can be larger than the number of rows drawn from
        // groupList.
        personalGroupNum.setText("" + personalGroup);
        int size = groupList.size();
        personalGroupRightLin.removeAllViews();
        float densitys = getDensity();
        for (int i = 0; i < size; i++) {
            final GroupInfo groupInfo1 = groupList.get(i);
            final LinearLayout line_lin = new LinearLayout(getContext());
            line_lin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * densitys)));
            line_lin.setOrientation(LinearLayout.VERTICAL);

            final LinearLayout sub_lin = new LinearLayout(getContext());
            sub_lin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * densitys)));
            sub_lin.setOrientation(LinearLayout.HORIZONTAL);

            SimpleDraweeView imageView = new SimpleDraweeView(getContext());
            LinearLayout.LayoutParams image_params = new LinearLayout.LayoutParams((int) (32 * densitys), (int) (32 * densitys));
            image_params.gravity = Gravity.CENTER;
            imageView.setLayoutParams(image_params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Reuses any rounding the hierarchy already has and only adds circle rounding, so
            // group avatars show as circles while topic icons keep rounded corners.
            RoundingParams roundingParams = imageView.getHierarchy().getRoundingParams();
            if (roundingParams == null)
                roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(true);
            imageView.getHierarchy().setRoundingParams(roundingParams);
            // This loader overload gets no corner radius, because the circle rounding set just
            // above already shapes the image.
            FrescoImageloader.displayImage(imageView, groupList.get(i).icon, pictureOptions);

            TextView titleText = new TextView(getContext());
            LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * densitys));
            text_params.setMargins((int) (5 * densitys), 0, 0, 0);
            titleText.setLayoutParams(text_params);
            titleText.setTextSize(15);
            titleText.setTextColor(UIHelper.isNightTheme() ? 0xFF5E6070 : 0xFF585858);
            titleText.setSingleLine(true);
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            titleText.setText(groupList.get(i).name);
            titleText.setGravity(Gravity.CENTER_VERTICAL);

            sub_lin.addView(imageView);
            sub_lin.addView(titleText);

            line_lin.addView(sub_lin);

            personalGroupRightLin.addView(line_lin);

            line_lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Viewers who are not logged in go to login first; everyone else opens the
                    // group's info page with the captured GroupInfo.
                    if (isNoLogin) {
                        LoginPermissionClickDelegate.startLoginActivity(getActivity(), 2016);
                    } else {
                        GroupInfoActivity.launch(getActivity(), groupInfo1);
                    }
                }
            });

        }

    }

    @Override
    public void getPersonalTopicSucc(ArrayList<CircleTopic> mTopicList, int personalTopic) {
        // Set before the closed-account check, like the other callbacks, so the completion count
        // always advances.
        isLoadPersonTopicComplete = true;
        checkLoadComplete();
        if (mUserInfo != null && (mUserInfo.isSuspended() || mUserInfo.isClosed())) {
            return;
        }
        // mTopicList is read without a null check, unlike the other list callbacks, so this one
        // expects a non-null list.
        if (mTopicList.size() == 0 || personalTopic == 0) {
            getPersonalTopicFailed();
            return;
        }
        personalTopicRel.setVisibility(View.VISIBLE);

        // The server total is shown rather than the number of rows drawn.
        personalTopicNum.setText("" + personalTopic);
        int size = mTopicList.size();
        personalTopicRightLin.removeAllViews();
        float densitys = getDensity();
        for (int i = 0; i < size; i++) {
            final CircleTopic topic = mTopicList.get(i);
            final LinearLayout line_lin = new LinearLayout(getContext());
            line_lin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * densitys)));
            line_lin.setOrientation(LinearLayout.VERTICAL);

            final LinearLayout sub_lin = new LinearLayout(getContext());
            sub_lin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * densitys)));
            sub_lin.setOrientation(LinearLayout.HORIZONTAL);

            ImageView imageView = new SimpleDraweeView(getContext());
            LinearLayout.LayoutParams image_params = new LinearLayout.LayoutParams((int) (32 * densitys), (int) (32 * densitys));
            image_params.gravity = Gravity.CENTER;
            imageView.setLayoutParams(image_params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A topic with an empty icon URL shows the default tile directly instead of starting a
            // load; topic.icon itself must be non-null.
            if (TextUtils.isEmpty(topic.icon.url)) {
                imageView.setImageResource(pictureOptions);
            } else {
                FrescoImageloader.displayImage(imageView, topic.icon.url, pictureOptions, pictureOptions, false, (int) (5 * densitys));
            }

            TextView titleText = new TextView(getContext());
            LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * densitys));
            text_params.setMargins((int) (5 * densitys), 0, 0, 0);
            titleText.setLayoutParams(text_params);
            titleText.setTextSize(15);
            titleText.setTextColor(UIHelper.isNightTheme() ? 0xFF5E6070 : 0xFF585858);
            titleText.setSingleLine(true);
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            titleText.setText(topic.content);
            titleText.setGravity(Gravity.CENTER_VERTICAL);

            sub_lin.addView(imageView);
            sub_lin.addView(titleText);

            line_lin.addView(sub_lin);

            personalTopicRightLin.addView(line_lin);

            line_lin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isNoLogin) {
                        LoginPermissionClickDelegate.startLoginActivity(getActivity(), 2016);
                    } else {
                        // Only the topic id is passed, unlike the qiushi rows, which pass the
                        // whole topic object.
                        CircleTopicActivity.launch(getActivity(), topic.id);
                    }
                }
            });

        }

    }

    @Override
    public void getPersonalTopicFailed() {
        // Hides only the circle-topic section; nothing else on the page changes.
        isLoadPersonTopicComplete = true;
        checkLoadComplete();
        personalTopicRel.setVisibility(View.GONE);
    }

    @Override
    public void getPersonalDynamicFailed() {
        // Hides the feed-level row; accountLevelContainer is left alone because the live callback
        // may also have shown it.
        isLoadDynamicComplete = true;
        checkLoadComplete();
        accountCircleLevelContainer.setVisibility(View.GONE);
    }

    @Override
    public void getPersonalDynamicSucc(CircleArticle article, int todayArticle, int level, int score) {
        isLoadDynamicComplete = true;
        checkLoadComplete();
        if (mUserInfo != null && (mUserInfo.isSuspended() || mUserInfo.isClosed())) {
            return;
        }
        // Same rule as the live level: a negative level is treated as no data and goes through the
        // failure path.
        if (level < 0) {//没有等级则不显示
            getPersonalDynamicFailed();
            return;
        }

        // Both level callbacks can show the shared level container, so the first one that succeeds
        // makes it visible.
        accountLevelContainer.setVisibility(View.VISIBLE);
        accountCircleLevelContainer.setVisibility(View.VISIBLE);
        accountCircleLevel.setVisibility(View.VISIBLE);
        accountCircleLevel.setText("动态 Lv " + level);
        //仅自己的主页显示积分
        if (QsbkApp.isUserLogin() && userId.equals(QsbkApp.getLoginUserInfo().userId)) {
            // Points are shown only on the owner's page and only when zero or more; otherwise the
            // points text and arrow are hidden, and no click handler is set here.
            if (score >= 0) {
                accountScoreCount.setText("积分" + "  " + NumberUtils.format1(score));
                accountScoreCount.setVisibility(View.VISIBLE);
                accountScoreMore.setVisibility(View.VISIBLE);
                accountScoreMore.setImageResource(UIHelper.isNightTheme() ? R.drawable.group_info_next_night : R.drawable.group_info_next);
                accountCircleLevelContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isNoLogin) {
                            LoginPermissionClickDelegate.startLoginActivity(getActivity(), 2016);
                        } else {
                            // The current time in milliseconds is added as a query parameter so
                            // each opened URL differs, and night theme adds ref=night.
                            String webUrl = Constants.CIRCLE_SCORE_LEVEL + "?date=" + System.currentTimeMillis();
                            if (UIHelper.isNightTheme()) {
                                webUrl += "&ref=night";
                            }
                            Intent intent_browser = new Intent(getActivity(), PushMessageShow.class);
                            intent_browser.putExtra("id", PushMessageShow.setOpenURL(webUrl));
                            intent_browser.putExtra("title", "糗友圈积分等级说明");
                            // Sets the new-task flag on the intent before starting the help page.
                            intent_browser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent_browser);
                        }

                    }
                });
            } else {
                accountScoreMore.setVisibility(View.GONE);
                accountScoreCount.setVisibility(View.GONE);
            }
        } else {
            accountScoreMore.setVisibility(View.GONE);
            accountScoreCount.setVisibility(View.GONE);
        }
    }

    public void setUserInfo(UserInfo userInfo2) {
        // The stored UserInfo changes how every later callback behaves. The redraw here also
        // restarts all requests when network is available.
        this.mUserInfo = userInfo2;
        showUserInfo();
    }


    @Override
    public void getProfileStatisticsSucc(UserProfileStatistics profileStatistics) {
        // Marks the sixth load complete before any drawing, like the other callbacks.
        isLoadProfileComplete = true;
        checkLoadComplete();
        if (mUserInfo != null && (mUserInfo.isSuspended() || mUserInfo.isClosed())) {
            return;
        }
        // A null result hides the whole achievements block; otherwise each row is shown or hidden
        // by its own count.
        if (profileStatistics != null) {
            achievementContainer.setVisibility(View.VISIBLE);

            //原创个数
            achievementOriginalityNext.setImageResource(UIHelper.isNightTheme() ? R.drawable.group_info_next_night : R.drawable.group_info_next);
            achievementOriginalityCount.setText(String.valueOf(profileStatistics.original_article_num));
            // Each row is hidden when its count is 0. The night or day arrow is set again on every
            // callback so it follows the current theme.
            achievementOriginalityContainer.setVisibility(profileStatistics.original_article_num == 0 ? View.GONE : View.VISIBLE);

            //上榜糗事
            achievementChosenNext.setImageResource(UIHelper.isNightTheme() ? R.drawable.group_info_next_night : R.drawable.group_info_next);
            achievementChosenCount.setText(String.valueOf(profileStatistics.up_article_num));
            achievementChosenContainer.setVisibility(profileStatistics.up_article_num == 0 ? View.GONE : View.VISIBLE);

            //最热评论
            achievementHotCommentCount.setText(String.valueOf(profileStatistics.hot_comment_num));
            achievementHotCommentNext.setImageResource(UIHelper.isNightTheme() ? R.drawable.group_info_next_night : R.drawable.group_info_next);
            achievementHotCommentContainer.setVisibility(profileStatistics.hot_comment_num == 0 ? View.GONE : View.VISIBLE);

            //神评热度
            achievementMiracleCommentCount.setText(String.valueOf(profileStatistics.magic_comment_num));
            achievementMiracleCommentNext.setImageResource(UIHelper.isNightTheme() ? R.drawable.group_info_next_night : R.drawable.group_info_next);
            achievementMiracleCommentContainer.setVisibility(profileStatistics.magic_comment_num == 0 ? View.GONE : View.VISIBLE);

            //勋章墙
            achievementMedalCount.setText(String.valueOf(profileStatistics.medal_num));
            achievementMedalNext.setImageResource(UIHelper.isNightTheme() ? R.drawable.group_info_next_night : R.drawable.group_info_next);
            achievementMedalContainer.setVisibility(profileStatistics.medal_num == 0 ? View.GONE : View.VISIBLE);

            // The block is hidden only when all five counts are 0. For example, 3 originals and
            // nothing else shows the block with only the originality row.
            achievementContainer.setVisibility((profileStatistics.original_article_num == 0 && profileStatistics.up_article_num == 0
                    && profileStatistics.hot_comment_num == 0 && profileStatistics.medal_num == 0 && profileStatistics.magic_comment_num == 0) ? View.GONE : View.VISIBLE);
        } else {
            achievementContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void getProfileStatisticsFailed() {
        // A failed statistics load only marks completion; the achievements block keeps whatever
        // visibility it had before.
        isLoadProfileComplete = true;
        checkLoadComplete();
    }

    /**
     * Implemented by the host to learn when every section has reported back, or when loadData gave
     * up because there was no network.
     */
    public interface OnLoadCompleteListener {

        void onLoadComplete();
    }
}
