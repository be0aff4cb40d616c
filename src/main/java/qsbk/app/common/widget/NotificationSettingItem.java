/*
 * Provides a settings row with a title and an on/off switch, inflated from a layout into this
 * LinearLayout. The title's size, colour and text are read from the standard textSize, textColor
 * and text attributes in init. They are applied in onFinishInflate, once the title and switch
 * views are looked up. Checked-change events are re-reported with this row as the source.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;

public class NotificationSettingItem extends LinearLayout{
    private String mTitle;
    private int mTitleTextSize;
    private ColorStateList mTitleColor;
    private TextView mTitleText;
    private android.widget.Switch mSwitchButton;

    /**
     * The indices 0, 1 and 2 used in init follow the order of this array.
     */
    private final int[] ATTR = new int[]{android.R.attr.textSize,android.R.attr.textColor,android.R.attr.text};

    public NotificationSettingItem(Context context) {
        super(context);
        init(context,null);
        // A row created in code gets no XML inflation to call onFinishInflate, so it is called
        // here. Until it runs, the title and switch fields are null and the setters below cannot
        // be used.
        onFinishInflate();
    }

    public NotificationSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NotificationSettingItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        LayoutInflater.from(context).inflate(R.layout.msg_reminder_item, this,true);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs,ATTR);
        // -1 marks a missing size, so onFinishInflate only applies sizes above 0.
        mTitleTextSize = typedArray.getDimensionPixelSize(0,-1);
        mTitleColor = typedArray.getColorStateList(1);
        mTitle = typedArray.getString(2);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleText = findViewById(R.id.description);
        mSwitchButton = (android.widget.Switch)findViewById(R.id.toggle);
        // Each attribute overrides the inflated layout only when it was given.
        if(mTitleColor != null){
            mTitleText.setTextColor(mTitleColor);
        }
        if(mTitleTextSize > 0){
            // The value is a pixel size from getDimensionPixelSize, so it is applied in pixels.
            mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);
        }
        if(!TextUtils.isEmpty(mTitle)){
            mTitleText.setText(mTitle);
        }
    }

    public void setTitle(String s){
        mTitleText.setText(s);
    }

    public boolean isChecked(){
        return mSwitchButton.isChecked();
    }

    public void setChecked(boolean checked){
        mSwitchButton.setChecked(checked);
    }

    public void setCheckedEnable(boolean enable){
        mSwitchButton.setEnabled(enable);
    }

    public void setOnCheckedChangeListener(OnCheckedChange onCheckedChange){
        // Each call replaces the previous listener on the switch; passing null still installs a
        // wrapper, which then ignores events.
        mSwitchButton.setOnCheckedChangeListener(new OnCompoundButtonCheckedChange(onCheckedChange,this));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling the row also disables the switch, so it cannot be toggled while the row is
        // disabled.
        mSwitchButton.setEnabled(enabled);
    }

    private final static class OnCompoundButtonCheckedChange implements android.widget.CompoundButton.OnCheckedChangeListener{
        OnCheckedChange listener;
        NotificationSettingItem parent;
        public OnCompoundButtonCheckedChange(OnCheckedChange onCheckedChange, NotificationSettingItem notificationSettingItem) {
            listener = onCheckedChange;
            parent = notificationSettingItem;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // VdsAgent is notified of every change before the caller's listener, which receives
            // this row instead of the inner switch.
            VdsAgent.onCheckedChanged(this, buttonView, isChecked);
            if(listener != null){
                listener.onCheckedChanged(parent,isChecked);
            }
        }
    }

    public static interface OnCheckedChange{

        public void onCheckedChanged(NotificationSettingItem notificationSettingItem, boolean checked);
    }
}
