/*
 * Builds a live-stream recommendation card entirely in code and binds one Live item to it. Because
 * this is a FrameLayout, the order in which init adds children sets the drawing order: cover image
 * at the bottom, then a hidden video player, a bottom mask, and finally the dot, label, game
 * badge, viewer count, description and host name. setData fills the cover and texts and passes the
 * stream URL to the player. getPlayWidget then shows the player and returns it, so it must run
 * after setData because both read mLive.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.business.media.video.PlayWidget;
import qsbk.app.business.media.video.QBPlayerView;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.live.widget.LiveCardPlayerView;
import qsbk.app.model.live.Live;
import qsbk.app.utils.TileBackground;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.Util;

public class LiveRecommendCellView extends FrameLayout {

    /**
     * Shared by every card: the label's text shadow color, and the translucent white used for both
     * the viewer count and the host name.
     */
    private final static int sShadowColor = Color.parseColor("#66000000");
    private final static int sLiveNumColor = Color.parseColor("#7FFFFFFF");

    private SimpleDraweeView mLiveIcon;
    private QBPlayerView mLivePlayView;
    private View mLiveTips;
    private TextView mInLive;
    private TextView mLiveNum;
    private TextView mLiveDes;
    private TextView mLiveName;
    /**
     * Last item passed to setData; getPlayWidget reads its stream URL from here, so this is null
     * until setData has run.
     */
    private Live mLive;
    private ImageView mGaming;
    public LiveRecommendCellView(Context context) {
        super(context);
        init();
    }

    private void init() {
        Context context = getContext();
        mLiveIcon = new SimpleDraweeView(context);
        mLiveIcon.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        mLiveIcon.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mLiveIcon);

        // Disabled, non-clickable and muted so touches go to the card and a preview plays
        // silently; INVISIBLE rather than GONE keeps it laid out over the cover until
        // getPlayWidget shows it.
        mLivePlayView = new LiveCardPlayerView(getContext());
        mLivePlayView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLivePlayView.setEnabled(false);
        mLivePlayView.setClickable(false);
        mLivePlayView.setSoundsEnable(false);
        mLivePlayView.setVisibility(INVISIBLE);
        VdsAgent.onSetViewVisibility(mLivePlayView, INVISIBLE);
        addView(mLivePlayView);

        // An 80dp strip anchored to the bottom carrying the mask drawable, drawn above the cover
        // and player but below the bottom texts.
        View mask = new View(context);
        int maskHeightInDp = 80;
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dp(maskHeightInDp));
        layoutParams.gravity = Gravity.BOTTOM;
        mask.setBackgroundResource(R.drawable.item_live_room_mask);
        mask.setLayoutParams(layoutParams);
        addView(mask);

        mLiveTips = new View(context);
        mLiveTips.setBackgroundResource(R.drawable.live_recommend_red_tips);
        // The dot is 6dp square, 8dp from the left and 12dp from the top, so it spans 12dp to 18dp
        // vertically; the label and badge margins below are computed from these values.
        int tips_size = Util.dp(6);
        int liveTipsLeftMargin = Util.dp(8);
        int liveTipsTopMargin = Util.dp(12);
        layoutParams = new LayoutParams(tips_size, tips_size);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.leftMargin = liveTipsLeftMargin;
        layoutParams.topMargin = liveTipsTopMargin;
        mLiveTips.setLayoutParams(layoutParams);
        addView(mLiveTips);

        mInLive = new AppCompatTextView(context);
        mInLive.setShadowLayer(3, 0.1f, 0.1f, sShadowColor);
        mInLive.setTextSize(12);
        mInLive.setTextColor(Color.WHITE);
        mInLive.setIncludeFontPadding(false);
        mInLive.setText("直播中");
        layoutParams = new LayoutParams(Util.dp(60), Util.dp(16));
        // Left margin 5 + 6 + 8 = 19dp starts the label 5dp right of the dot; with an 8dp top and
        // 16dp height its centre is at 16dp, close to the dot's centre at 15dp.
        layoutParams.leftMargin = Util.dp(5) + tips_size + liveTipsLeftMargin;
        layoutParams.topMargin = Util.dp(8);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mInLive.setLayoutParams(layoutParams);
        addView(mInLive);

        mGaming = new AppCompatImageView(context);
        layoutParams = new LayoutParams(Util.dp(88), Util.dp(22));
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Badge top is 12 + 6 + 8 = 26dp, which is 8dp below the dot; there is no left margin, so
        // it is flush with the left edge.
        layoutParams.topMargin = liveTipsTopMargin + tips_size + Util.dp(8);
        mGaming.setLayoutParams(layoutParams);
        addView(mGaming);

        mLiveNum = new AppCompatTextView(context);
        mLiveNum.setTextColor(sLiveNumColor);
        mLiveNum.setCompoundDrawablePadding(Util.dp(4));
        mLiveNum.setTextSize(12);
        mLiveNum.setGravity(Gravity.CENTER);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, Util.dp(16));
        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        layoutParams.leftMargin = layoutParams.bottomMargin = Util.dp(8);
        mLiveNum.setLayoutParams(layoutParams);
        addView(mLiveNum);

        // 29dp lifts the description above the bottom row: the viewer count ends 8 + 16 = 24dp
        // from the bottom, leaving a 5dp gap.
        int bottomMargin = Util.dp(29);
        mLiveDes = new AppCompatTextView(context);
        mLiveDes.setTextSize(16);
        mLiveDes.setTextColor(Color.WHITE);
        mLiveDes.setSingleLine(true);
        mLiveDes.setEllipsize(TextUtils.TruncateAt.END);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dp(20));
        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        layoutParams.bottomMargin = bottomMargin;
        layoutParams.leftMargin = Util.dp(8);
        mLiveDes.setLayoutParams(layoutParams);
        addView(mLiveDes);

        mLiveName = new AppCompatTextView(context);
        mLiveName.setTextColor(sLiveNumColor);
        mLiveName.setSingleLine(true);
        mLiveName.setEllipsize(TextUtils.TruncateAt.END);
        mLiveName.setTextSize(12);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dp(16));
        layoutParams.bottomMargin = layoutParams.rightMargin = Util.dp(8);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mLiveName.setLayoutParams(layoutParams);
        addView(mLiveName);
    }

    /**
     * live must be non-null, because its fields are read without a check. Text, icon and
     * visibility of the per-item views are set on every call whichever branch applies, so a rebind
     * replaces the previous item's values; the player's visibility is not touched here.
     */
    public void setData(Live live) {
        mLive = live;
        // With no cover URL the tile background is set directly; otherwise the same tile drawable
        // is passed to FrescoImageloader together with the URL.
        if (TextUtils.isEmpty(mLive.image)) {
            Drawable drawable = TileBackground.getBackgroud(mLiveIcon.getContext(), TileBackground.BgImageType.ARTICLE);
            mLiveIcon.setImageDrawable(drawable);
        } else {
            Drawable drawable = TileBackground.getBackgroud(mLiveIcon.getContext(), TileBackground.BgImageType.ARTICLE);
            FrescoImageloader.displayImage(mLiveIcon, mLive.image, drawable, drawable);
        }
        // Followed hosts get a different viewer-count icon; the count text comes from liveNo.
        int onLineCountIcon = mLive.isFollow ? R.drawable.live_online_count_follow : R.drawable.live_online_count;
        mLiveNum.setText(mLive.liveNo + "");
        mLiveNum.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(onLineCountIcon), null, null, null);
        if (!TextUtils.isEmpty(live.liveDes)) {
            mLiveDes.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(mLiveDes, VISIBLE);
            mLiveDes.setText(live.liveDes);
        } else {
            mLiveDes.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(mLiveDes, GONE);
        }

        // The host name is hidden both when there is no author and when the author's name is null
        // or empty.
        if (live.author != null) {
            if (!TextUtils.isEmpty(live.author.name)) {
                mLiveName.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(mLiveName, VISIBLE);
                mLiveName.setText(live.author.name);
            } else {
                mLiveName.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(mLiveName, GONE);
            }
        } else {
            mLiveName.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(mLiveName, GONE);
        }
        // Reset to visible first, because the default branch sets GONE and a later bind with a
        // known id must show the badge again.
        mGaming.setVisibility(VISIBLE);
        // game badge by game id; unknown ids hide the badge
        switch (live.gameId) {
            // Each known id picks its night variant when UIHelper reports the night theme; for
            // example, id 3 in night mode uses ic_game_mgdz_night.
            case 3:
                mGaming.setImageResource(UIHelper.isNightTheme() ? R.drawable.ic_game_mgdz_night : R.drawable.ic_game_mgdz);
                break;
            case 1:
                mGaming.setImageResource(UIHelper.isNightTheme() ? R.drawable.ic_hlnb_night : R.drawable.ic_hlnb);
                break;
            case 4:
                mGaming.setImageResource(UIHelper.isNightTheme() ? R.drawable.ic_game_ffl_night : R.drawable.ic_game_ffl);
                break;
            case 2:
                mGaming.setImageResource(UIHelper.isNightTheme() ? R.drawable.ic_game_ypdx_night : R.drawable.ic_game_ypdx);
                break;
            case 5:
                mGaming.setImageResource(UIHelper.isNightTheme() ? R.drawable.ic_game_cjzp_night : R.drawable.ic_game_cjzp);
                break;
            default:
                mGaming.setImageResource(0);
                mGaming.setVisibility(GONE);
                break;
        }

        // The URL is handed over while the player is still hidden; only getPlayWidget makes it
        // visible.
        mLivePlayView.setVideo(mLive.hdlUrl);
    }

    /**
     * Re-sends the current stream URL and makes the player visible before returning it, so callers
     * get a shown widget for mLive.
     */
    public PlayWidget getPlayWidget() {
        if (mLivePlayView != null) {
            mLivePlayView.setVideo(mLive.hdlUrl);
            mLivePlayView.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(mLivePlayView, VISIBLE);
        }
        return mLivePlayView;
    }
}
