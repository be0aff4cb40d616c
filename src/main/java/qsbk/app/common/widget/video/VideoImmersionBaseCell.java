package qsbk.app.common.widget.video;

import android.view.View;

import qsbk.app.R;
import qsbk.app.business.media.video.QBPlayerView;
import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.common.widget.video.immersion2.OnImmersionHostListener;

/**
 * A full-screen page of the video feed: a player with the post's info laid over it. The top bar
 * is kept below the status bar.
 */
public abstract class VideoImmersionBaseCell extends BaseRecyclerCell {

    protected final OnImmersionHostListener mHostListener;
    protected int mSystemInsetTop;

    public VideoImmersionBaseCell(OnImmersionHostListener hostListener) {
        mHostListener = hostListener;
    }

    public abstract QBPlayerView getPlayWidget();

    public void setSystemInsetTop(int top) {
        mSystemInsetTop = top;
        View topBar = findViewById(R.id.top_bar);
        if (topBar != null) {
            topBar.setPadding(topBar.getPaddingLeft(), top, topBar.getPaddingRight(), topBar.getPaddingBottom());
        }
    }

    protected void bindClick(int id, View.OnClickListener listener) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
