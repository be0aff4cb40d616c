/*
 * Binds a shared circle post to a list or detail cell: the poster's text with tappable topic and
 * @-mention spans, a preview card for the shared item, an optional check-in strip, an optional hot
 * comment and a top or recommend badge. onCreate must run first to look up the child views, which
 * onUpdate then fills from the current CircleArticle on each bind. The content text and its spans
 * are rebuilt only when the article id differs from lastArticleId, which onUpdate records at its
 * end. A tag on the content view carries state between its click, long-click and span handlers, so
 * one touch does not trigger two actions.
 */
package qsbk.app.common.widget.qiuyoucircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.HighLightQiushiActivity;
import qsbk.app.activity.NewsWebActivity;
import qsbk.app.activity.SimpleWebActivity;
import qsbk.app.adapter.QiuYouCircleAdapter;
import qsbk.app.business.share.ShareUtils;
import qsbk.app.common.widget.BetterLinkMovementMethod;
import qsbk.app.common.widget.ClockedView;
import qsbk.app.common.widget.NoUnderlineClickableSpan;
import qsbk.app.common.widget.ObservableTextView;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.im.GroupConversationActivity;
import qsbk.app.im.IMChatMsgSource;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.live.LivePullLauncher;
import qsbk.app.me.userhome.UserHomeActivity;
import qsbk.app.model.qarticle.QiushiTopic;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.qarticle.detail.SingleArticle;
import qsbk.app.qarticle.detail.SingleArticleAdapter;
import qsbk.app.qarticle.topic.QiushiTopicActivity;
import qsbk.app.qycircle.detail.CircleArticleActivity;
import qsbk.app.qycircle.detail.CircleTopicActivity;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.Util;

public class ShareCell extends BaseUserCell {

    public View shareLayout;
    public ObservableTextView contentView;
    public ImageView articleImageView;
    public ImageView articlePlayView;
    public TextView articleTitleView;
    public ClockedView clockedView;
    public ImageView gifTag;
    public ImageView additionView;
    /**
     * Id of the article bound by the previous onUpdate. A new bind compares against it, so
     * rebinding the same id keeps the content text and spans already built. It starts null.
     */
    public String lastArticleId;
    public TextView moreView;
    public ShareCell(ShareUtils.OnCircleShareStartListener circleShareStartListener, QiuYouCircleAdapter.OnNeedLoginListener needLoginListener) {
        super(circleShareStartListener, needLoginListener);
    }

    /**
     * fromCircleTopic decides whether a topic tap finishes CircleArticleActivity, and it is passed
     * on to every CircleArticleActivity.launch below.
     */
    public ShareCell(ShareUtils.OnCircleShareStartListener circleShareStartListener, QiuYouCircleAdapter.OnNeedLoginListener needLoginListener, boolean fromCircleTopic) {
        super(circleShareStartListener, needLoginListener);
        this.fromCircleTopic = fromCircleTopic;
    }

    /**
     * isHostForumArticleList is handed only to the base constructor; this class does not read it.
     */
    public ShareCell(ShareUtils.OnCircleShareStartListener circleShareStartListener, QiuYouCircleAdapter.OnNeedLoginListener needLoginListener, boolean fromCircleTopic, boolean isHostForumArticleList) {
        super(circleShareStartListener, needLoginListener, isHostForumArticleList);
        this.fromCircleTopic = fromCircleTopic;
    }

    @Override
    public void onCreate() {
        // The layout must be inflated before any findViewById below. onUpdate checks clockedView
        // for null, so it copes with a layout that has no clocked view.
        setCellView(getLayoutId());
        contentView = findViewById(R.id.content);
        moreView = findViewById(R.id.more);
        shareLayout = findViewById(R.id.share_layout);
        articleImageView = findViewById(R.id.article_image);
        // Rounds the preview image corners with a 5dp radius, converted to pixels for the screen
        // density.
        UIHelper.setCornerAfterLollipop(articleImageView, UIHelper.dip2px(getContext(), 5));
        articleTitleView = findViewById(R.id.article_title);
        articlePlayView = findViewById(R.id.article_play);
        clockedView = findViewById(R.id.clocked_view);
        gifTag = findViewById(R.id.gif_tag);
        additionView = findViewById(R.id.addition);
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // Text size is read again on every bind so that a changed setting also reaches recycled
        // cells.
        contentView.setTextSize(QsbkApp.getInstance().getCurrentContentTextSize());
        moreView.setTextSize(QsbkApp.getInstance().getCurrentContentTextSize());
        final CircleArticle article = (CircleArticle)getItem();
        // Must be computed here, before lastArticleId is overwritten at the end of this method.
        boolean isSameArticle = TextUtils.equals(lastArticleId ,article.id);
        // The article's first picture becomes the preview. Without pictures, the launcher icon
        // drawable is shown instead.
        if (article.hasImage()) {
            displayImage(articleImageView, article.picUrls.get(0).url);
        } else {
            displayImage(articleImageView, null, getContext().getResources().getDrawable(R.drawable.ic_launcher));
        }

        articleTitleView.setText(article.shareContent);
        // Both indicators are hidden first so a recycled cell drops the previous article's state.
        // Then type 13 shows the GIF tag, type 8 the video play icon and type 11 the live icon.
        articlePlayView.setVisibility(View.GONE);
        gifTag.setVisibility(View.GONE);
        if (article.type == 13) {
            gifTag.setVisibility(View.VISIBLE);
        } else if (article.type == 8) {
            articlePlayView.setVisibility(View.VISIBLE);
            articlePlayView.setImageResource(R.drawable.video_play_normal);
        } else if (article.type == 11) {
            articlePlayView.setVisibility(View.VISIBLE);
            articlePlayView.setImageResource(R.drawable.live_begin);
        } else {
            articlePlayView.setVisibility(View.GONE);
        }

        if (clockedView != null) {
            // 打卡信息
            if (!article.isClocked() || article.clockedInfo == null || article.clockedInfo.length <= 0) {
                clockedView.setVisibility(View.GONE);
            } else {
                clockedView.setVisibility(View.VISIBLE);
                clockedView.setClockedTimes(article.clockedInfo, "最近" + article.clockedInfo.length + "次打卡");
           }
        }

        // For the same article the text, spans and movement method from the last bind are left
        // untouched.
        if (!isSameArticle) {
            // Plain path with no topic and no mentions. The movement method is cleared so a
            // recycled cell does not keep link handling from an earlier article.
            if (article.topic == null && (article.atInfoTexts == null || article.atInfoTexts.size() <= 0)) {
                if (!isSameArticle) {
                    contentView.setMovementMethod(null);
                    contentView.setText(article.content);
                }
            } else {
                SpannableString spannable = new SpannableString(article.content);
                if (null != article.topic) {
                    // Only the first occurrence of the topic text is spanned. If the content does
                    // not contain it, no span is added.
                    int topicBegin = article.content.indexOf(article.topic.content);
                    if (topicBegin != -1) {
                        int topicEnd = topicBegin + article.topic.content.length();
                        spannable.setSpan(new ForegroundColorSpan(UIHelper.getTopicLinkColor()), topicBegin, topicEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Inside CircleTopicActivity the topic stays coloured but is not tappable.
                        // LinkMovementMethod is installed only when a clickable span is actually
                        // added.
                        if (!(getContext() instanceof CircleTopicActivity)) {
                            spannable.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    // "Test" is set by the content view's long-click listener.
                                    // Consuming it here makes a span click that follows a long
                                    // press return without navigating.
                                    if (widget.getTag() != null && ((String) widget.getTag()).equals("Test")) {
                                        widget.setTag(null);
                                        return;
                                    }

                                    // A tag set here makes the content view's own click listener
                                    // clear it instead of opening the article detail.
                                    if (SingleArticleAdapter.shouldSetTagWhenSetClickSpanForTextView()) {
                                        widget.setTag("tag");
                                    }
                                    Context context = Util.getActivityOrContext(widget);
                                    // When fromCircleTopic is set and the cell sits in
                                    // CircleArticleActivity, that activity is finished instead of
                                    // launching another topic page. Otherwise the topic page opens
                                    // with -1 as its third argument.
                                    if(fromCircleTopic && context instanceof CircleArticleActivity){
                                        ((Activity) context).finish();
                                    }else
                                        CircleTopicActivity.launch(context, article.topic, -1);
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    // Because super is not called, the span draws no underline and
                                    // no default link colour. The ForegroundColorSpan supplies the
                                    // colour instead.
                                    ds.setUnderlineText(false);
                                }
                            }, topicBegin, topicEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            contentView.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    }
                }
                if (article.atInfoTexts != null && article.atInfoTexts.size() > 0) {
                    for (int i = 0; i < article.atInfoTexts.size(); i++) {
                        final GroupConversationActivity.AtInfo atInfo = article.atInfoTexts.get(i);
                        String string = "@" + atInfo.name;
                        try {
                            // the name is matched literally, not as a regex
                            Pattern p = Pattern.compile(Pattern.quote(string));
                            Matcher m = p.matcher(article.content);
                            // Every occurrence gets its own colour and click span. For example,
                            // content "@Bo hi @Bo" highlights both mentions.
                            while (m.find()) {
                                int start = m.start(0);
                                int end = m.end(0);
                                spannable.setSpan(new ForegroundColorSpan(UIHelper.getTopicLinkColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                if (!(getContext() instanceof CircleTopicActivity)) {
                                    spannable.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(View widget) {
                                            if (widget.getTag() != null && ((String) widget.getTag()).equals("Test")) {
                                                widget.setTag(null);
                                                return;
                                            }

                                            if (SingleArticleAdapter.shouldSetTagWhenSetClickSpanForTextView()) {
                                                widget.setTag("tag");
                                            }
                                            // Unlike the topic span, this always leaves a non-null
                                            // tag. The content view's click listener then just
                                            // clears the tag and does not open the article.
                                            if (widget.getTag() == null) {
                                                widget.setTag("click");
                                            }
                                            // The profile opens for the mentioned uid, with a
                                            // message source built from that uid and this
                                            // article's id.
                                            final IMChatMsgSource msgSource = new IMChatMsgSource(8, atInfo.uid, article.id);
                                            UserHomeActivity.launch(widget.getContext(), atInfo.uid, UserHomeActivity.FANS_ORIGINS[0], msgSource);
                                        }

                                        @Override
                                        public void updateDrawState(TextPaint ds) {
                                            ds.setUnderlineText(false);
                                        }
                                    }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    contentView.setMovementMethod(LinkMovementMethod.getInstance());
                                }
                            }
                        } catch (PatternSyntaxException e) {
                        }
                    }
                }
                // The text is set once, after all topic and mention spans have been added.
                contentView.setText(spannable);
            }
        }
        // A null tag means a plain tap, which opens the detail page unless the cell is already in
        // CircleArticleActivity. A non-null tag, left by a span or a long press, is cleared and
        // the tap is ignored.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getTag()==null) {
                    Context context = Util.getActivityOrContext(v);
                    if (!(context instanceof CircleArticleActivity))
                        CircleArticleActivity.launch(context, (CircleArticle) getItem(), false, false, fromCircleTopic);
                }else {
                    v.setTag(null);
                }
            }
        });
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Marks the view so a span onClick that follows this long press returns early. The
                // view's click listener clears the mark otherwise.
                v.setTag("Test");
                // A logged-out user is sent to needLogin with a code for this action. A logged-in
                // user gets the share panel in report-or-copy mode.
                if (!QsbkApp.isUserLogin()) {
                    needLogin((CircleArticle) getItem(), 8215);
                } else {
                    startShare("type_report_or_copy");
                }
                return true;
            }
        });
        // In lists the content is capped at getContentMaxLine. The more label stays hidden until
        // ObservableTextView reports overflow through onTextMore. In detail mode every line is
        // shown.
        if (!isDetail) {
            moreView.setVisibility(View.GONE);
            contentView.setMaxLines(getContentMaxLine());
            contentView.setOnTextMoreListener(new ObservableTextView.OnTextMoreListener() {
                @Override
                public void onTextMore() {
                    moreView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onHasEllipsize() {

                }
            });
        } else {
            contentView.setMaxLines(Integer.MAX_VALUE);
        }
        // Sharing needs a login. Each action passes needLogin its own code: 8214 for share, 8215
        // for report-or-copy and 8216 for the hot comment image.
        shareCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (QsbkApp.isUserLogin()) {
                    startShare("type_share");
                } else {
                    needLogin((CircleArticle) getItem(), 8214);
                }
            }
        });
        // A long press anywhere on the cell opens the same report-or-copy panel as the content
        // view, but sets no tag.
        getCellView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
               if (QsbkApp.isUserLogin()) {
                    startShare("type_report_or_copy");
                } else {
                    needLogin((CircleArticle) getItem(), 8215);
                }
                return true;
            }
        });
        if (hotComment != null) {
            // The hot comment is shown only in list mode and only when the article has one.
            // Otherwise its label, text and image are all hidden.
            if (article.hotComment != null && !isDetail) {
                hotComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CircleArticleActivity.launch(getContext(), article, false, true, fromCircleTopic);
                    }
                });
                hotCommentLabel.setVisibility(View.VISIBLE);
                hotComment.setVisibility(View.VISIBLE);
                NoUnderlineClickableSpan noUnderlineClickableSpan = new NoUnderlineClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Context context = Util.getActivityOrContext(widget);
                        UserHomeActivity.launch(context, article.hotComment.user.userId, UserHomeActivity.FANS_ORIGINS[5]);
                    }
                };
                // The colour and the tap area cover the name plus one more character. For name
                // "Ann" the text "Ann: hi" is spanned from 0 to 4, which covers "Ann:". Tapping it
                // opens that user's home.
                ForegroundColorSpan spanColor = new ForegroundColorSpan(getContext().getResources().getColor(UIHelper.isNightTheme() ? R.color.secondaryText_night : R.color.secondaryText));
                SpannableStringBuilder ssb = new SpannableStringBuilder("");
                ssb.append(article.hotComment.user.userName).append(": ").append(article.hotComment.content);
                ssb.setSpan(spanColor, 0, 0 + article.hotComment.user.userName.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(noUnderlineClickableSpan, 0, 0 + article.hotComment.user.userName.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // BetterLinkMovementMethod handles the name span. Long click is turned off so it
                // cannot reach the cell's long-press handler.
                hotComment.setMovementMethod(BetterLinkMovementMethod.getInstance());
                hotComment.setLongClickable(false);
                hotComment.setText(ssb);
                if (article.hotComment.smallImage != null) {
                    hotCommentImage.setVisibility(View.VISIBLE);

                    ViewGroup.LayoutParams lp = hotCommentImage.getLayoutParams();

                    // The image starts at its reported pixel size and is then capped. Vertical
                    // images are limited to 180dp of height and others to 100dp of width, and the
                    // other side is scaled by getRatio(). For example, with maxWidth at 300 px, an
                    // 800 px wide image with getRatio() 2.0 becomes 300 by 150.
                    int maxHeight = UIHelper.dip2px(getContext(), 180);
                    int maxWidth = UIHelper.dip2px(getContext(), 100);

                    // A view that has no layout params yet gets a fresh object, so the size can
                    // still be applied.
                    if (lp == null) {
                        lp = new ViewGroup.LayoutParams(0, 0);
                    }

                    lp.height = article.hotComment.smallImage.height;
                    lp.width = article.hotComment.smallImage.width;

                    if (article.hotComment.smallImage.isVertical()) {
                        if (article.hotComment.smallImage.height > maxHeight) {
                            lp.height = maxHeight;
                            lp.width = (int) (maxHeight * article.hotComment.smallImage.getRatio());
                        }
                    } else {
                        if (article.hotComment.smallImage.width > maxWidth) {
                            lp.width = maxWidth;
                            lp.height = (int) (maxWidth / article.hotComment.smallImage.getRatio());
                        }
                    }
                    hotCommentImage.setLayoutParams(lp);
                    FrescoImageloader.displayImage(hotCommentImage
                            , article.hotComment.smallImage.getImageUrl()
                            , UIHelper.getDefaultImageTileBackground());
                    hotCommentImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (QsbkApp.isUserLogin()) {
                                hotCommentImage((CircleArticle) getItem());
                            } else {
                                needLogin((CircleArticle) getItem(), 8216);
                            }
                        }
                    });
                } else {
                    hotCommentImage.setVisibility(View.GONE);
                }
            } else {
                hotCommentLabel.setVisibility(View.GONE);
                hotComment.setVisibility(View.GONE);
                hotCommentImage.setVisibility(View.GONE);
            }
        }
        // Recorded only after everything is bound, so the next onUpdate can tell whether the
        // article changed.
        lastArticleId = article.id;
        UIHelper.setCornerAfterLollipop(shareLayout, UIHelper.dip2px(getContext(), 5));
        // The card reads getItem() again when tapped, so it acts on whatever article is bound at
        // that moment, and dispatches on its type.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleArticle article = (CircleArticle) getItem();
                if (article.type == 11) {
                    LivePullLauncher.from(v.getContext()).doLaunch(0, article);
                } else if (article.type == 15) {
                    NewsWebActivity.launch(v.getContext(), article.shareLink, true);
                } else if (article.type == 9) {
                    SimpleWebActivity.launch(v.getContext(), article.shareLink);
                } else if (article.type == 12) {
                    Intent intent = new Intent();
                    // Type 12 starts WebActivity from the application context. Android requires
                    // FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
                    // not an Activity.
                    intent.setClass(AppUtils.getInstance().getAppContext(), WebActivity.class);
                    intent.putExtra("link", article.shareLink);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppUtils.getInstance().getAppContext().startActivity(intent);
                } else if(16 == article.type) {
                    HighLightQiushiActivity.luanchActivity(Util.getActivityOrContext(v), article.shareLink);
                } else if(17 == article.type) {
                    try{
                        // For type 17, shareLink is parsed as a topic id and ids of zero or below
                        // are ignored. A non-numeric link throws NumberFormatException, which is
                        // caught and printed.
                        int topicID = Integer.parseInt(article.shareLink);
                        if (topicID > 0) {
                            QiushiTopicActivity.Launch(Util.getActivityOrContext(v), new QiushiTopic(topicID));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any other type opens SingleArticle with shareLink used as the article id.
                    Intent intent = new Intent(v.getContext(), SingleArticle.class);
                    intent.putExtra("article_id", article.shareLink);
                    intent.putExtra("source", "only_article_id");
                    v.getContext().startActivity(intent);
                }
            }
        });
        // isTop takes priority over isRecommend. With neither flag the id stays 0, and
        // setImageResource(0) clears the badge left by a previous article.
        int resId = 0;
        if(article.isTop) {
            resId = R.drawable.ic_circle_top;
        } else if(article.isRecommend) {
            resId = R.drawable.ic_circle_recommend;
        }
        additionView.setImageResource(resId);
    }

    @Override
    public void onClick() {
        // A cell-level click opens the detail page. Unlike the content view's listener, it checks
        // neither tags nor whether the cell is already in CircleArticleActivity.
        CircleArticleActivity.launch(getContext(), (CircleArticle)getItem(), false, false, fromCircleTopic);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_qiuyoucircle_share;
    }
}
