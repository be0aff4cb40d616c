/*
 * Full-screen notice activity that reads a button label, an image URL and a deep link from its
 * intent extras. It shows the image with Fresco, and its button opens the deep link through
 * RedirectActivity without closing the notice. Any touch on the activity after MIN_DELTA has
 * passed on timerDelta finishes it with RESULT_OK. Callers open it with one of two launch methods,
 * with or without a request code.
 */
package qsbk.app.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.activity.RedirectActivity;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.utils.TimeDelta;

public class NoticeDialog extends Activity {

    private static final long MIN_DELTA = 2000;
    ImageView mHead;
    Button mButton;
    private TimeDelta timerDelta;
    private String btnDesc, imageUrl, deepLink;

    /**
     * With a request code, the caller gets RESULT_OK in onActivityResult when the notice is closed
     * by a touch.
     */
    public static void launch(Activity context, int requestCode, String btnDesc,
                              String imageUrl, String deepLink) {
        Intent intent = new Intent(context, NoticeDialog.class);
        intent.putExtra("desc", btnDesc);
        intent.putExtra("image_url", imageUrl);
        intent.putExtra("deep_link", deepLink);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Plain start: the caller receives no result.
     */
    public static void launch(Activity context, String btnDesc, String imageUrl, String deepLink) {
        Intent intent = new Intent(context, NoticeDialog.class);
        intent.putExtra("desc", btnDesc);
        intent.putExtra("image_url", imageUrl);
        intent.putExtra("deep_link", deepLink);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_notice_dialog);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        btnDesc = getIntent().getStringExtra("desc");
        imageUrl = getIntent().getStringExtra("image_url");
        deepLink = getIntent().getStringExtra("deep_link");
        timerDelta = new TimeDelta();
        mButton = findViewById(R.id.btn_notice);
        mHead = findViewById(R.id.notice_image);

        setData();
    }

    private void setData() {
        // A null or empty label keeps the button text from the layout.
        if (!TextUtils.isEmpty(btnDesc)) {
            mButton.setText(btnDesc);
        }
        mButton.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            // With no deep link, a tap is only recorded by VdsAgent. The activity stays open
            // either way.
            if (!TextUtils.isEmpty(deepLink)) {
                RedirectActivity.navigateToActivity(this, deepLink);
            }
        });
        FrescoImageloader.displayImage(mHead, imageUrl);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Unlike FirstInRemindDailog, every action type is checked, so the first touch of any kind
        // after the delay, including a press, closes the notice.
        long delta = timerDelta.getDelta();
        if (delta > MIN_DELTA) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onTouchEvent(event);
    }
}
