/*
 * Callback for code that styles each string's TextView when it is shown.
 */
package qsbk.app.common.widget.adtext;

import android.widget.TextView;

public interface OnAdChangeListener {

    /**
     * Receives the TextView now visible and the index of its string.
     */
    void DiyTextView(TextView textView, int position);
}
