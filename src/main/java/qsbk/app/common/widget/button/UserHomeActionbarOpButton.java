/*
 * A LoadingButton for the user home action bar that overrides only the mapping from a Relationship
 * to icon and operation code. It adds a chat code that other relationship states can now map to.
 * Loading behaviour, visibility handling and the FUNCTION_TYPE_* codes are all inherited.
 */
package qsbk.app.common.widget.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.model.common.Relationship;
import qsbk.app.utils.UIHelper;

public class UserHomeActionbarOpButton extends LoadingButton {
    /**
     * 10001 keeps this code apart from the inherited 0 to 2 values that bindOperateType can also
     * hold.
     */
    public final static int FUNCTION_TYPE_CHAT = 10001;

    public UserHomeActionbarOpButton(Context context) {
        super(context);
    }

    public UserHomeActionbarOpButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserHomeActionbarOpButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void refreshRelationshipStatus(Relationship relationship) {
        if(relationship == null){
            return ;
        }
        switch (relationship) {
            case FRIEND:
                this.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(this,View.VISIBLE);
                // Unlike the base class, this icon does not depend on the hosting activity.
                setButtonDrawable(R.drawable.ic_operation_send_yellow);
                bindOperateType = FUNCTION_TYPE_CHAT;
                break;
            // A mutual follow keeps the following icon (with a night-theme variant) but maps to
            // chat, whereas an unreplied follow maps to FUNCTION_TYPE_FAN_CANCEL.
            case FOLLOW_REPLIED:
                this.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(this,View.VISIBLE);
                setButtonDrawable(getResources().getDrawable(UIHelper.isNightTheme() ? R.drawable.ic_operation_following_white_night : R.drawable.ic_operation_following_white));
                bindOperateType = FUNCTION_TYPE_CHAT;
                break;
            case FOLLOW_UNREPLIED:
                this.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(this,View.VISIBLE);
                setButtonDrawable(getResources().getDrawable(UIHelper.isNightTheme() ? R.drawable.ic_operation_following_white_night : R.drawable.ic_operation_following_white));
                bindOperateType = FUNCTION_TYPE_FAN_CANCEL;
                break;
            // A fan gets the send icon and the chat code here, where the base class shows the
            // follow icon with FUNCTION_TYPE_FAN.
            case FAN:
                this.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(this,View.VISIBLE);
                setButtonDrawable(getResources().getDrawable(R.drawable.ic_operation_send_yellow));
                bindOperateType = FUNCTION_TYPE_CHAT;
                break;
            // NO_REL_CHATED and NO_REL match the base class: the follow icon with
            // FUNCTION_TYPE_FAN.
            case NO_REL_CHATED:
                this.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(this,View.VISIBLE);
                setButtonDrawable(getResources().getDrawable(R.drawable.ic_operation_follow_yellow));
                bindOperateType = FUNCTION_TYPE_FAN;
                break;
            case NO_REL:
                this.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(this,View.VISIBLE);
                setButtonDrawable(getResources().getDrawable(R.drawable.ic_operation_follow_yellow));
                bindOperateType = FUNCTION_TYPE_FAN;
                break;
            // As in the base class, hiding leaves bindOperateType unchanged.
            case BLACK:
                this.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(this,View.GONE);
                break;
            default://default和black都不显示
                this.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(this,View.GONE);
                break;
        }
    }
}
