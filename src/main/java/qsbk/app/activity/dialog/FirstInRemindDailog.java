/*
 * Full-screen guide activity. Its refresh button, or a touch released or cancelled in the
 * bottom-left corner, finishes with RESULT_OK. A release elsewhere finishes with RESULT_CANCELED,
 * but only once mTimeDelta, set up at the end of onCreate, reports more than MIN_DELTA.
 */
package qsbk.app.activity.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.utils.TimeDelta;
import qsbk.app.utils.Util;

@Deprecated
public class FirstInRemindDailog extends Activity{
	
	/**
	 * Public so a caller can use it when starting this activity for a result.
	 */
	public static final int REQUEST_CODE=1776;
	private static final long MIN_DELTA=3000;
	private TimeDelta mTimeDelta;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_first_in_guide);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				setResult(RESULT_OK);
				finish();
			}
		});
		mTimeDelta=new TimeDelta();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getActionMasked()==MotionEvent.ACTION_CANCEL||event.getActionMasked()==MotionEvent.ACTION_UP){
			DisplayMetrics dm=getResources().getDisplayMetrics();
			float x=event.getX();
			float y=event.getY();
			// The hot zone is the left fifth of the width and the bottom 48dp plus the status bar
			// height. For example, at 1080x1920, density 3 and a 72px status bar, the check is
			// x<=216 and y>=1704.
			if(x<=dm.widthPixels/5&&(y+Util.statusBarHeight+(48*dm.density))>=dm.heightPixels){
				setResult(RESULT_OK);
				finish();
			}else{
				if(mTimeDelta.getDelta()>MIN_DELTA){
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		}
		return super.onTouchEvent(event);
	}
}
