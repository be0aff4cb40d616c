/*
 * Binds a circle article's comments into one ListView with up to two header rows: a hot-comments
 * header followed by the hot comments, then a header for the selected list followed by either
 * every comment or only the owner's comments. getCount recomputes where the two headers sit, and
 * getItem and getItemViewType map positions through those recomputed indexes. getView fills
 * section rows or comment rows; comment rows go through setContent, which wires text, links,
 * avatars, replies, likes, images and audio views. Clicks on the second header swap which list is
 * selected and redraw. Comment clicks go to an OnCommentOperationListener, and long clicks go to
 * the ListView's item long-click listener.
 */
package qsbk.app.qycircle.detail.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.ImageViewer;
import qsbk.app.adapter.DefaultAdapter;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.widget.BetterImageSpan;
import qsbk.app.common.widget.BetterLinkMovementMethod;
import qsbk.app.common.widget.NoUnderlineClickableSpan;
import qsbk.app.common.widget.ObservableTextView;
import qsbk.app.common.widget.QBImageView;
import qsbk.app.common.widget.RoundedDrawable;
import qsbk.app.im.GroupConversationActivity;
import qsbk.app.im.IMChatMsgSource;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.me.userhome.UserHomeActivity;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.common.MediaFormat;
import qsbk.app.model.me.BaseUserInfo;
import qsbk.app.model.me.UserInfo;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleComment;
import qsbk.app.model.qycircle.PicUrl;
import qsbk.app.qycircle.audiotreehole.media.AudioPlayerManager;
import qsbk.app.qycircle.audiotreehole.widget.AudioPlayCommentView;
import qsbk.app.qycircle.detail.CircleArticleActivity;
import qsbk.app.utils.CircleTopicManager;
import qsbk.app.utils.CommonCodeUtils;
import qsbk.app.utils.DebugUtil;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.MobileTransformationMethod;
import qsbk.app.utils.QbImageHelper;
import qsbk.app.utils.RemarkManager;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.UserClickDelegate;
import qsbk.app.utils.Util;

/**
 * Items are CircleComment objects. The Object list passed to the superclass is null, so all data
 * comes from the three comment lists held here.
 */
public class CircleCommentAdapter extends DefaultAdapter<Object> {
    public static final int REPLY_MAX_LINE = 7;
    public static final int CONTENT_MAX_LINE = 8;
    private static final String TAG = CircleCommentAdapter.class.getSimpleName();
    public static final int TYPE_COMMENT = 0, TYPE_SECTION = 1;

    /**
     * These counts are set and incremented by callers through the setters below. The header shows
     * them as given, not the list sizes.
     */
    protected int allCount;//全部评论数
    protected int ownerCount;//楼主评论数
    protected ArrayList<CircleComment> comments;//全部评论
    protected ArrayList<CircleComment> ownerComments;//楼主评论
    protected ArrayList<CircleComment> hotComments;//热门评论
    /**
     * Always refers to one of the other lists, by reference. Tab switching and isNormalPage
     * compare it with == and do not look at the contents.
     */
    protected ArrayList<CircleComment> selectComments;//当前选中的评论列表
    /**
     * Recomputed on every getCount call; -1 means no hot section. getItem and getItemViewType read
     * these values, so they assume getCount has run since the lists last changed.
     */
    protected int hotSectionPosition, selectSectionPosition;//热门和最新的section的position

    protected OnTabSelectListener listener;
    /**
     * Holds ids of comments liked in this adapter's lifetime. A rebound row then keeps its like
     * button disabled, even if its CircleComment object was replaced.
     */
    protected Map<String, Boolean> likeComments;
    OnCommentOperationListener mOnCommentOperationListener;
    private String mArticleId;
    private CircleArticle article;
    private ColorStateList mNormalColor;

    /**
     * Stores the given lists by reference, with no copy. Later changes by the caller show up here,
     * and onDestroy empties the caller's lists.
     */
    public CircleCommentAdapter(ArrayList<CircleComment> hotComments, ArrayList<CircleComment> comments, ArrayList<CircleComment> ownerComments, Activity activity, String articleId,
                                ListView listView) {
        super(null, activity);
        this.hotComments = hotComments;
        this.comments = comments;
        this.ownerComments = ownerComments;
        selectComments = comments;//默认选中评论
        mArticleId = articleId;
        // Picks one of two color resources by theme when the adapter is built. Changing the theme
        // later does not update it.
        mNormalColor = activity.getResources().getColorStateList(UIHelper.isNightTheme() ? R.color.cmt_user_name_dark : R.color.cmt_user_name);
        _mListView = listView;
        likeComments = new HashMap<String, Boolean>();
    }

    public void setOnCommentOperationListener(OnCommentOperationListener l) {
        this.mOnCommentOperationListener = l;
    }

    /**
     * True when the full comment list is selected rather than the owner-only list. It is a
     * reference comparison.
     */
    public boolean isNormalPage() {
        return selectComments == comments;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Worked layout: with 3 hot comments and 10 in the selected list, the hot header is at 0,
        // hot rows are 1–3, the second header is at 0+3+1=4, and comments are 5–14, for a count of
        // 10+1+4=15. With no hot comments the hot header is -1, the second header is 0, and the
        // count is size+1.
        int hotSize = hotComments == null ? 0 : hotComments.size();
        hotSectionPosition = hotSize > 0 ? 0 : -1;
        int comSize = comments == null ? 0 : comments.size();
        // With no hot and no normal comments the list shows nothing, even if the owner list has
        // entries. The selection also falls back to the full list.
        if (hotSize + comSize == 0) {
            selectComments = comments;
            selectSectionPosition = -1;
            return 0;
        }

        // The second header is still counted when the selected list is empty, so an empty owner
        // tab shows just the headers.
        int size = selectComments != null ? selectComments.size() : 0;
        selectSectionPosition = hotSectionPosition + hotSize + 1;
        return size + 1 + selectSectionPosition;
    }

    public void setAllCount(int count) {
        this.allCount = count;
    }

    public void setOwnerCount(int count) {
        this.ownerCount = count;
    }

    public void addAllCount(int count) {
        this.allCount += count;
    }

    public void addOwnerCount(int count) {
        this.ownerCount += count;
    }

    @Override
    public CircleComment getItem(int position) {
        // Using the 3-hot/10-comment layout: position 7 maps to selectComments index 7-4-1=2, and
        // position 2 maps to hotComments index 2-0-1=1. Header positions fall through and return
        // null.
        if (position > selectSectionPosition) {
            return selectComments.get(position - selectSectionPosition - 1);
        } else if (position > hotSectionPosition && position < selectSectionPosition) {
            return hotComments.get(position - hotSectionPosition - 1);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // When there is no hot section its position is -1, so only the second header is ever typed
        // as a section.
        return (position == hotSectionPosition) || (position == selectSectionPosition) ? TYPE_SECTION : TYPE_COMMENT;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void setArticleId(String id) {
        mArticleId = id;
    }

    /**
     * Also overrides the id set by setArticleId when the article is non-null. The article's user
     * decides the owner badge, and the article is posted to the image viewer.
     */
    public void setArticle(CircleArticle article) {
        this.article = article;
        if (article != null) {
            mArticleId = article.id;
        }
    }

    private void setUserName(TextView view, CircleComment cmt, String articleId) {
        DebugUtil.debug(TAG, cmt.user.userName + cmt.user.role);
        // A remark saved for this user id replaces the server name when it is non-empty. The name
        // color comes from the user's nickStatus.
        String displayName = cmt.user.userName;
        String remarkName = RemarkManager.getRemark(cmt.user.userId);
        if (!TextUtils.isEmpty(remarkName))
            displayName = remarkName;
        view.setText(displayName);
        view.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        view.setTextColor(UIHelper.getNameColorForComment(cmt.user.nickStatus));
    }

    private void setOwner(View view, CircleComment cmt) {
        String userId = cmt.user.userId;
        // The badge shows only when the article and its user are known and the ids match.
        // INVISIBLE keeps the badge's space in the row layout.
        if (article == null || article.user == null || !TextUtils.equals(userId, article.user.userId)) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set through setAudio. It changes avatar loading, the profile-click behaviour of anonymous
     * comments, and whether the comment's own audio player is bound.
     */
    private boolean isInAudio = false;

    private void loadAvatar(CircleComment cmt, BaseUserInfo user, ImageView icon) {
        // In audio mode an anonymous comment uses the icon URL on the comment as is, skipping the
        // medium-size URL built by QbImageHelper.
        if (isInAudio && cmt.isAnonymous()) {
            FrescoImageloader.displayAvatar(icon,
                    cmt.user.userIcon);
            return;
        }
        String imageUrl = QbImageHelper.absoluteUrlOfMediumUserIcon(user);
        // For this literal user id, a local drawable wrapped as a rounded drawable is shown and no
        // URL is loaded.
        if ("63443".equals(user.userId)) {
            Drawable roundDra = RoundedDrawable.fromDrawable(icon.getResources().getDrawable(UIHelper.getIconRssAnonymousUser()));
            icon.setImageDrawable(roundDra);
        } else {
            FrescoImageloader.displayAvatar(icon,
                    imageUrl);
        }
    }

    private void setCommentContent(final TextView tv, final CircleComment cmt) {
        // Only comments with @ entries get spans. Each entry's "@name" is matched literally,
        // because Pattern.quote keeps characters in names from acting as regex syntax. Every
        // occurrence in the content is colored.
        if (cmt.atInfoTexts != null && cmt.atInfoTexts.size() > 0) {
            SpannableString ss = new SpannableString(cmt.content);
            for (int i = 0; i < cmt.atInfoTexts.size(); i++) {
                final GroupConversationActivity.AtInfo atInfo = cmt.atInfoTexts.get(i);
                String regex = "@" + atInfo.name;
                Matcher m;
                try {
                    Pattern p = Pattern.compile(Pattern.quote(regex));
                    m = p.matcher(cmt.content); //被@的用户名处理成可点击的链接
                } catch (PatternSyntaxException e) {
                    m = null;
                    e.printStackTrace();
                }
                if (m != null) {
                    while (m.find()) {
                        int start = m.start(0);
                        int end = m.end(0);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(UIHelper.getTopicLinkColor());
                        ss.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Mentions become clickable only inside CircleArticleActivity. In other
                        // contexts they are just colored.
                        if (tv.getContext() instanceof CircleArticleActivity) {
                            ClickableSpan clickableSpan = new ClickableSpan() {

                                @Override
                                public void onClick(View widget) {
                                    // The tag links this span to the TextView's own click listener
                                    // in setContent. A span click leaves the tag set, and that
                                    // listener then clears it and returns, so one tap on a mention
                                    // opens the profile without also firing the comment click.
                                    if (widget.getTag() != null) {
                                        widget.setTag(null);
                                        return;
                                    }
                                    // 访问用户主页
                                    widget.setTag("tag");
                                    String uid = atInfo.uid;
                                    IMChatMsgSource source = new IMChatMsgSource(8, uid, cmt.id);
                                    UserHomeActivity.launch(widget.getContext(), uid, UserHomeActivity.FANS_ORIGINS[0], source);
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    ds.setUnderlineText(false);
                                }
                            };
                            ss.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
            tv.setText(ss);
            // setMovementMethod turns on focus for the TextView, so the next line turns it off
            // again for the list row.
            tv.setMovementMethod(BetterLinkMovementMethod.getInstance());
            tv.setFocusable(false);
        } else {
            // Plain comments clear any movement method left by a recycled row, so old link
            // handling does not carry over.
            tv.setText(cmt.content + " ");
            tv.setMovementMethod(null);
        }
        tv.setVisibility(View.VISIBLE);
        // An empty content string hides the text view entirely, which leaves rows that have only
        // an image or audio.
        if (TextUtils.isEmpty(cmt.content)) {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the comment text view: content and spans, a click that reports the comment, a long
     * click passed on to the list, and a one-shot truncation hook.
     */
    private void setContent(final ViewHolder viewHolder, final TextView tv, final CircleComment cmt, final View itemView, final int position) {
        setCommentContent(tv, cmt);
        if (tv.getContext() instanceof CircleArticleActivity) {
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-null tag means a mention span already handled this tap, so the tag is
                    // cleared and the comment click is skipped.
                    if (v.getTag() != null) {
                        v.setTag(null);
                        return;
                    }
                    // A tap that landed on a link, such as the truncation suffix, is consumed by
                    // the link, not treated as a comment click.
                    if (tv.getMovementMethod() instanceof BetterLinkMovementMethod) {
                        if (((BetterLinkMovementMethod) tv.getMovementMethod()).isLinkClicked()) {
                            return;
                        }
                    }
                    // Any audio playing in this row is stopped before the comment-click callback
                    // runs.
                    if (null != viewHolder && null != viewHolder.mAudioPlayCommentView) {
                        viewHolder.mAudioPlayCommentView.stop();
                    }
                    if (mOnCommentOperationListener != null) {
                        mOnCommentOperationListener.onCommentClick(itemView, cmt, position);
                    }
                }
            });
        }
        if (tv.getContext() instanceof CircleArticleActivity) {
            tv.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // The adapter position is offset by the ListView's header count because the
                    // ListView counts its header views as positions. For example, adapter position
                    // 5 under two headers is reported as 7.
                    AdapterView.OnItemLongClickListener listener = _mListView.getOnItemLongClickListener();
                    listener.onItemLongClick(_mListView,
                            itemView,
                            position + _mListView.getHeaderViewsCount(),
                            position + _mListView.getHeaderViewsCount());
                    return true;
                }
            });
        }
        if (tv instanceof ObservableTextView) {
            final ObservableTextView otv = (ObservableTextView) tv;
            // Both callbacks unregister the listener before adding the suffix. withSuffixSpan
            // calls setText, and this keeps the truncation from running again on the text it
            // produced.
            otv.setOnTextMoreListener(new ObservableTextView.OnTextMoreListener() {
                @Override
                public void onHasEllipsize() {
                    otv.setOnTextMoreListener(null);
                    withSuffixSpan(tv, cmt);
                }

                @Override
                public void onTextMore() {
                    otv.setOnTextMoreListener(null);
                    withSuffixSpan(tv, cmt);
                }
            });
        }
    }

    /**
     * Truncates the current text to CONTENT_MAX_LINE lines with a trailing suffix when Util
     * reports that it had to cut. The usable width is the measured width minus left and right
     * padding, e.g. 720 − 24 − 24 = 672 px.
     */
    private void withSuffixSpan(final TextView tv, final CircleComment cmt) {
        tv.setEnabled(true);
        CharSequence orig = tv.getText();
        int availablePlace = tv.getMeasuredWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
        Pair<Boolean, CharSequence> pair = Util.ellipseTextInAudio(orig.toString(),
                tv.getPaint(), tv.getLayout(), availablePlace, CircleCommentAdapter.CONTENT_MAX_LINE, "... 全文");
        if (pair.first != null && pair.first) {
            CharSequence text = pair.second;
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
            // Only the final two characters of the suffix get the color and the click span. The
            // leading dots and space stay plain text.
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0x33000000);
            stringBuilder.setSpan(foregroundColorSpan, text.length() - 2, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Tapping the suffix removes the line limit and restores the full content. The
                    // plain content string replaces the built text, so any mention spans on that
                    // view are dropped.
                    tv.setMaxLines(Integer.MAX_VALUE);
                    tv.setText(cmt.content);
                    tv.requestLayout();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            stringBuilder.setSpan(clickableSpan, text.length() - 2, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(stringBuilder);
            tv.setMovementMethod(BetterLinkMovementMethod.getInstance());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Section rows are inflated once and get their click listeners at that point. The
        // listeners read the selectComments field at click time, so reused section views stay
        // correct.
        if (getItemViewType(position) == TYPE_SECTION) {
            if (convertView == null) {
                convertView = _mInflater.inflate(R.layout.listitem_comment_section, parent, false);
                SectionViewHolder holder = new SectionViewHolder(convertView);
                holder.title.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The title only switches back to the full list when the owner list is
                        // active. Tapping it while already on the full list does nothing.
                        if (selectComments == ownerComments) {
                            selectComments = comments;
                            if (listener != null) {
                                listener.onCommentTabSelect();
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
                holder.subtitle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The subtitle switches to the owner list only from the full list. The tab
                        // listener is notified before the redraw.
                        if (selectComments == comments) {
                            selectComments = ownerComments;
                            if (listener != null) {
                                listener.onCommentTabSelect();
                            }
                            notifyDataSetChanged();
                        }
                    }
                });

                convertView.setTag(holder);
            }
            SectionViewHolder holder = (SectionViewHolder) convertView.getTag();
            holder.pos = position;
            // The hot header is a label only: its title is disabled, and the owner tab and divider
            // are hidden.
            if (position == hotSectionPosition) {
                holder.subtitle.setVisibility(View.INVISIBLE);
                holder.title.setText(String.format("热门评论 %d", hotComments.size()));
                holder.title.setEnabled(false);
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                // No divider is drawn above the second header when it is the first row of the
                // adapter.
                if (hotSectionPosition == -1) { //上方没热门评论
                    holder.divider.setVisibility(View.INVISIBLE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                holder.title.setText(String.format("最新评论 %d", allCount));
                holder.title.setEnabled(true);
                // The owner tab appears only when ownerCount is non-zero. It is still clickable
                // while INVISIBLE only if visibility changes, so a zero count keeps it hidden.
                if (ownerCount != 0) {
                    holder.subtitle.setText(String.format("楼主 %d", ownerCount));
                    holder.subtitle.setVisibility(View.VISIBLE);
                } else {
                    holder.subtitle.setVisibility(View.INVISIBLE);
                }
                // Exactly one of title and subtitle is marked selected, following which list is
                // active.
                holder.title.setSelected(selectComments == comments);
                holder.subtitle.setSelected(selectComments == comments ? false : true);
            }
            return convertView;
        }
        if (convertView == null) {
            // Comment rows are inflated without a parent, so the row's root layout params come
            // from the ListView rather than the layout file.
            convertView = _mInflater.inflate(R.layout.listitem_comment_row, null);
        }

        final ViewHolder viewHolder = ViewHolder.getViewHolder(convertView);
        final CircleComment cmt = getItem(position);
        // The divider is hidden on the row directly below either header. In the 3-hot/10-comment
        // layout, rows 1 and 5 lose their dividers.
        int headerPos = position - 1;
        if (headerPos == hotSectionPosition || headerPos == selectSectionPosition) {//列表首个或第二个区域头下方评论的分割线不显示
            viewHolder.divider.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        setContent(viewHolder, cmt, position, convertView);

        // The whole-row click repeats the text view's click behaviour: it stops row audio, then
        // reports the comment with its adapter position.
        viewHolder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != viewHolder && null != viewHolder.mAudioPlayCommentView) {
                    viewHolder.mAudioPlayCommentView.stop();
                }
                if (mOnCommentOperationListener != null) {
                    mOnCommentOperationListener.onCommentClick(v, cmt, position);
                }
            }
        });

        // Row long clicks are wired only in CircleArticleActivity, using the same header-count
        // offset as the text view's long click.
        if (_mContext instanceof CircleArticleActivity && viewHolder.itemView != null) {
            viewHolder.itemView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AdapterView.OnItemLongClickListener listener = _mListView.getOnItemLongClickListener();
                    listener.onItemLongClick(_mListView,
                            v,
                            position + _mListView.getHeaderViewsCount(),
                            position + _mListView.getHeaderViewsCount());
                    return true;
                }
            });
        }

        return convertView;
    }

    /**
     * Binds every part of a comment row. Each optional part is reset first, or shown and hidden in
     * both branches, because rows are recycled between comments that differ.
     */
    private void setContent(final ViewHolder viewHolder, final CircleComment cmt, final int position, final View convertView) {
        setContent(viewHolder, viewHolder.content, cmt, convertView, position);
        // 评论人
        setUserName(viewHolder.userName, cmt, mArticleId);

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = cmt.user.userId;
                if (isInAudio && cmt.isAnonymous()) {
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "树洞不能查看别人的主页哦", Toast.LENGTH_SHORT).show();
                    return;
                }

                if ("63443".equals(userId)) return;

                if (QsbkApp.isUserLogin() && TextUtils
                        .equals(QsbkApp.getLoginUserInfo().userId, userId)) {
                    UserHomeActivity.launch(v.getContext(), UserHomeActivity.FANS_ORIGINS[1]);
                } else
                    UserHomeActivity.launch(v.getContext(), userId, UserHomeActivity.FANS_ORIGINS[1]);
            }
        };
        // UserClickDelegate wraps the listener and is given the user id; the same delegate
        // instance serves both the name and the avatar.
        UserClickDelegate delegate = new UserClickDelegate(cmt.user.userId, listener);
        viewHolder.userName.setOnClickListener(delegate);
        viewHolder.icon.setOnClickListener(delegate);

        setOwner(viewHolder.owner, cmt);

        // 评论人头像
        loadAvatar(cmt, cmt.user, viewHolder.icon);

        // Decorations come from the user's talents and photo frame. For the literal id they are
        // then overwritten by a call with a null user.
        CommonCodeUtils.showAvatarJewelry(viewHolder.icon, cmt.user.talents, cmt.user.photoFrame);
        if ("63443".equals(cmt.user.userId)) {
            CommonCodeUtils.showAvatarJewelry(viewHolder.icon, (UserInfo) null);
        }


        //评论中回复的部分
        viewHolder.mReplyAudioPlayCommentView.setVisibility(View.GONE);

        if (cmt.reply != null) {
            viewHolder.replyLayout.setVisibility(View.VISIBLE);
            viewHolder.replyUserName.setText(cmt.reply.user.userName);
            viewHolder.replyUserName.setTextColor(UIHelper.getNameColorForComment(cmt.reply.user.nickStatus));

            if (cmt.reply.hasAudio()) {
                viewHolder.mReplyAudioPlayCommentView.setVisibility(View.VISIBLE);
                viewHolder.mReplyAudioPlayCommentView.reset();
                // Duration is multiplied by 1000 and truncated to a long, e.g. 2.5 becomes 2500.
                viewHolder.mReplyAudioPlayCommentView.setDataSourceAndDuration(cmt.reply.audio.url, (long) (cmt.reply.audio.duration * 1000));
                // A non-negative position from the shared player manager for this URL puts the
                // view in seek mode at that position, so a row rebound while its audio plays picks
                // up the live progress.
                int playingPosition = AudioPlayerManager.getInstance(_mContext).getCurrentPosition(cmt.reply.audio.url);
                if (playingPosition >= 0) {
                    viewHolder.mReplyAudioPlayCommentView.seekMode(playingPosition);
                    LogUtil.w("qsbk.audio", "[CircleCommentAdapter]树洞子评论reply，content：" + cmt.reply.content + "，当前正在播放，seekTo: " + playingPosition + " ,dataSource: " + cmt.reply.audio.url);
                }
            }

            viewHolder.replyContent.setVisibility(View.VISIBLE);
            if (cmt.reply.hasImage()) {
                // Builds reply text as: content, a placeholder replaced by an icon span, then a
                // link label. The color span and the click span both cover the icon and the label,
                // so tapping either opens the image.
                SpannableStringBuilder spb = new SpannableStringBuilder(cmt.reply.content);
                int imageStart = spb.length();
                spb.append("[图片]");
                int imageEnd = spb.length();
                Drawable d = _mContext.getResources().getDrawable(R.drawable.ic_comment_pic);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                BetterImageSpan is = new BetterImageSpan(d, 2, UIHelper.dip2px(_mContext, 2));
                spb.setSpan(is, imageStart, imageEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                String pic = "查看图片";
                spb.append(pic);
                spb.setSpan(new ForegroundColorSpan(_mContext.getResources().getColor(R.color.blue)),
                        imageStart,
                        spb.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                NoUnderlineClickableSpan clickableSpan = new NoUnderlineClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The article is posted as a sticky bus event before launch so the image
                        // viewer can pick it up. A missing big image is passed as an empty URL.
                        RxBusUtils.postSticky(RxBusUtils.Tag.BUS_EVENT_IMAGEVIEWER_EXTRA_ARTICLE, article);
                        ImageViewer.launch(_mContext, new ImageInfo(cmt.reply.smallImage.getImageUrl(), cmt.reply.bigImage == null ? "" : cmt.reply.bigImage.getImageUrl()), null, "browse_media_circle_cmt");
                    }
                };

                spb.setSpan(clickableSpan, imageStart, spb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.replyContent.setText(spb);
                viewHolder.replyContent.setMovementMethod(BetterLinkMovementMethod.getInstance());
                // A transparent highlight color stops the link from flashing a selection
                // background when tapped.
                viewHolder.replyContent.setHighlightColor(Color.TRANSPARENT);
            } else {
                viewHolder.replyContent.setText(cmt.reply.content);
                // Reply text without an image hides the text view when empty. Visibility was set
                // to VISIBLE just above for the recycled case.
                if (TextUtils.isEmpty(cmt.reply.content)) {
                    viewHolder.replyContent.setVisibility(View.GONE);
                }
            }
            // This must run before pos is updated below. A holder reused for a different position
            // starts collapsed, while rebinding the same position keeps the user's expand state.
            if (position != viewHolder.pos) viewHolder.isShowMore = false;
            viewHolder.setMoreState();
        } else {
            viewHolder.replyLayout.setVisibility(View.GONE);
        }
        viewHolder.pos = position;

        //时间
        viewHolder.time.setText(cmt.getDisplayTime());

        //点赞
        boolean clickable = !cmt.liked;
        if (clickable) {
            // The button is disabled if the comment says it is liked or if this adapter already
            // recorded a like for its id.
            clickable = !likeComments.containsKey(cmt.id);
        }
        viewHolder.likeCount.setEnabled(clickable);
        // A liked comment with a zero count is shown as 1. Otherwise a zero count shows an empty
        // label.
        if (cmt.liked && cmt.likeCount == 0) cmt.likeCount = 1;
        viewHolder.likeCount.setText(cmt.likeCount == 0 ? "" : String.valueOf(cmt.likeCount));

        viewHolder.likeCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A tap without a login opens the login screen and changes nothing.
                if (!QsbkApp.isUserLogin()) {
                    LoginPermissionClickDelegate.startLoginActivity(_mContext);
                    return;
                }
                if (article != null && article.topic != null)
                    CircleTopicManager.getInstance().insertTopicToLRU(article.topic);

                // The like is applied locally first: the count goes up, the comment and the local
                // map mark it liked, and the button is disabled and relabeled. All of this happens
                // before any request.
                cmt.likeCount += 1;
                cmt.setLiked(true);
                likeComments.put(cmt.id, true);
                v.setEnabled(false);
                ((TextView) v).setText(String.valueOf(cmt.likeCount));

                // Comments with id "-1" keep only the local change; no animation runs and no
                // request is sent.
                if (cmt.id.equals("-1")) return;
                ToastAndDialog.scale(v, true);

                String url = String.format(Constants.CIRCLE_COMMENT_LIKE, cmt.id);

                Map<String, Object> map = new HashMap<String, Object>();
                // The article id is sent as an int, so mArticleId must parse as an integer here or
                // parseInt throws.
                map.put("article_id", Integer.parseInt(mArticleId));

                SimpleHttpTask simpleHttpTask = new SimpleHttpTask(url, new SimpleCallBack() {

                    @Override
                    public void onFailure(int errorCode, String msg) {

                    }

                    @Override
                    public void onSuccess(JSONObject json) {

                    }
                });

                simpleHttpTask.setMapParams(map);
                simpleHttpTask.execute();
            }

        });

        //图片
        if (cmt.smallImage != null) {
            viewHolder.imageContainer.setVisibility(View.VISIBLE);
            viewHolder.image.setVisibility(View.VISIBLE);
            // Sizes the thumbnail from the image's pixel size and caps only one side. Vertical
            // images are capped in height at 180dp, others in width at 100dp, and the other side
            // is derived from getRatio(). At density 2 the caps are 360 px and 200 px, so a
            // vertical image 600 px tall becomes 360 px tall; smaller images keep their raw size.
            ViewGroup.LayoutParams params = viewHolder.image.getLayoutParams();
            int heightConstraint = UIHelper.dip2px(_mContext, 180);
            int widthConstraint = UIHelper.dip2px(_mContext, 100);
            if (params == null) params = new ViewGroup.LayoutParams(0, 0);
            params.height = cmt.smallImage.height;
            params.width = cmt.smallImage.width;
            if (cmt.smallImage.isVertical()) {
                if (cmt.smallImage.height > heightConstraint) {
                    params.height = heightConstraint;
                    params.width = (int) (heightConstraint * cmt.smallImage.getRatio());
                }
            } else {
                if (cmt.smallImage.width > widthConstraint) {
                    params.width = widthConstraint;
                    params.height = (int) (widthConstraint / cmt.smallImage.getRatio());
                }
            }
            viewHolder.image.setLayoutParams(params);
            if (viewHolder.image instanceof QBImageView)
                ((QBImageView) viewHolder.image).setTypeImageResouce(MediaFormat.getFormatTagImage(cmt.smallImage.mediaFormat));
            FrescoImageloader.displayImage(viewHolder.image, cmt.smallImage.getImageUrl(), UIHelper.getDefaultImageTileBackground());
            // The progress bar shows only on comments whose id is "-1", the same id that skips the
            // like request.
            if ("-1".equals(cmt.id)) {
                viewHolder.progress.setVisibility(View.VISIBLE);
            } else {
                viewHolder.progress.setVisibility(View.GONE);
            }
            viewHolder.image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageInfo info = new ImageInfo(cmt.smallImage.getImageUrl(), cmt.bigImage == null ? "" : cmt.bigImage.getImageUrl());
                    info.mediaFormat = cmt.smallImage.mediaFormat;
                    // GIF and GIF-video images with a video URL are sent to the viewer as a
                    // PicUrl, which carries the video URL as both high and low URL, plus the
                    // download URL and size. Other formats use the plain ImageInfo.
                    if (!TextUtils.isEmpty(cmt.smallImage.qiuyouVideoUrl)) {
                        if ((info.mediaFormat == MediaFormat.IMAGE_GIF_VIDEO || info.mediaFormat == MediaFormat.IMAGE_GIF)) {
                            info = new PicUrl(cmt.createTime);
                            ((PicUrl) info).url = cmt.smallImage.getImageUrl();
                            ((PicUrl) info).highUrl = cmt.smallImage.getVideoUrl();
                            ((PicUrl) info).lowUrl = cmt.smallImage.getVideoUrl();
                            ((PicUrl) info).mediaFormat = cmt.smallImage.mediaFormat;
                            ((PicUrl) info).downloadUrl = cmt.smallImage.downloadUrl;
                            ((PicUrl) info).width = cmt.smallImage.width;
                            ((PicUrl) info).height = cmt.smallImage.height;
                        }
                    }
                    RxBusUtils.postSticky(RxBusUtils.Tag.BUS_EVENT_IMAGEVIEWER_EXTRA_ARTICLE, article);
                    // The on-screen rectangle of the thumbnail is passed so the viewer can start
                    // from the thumbnail's position.
                    ImageViewer.launch(_mContext, info, UIHelper.getRectOnScreen(viewHolder.image), "browse_media_circle_cmt");
                }
            });
        } else {
            viewHolder.imageContainer.setVisibility(View.GONE);
            // The click listener is cleared here so a recycled image view does not open a previous
            // comment's image.
            viewHolder.image.setOnClickListener(null);
            viewHolder.image.setVisibility(View.GONE);
            viewHolder.progress.setVisibility(View.GONE);
        }

        //树洞评论音频
        viewHolder.mAudioPlayCommentView.setVisibility(View.GONE);

        // The comment's own player is bound only in audio mode. It uses the same
        // seconds-times-1000 duration and live seek position as the reply player.
        if (isInAudio && cmt.hasAudio()) {
            viewHolder.mAudioPlayCommentView.reset();
            viewHolder.mAudioPlayCommentView.setVisibility(View.VISIBLE);
            viewHolder.mAudioPlayCommentView.setDataSourceAndDuration(cmt.audio.url, (long) (cmt.audio.duration * 1000));
            int playingPosition = AudioPlayerManager.getInstance(_mContext).getCurrentPosition(cmt.audio.url);
            if (playingPosition >= 0) {
                viewHolder.mAudioPlayCommentView.seekMode(playingPosition);
                LogUtil.w("qsbk.audio", "[CircleCommentAdapter]树洞评论comment，content：" + cmt.content + "，当前正在播放，seekTo: " + playingPosition + " ,dataSource: " + cmt.audio.url);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the lists in place. They are the caller's lists passed to the constructor, so the
        // caller sees them empty. selectComments aliases one of the others, so its clear repeats
        // one of them.
        if (hotComments != null) {
            hotComments.clear();
        }
        if (comments != null) {
            comments.clear();
        }
        if (ownerComments != null) {
            ownerComments.clear();
        }
        if (selectComments != null) {
            selectComments.clear();
        }

        if (likeComments != null) {
            likeComments.clear();
        }

    }

    /**
     * Caches one comment row's views, plus the reply expand state and the position the holder was
     * last bound to. The reply "more" control animates the reply text between its seven-line and
     * full height.
     */
    public static class ViewHolder {
        public int pos;
        View itemView;
        TextView userName;
        TextView content;
        ImageView icon;
        View owner;
        TextView likeCount;//赞
        TextView time;//评论时间
        View divider;//分割线

        View replyLayout;//回复子评论
        TextView replyUserName;
        TextView replyContent;

        View imageContainer;//图片
        ImageView image;
        ProgressBar progress;

        /**
         * True while the reply is expanded. setContent resets it when the holder is reused for
         * another position.
         */
        boolean isShowMore;
        TextView replyMore;

        public AudioPlayCommentView mReplyAudioPlayCommentView;
        public AudioPlayCommentView mAudioPlayCommentView;

        public ViewHolder(View view) {
            itemView = view;
            userName = view.findViewById(R.id.userName);
            content = view.findViewById(R.id.content);
            // Applied once per inflated row, so every bound comment's text goes through
            // MobileTransformationMethod.
            content.setTransformationMethod(new MobileTransformationMethod());
            icon = view.findViewById(R.id.userIcon);
            owner = view.findViewById(R.id.owner);
            likeCount = view.findViewById(R.id.like_count);
            time = view.findViewById(R.id.time);
            divider = view.findViewById(R.id.divider);
            replyLayout = view.findViewById(R.id.sub_comments_layout);
            replyUserName = view.findViewById(R.id.reply_userName);
            replyContent = view.findViewById(R.id.sub_comment_content);
            replyMore = view.findViewById(R.id.reply_more);
            imageContainer = view.findViewById(R.id.img_container);
            image = view.findViewById(R.id.img);
            progress = view.findViewById(R.id.progress);
            mAudioPlayCommentView = view.findViewById(R.id.sound_audio_id);
            mReplyAudioPlayCommentView = view.findViewById(R.id.reply_sound_audio_id);

            OnClickListener listener = new OnClickListener() {
                // start and end are the animation's pixel heights, set just before each run. The
                // animation object is made on first use and reused for every later toggle.
                private int start, end;
                private Animation anim;

                private void createAnimationIfNeed() {
                    if (anim != null) return;
                    anim = new Animation() {
                        TextView textView = replyContent;

                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // Linear interpolation: from 140 to 400 px at t = 0.5, the height is
                            // 140 + 260 × 0.5 = 270 px.
                            int height = (int) ((end - start) * interpolatedTime + start);
                            textView.setHeight(height);
                        }
                    };
                }

                @Override
                public void onClick(View v) {
                    // The toggle acts only while the control is visible, which analyzeRunnable
                    // decides from the text layout.
                    if (replyMore.getVisibility() == View.VISIBLE) {
                        createAnimationIfNeed();
                        isShowMore = !isShowMore;
                        int h = replyContent.getHeight();
                        if (isShowMore) {
                            replyMore.setText("收起");
                            replyContent.setMaxLines(Integer.MAX_VALUE);
                            replyContent.clearAnimation();
                            // Measures the full text at the current width with unbounded height to
                            // find the expanded target. The current height is pinned first so the
                            // animation starts from it.
                            replyContent.measure(View.MeasureSpec.makeMeasureSpec(replyContent.getWidth(), View.MeasureSpec.EXACTLY),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            int base = 150;
                            start = h;
                            end = replyContent.getMeasuredHeight();
                            replyContent.setHeight(start);
                            // Duration is 150 ms plus one ms per pixel moved, e.g. 140 → 400 px
                            // takes 150 + 260 = 410 ms.
                            anim.setDuration(base + Math.abs(end - start));
                            replyContent.startAnimation(anim);
                        } else {
                            replyMore.setText("展开更多");
                            Layout layout = replyContent.getLayout();
                            // The collapsed target is the bottom of line index 6, the seventh
                            // line, plus top and bottom padding. Max lines is not reset here; the
                            // animation's fixed height does the clipping.
                            end = layout.getLineBottom(REPLY_MAX_LINE - 1) + replyContent.getPaddingTop() + replyContent.getPaddingBottom();
                            start = h;
                            replyContent.clearAnimation();
                            int base = 150;
                            anim.setDuration(base + Math.abs(end - start));
                            replyContent.startAnimation(anim);
                        }
                    }
                }
            };
            replyMore.setOnClickListener(listener);
        }

        /**
         * Reuses the holder stored in the view's tag. A missing or foreign tag is replaced by a
         * new holder.
         */
        public static ViewHolder getViewHolder(View view) {
            Object object = view.getTag();
            if (object == null || !(object instanceof ViewHolder)) {
                object = new ViewHolder(view);
                view.setTag(object);
            }
            return (ViewHolder) object;
        }

        /**
         * Restores the label for the current state. When collapsed it also reapplies the
         * seven-line limit and clears the minimum height that setHeight from a previous animation
         * left on the view.
         */
        private void setMoreState() {
            if (isShowMore) {
                replyMore.setText("收起");
            } else {
                replyMore.setText("展开更多");
                replyContent.setMaxLines(REPLY_MAX_LINE);
                replyContent.setMinHeight(0);
                analyzeContentLines();
            }
        }

        /**
         * Checks right away in case a layout exists, then again after the next layout pass, when
         * the new text has a layout. Earlier pending checks are removed so only one is queued.
         */
        private void analyzeContentLines() {
            replyMore.removeCallbacks(analyzeRunnable);
            analyzeRunnable.run();
            replyMore.post(analyzeRunnable);
        }

        private final Runnable analyzeRunnable = new Runnable() {
            @Override
            public void run() {
                Layout layout = replyContent.getLayout();
                // With no layout yet the control keeps its current visibility until the posted
                // run.
                if (layout != null) {
                    replyMore.setVisibility(View.GONE);
                    // The control shows only when the text has at least seven lines and the
                    // seventh line ends before the last character, meaning some text is cut off.
                    if (layout.getLineCount() >= REPLY_MAX_LINE
                            && layout.getLineEnd(REPLY_MAX_LINE - 1) < replyContent.getText().length()) {
                        replyMore.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

    }

    /**
     * Holds the title (full-list tab), subtitle (owner tab) and divider of a header row.
     */
    private static class SectionViewHolder {
        int pos;
        TextView title;
        TextView subtitle;
        View divider;

        public SectionViewHolder(View view) {
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.sub_title);
            divider = view.findViewById(R.id.divider);
        }
    }

    /**
     * Callbacks for actions on a comment. pos is the adapter position, without the ListView header
     * offset.
     */
    public interface OnCommentOperationListener {
        void onCommentLongClick(View view, CircleComment comment, int pos);

        void onCommentLike(View view, CircleComment comment, int pos);

        void onCommentClick(View view, CircleComment comment, int pos);
    }

    /**
     * Read at bind time and when the name or avatar is tapped. Rows bound before a change keep
     * their old state until they are rebound.
     */
    public void setAudio(boolean audio) {
        isInAudio = audio;
    }

    /**
     * Called when a header tab switches the selected list, before the adapter calls
     * notifyDataSetChanged.
     */
    public interface OnTabSelectListener {
        void onCommentTabSelect();
    }
}
