/*
 * Draws one betting slot as a vertical stack of three lines: the total bet, the role's name and
 * the current user's own bet. initData binds a role and its bet numbers, while loadData does the
 * same and then swaps the name line for the round's result text when there is one. The bound role
 * is kept so the game view can look a slot up by role id.
 */
package qsbk.app.live.widget.game;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import qsbk.app.live.model.GameRole;

/**
 * One betting area of a game: the role's name, the total bet on it and my own bet.
 */
public class GameBetView extends FrameLayout {
    /**
     * Subclasses may replace init and build their own layout; these three fields are what the rest
     * of this class writes to.
     */
    protected TextView tvRoleName;
    protected TextView tvBetTotal;
    protected TextView tvBetMe;
    /**
     * The bound role; null until initData runs, and replaced on each bind.
     */
    private GameRole mRole;

    public GameBetView(Context context) {
        this(context, null);
    }

    public GameBetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameBetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own field
     * initializers.
     */
    protected void init(AttributeSet attrs, int defStyle) {
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // Adds the lines top to bottom in creation order: total, then name, then own bet.
        tvBetTotal = createText(content, 0xFFFFE08A);
        tvRoleName = createText(content, Color.WHITE);
        tvBetMe = createText(content, 0xFFFFE08A);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Builds a centred 11 sp text line in the given colour and appends it to the parent.
     */
    private TextView createText(LinearLayout parent, int color) {
        TextView text = new TextView(getContext());
        text.setTextColor(color);
        text.setTextSize(11);
        text.setGravity(Gravity.CENTER);
        parent.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return text;
    }

    /**
     * Only the name line changes; the bet lines keep their values.
     */
    public void setText(String text) {
        tvRoleName.setText(text);
    }

    public long getRoleId() {
        // 0 means no role is bound, which the game view treats as no target.
        return mRole != null ? mRole.getRoleId() : 0;
    }

    /**
     * Binds a role at the start of a round or on a bet update.
     */
    public void initData(GameRole role) {
        mRole = role;
        // Requires a non-null role, since it is read without a check.
        tvBetTotal.setText(String.valueOf(role.getTotalBet()));
        // A zero or negative own bet leaves the line blank rather than showing 0.
        tvBetMe.setText(role.getMeBet() > 0 ? String.valueOf(role.getMeBet()) : "");
    }

    /**
     * Shows the role's result at the end of a round.
     */
    public void loadData(GameRole role) {
        // Refreshes the bet lines first, so the final totals show together with the result.
        initData(role);
        if (role.getGameResult() != null && role.getGameResult().e != null) {
            // The name line takes the result's e text only when both the result and e are present;
            // otherwise the name stays.
            tvRoleName.setText(role.getGameResult().e);
        }
    }
}
