/*
 * Shows the signed-in user's experience level and explains each level privilege icon when it is
 * tapped. initData asks the USER_EXP endpoint with the user's id. On a zero err code it fills the
 * progress bar and level labels, and picks an active or a greyed image for each privilege by level
 * threshold. Clicking an icon shows its intro text and stores it in tv_cur_intro, so only one
 * intro is visible; a down-touch on the touch view goes through onTouch to the gesture listener,
 * which hides it again.
 */
package qsbk.app.live.ui.fragment;

import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;
import qsbk.app.live.utils.FontUtils;
import qsbk.app.live.widget.ExpPrgressView;

public class LiveUserLevelFragment extends BaseFragment implements View.OnTouchListener {

    private ExpPrgressView expPrgressView;
    private ImageView iv_charge,iv_enter,iv_createfamily,iv_joinfamilly,iv_mic,iv_rank,iv_question,iv_question_upgrade;
    /**
     * tv_cur_intro holds the intro text now shown, or null; only the icon click listeners set it,
     * and only onDown hides and clears it.
     */
    private TextView tv_cur_lv,tv_next_lv,tv_rank_intro,tv_mic_intro,tv_joinfamily_intro,tv_charge_intro,tv_createfamily_intro,tv_enter_intro,tv_question_intro,tv_question_intro_upgrade,tv_cur_intro,tv_level;
    private GestureDetectorCompat mGestureDetector;
    private LinearLayout mTouchView;
    private TextView tv_mark_lv;

    @Override
    protected void initView() {
        tv_mark_lv =findViewById(R.id.tv_mark_lv);
        tv_cur_lv = findViewById(R.id.tv_cur_lv);
        tv_next_lv = findViewById(R.id.tv_next_lv);
        expPrgressView = findViewById(R.id.expv_user_exp);

        tv_rank_intro = $(R.id.tv_rank_intro);
        tv_mic_intro = $(R.id.tv_mic_intro);
        tv_joinfamily_intro = $(R.id.tv_joinfamily_intro);
        tv_charge_intro = $(R.id.tv_charge_intro);
        tv_createfamily_intro = $(R.id.tv_createfamily_intro);
        tv_enter_intro = $(R.id.tv_enter_intro);
        iv_rank = $(R.id.iv_rank);
        iv_mic = $(R.id.iv_mic);
        iv_joinfamilly = $(R.id.iv_join_family);
        iv_charge = $(R.id.iv_charge);
        iv_createfamily = $(R.id.iv_create_family);
        iv_enter = $(R.id.iv_enter);

        iv_question = $(R.id.iv_question);
        tv_question_intro = $(R.id.tv_question_info);

        iv_question_upgrade = $(R.id.iv_question_upgrade);
        tv_question_intro_upgrade = $(R.id.tv_question_info_upgrade);

        mTouchView = findViewById(R.id.touch_view);
        mTouchView.setClickable(true);
        // Touches on this view go to onTouch and then to the gesture detector, which is only built
        // in initData, so a touch that arrives before initData finds mGestureDetector null.
        mTouchView.setOnTouchListener(this);
        tv_level = $(R.id.tv_level);

    }

    @Override
    protected void initData() {

        // With no signed-in user no request is sent, and the bar, labels and icons keep their
        // layout state; the click and touch wiring below still runs.
        if(AppUtils.getInstance().getUserInfoProvider().getUser()!=null){
            NetRequest.getInstance().get(UrlConstants.USER_EXP, new Callback() {

                @Override
                public Map<String, String> getParams() {
                    Map<String,String> params = new HashMap<String,String>();
                    // The user id is sent as a decimal string under "user_id".
                    params.put("user_id",""+AppUtils.getInstance().getUserInfoProvider().getUserId());
                    return params;
                }

                @Override
                public void onSuccess(BaseResponse response) {
                    int error = response.getSimpleDataInt("err");
                    if(error==0) {
                        // The bar's maximum comes from "a", its current value from "e" and the
                        // level from "l"; for example e=40 and a=120 fill the bar to 40 of 120 and
                        // show "40/120".
                        int max = response.getSimpleDataInt("a");
                        int progress = response.getSimpleDataInt("e");
                        int cur_lv = response.getSimpleDataInt("l");
                        expPrgressView.setMax(max);
                        expPrgressView.setProgress(progress);
                        tv_level.setText(progress + "/" + max);
                        tv_cur_lv.setText("LV." + cur_lv);
                        // The next level is capped at 300: level 12 shows LV.13, while level 300
                        // shows LV.300 again.
                        tv_next_lv.setText("LV." + (cur_lv + 1 > 300 ? 300 : cur_lv + 1));
                        tv_mark_lv.setTypeface(FontUtils.getBloggerSansFontBold());
                        // On the mark a level of 0 is shown as LV.1; any other value, negatives
                        // included, is shown as it is.
                        tv_mark_lv.setText("LV."+(cur_lv==0?1:cur_lv));

                        // Each privilege icon turns active at its own minimum level: rank at 2,
                        // mic and join-family at 5, charge at 10, create-family at 30 and enter at
                        // 31. For example, level 10 shows rank, mic, join-family and charge as
                        // active and the last two greyed.
                        if(cur_lv>=2){
                            iv_rank.setImageResource(R.drawable.live_level_rank);
                        }else{
                            iv_rank.setImageResource(R.drawable.live_level_rank_unused);
                        }

                        if(cur_lv>=5){
                            iv_mic.setImageResource(R.drawable.live_level_mic);
                        }else{
                            iv_mic.setImageResource(R.drawable.live_level_mic_unused);
                        }

                        if(cur_lv>=5){
                            iv_joinfamilly.setImageResource(R.drawable.live_level_join_family);
                        }else{
                            iv_joinfamilly.setImageResource(R.drawable.live_level_join_family_unused);
                        }

                        if(cur_lv>=10){
                            iv_charge.setImageResource(R.drawable.live_level_charge);
                        }else{
                            iv_charge.setImageResource(R.drawable.live_level_charge_unused);
                        }
                        if(cur_lv>=30){
                            iv_createfamily.setImageResource(R.drawable.live_level_family);
                        }else{
                            iv_createfamily.setImageResource(R.drawable.live_level_family_unused);
                        }

                        if(cur_lv>=31){
                            iv_enter.setImageResource(R.drawable.live_level_enter);
                        }else{
                            iv_enter.setImageResource(R.drawable.live_level_enter_unused);
                        }
                    }
                }
            });
        }

        // The detector is built here, and each icon is paired with the intro text that its click
        // reveals.
        mGestureDetector = new GestureDetectorCompat(getActivity(), new SingleTapGestureListener());
        setClickImage(iv_rank, tv_rank_intro);
        setClickImage(iv_mic, tv_mic_intro);
        setClickImage(iv_joinfamilly, tv_joinfamily_intro);
        setClickImage(iv_charge, tv_charge_intro);
        setClickImage(iv_createfamily, tv_createfamily_intro);
        setClickImage(iv_enter, tv_enter_intro);
        setClickImage(iv_question, tv_question_intro);
        setClickImage(iv_question_upgrade, tv_question_intro_upgrade);
    }

    private void setClickImage(ImageView imageView, final TextView textView) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VdsAgent is told of the click here, and of each visibility change below,
                // alongside the real view changes.
                VdsAgent.onClick(this, v);
                // The intro shown before is hidden first, so only one stays visible; clicking the
                // same icon twice hides and then shows the same text, so it stays visible.
                if (LiveUserLevelFragment.this.tv_cur_intro != null) {
                    TextView textView = LiveUserLevelFragment.this.tv_cur_intro;
                    textView.setVisibility(View.INVISIBLE);
                    VdsAgent.onSetViewVisibility(textView,View.INVISIBLE);
                }
                textView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(textView,View.VISIBLE);
                tv_cur_intro = textView;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_user_exp_fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return this.mGestureDetector.onTouchEvent(motionEvent);
    }
    protected class SingleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

        public SingleTapGestureListener() {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // A down-touch closes the open intro and returns true, so the touch counts as handled;
            // with nothing open it returns false and the detector leaves the touch unhandled.
            if (tv_cur_intro != null) {
                tv_cur_intro.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(tv_cur_intro,View.INVISIBLE);
                tv_cur_intro = null;
                return true;
            } else {
                return false;
            }
        }

    }
}
