/*
 * Drives a tips or empty-state panel: a constructor looks up an image, a message text, a "more"
 * button and a solution text inside the given root, and the other methods change those views in
 * place. set shows an image with a message and centers the root vertically when it sits in a
 * RelativeLayout, while setLoadComplete hides the image and clears that centering. show and hide
 * toggle the root, and the click-listener setters make their target visible before attaching the
 * listener. Every visibility change is also passed to VdsAgent.onSetViewVisibility.
 */
package qsbk.app.common.widget;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.utils.UIHelper;

public class TipsHelper {
    private View root;
    private TextView tv;
    private ImageView img;
    private Button btn;
    private TextView solution;

    public TipsHelper(View root) {
        this.root = root;
        img = root.findViewById(R.id.tips_img);
        tv = root.findViewById(R.id.tips_text);
        btn = root.findViewById(R.id.more_contents);
        solution = root.findViewById(R.id.tips_solution);
    }

    /**
     * Binds the comment-empty ids for the image, text and solution instead of the general tips
     * ids; the button id is the same as in the other constructor.
     */
    public TipsHelper(View root, boolean isCommentEmpty) {
        this.root = root;
        img = root.findViewById(R.id.cmt_empty_tips_img);
        tv = root.findViewById(R.id.cmt_empty_tips_text);
        btn = root.findViewById(R.id.more_contents);
        solution = root.findViewById(R.id.cmt_empty_tips_solution);
    }

    public void set(int resId, String msg) {
        img.setVisibility(View.VISIBLE);
        img.setImageResource(resId);
        tv.setText(msg);
        // Only a root inside a RelativeLayout gets this rule, and other parents are left
        // untouched. Passing 1 turns CENTER_VERTICAL on and setLoadComplete passes 0 to clear it,
        // so the two calls undo each other. Reassigning the params makes the change take effect on
        // the next layout.
        if (root.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) root.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_VERTICAL, 1);
            root.setLayoutParams(params);
        }
    }

    public void setLoadComplete(String msg) {
        img.setVisibility(View.GONE);
        tv.setText(msg);
        if (root.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) root.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            root.setLayoutParams(params);
        }
    }

    public void show() {
        root.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(root, View.VISIBLE);
    }

    public void hide() {
        root.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(root, View.GONE);
        // solution may be null when the layout lacks that view. Hiding it here means a later show
        // does not bring back an old solution until a setter reveals it again.
        if(solution != null) {
            solution.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(solution, View.GONE);
        }
    }

    public View getRoot() {
        return root;
    }

    public void setBtnClickLister(View.OnClickListener listener) {
        if (btn != null) {
            btn.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(btn, View.VISIBLE);
            btn.setOnClickListener(listener);
        }
    }

    public void setTextViewClickLister(View.OnClickListener listener) {
        if (tv != null) {
            tv.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tv, View.VISIBLE);
            tv.setOnClickListener(listener);
        }
    }

    public void setRootViewClickLister(View.OnClickListener listener) {
        if (root != null) {
            root.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(root, View.VISIBLE);
            root.setOnClickListener(listener);
        }
        // Besides attaching the root listener, this resets the message color to the day or night
        // primary text color, as chosen by UIHelper.isNightTheme.
        if(tv != null){
            if(UIHelper.isNightTheme()){
                tv.setTextColor(ContextCompat.getColor(tv.getContext(), R.color.primaryText_night));
            }else{
                tv.setTextColor(ContextCompat.getColor(tv.getContext(), R.color.primaryText));
            }
        }
    }

    public void setSolutionClickLister(View.OnClickListener listener) {
        if (solution != null) {
            solution.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(solution, View.VISIBLE);
            solution.setOnClickListener(listener);
        }
    }

    /**
     * 设置提示文字
     */
    public void setSolutionText(CharSequence text){
        if(solution != null){
            solution.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(solution, View.VISIBLE);
            solution.setText(text);
        }
    }
}
