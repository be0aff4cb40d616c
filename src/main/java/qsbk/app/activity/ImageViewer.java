/*
 * Starts a full-screen image pager from extras. launch packs the image list, start index, source
 * tag and optional on-screen rectangles into an intent. onCreate reads the list through
 * createAdapter and the index through getStartIndex, and subclasses can override both. A tap on
 * the media closes the screen, a long press saves the current image if it is not saved yet, and a
 * counter shows the position when there is more than one image.
 */
package qsbk.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.R;
import qsbk.app.image.ui.BrowseBaseFragment;
import qsbk.app.image.ui.ImageFragmentPagerAdapter;
import qsbk.app.model.common.ImageInfo;

/**
 * Full-screen pager over a few images (a comment's image, a post's images, an avatar); a tap
 * closes it, a long press saves the image shown.
 */
public class ImageViewer extends AppCompatActivity implements BrowseBaseFragment.MediaClickListener {
    /**
     * Extra keys shared with subclasses that build their own intents.
     */
    protected static final String KEY_IMAGES = "images";
    protected static final String KEY_INDEX = "index";
    protected static final String KEY_FROM = "from";
    protected static final String KEY_LOCATIONS = "locations";
    protected static final String KEY_USER = "user";

    protected ViewPager mPager;
    protected ImageFragmentPagerAdapter mAdapter;
    private TextView mIndexView;

    public static void launch(Context context, ImageInfo image, Rect location, String from) {
        ArrayList<ImageInfo> images = new ArrayList<>();
        images.add(image);
        launch(context, 0, images, location == null ? null : new Rect[]{location}, from);
    }

    /**
     * The index is passed through unchecked; onCreate clamps it to the list.
     */
    public static void launch(Context context, int index, List<? extends ImageInfo> images, Rect[] locations, String from) {
        context.startActivity(buildIntent(context, index, images, locations, from));
    }

    private static Intent buildIntent(Context context, int index, List<? extends ImageInfo> images, Rect[] locations, String from) {
        Intent intent = new Intent(context, ImageViewer.class);
        // The list is copied into an ArrayList so it can go in as a Serializable extra, whatever
        // List type the caller passed.
        intent.putExtra(KEY_IMAGES, new ArrayList<ImageInfo>(images));
        intent.putExtra(KEY_INDEX, index);
        intent.putExtra(KEY_FROM, from);
        intent.putExtra(KEY_LOCATIONS, locations);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        mPager = findViewById(R.id.image_viewer_pager);
        mIndexView = findViewById(R.id.image_viewer_index);
        mAdapter = createAdapter();
        // With no images there is nothing to page, so the screen closes before any view is wired
        // up.
        if (mAdapter == null) {
            finish();
            return;
        }
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Clamps the start index into range. With 3 images, an index of 5 opens the third image
        // and a negative index opens the first.
        int index = Math.max(0, Math.min(getStartIndex(), mAdapter.getCount() - 1));
        mPager.setCurrentItem(index, false);
        showIndex(index);
    }

    @SuppressWarnings("unchecked")
    protected ImageFragmentPagerAdapter createAdapter() {
        ArrayList<ImageInfo> images = (ArrayList<ImageInfo>) getIntent().getSerializableExtra(KEY_IMAGES);
        if (images == null || images.isEmpty()) {
            return null;
        }
        return new ImageFragmentPagerAdapter(getSupportFragmentManager(), images, getIntent().getStringExtra(KEY_FROM));
    }

    protected int getStartIndex() {
        return getIntent().getIntExtra(KEY_INDEX, 0);
    }

    private void showIndex(int position) {
        int count = mAdapter.getCount();
        // Shows 2/3 for the second of three images, and no counter at all for a single image.
        mIndexView.setText(count > 1 ? (position + 1) + "/" + count : "");
    }

    @Override
    public void onMediaClick() {
        finish();
    }

    @Override
    public boolean onDoubleClick(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onLongClick() {
        BrowseBaseFragment fragment = mAdapter.getCurrentFragment();
        // The current page comes from the adapter. If there is no page, or its media is already
        // saved, the long press does nothing.
        if (fragment != null && !fragment.isMediaSaved()) {
            fragment.saveMediaWithPermission(false, null);
        }
    }
}
