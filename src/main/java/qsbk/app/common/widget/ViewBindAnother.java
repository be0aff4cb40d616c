/*
 * Floats a target view inside the activity's content FrameLayout and keeps it positioned directly
 * above a bind view, following the bind view's screen position on each global layout pass.
 * bindViewAbove posts the work to the main thread; bindToView moves the target into
 * android.R.id.content, registers a layout listener, and records both for cleanup. The expected
 * order is any number of bindViewAbove calls and then one onDestory, which removes every recorded
 * listener and target and leaves both collections null.
 */
package qsbk.app.common.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import qsbk.app.utils.LogUtil;
import qsbk.app.utils.SchedulerUtils;

public class ViewBindAnother {
    /**
     * Keyed by bind view, so binding the same bind view again replaces its recorded listener.
     */
    private HashMap<View, ViewTreeObserver.OnGlobalLayoutListener> bindViewMaps = new HashMap<>();
    private List<View> targetList = new ArrayList<>();
    public ViewBindAnother() {
    }

    public void bindViewAbove(final View targetView, final View bindView, final Activity activity) {
        SchedulerUtils.runInMain(new Runnable() {
            @Override
            public void run() {
                bindToView(targetView,bindView,activity);
            }
        });
    }

    /**
     * The activity comes from the bind view's context; if that context is not an Activity, nothing
     * is bound.
     */
    public void bindViewAbove(final View targetView,final View bindView){
        SchedulerUtils.runInMain(new Runnable() {
            @Override
            public void run() {
                if(bindView.getContext() instanceof Activity){
                    Activity activity = (Activity) bindView.getContext();
                    bindToView(targetView,bindView,activity);
                }
            }
        });
    }


    private void bindToView(View targetView,View bindView,Activity activity){
        // addView rejects a view that already has a parent, so the target is detached first.
        if (targetView.getParent() instanceof ViewGroup) {
            ((ViewGroup) targetView.getParent()).removeView(targetView);
        }
        try {
            FrameLayout layout = activity.findViewById(android.R.id.content);
            if(layout == null){
                return;
            }
            Rect visibleRect = new Rect();
            // Screen y of the content area, taken once at binding time; the listener subtracts it
            // because setY works in layout coordinates while getLocationOnScreen is absolute.
            layout.getGlobalVisibleRect(visibleRect);
            int top = visibleRect.top;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Full width, own height, so only the y position needs computing.
            layout.addView(targetView, params);
            OnBindViewGlobalLayoutListener listener = new OnBindViewGlobalLayoutListener(bindView, targetView, top);
            bindView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            bindViewMaps.put(bindView, listener);
            targetList.add(targetView);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.w("ViewBindAnother : " + e.toString());
        }
    }


    /**
     * Removes every recorded listener and then every target from its parent.
     */
    public void onDestory() {
        if (bindViewMaps != null) {
            Iterator<HashMap.Entry<View, ViewTreeObserver.OnGlobalLayoutListener>> bindIterator = bindViewMaps.entrySet().iterator();
            while (bindIterator.hasNext()) {
                HashMap.Entry<View, ViewTreeObserver.OnGlobalLayoutListener> item = bindIterator.next();
                View bindView = item.getKey();
                ViewTreeObserver.OnGlobalLayoutListener listener = item.getValue();
                if (bindView != null && listener != null) {
                    bindView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                    LogUtil.w("ViewBindAnother  onDestory() : " + bindView.toString() + "  " + listener.toString());
                }
            }
            bindViewMaps.clear();
        }
        bindViewMaps = null;

        if (targetList != null) {
            Iterator<View> iterator = targetList.iterator();
            while (iterator.hasNext()) {
                View targetView = iterator.next();
                if (targetView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) targetView.getParent()).removeView(targetView);
                    LogUtil.w("ViewBindAnother  onDestory()==   targetView: " + targetView.toString());
                }
            }
            targetList.clear();
        }
        targetList = null;
    }

    /**
     * Holds both views weakly so the registered listener does not itself keep them alive.
     */
    public static class OnBindViewGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private WeakReference<View> bindViewRef;
        private WeakReference<View> targetViewRef;
        private int top;

        OnBindViewGlobalLayoutListener(View bindView, View targetView, int top) {
            this.bindViewRef = new WeakReference<View>(bindView);
            this.targetViewRef = new WeakReference<View>(targetView);
            this.top = top;
        }

        @Override
        public void onGlobalLayout() {
            View bindView = bindViewRef.get();
            View targetView = targetViewRef.get();
            if (bindView != null && targetView != null) {
                // bindview的屏幕位置
                int[] bindViewScreenLocation = new int[2];
                bindView.getLocationOnScreen(bindViewScreenLocation);
                // targetView 的高度，用于放在 bindView 上方
                int targetViewHeight = targetView.getMeasuredHeight();
                int finalX = bindViewScreenLocation[0];
                // Example: bind view at screen y 500, target height 80 and content top 75 give
                // finalY 345, so the target's bottom sits at screen y 500, right on the bind
                // view's top edge.
                int finalY = bindViewScreenLocation[1] - targetViewHeight - top;
                // Position is only set when it differs, so unchanged layout passes do not touch
                // the target.
                if (bindViewScreenLocation[0] != targetView.getX() || finalY != targetView.getY()) {
                    targetView.setX(finalX);
                    targetView.setY(finalY);
                }
            }
        }
    }
}
