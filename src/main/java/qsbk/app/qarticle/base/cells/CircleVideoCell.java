/*
 * Binds one circle article holding a video into a list cell, showing author, a fixed type label,
 * linked content text, a video player and a "more videos" link. onCreate inflates the layout once
 * and caches the child views; onUpdate is then called per article and rewrites every view and
 * listener, so state from a previous article never leaks through. Topic and mention links in the
 * text mark the text view with a tag, and the content click listener reads and clears that tag so
 * a link tap does not also open the article. start and stop let the list drive playback of the
 * cached player.
 */
package qsbk.app.qarticle.base.cells;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.business.media.video.CircleListVideoOverlay;
import qsbk.app.business.media.video.QBPlayerView;
import qsbk.app.business.media.video.QiuyouCircleVideoLoopStatistics;
import qsbk.app.common.widget.BaseCell;
import qsbk.app.common.widget.RoundedDrawable;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.im.GroupConversationActivity;
import qsbk.app.im.IMChatMsgSource;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.image.ImageSizeHelper;
import qsbk.app.me.userhome.UserHomeActivity;
import qsbk.app.model.me.UserInfo;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.qarticle.detail.SingleArticleAdapter;
import qsbk.app.qarticle.detail.slide.SlideActivity;
import qsbk.app.qycircle.base.QiuyouCircleFragment;
import qsbk.app.qycircle.detail.CircleArticleActivity;
import qsbk.app.qycircle.detail.CircleTopicActivity;
import qsbk.app.qycircle.detail.VideoImmersionCircleActivity;
import qsbk.app.utils.CommonCodeUtils;
import qsbk.app.utils.QbImageHelper;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.Util;

public class CircleVideoCell extends BaseCell  {
    public static final String TAG = CircleVideoCell.class.getSimpleName();
    /**
     * Refreshed from getItem() in both onCreate and onUpdate; click handlers read it later, so
     * they act on whichever article was bound last.
     */
    public CircleArticle article;
    private SimpleDraweeView userIcon;
    private TextView userName;
    private TextView type;
    private TextView contentView;
    /**
     * Public so list code can reach the player directly; it is created once in onCreate and reused
     * across updates.
     */
    public QBPlayerView player;
    public RelativeLayout contentLayout;
    private TextView more;

    @Override
    public void onUpdate() {
        // Re-read on every update because the same cell is rebound to different items.
        article = getItem();
        if (article.isVideoArticle()) {
            // Counted only for articles the model reports as video articles; runs on every bind,
            // so rebinding the same article counts again.
            QiuyouCircleVideoLoopStatistics.getInstance().loopBatch(article.id, 1, 0);
        }
        // Clears any jewelry left from the previously bound article before the author branch
        // decides what to show.
        CommonCodeUtils.showAvatarJewelry(userIcon, (UserInfo) null);
        if (!article.user.isAnonymous()) {
            String thumbUrl = QbImageHelper.absoluteUrlOfMediumUserIcon(article.user);
            if (TextUtils.isEmpty(thumbUrl)) {
                userIcon.setImageResource(UIHelper.getDefaultAvatar());
            } else {
                displayAvatar(userIcon, thumbUrl);
            }
            userName.setText(article.user.userName);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The author's own profile opens in the self view; for everyone else a chat
                    // source is attached so the profile knows where the visit came from.
                    if (QsbkApp.isUserLogin()
                            && TextUtils.equals(QsbkApp.getLoginUserInfo().userId,
                            article.user.userId)) {
                        UserHomeActivity.launch(v.getContext(), UserHomeActivity.FANS_ORIGINS[1]);
                    } else {
                        IMChatMsgSource source = new IMChatMsgSource(8, article.user.userId, "来自动态");
                        UserHomeActivity.launch(v.getContext(), article.user.userId, UserHomeActivity.FANS_ORIGINS[1], source);
                    }
                }
            };
            userIcon.setOnClickListener(clickListener);
            userName.setOnClickListener(clickListener);
            CommonCodeUtils.showAvatarJewelry(userIcon, article.user);
        } else {
            Drawable background = userIcon.getResources().getDrawable(UIHelper.getIconRssAnonymousUser());
            Drawable roundedDrawable =
                    RoundedDrawable.fromDrawable(background);

            userIcon.setImageDrawable(roundedDrawable);
            userName.setText("匿名用户");
            userIcon.setOnClickListener(null);
            userName.setOnClickListener(null);
        }

        type.setText("动态");
        // The icon resource is chosen per bind, so a theme change takes effect on the next update.
        type.setCompoundDrawablesWithIntrinsicBounds(
                getContext().getResources().getDrawable(UIHelper.isNightTheme() ? R.drawable.qiushi_circle_video_night : R.drawable.qiushi_circle_video), null, null, null);
        type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Context context = v.getContext();
                // Unwraps one ContextWrapper layer when the context is not already a MainActivity.
                // Only a MainActivity host switches tabs; any other host does nothing.
                if (!(context instanceof MainActivity) && context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (context instanceof MainActivity) {
                    ((MainActivity) context).goTab("tab_qiuyoucircle");
                }
            }
        });
        more.setText("查看更多视频");
        more.setCompoundDrawablesWithIntrinsicBounds(
                getContext().getResources().getDrawable(UIHelper.isNightTheme() ? R.drawable.live_arrow_night : R.drawable.live_arrow), null, null, null);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Context context = v.getContext();
                // Resolves the hosting activity from the view; only a MainActivity or a
                // SlideActivity host reacts, any other host ignores the tap.
                context = Util.getActivityOrContext(v);
                if (context instanceof MainActivity) {
                    final MainActivity activity = (MainActivity) context;
                    activity.goTab("tab_qiuyoucircle");
                    // The fragment is read right after the tab switch, but gotoCircleVideo is
                    // posted to the view's queue so it runs after the current click handling
                    // finishes.
                    final Fragment circleFragment = activity.getCurrentFragment();
                    more.post(new Runnable() {
                        @Override
                        public void run() {
                            if (circleFragment != null && circleFragment instanceof QiuyouCircleFragment) {
                                QiuyouCircleFragment fragment = (QiuyouCircleFragment) circleFragment;
                                fragment.gotoCircleVideo();
                            }
                        }
                    });
                }
                // Inside the slide viewer the cell cannot switch tabs itself, so it sets a result
                // code and closes the activity, leaving the caller to act on it.
                if (context instanceof SlideActivity) {
                    SlideActivity activity = (SlideActivity) context;
                    activity.setResult(10088);
                    activity.finish();
                }
            }
        });
        // Spans are built only when there is a topic or at least one mention; otherwise the plain
        // branch below resets the text.
        if (article.topic != null || (article.atInfoTexts != null && article.atInfoTexts.size() > 0)) {
            SpannableString spannableString = new SpannableString(article.content);
            if (article.topic != null) {
                // indexOf finds only the first occurrence, so a topic repeated in the text is
                // coloured and linked once; if it is absent (-1) nothing is styled.
                final int start = article.content.indexOf(article.topic.content);
                if (start != -1) {
                    int end = start + article.topic.content.length();
                    spannableString.setSpan(new ForegroundColorSpan(UIHelper.getTopicLinkColor()),
                            start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Inside the topic page itself the topic is coloured but not made clickable,
                    // avoiding a link back to the same page.
                    if (!(getContext() instanceof CircleTopicActivity)) {
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                VdsAgent.onClick(this, widget);
                                // A "Test" tag consumes one click: it is cleared and the span does
                                // nothing.
                                if (widget.getTag() != null && ((String) widget.getTag()).equals("Test")) {
                                    widget.setTag(null);
                                    return;
                                }
                                // When this tag is set, the content view's own click listener sees
                                // a non-null tag and skips opening the article.
                                if (SingleArticleAdapter.shouldSetTagWhenSetClickSpanForTextView())
                                    widget.setTag("tag");
                                CircleTopicActivity.launch(Util.getActivityOrContext(widget), article.topic, -1);

                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(false);
                            }
                        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The movement method is needed for ClickableSpan taps to be delivered; it
                        // is set only when a clickable span is actually added.
                        contentView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            }
            if (article.atInfoTexts != null && article.atInfoTexts.size() > 0) {
                // Every occurrence of each mention is styled, unlike the topic; e.g. "@amy"
                // appearing twice in the content yields two clickable ranges.
                for (int i = 0; i < article.atInfoTexts.size(); ++i) {
                    final GroupConversationActivity.AtInfo atInfo = article.atInfoTexts.get(i);
                    String reg = "@" + atInfo.name;
                    try {
                        // match the mention literally, not as a regular expression
                        Pattern pattern = Pattern.compile(Pattern.quote(reg));
                        Matcher matcher = pattern.matcher(article.content);
                        while (matcher.find()) {
                            int startPos = matcher.start(0);
                            int endPos = matcher.end(0);
                            spannableString.setSpan(new ForegroundColorSpan(UIHelper.getTopicLinkColor()),
                                    startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (!(getContext() instanceof CircleTopicActivity)) {
                                // As with the topic, mentions become clickable only outside the
                                // topic page.
                                spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        VdsAgent.onClick(this, widget);
                                        if (widget.getTag() != null && ((String) widget.getTag()).equals("Test")) {
                                            widget.setTag(null);
                                            return;
                                        }
                                        if (SingleArticleAdapter.shouldSetTagWhenSetClickSpanForTextView())
                                            widget.setTag("tag");
                                        // Unlike the topic span, a mention click always leaves a
                                        // tag, guaranteeing the content listener suppresses the
                                        // article launch for this tap.
                                        if (widget.getTag() == null)
                                            widget.setTag("click");
                                        // The article id is passed as the chat source so the
                                        // profile links back to this post.
                                        IMChatMsgSource source = new IMChatMsgSource(8, atInfo.uid, article.id);
                                        UserHomeActivity.launch(widget.getContext(), atInfo.uid, UserHomeActivity.FANS_ORIGINS[0], source);
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        ds.setUnderlineText(false);
                                    }
                                }, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                            }
                        }
                    } catch (PatternSyntaxException e) {
                    }
                }
            }
            contentView.setText(spannableString);
        } else {
            // Drops any LinkMovementMethod left by an earlier bind, so plain text behaves like
            // ordinary text.
            contentView.setMovementMethod(null);
            contentView.setText(article.content);
        }
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A non-null tag means a span just handled this tap; the tag is cleared and the
                // article is not opened, so the next plain tap works normally.
                if (v.getTag() != null) {
                    v.setTag(null);
                    return;
                }
                // getItem() is read at click time, so it opens the article currently bound rather
                // than one captured earlier.
                CircleArticleActivity.launch(v.getContext(), getItem(), false);
            }
        });
        if (article.video != null) {
            player.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(player, View.VISIBLE);
            player.setVideo(article.video.highUrl);
            // Width over height, per the sizing below; wide videos (ratio >= 1) use a different
            // size mode from tall ones.
            float ratio = article.video.getAspectRatio();
            player.setAspectRatio(ratio);
            int[] pixs = ImageSizeHelper.getVideoWidthHeightMaxPix();
            int width = pixs[0];
            // Wide videos keep full width and scale height, e.g. max width 1080 with ratio 1.5
            // gives 720; tall videos are capped at a square, so ratio 0.75 still gives 1080.
            int height = ratio >= 1 ? (int) (pixs[0] / ratio) : width;
            player.setVideoSizeMode(ratio >= 1 ? 3 : 2);
            player.setMaxHeight(height);
            // The cover image is sized like the video, and loaded only when the preview view is a
            // drawee, requested at half the screen width in both dimensions.
            player.setPreviewSizeAsVideo(true);
            View preview = player.getPreviewView();
            if (preview instanceof SimpleDraweeView) {
                FrescoImageloader.displayImage(player.getPreviewView(),
                        article.video.picUrl,
                        null,
                        false,
                        UIHelper.getScreenWidth() / 2,
                        UIHelper.getScreenWidth() / 2);
            }
            View view = player.findViewById(R.id.video_bg);
            if (view != null) {
                view.setBackgroundColor(Color.BLACK);
            }
        } else {
            // Without a video the player is hidden and reset, so playback from a previous article
            // stops.
            player.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(player, View.GONE);
            player.reset();
        }
        getCellView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                CircleVideoCell.this.onClick();
            }
        });
    }

    @Override
    public void onClick() {
        // Opens the article detail for the bound item; the whole cell view forwards taps here.
        CircleArticleActivity.launch(getContext(), getItem(), false);
    }

    @Override
    public CircleArticle getItem() {
        return (CircleArticle) super.getItem();
    }

    @Override
    public void onCreate() {
        // Runs once per cell: inflates the layout and caches views that onUpdate later fills.
        LogUtils.i(TAG, getClass().getSimpleName() + " onCreate()");
        setCellView(R.layout.qiushi_circle_video);
        article = getItem();
        userIcon = findViewById(R.id.userIcon);
        userName = findViewById(R.id.userName);
        type = findViewById(R.id.type);
        contentView = findViewById(R.id.content);
        player = findViewById(R.id.videoView);
        more = findViewById(R.id.more_video);
        contentLayout = findViewById(R.id.imageLayout);
        ProgressBar progressBar = findViewById(R.id.video_progress);
        View mask = findViewById(R.id.layerMask);
        // The result is discarded; the play button lookup has no effect here.
        findViewById(R.id.play_video);
        // The mask layer is always hidden for this cell type.
        mask.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mask, View.GONE);
        player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Passes the player's current position so the full-screen view can continue from
                // where list playback is.
                VideoImmersionCircleActivity.launch(getContext(),getItem(),player.getCurrentTime(),true);
            }
        });

        CircleListVideoOverlay overlay = findViewById(R.id.overlay);
        // The overlay may be absent from the layout, so the replay hook is attached only when
        // present.
        if (overlay != null) {
            overlay.setOnOverLayClickListener(new CircleListVideoOverlay.OnRetryListener() {
                @Override
                public void onReplayClick() {
                    player.play();
                }
            });
        }
    }

    /**
     * Starts the shared player for whatever video was last bound by onUpdate.
     */
    public void start(){
        player.play();
    }
    /**
     * Resets the player rather than pausing, so a later start plays again via play().
     */
    public void stop(){
        player.reset();
    }
}
