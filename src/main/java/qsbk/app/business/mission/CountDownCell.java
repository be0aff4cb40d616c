/*
 * Test overlay cell that covers the window and shows the article id and remaining read time taken
 * from the read missions' bus events. It subscribes to the bus when its view is attached to a
 * window and disposes the subscription on detach, so a removed overlay stops receiving. The attach
 * listener exists only from API 18, so on older devices the views never update.
 */
package qsbk.app.business.mission;

import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;

import qsbk.app.R;
import qsbk.app.common.otto.RxBusReceiver;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.common.widget.CountDownTextView;

public class CountDownCell extends BaseRecyclerCell {
    public CountDownTextView mCountDownView;
    public TextView mMsgView;
    /**
     * Static and used both as the layout and as the tag key on the decor view by both read
     * missions.
     */
    public static int LAYOUT_ID = R.layout.cell_mission_count_down;

    @Override
    public int getLayoutId() {
        return LAYOUT_ID;
    }

    /**
     * Fills the parent so the overlay covers the whole decor view.
     */
    public ViewGroup.LayoutParams createLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Live only between window attach and detach.
     */
    Disposable receive;

    @Override
    public void onCreate() {
        super.onCreate();
        // OnWindowAttachListener needs API 18; below that no subscription is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getCellView().getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                @Override
                public void onWindowAttached() {
                    receive = RxBusUtils.receive(ArticleReadMission.BUS_EVENT_READ_START, new RxBusReceiver<Object>() {
                        @Override
                        public void receive(Object event) {
                            // The receiver is typed Object, so other payloads on the topic are
                            // ignored.
                            if (event instanceof ArticleReadMission.ReadEvent) {
                                ArticleReadMission.ReadEvent readEvent = (ArticleReadMission.ReadEvent) event;
                                mMsgView.setText(readEvent.id);
                                // Times are ms narrowed to int; 15000 fits easily.
                                mCountDownView.setCurrent((int) readEvent.time, (int) readEvent.max);
                            }
                        }
                    });
                }

                @Override
                public void onWindowDetached() {
                    // Guards against detach without a prior attach or a second detach.
                    if (receive != null && !receive.isDisposed()) {
                        receive.dispose();
                    }

                }
            });
        }
        mCountDownView = findViewById(R.id.count_down);
        mMsgView = findViewById(R.id.msg);
    }

    @Override
    public void onUpdate() {

    }
}
