/*
 * Shows a dialog made by a Builder inside a support DialogFragment, so the dialog follows the
 * fragment's lifecycle. newInstance stores the builder, and onCreateDialog asks it for the dialog.
 * For a SimpleDialog, onCreateDialog sends the three action buttons back to the builder's
 * callbacks along with this fragment, so the builder decides whether to dismiss. Dismiss and
 * cancel events go to the builder too. The builder is held only in a field, so a fragment the
 * system recreates has none and closes itself.
 */
package qsbk.app.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * A dialog fragment whose dialog and button actions come from a {@link Builder}.
 */
public class DialogFragment extends android.support.v4.app.DialogFragment {

    public interface Builder {
        Dialog build(Context context);

        void onPositiveActionClicked(DialogFragment fragment);

        void onNegativeActionClicked(DialogFragment fragment);

        void onNeutralActionClicked(DialogFragment fragment);

        void onDismiss(DialogInterface dialog);

        void onCancel(DialogInterface dialog);
    }

    /**
     * Null when the system made the fragment instead of newInstance; each use checks for that.
     */
    protected Builder mBuilder;

    public static DialogFragment newInstance(Builder builder) {
        DialogFragment fragment = new DialogFragment();
        fragment.mBuilder = builder;
        return fragment;
    }

    public Builder getBuilder() {
        return mBuilder;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mBuilder == null) {
            // recreated by the system without its builder: nothing to show
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return new Dialog(getActivity());
        }
        // The fragment applies its own cancelable flag to the dialog it shows, so the builder's
        // flag has to be copied onto the fragment, not only onto the dialog.
        if (mBuilder instanceof SimpleDialog.Builder) {
            setCancelable(((SimpleDialog.Builder) mBuilder).mCancelable);
        }
        Dialog dialog = mBuilder.build(getActivity());
        if (dialog instanceof SimpleDialog) {
            SimpleDialog simpleDialog = (SimpleDialog) dialog;
            // These replace any button listeners set on the dialog earlier, so every tap reaches
            // the builder, whose default callbacks dismiss this fragment.
            simpleDialog.positiveActionClickListener(v -> mBuilder.onPositiveActionClicked(DialogFragment.this));
            simpleDialog.negativeActionClickListener(v -> mBuilder.onNegativeActionClicked(DialogFragment.this));
            simpleDialog.neutralActionClickListener(v -> mBuilder.onNeutralActionClicked(DialogFragment.this));
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mBuilder != null) {
            mBuilder.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mBuilder != null) {
            mBuilder.onCancel(dialog);
        }
    }
}
