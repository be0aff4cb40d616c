/*
 * Renders the footer row of a list, showing a spinner and a message that depend on the status of
 * the bound Foot item. onCreate looks up the views and installs a tap handler, and onUpdate reads
 * the item through getItem and redraws it. A tap only has an effect when a listener was given. In
 * that case the handler calls progress() on the Foot, redraws the cell, and then notifies the
 * listener.
 */
package qsbk.app.common.widget;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.model.me.Foot;

public class FootCell extends BaseRecyclerCell {
    public static int LAYOUT_TYPE = R.layout.cell_foot;

    /**
     * Item read at the last onUpdate; the tap handler changes it and redraws from it.
     */
    Foot mFoot;
    ProgressBar mProgressBar;
    TextView mMessageView;
    /**
     * Stays null with the no-argument constructor, so taps then do nothing.
     */
    OnFootActionListener mListener;
    public FootCell() {
    }
    public FootCell(OnFootActionListener listener) {
        mListener = listener;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        mProgressBar = findViewById(R.id.progressbar);
        mMessageView = findViewById(R.id.msg);
        getCellView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (mListener != null) {
                    if(mFoot!=null){
                        mFoot.progress();
                        // Redraws before notifying, so the view already shows the Foot's new state
                        // when the listener runs.
                        onUpdate();
                    }
                    mListener.onClick(FootCell.this);
                }
            }
        });
    }

    @Override
    public void onUpdate() {
        mFoot = (Foot) getItem();
        // Defaults are set first: not clickable, spinner hidden, message shown. Only ERROR
        // re-enables clicks, so taps while loading or done are ignored.
        getCellView().setClickable(false);
        mProgressBar.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mProgressBar, View.GONE);
        mMessageView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mMessageView, View.VISIBLE);
        // A null item keeps these defaults, showing the message with whatever text it already had.
        if(mFoot!=null){
            int status = mFoot.status;
            // 1 = loading, 2 = error, 3 = done
            switch (status){
                case Foot.LOADING:
                    mProgressBar.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mProgressBar, View.VISIBLE);
                    mMessageView.setText(mFoot.defaultLoading);
                    break;
                case Foot.ERROR:
                    mMessageView.setText(mFoot.defaultError);
                    getCellView().setClickable(true);
                    break;
                case Foot.DONE:
                    mMessageView.setText(mFoot.defaultDone);
                    break;
                // Any other status hides both views, leaving the footer empty.
                default:
                    mProgressBar.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mProgressBar, View.GONE);
                    mMessageView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mMessageView, View.GONE);
                    break;
            }
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_foot;
    }

    public interface OnFootActionListener {
        void onClick(FootCell cell);

    }
}
