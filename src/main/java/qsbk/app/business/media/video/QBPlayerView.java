/*
 * Hosts one video inside a FrameLayout: a background drawee and a centered TextureView sit beneath
 * an optionally inflated layout holding a preview image, a control view and an error layer, and a
 * shared QBBasePlayer is attached through setPlayer. Attaching wires componentListener into both
 * the player and the control view; that listener shows or hides the preview, fades the texture in
 * and out, and fans every event out to the registered OnMinutiaListeners. onMeasure derives the
 * view size from aspectRatio, the size mode and the max bounds, then resizes the texture and
 * optionally the preview to match. Play, pause, stop and state changes report to
 * PlayWidgetManager, which keeps per-video saved positions and completion marks that later play
 * and autoPlay calls read back.
 */
package qsbk.app.business.media.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.concurrent.CopyOnWriteArraySet;

import qsbk.app.R;
import qsbk.app.business.media.common.IQBPlayer;
import qsbk.app.business.media.common.QBBasePlayer;
import qsbk.app.business.media.common.QBPlayerManager;
import qsbk.app.business.media.common.exception.IQBPlayException;
import qsbk.app.business.media.video.exo.ExoHelper;
import qsbk.app.business.media.video.exo.QBExoPlayer;
import qsbk.app.common.widget.QBDraweeView;
import qsbk.app.common.widget.video.immersion2.VideoErrorLayout2;
import qsbk.app.utils.UIHelper;

public class QBPlayerView extends FrameLayout implements View.OnClickListener, PlayWidget {
    private static final String TAG = "QBPlayerView";
    public static final int VideoSizeMode_Auto = 0; //根据视频尺寸
    public static final int VideoSizeMode_Exactly = 1; //精确 宽高不能超出父控件宽高,aspectRatio>1时以width展现, 否则以高度展现
    public static final int VideoSizeMode_Fixed_Height = 2; //高度固定 宽度层级指定
    public static final int VideoSizeMode_Fixed_Width = 3; // 宽度高度固定 高度层级指定
    public static final int VideoSizeMode_Auto_Fit = 4; //限制一个视频宽高比 超出剪服输出,比如说竖屏视频
    public static final int HEIGHT_LIMIT_NONE = 0;  // 限制高度为无限高
    public static final int HEIGHT_FIT_WIDTH = 1; // 限制高度为等宽
    public static final int HEIGHT_FIT_HEIGHT = 2; // 限制高度为屏幕高度
    public static final int MODE_VIDEO = 0; // 显示视频模式
    public static final int MODE_GIF = 1; // 显示Gif 模式

    /**
     * Resource id of the layout inflated into this view; 0 means nothing is inflated and
     * initWidget returns early.
     */
    private int layoutId;
    /**
     * Width cap applied in onMeasure only when an aspect ratio is set; 0 or less means no cap.
     */
    protected int maxWidth;
    /**
     * Last size written into the texture's layout params, kept so onMeasure only rewrites them
     * when the new size differs by more than one pixel.
     */
    protected int textureViewWidth;
    protected int textureViewHeight;
    protected int maxHeight;
    protected int minWidth;
    /**
     * Width divided by height of the video; 0 means unknown, and onMeasure then only applies the
     * height cap.
     */
    protected float aspectRatio = 0.0f;
    protected float minAspectRatio = 0.0f;
    protected float maxAspectRatio = Float.MAX_VALUE;
    /**
     * When true, the preview image is given the same size as the texture so the placeholder lines
     * up with the video frame.
     */
    protected boolean previewSizeAsVideo = false;
    protected int videoSizeMode = VideoSizeMode_Auto;
    protected int heightLimitMode = HEIGHT_FIT_WIDTH;

    protected String mDataSource;
    protected QBBasePlayer player;
    protected VideoControlView controlView;
    protected ImageView preview;
    protected TextureView textureView;
    protected VideoErrorLayout2 errorLayout;
    protected QBDraweeView backgroundView;

    boolean isKeepCompleted;//是否保持播完状态
    /**
     * Remembered so a player attached later can be given the same loop setting.
     */
    private boolean loop;

    /**
     * Remembered so a newly attached player can be muted or unmuted to match, or refreshed from
     * the player when it is handed over with hintState.
     */
    protected boolean mIsSoundsEnable = true;
    /**
     * Copy-on-write, so a listener may add or remove listeners while an event is being fanned out
     * without breaking the iteration.
     */
    private CopyOnWriteArraySet<OnMinutiaListener> mOnMinutiaListeners = new CopyOnWriteArraySet<>();

    public QBPlayerView(Context context) {
        this(context, null);
    }

    public QBPlayerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public QBPlayerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(attributeSet, defStyleAttr);
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }

    /**
     * Reads the styleable attributes by index. The default maxHeight depends on heightLimitMode:
     * the screen width for HEIGHT_FIT_WIDTH, the screen height for HEIGHT_FIT_HEIGHT, and
     * otherwise Integer.MAX_VALUE. initWidget runs before initSurface, so the background and
     * texture are inserted at indexes 0 and 1 beneath the inflated children.
     */
    protected void init(AttributeSet attributeSet, int defStyleAttr) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet,
                R.styleable.QBPlayerView, defStyleAttr, 0);
        layoutId = typedArray.getResourceId(1, 0);
        videoSizeMode = typedArray.getInt(6, videoSizeMode);
        previewSizeAsVideo = typedArray.getBoolean(5, previewSizeAsVideo);
        heightLimitMode = typedArray.getInt(0, HEIGHT_FIT_WIDTH);
        minAspectRatio = typedArray.getFloat(4, minAspectRatio);
        maxAspectRatio = typedArray.getFloat(2, maxAspectRatio);
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        maxHeight = typedArray.getDimensionPixelSize(3,
                heightLimitMode == HEIGHT_FIT_WIDTH ? displayMetrics.widthPixels :
                        heightLimitMode == HEIGHT_FIT_HEIGHT ? displayMetrics.heightPixels : Integer.MAX_VALUE);
        typedArray.recycle();
        // The minimum texture width used in onMeasure is half the screen width.
        minWidth = UIHelper.getScreenWidth()/2;
        initWidget(layoutId);
        initSurface();
        setOnClickListener(this);
    }

    @Override
    public void setPlayer(QBBasePlayer qbPlayer) {
        setPlayer(qbPlayer, false);
    }

    /**
     *
     * @param qbPlayer
     * @param hintState 是否需要继承之前播放器的的状态. 比如切换播放器时
     */
    public void setPlayer(QBBasePlayer qbPlayer, boolean hintState) {
        // Detach this view's listener from the old player first, so the old player no longer
        // drives this view's preview, texture or listeners.
        if (player != null) {
            player.removeOnEventListener(componentListener);
        }
        player = qbPlayer;
        if (player != null) {
            player.addOnEventListener(componentListener);
            player.setVideoTextureView(textureView);
            if (!TextUtils.isEmpty(mDataSource)) {
                player.setDataSource(mDataSource);
            }
            // Without hintState this view pushes its own mute and loop settings onto the player.
            // With hintState it adopts the player's current settings, which keeps a handed-over
            // player sounding the same.
            if(!hintState) {
                player.mute(!mIsSoundsEnable);
                player.setLoop(loop);
            }else{
                mIsSoundsEnable = !player.isMute();
                loop = player.isLoop();
            }
            if(getPreviewView()!=null && player.getPlayState()== IQBPlayer.PlayState.STATE_END){
                getPreviewView().setVisibility(View.VISIBLE);
            }
            // A player already playing marks this view as the active widget and hides the preview
            // at once. Otherwise, a video recorded as complete forces the player into the end
            // state, so it shows as finished instead of idle.
            if(player.isPlaying()){
                PlayWidgetManager.getInstance().onPlayWidgetPlay(this);
                if (getPreviewView() != null) {
                    getPreviewView().setVisibility(View.GONE);
                }
            }else if(carePlayComplete() && PlayWidgetManager.isPlayComplete(mDataSource)){
                player.changeStateTo(IQBPlayer.PlayState.STATE_END);
            }
        } else if (getPreviewView() != null) {
            getPreviewView().setVisibility(View.VISIBLE);
        }
        // The texture stays transparent until onFirstFrameRender or onVideoPlay reveals it, which
        // keeps a stale frame from the previous source from showing.
        if (textureView != null) {
            textureView.setAlpha(0);
        }
        if (controlView != null) {
            controlView.setPlayer(player);
            controlView.setOnPositionUpdateListener(componentListener);
            controlView.setControlVisibilityListener(componentListener);
        }
    }

    /**
     * Unhooks the old control view from the player and listeners before hooking up the new one;
     * passing null simply detaches the current one.
     */
    public QBPlayerView setControlView(VideoControlView controlView) {
        if (this.controlView != null) {
            this.controlView.setPlayer(null);
            this.controlView.setOnPositionUpdateListener(null);
            this.controlView.setControlVisibilityListener(null);
        }
        this.controlView = controlView;
        if (controlView != null) {
            if (player != null) {
                controlView.setPlayer(player);
            }
            controlView.setOnPositionUpdateListener(componentListener);
            controlView.setControlVisibilityListener(componentListener);
        }
        return this;
    }

    public VideoControlView getControlView() {
        return controlView;
    }

    public QBPlayerView setErrorLayer(VideoErrorLayout2 errorLayout) {
        this.errorLayout = errorLayout;
        return this;
    }

    public QBPlayerView setPreviewView(ImageView preview) {
        this.preview = preview;
        return this;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        QBBasePlayer player = this.player;
        if (player != null) {
            player.setLoop(loop);
        }
    }

    /**
     * When a layout id was given and no preview has been set yet, the preview is looked up among
     * the children by id.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (layoutId == 0) {
            return;
        }
        if (preview == null) {
            preview = findViewById(R.id.video_preview);
        }
    }

    /**
     * Clears any existing children before inflating, then picks up the preview, control view and
     * error layer by id. The preview is taken only if the view with that id is an ImageView.
     */
    protected void initWidget(int layoutId) {
        if(layoutId == 0){
            return;
        }
        removeAllViews();
        inflate(getContext(), layoutId, this);
        final View childAt = findViewById(R.id.video_preview);
        if (childAt instanceof ImageView) {
            preview = (ImageView) childAt;
        }
        controlView = findViewById(R.id.iplayer_control_view);
        errorLayout = findViewById(R.id.iplayer_error_layer);
    }

    /**
     * In the aspect-ratio branch the outer size is fixed. A height of 0 becomes unbounded,
     * HEIGHT_FIT_WIDTH replaces the height with the width, maxHeight and maxWidth cap the result,
     * and the size mode may then recompute one side. Example: width 1080, FIT_WIDTH, maxHeight
     * 1080, ratio 1.5 in Fixed_Width gives height 1080/1.5 = 720. Without a ratio only the height
     * cap applies, and the original measure mode is kept.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (aspectRatio != 0.0f) {
            height = height == 0 ? Integer.MAX_VALUE: height;
            if (heightLimitMode == HEIGHT_FIT_WIDTH) {
                height = width;
            }
            if (height > maxHeight) {
                height = maxHeight;
            }
            if (width > maxWidth && maxWidth > 0) {
                width = maxWidth;
            }
            if (videoSizeMode == VideoSizeMode_Fixed_Width) {
                height = (int) (width / aspectRatio);
            } else if (videoSizeMode == VideoSizeMode_Exactly) {
                if (aspectRatio > 1.0f) {
                    height = (int) (width / aspectRatio);
                }
            } else if (videoSizeMode == VideoSizeMode_Fixed_Height &&
                    MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
                width = (int) (height * aspectRatio);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            if (height > maxHeight) {
                height = maxHeight;
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec));
            }
        }
        int expectedWidth = width;
        int expectedHeight = height;
        // Sizes the texture inside the view. Fixed_Height and Exactly derive the width from the
        // height, and it is never narrower than minWidth. Auto_Fit fits the ratio inside the
        // available box: for a 1080x1080 box with ratio 0.5625 and minWidth 540, the box ratio is
        // 1.0, so the width becomes max(607, 540) = 607 and the height stays 1080. All other modes
        // derive the height from the width: 1080 at ratio 16/9 gives 607.
        if (aspectRatio != 0.0f) {
            if (videoSizeMode == VideoSizeMode_Fixed_Height || videoSizeMode == VideoSizeMode_Exactly) {
                expectedWidth = Math.max((int) (expectedHeight * aspectRatio), minWidth);
            } else if (videoSizeMode == VideoSizeMode_Auto_Fit) {
                // A zero height would divide by zero, so the box is then treated as square.
                float ratio = expectedHeight > 0 ? (expectedWidth * 1.0f)/ expectedHeight: 1.0f;
                if (ratio >= 1.0f) {
                    expectedWidth = Math.max((int) (expectedHeight * aspectRatio), minWidth);
                    if (expectedWidth > width) {
                        expectedWidth = width;
                        expectedHeight = (int) (expectedWidth/aspectRatio);
                    }
                }else{
                    expectedHeight = (int) (expectedWidth/aspectRatio);
                    if (expectedHeight > height) {
                        expectedHeight = height;
                        expectedWidth = Math.max((int) (expectedHeight * aspectRatio), minWidth);
                    }
                }
            } else {
                expectedHeight = (int) (expectedWidth/aspectRatio);
            }
        }
        // The tolerance of one pixel stops rounding jitter from resetting the layout params on
        // every pass, since setLayoutParams requests another layout.
        if (Math.abs(textureViewWidth - expectedWidth) > 1 || Math.abs(textureViewHeight - expectedHeight) > 1) {
            final ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
            layoutParams.width = expectedWidth;
            textureViewWidth = expectedWidth;
            layoutParams.height = expectedHeight;
            textureViewHeight = expectedHeight;
            textureView.setLayoutParams(layoutParams);
            textureViewWidth = expectedWidth;
            textureViewHeight = expectedHeight;
        }

        if (previewSizeAsVideo && preview != null) {
            final ViewGroup.LayoutParams layoutParams = preview.getLayoutParams();
            if (Math.abs(layoutParams.width - expectedWidth)>0.5 ||
                    Math.abs(layoutParams.height - expectedHeight)>0.5) {
                layoutParams.width = expectedWidth;
                layoutParams.height = expectedHeight;
                preview.setLayoutParams(layoutParams);
            }
        }
        // The adjusted specs go to FrameLayout, which measures the children, including the resized
        // texture.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The control view is told of each press and release before normal dispatch, and the super
     * result is returned unchanged, so the click listener that toggles playback still fires.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (controlView != null) {
                    controlView.handleTouchDown();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (controlView != null) {
                    controlView.handleTouchUp();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public boolean isPreviewSizeAsVideo() {
        return previewSizeAsVideo;
    }

    public void setPreviewSizeAsVideo(boolean previewSizeAsVideo) {
        this.previewSizeAsVideo = previewSizeAsVideo;
    }

    /**
     * A height of 0 turns into ratio 0, which still passes through the min and max clamp below;
     * for example, 1920x1080 gives 1.777.
     */
    public void setAspectRatio(int width, int height) {
        if (height == 0) {
            setAspectRatio(0);
        }else {
            setAspectRatio((float) width / height);
        }
    }

    /**
     * Clamps to the configured bounds and requests a layout only when the value actually changes.
     * The bound setters below do not re-clamp a ratio that is already stored.
     */
    public void setAspectRatio(float aspectRatio) {
        if (aspectRatio > maxAspectRatio) {
            aspectRatio = maxAspectRatio;
        } else if (aspectRatio < minAspectRatio) {
            aspectRatio = minAspectRatio;
        }
        if (aspectRatio != this.aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setMaxAspectRatio(float maxAspectRatio) {
        this.maxAspectRatio = maxAspectRatio;
    }

    public void setMinAspectRatio(float minAspectRatio) {
        this.minAspectRatio = minAspectRatio;
    }

    /**
     * Looks the preview up lazily. On first lookup with previewSizeAsVideo it is sized to the
     * texture's last measured size, and it is resized only if that differs.
     */
    public ImageView getPreviewView() {
        if (preview == null) {
            preview = findViewById(R.id.video_preview);
            if (previewSizeAsVideo && preview != null) {
                final ViewGroup.LayoutParams layoutParams = preview.getLayoutParams();
                final int expectedWidth = textureView.getMeasuredWidth();
                final int expectedHeight = textureView.getMeasuredHeight();
                if (Math.abs(layoutParams.width - expectedWidth)>0.5 ||
                        Math.abs(layoutParams.height - expectedHeight)>0.5) {
                    layoutParams.width = expectedWidth;
                    layoutParams.height = expectedHeight;
                    preview.setLayoutParams(layoutParams);
                }
            }
        }
        return preview;
    }

    public void setStartMs(long startMs) {
        final QBBasePlayer player = this.player;
        if (player != null) {
            player.seekTo(startMs);
        }
    }

    public String getVideo() {
        return mDataSource;
    }

    /**
     * An empty path clears everything through reset. Otherwise the control view is reset before
     * the new source is stored and pushed to any attached player.
     */
    public void setVideo(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            reset();
            return;
        }
        if (controlView != null) {
            controlView.reset();
        }
        this.mDataSource = videoPath;
        if (player != null) {
            player.setDataSource(mDataSource);
        }
    }

    /**
     * With no player attached, PlayWidgetManager is asked for one; the lines after it use player
     * directly, so that call must leave one attached. The completion mark is cleared, the texture
     * is hidden until the first frame, and playback resumes from the globally saved position when
     * useGlobalPlayPosition allows.
     */
    public void play() {
        if (isPlaying()) {
            return;
        }
        if (player == null) {
            PlayWidgetManager.getInstance().setPlayer(this);
        }
        PlayWidgetManager.removeVideoComplete(getVideo());
        textureView.setAlpha(0);
        if(useGlobalPlayPosition()) {
            player.seekTo(PlayWidgetManager.getInstance().getPosition(getVideo()));
        }
        player.start();
        PlayWidgetManager.onPlayWidgetPlay(this);
    }

    /**
     * Shows the finished state without playing. With a player the state change flows back through
     * componentListener; with no player the control view is updated directly.
     */
    protected void keepVideoCompleted() {
        isKeepCompleted = true;
        if (player != null) {
            player.changeStateTo(IQBPlayer.PlayState.STATE_END);
        }
        if (player == null && controlView != null) {
            controlView.updateState(IQBPlayer.PlayState.STATE_END);
        }
    }

    public boolean isVideoPlayCompleted() {
        return PlayWidgetManager.isPlayComplete(getVideo());
    }

    /**
     * Drops both the saved position and the completion mark, so play starts from the beginning
     * instead of the end.
     */
    public void clearCompletedAndPlay() {
        if (controlView != null) {
            controlView.cancelTasks();
        }
        PlayWidgetManager.removePosition(getVideo());
        PlayWidgetManager.removeVideoComplete(getVideo());
        play();
    }

    /**
     * Has effect only when the context is an Activity; other contexts, such as an application
     * context, leave the window flags untouched.
     */
    private void keepScreenOn(boolean keep) {
        final Context activity = getContext();
        if (activity instanceof Activity) {
            final Window window = ((Activity) activity).getWindow();
            if (keep) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Acts as a three-way toggle: pause a playing video, restart a completed one from zero,
     * otherwise play or resume.
     */
    public void startOrPause() {
        if (isPlaying()) {
            pause();
        } else if (isVideoPlayCompleted()) {
            clearCompletedAndPlay();
        } else {
            play();
        }
    }

    /**
     * Unlike play, a video already recorded as complete is left showing its end state rather than
     * restarting, as long as carePlayComplete returns true.
     */
    @Override
    public void autoPlay() {
        if (isPlaying()) {
            return;
        }
        if(carePlayComplete() && PlayWidgetManager.isPlayComplete(mDataSource)){
            keepVideoCompleted();
        }else {
            play();
        }
    }

    /**
     * The current position is saved before pausing so that a later play can seek back to it. The
     * manager is notified even without a player.
     */
    @Override
    public void pause() {
        if (player != null) {
            PlayWidgetManager.putPosition(getVideo(), player.getCurrentPosition());
            player.pause();
        }
        PlayWidgetManager.onPlayWidgetPause(this);
    }

    /**
     * Saves the position like pause, then stops the player and shows the preview again.
     */
    @Override
    public void stop() {
        if (player != null) {
            PlayWidgetManager.putPosition(getVideo(), player.getCurrentPosition());
            player.stop();
        }
        resetWidget();
        PlayWidgetManager.onPlayWidgetPause(this);
    }

    /**
     * Minutes are not wrapped into hours: 125000 ms gives "2:05", and 3700000 ms gives "61:40".
     */
    public static String getFormatTime(long millisSeconds) {
        long seconds = millisSeconds / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        return String.format("%d:%02d", minutes, seconds);
    }

    public void resetWidget() {
        if (getPreviewView() != null) {
            getPreviewView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the source and resets the player. The preview is re-shown only while this view is
     * visible, and the manager is told the widget is no longer playing.
     */
    public void reset() {
        mDataSource = null;
        if(player != null){
            player.reset();
        }
        Log.i(TAG, "reset");
        if (getVisibility() == View.VISIBLE) {
            resetWidget();
        }
        PlayWidgetManager.onPlayWidgetPause(this);
    }

    public void setVideoSizeMode(int videoSizeMode) {
        if (this.videoSizeMode != videoSizeMode) {
            this.videoSizeMode = videoSizeMode;
            requestLayout();
        }
    }

    /**
     * The background drawee is placed at index 0 and the centered texture at index 1, so both sit
     * under any children inflated earlier.
     */
    protected void initSurface() {
        backgroundView = new QBDraweeView(getContext());
        backgroundView.setId(R.id.video_bg);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(backgroundView, 0, params);
        textureView = new TextureView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(textureView, 1, layoutParams);
    }

    public void seekTo(long msec) {
        final QBBasePlayer player = this.player;
        if (player != null) {
            player.seekTo(msec);
        }
    }

    /**
     * Maps a fraction of the duration to milliseconds: 0.25 of 200000 ms seeks to 50000. An
     * unknown or zero duration seeks to 0.
     */
    public void seekTo(float percent) {
        final QBBasePlayer player = this.player;
        if (player != null) {
            long seekMs = player.getDuration() > 0 ? (long)(player.getDuration() * percent) : 0;
            player.seekTo(seekMs);
        }
    }

    public long getCurrentTime() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public long getDuration() {
        final QBBasePlayer player = this.player;
        return player != null ? player.getDuration(): 0;
    }

    /**
     * Keeps the screen on only while the player reports playing; every other state releases the
     * flag.
     */
    private void updatePlayAndPause() {
        if (player != null && player.isPlaying()) {
            onVideoPlay();
        }else {
            onVideoPause();
        }
    }

    /**
     * The first rendered frame is the point where the video can replace the placeholder. The
     * preview is made INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    protected void onFirstFrameRender(){
        Log.i(TAG, "onFirstFrameRender");
        if (textureView.getAlpha() == 0) {
            textureView.setAlpha(1);
        }
        if (getPreviewView() != null) {
            getPreviewView().setVisibility(View.INVISIBLE);
        }
    }
    /**
     * The texture is revealed here only when the player is in STATE_PLAYING, and any error layer
     * is dismissed because playback has resumed.
     */
    protected void onVideoPlay() {
        if (textureView.getAlpha() == 0 && player != null &&
                player.getPlayState() == IQBPlayer.PlayState.STATE_PLAYING) {
            textureView.setAlpha(1);
        }
        if (errorLayout != null && errorLayout.isShow()) {
            errorLayout.dismiss();
        }
        keepScreenOn(true);
    }

    protected void onVideoPause() {
        keepScreenOn(false);
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        startOrPause();
    }

    /**
     * Each view owns one such listener, registered on its player and its control view. Callbacks
     * apply this view's own UI reaction and then forward the same event to every external
     * listener.
     */
    OnMinutiaListener componentListener = new OnMinutiaListener() {
        @Override
        public void onControlLayerVisible(int visibility) {
            super.onControlLayerVisible(visibility);
            for (OnMinutiaListener onMinutiaListener: mOnMinutiaListeners) {
                onMinutiaListener.onControlLayerVisible(visibility);
            }
        }

        @Override
        public void onPositionUpdate(long currentPosition, long duration) {
            super.onPositionUpdate(currentPosition, duration);
            for (OnMinutiaListener onMinutiaListener: mOnMinutiaListeners) {
                onMinutiaListener.onPositionUpdate(currentPosition, duration);
            }
        }

        // External listeners hear about the error before the error layer shows its readable
        // message.
        @Override
        public void onError(IQBPlayException error) {
            for (OnMinutiaListener onMinutiaListener: mOnMinutiaListeners) {
                onMinutiaListener.onError(error);
            }
            if (errorLayout != null) {
                errorLayout.showError(error.getReadableMsg());
            }
        }

        @Override
        public void onPlayStateChanged(IQBPlayer qbPlayer, int oldState, int playbackState) {
            // RESET brings back the placeholder and hides the texture. BUFFERING dismisses a stale
            // error. END records the video as complete and forgets its saved position, so the next
            // play does not resume near the end.
            switch (playbackState) {
                case IQBPlayer.PlayState.STATE_RESET:
                    if (getPreviewView() != null) {
                        getPreviewView().setVisibility(VISIBLE);
                    }
                    textureView.setAlpha(0);
                    break;
                case IQBPlayer.PlayState.STATE_BUFFERING:
                    if (errorLayout != null && errorLayout.isShow()) {
                        errorLayout.dismiss();
                    }
                    break;
                case IQBPlayer.PlayState.STATE_END:
                    PlayWidgetManager.getInstance().markVideoComplete(getVideo());
                    PlayWidgetManager.getInstance().removePosition(getVideo());
                    if (getPreviewView() != null) {
                        getPreviewView().setVisibility(View.VISIBLE);
                    }
                    break;
            }
            // Runs after the switch for every state, so the screen-on flag always follows the
            // latest state.
            updatePlayAndPause();
            for (OnMinutiaListener onMinutiaListener: mOnMinutiaListeners) {
                onMinutiaListener.onPlayStateChanged(qbPlayer, oldState, playbackState);
            }
        }

        @Override
        public void onFirstFrameRendered(IQBPlayer qbPlayer) {
            QBPlayerView.this.onFirstFrameRender();
            for (OnMinutiaListener onMinutiaListener: mOnMinutiaListeners) {
                onMinutiaListener.onFirstFrameRendered(qbPlayer);
            }
        }

        @Override
        public void onVideoSizeChanged(IQBPlayer qbPlayer, int width, int height) {
            for (OnMinutiaListener onMinutiaListener: mOnMinutiaListeners) {
                onMinutiaListener.onVideoSizeChanged(qbPlayer, width, height);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * When isMute() equals the wanted sound flag, the player disagrees with it: wanting sound
     * (true) while muted (true) unmutes. The flag is stored even with no player attached.
     */
    @Override
    public void setSoundsEnable(boolean isSoundsEnable) {
        QBBasePlayer player = this.player;
        if(player != null && player.isMute() == isSoundsEnable){
            player.mute(!isSoundsEnable);
        }
        this.mIsSoundsEnable = isSoundsEnable;
    }

    /**
     * Reused on each visibility check, so no new Rect is created per call.
     */
    Rect rect = new Rect();
    /**
     * Counts as on screen when more than half the measured height is visible: a 600 px view with
     * 301 px visible returns true.
     */
    @Override
    public boolean isDisplayOnScreen() {
        this.getGlobalVisibleRect(rect);
        return rect.bottom - rect.top > getMeasuredHeight() / 2;
    }

    @Override
    public QBBasePlayer getQBPlayer() {
        return player;
    }


    /**
     * A no-op implementation of all three callback interfaces, so callers override only the events
     * they need.
     */
    public static class OnMinutiaListener implements
            IQBPlayer.OnEventListener,
            VideoControlView.ControlVisibilityListener,
            VideoControlView.OnPositionUpdateListener{

        @Override
        public void onControlLayerVisible(int visibility) {

        }

        @Override
        public void onDataSourceChanged(Uri videoUri) {

        }

        @Override
        public void onError(IQBPlayException error) {

        }

        @Override
        public void onPlayStateChanged(IQBPlayer qbPlayer, int oldState, int playbackState) {

        }

        @Override
        public void onVideoSizeChanged(IQBPlayer qbPlayer, int width, int height) {

        }

        @Override
        public void onFirstFrameRendered(IQBPlayer qbPlayer) {

        }

        @Override
        public void onPositionUpdate(long currentPosition, long duration) {

        }
    }

    /**
     * Ignores a listener that is already registered, so it is not notified twice.
     */
    public void addOnMinutiaListener(OnMinutiaListener onMinutiaListener) {
        if(!mOnMinutiaListeners.contains(onMinutiaListener)) {
            mOnMinutiaListeners.add(onMinutiaListener);
        }
    }

    public void removeOnMinutiaListener(OnMinutiaListener onMinutiaListener) {
        mOnMinutiaListeners.remove(onMinutiaListener);
    }

    /**
     * 切换播放器到指定View
     * @param source
     * @param target
     */
    public static void switchPlayerToTarget(QBPlayerView source, QBPlayerView target) {
        target.setVideo(source.getVideo());
        if (source.getAspectRatio() != 0.0f) {
            target.setAspectRatio(source.getAspectRatio());
        }
        final QBBasePlayer player = source.getQBPlayer();
        final boolean isPlaying = source.isPlaying();
        if (player instanceof QBExoPlayer) {
            if (player != null && ExoHelper.isDeviceCanNotSmoothSwitchPlayer() && isPlaying) {
                source.stop();
            }
            target.setPlayer(player, true);
            if (ExoHelper.isDeviceCanNotSmoothSwitchPlayer() && isPlaying) {
                target.play();
            }
            // The target attaches before the source detaches; the source only removes its own
            // listener, so the target's stays registered.
            source.setPlayer(null);
        }else if (player instanceof SimpleQBVideoPlayer) {
            source.stop();
            source.setPlayer(null);
            target.setPlayer(QBPlayerManager.getInstance().getPlayer());
            target.play();
        }else {
            source.setPlayer(null);
            target.setPlayer(QBPlayerManager.getInstance().getPlayer());
        }
    }

    /**
     * Returning false makes setPlayer and autoPlay ignore completion marks, so a finished video
     * plays again instead of showing its end state.
     */
    public boolean carePlayComplete() {
        return true;
    }

    @Override
    public int getPlayerType() {
        return 1;
    }

    /**
     * Returning false makes play start from the player's current position instead of the position
     * saved in PlayWidgetManager.
     */
    public boolean useGlobalPlayPosition() {
        return true;
    }
}
