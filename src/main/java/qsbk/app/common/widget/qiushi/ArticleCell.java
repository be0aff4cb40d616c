/*
 * Binds one Article to a recycled row of an article feed and routes the row's taps to votes,
 * comments, sharing, follow requests, feedback dialogs, image viewers and video screens. The
 * constructor stores the host activity, the list, the data list and the vote prefix. onCreate
 * looks up every child view once and wires the video overlay, and onUpdate is then run for each
 * item: it reads getItem() into the article field and calls the init* methods in a fixed order.
 * hasCut is shared between initContent, withSuffixSpan and the double-click handler, and together
 * they toggle the text between clipped and fully expanded. List positions are turned into ListView
 * positions by adding the header count.
 */
package qsbk.app.common.widget.qiushi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.imagepipeline.request.BasePostprocessor;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.NewImageViewer;
import qsbk.app.activity.VideoImmersionActivity2;
import qsbk.app.activity.base.BaseArticleListViewFragment;
import qsbk.app.business.abtest.ArticleActionStater;
import qsbk.app.business.event.EventWindowActivity;
import qsbk.app.business.media.video.QiushiListPlayerView2;
import qsbk.app.business.media.video.QiushiListVideoOverlay;
import qsbk.app.business.media.video.stat.StatWorker;
import qsbk.app.business.quickcomment.QuickCommentManager;
import qsbk.app.business.service.VoteManager;
import qsbk.app.business.share.ShareUtils;
import qsbk.app.business.share.shared.RelationshipUtil;
import qsbk.app.business.ticker.TickerView;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.http.HttpTask;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.report.ClickReportManager;
import qsbk.app.common.widget.AspectRatioImageView;
import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.common.widget.BetterLinkMovementMethod;
import qsbk.app.common.widget.GifVideoPlayerView2;
import qsbk.app.common.widget.ObservableTextView;
import qsbk.app.common.widget.QBImageView;
import qsbk.app.common.widget.QiushiImageLayout;
import qsbk.app.common.widget.QiushiTopicImageSpan;
import qsbk.app.common.widget.RadiusBackgroundSpan;
import qsbk.app.common.widget.RoundedDrawable;
import qsbk.app.common.widget.SupportOrNotView;
import qsbk.app.common.widget.UserInfoLayout;
import qsbk.app.common.widget.button.LoadingButton;
import qsbk.app.core.AsyncTask;
import qsbk.app.im.RelationshipCacheMgr;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.me.userhome.UserHomeActivity;
import qsbk.app.me.userhome.edit.InfoCompleteActivity;
import qsbk.app.model.ShareExtraData;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.common.Relationship;
import qsbk.app.model.me.BaseUserInfo;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.model.qarticle.Vote;
import qsbk.app.qarticle.base.widget.HotCommentContainer;
import qsbk.app.qarticle.detail.SingleArticle;
import qsbk.app.qarticle.detail.slide.SlideActivity;
import qsbk.app.qarticle.topic.QiushiTopicActivity;
import qsbk.app.utils.CommonCodeUtils;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.QbImageHelper;
import qsbk.app.utils.QiushiArticleBus;
import qsbk.app.utils.RemarkManager;
import qsbk.app.utils.Statistic;
import qsbk.app.utils.TimeDelta;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.UserClickDelegate;
import qsbk.app.utils.UserInfoClickListener;
import qsbk.app.utils.Util;
import qsbk.app.utils.VideoLoadConfig;

/**
 * Holds the row's view references and the article it currently shows; the same instance is rebound
 * to different items, so every onUpdate pass must set or reset all view state it touches.
 */
public class ArticleCell extends BaseRecyclerCell {
    /**
     * Used as a tag on shareLayout when the article is in QsbkApp.allCollection, and passed to
     * vote() by every vote path.
     */
    public static final String STATE_ACTIVE = "active";
    /**
     * The shareLayout tag when the article is not in QsbkApp.allCollection.
     */
    public static final String STATE_ENABLE = "enable";
    public static final String TAG = ArticleCell.class.getSimpleName();
    /**
     * Replaced on each onUpdate from getItem(), and read by the listeners when they fire, so a tap
     * always acts on the item most recently bound.
     */
    public Article article;

    /**
     * The list handed in by the owner; the hot-comment tap publishes it through
     * QsbkApp.currentDataSource so the detail screen can find the selected item.
     */
    protected ArrayList _dataSource;
    protected Activity _mContext;
    protected ListView _mListView;
    public TextView shareCount;
    public SupportOrNotView supportOrNotView;
    public ObservableTextView content;
    public UserInfoLayout userInfoLayout;
    public View comment, shareLayout;
    private FrameLayout contentLayout;
    public TextView tagContent;
    public LoadingButton follow;
    public HotCommentContainer hotCommentContainer;
    public TextView hotComment;
    public ImageView hotCommentImage;
    public ImageView hotCommentLabel;
    public QiushiImageLayout qiushiImageLayout;
    public GifVideoPlayerView2 gIfVideoPlayerView;
    public View divider;
    public ImageView eventView;
    /**
     * Prefix for the vote point string built in vote(); the constructor replaces it with its ID
     * argument.
     */
    private String mVotePoint = "UNKOWN";
    /**
     * True only while the text shown is a clipped version built by withSuffixSpan; initContent
     * resets it to false, and the double-click handler reads it to choose between expanding and
     * collapsing.
     */
    private boolean hasCut = false;
    /**
     * Maximum visible lines for text-only ("word") articles; other formats get
     * OTHER_MAX_LINE_COUNT, as chosen by getContentMaxLine().
     */
    protected static final int WORD_MAX_LINE_COUNT = 9;
    protected static final int OTHER_MAX_LINE_COUNT = 4;
    private Context mContext;
    public View quickCommentContainer, quickComment;

    public ImageView quickCommentAvatar, unlikeView;
    /**
     * Label sent with every click report and share; it stays null until setFragmentName is called,
     * independent of the scenario derived in the constructor.
     */
    private String curFragmentName;
    public View mediaLayout;
    /**
     * Statistic name derived from the fragment name; onCreate hands it to the video StatWorker,
     * and vote() passes it to VoteManager.
     */
    private String scenario;
    public TextView commentCount;
    public AspectRatioImageView videoPreView;

    public QiushiListPlayerView2 videoPlayer;
    public QiushiListVideoOverlay overlay;
    private StatWorker videoStatWorker;

    /**
     * ID becomes the vote-point prefix and fragmentName is mapped to the statistic scenario;
     * listView may be null, and the click handlers that use it check for that first.
     */
    public ArticleCell(Activity context, String ID, ListView listView, ArrayList dataSource, String fragmentName) {
        bindActivity(context);
        setVotePoint(ID);
        _mListView = listView;
        _dataSource = dataSource;
        scenario = Statistic.getTransName(fragmentName);
    }

    public void bindActivity(Activity activity) {
        _mContext = activity;
    }

    public void setVotePoint(String votePoint) {
        this.mVotePoint = votePoint;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps the cell's own context separately from _mContext, which is the activity used for
        // dialogs, launches and resources.
        mContext = getContext();

        follow = findViewById(R.id.follow);
        contentLayout = findViewById(R.id.contentLayout);
        content = findViewById(R.id.content);
        comment = findViewById(R.id.comment);
        videoPreView = findViewById(R.id.video_preview);
        commentCount = findViewById(R.id.comment_count);
        shareCount = findViewById(R.id.share_count);
        supportOrNotView = findViewById(R.id.support_or_not);
        shareLayout = findViewById(R.id.share);
        userInfoLayout = findViewById(R.id.userInfo);
        qiushiImageLayout = findViewById(R.id.qiushi_image_layout);
        gIfVideoPlayerView = findViewById(R.id.qiushi_gif_player);
        hotCommentContainer = findViewById(R.id.hot_comment_container);
        hotComment = findViewById(R.id.hot_comment);
        hotCommentLabel = findViewById(R.id.hot_comment_label);
        hotCommentImage = findViewById(R.id.hot_comment_img);
        divider = findViewById(R.id.divider);

        // video begin
        videoStatWorker = new StatWorker(scenario);
        videoPlayer = findViewById(R.id.playerview);
        videoPlayer.addOnMinutiaListener(videoStatWorker);
        overlay = videoPlayer.findViewById(R.id.overlay);
        // The overlay is looked up inside the player and may be absent from the layout, so its
        // click callbacks are only wired when it exists.
        if (overlay != null) {
            overlay.setOnOverLayClickListener(new QiushiListVideoOverlay.OnOverLayClickListener() {
                @Override
                public void onReplayClick() {
                    // Restarts the same player in place rather than opening another screen, then
                    // reports the replay tap.
                    videoPlayer.play();
                    reporeClick("cRepeat");
                }

                @Override
                public void onWxClick() {
                    // Each share button calls ShareUtils.doShare with its own numeric channel code
                    // (4 here, 8 and 3 below), the current article and the fragment name wrapped
                    // in ShareExtraData.
                    ShareUtils.doShare(4, _mContext, null, article, null, new ShareExtraData(curFragmentName));
                }

                @Override
                public void onPyqClick() {
                    ShareUtils.doShare(8, _mContext, null, article, null, new ShareExtraData(curFragmentName));

                }

                @Override
                public void onQQClick() {
                    ShareUtils.doShare(3, _mContext, null, article, null, new ShareExtraData(curFragmentName));
                }
            });
        }
        mediaLayout = findViewById(R.id.media_layout);
        // video end
        eventView = findViewById(R.id.event);
        unlikeView = findViewById(R.id.unlike);

        // 快速评论
        quickCommentContainer = findViewById(R.id.quick_comment_container);
        quickComment = findViewById(R.id.quick_comment);
        quickCommentAvatar = findViewById(R.id.quick_comment_avatar);
    }

    @Override
    public void onUpdate() {
        article = (Article) getItem();
        // Rounds the media area's corners by 5dp, converted to pixels for the device density.
        UIHelper.setCornerAfterLollipop(mediaLayout, UIHelper.dip2px(_mContext, 5));
        // Clears any color filter left on the preview image from the item this recycled view
        // showed before.
        videoPreView.setColorFilter(null);
        // The line limit must be set before initArticleContent fills the text, because the
        // overflow detection in initContent works against this limit: 9 lines for "word", 4
        // otherwise.
        content.setMaxLines(getContentMaxLine());
        // Text-only articles hide the whole media block; every other format shows it, and
        // initImage then decides which media view inside it is visible.
        int mediaVisibility = TextUtils.equals(article.format, "word") ? View.GONE : View.VISIBLE;
        mediaLayout.setVisibility(mediaVisibility);
        VdsAgent.onSetViewVisibility(mediaLayout, mediaVisibility);

        // Times initArticleContent and logs how long binding the content took.
        TimeDelta delta = new TimeDelta();
        initArticleContent(article);
        Log.d(getClass().getSimpleName(), "article initArticleContent use time:" + delta.getDelta());

        // The count view inside the vote widget; both vote callbacks refresh it with the new
        // display count right after changing the article's counters.
        final TickerView supportCountView = supportOrNotView.findViewById(R.id.support_count);

        supportOrNotView.setOnSupportListener(new SupportOrNotView.OnSupportListener() {

            @Override
            public void onSupportSelect(View view, boolean rollbackUnsupport) {
                // Reports the action, bumps the local counters, sends the vote and then pushes the
                // changed article to QiushiArticleBus so other screens showing it can update.
                ArticleActionStater.getInstance().statAction("Vote_Up", article.getStatType());
                article.vote_up++;
                if (rollbackUnsupport) {
                    article.vote_down++;
                }
                vote(position, "up", article, STATE_ACTIVE);
                UIHelper.setSupportText(supportCountView, article.getDisplayLaugth(), true);

                QiushiArticleBus.updateArticle(article, _mContext);
            }

            @Override
            public void onUnSupportSelect(View view, boolean rollbackSupport) {
                article.vote_down--;
                if (rollbackSupport) {
                    article.vote_up--;
                    // When an earlier up-vote is rolled back the up count is lowered, and it is
                    // clamped at 0 twice so that it never shows a negative value.
                    article.vote_up = Math.max(article.vote_up, 0);
                }
                article.vote_up = Math.max(0, article.vote_up);
                vote(position, "dn", article, STATE_ACTIVE);
                UIHelper.setSupportText(supportCountView, article.getDisplayLaugth(), true);

                QiushiArticleBus.updateArticle(article, _mContext);
            }
        });

        // Clears the selected state that may remain from a previous item in this recycled view.
        comment.setSelected(false);
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                ArticleActionStater.getInstance().statAction("Comment", article.getStatType());
                if (_mListView != null) {
                    // Records which article should open with the keyboard shown before the item
                    // click is forwarded to the list.
                    SlideActivity.showKeyboardArticleId = article.id;

                    // Marks the forwarded click as coming from the comment button; a plain tap on
                    // the text clears this tag through setListViewTag(null).
                    setListViewTag(true);
                    // Reuses the list's own item-click listener with a ListView position, which
                    // counts header views: adapter position 3 with one header becomes 4.
                    _mListView.getOnItemClickListener().onItemClick(_mListView, getCellView(), position + _mListView.getHeaderViewsCount(),
                            position + _mListView.getHeaderViewsCount());
                    reporeClick("cComment");
                }
            }
        });

        // 快速评论
        if (quickCommentContainer != null) {
            // The quick-comment bar is shown only for articles QuickCommentManager says need it;
            // the avatar is still loaded either way.
            int quickCommentVisibility = QuickCommentManager.getInstance().needShow(article.id) ? View.VISIBLE : View.GONE;
            quickCommentContainer.setVisibility(quickCommentVisibility);
            VdsAgent.onSetViewVisibility(quickCommentContainer, quickCommentVisibility);
            if (QsbkApp.isUserLogin()) {
                loadAvatar(QsbkApp.getLoginUserInfo(), quickCommentAvatar);
            } else {
                // Logged-out users see a default avatar wrapped in RoundedDrawable, so it matches
                // the rounded look of a loaded user avatar.
                Drawable drawable = RoundedDrawable.fromDrawable(quickCommentAvatar.getResources().getDrawable(R.drawable.default_avatar_tuotuo));
                quickCommentAvatar.setImageDrawable(drawable);
            }
            quickComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Only posts an RxBus event with the article; whoever listens for that tag
                    // shows or hides the input box.
                    showOrHideInput(article);
                    reporeClick("cBox");
                }
            });
        }

        shareLayout.setSelected(false);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (_mListView != null) {
                    // hand over to the list's long-click handler
                    _mListView.getOnItemLongClickListener().onItemLongClick(_mListView, getCellView(), position + _mListView.getHeaderViewsCount(),
                            position + _mListView.getHeaderViewsCount());
                    reporeClick("cShare");
                }
            }
        });

        if (hotCommentContainer != null) {
            hotCommentContainer.setOnCommentContentClickListener(new HotCommentContainer.OnCommentContentClickListener() {
                @Override
                public void onCommentContentClick(Comment comment) {
                    // The intent only carries the scroll flag; the list and the selected index go
                    // to the detail screen through these static QsbkApp fields, so both are set
                    // before startActivity.
                    QsbkApp.currentDataSource = _dataSource;
                    QsbkApp.currentSelectItem = position;
                    Intent intent = new Intent(_mContext, SingleArticle.class);
                    intent.putExtra("scroll_to_comment", true);
                    _mContext.startActivity(intent);
                    reporeClick("cBottom");
                }
            });

            // Own quick comments come from QuickCommentManager, while the hot comment comes from
            // the article itself; the container is shown when either one exists.
            ArrayList<Comment> ownComments = QuickCommentManager.getInstance().getOwnComments(article.id);
            hotCommentContainer.setArticle(article);
            if ((ownComments != null && ownComments.size() > 0) || article.hotComment != null) {
                hotCommentContainer.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(hotCommentContainer, View.VISIBLE);
                // canShowOwnComment is a hook that returns true here; a subclass can return false
                // to keep own comments hidden while the hot comment still shows.
                if (ownComments != null && ownComments.size() > 0 && canShowOwnComment()) {
                    hotCommentContainer.setOwnComment(ownComments);
                } else {
                    hotCommentContainer.setOwnComment(null);
                }
                if (article.hotComment != null) {
                    hotCommentContainer.setHotComment(article.hotComment);
                } else {
                    hotCommentContainer.setHotComment(null);
                }
            } else {
                // Both comments are cleared even when the container is hidden, so a recycled view
                // never keeps data from an earlier item.
                hotCommentContainer.setHotComment(null);
                hotCommentContainer.setOwnComment(null);
                hotCommentContainer.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(hotCommentContainer, View.GONE);
            }
        }
        // The feedback listener is wrapped in LoginPermissionClickDelegate, so the dialog logic
        // below runs through that delegate rather than directly.
        unlikeView.setOnClickListener(new LoginPermissionClickDelegate(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                reporeClick("cCross");
                // A remark set for the author replaces the user name in the "dislike this person"
                // item; when the remark is empty the user name is used.
                String remark = RemarkManager.getRemark(article.user.userId);
                if (article.hasQiushiTopic()) {
                    String[] items;
                    // The item list varies with the case: anonymous topic posts get 2 items, named
                    // topic posts 3, anonymous plain posts 1 and named plain posts 2. The switch
                    // indexes must match these positions.
                    if (article.anonymous) {
                        items = new String[]{"糗事不好笑",
                                String.format("不喜欢爆社 #%s", article.qiushiTopic.content)};
                    } else {
                        items = new String[]{"糗事不好笑",
                                String.format("不喜欢爆社 #%s", article.qiushiTopic.content),
                                String.format("不喜欢 %s 的糗事", TextUtils.isEmpty(remark) ? article.user.userName : remark)};
                    }

                    android.support.v7.app.AlertDialog dialog = new AlertDialog.Builder(_mContext)
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    // 0 sends a down vote, 1 sends the topic dislike request and 2
                                    // sends the author dislike request; any choice then shows the
                                    // same toast.
                                    switch (which) {
                                        case 0: //糗事不好笑
                                            vote(position, "dn", article, STATE_ACTIVE);
                                            break;
                                        case 1: //不喜欢爆社
                                            unlikeQiushiTopic(article);
                                            break;
                                        case 2: //不喜欢某人
                                            unlikePeople(article);
                                            break;
                                    }
                                    ToastAndDialog.makeText(_mContext, "收到你的反馈").show();
                                    // Every choice, including the plain down vote, reports the
                                    // article to QiushiArticleBus.onArticleDeleted.
                                    QiushiArticleBus.onArticleDeleted(article);
                                }
                            })
                            .create();
                    dialog.show();
                    VdsAgent.showDialog(dialog);
                } else {
                    String[] items;
                    if (article.anonymous) {
                        items = new String[]{"糗事不好笑"};
                    } else {
                        items = new String[]{"糗事不好笑",
                                String.format("不喜欢 %s 的糗事", TextUtils.isEmpty(remark) ? article.user.userName : remark)};
                    }

                    android.support.v7.app.AlertDialog dialog = new AlertDialog.Builder(_mContext)
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    // Without a topic the items shift, so index 1 here means the
                                    // author dislike that is index 2 in the topic dialog.
                                    switch (which) {
                                        case 0: //糗事不好笑
                                            vote(position, "dn", article, STATE_ACTIVE);
                                            break;
                                        case 1: //不喜欢某人
                                            unlikePeople(article);
                                            break;
                                    }
                                    ToastAndDialog.makeText(_mContext, "收到你的反馈").show();
                                    QiushiArticleBus.onArticleDeleted(article);
                                }
                            })
                            .create();
                    dialog.show();
                    VdsAgent.showDialog(dialog);
                }
            }
        }, null));

        // The event icon appears only for topics that have an event; its URL comes from the
        // topic's event window, with a fallback drawable.
        if (article.qiushiTopic != null && article.qiushiTopic.hasEvent()) {
            eventView.setVisibility(View.VISIBLE);
            FrescoImageloader.displayImage(eventView, article.qiushiTopic.eventWindow.iconUrl, 0, R.drawable.ic_get_laisee);
            eventView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    EventWindowActivity.launch(Util.getActivityOrContext(v), article.qiushiTopic.eventWindow);
                }
            });
        } else {
            // INVISIBLE rather than GONE, so the icon's space stays in the layout when there is no
            // event.
            eventView.setVisibility(View.INVISIBLE);
        }
    }

    private int getContentMaxLine() {
        // Example: an article whose format is "word" gets 9 lines; an image or video article gets
        // 4.
        return TextUtils.equals(article.format, "word") ? WORD_MAX_LINE_COUNT : OTHER_MAX_LINE_COUNT;
    }

    protected void initArticleContent(Article article) {
        // Vote state is reset first, so that the later vote counts and the user's up or down
        // selection match this article and not the item bound before.
        initDefaultVoteState(article.id);
        initUserInfo(article);

        // Content is built before images and video; initContent also registers the double-click
        // and overflow listeners that clip and expand the text.
        initContent(article, position);
        initImage(article);
        initVote(article);
        initVideo(article);
    }

    private void initVideo(Article article) {
        // Registers the sound-switch report and hands the article to the player; the stat worker
        // gets the article and whether auto-play is enabled.
        videoPlayer.setOnSoundSwitchClickListener(() -> reporeClick("cAudio"));
        videoPlayer.setArticle(article);
        videoStatWorker.article(article).autoPlay(VideoLoadConfig.isAutoPlay(QsbkApp.getInstance()));
    }

    private void reporeClick(String lableName) {
        // Every click report carries the current fragment name and article along with the label;
        // labels such as "cComment" and "cShare" come from the callers.
        ClickReportManager.onReport(curFragmentName, article, lableName);
    }

    public void setViewLayoutParams(View child1, int width, int height) {
        // Updates existing layout params in place when the view has some, otherwise creates plain
        // ViewGroup.LayoutParams with the given size.
        ViewGroup.LayoutParams layoutParams = child1.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = width;
            layoutParams.height = height;
        } else {
            layoutParams = new ViewGroup.LayoutParams(width, height);
        }
        child1.setLayoutParams(layoutParams);
    }

    private void initDefaultVoteState(String articleId) {
        // Clears the previous item's selection before the recorded votes for this article are
        // applied.
        supportOrNotView.reset();
        //初始化所有选中状态
        if (VoteManager.getInstance().containsVote(articleId, "up")) {
            supportOrNotView.setSupport();
        }
        // The down state is shown only when a "dn" vote is recorded and no "_up" entry exists for
        // the article; an "up" vote alone sets the support state above.
        if (VoteManager.getInstance().containsVote(articleId, "dn") // 只有点踩没有点赞
                && !VoteManager.getInstance().containsVote(articleId, "_up")) {
            supportOrNotView.setUnSupport();
        }
        // Whether the article is in the global collection set decides the shareLayout tag.
        if (QsbkApp.allCollection.contains(articleId)) {
            shareLayout.setTag(STATE_ACTIVE);
        } else {
            shareLayout.setTag(STATE_ENABLE);
        }
    }

    protected void initUserInfo(Article article) {
        // Hook that returns false here; a subclass returning true hides the whole author block and
        // skips the follow and click wiring below.
        if (forceUserInfoVisibilityGone()) {
            userInfoLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(userInfoLayout, View.GONE);
        } else {
            userInfoLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(userInfoLayout, View.VISIBLE);
            // Binds the author to the user block through its switch builder, with the gender and
            // age display turned off.
            userInfoLayout.setSwitch(userInfoLayout.getSwitch().user(article.user).genderAge(false));

            // Empty or "Guest" names get no follow button and no click handler, as handled in the
            // else branch below.
            if (!TextUtils.isEmpty(article.user.userName) && !"Guest".equals(article.user.userName)) {
                RemarkManager.getRemark(article.user.userId);

                if (follow != null) {
                    if (QsbkApp.isUserLogin()) {
                        // The relationship is looked up in three places, in order: the cache for
                        // the logged-in user, then the string kept by RelationshipUtil, then the
                        // value carried on the article.
                        Relationship relationShip = RelationshipCacheMgr.getInstance(QsbkApp.getLoginUserInfo().userId).getRelationship(article.user.userId);
                        if (relationShip == null) {
                            String relationshipStr = RelationshipUtil.getRelationShip(article.user.userId);
                            if (!TextUtils.isEmpty(relationshipStr)) {
                                relationShip = Relationship.getRelationShipFromStr(relationshipStr);
                            } else {
                                relationShip = article.user.relationship;
                            }
                        }

                        // The button is hidden for the user's own posts. Otherwise it is shown
                        // only when the relationship is NO_REL or FAN, so a missing relationship
                        // also hides it.
                        if (TextUtils.equals(QsbkApp.getLoginUserInfo().userId, article.user.userId)) {
                            follow.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(follow, View.GONE);
                        } else if (relationShip != null
                                && (TextUtils.equals(relationShip.getRelationship(), Relationship.NO_REL.getRelationship())
                                || TextUtils.equals(relationShip.getRelationship(), Relationship.FAN.getRelationship()))) {
                            follow.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(follow, View.VISIBLE);
                        } else {
                            follow.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(follow, View.GONE);
                        }
                    } else {
                        // Logged-out users always see the button; tapping it sends them to the
                        // login screen instead of sending a request.
                        follow.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(follow, View.VISIBLE);
                    }

                    follow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            reporeClick("cFollow");
                            if (QsbkApp.isUserLogin()) {
                                // The follow URL is built from the logged-in user's id, while the
                                // target user id goes in the "uid" parameter; both shake fields
                                // are sent as 0.
                                String reqUrl = String.format(Constants.REL_FOLLOW, QsbkApp.getLoginUserInfo().userId);
                                Map<String, Object> params = new HashMap<String, Object>();
                                params.put("uid", article.user.userId);
                                params.put("shake_time", 0);
                                params.put("shake_count", 0);

                                // The button shows its loading state until the success or failure
                                // callback hides it again.
                                follow.showLoading();
                                httpRequest(article.user.userId, reqUrl, params, "正在关注,请稍后...", new SimpleCallBack() {
                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        ToastAndDialog.makePositiveToast(QsbkApp.mContext, "关注成功", 0).show();
                                        // After the toast nothing else is touched once the host
                                        // activity is finishing.
                                        if (_mContext != null && _mContext.isFinishing()) return;

                                        // 关注
                                        Relationship relationship = null;
                                        // A missing or empty "relationship" in the response leaves
                                        // relationship null, and that null is still broadcast and
                                        // cached.
                                        String relString = response.optString("relationship");
                                        if (!TextUtils.isEmpty(relString)) {
                                            relationship = Relationship.getRelationShipFromStr(relString);
                                        }
                                        sendBroadcastOfRelationShipChange(relationship, article.user.userId);

                                        RelationshipCacheMgr.getInstance(QsbkApp.getLoginUserInfo().userId)
                                                .putRelationship(article.user.userId, relationship);

                                        // 关注成功重新刷新页面
                                        onUpdate();
                                        follow.hideLoading();
                                        follow.setVisibility(View.GONE);
                                        VdsAgent.onSetViewVisibility(follow, View.GONE);
                                    }

                                    @Override
                                    public void onFailure(int code, String errMsg) {
                                        follow.hideLoading();
                                        // Three outcomes: -113 records FRIEND on the article and
                                        // hides the button, -110 offers to open the
                                        // profile-completion screen, and any other code shows the
                                        // server message as an error toast.
                                        if (code == -113) {
                                            // already followed
                                            article.user.relationship = Relationship.FRIEND;
                                            follow.setVisibility(View.GONE);
                                            VdsAgent.onSetViewVisibility(follow, View.GONE);
                                            ToastAndDialog.makePositiveToast(QsbkApp.mContext, errMsg, 0).show();
                                        } else if (code == -110) {
                                            // profile has to be completed first
                                            if (_mContext != null && _mContext.isFinishing()) return;
                                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(_mContext)
                                                    .setTitle(R.string.nearby_pop_title)
                                                    .setMessage(TextUtils.isEmpty(errMsg) ? "请先完善个人资料!" : errMsg)
                                                    .setPositiveButton("完善资料", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            VdsAgent.onClick(this, dialog, which);
                                                            // Passes 1 as the "key_from" extra of the
                                                            // profile-completion screen.
                                                            openInfoCompleteActivity(1);
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .setNegativeButton("再逛逛", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            VdsAgent.onClick(this, dialog, which);
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            android.app.AlertDialog alertDialog = builder.show();
                                            VdsAgent.showAlertDialogBuilder(builder, alertDialog);
                                        } else {
                                            ToastAndDialog.makeNegativeToast(_mContext, errMsg, 0).show();
                                        }
                                    }
                                });
                            } else {
                                // Not logged in: opens the login screen with request code 8194
                                // instead of sending the request.
                                LoginPermissionClickDelegate.startLoginActivity(_mContext, 8194);
                            }
                        }
                    });
                }
                // Tapping the author block runs UserClickDelegate's own handling first, then
                // reports "cHead".
                UserClickDelegate clickDelegate = new UserClickDelegate(article.user.userId, new UserInfoClickListener(article.user.userId, article.user.userName,
                        article.user.userIcon, article.id)) {
                    @Override
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        super.onClick(v);
                        reporeClick("cHead");
                    }
                };
                userInfoLayout.setOnClickListener(clickDelegate);
            } else {
                if (follow != null) {
                    follow.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(follow, View.GONE);
                }
                // Removes any author click handler left from an earlier item.
                userInfoLayout.setOnClickListener(null);
            }
        }
    }

    /**
     * The text is expected to start with the prefix " 搜" + topic + "  ": a space at 0, a marker
     * character at 1, and the topic name from 2. prefixEndIndex covers the space, the marker and
     * the topic, so a topic "abc" gives 3 + 2 = 5. The two trailing spaces stay outside every
     * prefix span.
     */
    protected SpannableStringBuilder withPrefixSpan(TextView view, CharSequence text, final Article article, boolean needSet) {
        // Example: a topic named "abc" gives 5, and the range 0..5 covers the leading space, the
        // marker and "abc".
        int prefixEndIndex = article.qiushiTopic.content.length() + 2;

        // An empty text argument falls back to what the view already shows.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(TextUtils.isEmpty(text) ? view.getText() : text);
        Drawable drawable = _mContext.getResources().getDrawable(R.drawable.ic_topic_prefix);
        QiushiTopicImageSpan subscriptSpan = new QiushiTopicImageSpan(drawable);
        subscriptSpan.setSubSize(UIHelper.dip2px(_mContext, 5));
        subscriptSpan.setmPaint(view.getPaint(), view, 0.9f, prefixEndIndex);
        // The topic icon replaces only the marker character at index 1; it is measured with the
        // view's paint at 0.9 scale across the prefix.
        spannableStringBuilder.setSpan(subscriptSpan, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 点击话题
        if (spannableStringBuilder.length() > prefixEndIndex) {
            // no topic link inside the topic page itself
            if (!(_mContext instanceof QiushiTopicActivity)) {
                spannableStringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        VdsAgent.onClick(this, widget);
                        QiushiTopicActivity.Launch(widget.getContext(), article.qiushiTopic);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }


                }, 0, prefixEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The prefix is drawn at 0.9 size on a rounded yellow background; the darker
            // foreground color covers only the topic name, from index 2.
            spannableStringBuilder.setSpan(new RelativeSizeSpan(0.9f), 0, prefixEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new RadiusBackgroundSpan(_mContext.getResources().getColor(R.color.yellow_60),
                    _mContext.getResources().getDimensionPixelSize(R.dimen.qb_px_5), 0, prefixEndIndex, 0.9f, view), 0, prefixEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            CommonCodeUtils.setBaosheBold(spannableStringBuilder, 0, prefixEndIndex, text.subSequence(0, prefixEndIndex));
            spannableStringBuilder.setSpan(new ForegroundColorSpan(_mContext.getResources().getColor(R.color.black_80_percent_transparent)), 2, prefixEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Both callers in this class pass false and set the text themselves after adding links.
        if (needSet) {
            view.setText(spannableStringBuilder);
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return spannableStringBuilder;
    }

    protected void withSuffixSpan(Article article, boolean hasPre) {
        // The two parts are joined into the ellipsis sent to Util.ellipseText; only suffix2's 6
        // characters are recolored afterwards.
        final String suffix = "... ";
        final String suffix2 = "..双击展开";

        CharSequence text = article.content;
        // Set before the text is rebuilt, so a double-click that comes after this call expands the
        // text.
        hasCut = true;
        //保存前缀信息
        if (hasPre) {
            // Rebuilds the same prefix layout that initContent uses, so withPrefixSpan's offsets
            // still line up after clipping.
            text = " 搜" + article.qiushiTopic.content + "  " + article.content;
        }

        //刚开始时候的最大宽度
        int maxLineWidth = content.getMeasuredWidth() - content.getPaddingLeft() - content.getPaddingRight();
        Pair ellipseTextPair = Util.ellipseText(text.toString(), content.getPaint(), content.getLayout(),
                maxLineWidth, getContentMaxLine(), suffix + suffix2);
        // The pair's first value tells whether clipping happened; when it is false the full text
        // is kept.
        if ((Boolean) ellipseTextPair.first) {
            text = (CharSequence) ellipseTextPair.second;
        }

        SpannableStringBuilder builder;
        if (hasPre) {
            builder = withPrefixSpan(content, text, article, false);
        } else {
            builder = new SpannableStringBuilder(text);
        }

        int color = UIHelper.isNightTheme() ? _mContext.getResources().getColor(R.color.tertiaryText_night)
                : _mContext.getResources().getColor(R.color.tertiaryText);
        // Colors the last suffix2.length() characters: with 120 characters, indices 114 to 120.
        builder.setSpan(new ForegroundColorSpan(color), text.length() - suffix2.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Link spans are added last, after the prefix and color spans are in place.
        builder = CommonCodeUtils.setQiushiLink(builder, _mContext);

        content.setText(builder);
        // BetterLinkMovementMethod is set again here because the content onClick checks it to tell
        // a link tap from a tap on the row.
        content.setMovementMethod(BetterLinkMovementMethod.getInstance());
    }

    private void initContent(final Article article, final int position) {
        // Double-click toggles: when clipped, the limit is lifted and initContent resets hasCut to
        // false with the full text; when not clipped, the normal limit returns and the overflow
        // listener can clip it again.
        content.setOnDoubleClick(new ObservableTextView.OnClickEvent() {
            @Override
            public void onDoubleClick() {
                if (hasCut) {
                    content.setMaxLines(Integer.MAX_VALUE);
                    BaseArticleListViewFragment.isFristDoubleClick();
                    reporeClick("cExpand");
                } else {
                    content.setMaxLines(getContentMaxLine());
                }
                initContent(article);
            }

            @Override
            public void onClick() {
                TextView textView = content;
                // A tap that already opened a link in the text is not also treated as a tap on the
                // row.
                if (textView.getMovementMethod() instanceof BetterLinkMovementMethod &&
                        ((BetterLinkMovementMethod) textView.getMovementMethod()).isLinkClicked()) {
                    return;
                }
                // Clears the comment-button tag, so the list treats this as a plain item click.
                setListViewTag(null);
                _mListView.performItemClick(_mListView, position + _mListView.getHeaderViewsCount(),
                        position + _mListView.getHeaderViewsCount());
            }
        });
        initContent(article);
    }

    /**
     * 为table设置tag
     *
     * @param flag 若为空，则表示需要清理
     */
    private void setListViewTag(Object flag) {
        // Does nothing when the cell has no list; any exception from setTag is caught and printed.
        if (_mListView == null) return;

        try {
            _mListView.setTag(R.id.listview_click_id, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * marks whether the content has been cut
     *
     * @param hasCut
     */
    protected void setHasCut(boolean hasCut) {
        this.hasCut = hasCut;
    }

    protected void initContent(final Article article) {
        // Empty content, or content that is only the word "null" after trimming, hides the text
        // view.
        if (!TextUtils.isEmpty(article.getContent()) && !"null".equals(article.getContent().trim())) {
            content.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(content, View.VISIBLE);
            content.setTextSize(QsbkApp.getInstance().getCurrentContentTextSize());
            // TextUtils.TruncateAt.END marks overflow; the overflow listener below then swaps the
            // text for the clipped version with the expand hint.
            content.setEllipsize(TextUtils.TruncateAt.END);

            // The empty click listener and the long-click listener that returns true make the text
            // view take these events itself; long presses are consumed without doing anything.
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                }
            });
            content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            // Fresh full text is about to be set, so the clipped flag is cleared before the
            // overflow listener can set it again.
            hasCut = false;
            if (article.qiushiTopic != null) {
                content.setOnTextMoreListener(new ObservableTextView.OnTextMoreListener() {
                    @Override
                    public void onHasEllipsize() {
                        // Each callback removes the listener before rebuilding, so the setText
                        // inside withSuffixSpan cannot fire it again.
                        content.setOnTextMoreListener(null);
                        withSuffixSpan(article, true);
                    }

                    @Override
                    public void onTextMore() {
                        content.setOnTextMoreListener(null);
                        withSuffixSpan(article, true);
                    }
                });

                // The prefix is a space, a marker character, the topic name and two spaces,
                // matching the layout withPrefixSpan expects.
                String cont = " 搜" + article.qiushiTopic.content + "  " + article.content;
                SpannableStringBuilder builder = withPrefixSpan(content, cont, article, false);
                builder = CommonCodeUtils.setQiushiLink(builder, _mContext);
                content.setText(builder);
            } else {
                content.setOnTextMoreListener(new ObservableTextView.OnTextMoreListener() {
                    @Override
                    public void onHasEllipsize() {
                        content.setOnTextMoreListener(null);
                        withSuffixSpan(article, false);
                    }

                    @Override
                    public void onTextMore() {
                        content.setOnTextMoreListener(null);
                        withSuffixSpan(article, false);
                    }
                });

                SpannableStringBuilder builder = new SpannableStringBuilder(article.getContent());
                builder = CommonCodeUtils.setQiushiLink(builder, _mContext);
                content.setText(builder);
            }
            content.setMovementMethod(BetterLinkMovementMethod.getInstance());
        } else {
            content.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(content, View.GONE);
        }

    }

    protected void initImage(final Article article) {
        // Image articles hide the video player and show the image grid plus the GIF player, which
        // gets the grid as its location provider.
        if (article.isImageArticle()) {
            videoPlayer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(videoPlayer, View.GONE);
            qiushiImageLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(qiushiImageLayout, View.VISIBLE);
            // bind qiushi for locator
            gIfVideoPlayerView.qiushi(article);
            gIfVideoPlayerView.setViewLocationProvider(qiushiImageLayout);
            gIfVideoPlayerView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(gIfVideoPlayerView, View.VISIBLE);
            // The factory attaches a click to each image view as it is bound, keeping that image's
            // index for the viewer and the GIF player.
            qiushiImageLayout.setViewfactory(new QiushiImageLayout.DefaultFactory() {
                @Override
                public void onViewBind(final QBImageView view, final ImageInfo data, final int index, int count) {
                    super.onViewBind(view, data, index, count);
                    final View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            gIfVideoPlayerView.setIndex(index);
                            // Inside UserHomeActivity the viewer is opened with the author's id
                            // and no click report; elsewhere goToImageViewer opens it and reports
                            // "goImage".
                            if (_mContext instanceof UserHomeActivity) {
                                NewImageViewer.launchFromUser(view.getContext(), qiushiImageLayout.getImageLocations(), new Rect[]{UIHelper.getViewVisibleRect(qiushiImageLayout)}, article, index, article.user.userId);
                            } else {
                                goToImageViewer(view, article, index);
                            }
                        }
                    };
                    view.setOnClickListener(listener);
                }
            });
            // Setting the images runs the factory above for each view it binds.
            qiushiImageLayout.setImages(article.imageInfos);
        } else {
            qiushiImageLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(qiushiImageLayout, View.GONE);
            gIfVideoPlayerView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(gIfVideoPlayerView, View.GONE);
        }

        // Video and GIF articles show the player only when absPicPath is non-empty and not the
        // word "null"; the same listener goes on both the preview and the player.
        if (article.isVideoArticle() || article.isGIFArticle()) {
            if (!TextUtils.isEmpty(article.absPicPath) && !"null".equalsIgnoreCase(article.absPicPath)) {
                videoPlayer.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(videoPlayer, View.VISIBLE);
            } else {
                videoPlayer.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(videoPlayer, View.GONE);
            }
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // GIF articles open the image viewer and videos open the immersive video
                    // screen.
                    if (article.isGIFArticle()) {
                        goToImageViewerActivity(v, article);
                    } else {
                        goToImmersionActivity(v, article);
                    }
                }
            };
            videoPreView.setOnClickListener(listener);
            videoPlayer.setOnClickListener(listener);
        }
    }

    public void goToImageViewerActivity(View view, Article article) {
        // Starts the viewer at index 0 and animates from the tapped view's screen rect; only the
        // non-user-home path reports "goImage".
        if (_mContext instanceof UserHomeActivity) {
            NewImageViewer.launchFromUser(_mContext, new Rect[]{UIHelper.getRectOnScreen(view)}, new Rect[]{UIHelper.getViewVisibleRect(view)}, article, 0, article.user.userId);
        } else {
            NewImageViewer.launchFromQiushi(_mContext, new Rect[]{UIHelper.getRectOnScreen(view)}, new Rect[]{UIHelper.getViewVisibleRect(view)}, article, 0);
            reporeClick("goImage");
        }
    }

    public void setFragmentName(String timeline) {
        curFragmentName = timeline;
    }

    public void goToImmersionActivity(View view, Article article) {
        if (_mContext instanceof UserHomeActivity) {
            // On a user's home page the author's video list is opened; elsewhere the single
            // article is opened from the view's screen and visible rects, starting at 0L, and
            // "goImm" is reported.
            VideoImmersionActivity2.launchUserVideo(article.user.userId, article, _mContext);
        } else {
            VideoImmersionActivity2.launch(_mContext, article, UIHelper.getRectOnScreen(view), UIHelper.getViewVisibleRect(view), 0L);
            reporeClick("goImm");
        }
    }

    protected void loadVideoImage(String url, ImageView imageView, BasePostprocessor postprocessor) {
        // The image is requested at a third of the screen width on each side, for example 360 px
        // on a 1080 px screen; a missing url hides the view but keeps its space.
        if (!TextUtils.isEmpty(url) && !"null".equalsIgnoreCase(url) && imageView != null) {
            FrescoImageloader.displayImage(imageView, url, getImageDefaultRes(), getImageDefaultRes(), false, 9, postprocessor, false, UIHelper.getScreenWidth() / 3, UIHelper.getScreenWidth() / 3);
        } else {
            if (imageView != null) imageView.setVisibility(View.INVISIBLE);
        }
    }

    protected Drawable getImageDefaultRes() {
        // The placeholder is read from the application resources using UIHelper's default image
        // id.
        return QsbkApp.getInstance().getResources().getDrawable(UIHelper.getDefaultImagePlaceHolder());
    }

    public void goToImageViewer(View view, Article article, int start_index) {
        // Opens the viewer at the tapped index with every image's location from the grid and the
        // grid's visible rect, then reports "goImage".
        NewImageViewer.launchFromQiushi(view.getContext(), qiushiImageLayout.getImageLocations(), new Rect[]{UIHelper.getViewVisibleRect(qiushiImageLayout)}, article, start_index);
        reporeClick("goImage");
    }

    /**
     * 处理投票
     *
     * @param article
     */
    protected void initVote(Article article) {
        // A zero count shows the label text instead of a number; 12 comments shows "12". The share
        // count follows the same rule.
        String comtstr = article.comment_count == 0 ? "评论" : String.valueOf(article.comment_count);
        commentCount.setText(comtstr);
        shareCount.setText(article.shareCount == 0 ? "分享" : String.valueOf(article.shareCount));

        // Passes false as setSupportText's last argument, where the vote callbacks pass true after
        // a tap.
        if (supportOrNotView.isSupport()) {
            UIHelper.setSupportText((TickerView) supportOrNotView.findViewById(R.id.support_count), article.getDisplayLaugth(), false);
        } else {
            UIHelper.setSupportText((TickerView) supportOrNotView.findViewById(R.id.support_count), article.getDisplayLaugth(), false);
        }
    }

    private boolean vote(int position, String voteType, Article article, String tag) {
        // The position is 1-based in the vote point: prefix "hot" at position 0 gives "hot1".
        String point = mVotePoint + (position + 1);
        Vote vote = new Vote(point, voteType, article.id, "1");
        // Returns whatever VoteManager reports for this vote, sent with the scenario name.
        return VoteManager.getInstance().vote(vote, voteType, article, scenario);
    }

    private void unlikeQiushiTopic(Article article) {
        // Sends the article's unlike request with type "topic" and the topic id as "toid"; both
        // callbacks are empty, so the result is not used.
        String reqUrl = String.format(Constants.ARTICLE_UNLIKE, article.id);
        HttpTask httpTask = new HttpTask(reqUrl, new HttpCallBack() {
            @Override
            public void onSuccess(String response, JSONObject json) {

            }

            @Override
            public void onFailure(String responseString, String errMsg) {
            }
        });
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", "topic");
        params.put("toid", article.qiushiTopic.id);
        httpTask.setMapParams(params);
        httpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void unlikePeople(Article article) {
        // Same request as unlikeQiushiTopic but with type "user" and the author's id as "toid".
        String reqUrl = String.format(Constants.ARTICLE_UNLIKE, article.id);
        HttpTask httpTask = new HttpTask(reqUrl, new HttpCallBack() {
            @Override
            public void onSuccess(String response, JSONObject json) {

            }

            @Override
            public void onFailure(String responseString, String errMsg) {
            }
        });
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", "user");
        params.put("toid", article.user.userId);
        httpTask.setMapParams(params);
        httpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void loadAvatar(BaseUserInfo user, ImageView avatar) {
        // Shows the user's medium-size icon URL from QbImageHelper through displayAvatar.
        displayAvatar(avatar, QbImageHelper.absoluteUrlOfMediumUserIcon(user));
    }

    private void showOrHideInput(Article article) {
        RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_LIST_QUICK_COMMENT_CLICK_SHOW_OR_HIDE, article);
    }

    /**
     * Hook that returns true here; onUpdate checks it before handing own comments to the
     * hot-comment container.
     */
    protected boolean canShowOwnComment() {
        return true;
    }

    public void httpRequest(String articleId, String reqUrl, Map<String, Object> params, String loadingMess,
                            final SimpleCallBack callBack) {
        // Runs the request on AsyncTask's thread pool with the given parameters, and the callback
        // receives the result.
        SimpleHttpTask httpUtils = new SimpleHttpTask(reqUrl, callBack) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        httpUtils.setMapParams(params);
        httpUtils.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void sendBroadcastOfRelationShipChange(Relationship relationship, String userId) {
        // Stores the relationship in RelationshipUtil before the local broadcast is sent, so
        // readers of that store get the new value along with the "QIU_YOU_RELATION_CHANGED" event
        // carrying userId and relationship.
        Intent intent = new Intent("QIU_YOU_RELATION_CHANGED");
        intent.putExtra("userId", userId);
        intent.putExtra("relationship", relationship);

        RelationshipUtil.putRelationship(userId, relationship);

        LocalBroadcastManager.getInstance(_mContext).sendBroadcast(intent);
    }

    private void openInfoCompleteActivity(int from) {
        // Opens the profile-completion screen, with the caller's code in "key_from".
        Intent intent = new Intent(_mContext, InfoCompleteActivity.class);
        intent.putExtra("key_from", from);
        _mContext.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_article_item;
    }

    /**
     * Hook that returns false here; initUserInfo hides the author block when a subclass returns
     * true.
     */
    protected boolean forceUserInfoVisibilityGone() {
        return false;
    }
}
