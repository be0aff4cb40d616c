/*
 * Binds one audio post into a list cell, reusing the inherited text, user and share handling while
 * driving an audio player widget and hiding the share count. On each update the player widget is
 * reset, shown only when the article carries audio, and given the audio URL and a millisecond
 * duration. If the shared AudioPlayerManager already has a position for that URL, the widget is
 * moved there, so a clip that keeps playing while its row is recycled resumes at the right spot.
 * The cell also handles its own anonymous-avatar clicks, and the header shows only the author and
 * the publish time.
 */
package qsbk.app.common.widget.qiuyoucircle;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.adapter.QiuYouCircleAdapter;
import qsbk.app.business.share.ShareUtils;
import qsbk.app.im.TimeUtils;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.qycircle.audiotreehole.media.AudioPlayerManager;
import qsbk.app.qycircle.audiotreehole.widget.AudioPlayPublishView;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.Md5;
import qsbk.app.utils.ToastAndDialog;

/**
 * <h1>音频CellView</h1>
 */
public class AudioCell extends NormalCell implements BaseUserCell.AnonymousClickListener {
    private static final String TAG = "qsbk.audio";
    /**
     * Assigned in onCreate, so it is null until then; pauseAudio checks for this.
     */
    public AudioPlayPublishView audioPlayView;

    public AudioCell(ShareUtils.OnCircleShareStartListener shareStartListener, QiuYouCircleAdapter.OnNeedLoginListener needLoginListener) {
        super(shareStartListener, needLoginListener);
    }

    public AudioCell(ShareUtils.OnCircleShareStartListener shareStartListener, QiuYouCircleAdapter.OnNeedLoginListener needLoginListener, boolean left) {
        super(shareStartListener, needLoginListener, left);
    }

    public AudioCell(ShareUtils.OnCircleShareStartListener shareStartListener, QiuYouCircleAdapter.OnNeedLoginListener listener, boolean left, boolean showArticleType) {
        super(shareStartListener, listener, left, showArticleType);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "[AudioCell]onCreate()，content：" + (circleArticle == null ? "" : circleArticle.content));
        audioPlayView = findViewById(R.id.sound_audio_id);
        // The cell is its own anonymous-click handler, so avatar taps reach onClick below instead
        // of opening a profile.
        setAnonymousClickListener(this);
        TextView shareCount = this.shareCount;
        shareCount.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(shareCount, View.GONE);
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // The instanceof test is false for null, so a cell without an item keeps its old player
        // state.
        if(!(getItem() instanceof CircleArticle)) {
            return;
        }

        LogUtil.d(TAG, "[AudioCell] " + getPosition() + " onUpdate()，content：" + (circleArticle == null ? "" : circleArticle.content));
        // Reset before re-binding so a recycled cell does not keep the previous article's source
        // or progress.
        audioPlayView.reset();
        initAudioPlayView(getItem());
    }

    private void initAudioPlayView(CircleArticle circleArticle) {
        // Hide first, so an article without audio leaves the widget gone.
        audioPlayView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(audioPlayView, View.GONE);
        if (circleArticle != null && circleArticle.audio != null) {
            audioPlayView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(audioPlayView, View.VISIBLE);
            // The URL tag lets other code match this view to the clip being played.
            audioPlayView.setTag(circleArticle.audio.url);

            //audio的的duration为float，精度0.001，audioPlayView的duration为毫秒，为方便计算进度，只支持整数
            long duration = Math.round(circleArticle.audio.duration * 1000);

            // Setting a new source while playing would interrupt playback, so the source and
            // duration are only set when the widget is idle.
            if (!audioPlayView.isPlaying()) {
                LogUtil.w(TAG, "[AudioCell] " + getPosition() + " initAudioPlayView setDataSourceAndDuration 是否在播放: " + audioPlayView.isPlaying() + "，content：" + circleArticle.content + " ,dataSource: " + circleArticle.audio.url);
                audioPlayView.setDataSourceAndDuration(circleArticle.audio.url, duration);

            }

            // A negative result means the manager has no position for this URL; zero or more means
            // it does, for example 4200 moves the widget to 4.2 s.
            int currentPosition = AudioPlayerManager.getInstance(getContext()).getCurrentPosition(circleArticle.audio.url);
            if (currentPosition >= 0) {
                audioPlayView.seekMode(currentPosition);
                LogUtil.w(TAG, "[AudioCell] " + getPosition() + " initAudioPlayView() 当前正在播放，seekTo: " + currentPosition
                        + "，content：" + circleArticle.content + " ,dataSource: " + circleArticle.audio.url);
            }
        } else {
            LogUtil.w(TAG, "[AudioCell] " + getPosition() + "，initAudioPlayView circleArticle.audio为null，content：" + circleArticle.content);
        }
    }
    //重写，只显示发布时间和文章作者
    @Override
    protected void updateUserInfo() {
        CircleArticle article = getItem();
        // Without a user the header keeps whatever the superclass set.
        if (article.user != null) {
            userInfoLayout.setSwitch(
                    userInfoLayout.getSwitch()
                            .user(article.user)
                            .ignoreAnonymous(true)
                            .title(false)
                            .showTitleOnDesc(false)
                            .descPrefix(TimeUtils.getFormattingTimeStr(article.createAt * 1000L))
                            .genderAge(true)
            );
        }
    }
    @Override
    public int getContentMaxLine() {
        return 6;
    }


    private String getTag(CircleArticle article) {
        if (article == null) {
            return "";
        }
        if (article.audio != null && article.audio.url != null) {
            return Md5.MD5(article.audio.url);
        }
        return "";
    }

    @Override
    public CircleArticle getItem() {
        return (CircleArticle) super.getItem();
    }

    @Override
    public void onClick(View v, CircleArticle article) {
        // Audio posts block opening other users' pages and only show this negative toast.
        ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "树洞不能查看别人的主页哦", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns an empty string when there is no item or no audio, so callers can compare sources
     * without a null check on the article; the URL itself is returned as stored.
     */
    public String getDataSource() {
        if (getItem() == null) {
            return "";
        }
        CircleArticle circleArticle = getItem();
        if (circleArticle == null || circleArticle.audio == null) {
            return "";
        }
        return circleArticle.audio.url;
    }

    /**
     * Safe to call before onCreate because of the null check.
     */
    public void pauseAudio() {
        if (audioPlayView != null) {
            audioPlayView.pause();
        }
    }
}
