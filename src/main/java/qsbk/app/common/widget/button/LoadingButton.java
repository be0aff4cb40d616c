/*
 * A FrameLayout that stacks a centred ProgressBar under a full-size TextView and switches between
 * them to show a busy state. Text, colour, size and drawables come from the LoadingButton styled
 * attributes. showLoading and hideLoading swap the two children and the frame background, and done
 * also replaces the text. refreshRelationshipStatus maps a Relationship to visibility, a
 * background icon and one of the FUNCTION_TYPE_* codes kept in bindOperateType.
 */
package qsbk.app.common.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.im.notice.MyNewFansActivity;
import qsbk.app.me.userhome.UserHomeActivity;
import qsbk.app.model.common.Relationship;
import qsbk.app.utils.Util;

public class LoadingButton extends FrameLayout{
    private TextView button;
    private ProgressBar progressBar;
    private Drawable buttonDrawable;
    private Drawable loadingDrawable;
    private Drawable mIndeterminateDrawable;
    private String textOrigin = "";
    private String textDone = "";
    private int textColor;
    private int textSize;
    /**
     * Fallback text size in pixels, resolved from qb_px_15 in initAll.
     */
    private int defValue = 0;
    /**
     * Fallback text colour, resolved from transparent_40_percent_white in initAll.
     */
    private int defColor = 0;


    public final static int FUNCTION_TYPE_FAN = 0x000;
    public final static int FUNCTION_TYPE_FAN_CANCEL = 0x001;
    public final static int FUNCTION_TYPE_FRIEND = 0x002;
    /**
     * Public and starts at FUNCTION_TYPE_FAN (0). It only changes when refreshRelationshipStatus
     * hits a visible case.
     */
    public int bindOperateType = 0x000;

    public LoadingButton(Context context) {
        this(context, null);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so initAll runs exactly once per instance.
     */
    public LoadingButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAll(attrs);
    }


    private void initAll(AttributeSet attrs){
        // Attributes are read by position 0 to 6, so these indices must stay in step with the
        // entries of R.styleable.LoadingButton. Missing text attributes come back as null, not "".
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LoadingButton);
        defValue = getContext().getResources().getDimensionPixelSize(R.dimen.qb_px_15);
        defColor = getContext().getResources().getColor(R.color.transparent_40_percent_white);
        if(typedArray!=null){
            textDone = typedArray.getString(4);
            textOrigin = typedArray.getString(5);
            textSize = typedArray.getDimensionPixelSize(6,defValue);
            textColor = typedArray.getColor(3, defColor);
            buttonDrawable = typedArray.getDrawable(0);
            loadingDrawable = typedArray.getDrawable(2);
            mIndeterminateDrawable = typedArray.getDrawable(1);
        }
        typedArray.recycle();
        button = new TextView(getContext());
        progressBar = new ProgressBar(getContext());
        // The TextView fills the frame while the ProgressBar keeps its own size, centred.
        LayoutParams fillParentLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LayoutParams wrapContentLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapContentLayoutParams.gravity = Gravity.CENTER;
        // The ProgressBar is added first, so the TextView is drawn above it; the two are always
        // toggled together so only one shows.
        addView(progressBar, wrapContentLayoutParams);
        addView(button, fillParentLayoutParams);

        if (mIndeterminateDrawable != null) {
            progressBar.setIndeterminateDrawable(mIndeterminateDrawable);
        }

        button.setText(textOrigin);
        button.setTextColor(textColor);
        // Pixel units are used because textSize already came from getDimensionPixelSize; sp units
        // would scale the value a second time.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        button.setBackgroundDrawable(buttonDrawable);

        // The control starts in the idle state, with text shown and spinner hidden.
        handleLoading(View.GONE);
    }

    /**
     * Sets the background of the inner TextView, not of the frame, so the icon disappears along
     * with the text while loading.
     */
    public void setButtonDrawable(Drawable drawable) {
        this.buttonDrawable = drawable;
        button.setBackgroundDrawable(buttonDrawable);
    }

    public void setButtonDrawable(int resId) {
        setButtonDrawable(getResources().getDrawable(resId));
    }

    /**
     * Only stored; it takes effect as the frame background at the next showLoading.
     */
    public void setLoadingBackground(Drawable drawable) {
        this.loadingDrawable = drawable;
    }
    public void showLoading() {
        setBackgroundDrawable(loadingDrawable);
        handleButton(View.GONE);
        handleLoading(View.VISIBLE);
    }
    public void hideLoading() {
        // Clears the frame background that showLoading set.
        setBackgroundDrawable(null);
        handleButton(View.VISIBLE);
        handleLoading(View.GONE);
    }

    /**
     * Nothing in this class puts textOrigin back after this call.
     */
    public void done() {
        hideLoading();
        button.setText(textDone);
    }

    private void handleButton(int visible){
        if(button!=null){
            button.setVisibility(visible);
            VdsAgent.onSetViewVisibility(button,visible);
        }
    }

    private void handleLoading(int visible){
        if(progressBar!=null){
            progressBar.setVisibility(visible);
            VdsAgent.onSetViewVisibility(progressBar,visible);
        }
    }

    /**
     * A null relationship leaves visibility, icon and bindOperateType unchanged.
     */
    public void refreshRelationshipStatus(Relationship relationship) {
        if(relationship == null){
            return ;
        }
        switch (relationship) {
            case FRIEND:
                this.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(this,View.VISIBLE);
                int iconId = R.drawable.ic_operation_friend;
                // A friend's icon depends on the hosting screen: send_yellow on UserHomeActivity,
                // chat on MyNewFansActivity, and the friend icon elsewhere.
                if(Util.getActivityOrContext(this) instanceof UserHomeActivity){
                    iconId = R.drawable.ic_operation_send_yellow;
                }else if(Util.getActivityOrContext(this) instanceof MyNewFansActivity){
                    iconId = R.drawable.ic_operation_chat;
                }
                setButtonDrawable(getResources().getDrawable(iconId));
                bindOperateType = FUNCTION_TYPE_FRIEND;
                break;
            // FOLLOW_REPLIED and FOLLOW_UNREPLIED are handled identically: the following icon with
            // FUNCTION_TYPE_FAN_CANCEL.
            case FOLLOW_REPLIED:
                this.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(this,View.VISIBLE);
                setButtonDrawable(getResources().getDrawable(R.drawable.ic_operation_following_white));
                bindOperateType = FUNCTION_TYPE_FAN_CANCEL;
                break;
            case FOLLOW_UNREPLIED:
                this.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(this,View.VISIBLE);
                setButtonDrawable(getResources().getDrawable(R.drawable.ic_operation_following_white));
                bindOperateType = FUNCTION_TYPE_FAN_CANCEL;
                break;
            // FAN, NO_REL_CHATED and NO_REL all show the follow icon and map to FUNCTION_TYPE_FAN.
            case FAN:
                this.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(this,View.VISIBLE);
                setButtonDrawable(getResources().getDrawable(R.drawable.ic_operation_follow_yellow));
                bindOperateType = FUNCTION_TYPE_FAN;
                break;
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
            // Hidden states leave bindOperateType at whatever value the previous visible state
            // set.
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
