/*
 * Helpers for drawing user decorations on avatars and for reshaping post text. The avatar methods
 * choose a talent list and a photo frame: the logged-in user's own stored values when the subject
 * is that user, the subject's values otherwise, and null for a null or anonymous subject. They
 * pass both to showPersonV and showPhotoFrame, which act only on VHeadSimpleDrawee views. The text
 * methods add spans to a SpannableStringBuilder, delete marker text in place, and return the
 * edited builder. Other methods merge server JSON into user data, size a left drawable, and clamp
 * image aspect ratios.
 */
package qsbk.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.RedirectActivity;
import qsbk.app.common.widget.NoUnderlineClickableSpan;
import qsbk.app.common.widget.VHeadSimpleDrawee;
import qsbk.app.im.ChatMsg;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.me.BaseUserInfo;
import qsbk.app.model.me.TalentBean;
import qsbk.app.model.me.UserInfo;
import qsbk.app.model.qarticle.Article;
import qsbk.app.utils.json.JsonParserUtils;

public class CommonCodeUtils {
    /**
     * The login check comes first, so the current user's own content shows the locally held
     * talents and frame rather than the copy carried by baseUserInfo.
     */
    public static void showAvatarJewelry(ImageView avatar, BaseUserInfo baseUserInfo) {
        if (baseUserInfo != null && !baseUserInfo.isAnonymous()) {
            if (QsbkApp.isUserLogin() && TextUtils.equals(QsbkApp.getLoginUserInfo().userId, baseUserInfo.userId)) {
                //显示我的V
                showPersonV(avatar, QsbkApp.getLoginUserInfo().talents);
                //显示我的挂件
                showPhotoFrame(avatar, QsbkApp.getLoginUserInfo().photoFrame);
            } else {
                //显示个人的V
                showPersonV(avatar, baseUserInfo.talents);
                //显示个人的挂件
                showPhotoFrame(avatar, baseUserInfo.photoFrame);
            }
        } else {
            // Null or anonymous users get null for both, which clears any V badge or frame left on
            // a reused view.
            showPersonV(avatar, null);
            showPhotoFrame(avatar, null);
        }
    }

    /**
     * Does nothing for a plain ImageView; a null frame is passed through to VHeadSimpleDrawee
     * unchanged.
     */
    public static void showPhotoFrame(ImageView avatar, String photoFrame) {
        if (avatar instanceof VHeadSimpleDrawee) {
            ((VHeadSimpleDrawee) avatar).photoFrame(photoFrame);
        }
    }

    /**
     * Takes the badge list from chatMsg.getV() and the frame from the message, with no login-user
     * lookup.
     */
    public static void showAvatarJewelry(ImageView avatar, ChatMsg chatMsg) {
        if (chatMsg != null) {
            showPersonV(avatar, chatMsg.getV());
            showPhotoFrame(avatar, chatMsg.photoFrame);
        } else {
            showPersonV(avatar, null);
            showPhotoFrame(avatar, null);
        }
    }


    /**
     * Uses the caller's talent list in place of the message's own, but a null chatMsg still clears
     * both decorations even when talentBeen is given.
     */
    public static void showAvatarJewelry(ImageView avatar, ChatMsg chatMsg, List<TalentBean> talentBeen) {
        if (chatMsg != null) {
            showPersonV(avatar, talentBeen);
            showPhotoFrame(avatar, chatMsg.photoFrame);
        } else {
            showPersonV(avatar, null);
            showPhotoFrame(avatar, null);
        }
    }

    /**
     * For the user's own non-anonymous article this delegates to the BaseUserInfo overload with
     * the login user, which then takes its own-user branch; otherwise the article's embedded user
     * supplies talents and frame.
     */
    public static void showAvatarJewelry(ImageView avatar, Article article) {
        if (article != null && !article.anonymous) {
            if (QsbkApp.isUserLogin() && article.isMine(QsbkApp.getLoginUserInfo().userId)) {
                showAvatarJewelry(avatar, QsbkApp.getLoginUserInfo());
            } else {
                showPersonV(avatar, article.user.talents);
                showPhotoFrame(avatar, article.user.photoFrame);
            }
        } else {
            showPersonV(avatar, null);
            showPhotoFrame(avatar, null);
        }
    }

    public static void showAvatarJewelry(ImageView avatar, List<TalentBean> talentBeen, String photoFrame) {
        showPersonV(avatar, talentBeen);
        showPhotoFrame(avatar, photoFrame);
    }

    public static void showPersonV(ImageView avatar, List<TalentBean> talentBeen) {
        if (avatar instanceof VHeadSimpleDrawee) {
            ((VHeadSimpleDrawee) avatar).showVImage(talentBeen);
        }
    }

    /**
     * Serialises the login user's talents with JsonParserUtils; returns null when no one is logged
     * in.
     */
    public static String getUserTalents() {
        if (QsbkApp.isUserLogin()) {
            return JsonParserUtils.toJson(QsbkApp.getLoginUserInfo().talents);
        }
        return null;
    }

    /**
     * 几个star中间用空格隔开，没有实际的字
     */
    public static void setBaosheBold(SpannableStringBuilder style, int index, int length, CharSequence content) {
        if (TextUtils.isEmpty(content))
            return;
        String tapeString = content.toString();
        // Bolds each space-separated run, with index tracking its position in style. Example:
        // content "ab  cd" from index 0 splits into "ab", "", "cd"; "ab" is bolded over 0..2 and
        // index moves to 3, the empty piece moves index to 4, and "cd" is bolded over 4..6.
        String[] array = tapeString.split(" ");
        for (String s : array) {
            // Each empty piece comes from an extra space, so it advances index by one;
            // String.split drops trailing empty pieces, so trailing spaces add nothing.
            if (TextUtils.isEmpty(s)) {
                index++;
            } else {
                int end = index + s.length();
                // A run whose end passes content.length() gets no span, but index still advances
                // past it.
                if (end <= content.length())
                    style.setSpan(new StyleSpan(Typeface.BOLD), index, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = index + s.length() + 1;
            }
        }
    }

    /**
     * Returns null when result is null; otherwise whatever UserInfo.updateServerJsonNearby returns
     * after merging result into user.
     */
    public static UserInfo updateUserInfo(UserInfo user, JSONObject result) {
        if (result != null)
            return UserInfo.updateServerJsonNearby(user, result);
        return null;
    }

    /**
     * update the my userinfo
     */
    public static void updateMyUserInfo(JSONObject result) {
        // Skipped entirely when result is null or no one is logged in.
        if (result != null && QsbkApp.isUserLogin()) {
            UserInfo loginUserInfo = QsbkApp.getLoginUserInfo();
            // The login user object is merged first, then reported to Statistic, then saved
            // locally, so both later steps see the merged fields.
            UserInfo.updateServerJsonNearby(loginUserInfo, result);
            Statistic.getInstance().onUser(QsbkApp.getInstance(),
                    QsbkApp.getLoginUserInfo());
            QsbkApp.getInstance().setCurrentUserToLocal();
        }
    }

    /**
     * True when the pattern is found anywhere in content, using a single find() call.
     */
    public static boolean isDeepLinkInContent(String content) {
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        Pattern pattern = Pattern.compile("", Pattern.UNICODE_CASE);
        Matcher matcher = pattern.matcher(builder);
        return (matcher.find());
    }

    public static SpannableStringBuilder setQiushiLink(SpannableStringBuilder spannableStringBuilder,
                                                       final Context context, boolean isShareActivity) {
        try {
            // Group 1 of each match is the visible label and group 2 the link target used for the
            // click.
            Pattern pattern = Pattern.compile("", Pattern.UNICODE_CASE);
            Matcher matcher = pattern.matcher(spannableStringBuilder);

            List<MatchRange> matchRanges = new ArrayList<>();
            while (matcher.find()) {
                String label = matcher.group(1);
                String curUrl = matcher.group(2);

                MatchRange matchRange = new MatchRange();
                int start = matcher.start();
                int end = matcher.end();
                // Each recorded range starts after the first label.length() characters of the
                // match and runs to its end, so deleting it later leaves only that leading label
                // text.
                int notContent = label.length();
                matchRange.start = start + notContent;
                matchRange.end = end;
                matchRanges.add(matchRange);

                // In share mode ranges are still recorded and deleted, but the label gets neither
                // colour nor click span.
                if (!isShareActivity) {
                    ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(QsbkApp.getInstance().getResources().getColor(R.color.notice_color));
                    spannableStringBuilder.setSpan(foregroundColorSpan2, start, start + notContent, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Both spans cover the label at the start of the match;
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps them from growing over text inserted at
                    // either edge, and they move with the label when the text after it is deleted.
                    spannableStringBuilder.setSpan(new DataSpanClick(curUrl), start, start + notContent, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
            }

            // remove matched ranges from the end so earlier offsets stay valid
            for (int index = matchRanges.size() - 1; index >= 0; index--) {
                MatchRange m = matchRanges.get(index);
                spannableStringBuilder.replace(m.start, m.end, "");
            }

            String regex = "";
            Pattern pattern1 = Pattern.compile(regex, Pattern.UNICODE_CASE);
            Matcher matcher1 = pattern1.matcher(spannableStringBuilder);
            // Each pass deletes one match and builds a new matcher on the edited text, so the
            // search restarts from the beginning and the loop ends once nothing matches; replace
            // edits and returns the same builder.
            while (matcher1.find()) {
                spannableStringBuilder = spannableStringBuilder.replace(matcher1.start(), matcher1.end(), "");
                matcher1 = pattern1.matcher(spannableStringBuilder);//更新Matcher的offset
            }

            String regex2 = "";
            Pattern pattern2 = Pattern.compile(regex2, Pattern.UNICODE_CASE);
            Matcher matcher2 = pattern2.matcher(spannableStringBuilder);
            // The same delete-and-rescan loop runs for the second pattern, only after the first
            // has been fully applied.
            while (matcher2.find()) {
                spannableStringBuilder = spannableStringBuilder.replace(matcher2.start(), matcher2.end(), "");
                matcher2 = pattern2.matcher(spannableStringBuilder);//更新Matcher的offset
            }

            String regex3 = "";
            Pattern pattern3 = Pattern.compile(regex3, Pattern.UNICODE_CASE);
            Matcher matcher3 = pattern3.matcher(spannableStringBuilder);
            // A third delete-and-rescan pass, run on the text left by the two before it.
            while (matcher3.find()) {
                spannableStringBuilder = spannableStringBuilder.replace(matcher3.start(), matcher3.end(), "");
                matcher3 = pattern3.matcher(spannableStringBuilder);//更新Matcher的offset
            }

            LogUtil.w("" + spannableStringBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableStringBuilder;
    }

    /**
     * 标记的内容显示为高亮颜色
     */
    public static SpannableStringBuilder generateColoredTextBuilder(SpannableStringBuilder spannableStringBuilder,
                                                                    Context context) {
        try {
            Pattern pattern = Pattern.compile("", Pattern.UNICODE_CASE);
            Matcher matcher = pattern.matcher(spannableStringBuilder);


            while (matcher.find()) {
                int coloredTextStart = matcher.start();
                int coloredTextEnd = matcher.end();
                //余下的内容高亮
                ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.search_highlight));
                // The span skips the first and last character of each match; a match over 4..10 is
                // coloured over 5..9. Colouring runs before any deletion, so the matcher's offsets
                // are still valid.
                spannableStringBuilder.setSpan(foregroundColorSpan2, coloredTextStart + 1,
                    coloredTextEnd - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


            // Markers are removed only after colouring; spans on the remaining text shift with
            // each deletion.
            String regex = "";
            Pattern pattern1 = Pattern.compile(regex, Pattern.UNICODE_CASE);
            Matcher matcher1 = pattern1.matcher(spannableStringBuilder);
            while (matcher1.find()) {
                spannableStringBuilder = spannableStringBuilder.replace(matcher1.start(), matcher1.end(), "");
                matcher1 = pattern1.matcher(spannableStringBuilder);//更新Matcher的offset
            }

            String regex2 = "";
            Pattern pattern2 = Pattern.compile(regex2, Pattern.UNICODE_CASE);
            Matcher matcher2 = pattern2.matcher(spannableStringBuilder);
            while (matcher2.find()) {
                spannableStringBuilder = spannableStringBuilder.replace(matcher2.start(), matcher2.end(), "");
                matcher2 = pattern2.matcher(spannableStringBuilder);//更新Matcher的offset
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableStringBuilder;
    }

    /**
     * Defaults to non-share mode, so labels get both colour and click spans.
     */
    public static SpannableStringBuilder setQiushiLink(SpannableStringBuilder spannableStringBuilder, final Context context) {
        return setQiushiLink(spannableStringBuilder, context, false);
    }


    /**
     * Returns quietly for a null view or a view without a context, then puts ic_comment_bg on the
     * left.
     */
    public static void setLikeDrawable(TextView tv_vote) {
        if (tv_vote == null) {
            return;
        }
        Context context = tv_vote.getContext();
        if (context == null) {
            return;
        }
        setOperateDrawable(tv_vote, R.drawable.ic_comment_bg);
    }

    public static void setOperateDrawable(TextView textView, int resId) {
        // Both View.NO_ID and 0 are treated as no drawable.
        if (textView == null || resId == View.NO_ID || resId == 0) {
            return;
        }
        Resources resources = textView.getContext().getResources();
        Drawable drawable = resources.getDrawable(resId);
        if (drawable == null) {
            return;
        }

        // setCompoundDrawables uses the drawable's own bounds, so it is sized here to a square
        // qb_px_31 wide; getDimensionPixelOffset truncates that dimension to whole pixels.
        int padding = textView.getContext().getResources().getDimensionPixelOffset(R.dimen.qb_px_31);
        drawable.setBounds(0, 0, padding, padding);
        // Only the left slot is filled; top, right and bottom are cleared.
        textView.setCompoundDrawables(drawable, null, null, null);
    }


    /**
     * 获取适当的适合的图片的比率
     */
    public static float getAppropriateRatio(ImageInfo originImageInfo) {
        // A null ImageInfo gives the square ratio 1.
        float ratio = 1;
        if (originImageInfo == null) {
            return ratio;
        }
        ratio = originImageInfo.getAspectRatio();
        // Ratios are clamped to the range 0.47368422 to 2.1111112; for example 3.0 becomes
        // 2.1111112, 0.3 becomes 0.47368422, and 1.5 passes through unchanged.
        if (ratio > 2.1111112F) {
            ratio = 2.1111112F;
        } else if (ratio < 0.47368422F) {
            ratio = 0.47368422F;
        }
        return ratio;
    }

    /**
     * One pending deletion, start inclusive and end exclusive, as SpannableStringBuilder.replace
     * takes them.
     */
    private static class MatchRange {
        int start;
        int end;
    }

    /**
     * Click span that opens the link target captured for one label.
     */
    private static class DataSpanClick extends NoUnderlineClickableSpan {
        private String curUrl = "";

        public DataSpanClick(String url) {
            curUrl = url;
        }

        @Override
        public void onClick(View widget) {
            // Reports the click to VdsAgent, then hands the stored URL to
            // RedirectActivity.navigateToActivity.
            VdsAgent.onClick(this, widget);
            RedirectActivity.navigateToActivity(curUrl);
        }
    }
}
