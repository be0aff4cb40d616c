/*
 * Backs a two-row RecyclerView for a user's profile page: row 0 is a swipeable media gallery and
 * row 1 is a detail header. getItemViewType maps each position to a view type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it from the single User held in mUser.
 * The gallery row builds a page list of an optional cover video, the avatar and the user's gallery
 * images, and shows it through an inner PagerAdapter that stores the video view it creates in
 * mVideoPlayerView. Swiping pauses or resumes that video, and the adapter records how many times
 * it played to the end and whether the avatar page was seen, for callers to read through the
 * getters. Follow taps are handed to a FollowStatusChangeListenner set from outside.
 */
package qsbk.app.live.ui.fragment.personal;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.math.BigDecimal;
import java.util.ArrayList;

import qsbk.app.core.model.CoverVideo;
import qsbk.app.core.model.Gallery;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ReviewUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.DotView;
import qsbk.app.live.R;
import qsbk.app.live.widget.GenderAgeView;
import qsbk.app.live.widget.anchorlevel.AnchorLevelView;
import qsbk.app.live.widget.gift.UserGiftGallery;
import qsbk.app.live.widget.player.AutoPlayVideoView;

/**
 * Binds one User to a fixed pair of rows; all state below describes that one user and the gallery
 * row built for them.
 */
public class User1v1PageRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "user";
    private static final int TYPE_ITEM_VIDEO = 1;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM_PICTURE = 2;
    private static final int TYPE_VIDEO_EMPTY = 3;
    private static final int TYPE_IMAGE_GALLERY = 4;

    private User1v1PageFragment mUser1v1PageFragment;
    private Context mContext;
    private AdapterView.OnItemClickListener mListener;
    /**
     * Whether the avatar page has been shown; reset on every bind of the gallery row and set again
     * from the page-change listener.
     */
    private boolean mUserAvatarViewed;
    private User mUser;
    /**
     * Number of times the cover video reached its end, counted in the player's completion
     * callback.
     */
    private int mPlayTimes;
    /**
     * The most recently created cover video view, written by SimpleAdapter.instantiateItem and
     * read by the page listener and getVideoPlayerView; stays null until a cover video page is
     * instantiated.
     */
    private AutoPlayVideoView mVideoPlayerView;

    public FollowStatusChangeListenner followStatusChangeListenner;

    /**
     * The listener is only called from the follow button; the adapter never changes is_follow
     * itself, so the caller must update the user and rebind for the button text to change.
     */
    public void setFollowStatusChangeListenner(FollowStatusChangeListenner followStatusChangeListenner) {
        this.followStatusChangeListenner = followStatusChangeListenner;
    }

    /**
     * mContext is read once here and then used for every inflation and string lookup, so the
     * fragment should already be attached when the adapter is built.
     */
    public User1v1PageRecyclerAdapter(User user, User1v1PageFragment user1v1PageFragment) {
        this.mUser = user;
        this.mUser1v1PageFragment = user1v1PageFragment;
        mContext = user1v1PageFragment.getContext();
    }

    /**
     * The second argument is the view type returned by getItemViewType, not a position; only the
     * gallery and header types get a layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int position) {
        switch (position) {
            case TYPE_IMAGE_GALLERY:
                return new ItemImageGalleryHolder(LayoutInflater.from(mContext).inflate(R.layout.header_1v1_user_image_gallery, parent, false));
            case TYPE_HEADER:
                return new HeaderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.header_1v1_user_video, parent, false));
        }
        // Any other type, including the -1 that getItemViewType returns past row 1, ends here with
        // an exception instead of a holder.
        throw new RuntimeException("there is no type that matches the type: " + position);
    }

    /**
     * Fills whichever holder type it is given; the header branch reads almost every field of
     * mUser, and the gallery branch rebuilds its page list from scratch on every bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof HeaderViewHolder) {
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // The anchor block is shown only outside review mode and only for users whose
            // adventure data marks them as a 1v1 anchor; otherwise it is removed from layout with
            // GONE.
            if (!ReviewUtils.isInReview && mUser.adventure != null && mUser.adventure.is1v1Anchor()) {
                headerViewHolder.user_live_rel.setVisibility(View.VISIBLE);
                int pick = mUser.adventure.pick;
                float score = mUser.adventure.score;
                int status = mUser.adventure.status;
                int price = mUser.adventure.price;
                // Price is a plain int shown as digits; the audio price and its label appear only
                // for audio anchors and are GONE otherwise.
                headerViewHolder.priceTv.setText(price + "");
                headerViewHolder.audioPriceTv.setText(String.valueOf(mUser.adventure.audio_price));
                headerViewHolder.audioPriceTv.setVisibility(mUser.adventure.isAudioAnchor() ? View.VISIBLE : View.GONE);
                headerViewHolder.audioPriceDesc.setVisibility(mUser.adventure.isAudioAnchor() ? View.VISIBLE : View.GONE);
                // With fewer than ten picks the count row is hidden on every profile; from ten
                // picks on, only the own profile shows it, as the access rate with a percent sign,
                // e.g. access 35 shows "35%".
                if (pick < 10) {
                    if (mUser.isMe()) {
                        headerViewHolder.numDes.setText(R.string.adventure_get_through_count);
                        headerViewHolder.numTv.setText(mContext.getString(R.string.adventure_get_through_count_unit, pick));
                        headerViewHolder.numDes.setVisibility(View.INVISIBLE);
                        headerViewHolder.numTv.setVisibility(View.INVISIBLE);
                    }else {
                        headerViewHolder.numDes.setVisibility(View.INVISIBLE);
                        headerViewHolder.numTv.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (mUser.isMe()) {
                        headerViewHolder.numDes.setVisibility(View.VISIBLE);
                        headerViewHolder.numTv.setVisibility(View.VISIBLE);
                        headerViewHolder.numDes.setText(R.string.adventure_get_through_rate);
                        headerViewHolder.numTv.setText(mUser.adventure.access + "%");
                    }else {
                        headerViewHolder.numDes.setVisibility(View.INVISIBLE);
                        headerViewHolder.numTv.setVisibility(View.INVISIBLE);
                    }
                }
                // A score is shown only after at least five picks and when it is not negative;
                // pick 4 or score -1 shows the no-score text instead.
                if (pick < 5 || score < 0) {
                    headerViewHolder.noScoreTv.setVisibility(View.VISIBLE);
                    headerViewHolder.scoreTv.setVisibility(View.INVISIBLE);
                } else {
                    headerViewHolder.noScoreTv.setVisibility(View.INVISIBLE);
                    // The score arrives scaled by 100 and is cut, not rounded, to one decimal,
                    // e.g. 467 -> 4.67 -> 4.6. The division is done in decimal, so values on a
                    // tenth boundary keep their exact value.
                    BigDecimal bigDecimal = new BigDecimal(Float.toString(score)).movePointLeft(2);
                    bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_DOWN);
                    // Converting back to float always prints at least one decimal, so a raw score
                    // of 400 shows "4.0" and 467 shows "4.6".
                    headerViewHolder.scoreTv.setText(bigDecimal.floatValue() + "");
                }
                // When the status badge is shown, status 1 picks the online drawable and every
                // other value the busy drawable.
                if (mUser.adventure.showStatus()) {
                    headerViewHolder.status_lin.setVisibility(View.VISIBLE);
                    if (status == 1) {
                        headerViewHolder.status_lin.setImageResource(R.drawable.user_page_state_online);
                    } else {
                        headerViewHolder.status_lin.setImageResource(R.drawable.user_page_state_busy);
                    }
                } else {
                    headerViewHolder.status_lin.setVisibility(View.INVISIBLE);
                }
            } else {
                headerViewHolder.user_live_rel.setVisibility(View.GONE);
            }

            // The gift row appears only when the user has at least one gift entry; an empty or
            // null list hides it.
            if (mUser.giftDatas != null && mUser.giftDatas.size() != 0) {
                headerViewHolder.giftRel.setVisibility(View.VISIBLE);
                // The holder can be bound more than once, so old gift views are cleared first;
                // without this each rebind would append a second copy of every gift.
                headerViewHolder.giftContent.removeAllViews();
                for (int i = 0; i < mUser.giftDatas.size(); i++) {
                    UserGiftGallery giftGallery = new UserGiftGallery(mContext);
                    giftGallery.setGiftInfo(mUser.giftDatas.get(i));
                    headerViewHolder.giftContent.addView(giftGallery);
                }
            } else {
                headerViewHolder.giftRel.setVisibility(View.GONE);
            }

            // In both branches the online badge ends up GONE; only its drawable follows status,
            // with 1 choosing the online image.
            if (mUser.adventure != null && mUser.adventure.is1v1Anchor()) {
                headerViewHolder.mOnlineTv.setVisibility(View.GONE);
                if (mUser.adventure.status == 1) {
                    headerViewHolder.mOnlineTv.setImageResource(R.drawable.user_page_state_online);
                } else {
                    headerViewHolder.mOnlineTv.setImageResource(R.drawable.user_page_state_busy);
                }
            } else {
                headerViewHolder.mOnlineTv.setVisibility(View.GONE);
            }

            // The anchor level depends only on is1v1 being 1, not on the is1v1Anchor check used
            // above, so the two can differ.
            if (mUser.adventure != null && mUser.adventure.is1v1 == 1) {
                headerViewHolder.mAnchorLevel.setLevel(mUser.level_anchor_1v1);
                headerViewHolder.mAnchorLevel.setVisibility(View.VISIBLE);
            } else {
                headerViewHolder.mAnchorLevel.setVisibility(View.GONE);
            }

            headerViewHolder.mNameTV.setText(mUser.name);
            headerViewHolder.idTv.setText(mUser.nick_id);
            // Long-pressing the id copies nick_id to the clipboard; returning true consumes the
            // press so no click follows it.
            headerViewHolder.idTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    AppUtils.copyToClipboard(mContext, mUser.nick_id);

                    return true;
                }
            });

            headerViewHolder.mFansTV.setText(mUser.followed_count + "");

            // The follow button is hidden on the own profile; for other users its text and
            // background follow is_follow as it was at bind time.
            if (mUser.isMe()) {
                headerViewHolder.followTv.setVisibility(View.GONE);
            } else {
                headerViewHolder.followTv.setVisibility(View.VISIBLE);
                if (mUser.is_follow) {
                    headerViewHolder.followTv.setText(R.string.user_has_followed);
                    headerViewHolder.followTv.setBackgroundResource(R.drawable.user_follow_bg);
                } else {
                    headerViewHolder.followTv.setText(R.string.user_follow);
                    headerViewHolder.followTv.setBackgroundResource(R.drawable.user_unfollow_bg);
                }
                // The click only notifies the listener and does nothing when none is set.
                headerViewHolder.followTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (followStatusChangeListenner != null) {
                            followStatusChangeListenner.followStatusChange();
                        }
                    }
                });
            }

            // An empty or null intro shows a placeholder, with different wording on the own
            // profile than on someone else's.
            if (mUser.isMe()) {
                if (TextUtils.isEmpty(mUser.intro)) {
                    headerViewHolder.mIntroTV.setText(R.string.adventure_user_my_intro_empty);
                } else {
                    headerViewHolder.mIntroTV.setText(mUser.intro);
                }
            } else {
                if (TextUtils.isEmpty(mUser.intro)) {
                    headerViewHolder.mIntroTV.setText(R.string.adventure_user_intro_empty);
                } else {
                    headerViewHolder.mIntroTV.setText(mUser.intro);
                }
            }

            headerViewHolder.genderAge.setGenderAge(mUser);
            // With a profile object every detail field falls back to the unpublished text when
            // empty; height gets a "CM" suffix, e.g. "170" shows "170CM".
            if (mUser.profile != null) {
                headerViewHolder.intro_rel.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mUser.profile.height)) {
                    headerViewHolder.mHeight.setText(mUser.profile.height + "CM");
                } else {
                    headerViewHolder.mHeight.setText(R.string.adventure_user_profile_unpublished);
                }
                if (!TextUtils.isEmpty(mUser.profile.purpose)) {
                    headerViewHolder.mPurpose.setText(mUser.profile.purpose + "");
                } else {
                    headerViewHolder.mPurpose.setText(R.string.adventure_user_profile_unpublished);
                }
                if (!TextUtils.isEmpty(mUser.profile.post)) {
                    headerViewHolder.mPost.setText(mUser.profile.post + "");
                } else {
                    headerViewHolder.mPost.setText(R.string.adventure_user_profile_unpublished);
                }
                if (!TextUtils.isEmpty(mUser.profile.style)) {
                    headerViewHolder.mType.setText(mUser.profile.style);
                } else {
                    headerViewHolder.mType.setText(R.string.adventure_user_profile_unpublished);
                }

                if (!TextUtils.isEmpty(mUser.astrology)) {
                    headerViewHolder.mStar.setText(mUser.astrology + "");
                } else {
                    headerViewHolder.mStar.setText(R.string.adventure_user_profile_unpublished);
                }

                if (!TextUtils.isEmpty(mUser.location)) {
                    // Location is split on single spaces and the second token is shown, so "A B"
                    // and "A B C" both show "B"; a value with no space is shown whole.
                    String[] location = mUser.location.split(" ");
                    if (location.length > 1) {
                        headerViewHolder.mLocation.setText(location[1]);
                    } else {
                        headerViewHolder.mLocation.setText(mUser.location);
                    }
                } else {
                    headerViewHolder.mLocation.setText(R.string.adventure_user_profile_unpublished);
                }

            } else {
                // Without a profile object the section is still shown; only star sign and location
                // come from the user, and the four profile fields show the unpublished text.
                headerViewHolder.intro_rel.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mUser.astrology)) {
                    headerViewHolder.mStar.setText(mUser.astrology + "");
                } else {
                    headerViewHolder.mStar.setText(R.string.adventure_user_profile_unpublished);
                }

                if (!TextUtils.isEmpty(mUser.location)) {
                    String[] location = mUser.location.split(" ");
                    if (location.length > 1) {
                        headerViewHolder.mLocation.setText(location[1]);
                    } else {
                        headerViewHolder.mLocation.setText(mUser.location);
                    }
                } else {
                    headerViewHolder.mLocation.setText(R.string.adventure_user_profile_unpublished);
                }


                headerViewHolder.mType.setText(R.string.adventure_user_profile_unpublished);
                headerViewHolder.mPost.setText(R.string.adventure_user_profile_unpublished);
                headerViewHolder.mPurpose.setText(R.string.adventure_user_profile_unpublished);
                headerViewHolder.mHeight.setText(R.string.adventure_user_profile_unpublished);
            }
            // The header is given at least the full screen height, so it fills the screen even
            // when its content is short.
            headerViewHolder.headContainer.setMinimumHeight(WindowUtils.getScreenExactHeight());

        } else if (holder instanceof ItemImageGalleryHolder) {
            // The dot indicator is restyled on each bind: narrow rectangles of 14dp by 4dp with no
            // left margin.
            final ItemImageGalleryHolder galleryHolder = (ItemImageGalleryHolder) holder;

            galleryHolder.mDotView.setDotNormal(R.drawable.user_banner_dot_normal);
            galleryHolder.mDotView.setDotSelected(R.drawable.user_banner_dot_selected);
            galleryHolder.mDotView.setLeftMargin(WindowUtils.dp2Px(0));
            galleryHolder.mDotView.setDotHeight(WindowUtils.dp2Px(4));
            galleryHolder.mDotView.setDotWide(WindowUtils.dp2Px(14));
            // Page order is fixed: cover video first when it has a source, then the avatar, then
            // the gallery images in the user's order.
            final ArrayList<Object> gallerys = new ArrayList<>();

            if (mUser.coverVideo != null && !TextUtils.isEmpty(mUser.coverVideo.source)) {
                mUserAvatarViewed = false;
                gallerys.add(mUser.coverVideo);
            } else {
                //without a cover video the avatar is the first page, which is shown by default,
                //so it counts as viewed
                mUserAvatarViewed = true;
            }
            // The avatar is wrapped as a Gallery with id -1; that id is how the page listener
            // recognises the avatar page.
            String url = mUser.getAvatarOriginUrl();
            gallerys.add(new Gallery(-1, url, 0));

            if (mUser.gallerie != null && mUser.gallerie.size() > 0) {
                gallerys.addAll(mUser.gallerie);
            }

            // The avatar is always added, so the list has at least one page here.
            if (gallerys.size() > 0) {
                galleryHolder.mFrames.setVisibility(View.VISIBLE);
                // A single page, e.g. no cover video and no gallery images, needs no dots.
                if (gallerys.size() == 1) {
                    galleryHolder.mDotView.setVisibility(View.GONE);
                } else {
                    galleryHolder.mDotView.setVisibility(View.VISIBLE);
                }
                galleryHolder.mDotView.setDotCount(gallerys.size());
                // A new PagerAdapter is built over this bind's list; the listener below captures
                // the same list, so page positions in both refer to it.
                SimpleAdapter adapter = new SimpleAdapter(gallerys);
                // A listener is added on each bind and keeps its own list and holder references.
                galleryHolder.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        if (!gallerys.isEmpty()) {
                            galleryHolder.mDotView.setSelectedDot(position);
                        }
                        // Page 0 holds the cover video when there is one; leaving it pauses
                        // playback and coming back resumes it, each only if a video path has been
                        // set.
                        if (null != mVideoPlayerView) {
                            if (0 == position) {
                                if (mVideoPlayerView.hasSetVideoPath() && !mVideoPlayerView.isVideoPlaying()) {
                                    mVideoPlayerView.toPlay();
                                }
                            } else {
                                if (mVideoPlayerView.hasSetVideoPath() && mVideoPlayerView.isVideoPlaying()) {
                                    mVideoPlayerView.pause();
                                }
                            }
                        }
                        // Each Gallery page that is selected is flagged as viewed; the bounds
                        // check keeps a stale position from indexing past the list.
                        if (position >= 0 && position < gallerys.size()) {
                            Object object = gallerys.get(position);
                            if (object instanceof Gallery) {
                                Gallery gallery = (Gallery) object;
                                gallery.viewed = true;
                                // Selecting the avatar page, e.g. position 1 when a cover video
                                // sits at 0, marks the avatar as viewed.
                                if (gallery.id == -1) {
                                    mUserAvatarViewed = true;
                                }
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
                // The adapter is attached after the listener so the listener is already in place
                // for later selections.
                galleryHolder.mViewPager.setAdapter(adapter);
                // Keeping two pages on each side alive means the video view is not destroyed when
                // swiping one or two pages away from it.
                galleryHolder.mViewPager.setOffscreenPageLimit(2);
                galleryHolder.mViewPager.setCurrentItem(0);
            } else {
                galleryHolder.mFrames.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only replaces the user reference; nothing is redrawn until the caller notifies the adapter
     * and the rows are bound again.
     */
    public void setUserData(User user) {
        mUser = user;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Ignores the argument and always turns stable ids on, which matches getItemId returning the
     * position as the id.
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(true);
    }

    /**
     * Holds the gallery row's views: the frame, the pager and its dot indicator.
     */
    public static class ItemImageGalleryHolder extends RecyclerView.ViewHolder {

        public FrameLayout mFrames;
        public ViewPager mViewPager;
        public DotView mDotView;

        public ItemImageGalleryHolder(View itemView) {
            super(itemView);
            mFrames = itemView.findViewById(R.id.frames);
            mViewPager = itemView.findViewById(R.id.carousel_view_pager);
            mDotView = itemView.findViewById(R.id.dot_view);
        }
    }

    /**
     * Looks up every header view once so onBindViewHolder can fill them without further lookups.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView mNameTV;
        public TextView mIntroTV;
        public TextView mFansTV;
        public TextView idTv;
        private TextView followTv;
        public RelativeLayout follow_top_rel;
        public GenderAgeView genderAge;

        public RelativeLayout user_live_rel;
        public LinearLayout info_lin_4;
        public LinearLayout info_lin_3;
        public ImageView status_lin;
        public TextView numTv;
        public TextView numDes;
        public TextView scoreTv;
        public TextView noScoreTv;
        public TextView priceTv;
        public TextView audioPriceTv;
        public TextView audioPriceDesc;
        public RelativeLayout giftRel;

        public LinearLayout giftContent;

        public TextView mHeight;
        public TextView mPost;
        public TextView mStar;
        public TextView mLocation;
        public TextView mType;
        public TextView mPurpose;

        public RelativeLayout intro_rel;
        public RelativeLayout headContainer;
        public ImageView mOnlineTv;
        public AnchorLevelView mAnchorLevel;
        public ImageView vipIv;
        public View mContainer;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headContainer = itemView.findViewById(R.id.head_container);
            follow_top_rel = itemView.findViewById(R.id.follow_top_rel);
            followTv = itemView.findViewById(R.id.follow_tv);
            mNameTV = itemView.findViewById(R.id.tv_name);
            genderAge = itemView.findViewById(R.id.gender_age);
            mFansTV = itemView.findViewById(R.id.fans_num_tv);
            idTv = itemView.findViewById(R.id.id_tv);
            mIntroTV = itemView.findViewById(R.id.tv_intro);
            user_live_rel = itemView.findViewById(R.id.user_live_rel);
            numTv = itemView.findViewById(R.id.num_tv);
            numDes = itemView.findViewById(R.id.num_des);
            scoreTv = itemView.findViewById(R.id.score_tv);
            status_lin = itemView.findViewById(R.id.status_lin);
            noScoreTv = itemView.findViewById(R.id.no_score_tv);
            priceTv = itemView.findViewById(R.id.price_tv);
            audioPriceTv = itemView.findViewById(R.id.audio_price_tv);
            audioPriceDesc = itemView.findViewById(R.id.audio_price_des);
            mHeight = itemView.findViewById(R.id.info_height);
            mPost = itemView.findViewById(R.id.info_job);
            mStar = itemView.findViewById(R.id.info_star);
            mLocation = itemView.findViewById(R.id.info_location);
            mType = itemView.findViewById(R.id.info_type);
            mPurpose = itemView.findViewById(R.id.info_purpose);
            mContainer = itemView.findViewById(R.id.container);
            info_lin_4 = itemView.findViewById(R.id.info_lin_4);
            info_lin_3 = itemView.findViewById(R.id.info_lin_3);
            intro_rel = itemView.findViewById(R.id.intro_rel);
            giftRel = itemView.findViewById(R.id.gift_rel);
            giftContent = itemView.findViewById(R.id.gift_content_lin);
            mOnlineTv = itemView.findViewById(R.id.online_tv);
            mAnchorLevel = itemView.findViewById(R.id.anchor_level);
        }
    }

    /**
     * Turns each list entry into a full-screen page: a Gallery becomes an image view, a CoverVideo
     * becomes an auto-playing video view.
     */
    private class SimpleAdapter extends PagerAdapter {
        private ArrayList<Object> mImgs;

        public SimpleAdapter(ArrayList<Object> imgs) {
            mImgs = imgs;
        }

        @Override
        public int getCount() {
            // A null list yields no pages.
            return null != mImgs ? mImgs.size() : 0;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            Object object = mImgs.get(position);
            if (object instanceof Gallery) {
                SimpleDraweeView image = new SimpleDraweeView(container.getContext());
                image.setImageURI(((Gallery) object).gallery_url);
                container.addView(image, WindowUtils.getScreenExactWidth(), WindowUtils.getScreenExactHeight());
                return image;
            } else if (object instanceof CoverVideo) {
                final CoverVideo coverVideo = (CoverVideo) object;
                // Creating the video page overwrites the outer mVideoPlayerView, so the page
                // listener and getVideoPlayerView act on the newest video view.
                mVideoPlayerView = new AutoPlayVideoView(container.getContext());
                mVideoPlayerView.setHidePlayIcon(true);
                mVideoPlayerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mVideoPlayerView.isVideoPlaying()) {
                            mVideoPlayerView.pause();
                        } else {
                            mVideoPlayerView.toPlay();
                        }
                    }
                });
                mVideoPlayerView.loadCover(coverVideo.thumbnail);
                mVideoPlayerView.setAutoPlay(true);
                mVideoPlayerView.setMute(false);
                mVideoPlayerView.setVideoPath(coverVideo.source);
                // Pausing brings back the play icon that was hidden at creation, and each playback
                // that reaches its end adds one to mPlayTimes.
                mVideoPlayerView.setOnPlayListener(new AutoPlayVideoView.OnPlayListener() {
                    @Override
                    public void onPlay() {

                    }

                    @Override
                    public void onPause() {
                        mVideoPlayerView.setHidePlayIcon(false);
                    }

                    @Override
                    public void onCompletion() {
                        ++mPlayTimes;
                    }
                });

                container.addView(mVideoPlayerView, WindowUtils.getScreenExactWidth(), WindowUtils.getScreenExactHeight());
                return mVideoPlayerView;
            }

            // Only Gallery and CoverVideo entries are put into the list by onBindViewHolder, so
            // other objects get no page.
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast holds because instantiateItem returns the view itself as the page object.
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * May return null before any cover video page has been created.
     */
    public AutoPlayVideoView getVideoPlayerView() {
        return mVideoPlayerView;
    }

    /**
     * Counts completed plays across the adapter's lifetime; it is never reset here.
     */
    public int getPlayTimes() {
        return mPlayTimes;
    }

    /**
     * True at once when there is no cover video; otherwise false until the avatar page is
     * selected.
     */
    public boolean isUserAvatarViewed() {
        return mUserAvatarViewed;
    }

    public View getImageView() {
        return null;
    }

    @Override
    public int getItemCount() {
        // Fixed at two rows, the gallery at position 0 and the header at position 1, independent
        // of the user's data.
        return 2;//gallery and intro
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so each of the two rows keeps the same id across binds.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 maps to the gallery type and 1 to the header type; any other position returns
        // -1, which onCreateViewHolder rejects.
        if (0 == position) {
            return TYPE_IMAGE_GALLERY;
        } else if (1 == position) {
            return TYPE_HEADER;
        }
        return -1;
    }

    public interface ClickListenner {
        void click(int type, int counts);
    }

    /**
     * Callback fired when the follow button is tapped on someone else's profile.
     */
    public interface FollowStatusChangeListenner {
        void followStatusChange();
    }
}
