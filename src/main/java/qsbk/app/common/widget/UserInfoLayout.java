/*
 * Shows a user's avatar, name, title badge, gender and age, owner tag and a description line, all
 * driven by a PartSwitch. The constructor inflates a fixed layout and stores its children in
 * public fields. setSwitch stores the switch and calls updateAll, which renders the user views and
 * then the description. Changes made to the switch object show up only after the next updateAll.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.me.BaseUserInfo;
import qsbk.app.model.me.Title;
import qsbk.app.utils.CommonCodeUtils;
import qsbk.app.utils.QbImageHelper;
import qsbk.app.utils.RemarkManager;
import qsbk.app.utils.StringUtils;
import qsbk.app.utils.UIHelper;

public class UserInfoLayout extends ConstraintLayout {

    public VHeadSimpleDrawee mUserHeadView;
    public TextView mNameView;
    public QBImageView mTitleIcon;
    public GenderAndAgeView mGenderAndAgeView;
    public TextView mDescView;
    public TextView mOwnerView;
    /**
     * The default switch has no user, so rendering before setSwitch leaves the user views
     * untouched and hides the description.
     */
    public PartSwitch mPartSwitch = new PartSwitch();

    /**
     * Every constructor passes through the three-argument one, so the layout is inflated whatever
     * the entry point.
     */
    public UserInfoLayout(Context context) {
        this(context, null);
    }

    public UserInfoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Attaching to this view makes the inflated children direct children of this
        // ConstraintLayout.
        LayoutInflater.from(context).inflate(R.layout.layout_user_info_common, this, true);
        mUserHeadView = findViewById(R.id.avatar);

        mNameView = findViewById(R.id.name);
        mTitleIcon = findViewById(R.id.title_icon);
        mOwnerView = findViewById(R.id.owner);

        mGenderAndAgeView = findViewById(R.id.gender_age);
        mDescView = findViewById(R.id.user_desc);

        mTitleIcon.setOnClickListener(mTitleIconClickListener);
    }

    /**
     * Opens the user's first title, passing "feed"; it does nothing when there is no user or no
     * titles.
     */
    View.OnClickListener mTitleIconClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (mPartSwitch.userInfo != null && mPartSwitch.userInfo.titles != null && mPartSwitch.userInfo.titles.size() > 0) {
                mPartSwitch.userInfo.titles.get(0).go(getContext(), "feed");
            }
        }
    };

    private void updateUser() {
        BaseUserInfo user = mPartSwitch.userInfo;
        // With no user the method returns without touching the views, so the previous user's
        // content stays on screen.
        if (user != null) {
            // Avatar source in order: thumb URL, then medium URL, then a URL built from userIcon;
            // the default avatar is passed along for the empty case.
            String thumbUrl = user.thumbPicUrl;
            if (TextUtils.isEmpty(thumbUrl)) {
                thumbUrl = user.mediumPicUrl;
            }
            if (TextUtils.isEmpty(thumbUrl) && !TextUtils.isEmpty(user.userIcon)) {
                thumbUrl = QbImageHelper.absoluteUrlOfMediumUserIcon(user);
            }
            FrescoImageloader.displayAvatar(mUserHeadView, thumbUrl, UIHelper.getDefaultAvatar(), true, 0, UIHelper.dip2px(36.0F));
            CommonCodeUtils.showAvatarJewelry(mUserHeadView, user);

            // Name priority: nameContent from the switch, then the remark for this user id, then
            // userName.
            CharSequence remarkName = RemarkManager.getRemark(user.userId);
            CharSequence lastName = TextUtils.isEmpty(remarkName) ? user.userName : remarkName;
            if (!TextUtils.isEmpty(mPartSwitch.nameContent)) {
                lastName = mPartSwitch.nameContent;
            }
            mNameView.setText(lastName);

            // RED takes effect only for special nicknames; otherwise RED and SECONDRY both get the
            // secondary color, PRIMARY gets the primary color, and UNKNOW uses the raw nameColor.
            // The first two pick a night variant under the night theme.
            if (mPartSwitch.nameColorType == PartSwitch.RED && user.isNickSpecial()) {
                mNameView.setTextColor(getResources().getColor(R.color.red_special));
            } else {
                int color = getResources().getColor(UIHelper.isNightTheme() ? R.color.secondaryText_night : R.color.secondaryText);
                if (mPartSwitch.nameColorType != PartSwitch.UNKNOW) {
                    if (mPartSwitch.nameColorType == PartSwitch.PRIMARY) {
                        color = getResources().getColor(UIHelper.isNightTheme() ? R.color.primaryText_night : R.color.primaryText);
                    }
                } else {
                    color = mPartSwitch.nameColor;
                }
                mNameView.setTextColor(color);
            }
            int nameVisibility = mPartSwitch.showName ? VISIBLE : GONE;
            mNameView.setVisibility(nameVisibility);
            VdsAgent.onSetViewVisibility(mNameView, nameVisibility);

            if (mTitleIcon != null) {
                if (user.titles != null && user.titles.size() > 0) {
                    Title title = user.titles.get(0);
                    FrescoImageloader.displayImage(mTitleIcon, title.icon);

                    // The badge shows only when the user has titles and showTitle is set.
                    mTitleIcon.setVisibility(mPartSwitch.showTitle ? VISIBLE : GONE);
                } else {
                    mTitleIcon.setVisibility(GONE);
                }
            }

            if (mOwnerView != null) {
                int ownerVisibility = mPartSwitch.showOwner ? VISIBLE : GONE;
                mOwnerView.setVisibility(ownerVisibility);
                VdsAgent.onSetViewVisibility(mOwnerView, ownerVisibility);
            }

            if (mGenderAndAgeView != null) {
                mGenderAndAgeView.setGenderAndAge(user.gender, user.age);
                int genderAgeVisibility = mPartSwitch.showGenderAge ? VISIBLE : GONE;
                mGenderAndAgeView.setVisibility(genderAgeVisibility);
                VdsAgent.onSetViewVisibility(mGenderAndAgeView, genderAgeVisibility);
            }

            // Runs after the normal name and avatar are set so that, unless ignoreAnonymous is
            // set, it overrides them.
            if (user.isAnonymous && !mPartSwitch.ignoreAnonymous) {
                FrescoImageloader.displayAvatar(mUserHeadView, "", UIHelper.getIconRssAnonymousUser());

                mNameView.setText("匿名用户");
            }

            // Applied last, so the highlight covers whatever name text is now showing, including
            // the anonymous one.
            if (!TextUtils.isEmpty(mPartSwitch.highLightKey)) {
                mNameView.setText(StringUtils.getHighLightCharSequence(mNameView.getText().toString(), mPartSwitch.highLightKey));
            }
        }
    }

    private void updateDesc() {
        // Built as the prefix, then "·", then the first talent's cmd_desc, or the first title's if
        // there are no talents; for example, prefix "12 posts" and desc "Poet" give "12
        // posts·Poet".
        StringBuilder content = new StringBuilder();
        if (!TextUtils.isEmpty(mPartSwitch.descPrefix)) {
            content.append(mPartSwitch.descPrefix);
        }

        if (mPartSwitch.showTitleOnDesc) {
            String desc = null;
            if (mPartSwitch.userInfo != null) {
                // 这个是判断如果有talents，取talents的第一个
                if (mPartSwitch.userInfo.talents != null && mPartSwitch.userInfo.talents.size() > 0) {
                    desc = mPartSwitch.userInfo.talents.get(0).cmd_desc;
                } else if (mPartSwitch.userInfo.titles != null && mPartSwitch.userInfo.titles.size() > 0) {
                    // 否则如果有titles，取titles的第一个
                    desc = mPartSwitch.userInfo.titles.get(0).cmd_desc;
                }
            }
            if (!TextUtils.isEmpty(desc)) {
                if (content.length() > 0) {
                    content.append("·");
                }
                content.append(desc);
            }
        }

        mDescView.setText(content);
        // Hidden when nothing was built or when showDesc is off.
        int descVisibility = (content.length() > 0 && mPartSwitch.showDesc) ? VISIBLE : GONE;
        mDescView.setVisibility(descVisibility);
        VdsAgent.onSetViewVisibility(mDescView, descVisibility);
    }

    /**
     * Fluent settings object: each setter returns the same instance so calls can be chained.
     */
    public static class PartSwitch {
        /**
         * Values for nameColorType; UNKNOW means the raw nameColor is used instead of a theme
         * color.
         */
        public static final int UNKNOW = -1;
        public static final int SECONDRY = 0;
        public static final int PRIMARY = 1;
        public static final int RED = 2;

        private BaseUserInfo userInfo;
        private int nameColorType = SECONDRY;
        private int nameColor = UNKNOW;
        private boolean showName = true;
        private boolean showTitle = true;
        private boolean showGenderAge = true;
        private boolean showDesc = true;
        private boolean showOwner = false;
        private boolean showTitleOnDesc = true;
        private boolean ignoreAnonymous;
        private CharSequence descPrefix = "";
        private CharSequence nameContent = "";
        private String highLightKey = "";

        public static PartSwitch instance() {
            return new PartSwitch();
        }

        public PartSwitch user(BaseUserInfo user) {
            this.userInfo = user;
            return this;
        }

        public PartSwitch name(boolean show) {
            this.showName = show;
            return this;
        }

        public PartSwitch title(boolean show) {
            this.showTitle = show;
            return this;
        }

        public PartSwitch genderAge(boolean show) {
            this.showGenderAge = show;
            return this;
        }

        public PartSwitch desc(boolean show) {
            this.showDesc = show;
            return this;
        }

        public PartSwitch showOwner(boolean show) {
            this.showOwner = show;
            return this;
        }

        public PartSwitch descPrefix(CharSequence text) {
            this.descPrefix = text;
            return this;
        }

        public PartSwitch nameColorType(int type) {
            this.nameColorType = type;
            return this;
        }

        /**
         * Switches the type to UNKNOW so the raw color is used; a later nameColorType or redName
         * call overrides it.
         */
        public PartSwitch nameColor(int color) {
            this.nameColorType = UNKNOW;
            this.nameColor = color;
            return this;
        }

        /**
         * Passing false sets SECONDRY rather than restoring any earlier type.
         */
        public PartSwitch redName(boolean redName) {
            this.nameColorType(redName ? RED : SECONDRY);
            return this;
        }

        public PartSwitch nameContent(String nameContent) {
            this.nameContent = nameContent;
            return this;
        }

        public PartSwitch showTitleOnDesc(boolean show) {
            this.showTitleOnDesc = show;
            return this;
        }

        public PartSwitch ignoreAnonymous(boolean ignore) {
            this.ignoreAnonymous = ignore;
            return this;
        }

        public PartSwitch setHighLightKey(String highLightKey) {
            this.highLightKey = highLightKey;
            return this;
        }
    }

    /**
     * Replaces the switch and renders it at once.
     */
    public void setSwitch(PartSwitch partsSwitch) {
        mPartSwitch = partsSwitch;
        updateAll();
    }

    /**
     * Returns the live object; after changing it, call updateAll to show the change.
     */
    public PartSwitch getSwitch() {
        return mPartSwitch;
    }

    public void updateAll() {
        updateUser();
        updateDesc();
    }
}
