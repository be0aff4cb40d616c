/*
 * Shows a gift image in an inflated layout and either enables the view at once or disables it
 * behind a countdown label until a timer ends. startNewTask loads the image, then for a nonzero
 * time starts a CountDownTimer whose ticks rewrite the label and whose finish restores the enabled
 * state, ready label and background. Only one timer is held: each new task cancels the earlier
 * one, and detaching from the window cancels it too. setVisible sets visibility, reports it to
 * VdsAgent and stores a separate flag that isShouldShow returns.
 */
package qsbk.app.live.widget.gift;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;

/**
 * 红包界面
 */
public class FreeGiftView extends LinearLayout{
  protected SimpleDraweeView ivFreeGift;
  protected TextView tvFreeGift;
  private CountDownTimer timer;
  protected boolean shouldShow;

    public FreeGiftView(Context context) {
      super(context);
      init();
    }

    public FreeGiftView(Context context, AttributeSet attrs) {
      super(context, attrs);
      init();
    }

    public FreeGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      init();
    }

    public FreeGiftView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      init();
    }

  /**
   * Every constructor calls this, so ivFreeGift and tvFreeGift are set before startNewTask can use
   * them.
   */
  public void init() {
    LayoutInflater.from(getContext()).inflate(R.layout.live_free_gift_view, this);
    ivFreeGift = findViewById(R.id.iv_free_gift);
    tvFreeGift = findViewById(R.id.tv_free_gift);

  }

  public void startNewTask(String url, long time) {
    AppUtils.getInstance().getImageProvider().loadGift(ivFreeGift,url);
    // Zero time means the gift is ready right away, so the view is enabled with the ready label
    // and background and no timer runs. A new call with zero stops any earlier timer.
    if (time == 0) {
      if (null != timer) {
        timer.cancel();
      }
      tvFreeGift.setText(R.string.live_red_envelopes_single_fold);
      tvFreeGift.setBackgroundResource(R.drawable.bg_freegift);
      setEnabled(true);
    } else {
      tvFreeGift.setText("");
      tvFreeGift.setBackgroundResource(R.drawable.live_gifts_bg);
      setEnabled(false);
      if (null != timer) {
        timer.cancel();//结束原来的
      }
      // time is in seconds and becomes milliseconds here; the 500 ms tick means the label is
      // refreshed at least once per second.
      timer = new CountDownTimer(time*1000, 500) {

        @Override
        public void onTick(long millisUntilFinished) {
          // Integer division drops the fraction, e.g. 90500 ms gives 90, shown as "1:30"; 59999 ms
          // gives 59, shown as "59".
          millisUntilFinished = millisUntilFinished/1000L;
          if (millisUntilFinished <60L){
            tvFreeGift.setText(""+millisUntilFinished);
          } else {
            long m = millisUntilFinished/60;
            long s = millisUntilFinished % 60;
            // Seconds are zero-padded, so 65 seconds shows as "1:05".
            tvFreeGift.setText(m+":"+String.format("%02d",s));
          }
          //更新是个tvFreeGift的值 xx分xx秒 后点亮
        }

        @Override
        public void onFinish() {
          setEnabled(true);
          tvFreeGift.setText(R.string.live_red_envelopes_single_fold);
          tvFreeGift.setBackgroundResource(R.drawable.bg_freegift);
          //时间到后优先点亮
        }
      };
      timer.start();
      //添加一个定时器判断.倒计时
    }
  }

  public void setVisible(boolean visible, boolean shouldShow){
    int visibility = visible?VISIBLE:GONE;
    setVisibility(visibility);
    VdsAgent.onSetViewVisibility(this,visibility);
    // The flag is kept apart from the real visibility and is only read back through isShouldShow.
    this.shouldShow = shouldShow;
  }

  public boolean isShouldShow(){
    return shouldShow;
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (timer!=null)
      timer.cancel();
  }
}
