/*
 * Takes an image Uri and decodes it scaled down, then cuts the largest centred 4:3 area from it
 * and shows the result. On confirm it writes the cut as a JPEG to the cache directory and returns
 * that file's Uri. A missing Uri or a failed decode closes the screen at once with a toast, and
 * cancel returns RESULT_CANCELED.
 */
package qsbk.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import qsbk.app.R;
import qsbk.app.activity.base.BaseActivity;
import qsbk.app.utils.ToastAndDialog;

/**
 * Cuts the picked image (the "uri" extra) to the profile cover's proportions; confirming saves
 * the cut to a file whose Uri comes back as the "uri" extra.
 */
public class ImageClipActivity extends BaseActivity {
    /**
     * Cover width over height.
     */
    private static final float CLIP_RATIO = 4f / 3f;
    /**
     * Decoding halves the image until neither side is more than twice this value.
     */
    private static final int MAX_SIDE = 1280;

    /**
     * The cut bitmap shown on screen, kept so the confirm button can save it.
     */
    private Bitmap mClipped;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_image_clip;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        String uri = getIntent().getStringExtra("uri");
        mClipped = TextUtils.isEmpty(uri) ? null : clip(Uri.parse(uri));
        if (mClipped == null) {
            ToastAndDialog.makeNegativeToast(this, getString(R.string.image_clip_fail)).show();
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.clip_image)).setImageBitmap(mClipped);
        findViewById(R.id.clip_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.clip_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri saved = save(mClipped);
                if (saved == null) {
                    ToastAndDialog.makeNegativeToast(ImageClipActivity.this, getString(R.string.image_clip_fail)).show();
                    return;
                }
                Intent data = new Intent();
                data.putExtra("uri", saved);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    private Bitmap clip(Uri uri) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size, so no pixels are held while the sample factor is
            // chosen.
            options.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // Example: a 6000x4000 image goes through factors 1, 2 and 4. At 2 it is still 3000
            // wide, above 2560, but at 4 it is 1500 and 1000, so it decodes to 1500x1000.
            while (options.outWidth / sample > MAX_SIDE * 2 || options.outHeight / sample > MAX_SIDE * 2) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap source = BitmapFactory.decodeStream(in, null, options);
            if (source == null) {
                return null;
            }
            int width = source.getWidth();
            int height = source.getHeight();
            int clipWidth = width;
            int clipHeight = Math.round(width / CLIP_RATIO);
            // Full width is tried first, and full height is used if that cut would be too tall.
            // For 1500x1000, a height of 1125 is too tall, so the cut is 1333x1000 starting at x
            // 83, y 0.
            if (clipHeight > height) {
                clipHeight = height;
                clipWidth = Math.round(height * CLIP_RATIO);
            }
            return Bitmap.createBitmap(source, (width - clipWidth) / 2, (height - clipHeight) / 2, clipWidth, clipHeight);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private Uri save(Bitmap bitmap) {
        // The name carries the current time in milliseconds, so saves made at different moments do
        // not overwrite each other.
        File file = new File(getCacheDir(), "cover_clip_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Writes a JPEG at quality 90, and the stream is closed in finally on every path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
