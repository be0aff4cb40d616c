/*
 * Lets the user choose up to a maximum number of device images from a grid. The picker manager
 * loads image folders in the background, and the first folder's images fill the list the grid
 * adapter shares. Taps add or remove picks. The chosen images return as a copied list under
 * "paths" with RESULT_OK; leaving any other way keeps the RESULT_CANCELED set at start.
 */
package qsbk.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.R;
import qsbk.app.activity.base.BaseActivity;
import qsbk.app.adapter.BaseImageAdapter;
import qsbk.app.common.imagepicker.ImageFolderInfo;
import qsbk.app.common.imagepicker.ImagePickerManager;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.utils.ToastAndDialog;

/**
 * Picks up to "max" of the device's images (for a comment); the picks come back as "paths", a
 * list of ImageInfo.
 */
public class ImagesPickerActivity extends BaseActivity {
    private static final String KEY_MAX = "max";

    private int mMax;
    private GridView mGrid;
    private TextView mDone;
    /**
     * The adapter is built on this same list, so changing it and then notifying the adapter
     * updates the grid.
     */
    private final ArrayList<ImageInfo> mImages = new ArrayList<>();
    /**
     * Holds picks in tap order; membership is checked with the list's contains and remove.
     */
    private final ArrayList<ImageInfo> mPicked = new ArrayList<>();
    private ImageAdapter mAdapter;
    private ImagePickerManager mPickerManager;

    public static Intent prepareIntent(Context context, int max) {
        Intent intent = new Intent(context, ImagesPickerActivity.class);
        intent.putExtra(KEY_MAX, max);
        return intent;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_images_picker;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // A missing extra, or any value below 1, becomes 1, which puts the screen in single-pick
        // mode.
        mMax = Math.max(1, getIntent().getIntExtra(KEY_MAX, 1));
        // Set first, so backing out without picking reports a cancel.
        setResult(Activity.RESULT_CANCELED);
        mGrid = findViewById(R.id.image_picker_grid);
        mDone = findViewById(R.id.image_picker_done);
        mAdapter = new ImageAdapter(this);
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                togglePick(mImages.get(position));
            }
        });
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithPicks();
            }
        });
        updateDone();
        mPickerManager = ImagePickerManager.newInstance();
        mPickerManager.reset();
        mPickerManager.init(this, new ImagePickerManager.OnInitCompletedListener() {
            @Override
            public void onCompleted() {
                // The load may finish after the screen has started closing, and then its result is
                // dropped.
                if (isFinishing()) {
                    return;
                }
                // Moved to the UI thread because the list and the adapter back a visible view.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<ImageFolderInfo> folders = mPickerManager.getImageFolders();
                        mImages.clear();
                        if (folders != null && !folders.isEmpty()) {
                            // Only the first folder is shown, and with no folders the grid stays
                            // empty.
                            mImages.addAll(folders.get(0).list());
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void togglePick(ImageInfo image) {
        // A tap on a picked image removes it. Otherwise, with a max of 1 the image is picked and
        // the screen returns at once. With a max of 3 and three already picked, a fourth tap only
        // shows the limit toast.
        if (mPicked.remove(image)) {
            updateDone();
        } else if (mMax == 1) {
            mPicked.add(image);
            finishWithPicks();
            return;
        } else if (mPicked.size() >= mMax) {
            ToastAndDialog.makeNegativeToast(this, getString(R.string.image_picker_max, mMax)).show();
        } else {
            mPicked.add(image);
            updateDone();
        }
        mAdapter.notifyDataSetChanged();
    }

    private void updateDone() {
        // The button is enabled only when at least one image is picked, and its label shows the
        // count against the maximum.
        mDone.setEnabled(!mPicked.isEmpty());
        mDone.setText(getString(R.string.image_picker_done, mPicked.size(), mMax));
    }

    private void finishWithPicks() {
        // Nothing is returned while no image is picked.
        if (mPicked.isEmpty()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("paths", new ArrayList<>(mPicked));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private class ImageAdapter extends BaseImageAdapter<ImageInfo> {

        ImageAdapter(Activity activity) {
            super(mImages, activity);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = _mInflater.inflate(R.layout.item_images_picker, parent, false);
            }
            ImageInfo image = getItem(position);
            displayFileUri((ImageView) convertView.findViewById(R.id.picker_image), android.net.Uri.parse(image.url));
            // Each bind sets the check mark again, so a reused row does not keep the mark of the
            // image it showed before.
            convertView.findViewById(R.id.picker_checked).setVisibility(mPicked.contains(image) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
