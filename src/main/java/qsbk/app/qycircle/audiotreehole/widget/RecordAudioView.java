/*
 * Shows a recorded audio clip in one of two player views, publish style or comment style, and
 * handles deleting it. A boolean flag picks the active player: data loading, pause, stop and reset
 * all go to whichever player the flag selects at call time. Deleting can start from the close
 * icon, the cancel view or perfromDelete. Each path pauses playback, then either asks for
 * confirmation (publish style) or deletes at once (comment style). Deleting hides this view,
 * resets the player and notifies the RecordDeleteListener. Each visibility change is mirrored to
 * VdsAgent right after it is made.
 */
package qsbk.app.qycircle.audiotreehole.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;

public class RecordAudioView extends FrameLayout implements View.OnClickListener {

    private TextView tvTips;
    private AbsAudioPlayView mAudioPlayPublishView;
    private AbsAudioPlayView mAudioPlayCommentView;
    private View viewClose;
    private View viewCalcal;
    private View viewLine;
    private View viewRecordContainer;

    /**
     * True selects mAudioPlayPublishView and the confirm-before-delete path; false selects
     * mAudioPlayCommentView and immediate deletion.
     */
    private boolean showInPublishPlayerStyle = true;
    private RecordDeleteListener deleteListener;

    public RecordAudioView(Context context) {
        this(context, null);
    }

    public RecordAudioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAll();
    }

    private void initAll() {
        // Inflates the layout into this FrameLayout itself, then starts in publish style with the
        // tips hidden.
        LayoutInflater.from(getContext()).inflate(R.layout.record_audio_layout, this);
        viewClose = findViewById(R.id.iv_sound_publish_play_close);
        viewClose.setOnClickListener(this);
        mAudioPlayPublishView = findViewById(R.id.spp_sound_publish_play);
        mAudioPlayCommentView = findViewById(R.id.spp_sound_comment_play);
        viewCalcal = findViewById(R.id.tv_calcal_id);
        viewLine = findViewById(R.id.line_id);
        viewRecordContainer = findViewById(R.id.constrain_id);

        tvTips = findViewById(R.id.tv_sound_publish_play_text);
        tvTips.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(tvTips, GONE);
        // The cancel view, shown only after showBottomCancal, takes the same delete path as the
        // close icon.
        viewCalcal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                deleteVoiceOrNeedDialog();
            }
        });
        mAudioPlayPublishView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mAudioPlayPublishView, View.VISIBLE);
        mAudioPlayCommentView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mAudioPlayCommentView, View.GONE);
        showInPublishPlayerStyle = true;
    }

    // 一体的 , 设置长度
    public void setDurationTimeAndAudioUrl(long totalTime, String audioPath) {
        // Data goes only to the player that is active now, so call showInCommentStyle before this;
        // switching style afterwards leaves the newly shown player without a source.
        if (getAbsAudioPlayView() != null)
            getAbsAudioPlayView().setDataSourceAndDuration(audioPath, totalTime);
    }

    private AbsAudioPlayView getAbsAudioPlayView() {
        return showInPublishPlayerStyle ? mAudioPlayPublishView : mAudioPlayCommentView;
    }

    /**
     * 显示
     *
     * @param isUsedForComment 用于评论
     */
    public void showInCommentStyle(boolean isUsedForComment) {
        // Switches the flag and both players' visibility together, so the shown player always
        // matches the one getAbsAudioPlayView returns.
        showInPublishPlayerStyle = !isUsedForComment;
        int publishVisibility = isUsedForComment ? View.GONE : View.VISIBLE;
        mAudioPlayPublishView.setVisibility(publishVisibility);
        VdsAgent.onSetViewVisibility(mAudioPlayPublishView, publishVisibility);
        int commentVisibility = isUsedForComment ? View.VISIBLE : View.GONE;
        mAudioPlayCommentView.setVisibility(commentVisibility);
        VdsAgent.onSetViewVisibility(mAudioPlayCommentView, commentVisibility);
    }

    public void perfromDelete() {
        deleteVoiceOrNeedDialog();
    }

    /**
     * 用中间资源设置当前view是cancal delete
     */
    public void showBottomCancal() {
        // Turns the layout into bottom-cancel mode: the close icon is hidden and the line and
        // cancel view are shown.
        if (viewClose != null) {
            viewClose.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewClose, View.GONE);
        }
        // The top margin is changed only when the container sits in a RelativeLayout; with other
        // parent layouts the margin stays as inflated.
        if (viewRecordContainer.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            int top = getResources().getDimensionPixelOffset(R.dimen.qb_px_67);
            ((RelativeLayout.LayoutParams) viewRecordContainer.getLayoutParams()).topMargin = top;
        }
        viewLine.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(viewLine, View.VISIBLE);
        viewCalcal.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(viewCalcal, View.VISIBLE);
    }


    public void showNotRecoginizeTips(boolean show) {
        if (tvTips != null) {
            int visibility = show ? VISIBLE : View.GONE;
            tvTips.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(tvTips, visibility);
        }
    }

    public void stopAudio() {
        // Stops only the active player; a clip loaded into the other player keeps its state.
        getAbsAudioPlayView().stop();
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.iv_sound_publish_play_close) {
            deleteVoiceOrNeedDialog();
        }
    }

    private void deleteVoiceOrNeedDialog() {
        // Pauses first, so audio does not keep playing while the confirmation dialog is open or
        // after the view is hidden.
        if (getAbsAudioPlayView() != null)
            getAbsAudioPlayView().pause();

        // Publish style asks for confirmation with an AlertDialog; comment style deletes with no
        // prompt.
        if (showInPublishPlayerStyle) {
            new AlertDialog.Builder(getContext())
                    .setMessage("确定删除这段话吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            // Closes the dialog before deleting, so the dialog is gone before the
                            // view hides and the listener runs.
                            dialog.dismiss();
                            deleteAudio();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    dialog.dismiss();
                }
            }).show();
        } else {
            deleteAudio();
        }
    }

    private void deleteAudio() {
        // 重置状态。
        showNotRecoginizeTips(false);
        setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(this, View.GONE);
        if (getAbsAudioPlayView() != null)
            getAbsAudioPlayView().reset();

        if (deleteListener != null)
            deleteListener.onDelete();
    }

    public void setDeleteListener(RecordDeleteListener listener) {
        this.deleteListener = listener;
    }

    public interface RecordDeleteListener {
        /**
         * delete
         */
        void onDelete();
    }
}
