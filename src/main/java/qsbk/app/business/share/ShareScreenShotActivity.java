/*
 * Shows a captured screenshot above a bottom share sheet and returns the chosen target to the
 * caller as the activity result. onCreate waits until the screenshot file decodes: after 300 ms if
 * it decodes at once, otherwise by polling. generateShareImage then builds, on a worker thread, a
 * copy with a grey footer holding a QR code and a logo, saves it as a JPEG and publishes its path
 * in mImageUrl. Tapping an item calls confirmOption, which does nothing until that path exists; it
 * then logs the choice, sets the item's result code with the path and finishes. finish is
 * overridden to play a 300 ms exit animation before the activity really closes.
 */
package qsbk.app.business.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cytatro.statsdk.StatSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.R;
import qsbk.app.business.skin.loader.SkinInflaterFactory;
import qsbk.app.core.Arrays;
import qsbk.app.utils.DebugUtil;
import qsbk.app.utils.ImageUtils;
import qsbk.app.utils.ListUtils;
import qsbk.app.utils.UIHelper;

public class ShareScreenShotActivity extends AppCompatActivity {

    public static final String KEY_SCREEN_SHOT_STATE = "key_screen_shot_state";

    /**
     * Number of one-second polls mRetryRunnable makes before it gives up and closes the sheet.
     */
    private static final int RETRY_LIMIT = 3;

    private String mShareImagePath;
    private RecyclerView mSocialShare;
    private RecyclerView mInnerFunction;
    View mShareContainer;
    View mBottomContainer;
    private SubsamplingScaleImageView mShareImageView;
    private SkinInflaterFactory mSkinInflaterFactory;

    /**
     * Null until generateShareImage has saved the composed image, and confirmOption treats null as
     * not ready.
     */
    private volatile String mImageUrl;
    /**
     * Count of failed polls, compared against RETRY_LIMIT by mRetryRunnable.
     */
    private int retry = 0;

    /**
     * The screenshot path travels in the "path" extra, with request code 4. The caller gets back
     * the tapped item's resultCode and an "imagePath" extra, or the default cancelled result when
     * the sheet is dismissed without a choice.
     */
    public static void launch(Activity activity, String imagePath) {
        Intent intent = new Intent(activity, ShareScreenShotActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("path", imagePath);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate because a LayoutInflater accepts only one factory, and
        // AppCompat installs its own during onCreate if none is set yet.
        mSkinInflaterFactory = new SkinInflaterFactory(this);
        LayoutInflaterCompat.setFactory2(getLayoutInflater(), mSkinInflaterFactory);
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_share_FullScreen);
        setContentView(R.layout.activity_share_screen_shot);
        mShareImagePath = getIntent().getStringExtra("path");
        // Closes at once on a missing or empty path. The container views are still null here, so
        // the overridden finish skips its animation.
        if (TextUtils.isEmpty(mShareImagePath)) {
            finish();
            return;
        }
        mSocialShare = findViewById(R.id.social_share);
        mInnerFunction = findViewById(R.id.inner_function);
        mShareContainer = findViewById(R.id.share_container);
        mBottomContainer = findViewById(R.id.bottom_container);
        mShareImageView = findViewById(R.id.screen_shot_thumbnail);
        mShareImageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
        mShareImageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mShareImageView.setMinimumScaleType(4);
        // The backdrop, the cancel button and the preview all dismiss the sheet without setting a
        // result.
        mShareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        findViewById(R.id.bottom_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        mShareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        // Each Item pairs an icon and a title with the result code that confirmOption hands back
        // to the caller and that stat maps to an analytics label.
        List<Item> items = Arrays.asList(new Item(getShareItemWXPYQ(), "朋友圈", 8),
                new Item(getShareItemWXPY(), "微信", 4),
                new Item(getShareItemQQ(), "QQ", 3),
                new Item(getShareItemQZone(), "QQ空间", 10),
                new Item(getShareItemSina(), "微博", 1),
                new Item(getShareItemQyq(), "动态", 15));
        mSocialDatas.addAll(items);
        mInnerDatas.add(new Item(R.drawable.share_item_download, "保存", 12));
        mSocialShare.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ShareAdapter socialAdapter = new ShareAdapter(mSocialDatas);
        socialAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is reduced modulo the list size before lookup; with the six social
                // items, position 7 would select index 1.
                position = position % ListUtils.getSize(mSocialDatas);
                confirmOption(mSocialDatas.get(position));
            }
        });
        mSocialShare.setAdapter(socialAdapter);

        mInnerFunction.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ShareAdapter innerAdapter = new ShareAdapter(mInnerDatas);
        innerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                position = position % ListUtils.getSize(mInnerDatas);
                confirmOption(mInnerDatas.get(position));
            }
        });
        mInnerFunction.setAdapter(innerAdapter);

        // A non-null result from ImageUtils.decodeFile is taken to mean the screenshot file is
        // ready. Otherwise the file is polled again later.
        if (ImageUtils.decodeFile(new File(mShareImagePath), 600) != null) {
            mShareImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    generateShareImage();
                }
            }, 300);
        } else {
            mShareImageView.postDelayed(mRetryRunnable, 1000);
        }
        UIHelper.setCornerAfterLollipop(findViewById(R.id.screen_shot_thumbnail), UIHelper.dip2px(this, 5));
        mBottomContainer.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mBottomContainer, View.GONE);
        // Posted to the view's queue so it runs after onCreate returns. The bottom panel and the
        // share container slide up by the panel's measured height while the container fades from 0
        // to 1, all over 300 ms.
        mBottomContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomContainer, View.TRANSLATION_Y, mBottomContainer.getMeasuredHeight(), 0);
                ObjectAnimator animator4 = ObjectAnimator.ofFloat(mShareContainer, View.ALPHA, 0, 1.0f);
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(mShareContainer, View.TRANSLATION_Y, mBottomContainer.getMeasuredHeight(), 0);
                AnimatorSet set = new AnimatorSet();
                set.setDuration(300);
                set.playTogether(animator, animator4, animator1);
                set.start();
                mBottomContainer.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mBottomContainer, View.VISIBLE);
            }
        }, 0);
    }

    // Polls until the screenshot file can be decoded, giving up after RETRY_LIMIT attempts
    private Runnable mRetryRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run attempts a decode while retry is below the limit. Runs at about 1, 2 and 3
            // seconds use retry 0, 1 and 2; if all three fail, the run at about 4 seconds sees
            // retry 3 and closes the sheet.
            if (retry < RETRY_LIMIT) {
                if (ImageUtils.decodeFile(new File(mShareImagePath), 600) != null) {
                    generateShareImage();
                } else {
                    retry++;
                    // Re-posts itself on the preview view, so the next attempt comes one second
                    // later on the UI thread.
                    mShareImageView.postDelayed(mRetryRunnable, 1000);
                }
            } else {
                finish();
            }
        }
    };

    /**
     * Does the decoding, drawing and file writing on a new thread to keep them off the UI thread.
     * Only the final preview update is posted back to the UI thread.
     */
    private void generateShareImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap compressionBitmap = ImageUtils.decodeFile(new File(mShareImagePath));
                // A failed full decode quietly leaves no share image, so mImageUrl stays null and
                // share taps are ignored.
                if (compressionBitmap == null) return;
                try {
                    Bitmap qrcode = BitmapFactory.decodeResource(getResources(), R.drawable.share_screen_qrcode);
                    Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.share_screen_logo);
                    // The footer is one and a half times the QR code's height. With a 200 px code
                    // on a 1080×1920 screenshot, the footer is 300 px and the canvas is 1080×2220.
                    int bottomHeight = qrcode.getHeight() * 3 / 2;
                    int height = compressionBitmap.getHeight() + bottomHeight;
                    int width = compressionBitmap.getWidth();
                    final Bitmap share = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(share);
                    Paint paint = new Paint();
                    paint.setColor(Color.parseColor("#F5F5F5"));
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    canvas.drawBitmap(compressionBitmap, 0, 0, paint);
                    canvas.drawRect(0, compressionBitmap.getHeight(), share.getWidth(), share.getHeight(), paint);
                    // The QR code keeps a margin of a quarter of its own size from the right and
                    // bottom edges. With 200 px on a 1080×2220 canvas, it lands in the rectangle
                    // from (830, 1970) to (1030, 2170).
                    canvas.drawBitmap(qrcode, new Rect(0, 0, qrcode.getWidth(), qrcode.getHeight()),
                            new Rect(share.getWidth() - qrcode.getWidth() * 5 / 4, share.getHeight() - qrcode.getHeight() * 5 / 4,
                                    share.getWidth() - qrcode.getWidth() / 4, share.getHeight() - qrcode.getHeight() / 4), paint);
                    // The logo is inset from the left by a quarter of the QR code's height and
                    // centred vertically in the footer. Its top is the canvas height minus the
                    // logo height minus half the spare footer space.
                    canvas.drawBitmap(logo, new Rect(0, 0, logo.getWidth(), logo.getHeight()),
                            new Rect(qrcode.getHeight() / 4, share.getHeight() - logo.getHeight() - (bottomHeight - logo.getHeight()) / 2,
                                    logo.getWidth() + qrcode.getWidth() / 4, share.getHeight() - (bottomHeight - logo.getHeight()) / 2), paint);
                    canvas.save();
                    canvas.restore();

                    // Output goes to a fixed file, qsbk/share/share_image.jpg on external storage.
                    // Any earlier file is deleted first, so only the latest composed image is
                    // kept.
                    File savePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/qsbk/share/");
                    if (!savePath.exists()) savePath.mkdirs();
                    String imagePath = savePath.getPath() + File.separator + "share_image.jpg";
                    File imagePathFile = new File(imagePath);
                    if (imagePathFile.exists()) imagePathFile.delete();
                    FileOutputStream fos = new FileOutputStream(imagePathFile);
                    // Written as a JPEG at quality 100. The stream is flushed only when compress
                    // reports success, but it is closed either way.
                    if (share.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        fos.flush();
                    }
                    fos.close();
                    // mImageUrl is written on the worker thread and read on the UI thread in
                    // confirmOption. A click before this point is ignored.
                    mImageUrl = imagePath;
                    // The preview is a view, so it is updated on the UI thread and loads the saved
                    // file by its path.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mShareImageView.setImage(ImageSource.uri(mImageUrl));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private List<Item> mSocialDatas = new ArrayList<>();
    private List<Item> mInnerDatas = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the returned request and result, then defers to the default handling.
        DebugUtil.debug("QiushiShare", "NewShareActivity, onActivityResult, requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One share target. resultCode becomes the activity result code and also selects the analytics
     * label in stat.
     */
    private static class Item {
        final int iconResId;
        final String title;
        final int resultCode;

        Item(int iconResId, String title, int resultCode) {
            this.iconResId = iconResId;
            this.title = title;
            this.resultCode = resultCode;
        }
    }

    /**
     * Binds each Item's title and icon into the share_item_wrapper layout. Both rows use this
     * adapter, each with its own list.
     */
    private class ShareAdapter extends BaseQuickAdapter<Item, BaseViewHolder> {

        public ShareAdapter(List<Item> data) {
            super(R.layout.share_item_wrapper, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Item item) {
            helper.setText(R.id.title, item.title).setImageResource(R.id.icon, item.iconResId);
        }
    }

    private void confirmOption(Item item) {
        // The volatile field is read once into a local, so the null check and the extra both use
        // the same value.
        String imageUrl = mImageUrl;
        if (imageUrl == null) return;
        Intent data = new Intent();
        int resultCode = item.resultCode;
        data.putExtra("imagePath", imageUrl);
        stat(resultCode);
        // The result is set before finish so that it is delivered when the exit animation ends and
        // the activity really closes.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void finish() {
        // The views are still null when finish runs from the early exit in onCreate, so the
        // activity closes immediately without animating.
        if (mBottomContainer == null || mShareContainer == null) {
            super.finish();
            return;
        }
        // Plays the entry animation in reverse over 300 ms. The real finish happens only in
        // onAnimationEnd.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomContainer, View.TRANSLATION_Y, 0, mBottomContainer.getMeasuredHeight());
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(mShareContainer, View.ALPHA, 1.0f, 0);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mShareContainer, View.TRANSLATION_Y, 0, mBottomContainer.getMeasuredHeight());
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(animator, animator3, animator2);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ShareScreenShotActivity.super.finish();
                // Disables the window transition, since the sheet has already animated out.
                overridePendingTransition(0, 0);
            }
        });
        set.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the skin factory installed in onCreate; the null check lets a repeated call do
        // nothing.
        if (mSkinInflaterFactory != null) {
            mSkinInflaterFactory.clean();
            mSkinInflaterFactory = null;
        }
    }

    /**
     * Maps a result code to a label and sends it as a "share" event to both analytics services.
     * Codes without a case send an empty label.
     */
    private void stat(int resultCode) {
        String type;
        switch (resultCode) {
            case 8:
                type = "pyq";
                break;
            case 4:
                type = "py";
                break;
            case 3:
                type = "qq";
                break;
            case 10:
                type = "qzone";
                break;
            case 1:
                type = "sina";
                break;
            case 20:
                type = "report_topic";
                break;
            case 11:
                type = "delete";
                break;
            case 5:
                type = "copy";
                break;
            case 12:
                type = "download";
                break;
            case 13:
                type = "anonymous";
                break;
            case 9:
                type = "chat";
                break;
            case 15:
                type = "qiuyouquan";
                break;
            default:
                type = "";
                break;
        }
        StatService.onEvent(ShareScreenShotActivity.this, "share", type);
        StatSDK.onEvent(this, "share", type);
    }

    /**
     * Each of these getters returns the drawable resource used as one share target's icon.
     */
    public static int getShareItemQQ() {
        return R.drawable.share_item_qq;
    }

    public static int getShareItemWXPY() {
        return R.drawable.share_item_wx_py;
    }

    public static int getShareItemWXPYQ() {
        return R.drawable.share_item_wx_pyq;
    }

    public static int getShareItemSina() {
        return R.drawable.share_item_sina;
    }

    public static int getShareItemQZone() {
        return R.drawable.share_item_qzone;
    }

    public static int getShareItemChat() {
        return R.drawable.share_item_chat;
    }

    public static int getShareItemQyq() {
        return R.drawable.share_item_qyq;
    }

}
