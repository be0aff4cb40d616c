/*
 * Shows a dialog that plays a local video on a loop, muted, in a TextureView, lets the user pick
 * at most one share target and type a caption, and passes the choice back through ClickListener.
 * initView binds the views and gives each target's row and icon the same toggle logic over
 * chooseType, which starts at 2 with the friend icon selected. The submit button reads chooseType
 * and the caption, and falls back to a stock title when the caption is empty. initData must run
 * after initView because it uses textureView. It creates the player and starts playback only once
 * the texture surface exists, and dismiss stops and releases the player.
 */
package qsbk.app.live.ui.share;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;
import qsbk.app.ye.videotools.player.VideoPlayer;

public class ShareForVideoCaptureDialog extends ShareForScreenShotDialog implements View.OnClickListener {

	/**
	 * Receives chooseType (which is -1 when no target is selected), the local video path, and the
	 * caption text.
	 */
	public interface ClickListener {
		void clickListener(int type, String path, String content);
	}

	/**
	 * While this is null, the submit button does nothing.
	 */
	public ShareForVideoCaptureDialog.ClickListener clickListener;

	public EditText contentEt;
	public TextView submit;
	public TextureView textureView;
	// 1 = wx, 2 = friend, 3 = wb, 4 = qq, 5 = qzone, -1 = none
	public int chooseType = 2;
	/**
	 * These icons' selected states mirror chooseType, and the handlers below leave at most one of
	 * them selected.
	 */
	public ImageView shareQzone;
	public ImageView shareWb;
	public ImageView shareQQ;
	public ImageView shareWx;
	public ImageView shareFriend;

	/**
	 * Created lazily in initData and stays null if VideoPlayer.create fails.
	 */
	private VideoPlayer mVideoPlayer = null;
	private Surface mSurface = null;
	/**
	 * Holds the last texture size reported by the surface callbacks, which is also the size passed
	 * to the player.
	 */
	private int mWidth = 0;
	private int mHeight = 0;

	public ShareForVideoCaptureDialog(Context context, String localPath) {
		super(context, localPath);
	}


	/**
	 * Assigns localPath again after the delegated constructor, so the field holds this path
	 * whatever the base constructor does with it.
	 */
	public ShareForVideoCaptureDialog(Context context, String localPath, ShareForVideoCaptureDialog.ClickListener clickListener) {
		this(context, localPath);
		this.localPath = localPath;
		this.clickListener = clickListener;
	}


	@Override
	protected int getLayoutId() {
		return R.layout.dialog_share_for_video_record;
	}

	@Override
	protected void initView() {
		rel = (RelativeLayout) $(R.id.share_rel);
		close = (ImageView) $(R.id.close);
		wxRel = (RelativeLayout) $(R.id.wx_rel);
		friendRel = (RelativeLayout) $(R.id.friend_rel);
		qqRel = (RelativeLayout) $(R.id.qq_rel);
		wbRel = (RelativeLayout) $(R.id.wb_rel);
		qzoneRel = (RelativeLayout) $(R.id.qzone_rel);
		textureView = $(R.id.video);
		contentEt = $(R.id.content_tv);
		submit = $(R.id.submit);
		shareFriend = $(R.id.friend_icon);
		shareWx = $(R.id.wx_icon);
		shareQQ = $(R.id.qq_icon);
		shareQzone = $(R.id.qzone_icon);
		shareWb = $(R.id.wb_icon);


		// Sets the friend target as the initial choice, matching chooseType = 2 so that icon state
		// and field agree before any tap.
		shareWx.setSelected(false);
		shareFriend.setSelected(true);
		shareQQ.setSelected(false);
		shareWb.setSelected(false);
		shareQzone.setSelected(false);

		chooseType = 2;

		// Submit reports the current choice without dismissing the dialog, and it reports -1
		// unchanged when the user has deselected everything.
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					String content = contentEt.getText().toString();
					// An empty caption is replaced by the video_capture_title string, so the
					// listener never receives an empty content argument.
					if (TextUtils.isEmpty(content)) {
						clickListener.clickListener(chooseType, localPath, AppUtils.getString(R.string.video_capture_title));
					} else {
						clickListener.clickListener(chooseType, localPath, content);
					}
				}
			}
		});

		// Each target toggles: tapping the target that is already chosen sets chooseType to -1 and
		// clears every icon, and any other tap selects that target and clears the rest. For
		// example, with chooseType 2, tapping wx gives 1 with only wx selected, and tapping wx
		// again gives -1 with nothing selected.
		wxRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chooseType == 1) {
					chooseType = -1;
					shareWx.setSelected(false);
					shareFriend.setSelected(false);
					shareQQ.setSelected(false);
					shareWb.setSelected(false);
					shareQzone.setSelected(false);
				} else {
					chooseType = 1;
					shareWx.setSelected(true);
					shareFriend.setSelected(false);
					shareQQ.setSelected(false);
					shareWb.setSelected(false);
					shareQzone.setSelected(false);
				}
			}
		});
		// The icon repeats its row's handler, so a tap on either behaves the same way. Any change
		// to one must be copied to the other.
		shareWx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chooseType == 1) {
					chooseType = -1;
					shareWx.setSelected(false);
					shareFriend.setSelected(false);
					shareQQ.setSelected(false);
					shareWb.setSelected(false);
					shareQzone.setSelected(false);
				} else {
					chooseType = 1;
					shareWx.setSelected(true);
					shareFriend.setSelected(false);
					shareQQ.setSelected(false);
					shareWb.setSelected(false);
					shareQzone.setSelected(false);
				}
			}
		});

		// QQ uses code 4 with the same toggle rule.
		qqRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chooseType == 4) {
					chooseType = -1;
					shareWx.setSelected(false);
					shareFriend.setSelected(false);
					shareQQ.setSelected(false);
					shareWb.setSelected(false);
					shareQzone.setSelected(false);
				} else {
					chooseType = 4;
					shareWx.setSelected(false);
					shareFriend.setSelected(false);
					shareQQ.setSelected(true);
					shareWb.setSelected(false);
					shareQzone.setSelected(false);
				}
			}
		});

		shareQQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chooseType == 4) {
					chooseType = -1;
					shareWx.setSelected(false);
					shareFriend.setSelected(false);
					shareQQ.setSelected(false);
					shareWb.setSelected(false);
					shareQzone.setSelected(false);
				} else {
					chooseType = 4;
					shareWx.setSelected(false);
					shareFriend.setSelected(false);
					shareQQ.setSelected(true);
					shareWb.setSelected(false);
					shareQzone.setSelected(false);
				}
			}
		});

		// Wb uses code 3 with the same toggle rule.
		wbRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chooseType == 3) {
					chooseType = -1;
					shareWx.setSelected(false);
					shareFriend.setSelected(false);
					shareQQ.setSelected(false);
					shareWb.setSelected(false);
					shareQzone.setSelected(false);
				} else {
					chooseType = 3;
					shareWx.setSelected(false);
					shareFriend.setSelected(false);
					shareQQ.setSelected(false);
					shareWb.setSelected(true);
					shareQzone.setSelected(false);
				}
			}
		});

		shareWb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chooseType == 3) {
					chooseType = -1;
					shareWx.setSelected(false);
					shareFriend.setSelected(false);
					shareQQ.setSelected(false);
					shareWb.setSelected(false);
					shareQzone.setSelected(false);
				} else {
					chooseType = 3;
					shareWx.setSelected(false);
					shareFriend.setSelected(false);
					shareQQ.setSelected(false);
					shareWb.setSelected(true);
					shareQzone.setSelected(false);
				}
			}
		});

		// Qzone uses code 5 with the same toggle rule.
		qzoneRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chooseType == 5) {
					chooseType = -1;
					shareWx.setSelected(false);
					shareFriend.setSelected(false);
					shareQQ.setSelected(false);
					shareWb.setSelected(false);
					shareQzone.setSelected(false);
				} else {
					chooseType = 5;
					shareWx.setSelected(false);
					shareFriend.setSelected(false);
					shareQQ.setSelected(false);
					shareWb.setSelected(false);
					shareQzone.setSelected(true);
				}
			}
		});

		shareQzone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chooseType == 5) {
					chooseType = -1;
					shareWx.setSelected(false);
					shareFriend.setSelected(false);
					shareQQ.setSelected(false);
					shareWb.setSelected(false);
					shareQzone.setSelected(false);
				} else {
					chooseType = 5;
					shareWx.setSelected(false);
					shareFriend.setSelected(false);
					shareQQ.setSelected(false);
					shareWb.setSelected(false);
					shareQzone.setSelected(true);
				}
			}
		});

		// Friend uses code 2, which is also the initial choice, so the first tap on friend
		// deselects it to -1.
		friendRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chooseType == 2) {
					chooseType = -1;
					shareWx.setSelected(false);
					shareFriend.setSelected(false);
					shareQQ.setSelected(false);
					shareWb.setSelected(false);
					shareQzone.setSelected(false);
				} else {
					chooseType = 2;
					shareWx.setSelected(false);
					shareFriend.setSelected(true);
					shareQQ.setSelected(false);
					shareWb.setSelected(false);
					shareQzone.setSelected(false);
				}
			}
		});

		shareFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chooseType == 2) {
					chooseType = -1;
					shareWx.setSelected(false);
					shareFriend.setSelected(false);
					shareQQ.setSelected(false);
					shareWb.setSelected(false);
					shareQzone.setSelected(false);
				} else {
					chooseType = 2;
					shareWx.setSelected(false);
					shareFriend.setSelected(true);
					shareQQ.setSelected(false);
					shareWb.setSelected(false);
					shareQzone.setSelected(false);
				}
			}
		});

		// Goes through the dismiss override below, so the video player is stopped and released
		// when the dialog closes.
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Left empty, so it does not restart or resume the player.
	 */
	public void onResume() {

	}

	@Override
	protected boolean cancelOutside() {
		// Returns false for the base class's outside-cancel setting.
		return false;
	}


	@Override
	protected int getGravity() {
		return Gravity.CENTER;
	}

	@Override
	protected float getHeightFactor() {
		// A factor of 1 asks the base class for the full height.
		return 1f;
	}

	@Override
	protected void initData() {
		// Creates the player only once. The second check catches a null result from create, shows
		// a toast and returns before the texture listener is attached, so no video is shown.
		if (mVideoPlayer == null) {
			mVideoPlayer = VideoPlayer.create();
		}
		if (mVideoPlayer == null) {
			ToastUtil.Short(R.string.video_player_view_create_fail);
			return;
		}
		// Playback setup waits until the texture is available because the player needs a Surface
		// built from that SurfaceTexture.
		textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
				mSurface = new Surface(texture);
				mWidth = width;
				mHeight = height;
				mVideoPlayer.setSurface(mSurface, mWidth, mHeight);
				mVideoPlayer.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(VideoPlayer player) {
						mVideoPlayer.start();
					}
				});
				mVideoPlayer.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(VideoPlayer player) {
					}
				});
				// Playback is muted and set to loop with -1. prepareAsync returns at once, and the
				// onPrepared callback above starts playback.
				mVideoPlayer.setVolumeRate(0.0);
				mVideoPlayer.setLoop(-1);
				mVideoPlayer.setDataSource(localPath);
				mVideoPlayer.prepareAsync();
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
				if (mSurface != null) {
					mSurface.release();
					mSurface = null;
				}
				// Returning false tells TextureView not to release the SurfaceTexture itself. Only
				// the Surface wrapper created here is released.
				return false;
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
				// Keeps the stored size in sync and forwards the new dimensions to the player, if
				// one exists.
				mWidth = width;
				mHeight = height;
				if (mVideoPlayer != null) {
					mVideoPlayer.resetSize(width, height);
				}
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture texture) {

			}
		});
	}
	/**
	 * Closes the dialog first, then stops and releases the player. Both the close button and any
	 * other dismiss call pass through here.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (mVideoPlayer != null) {
			mVideoPlayer.stop();
			mVideoPlayer.release();
		}
	}

	/**
	 * Left empty. The row, icon and submit taps are handled by the anonymous listeners set in
	 * initView, not by this method.
	 */
	@Override
	public void onClick(View view) {
	}

}
