/*
 * Shows a horizontal row, a spinner beside a text line, centred at the top of a RelativeLayout,
 * with setters that switch it between loading, loaded, failed and hidden states. The constructors
 * only resolve the text size and color. The row itself is built in onFinishInflate, so it exists
 * only for instances inflated from XML, and the state setters rely on it. recycle removes the row
 * and drops both references.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.utils.UIHelper;

public class LoaderLayout extends RelativeLayout implements Recyclable{

	private TextView mTextView;
	private ProgressBar mLoadingProgressBar;

	/**
	 * Static, so one value is shared by all instances; every constructor overwrites both fields,
	 * and a row is built with whatever the latest construction stored, with the color chosen by
	 * the night-theme flag at that moment.
	 */
	private static int mTextColor;
    private static int mTextSize = -1;

	public LoaderLayout(Context context) {
		super(context);
		initIfNeed();
	}

	public LoaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initIfNeed();
	}

	public LoaderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initIfNeed();
	}

	private void initIfNeed() {
		Resources resources = getResources();
        mTextSize = getResources().getDimensionPixelSize(R.dimen.load_text_szie);
        mTextColor = resources.getColor(UIHelper.isNightTheme() ? R.color.loader_layout_text_color_dark : R.color.loader_layout_text_color);
    }

	private void initialFeature(){
		// The spinner is a square of qb_px_18 per side; it gets a replacement indeterminate
		// drawable and the id R.id.progressBar.
		int size = getResources()
				.getDimensionPixelSize(R.dimen.qb_px_18);
		LinearLayout mLinearLayout = new LinearLayout(getContext());
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

		{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					size, size);
			// set ProgressBar
			mLoadingProgressBar = new ProgressBar(getContext());
			mLoadingProgressBar.setIndeterminate(true);
			mLoadingProgressBar.setIndeterminateDrawable(getResources()
					.getDrawable(R.drawable.listview_head_progressbar));
			mLoadingProgressBar.setId(R.id.progressBar);
			mLoadingProgressBar.setLayoutParams(lp);
			mLinearLayout.addView(mLoadingProgressBar);
		}

		{
			// set Loading textView
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.qb_px_6);
			mTextView = new TextView(getContext());
			mTextView.setGravity(Gravity.CENTER_VERTICAL);
			mTextView.setMaxLines(2);
			mTextView.setTextColor(mTextColor);
			// mTextSize is already in pixels from getDimensionPixelSize, hence COMPLEX_UNIT_PX;
			// the text starts as the loading string and wraps to at most two lines.
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			mTextView.setText(R.string.loading);
			mTextView.setLayoutParams(lp);
			mLinearLayout.addView(mTextView);
		}

		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Only horizontal centring is requested, so the row sits at the top of the layout.
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mLinearLayout.setLayoutParams(layoutParams);
		addView(mLinearLayout);
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initialFeature();

	}

	public void setLoading(String noticeLoading){
		mTextView.setVisibility(VISIBLE);
		VdsAgent.onSetViewVisibility(mTextView, VISIBLE);
		mTextView.setText(noticeLoading);
		mLoadingProgressBar.setVisibility(VISIBLE);
		VdsAgent.onSetViewVisibility(mLoadingProgressBar, VISIBLE);
	}

	public void setLoaded(String noticeLoaded){
		mTextView.setVisibility(VISIBLE);
		VdsAgent.onSetViewVisibility(mTextView, VISIBLE);
		mTextView.setText(noticeLoaded);
		mLoadingProgressBar.setVisibility(INVISIBLE);
		VdsAgent.onSetViewVisibility(mLoadingProgressBar, INVISIBLE);
	}

	/**
	 * Changes only the text and shows the spinner; the text's visibility is left as it was, so
	 * after setImgAndTextViewGone the new message stays hidden.
	 */
	public void setLoadFailed(String noticeLoadFailed){
		mTextView.setText(noticeLoadFailed);
		mLoadingProgressBar.setVisibility(VISIBLE);
		VdsAgent.onSetViewVisibility(mLoadingProgressBar, VISIBLE);
	}

	public void setImgAndTextViewGone(){
		mTextView.setVisibility(GONE);
		VdsAgent.onSetViewVisibility(mTextView, GONE);
		mLoadingProgressBar.setVisibility(GONE);
		VdsAgent.onSetViewVisibility(mLoadingProgressBar, GONE);
	}

	/**
	 * After this the state setters cannot be used, since both view fields are null and the row is
	 * removed.
	 */
	@Override
	public void recycle() {
		removeAllViews();
		mTextView = null;
		mLoadingProgressBar = null;
	}
}
