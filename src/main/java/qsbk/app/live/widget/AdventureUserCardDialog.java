/*
 * Shows a bottom dialog card for one user. It renders the `User` passed in right away, then
 * fetches a fuller record from the adventure user-card endpoint and re-renders if the reply is
 * usable. Profile fields that are missing show a shared "unpublished" placeholder instead. Tapping
 * the outer container closes the card. Tapping "report" shows a success toast and closes the card.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.widget.vip.VipHeadView;

public class AdventureUserCardDialog extends BaseDialog {

    //头像
    private VipHeadView ivAvatar;
    //昵称
    private TextView tvName;
    //昵称id
    private TextView tvNickId;
    //关注数
    private TextView tvFollow;
    /**
     * Holds the user's intro text; it is hidden when the intro is empty.
     */
    private TextView tvRemark;
    /**
     * Report action; its click only toasts and dismisses, with no request made here.
     */
    private TextView tvReport;
    //性别和年龄
    public GenderAgeView mGenderAge;
    //会员标识
    private ImageView ivVip;
    //身高
    public TextView mHeight;
    //职业
    public TextView mPost;
    //星座
    public TextView mStar;
    //所在地
    public TextView mLocation;
    //身形
    public TextView mType;
    //目的
    public TextView mPurpose;
    /**
     * Bound in `initView` but not otherwise touched in this class.
     */
    public LinearLayout info_lin_3;

    /**
     * The user being shown; replaced by the fetched record after a successful refresh.
     */
    private User mUser;

    public AdventureUserCardDialog(Context context, User user) {
        super(context);
        mUser = user;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_adventure_user_card_dialog;
    }

    @Override
    protected void initView() {
        ivAvatar = (VipHeadView) $(R.id.avatar);
        tvName = (TextView) $(R.id.tv_name);
        tvRemark = (TextView) $(R.id.tv_remark);
        tvFollow = (TextView) $(R.id.tv_follow);
        tvReport = (TextView) $(R.id.tv_report);
        tvNickId = (TextView) $(R.id.tv_nick_id);
        mGenderAge = (GenderAgeView) $(R.id.gender_age);
        // These views are looked up with `findViewById` directly, while those above use the `$`
        // helper.
        ivVip = findViewById(R.id.iv_vip);
        mHeight = findViewById(R.id.info_height);
        mPost = findViewById(R.id.info_job);
        mStar = findViewById(R.id.info_star);
        mLocation = findViewById(R.id.info_location);
        mType = findViewById(R.id.info_type);
        mPurpose = findViewById(R.id.info_purpose);
        info_lin_3 = findViewById(R.id.info_lin_3);

    }

    @Override
    protected void initData() {
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.SimpleDialog_RollUp);
        }
        // Draws from the constructor's user first so the card is filled at once. The network
        // refresh that follows may redraw it.
        updateUserUI();
        requestUserInfo();
    }

    private void updateUserUI() {
        ivAvatar.setImageURI(mUser.getAvatarOriginUrl(), mUser.isVip());
        tvName.setText(mUser.name);
        tvNickId.setText(mUser.nick_id);
        tvFollow.setText(String.valueOf(mUser.followed_count));

        // An empty or null intro hides the row entirely rather than showing the placeholder.
        if (TextUtils.isEmpty(mUser.intro)) {
            tvRemark.setVisibility(View.GONE);
        } else {
            tvRemark.setText(mUser.intro);
            tvRemark.setVisibility(View.VISIBLE);
        }
        mGenderAge.setGenderAge(mUser);
        ivVip.setVisibility(mUser.isVip() ? View.VISIBLE : View.GONE);
        // With a profile object, each of height, purpose, job and body type falls back to the
        // placeholder separately when empty.
        if(mUser.profile != null){
            //身高
            if(!TextUtils.isEmpty(mUser.profile.height)){
                // Height is stored as bare text and shown with a "CM" suffix, e.g. "175" becomes
                // "175CM".
                mHeight.setText(mUser.profile.height+"CM");
            }else{
                mHeight.setText(R.string.adventure_user_profile_unpublished);
            }
            //目的
            if(!TextUtils.isEmpty(mUser.profile.purpose)){
                mPurpose.setText(mUser.profile.purpose+"");
            }else{
                mPurpose.setText(R.string.adventure_user_profile_unpublished);
            }

            //职业
            if(!TextUtils.isEmpty(mUser.profile.post)){
                mPost.setText(mUser.profile.post+"");
            }else{
                mPost.setText(R.string.adventure_user_profile_unpublished);
            }

            //身形
            if(!TextUtils.isEmpty(mUser.profile.style)){
                mType.setText(mUser.profile.style);
            }else{
                mType.setText(R.string.adventure_user_profile_unpublished);
            }
            //星座
            if(!TextUtils.isEmpty(mUser.astrology)){
                mStar.setText(mUser.astrology+"");
            }else{
                mStar.setText(R.string.adventure_user_profile_unpublished);
            }

            //城市
            if(!TextUtils.isEmpty(mUser.location)){
                // The location is split on spaces and only the second token is shown. "Province
                // City" shows "City", while a single word is shown whole.
                String str[] = mUser.location.split(" ");
                if(str.length>1){
                    mLocation.setText(str[1]);
                }else{
                    mLocation.setText(mUser.location);
                }
            }else{
                mLocation.setText(R.string.adventure_user_profile_unpublished);
            }
        }else{
            //星座
            if(!TextUtils.isEmpty(mUser.astrology)){
                mStar.setText(mUser.astrology+"");
            }else{
                mStar.setText(R.string.adventure_user_profile_unpublished);
            }

            //城市
            if(!TextUtils.isEmpty(mUser.location)){
                String str[] = mUser.location.split(" ");
                if(str.length>1){
                    mLocation.setText(str[1]);
                }else{
                    mLocation.setText(mUser.location);
                }
            }else{
                mLocation.setText(R.string.adventure_user_profile_unpublished);
            }

            // With no profile at all, the four profile-only fields always show the placeholder.
            mType.setText(R.string.adventure_user_profile_unpublished);

            mPost.setText(R.string.adventure_user_profile_unpublished);
            mPurpose.setText(R.string.adventure_user_profile_unpublished);

            mHeight.setText(R.string.adventure_user_profile_unpublished);
        }

        // Listeners are set again on every redraw; each call replaces the previous listener.
        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.Short(R.string.share_report_success);
                dismiss();
            }
        });
    }

    private void requestUserInfo() {
        NetRequest.getInstance().get(UrlConstants.ADVENTURE_USER_CARD, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> parms = new HashMap<>();
                // The lookup key is the user's origin and origin id, sent as decimal strings.
                parms.put("query_source", Long.toString(mUser.getOrigin()));
                parms.put("query_source_id", Long.toString(mUser.getOriginId()));
                return parms;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                User user = response.getResponse(new TypeToken<User>() {
                });
                // A reply without a `nick_id` is ignored, leaving the first rendering in place. An
                // accepted reply keeps the original's origin ids and head URL before replacing
                // `mUser`.
                if (user != null && !TextUtils.isEmpty(user.nick_id)) {
                    user.origin_id = mUser.origin_id;
                    user.origin = mUser.origin;
                    user.headurl = mUser.headurl;
                    mUser = user;
                    updateUserUI();
                }
            }
        });
    }
}
