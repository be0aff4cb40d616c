/*
 * Builds a list-view footer from a layout and switches it between hidden, a loading spinner and a
 * text hint as the load-more state changes. onInit must run first: it inflates the footer, caches
 * the container, progress and hint views, and attaches the footer to the list, and every other
 * method uses those cached views. onStateChange remembers the previous state so it hides the
 * container on any move to state 0 and shows it only when leaving 0.
 */
package qsbk.app.common.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;

public class PtrFooter {
    private View container;
    private View progressView;
    private TextView hintView;

    /**
     * Previous state passed to onStateChange; it starts at 0, so the first non-zero state shows
     * the container.
     */
    private int state;

    public void hide() {
        container.setVisibility(View.GONE);
        // Reports the same visibility change to the GrowingIO tracking agent.
        VdsAgent.onSetViewVisibility(container, View.GONE);
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(container, View.VISIBLE);
    }

    public void onInit(ListView parent) {
        View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ptr_footer, parent, false);
        container = footerView.findViewById(R.id.ptr_footer_container);
        progressView = container.findViewById(R.id.progress_container_id);
        hintView = container.findViewById(R.id.ptr_footer_hintview);
        // Adds the inflated root rather than the container, so hide() leaves the footer row in the
        // list with only its inner container gone.
        parent.addFooterView(footerView);
    }

    // state 0: footer hidden, state 1: loading (progress shown), otherwise the hint text is shown
    public void onStateChange(int state, String text) {
        // Both state-0 checks hide, so any move to 0 hides; between two non-zero states the
        // container is left as it is.
        if (this.state != 0 && state == 0)
            hide();
        if (this.state == 0 && state == 0)
            hide();
        if (this.state == 0 && state != 0)
            show();
        this.state = state;
        // A state of 0 also takes the else branch, making the hint visible inside the hidden
        // container.
        if (state == 1) {
            progressView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(progressView, View.VISIBLE);
            hintView.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(hintView, View.INVISIBLE);
        } else {
            progressView.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(progressView, View.INVISIBLE);
            hintView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(hintView, View.VISIBLE);
        }
        // A null text clears the hint instead of being passed to setText.
        if (text == null)
            text = "";
        hintView.setText(text);
    }

    public View getContainer() {
        return container;
    }
}
