/*
 * Shows a paged grid of adventure feeds fetched from the server, with an optional banner carousel
 * placed above the grid as its first row. initView builds the carousel and its dot indicator, and
 * initData wires a refresh listener whose success path, onRequestSuccess, reloads banners on page
 * 1 and drops feeds already listed. forceRefresh starts a refresh only after
 * checkNetworkAndLoginError lets it through; on the logged-out path that check shows a placeholder
 * and disables pulling. The inner carousel adapter sends each banner tap to a web page, live room,
 * user page or host-app screen according to the banner's redirect type.
 */
package qsbk.app.live.ui.adventure;

import android.net.Uri;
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

import qsbk.app.core.model.Adventure;
import qsbk.app.core.model.Banner;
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
import qsbk.app.core.widget.EmptyPlaceholderViewNew;
import qsbk.app.core.widget.OnTabClickListener;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.core.widget.carousel.CarouselPagerAdapter;
import qsbk.app.core.widget.carousel.CarouselViewPager;
import qsbk.app.live.R;
import qsbk.app.live.adapter.AdventureRecyclerAdapter;
import qsbk.app.live.ui.NetworkUnavailableTipActivity;
import qsbk.app.live.ui.fragment.personal.User1v1PageActivity;
import qsbk.app.live.widget.BorderSpaceItemDecoration;

/**
 * 1v1
 */
public class AdventureFragment extends BaseFragment implements EmptyPlaceholderViewNew.OnEmptyClickListener,OnTabClickListener {

    private static final String TAG = AdventureFragment.class.getSimpleName();

    protected RefreshRecyclerView mRefreshRecyclerView;
    protected CarouselViewPager mCarouselViewPager;
    protected DotView mCarouselDotView;
    /**
     * Header holding the carousel and dots, inflated once in initView and handed to the recycler
     * adapter as its header whenever a first page brings banners.
     */
    protected View mBannerView;

    protected PagerAdapter mCarouselAdapter;

    /**
     * The same list instance is passed to SimpleCarouselAdapter, so clearing or filling it here
     * changes what the carousel shows; notifyDataSetChanged must follow each change.
     */
    protected List<Banner> mBanners = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_adventure;
    }

    @Override
    protected void initView() {
        mRefreshRecyclerView = $(R.id.refresher);
        // Inflated without a parent because the recycler adapter attaches it later as a header.
        mBannerView = LayoutInflater.from(getActivity()).inflate(R.layout.adventure_banner_container, null);
        mCarouselViewPager = mBannerView.findViewById(R.id.carousel_view_pager);

        //set banner dot
        mCarouselDotView = mBannerView.findViewById(R.id.dot_view);
        mCarouselDotView.setDotNormal(R.drawable.banner_dot_normal);
        mCarouselDotView.setDotSelected(R.drawable.banner_dot_selected);
        mCarouselDotView.setLeftMargin(WindowUtils.dp2Px(2));
        mCarouselDotView.setDotHeight(WindowUtils.dp2Px(4));
        mCarouselDotView.setDotWide(WindowUtils.dp2Px(8));

        mCarouselViewPager.bindRefreshView(mRefreshRecyclerView);
        mCarouselViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pager positions can run past the banner count (addBanner starts at position
                // mBanners.size()), so the modulo maps them back to a dot, e.g. 3 banners and page
                // 4 give dot 1; the empty check avoids dividing by zero.
                if (!mBanners.isEmpty()) {
                    mCarouselDotView.setSelectedDot(position % mBanners.size());
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        mCarouselAdapter = new SimpleCarouselAdapter(mCarouselViewPager, mBanners);
        mCarouselViewPager.setAdapter(mCarouselAdapter);
    }

    @Override
    protected void initData() {
        mRefreshRecyclerView.setRefreshTag(AdventureFragment.class.getSimpleName());
        // Adds 5 dp of spacing around the grid cells.
        mRefreshRecyclerView.getRecyclerView().addItemDecoration(new BorderSpaceItemDecoration(WindowUtils.dp2Px(5)));
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshLogicListener<Adventure>() {
            @Override
            public List<Adventure> onSuccess(BaseResponse response) {
                return onRequestSuccess(response);
            }

            @Override
            public RecyclerView.Adapter getAdapter(List<Adventure> list) {
                // The unqualified getTag() resolves to this listener's own getTag below, so the
                // adapter gets "1v1" rather than the fragment's tag.
                AdventureRecyclerAdapter adapter = new AdventureRecyclerAdapter(getActivity(), list, getTag());
                adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        VdsAgent.onItemClick(this, parent, view, position, id);
                        // Ignores click positions past the end of the loaded item list.
                        if (position < mRefreshRecyclerView.getItems().size()) {
                            Adventure adventure = (Adventure) mRefreshRecyclerView.getItems().get(position);
                            User author = adventure.author;
                            // Attaches the adventure to its author so the 1v1 page receives both
                            // in one User object.
                            author.adventure = adventure;
                            User1v1PageActivity.launch(getActivity(), author);
                        }
                    }
                });
                return adapter;
            }

            @Override
            public String getRequestUrl() {
                return UrlConstants.ADVENTURE_LIST;
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Appending "" turns the provider's values into strings for the request map.
                params.put("source", AppUtils.getInstance().getUserInfoProvider().getUserOrigin() + "");
                params.put("source_id", AppUtils.getInstance().getUserInfoProvider().getUserId() + "");
                return params;
            }

            @Override
            public void onSolutionClick() {
                NetworkUnavailableTipActivity.launch(getActivity());
            }

            @Override
            public String getTag() {
                return "1v1";
            }
        });
        // The first load goes through the same login and network check as every forceRefresh call.
        forceRefresh();
    }

    protected List<Adventure> onRequestSuccess(BaseResponse response) {
        // Banners are reset only for the first page, so loading later pages leaves the carousel
        // and header unchanged.
        if (mRefreshRecyclerView.getPage() == 1) {
            mBanners.clear();

            List<Banner> bannerList = response.getListResponse("banner", new TypeToken<List<Banner>>() {
            });
            addBanner(bannerList);
        }

        List<Adventure> adventureList = response.getListResponse("feeds", new TypeToken<List<Adventure>>() {
        });
        List<Adventure> deduList = new ArrayList<>();
        if (adventureList != null) {
            for (Adventure adventure : adventureList) {
                // Membership uses Adventure.equals against items already shown, so an entry
                // repeated on a later page is dropped; a missing "feeds" list yields an empty
                // result.
                if (!mRefreshRecyclerView.getItems().contains(adventure)) {
                    deduList.add(adventure);
                }
            }
        }

        return deduList;
    }

    private void addBanner(List<Banner> banners) {
        // Without banners the adapter gets a null header, so no banner row is shown.
        if (banners != null && !banners.isEmpty()) {
            mBanners.addAll(banners);

            ViewGroup.LayoutParams layoutParams = mCarouselViewPager.getLayoutParams();
            // Height is the screen width minus 12 dp on each side, times the first banner's ratio;
            // e.g. a 1080 px screen at density 3 with ratio 0.4 gives (1080 − 72) × 0.4 ≈ 403 px.
            layoutParams.height = (int) ((WindowUtils.getScreenWidth() - WindowUtils.dp2Px(12) * 2) * banners.get(0).ratio);

            mCarouselDotView.setDotCount(banners.size());
            // A single banner needs no page indicator, so the dots are hidden.
            mCarouselDotView.setVisibility(banners.size() == 1 ? View.GONE : View.VISIBLE);
            VdsAgent.onSetViewVisibility(mCarouselDotView, banners.size() == 1 ? View.GONE : View.VISIBLE);

            mCarouselAdapter.notifyDataSetChanged();
            // Starting at position mBanners.size() leaves room to swipe backwards; with 3 banners
            // the pager opens at 3, which the page listener maps to dot 0.
            mCarouselViewPager.setCurrentItem(mBanners.size());

            ((AdventureRecyclerAdapter) mRefreshRecyclerView.getAdapter()).addHeader(mBannerView);
        } else {
            ((AdventureRecyclerAdapter) mRefreshRecyclerView.getAdapter()).addHeader(null);
        }

        // When banners exist, position 0 is the header and spans every column; all other cells
        // take one column.
        mRefreshRecyclerView.getGridLayoutManager().setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0 && mBanners != null && mBanners.size() > 0) {
                    return mRefreshRecyclerView.getColumnNum();
                } else {
                    return 1;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables pulling, which checkNetworkAndLoginError disables on its blocked path, and
        // reloads only when the list is empty and the fragment is showing.
        mRefreshRecyclerView.setEnabled(true);
        if (mRefreshRecyclerView.getItems().isEmpty() && isVisible()) {
            forceRefresh();
        }
    }

    public void forceRefresh() {
        // A true result from the check means the load is blocked and a placeholder is already
        // shown.
        if (!checkNetworkAndLoginError()) {
            mRefreshRecyclerView.forceRefresh();
        }
    }

    /**
     * Returns false when the user is logged in, letting the caller refresh. Otherwise it hides the
     * list, shows a network or not-logged-in placeholder, stops the spinner, clears any shown
     * items, disables pulling and returns true. The network placeholder is only considered on the
     * logged-out path.
     */
    private boolean checkNetworkAndLoginError() {
        RecyclerView recyclerView = mRefreshRecyclerView.getRecyclerView();
        recyclerView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(recyclerView, View.VISIBLE);
        // The spinner starts before the login check; the blocked path turns it off again when a
        // placeholder is shown.
        mRefreshRecyclerView.setRefreshing(true);

        if (AppUtils.getInstance().getUserInfoProvider().isLogin()) {
            recyclerView = mRefreshRecyclerView.getRecyclerView();
            recyclerView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(recyclerView, View.VISIBLE);
            // With items already loaded, the placeholder is hidden so the old list stays visible
            // during the refresh.
            if (mRefreshRecyclerView.getItems() != null && !mRefreshRecyclerView.getItems().isEmpty()) {
                mRefreshRecyclerView.getEmptyView().hide();
            }
            return false;
        } else {
            recyclerView = mRefreshRecyclerView.getRecyclerView();
            recyclerView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(recyclerView, View.GONE);
        }

        // The second placeholder is only tried when the first call returns false.
        if (mRefreshRecyclerView.getEmptyView().showIfNetworkNotWell(getActivity(), this)
                || mRefreshRecyclerView.getEmptyView().showIfUserNotLogin(R.string.adventure_not_login, getActivity())) {
            mRefreshRecyclerView.setRefreshing(false);
            if (mRefreshRecyclerView.getItems() != null && !mRefreshRecyclerView.getItems().isEmpty()) {
                mRefreshRecyclerView.getItems().clear();
                mRefreshRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
        // Stays disabled until onResume enables it again.
        mRefreshRecyclerView.setEnabled(false);
        return true;
    }

    @Override
    public void onEmptyClick(View view) {
        forceRefresh();
    }

    @Override
    public void onSolutionClick(View view) {
        NetworkUnavailableTipActivity.launch(getActivity());
    }

    @Override
    public void onTabClick() {
        if (mRefreshRecyclerView != null) {
            GridLayoutManager layoutManager = mRefreshRecyclerView.getGridLayoutManager();
            // A tab tap refreshes when the grid is already at the top or empty; otherwise it
            // scrolls to the top.
            if ((layoutManager != null && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) || mRefreshRecyclerView.getItems().isEmpty()) {
                forceRefresh();
            } else if (layoutManager != null && null != mRefreshRecyclerView.getRecyclerView()) {
                // Jumping to 12 first keeps the animated scroll short; e.g. from position 40 it
                // jumps to 12 and then animates 12 rows up.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() > 12) {
                    mRefreshRecyclerView.getRecyclerView().scrollToPosition(12);
                }
                mRefreshRecyclerView.getRecyclerView().smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Pages over the fragment's shared banner list; the position given to instantiateRealItem is
     * used directly as an index into that list.
     */
    private class SimpleCarouselAdapter extends CarouselPagerAdapter<CarouselViewPager> {

        private List<Banner> mBanners;

        public SimpleCarouselAdapter(CarouselViewPager viewPager, List<Banner> banners) {
            super(viewPager);
            mBanners = banners;
        }

        @Override
        public int getRealDataCount() {
            if (mBanners != null)
                return mBanners.size();
            return 0;
        }

        @Override
        public Object instantiateRealItem(ViewGroup container, final int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            View view = inflater.inflate(R.layout.adventure_banner_view, null);
            SimpleDraweeView imageView = view.findViewById(R.id.image);
            // Each banner view shows the image at the banner's url.
            imageView.setImageURI(Uri.parse(mBanners.get(position).url));
            // Each banner fills the pager.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The click keeps the position from when the view was built, and a first-page
                    // refresh may have cleared or shortened the list since, so stale positions are
                    // ignored.
                    if (position >= mBanners.size()) {
                        return;
                    }
                    final Banner banner = mBanners.get(position);
                    // Redirect types are compared ignoring case; a type matching none of the
                    // branches makes the tap do nothing.
                    if ("web".equalsIgnoreCase(banner.redirect_type)) {
                        redirectToWebPage(banner);
                    } else if ("live".equalsIgnoreCase(banner.redirect_type) || "audio".equalsIgnoreCase(banner.redirect_type)) {

                        // For live and audio banners the server is asked first whether the host is
                        // live; a status of 0 or a failed request opens the user page instead of
                        // the room.
                        NetRequest.getInstance().get(UrlConstants.GET_LIVE, new NetworkCallback() {
                            @Override
                            public Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("creator_id", Long.toString(banner.redirect_id));
                                params.put("creator_source", Long.toString(banner.redirect_source));
                                if ("audio".equalsIgnoreCase(banner.redirect_type)) {
                                    // Only audio banners send contact_type 1.
                                    params.put("contact_type", "1");
                                }
                                return params;
                            }

                            @Override
                            public void onSuccess(final JSONObject response) {
                                // optInt yields 0 when status is absent, so a reply without it
                                // also leads to the user page.
                                if (response.optInt("status") == 0) {
                                    redirectToUserPage(banner);
                                } else {
                                    redirectToLiveRoom(banner);
                                }
                            }

                            @Override
                            public void onFailed(int errorCode, String msg) {
                                redirectToUserPage(banner);
                            }
                        }, "get_live", true);

                    } else if ("user".equalsIgnoreCase(banner.redirect_type)) {
                        redirectToUserPage(banner);
                    } else if ("main".equalsIgnoreCase(banner.redirect_type)) {
                        AppUtils.getInstance().getUserInfoProvider().toMain(getActivity(), banner.redirect_url);
                    } else if ("charge".equalsIgnoreCase(banner.redirect_type)) {
                        // Opens the payment screen with 0 as its argument.
                        AppUtils.getInstance().getUserInfoProvider().toPay(getActivity(), 0);
                    } else if ("auth".equalsIgnoreCase(banner.redirect_type)) {
                        AppUtils.getInstance().getUserInfoProvider().toAuth(getActivity());
                    } else if ("edit".equalsIgnoreCase(banner.redirect_type)) {
                        AppUtils.getInstance().getUserInfoProvider().toEdit(getActivity());
                    } else if ("withdraw".equalsIgnoreCase(banner.redirect_type)) {
                        AppUtils.getInstance().getUserInfoProvider().toWithdraw(getActivity());
                    }
                }
            });
            return view;
        }

        private void redirectToWebPage(Banner banner) {
            WebActivity.launch(getActivity(), banner.redirect_url);
        }

        private void redirectToLiveRoom(Banner banner) {
            // Audio banners pass the extra "audio" argument so the room opens in that mode.
            if ("audio".equalsIgnoreCase(banner.redirect_type)) {
                AppUtils.getInstance().getUserInfoProvider().toLive(getActivity(), String.valueOf(banner.redirect_id), banner.redirect_source, "audio");
            } else {
                AppUtils.getInstance().getUserInfoProvider().toLive(getActivity(), String.valueOf(banner.redirect_id), banner.redirect_source);
            }
        }

        private void redirectToUserPage(Banner banner) {
            // Builds a minimal User from the banner: origin and origin_id from the redirect
            // fields, id from platform_id.
            User user = new User();
            user.origin = banner.redirect_source;
            user.origin_id = banner.redirect_id;
            user.id = banner.platform_id;
            User1v1PageActivity.launch(getActivity(), user);
        }
    }
}
