/*
 * A dialog fragment built in code that holds a spinner and a fixed line of text; it cannot be
 * cancelled, so only dismiss() closes it.
 */
package qsbk.app.qycircle.audiotreehole.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The "turning speech into text" wait box over a screen.
 */
public class ConvertAudioLoadingDialog extends DialogFragment {

    private static final String TAG = "convert_audio_loading";

    public static ConvertAudioLoadingDialog create() {
        return new ConvertAudioLoadingDialog();
    }

    public void show(FragmentActivity activity) {
        // Skips a finishing activity and a second show of the same instance. The add is committed
        // allowing state loss, so a show after onSaveInstanceState does not throw.
        if (activity == null || activity.isFinishing() || isAdded()) {
            return;
        }
        showAllowingStateLoss(activity);
    }

    private void showAllowingStateLoss(FragmentActivity activity) {
        activity.getSupportFragmentManager().beginTransaction().add(this, TAG).commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        // getFragmentManager is null before the fragment is added and after it is removed, so
        // dismissing a dialog that is not shown does nothing.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        LinearLayout box = new LinearLayout(getActivity());
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp converted to pixels for the screen density; it pads the box and separates the
        // spinner from the text.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        box.setPadding(padding, padding, padding, padding);
        box.addView(new ProgressBar(getActivity()));
        TextView text = new TextView(getActivity());
        text.setText("语音转换中...");
        text.setPadding(padding, 0, 0, 0);
        box.addView(text);
        dialog.setContentView(box);
        // Outside touches and, through setCancelable(false), the back key are both blocked.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }
}
