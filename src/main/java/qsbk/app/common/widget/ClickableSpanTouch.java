/*
 * Touch listener that makes ClickableSpans inside a TextView's text respond to taps without a
 * movement method. On down or up it maps the touch point to a character offset in the text layout
 * and looks for a ClickableSpan there. A span's onClick fires only on up, while a down over a span
 * is consumed so the later up is delivered. Touches off any span clear the text selection and are
 * left to the view.
 */
package qsbk.app.common.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ClickableSpanTouch implements View.OnTouchListener {  
          
        @Override  
        public boolean onTouch(View widget, MotionEvent event) {  
                  
                if (!(widget instanceof TextView)) {  
                        return false;  
                }  
                TextView textView = (TextView) widget;  
                CharSequence text = textView.getText();  
                if (!(text instanceof Spanned)) {  
                        return false;  
                }  
                  
                Spanned spanned = (Spanned) text;  
          
                int action = event.getAction();  
          
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {  
          
                        int x = (int) event.getX();  
                        int y = (int) event.getY();  
          
                        // Converts view coordinates to layout coordinates: subtract padding and
                        // drawable space, then add the scroll offset so scrolled text still maps
                        // to the right line.
                        x -= textView.getTotalPaddingLeft();  
                        y -= textView.getTotalPaddingTop();  
          
                        x += textView.getScrollX();  
                        y += textView.getScrollY();  
          
                        Layout layout = textView.getLayout();  
                        int line = layout.getLineForVertical(y);  
                        int off = layout.getOffsetForHorizontal(line, x);  
          
                        // Asks for spans covering the single character at off; when several
                        // overlap, only the first returned is clicked.
                        ClickableSpan[] links = spanned.getSpans(off, off + 1,  
                                        ClickableSpan.class);  
          
                        if (links.length != 0) {  
                                if (action == MotionEvent.ACTION_UP) {  
                                        links[0].onClick(textView);  
                                }  
                                return true;  
                        } else {  
                                if(text instanceof Spannable){  
                                        Selection.removeSelection((Spannable) text);  
                                }  
                        }  
                }  
          
                // Other actions such as move or cancel, and touches off a span, return false so
                // the TextView's own handling still runs.
                return false;  
        }  
  
}
