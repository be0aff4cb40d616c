/*
 * Horizontal, clickable anonymous switch built from an inflated layout holding an icon and a
 * label. Each click on the whole view flips isAnonymous, redraws icon, text and colour, and passes
 * the new value to the listener. setAnonymous sets the value from code without calling the
 * listener. setData stores a Uri and text and only redraws. Label colours follow the night theme.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.utils.UIHelper;

public class AnonymousView extends LinearLayout implements View.OnClickListener {
    private ImageView imageViewTrue;
    private TextView textViewDesc;
    private int width = getResources().getDimensionPixelSize(R.dimen.qb_px_74);
    private int height = getResources().getDimensionPixelSize(R.dimen.qb_px_30);
    private OnToggleStatesListener onToggleStatesListener;
    /**
     * The state last passed in through setData. It drives only the drawing, not isAnonymous.
     */
    private boolean curState = true;
    private Uri curUris;
    private String curContents;
    private boolean isAnonymous = false;

    public AnonymousView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AnonymousView(Context context) {
        this(context, null);
    }

    public AnonymousView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.publish_anonymous_layout, this);
        imageViewTrue = this.findViewById(R.id.img_true_id);
        textViewDesc = this.findViewById(R.id.tv_desc_id);
        setOnClickListener(this);
    }

    /**
     * true shows the selected icon with the primary text colour; false shows the unselected icon
     * with the secondary colour.
     */
    public void setState(boolean true_false) {
        imageViewTrue.setImageDrawable(getResources().getDrawable(true_false ? R.drawable.qb_icon_anonymous_select : R.drawable.qb_icon_anonymous_not_select));
        textViewDesc.setText(true_false ? "已匿名" : "匿名");
        textViewDesc.setTextColor(getResources().getColor(true_false ? getPrimaryColor() : getSecondaryColor()));
    }

    /**
     * Returns a colour resource id, not a colour; setState resolves it with getColor.
     */
    private int getPrimaryColor() {
        return UIHelper.isNightTheme() ? R.color.primaryText_night : R.color.primaryText;
    }

    private int getSecondaryColor() {
        return UIHelper.isNightTheme() ? R.color.secondaryText_night : R.color.secondaryText;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public void setAnonymous(boolean isAnonymous) {
        this.isAnonymous = isAnonymous;
        setState(this.isAnonymous);
    }

    public void setData(Uri uris, String contents) {
        // If either argument is null, nothing is stored or redrawn. This overload always draws the
        // selected state and leaves isAnonymous unchanged, so the next click flips isAnonymous
        // rather than what is shown.
        if (uris != null && contents != null) {
            this.curState = true;
            this.curContents = contents;
            this.curUris = uris;
            setState(curState);
        }
    }


    /**
     * Works like the two-argument overload but draws the given state.
     */
    public void setData(Uri uris, String contents, boolean state) {
        if (uris != null && contents != null) {
            this.curState = state;
            this.curContents = contents;
            this.curUris = uris;
            setState(curState);
        }
    }

    /**
     * Returns "" in place of null contents.
     */
    private String getContent() {
        return curContents == null ? "" : curContents;
    }


    public void setOnToggleStatesListener(OnToggleStatesListener listener) {
        this.onToggleStatesListener = listener;
    }


    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The flip happens before drawing and notifying, so the listener receives the new value.
        isAnonymous = !isAnonymous;

        setState(isAnonymous);

        if (onToggleStatesListener != null) {

            onToggleStatesListener.onClick(isAnonymous);
        }

    }

    public interface OnToggleStatesListener{
        void onClick(boolean isAnonymous);
    }
}
