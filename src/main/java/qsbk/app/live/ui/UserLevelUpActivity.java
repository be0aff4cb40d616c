/*
 * Shows a level-up notice for the level and optional message passed as intent extras. launch
 * starts it in a new task and, when the caller is an Activity, applies a roll-up entry animation.
 * initView fills the labels and wires the confirm button, and finish adds the exit animation.
 */
package qsbk.app.live.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;

public class UserLevelUpActivity extends BaseActivity {

    public TextView levelTv;
    public TextView confirm;
    public TextView msgTv;
    public int level;
    public String msg;

    public static void launch(Context context, int level, String msg) {
        Intent intent = new Intent(context, UserLevelUpActivity.class);
        intent.putExtra("level", level);
        intent.putExtra("msg", msg);
        // Needed because the context may not be an Activity, and starting an activity from one
        // requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.roll_up, R.anim.still_when_down);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the screen behind show around the dialog layout.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_user_level_up;
    }

    @Override
    protected void initView() {
        level = getIntent().getIntExtra("level", 0);
        msg = getIntent().getStringExtra("msg");
        // A missing extra defaults to 0, so it also closes the screen.
        if (level <= 0) {
            finish();
        }
        levelTv = findViewById(R.id.level_tv);
        confirm = findViewById(R.id.confirm);
        msgTv = findViewById(R.id.msg_tv);

        // For example, level 5 shows "LV.5".
        levelTv.setText("LV." + this.level);
        // A null or empty message keeps the layout's own text.
        if (!TextUtils.isEmpty(msg)) {
            msgTv.setText(msg);
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the roll-down exit animation replaces the default one.
        overridePendingTransition(R.anim.roll_up, R.anim.roll_down);
    }

    @Override
    protected void initData() {

    }
}
