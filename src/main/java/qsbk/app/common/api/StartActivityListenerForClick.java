package qsbk.app.common.api;

import android.view.View;

/** A row click that opens an editing screen. */
public interface StartActivityListenerForClick extends View.OnClickListener {
}
