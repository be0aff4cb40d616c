/*
 * Shows a fixed prompt cell whose button asks, through an RxBus event, for a location request; no
 * per-item data is bound.
 */
package qsbk.app.common.widget.qiuyoucircle;

import android.view.View;
import android.widget.TextView;

import qsbk.app.R;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.widget.BaseCell;
import qsbk.app.common.widget.listener.BetterOnClickListener;

public class CircleLocationCell extends BaseCell {

    TextView warView;

    @Override
    public void onCreate() {
        setCellView(R.layout.cell_circle_no_location);
        warView= findViewById(R.id.btn);
        warView.setOnClickListener(new BetterOnClickListener() {
            @Override
            public void onBetterClick(View v) {
                // The new Object is an empty payload; subscribers act on the tag alone.
                RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_CIRCLE_LOCATION_REQUEST, new Object());
            }
        });
    }

    @Override
    public void onUpdate() {

    }
}
