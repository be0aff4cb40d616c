/*
 * Lets the user pick one image from the device's photo folders, or take a new photo, and returns
 * its URI to the caller. On each resume, ImagePickerManager rescans; its completion callback
 * builds the folder list on the UI thread and opens the first folder. selectFolder fills
 * imageInfos with a camera entry plus that folder's images, and a new ImageGridAdapter shows them.
 * A tapped image goes to ShowCollectImageActivity for preview, and a confirmed preview returns
 * "uploadUri" with type 0. The camera tile asks for CAMERA permission, captures into
 * fileCamera/camareUri, previews the shot and returns it with type 1.
 */
package qsbk.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.adapter.BaseImageAdapter;
import qsbk.app.adapter.DefaultAdapter;
import qsbk.app.common.imagepicker.ImageFolderInfo;
import qsbk.app.common.imagepicker.ImagePickerManager;
import qsbk.app.common.permissions.HandleDenyCallback;
import qsbk.app.common.permissions.QsbkPermission;
import qsbk.app.common.widget.CheckedImageView;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.permissions.AndPermission;

public class ImagesPickerForCollectActivity extends BaseActionBarActivity {
	/**
	 * Request codes that onActivityResult dispatches on: preview of a gallery image, preview of a
	 * captured photo, and the camera app itself.
	 */
	public static final int KEY_COLLECT_FOR_LOCAL = 99;
	public static final int KEY_COLLECT_FOR_CAMARE = 100;
	public static final int KEY_OPEN_CAMERE = 1000; // 开启拍摄

	private Uri uri;

	private ImagePickerManager imagePickerManager;

	private GridView gridView; // 显示图片项
	private ListView folderView; // 显示文件夹项
	private View folderMask; // 遮罩

	private ImageGridAdapter adapter;
	private DefaultAdapter<ImageFolderInfo> folderAdapter;

	/**
	 * Grid data: index 0 is a plain Object standing for the camera tile, every later entry is an
	 * ImageInfo; selectFolder replaces the list, so the adapter must be rebuilt after it.
	 */
	private ArrayList<Object> imageInfos;
	private ArrayList<ImageFolderInfo> folders;

	private RelativeLayout bottom_layout;

	/**
	 * Set before the slide animation starts, so the title toggle reads the target state even
	 * mid-animation.
	 */
	private boolean showFolder = false;
	private TextView folderName;

	private Animation inAnim, outAnim, maskInAnim, maskOutAnim;

	private int imageWidth = 0; // 图片的宽度
	/**
	 * camareUri is handed to the camera and to the preview; fileCamera is the same file as a path.
	 * Both go into the saved state because the activity may be recreated while the camera app is
	 * in front.
	 */
	private Uri camareUri;
	private File fileCamera;
	private ResizeOptions resizeOptions;

	public static Intent prepareIntent(Activity activity) {
		Intent intent = new Intent(activity, ImagesPickerForCollectActivity.class);

		return intent;
	}

	@Override
	protected void init(Bundle bundle) {
		setBaseTextRight("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imagePickerManager = ImagePickerManager.newInstance();

		initView();
		initAnim();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Four columns after 20dp of total margin: at 1080 px wide and density 3, (1080 - 60) / 4
		// = 255 px per thumbnail, which is also the size Fresco decodes to.
		imageWidth = (int) ((dm.widthPixels - dm.density * 20) / 4); // 4列
		resizeOptions = new ResizeOptions(imageWidth, imageWidth);

		// Starts with RESULT_CANCELED, so leaving the screen without picking reports a cancel.
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rescanning on every resume shows photos added while away, including one just taken.
		initFolders();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("camareUri", camareUri);
		if (fileCamera != null) {
			outState.putString("fileCamera", fileCamera.getPath());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		camareUri = savedInstanceState.getParcelable("camareUri");
		String path = savedInstanceState.getString("fileCamera");
		if (path != null) {
			fileCamera = new File(path);
		}
	}

	private void initView() {
		gridView = this.findViewById(R.id.image_picker_grid);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter.getItemViewType(position) == 0) {
					ImageGridAdapter.Holder h = (ImageGridAdapter.Holder) view.getTag();
					ImageInfo info = (ImageInfo) adapter.getItem(position);
				}
			}
		});

		folderView = this.findViewById(R.id.image_folder_list);
		folderMask = findViewById(R.id.image_folder_list_mask);
		folderView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Closes the panel first, then loads the chosen folder into the grid.
				hideFolder();

				selectFolder(position);
			}
		});

		folderName = findViewById(R.id.picker_name);
		folderName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (showFolder) {
					hideFolder();
				} else {
					showFolder();
				}
			}
		});
	}

	private void initAnim() {
		// Slides from one parent-height below up to its own position; outAnim runs the reverse.
		inAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_PARENT, 1,
				Animation.RELATIVE_TO_SELF, 0);
		inAnim.setDuration(300);

		outAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_PARENT, 1);
		outAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Views stay VISIBLE during the slide-out and only become GONE once it ends.
				folderView.setVisibility(View.GONE);
				folderMask.setVisibility(View.GONE);
			}
		});
		outAnim.setDuration(300);

		maskInAnim = new AlphaAnimation(0.0f, 1.0f);
		maskInAnim.setDuration(300);
		maskOutAnim = new AlphaAnimation(1.0f, 0.0f);
		maskOutAnim.setDuration(300);
	}

	private void showFolder() {
		showFolder = true;
		folderView.setVisibility(View.VISIBLE);
		folderMask.setVisibility(View.VISIBLE);

		folderView.startAnimation(inAnim);
		folderMask.startAnimation(maskInAnim);
		// Returning true swallows every touch on the mask, so the grid underneath gets none while
		// the panel is open; a touch-down closes the panel.
		folderMask.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideFolder();
				}

				return true;
			}
		});
	}

	private void hideFolder() {
		showFolder = false;

		folderView.startAnimation(outAnim);
		folderMask.startAnimation(maskOutAnim);
	}

	private void initFolders() {
		imagePickerManager.reset();

		imagePickerManager.init(this, new ImagePickerManager.OnInitCompletedListener() {
			@Override
			public void onCompleted() {
				// The scan may finish after the screen is closed, and its callback is not assumed
				// to run on the UI thread, hence runOnUiThread.
				if (ImagesPickerForCollectActivity.this.isFinishing()) {
					return;
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						folders = imagePickerManager.getImageFolders();

						folderAdapter = new FolderListAdapter(ImagesPickerForCollectActivity.this);
						folderView.setAdapter(folderAdapter);

						// Needs at least one folder, since selectFolder indexes folders directly.
						selectFolder(0);
					}
				});
			}
		});
	}

	private void selectFolder(int i) {
		// i is a position in folders, which is also the folder adapter's order.
		ImageFolderInfo info = folders.get(i);

		folderName.setText(info.getName());
		ArrayList<ImageInfo> list = info.list();
		imageInfos = new ArrayList<Object>();

		// 第一项为拍照入口
		imageInfos.add(new Object());

		imageInfos.addAll(list);

		adapter = new ImageGridAdapter(this);
		gridView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A confirmed gallery preview passes its "uploadUri" straight back with type 0 and ends
		// this screen.
		if (requestCode == KEY_COLLECT_FOR_LOCAL && resultCode == Activity.RESULT_OK) {
			String uri = data.getStringExtra("uploadUri");

			Intent intent = new Intent();
			intent.putExtra("uploadUri", uri);
			intent.putExtra("type", 0);

			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if (requestCode == KEY_OPEN_CAMERE && resultCode == Activity.RESULT_OK) {
			// A null camareUri means no capture target is known, so no preview is started.
			if (camareUri != null) {
				Intent intent = new Intent();
				intent.setClass(this, ShowCollectImageActivity.class);
				intent.putExtra("uri", camareUri.toString());
				this.startActivityForResult(intent, KEY_COLLECT_FOR_CAMARE);
			}
		} else if (requestCode == KEY_COLLECT_FOR_CAMARE && resultCode == Activity.RESULT_OK) {
			String uri = data.getStringExtra("uploadUri");
			Intent intent = new Intent();
			uri = Uri.fromFile(fileCamera).toString();
			intent.putExtra("uploadUri", uri);
			intent.putExtra("type", 1);

			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class ImageGridAdapter extends BaseImageAdapter {
		public ImageGridAdapter(Activity context) {
			super(imageInfos, context);
		}

		@Override
		public int getViewTypeCount() {
			// Type 0 is an ImageInfo and type 1 is the camera placeholder; recycled views are only
			// reused within the same type.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (getItem(position) instanceof ImageInfo) {
				return 0;
			} else {
				return 1;
			}
		}

		public View getView(int pos, View v, ViewGroup parent) {
			Holder h;

			if (v == null) {
				h = new Holder();
				v = getLayoutInflater().inflate(R.layout.item_image_picker, null);

				h.image = v.findViewById(R.id.image_folder_image);
				v.setTag(h);

				// The camera tile is configured only when inflated, because a recycled type-1 view
				// already carries this setup.
				if (getItemViewType(pos) == 1) {
					h.image.setChecked(false);
					h.image.setCheckable(false);

					h.image.setImageResource(R.drawable.image_picker_camera);
					h.image.setBackgroundColor(Color.DKGRAY);

					h.image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startCamera();
						}
					});
				} else {
					h.image.setChecked(false);
					h.image.setCheckable(false);
				}
			} else {
				h = (Holder) v.getTag();
			}

			h.pos = pos;
			if (getItemViewType(pos) == 0) {
				final ImageInfo info = (ImageInfo) getItem(pos);
				// Identity check skips reloading when the recycled view already shows this image.
				if (h.info != info) {
					displayFileImage(h.image, info.url);

					h.info = info;
				}
				// Rebound on every call because the captured info changes with the position.
				h.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ImagesPickerForCollectActivity.this, ShowCollectImageActivity.class);
						intent.putExtra("uri", info.url.toString());
						ImagesPickerForCollectActivity.this.startActivityForResult(intent, KEY_COLLECT_FOR_LOCAL);
					}
				});
			}

			return v;
		}

		private class Holder {
			CheckedImageView image;
			int pos;
			ImageInfo info;
		}
	}

	private class FolderListAdapter extends DefaultAdapter<ImageFolderInfo> {
		public FolderListAdapter(Activity context) {
			super(folders, context);
		}

		public View getView(int position, View v, ViewGroup parent) {
			FolderHolder h;
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.item_image_folder, parent, false);

				h = new FolderHolder();
				h.image = v.findViewById(R.id.image_folder_image);
				h.name = v.findViewById(R.id.image_folder_name);
				h.count = v.findViewById(R.id.image_folder_count);

				v.setTag(h);
			} else {
				h = (FolderHolder) v.getTag();
			}

			ImageFolderInfo info = getItem(position);
			h.name.setText(info.getName());
			// Shows the image count with the "张" suffix; the first image becomes the cover, and it
			// is only loaded when the folder has images.
			h.count.setText(info.list().size() + "张");

			if (info.list().size() > 0) {
				displayFileImage(h.image, info.list().get(0).url);
			}

			return v;
		}
	}

	private class FolderHolder {
		SimpleDraweeView image;
		TextView name;
		TextView count;
	}

	public void startCamera() {
		// The capture intent is built only after CAMERA permission is granted; a denial is logged
		// and handled by HandleDenyCallback.
		QsbkPermission.with(this).permission(Manifest.permission.CAMERA)
				.callback(new HandleDenyCallback(ImagesPickerForCollectActivity.this) {
					
					@Override
					public void onGranted(List<String> permissions) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

						fileCamera = getCameraOutputPath(ImagesPickerForCollectActivity.this);
						camareUri = Uri.fromFile(fileCamera);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							camareUri = AndPermission.getFileUri(ImagesPickerForCollectActivity.this, fileCamera);
						}

						intent.putExtra(MediaStore.EXTRA_OUTPUT, camareUri);
						ImagesPickerForCollectActivity.this.startActivityForResult(intent, KEY_OPEN_CAMERE);
					}
					
					@Override
					public void onDenied(List<String> permissions) {
						super.onDenied(permissions);
						LogUtil.i("", "录制视频授权失败：" + permissions);
					}
				}).request();
	}

	private File getCameraOutputPath(Context context) {
		// Photos go in a folder named after the package at the external storage root; mkdir
		// creates only this last level.
		File dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
		if (!dir.exists()) {
			dir.mkdir();
		}

		Date date = new Date();
		// getSeconds gives the seconds field, 0 to 59: a photo taken at 10:15:42 is saved as
		// 42.jpg.
		long second = date.getSeconds();

		File file = new File(dir, second + ".jpg");

		return file;
	}

	private void displayFileImage(SimpleDraweeView img, String url) {
		Uri uri = Uri.parse(url);
		// Decodes at the thumbnail size from init, and passing the old controller lets Fresco
		// reuse it when a view is rebound.
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(resizeOptions).build();
		PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
		DraweeController con = builder.setOldController(img.getController()).setImageRequest(request).build();
		img.setController(con);
	}

	@Override
	protected int getContentViewId() {
		// Layout that must contain the grid, folder list, mask and picker_name views looked up in
		// initView.
		return R.layout.image_picker_for_collect;
	}

	@Override
	protected String getCustomTitle() {
		return "图片";
	}

	@Override
	protected boolean needNewActionBar() {
		return true;
	}
}
