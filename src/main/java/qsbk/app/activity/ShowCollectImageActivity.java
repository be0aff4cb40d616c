/*
 * init reads the address once into mUri and shows it. It then wires two buttons that each set a
 * result and close the screen, and confirm returns the very string it received.
 */
package qsbk.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.R;
import qsbk.app.activity.base.BaseActivity;

/**
 * Preview of the image picked to collect (the "uri" extra); confirming hands it back as
 * "uploadUri".
 */
public class ShowCollectImageActivity extends BaseActivity {
    private String mUri;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_show_collect_image;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mUri = getIntent().getStringExtra("uri");
        // Without an address there is nothing to preview. The caller gets the default canceled
        // result because none is set.
        if (TextUtils.isEmpty(mUri)) {
            finish();
            return;
        }
        SimpleDraweeView image = findViewById(R.id.collect_image);
        image.setImageURI(Uri.parse(mUri));
        findViewById(R.id.collect_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sends back no data intent.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.collect_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The string is handed back unchanged, not re-parsed from the view.
                data.putExtra("uploadUri", mUri);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }
}
