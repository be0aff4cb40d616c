/*
 * A clickable text span whose text is drawn without an underline; subclasses supply onClick.
 */
package qsbk.app.common.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class NoUnderlineClickableSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
