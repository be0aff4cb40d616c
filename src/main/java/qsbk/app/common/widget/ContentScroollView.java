/*
 * ScrollView that reports tap gestures to a ScrollListener while keeping normal scrolling, since
 * both overrides return the superclass result. Interception sees each ACTION_DOWN and ACTION_UP
 * first. A down within 400 ms of the previous down is a double click, otherwise it is an action
 * down. An up reports action up and, if the finger moved at most 5 px from the down point, a
 * click. onTouchEvent also reports down and up when events reach it.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ContentScroollView  extends ScrollView {

    private ScrollListener onClickListener;
    public ContentScroollView(Context context) {
        super(context);
    }

    public ContentScroollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentScroollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private long lastTime = 0;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, compared at ACTION_UP.
     */
    float x;
    float y;
    public void setOnScrollClickListener(ScrollListener listener){
        onClickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            x =ev.getRawX();
            y = ev.getRawY();
            long currentTimeMil = System.currentTimeMillis();
            if(currentTimeMil - lastTime <= 400){
                //两次按下间隔不超过400毫秒，视为双击
                if(onClickListener!=null){
                    onClickListener.onDoubleClick();
                }
            }else{
                if(onClickListener!=null){
                    onClickListener.onActionDown();
                }
            }
            // Updated on every down, so downs at 0, 300 and 650 ms give two double clicks (gaps of
            // 300 and 350).
            lastTime = currentTimeMil;
        }
        if(ev.getAction() == MotionEvent.ACTION_UP){
            if(onClickListener!=null){
                onClickListener.onActionUp();
            }
            // Euclidean distance in raw pixels; for example, a move of 3 and 4 px is exactly 5 and
            // still counts as a click.
            if(Math.sqrt(Math.abs(x-ev.getRawX())*Math.abs(x-ev.getRawX())+Math.abs(y-ev.getRawY())*Math.abs(y-ev.getRawY()))<=5){
                if(onClickListener!=null){
                    onClickListener.onClick();
                }
            }

        }
        ev.getAction();
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if(onClickListener!=null){
                onClickListener.onActionDown();
            }
        }
        if(event.getAction() == MotionEvent.ACTION_UP){
            if(onClickListener!=null){
                onClickListener.onActionUp();
            }
        }
        return super.onTouchEvent(event);
    }

    public interface ScrollListener {
        void onClick();
        void onActionDown();
        void onActionUp();
        void onDoubleClick();
    }
}
