/*
 * Builds a refreshable grid of live rooms with a banner carousel above it; subclasses supply the
 * request URL and the tab index. On each first page the response's banners fill a list shared
 * between this fragment and the carousel adapter, and when there are any, a blank placeholder item
 * is put at index 0 so the adapter can draw the banner header there as a full-width span. The list
 * refreshes itself whenever it becomes visible while still empty, and grid video auto-play is
 * resumed or paused to follow that visibility. Banner clicks open a web page, a user page or a
 * live room; for live and audio banners a lookup request picks between the last two.
 */
package qsbk.app.live.ui.list;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.Banner;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.DotView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.core.widget.TabIndexListener;
import qsbk.app.core.widget.carousel.CarouselPagerAdapter;
import qsbk.app.core.widget.carousel.CarouselViewPager;
import qsbk.app.live.R;
import qsbk.app.live.widget.player.GridAutoPlayVideoHelper;

public abstract class LiveListFragment extends BaseFragment implements TabIndexListener {
    private RefreshRecyclerView mRefreshRecyclerView;
    protected View mBannerView;
    protected CarouselViewPager mCarouselViewPager;
    protected DotView mCarouselDotView;
    protected PagerAdapter mCarouselAdapter;
    /**
     * One list instance is handed to SimpleCarouselAdapter in initView, so the clear and addAll in
     * handleBanner are seen by the carousel as well.
     */
    private List<Banner> mBanners = new ArrayList<>();

    private GridAutoPlayVideoHelper mAutoPlayVideoHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.live_list_fragment;
    }

    @Override
    protected void initView() {
        mRefreshRecyclerView = $(R.id.refresher);
        // Inflated with no parent because it is attached later as the list adapter's header view.
        mBannerView = LayoutInflater.from(getActivity()).inflate(R.layout.banner_container, null);
        mCarouselViewPager = mBannerView.findViewById(R.id.carousel_view_pager);
        mCarouselDotView = mBannerView.findViewById(R.id.dot_view);
        mCarouselDotView.setDotNormal(R.drawable.banner_dot_normal);
        mCarouselDotView.setDotSelected(R.drawable.banner_dot_selected);
        mCarouselDotView.setLeftMargin(WindowUtils.dp2Px(2));
        mCarouselDotView.setDotHeight(WindowUtils.dp2Px(4));
        mCarouselDotView.setDotWide(WindowUtils.dp2Px(8));
        mCarouselViewPager.bindRefreshView(mRefreshRecyclerView);
        mCarouselViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (!mBanners.isEmpty()) {
                    // The carousel reports pages past the real banner count, so the modulo maps
                    // them back to a dot; with 3 banners, page 7 selects dot 1.
                    mCarouselDotView.setSelectedDot(position % mBanners.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mCarouselAdapter = new SimpleCarouselAdapter(mCarouselViewPager, mBanners);
        mCarouselViewPager.setAdapter(mCarouselAdapter);
    }

    @Override
    protected void initData() {
        // The tab index serves as the refresh tag, the stat type of the list adapter and the
        // source passed when opening a room.
        mRefreshRecyclerView.setRefreshTag(getTabIndex());
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshLogicListener<CommonVideo>() {
            @Override
            public void onSolutionClick() {
            }

            @Override
            public String getRequestUrl() {
                return getLiveRequestUrl();
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> map = new HashMap<>();
                // Asks for 10 feeds per page.
                map.put("count", "10");
                return map;
            }

            @Override
            public List<CommonVideo> onSuccess(BaseResponse response) {
                // Banners arrive only with page 1, and handleBanner fills mBanners before the
                // placeholder check below reads it.
                if (mRefreshRecyclerView.getPage() == 1) {
                    List<Banner> bannerList = response.getListResponse("banners", new TypeToken<List<Banner>>() {
                    });
                    handleBanner(bannerList);
                }

                List<CommonVideo> feeds = response.getListResponse("feeds", new TypeToken<List<CommonVideo>>() {
                });
                // The banner header takes position 0 of the adapter, so it gets an empty slot there.
                if (feeds != null && mRefreshRecyclerView.getPage() == 1 && !mBanners.isEmpty()) feeds.add(0, new CommonVideo());
                return feeds;
            }

            @Override
            public RecyclerView.Adapter getAdapter(List<CommonVideo> currentItems) {
                // Builds a fresh LiveListAdapter over the list handed in; handleBanner casts the
                // recycler's adapter back to this type to set the header.
                LiveListAdapter adapter = new LiveListAdapter(getContext(), currentItems, getTabIndex());
                adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        VdsAgent.onItemClick(this, parent, view, position, id);
                        // The position counts the header placeholder, so it indexes the full item
                        // list directly.
                        CommonVideo video = (CommonVideo) mRefreshRecyclerView.getItems().get(position);
                        // Hands the whole list and the tapped position to LiveHelper before
                        // opening the room.
                        qsbk.app.live.ui.helper.LiveHelper.setLiveList(mRefreshRecyclerView.getItems(), position);
                        AppUtils.getInstance().getUserInfoProvider().toLive(getActivity(), video, getTabIndex(), position, 0);
                    }
                });
                return adapter;
            }
        });
        if (mRefreshRecyclerView.getGridLayoutManager() != null) {
            mRefreshRecyclerView.getGridLayoutManager().setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The banner header at position 0 spans every column; all cards take one
                    // column each.
                    if (position == 0 && !mBanners.isEmpty()) {
                        return mRefreshRecyclerView.getColumnNum();
                    }
                    return 1;
                }
            });
        }

        // The helper finds each card's player by the iv_image id that LiveViewHolder also uses.
        mAutoPlayVideoHelper = new GridAutoPlayVideoHelper(R.id.iv_image);
        mAutoPlayVideoHelper.attachToRecyclerView(mRefreshRecyclerView.getRecyclerView());

        // Loads the first page as soon as the refresh logic and the grid setup are in place.
        forceRefresh();
    }

    /**
     * Replaces the shared banner list and sets or clears the adapter header to match it. With no
     * banners the header is removed, which fits onSuccess adding no placeholder in that case.
     */
    protected void handleBanner(List<Banner> bannerList) {
        mBanners.clear();

        if (bannerList == null || bannerList.isEmpty()) {
            ((LiveListAdapter) mRefreshRecyclerView.getAdapter()).addHeaderView(null);
        } else {
            mBanners.addAll(bannerList);
            //埋点统计
            List<String> redirectUrlList = new ArrayList<>();
            for (Banner banner : bannerList) {
                redirectUrlList.add(banner.redirect_url);
            }
            AppUtils.getInstance().getUserInfoProvider().getStatService().trackBanner(mCarouselViewPager, redirectUrlList);
            ViewGroup.LayoutParams layoutParams = mCarouselViewPager.getLayoutParams();
            // Banner height is the screen width less 12dp on each side, times the first banner's
            // ratio; at 1080px and 3x density with ratio 0.4 that is (1080 - 72) * 0.4 = 403px.
            layoutParams.height = (int) ((WindowUtils.getScreenWidth() - WindowUtils.dp2Px(12) * 2) * bannerList.get(0).ratio);
            mCarouselDotView.setDotCount(bannerList.size());
            // A single banner needs no page indicator, so the dots are hidden.
            int dotVisibility = bannerList.size() == 1 ? View.GONE : View.VISIBLE;
            mCarouselDotView.setVisibility(dotVisibility);
            VdsAgent.onSetViewVisibility(mCarouselDotView, dotVisibility);
            // The carousel adapter must be notified before moving to a page index that depends on
            // the new count.
            mCarouselAdapter.notifyDataSetChanged();
            //设置在中间位置
            mCarouselViewPager.setCurrentItem(mBanners.size());
            ((LiveListAdapter) mRefreshRecyclerView.getAdapter()).addHeaderView(mBannerView);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This, onHiddenChanged and onResume all call forceRefreshIfNeed, since any of them can
        // change whether the list is visible.
        super.setUserVisibleHint(isVisibleToUser);
        forceRefreshIfNeed();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        forceRefreshIfNeed();
    }

    @Override
    public void onResume() {
        super.onResume();
        forceRefreshIfNeed();
    }

    protected void forceRefreshIfNeed() {
        // Before the fragment is added and shown, isVisible() is false, so only the else branch
        // runs; it checks the helper for null.
        if (isVisibleToUser()) {
            // Refreshes only an empty list, so returning to a loaded tab keeps its items and
            // scroll position.
            if (mRefreshRecyclerView.getItems().isEmpty()) {
                forceRefresh();
            }
            if (mAutoPlayVideoHelper != null) {
                mAutoPlayVideoHelper.onResume();
            }
        } else {
            if (mAutoPlayVideoHelper != null) {
                mAutoPlayVideoHelper.onPause();
            }
        }
    }

    /**
     * Needs this fragment to be shown and hinted visible, and its parent too when nested, for
     * example inside a pager.
     */
    protected boolean isVisibleToUser() {
        Fragment parent = getParentFragment();
        return isVisible()
                && getUserVisibleHint()
                && (parent == null || parent.getUserVisibleHint());
    }

    public void forceRefresh() {
        mRefreshRecyclerView.forceRefresh();
    }

    public abstract String getLiveRequestUrl();

    /**
     * Serves pages for the carousel from the banner list shared with the fragment;
     * CarouselPagerAdapter maps pager positions onto real banner indexes.
     */
    protected class SimpleCarouselAdapter extends CarouselPagerAdapter<CarouselViewPager> {
        private List<Banner> mBanners;

        public SimpleCarouselAdapter(CarouselViewPager container, List<Banner> bannerList) {
            super(container);
            mBanners = bannerList;
        }

        @Override
        public int getRealDataCount() {
            return mBanners != null ? mBanners.size() : 0;
        }

        @Override
        public Object instantiateRealItem(ViewGroup container, final int position) {
            // Each page view is inflated, added to the container here, and returned as the page
            // object.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.live_banner_view, container, false);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            SimpleDraweeView image = view.findViewById(R.id.image);
            image.setImageURI(mBanners.get(position).url);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The shared list can be cleared or refilled by handleBanner after this page
                    // was built, so a position past the end is ignored.
                    if (position >= mBanners.size()) {
                        return;
                    }
                    final Banner banner = mBanners.get(position);
                    // Redirect types are compared case-insensitively; a type other than web, live,
                    // audio or user does nothing.
                    if ("web".equalsIgnoreCase(banner.redirect_type)) {
                        redirectToWebPage(banner);
                        return;
                    }

                    if ("live".equalsIgnoreCase(banner.redirect_type)
                            || "audio".equalsIgnoreCase(banner.redirect_type)) {
                        // Asks the server whether the banner's creator has a live room; the
                        // banner's redirect id and source identify the creator.
                        NetRequest.getInstance().get(UrlConstants.GET_LIVE, new NetworkCallback() {
                            @Override
                            public Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("creator_id", Long.toString(banner.redirect_id));
                                params.put("creator_source", Long.toString(banner.redirect_source));
                                if ("audio".equalsIgnoreCase(banner.redirect_type)) {
                                    // Audio banners add contact_type 1 to the lookup.
                                    params.put("contact_type", "1");
                                }
                                return params;
                            }

                            @Override
                            public void onSuccess(JSONObject json) {
                                // A status of 0 sends the user to the creator's profile; any other
                                // status opens the room.
                                if (json.optInt("status") == 0) {
                                    redirectToUserPage(banner);
                                } else {
                                    redirectToLiveRoom(banner);
                                }
                            }

                            @Override
                            public void onFailed(int statusCode, String message) {
                                // If the lookup fails, the creator's profile opens instead.
                                redirectToUserPage(banner);
                            }

                        }, "get_live", true);
                        return;
                    }

                    if ("user".equalsIgnoreCase(banner.redirect_type)) {
                        redirectToUserPage(banner);
                        return;
                    }
                }
            });
            return view;
        }

        protected void redirectToWebPage(Banner banner) {
            WebActivity.launch(getActivity(), banner.redirect_url);
        }

        /**
         * Audio banners open the room with an added "audio" argument; live banners use the shorter
         * call.
         */
        protected void redirectToLiveRoom(Banner banner) {
            if ("audio".equalsIgnoreCase(banner.redirect_type)) {
                AppUtils.getInstance().getUserInfoProvider().toLive(getActivity(), String.valueOf(banner.redirect_id), banner.redirect_source, "audio");
            } else {
                AppUtils.getInstance().getUserInfoProvider().toLive(getActivity(), String.valueOf(banner.redirect_id), banner.redirect_source);
            }
        }

        protected void redirectToUserPage(Banner banner) {
            // The banner's redirect source and id become the user's origin and origin id, and its
            // platform id becomes the user id.
            User user = new User();
            user.origin = banner.redirect_source;
            user.origin_id = banner.redirect_id;
            user.id = banner.platform_id;
            AppUtils.getInstance().getUserInfoProvider().toUserPage(getActivity(), user);
        }
    }
}
