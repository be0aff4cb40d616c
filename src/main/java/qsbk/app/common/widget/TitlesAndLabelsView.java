/*
 * Rebuilds a flow of chips from a UserInfo each time setUser is called. update clears all
 * children, adds one clickable title view per entry in titles, then adds text labels in a fixed
 * order: place, relationship status, astrology and age. When nothing is added, including when the
 * user is null, the whole view is set to GONE, otherwise to VISIBLE, and the change is reported to
 * VdsAgent.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.me.Title;
import qsbk.app.model.me.UserInfo;

public class TitlesAndLabelsView extends FlowLayout {
    public UserInfo mUserInfo;

    public TitlesAndLabelsView(Context context) {
        super(context);
    }

    public TitlesAndLabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUser(UserInfo userInfo) {
        mUserInfo = userInfo;
        update();
    }

    private void update() {
        removeAllViews();
        if (mUserInfo != null) {
            if (mUserInfo.titles != null && mUserInfo.titles.size() > 0) {
                for (int i = 0; i < mUserInfo.titles.size(); i++) {
                    View view = createTitleView(mUserInfo.titles.get(i));
                    addView(view);
                }
            }

            // Only one place label is shown: haunt wins, and hometown is used only when haunt is
            // null or empty.
            if (!TextUtils.isEmpty(mUserInfo.haunt)) {
                addView(createLabelView(mUserInfo.haunt));
            } else if (!TextUtils.isEmpty(mUserInfo.hometown)) {
                addView(createLabelView(mUserInfo.hometown));
            }

            if (!TextUtils.isEmpty(mUserInfo.getRelationshipStatus())) {
                addView(createLabelView(mUserInfo.getRelationshipStatus()));
            }

            if (!TextUtils.isEmpty(mUserInfo.astrology)) {
                addView(createLabelView(mUserInfo.astrology));
            }
            if(!mUserInfo.isClosed() && !mUserInfo.isSuspended()) { //注销和封禁的用户不显示年龄
                addView(createLabelView(mUserInfo.getQiubaiAge()));
            }
        }
        int visible = getChildCount() > 0 ? VISIBLE : GONE;
        setVisibility(visible);
        VdsAgent.onSetViewVisibility(this, visible);
    }

    View createTitleView(final Title title) {
        // Inflated with attachToRoot false so that update decides when to add it. A click opens
        // the title's target through go, with "userhome" as the source string.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_user_home_title, this, false);
        QBImageView iconView = view.findViewById(R.id.icon);
        TextView tv = view.findViewById(R.id.content);
        FrescoImageloader.displayImage(iconView, title.icon);
        tv.setText(title.cmd_desc);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                title.go(getContext(), "userhome");
            }
        });
        return view;
    }

    TextView createLabelView(String content) {
        // The content TextView, not the inflated view, is what gets returned and then added by
        // update.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_user_home_label, this, false);
        TextView tv = view.findViewById(R.id.content);
        tv.setText(content);
        return tv;
    }
}
