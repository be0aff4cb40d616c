/*
 * Shows the anchor's experience level and explains each anchor privilege icon when it is tapped.
 * initData asks the USER_EXP endpoint for the signed-in user's values and, on a zero err code,
 * fills the progress bar, the level labels and the icon images. Each icon's click listener shows
 * its own intro text and records it in tv_cur_intro, so at most one intro is visible. A down-touch
 * on the touch view goes through onTouch to the gesture listener, which hides that intro and
 * clears the field.
 */
package qsbk.app.live.ui.fragment;

import android.graphics.Color;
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

public class LiveAnchorLevelFragment extends BaseFragment implements View.OnTouchListener {

    private ExpPrgressView expPrgressView;
    private ImageView iv_rank,iv_pk,iv_special_gift,iv_question,iv_question_upgrade;
    /**
     * tv_cur_intro holds the intro text now shown, or null; only the icon click listeners set it,
     * and only onDown hides and clears it.
     */
    private TextView tv_cur_lv,tv_next_lv,tv_rank_intro,tv_pk_intro,tv_special_gift_intro,tv_question_intro,tv_cur_intro,tv_question_intro_upgrade,tv_level;
    private GestureDetectorCompat mGestureDetector;
    private LinearLayout mTouchView;
    private TextView tv_mark_lv;
    private ImageView iv_mark_lv;

    @Override
    protected void initView() {
        iv_mark_lv = findViewById(R.id.iv_mark_lv);
        tv_mark_lv =findViewById(R.id.tv_mark_lv);
        tv_cur_lv = findViewById(R.id.tv_cur_lv);
        tv_next_lv = findViewById(R.id.tv_next_lv);
        expPrgressView = findViewById(R.id.expv_user_exp);

        tv_rank_intro = $(R.id.tv_rank_intro);
        tv_pk_intro = $(R.id.tv_pk_intro);
        tv_special_gift_intro = $(R.id.tv_special_gift_intro);
        iv_rank = $(R.id.iv_rank);
        iv_pk = $(R.id.iv_pk);
        iv_special_gift = $(R.id.iv_special_gift);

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
        // layout state; the touch and click wiring below still runs.
        if(AppUtils.getInstance().getUserInfoProvider().getUser()!=null){
            NetRequest.getInstance().get(UrlConstants.USER_EXP, new Callback() {

                @Override
                public Map<String, String> getParams() {
                    Map<String,String> params = new HashMap<String,String>();
                    params.put("user_id",""+AppUtils.getInstance().getUserInfoProvider().getUserId());
                    return params;
                }

                @Override
                public void onSuccess(BaseResponse response) {
                    int error = response.getSimpleDataInt("err");
                    if(error==0) {
                        // The bar's maximum comes from "eb", its current value from "ea" and the
                        // level from "la"; the same values feed the bar and the label, so 40 of
                        // 120 shows "40/120".
                        int max = response.getSimpleDataInt("eb");
                        int progress = response.getSimpleDataInt("ea");
                        int cur_lv = response.getSimpleDataInt("la");
                        expPrgressView.setMax(max);
                        expPrgressView.setProgress(progress);
                        tv_level.setText(progress + "/" + max);
                        tv_cur_lv.setText("LV." + cur_lv);
                        // The next level is capped at 300: level 12 shows LV.13, while level 300
                        // shows LV.300 again.
                        tv_next_lv.setText("LV." + (cur_lv + 1 > 300 ? 300 : cur_lv + 1));
                        tv_mark_lv.setTypeface(FontUtils.getBloggerSansFontBold());
                        // On the mark a negative level is shown as LV.0.
                        tv_mark_lv.setText("LV."+(cur_lv<0?0:cur_lv));
                        // Level 1 or above gets the active rank and mark images; level 0 or below
                        // gets the greyed images and grey mark text.
                        if(cur_lv>=1) {
                            iv_rank.setImageResource(R.drawable.live_level_rank_anchor);
                            iv_mark_lv.setImageResource(R.drawable.live_exp_mark_anchor);
                        }else{
                            iv_rank.setImageResource(R.drawable.live_level_rank_anchor_unused);
                            iv_mark_lv.setImageResource(R.drawable.live_exp_mark_anchor_unused);
                            tv_mark_lv.setTextColor(Color.parseColor("#c4c4c4"));
                        }

                    }
                }
            });
        }

        mGestureDetector = new GestureDetectorCompat(getActivity(), new SingleTapGestureListener());
        // Each icon is paired with the intro text that its click reveals.
        setClickImage(iv_rank, tv_rank_intro);
        setClickImage(iv_pk, tv_pk_intro);
        setClickImage(iv_special_gift, tv_special_gift_intro);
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
                if (LiveAnchorLevelFragment.this.tv_cur_intro != null) {
                    TextView textView = LiveAnchorLevelFragment.this.tv_cur_intro;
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
        return R.layout.live_anchor_exp_fragment;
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
