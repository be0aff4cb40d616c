/*
 * Shows each key of a link map as an underlined, clickable TextView. Tapping one opens the mapped
 * URL in SimpleWebActivity. setLink replaces the map and rebuilds every child view from it.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.activity.SimpleWebActivity;
import qsbk.app.utils.UIHelper;

public class EditorLinkView extends LinearLayout {
	private Map<String, String> links = new HashMap<String, String>();

	public EditorLinkView(final Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public EditorLinkView(Context context) {
		this(context, null);
	}

	public EditorLinkView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setLink(Map<String, String> links) {
		this.links = links;
		invilidateLinks();
	}

	private void invilidateLinks() {
		// All old children are removed first, so repeated setLink calls do not pile up links.
		removeViews(0, getChildCount());

		// Display order follows the map's key iteration, and a HashMap gives no fixed order.
		for (final String key : links.keySet()) {
			// each child gets its own params so only later links get the top margin
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			if (getChildCount() != 0) {
				params.topMargin = UIHelper.dip2px(getContext(), 20);
			}
			TextView textView = createTextView();
			// The key is wrapped in underline tags and parsed as HTML, so any markup inside the
			// key is parsed as well.
			textView.setText(Html.fromHtml("<u>" + key + "</u>"));

			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// The URL is looked up from the links field at click time, using the captured
					// key.
					SimpleWebActivity.launch(getContext(), links.get(key),
							false);
				}
			});

			addView(textView, params);
		}
	}

	private TextView createTextView() {
		TextView textView = new TextView(getContext());
		textView.setTextSize(13);
		textView.setTextColor(0xff639ce0);
		return textView;
	}
}
