/*
 * Runs the screen where a user sets up a live broadcast before it starts: a title, a cover
 * picture, one optional share platform, a location and an optional game. In initData, the server
 * is asked for a default cover and caption and for the list of games the user may open, and a
 * location lookup is seeded from the cache. When the start button is pressed, a locally cropped
 * cover is uploaded first if one is pending. After that, toStart checks, in order, the audio
 * permission, the location, the title and the cover. It then posts a request that returns the push
 * URL and the stream id, builds mLive from the reply, shares it if a platform was chosen, and
 * hands it to the live screen. The isClick flag links the location callbacks back to toStart, so a
 * start that was waiting for a location fix is retried once the fix arrives.
 */
package qsbk.app.live.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.soundcloud.android.crop.Crop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.adapter.ShareAdapter;
import qsbk.app.core.map.ILocationCallback;
import qsbk.app.core.map.ILocationManager;
import qsbk.app.core.map.Location;
import qsbk.app.core.map.LocationCache;
import qsbk.app.core.map.NearbyEngine;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.Gallery;
import qsbk.app.core.model.Share;
import qsbk.app.core.model.ShareItem;
import qsbk.app.core.model.User;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.PictureGetHelper;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.SystemUtils;
import qsbk.app.core.utils.TextLengthFilter;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.core.widget.UserPicSelectDialog;
import qsbk.app.live.R;

/**
 * Acts as its own listener for taps on the share grid, for clicks on every button, and for
 * location results from the location manager.
 */
public class LiveStartActivity extends BaseActivity implements ShareAdapter.OnShareItemClickListener,View.OnClickListener,ILocationCallback
{

    public static final String TAG = LiveStartActivity.class.getSimpleName();
    /**
     * Request code for the RECORD_AUDIO permission. toStart sends it, and
     * onRequestPermissionsResult matches on it, either to continue or to ask again.
     */
    protected static final int  REQUEST_FOR_AUDIO_RECORD = 1111;

    public User                       mUser;
    public CommonVideo                mLive;
    /**
     * Filled from the NEW_LIVE_PUSH reply, together with mLiveStreamId. Once both are non-empty,
     * toStart skips the request and calls toStartLive straight away.
     */
    public String                     mLivePushUrl;
    public String                     mLiveStreamId;
    protected LinearLayout            llMoreActions;
    /**
     * The tip views are matched to mShareItems by index, so the order they are added in initView
     * must match the order of the items in buildShareItems.
     */
    protected List<View>              mShareTips         = new ArrayList<View>();
    protected GridView                mGridView;
    protected ArrayList<ShareItem>    mShareItems;
    /**
     * Null when no share platform is chosen; in that case shareLive does nothing.
     */
    protected ShareItem               mSelectedItem;
    protected ShareAdapter            mShareAdapter;
    protected Share                   mShare;
    protected KeyBoardUtils           mKeyboardUtils;

    protected RelativeLayout rlStartLive;
    protected SimpleDraweeView ivCover;
    protected TextView changeCover;
    protected EditText etContent;
    protected String content;
    /**
     * Cover URL given by the server in requestCover. toStart requires either this or
     * mSettedAvatarLocalPath to be non-empty.
     */
    protected String cover;
	protected TextView    tvLocation;
	protected TextView tvGame;
	protected LinearLayout llGame;
	protected ImageView ivGame;
	/**
	 * Counts failed location results in a row. On the second failure it resets to zero and falls
	 * back to the last saved location.
	 */
	protected int mFetchLocationFailedCount;
    protected ILocationManager mLocationManager;
    protected Location mLocation;
    protected PictureGetHelper     mPicGetHelper;
    protected LinearLayout     btnStartLive;
    protected UserPicSelectDialog    mUserPicSelectDialog;

    protected LinearLayout tvHLNB;
    protected LinearLayout tvYPDX;
    protected LinearLayout tvFanfanle;
    protected LinearLayout tvGuess;
    protected LinearLayout tvCatAndDog;
    protected LinearLayout tvRolltable;

    protected ViewGroup llGameOpen;

    /**
     * Passed to LocationCache when initData seeds mLocation.
     */
    public static final long INNER = 120000;

    /**
     * Set to true when the permission list is non-empty or a game is picked, and to false when
     * game 0 is picked. While it is true, the start request sends game_id.
     */
    protected boolean isGameEnabled = false;//是否有游戏权限

    /**
     * Set when start is pressed and no cover upload is pending. refreshLocationUI uses it to call
     * toStart again once a valid location shows up, and onLocation shows the location dialog only
     * while it is set.
     */
    protected boolean isClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The picture helper is given the saved state. It is used later for the cover upload in
        // onClick and for the activity results that are not crop results.
        mPicGetHelper = new PictureGetHelper(this, savedInstanceState);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.live_start_activity;
    }
    @Override
    protected boolean isStatusBarTransparent(){
        return true;
    }

    @Override
    protected void initView()
    {
        mKeyboardUtils = KeyBoardUtils.build();
        // Lifts the start panel above the soft keyboard, but only while the panel is visible.
        mKeyboardUtils.setOnKeyboardHiddenChangedListener(this, new KeyBoardUtils.OnKeyboardHiddenChangedListener()
        {
            @Override
            public void onSoftKeyboardHiddenChanged(int height, boolean isKeyboardShowing)
            {
                if (rlStartLive.getVisibility() == View.VISIBLE)
                {
                    // On SDK level 18 or lower, the margin is left as it is.
                    if (DeviceUtils.getSystemSDKInt() <= 18) return;

                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rlStartLive.getLayoutParams();
                    // Example: a keyboard height of 800 with a navigation hide height of 120 gives
                    // a bottom margin of 680.
                    layoutParams.bottomMargin = height - mKeyboardUtils.getNavigationHideHeight();
                    rlStartLive.setLayoutParams(layoutParams);
                }
            }


            @Override
            public void onNavigationBarChanged(int networkType)
            {
            }
        });

        llMoreActions = findViewById(R.id.ll_more_actions);
        // Added in the same order as the share items: friend circle, WeChat, QQ, QZone, Weibo.
        mShareTips.add(findViewById(R.id.tips_share_to_friend_circle));
        mShareTips.add(findViewById(R.id.tips_share_to_wechat));
        mShareTips.add(findViewById(R.id.tips_share_to_qq));
        mShareTips.add(findViewById(R.id.tips_share_to_qzone));
        mShareTips.add(findViewById(R.id.tips_share_to_sina_weibo));
        mGridView = findViewById(R.id.live_grid);
        rlStartLive = findViewById(R.id.layout_start_live);
        ivCover = findViewById(R.id.iv_cover);
        ivCover.setOnClickListener(this);
        changeCover = findViewById(R.id.change_cover);
        changeCover.setOnClickListener(this);
        etContent = findViewById(R.id.et_title);
        etContent.requestFocus();
        tvLocation = findViewById(R.id.tv_location);
        btnStartLive = findViewById(R.id.ll_start);
        btnStartLive.setOnClickListener(this);

        tvHLNB = $(R.id.hlnb);
        tvHLNB.setOnClickListener(this);
        tvYPDX = $(R.id.ypdx);
        tvYPDX.setOnClickListener(this);
        tvCatAndDog = $(R.id.catanddog);
        tvCatAndDog.setOnClickListener(this);
        tvRolltable = $(R.id.rolltable);
        tvGuess = $(R.id.guess);
        tvGuess.setOnClickListener(this);
        tvRolltable.setOnClickListener(this);
        tvFanfanle = $(R.id.fanfanle);
        tvFanfanle.setOnClickListener(this);

        tvGame = findViewById(R.id.tv_game);
        ivGame = findViewById(R.id.iv_game);
        llGame = findViewById(R.id.ll_game);
        llGame.setOnClickListener(this);

        llGameOpen = $(R.id.ll_game_open);

        // Touching the title hides the game panel. Returning false lets the EditText still handle
        // the touch for focus and cursor placement.
        etContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                llGameOpen.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(llGameOpen, View.GONE);
                return false;
            }
        });

        // The status bar is transparent, so these top views get an extra margin so they do not sit
        // under it.
        AppUtils.addSupportForTransparentStatusBarMargin(llMoreActions);
        AppUtils.addSupportForTransparentStatusBarMargin(findViewById(R.id.rl_headline));

        findViewById(R.id.btn_close_live).setOnClickListener(this);
		findViewById(R.id.ll_location).setOnClickListener(this);
        findViewById(R.id.live_game_off).setOnClickListener(this);
    }

    @Override
    protected void initData()
    {
        mUser = getCurrentUser();
        if (mUser == null)
        {
            finish();
        }
        // Limits the title to 64 units, as counted by TextLengthFilter, and shows comment_too_long
        // when the limit is passed.
        InputFilter[] filters = {new TextLengthFilter(64,R.string.comment_too_long)};
        etContent.setFilters(filters);
        buildShareItems();
        mShareAdapter = new ShareAdapter(LiveStartActivity.this, mShareItems, false, this);
        mGridView.setAdapter(mShareAdapter);
		// mLocation may still be null here. onResume then calls refreshLocationUI, which starts a
		// fresh lookup.
		mLocation = LocationCache.getInstance().getLocation(INNER);
        // The game permission request and the cover request are sent one after the other, and
        // their callbacks each update their own views.
        requireGameOnPermisson();
        requestCover();
    }

    protected void requestCover(){
        // Only acts when err is 0. An empty cover_url or caption leaves the current cover or title
        // as it is.
        NetRequest.getInstance().get(UrlConstants.LIVE_COVER_DATA, new qsbk.app.core.net.Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                int err = response.getSimpleDataInt("err");
                if(err==0) {
                    String cover_url = response.getSimpleDataStr("cover_url");
                    String caption = response.getSimpleDataStr("caption");
                    if(!TextUtils.isEmpty(cover_url)) {
                        cover  = cover_url;
                        AppUtils.getInstance().getImageProvider().loadAvatar(ivCover,cover_url, WindowUtils.dp2Px(10));
                    }
                    if (!TextUtils.isEmpty(caption)){
                        etContent.setText(caption);
                        // Puts the cursor at the end of the filled-in caption.
                        etContent.setSelection(etContent.getText().toString().length());
                    }
                }
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // contact_type "1" is sent with all three requests this screen makes.
                params.put("contact_type", "1");
                return params;
            }
        });
    }

	/**
	 * Creates the location manager on first use. Results come back to onLocation with this
	 * activity as the callback.
	 */
	protected void startLocation(){
        if (mLocationManager == null) {
            mLocationManager = NearbyEngine.instance().getLastLocationManager();
        }
        mLocationManager.getLocation(this);
    }

    protected void buildShareItems()
    {
        mShareItems = new ArrayList<ShareItem>();

        // A stored value of -1 means no platform. Any other value marks the item with that
        // resultCode as already selected.
        int defaultSharePlatform = PreferenceUtils.instance().getInt("live_audio_default_share_platform", -1);
        mShareItems.add(new ShareItem(R.drawable.live_start_share_item_wechat_timeline, getString(R.string.share_friend_circle), 2, defaultSharePlatform == 2));
        mShareItems.add(new ShareItem(R.drawable.live_start_share_item_wechat, getString(R.string.share_wechat_friend), 1, defaultSharePlatform == 1));
        mShareItems.add(new ShareItem(R.drawable.live_start_share_item_qq, getString(R.string.share_qq_friend), 4, defaultSharePlatform == 4));
        mShareItems.add(new ShareItem(R.drawable.live_start_share_item_qzone, getString(R.string.share_qq_zone), 5, defaultSharePlatform == 5));
        // Weibo is left out when isSpecialApp is true. Its tip view is then never reached, because
        // the loops run only up to mShareItems.size().
        if(!AppUtils.getInstance().isSpecialApp()) {
            mShareItems.add(new ShareItem(R.drawable.live_start_share_item_sina, getString(R.string.share_sina_weibo), 3, defaultSharePlatform == 3));
        }

        /**
         * 根据缓存更新UI
         */
        for (int i = 0; i < mShareItems.size(); i++)
        {
            ShareItem item = mShareItems.get(i);
            if (item.selected)
            {
                mSelectedItem = item;
                View view = mShareTips.get(i);
                view.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(view, View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public void onShareItemClicked(int position)
    {
        // Every tip is hidden first, so at most one tip, the tapped item's, is shown afterwards.
        for (int i = 0; i < mShareItems.size(); i++)
        {
            View view = mShareTips.get(i);
            view.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(view, View.GONE);
            ShareItem item = mShareItems.get(i);
            if (i == position)
            {
                item.selected = !item.selected;
                if (item.selected)
                {
                    view.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(view, View.VISIBLE);
                }
            }
            else
            {
                item.selected = false;
            }
        }

        // Redraws the grid so it shows the new selection flags.
        mShareAdapter.notifyDataSetChanged();
        ShareItem selectedShareItem = mShareItems.get(position);
        if (selectedShareItem.selected)
        {
            mSelectedItem = selectedShareItem;
            /**
             * 缓存选中分享项目
             */
            PreferenceUtils.instance().putInt("live_audio_default_share_platform", selectedShareItem.resultCode);
        }
        else
        {
            mSelectedItem = null;
            PreferenceUtils.instance().putInt("live_audio_default_share_platform", -1);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The login state is checked on every resume. If logged in, refreshLocationUI may start a
        // location lookup or retry a pending start.
        if (!AppUtils.getInstance().getUserInfoProvider().isLogin())
        {
            finish();
        }
        else
        {
            refreshLocationUI();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);

        // The keyboard and the game panel are hidden before starting. hasLoaded stops a cover that
        // was already uploaded from being sent again on a second tap. If an upload is needed,
        // toStart runs from the upload callback.
        if(v.getId()==R.id.ll_start){
            KeyBoardUtils.hideSoftInput(this);
            llGameOpen.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(llGameOpen, View.GONE);
            if (!TextUtils.isEmpty(mSettedAvatarLocalPath) && !hasLoaded) {
                mPicGetHelper.submitPicture(UrlConstants.LIVE_COVER_UPLOAD, mSettedAvatarLocalPath, getString(R.string.live_cover_uploading), new PictureGetHelper.UploadCallBack() {
                    @Override
                    public void onSuccess(String url) {
                        hasLoaded = true;
                        toStart();
                    }
                });
            } else {
                isClick = true;
                toStart();
            }
        }else if(v.getId()==R.id.btn_close_live){
            finish();
        }else if(v.getId()==R.id.ll_location){
            doLocation();
        }else if(v.getId()==R.id.iv_cover){
            // With no cover from either source, tapping the cover opens the picker. Otherwise it
            // shows the current cover in the previewer.
            if(TextUtils.isEmpty(cover) && TextUtils.isEmpty(mSettedAvatarLocalPath)) {
                toSelectPic();
            }else{
                toShowPic();
            }
        }else if(v.getId()==R.id.change_cover){
            toSelectPic();
        }else if(v.getId() == R.id.ll_game){
            doSwitchGame();
        }else if(v.getId() == R.id.hlnb){
            // Game ids match their buttons: 1 hlnb, 2 ypdx, 3 catanddog, 4 fanfanle, 7 rolltable,
            // 6 guess; live_game_off sends 0.
            openGame(1);
        }else if(v.getId() == R.id.ypdx){
            openGame(2);
        }else if(v.getId() == R.id.catanddog){
            openGame(3);
        }else if(v.getId() == R.id.fanfanle){
            openGame(4);
        }else if(v.getId() == R.id.rolltable){
            openGame(7);
        }else if(v.getId() == R.id.guess){
            openGame(6);
        }else if (v.getId() == R.id.live_game_off) {
            openGame(0);
        }
    }

    private void toShowPic() {
        ArrayList<Gallery> previewPics = new ArrayList<>();
        Gallery gallery = new Gallery();
        gallery.gallery_url = !TextUtils.isEmpty(mSettedAvatarLocalPath) ? "file://" + mSettedAvatarLocalPath : !TextUtils.isEmpty(cover) ? cover : "";
        gallery.status = !TextUtils.isEmpty(mSettedAvatarLocalPath) ? 1 : !TextUtils.isEmpty(cover) ? 0 : 2;
        previewPics.add(gallery);
        AppUtils.getInstance().getUserInfoProvider().toPrevieImage(this, previewPics, -1, -1);
    }

    /**
     * Path of the last cropped cover. A new crop resets hasLoaded so the new file gets uploaded.
     */
    protected String mSettedAvatarLocalPath = null;

	/**
	 * With location services off, it opens the app's system detail settings. With them on, it
	 * refreshes the location label.
	 */
	protected void doLocation(){
		boolean isOpen = isLocationServiceEnabled();
        if (!isOpen) {
			SystemUtils.jumpAppDetailSettings(getActivity());
        } else {
			refreshLocationUI(isOpen);
        }
	}

    /**
     * Hands the built mLive to the user info provider to start the broadcast, then closes this
     * screen.
     */
    public void toStartLive()
    {

        AppUtils.getInstance().getUserInfoProvider().toLive(this, mLive);
        finish();
    }

    /**
     * The chosen item's resultCode is passed as the share platform.
     */
    protected void shareLive()
    {
        if (mSelectedItem != null) AppUtils.getInstance().getUserInfoProvider().toShare(getActivity(), mLive,mSelectedItem.resultCode);
    }

	@Override
	public void onLocation(int locationType, double latitude, double longtitude, String province, String district, String city) {
		LogUtils.d("location type:" + locationType);
		LogUtils.d("location latitude:" + latitude);
		LogUtils.d("location longtitude:" + longtitude);
		LogUtils.d("location district:" + district);
		LogUtils.d("location city:" + city);
		// Only the listed type codes count as a valid fix; any other code goes to the failure
		// branch.
		if (locationType == 61
				|| locationType == 65
				|| locationType == 66
				|| locationType == 68
				|| locationType == 161
                || locationType == 0){
			if (mLocation == null) {
				mLocation = new Location();
			}
			mLocation.latitude = latitude;
			mLocation.longitude = longtitude;
			mLocation.province = province;
			mLocation.city = city;
			mLocation.code = locationType;
			mLocation.district = district;
			// Unregisters after a fix so that no more callbacks arrive for this lookup.
			mLocationManager.remove(this);
            LocationCache.getInstance().setLocation(mLocation);
            // Only codes 161 and 0 are also saved locally through NearbyEngine. The other accepted
            // codes are only put into LocationCache.
            if (locationType == 161 || locationType == 0) {
                NearbyEngine.saveLastLocationToLocal(mLocation);
            }
			refreshLocationUI();
		} else {
            // Example: the first failure makes the count 1 and asks again straight away. If that
            // call returns 6, one more call is made 2000 later. A second failure makes the count
            // 2, resets it to 0, and falls back to the saved location.
            mFetchLocationFailedCount++;
            if (mFetchLocationFailedCount>=2){
                mFetchLocationFailedCount = 0;
                Location lastLocation = NearbyEngine.getLastSavedLocation(true);
                if (lastLocation != null) {
                    mLocation = lastLocation;
                    refreshLocationUI();
                } else {
                    // The dialog appears only if start was pressed and neither a fix nor a saved
                    // location exists.
                    if (isClick) {
                        showLocationDialog();
                    }
                }
            }else {
                int ret = mLocationManager.getLocation(this);
                LogUtils.d("ret:" + ret);
                if (ret == 6) {
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mLocationManager.getLocation(LiveStartActivity.this);
                        }
                    }, 2000);// 两秒后再调具体的定位组件
                }
            }
        }
	}

	/**
	 * Reads the current service state and returns it after updating the label.
	 */
	protected boolean refreshLocationUI(){
		boolean  res = isLocationServiceEnabled();
		refreshLocationUI(res);
        return res;
	}


    /**
     * When the service is on and the location is missing or invalid, it clears isClick, shows the
     * locating text and starts a lookup. When the location is valid, it shows the city and retries
     * a pending start once. When the service is off, nothing changes.
     */
    protected boolean refreshLocationUI(boolean isOpen){
        if (isOpen) {
            if(mLocation==null||!mLocation.isValid()){
                isClick = false;
                tvLocation.setText(R.string.live_locating);
                startLocation();
            }else {
                tvLocation.setText(mLocation.city);
                if (isClick){
                    isClick = false;
                    toStart();
                }
            }
            return isOpen;
        } else {
            return isOpen;
        }
    }

    protected boolean isLocationServiceEnabled(){
        return NearbyEngine.instance().isLocationServiceEnabled(this);
    }

	/**
	 * Shows or hides the game chooser panel.
	 */
	protected void doSwitchGame(){
	    if(llGameOpen.getVisibility()== View.VISIBLE){
	        llGameOpen.setVisibility(View.GONE);
	        VdsAgent.onSetViewVisibility(llGameOpen, View.GONE);
        }else{
	        llGameOpen.setVisibility(View.VISIBLE);
	        VdsAgent.onSetViewVisibility(llGameOpen, View.VISIBLE);
        }
    }

    /**
     * Last game picked, with 0 meaning none. It is sent as game_id and copied into mLive.game_id.
     */
    protected int gameId;

    /**
     * Each game id highlights the game icon and shows that game's name in the accent color. Id 0
     * puts back the plain white label and turns off isGameEnabled.
     */
    protected void openGame(int game_id){
        switch (game_id){
            case 1:
                ivGame.setSelected(true);
                isGameEnabled = true;
                tvGame.setTextColor(getResources().getColor(R.color.color_ffe25b));
                tvGame.setText(R.string.live_game_hlnb);
                break;
            case 2:
                ivGame.setSelected(true);
                isGameEnabled = true;
                tvGame.setTextColor(getResources().getColor(R.color.color_ffe25b));
                tvGame.setText(R.string.live_game_ypdx);
                break;
            case 3:
                ivGame.setSelected(true);
                isGameEnabled = true;
                tvGame.setTextColor(getResources().getColor(R.color.color_ffe25b));
                tvGame.setText(R.string.live_game_catanddog);
                break;
            case 4:
                ivGame.setSelected(true);
                isGameEnabled = true;
                tvGame.setTextColor(getResources().getColor(R.color.color_ffe25b));
                tvGame.setText(R.string.live_game_fanfanle);
                break;
            case 7:
                ivGame.setSelected(true);
                isGameEnabled = true;
                tvGame.setTextColor(getResources().getColor(R.color.color_ffe25b));
                tvGame.setText(R.string.live_game_rolltable);
                break;
            case 6:
                ivGame.setSelected(true);
                isGameEnabled = true;
                tvGame.setTextColor(getResources().getColor(R.color.color_ffe25b));
                tvGame.setText(R.string.live_game_guess);
                break;
            case 0:
                ivGame.setSelected(false);
                isGameEnabled = false;
                tvGame.setTextColor(getResources().getColor(R.color.white));
                tvGame.setText(R.string.live_game);
                break;
        }
        this.gameId = game_id;
        // Uses INVISIBLE, which keeps the panel's layout space, while the other paths that hide it
        // use GONE.
        llGameOpen.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(llGameOpen, View.INVISIBLE);
    }

    /**
     * Disables and deselects all six game buttons, then turns back on only the ids found in the
     * msg list. Example: msg [1, 6] turns on hlnb and guess, and also makes guess visible. An
     * empty list hides the game entry.
     */
    protected void requireGameOnPermisson(){
        String url = UrlConstants.LIVE_GAME_PERMISSION;
        NetRequest.getInstance().get(url, new qsbk.app.core.net.Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response!=null){
                    tvHLNB.setEnabled(false);
                    tvYPDX.setEnabled(false);
                    tvCatAndDog.setEnabled(false);
                    tvFanfanle.setEnabled(false);
                    tvRolltable.setEnabled(false);
                    tvGuess.setEnabled(false);

                    tvHLNB.setSelected(false);
                    tvYPDX.setSelected(false);
                    tvCatAndDog.setSelected(false);
                    tvFanfanle.setSelected(false);
                    tvRolltable.setSelected(false);
                    tvGuess.setSelected(false);

                    List<Integer> data =
                            response.getListResponse("msg", new TypeToken<List<Integer>>() {
                            });
                    if (data.size() > 0) {
                        llGame.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(llGame, View.VISIBLE);
                        isGameEnabled = true;
                        if (data.contains(1)) {
                            tvHLNB.setEnabled(true);
                            tvHLNB.setSelected(true);
                        }
                        if (data.contains(2)) {
                            tvYPDX.setEnabled(true);
                            tvYPDX.setSelected(true);
                        }
                        if (data.contains(3)) {
                            tvCatAndDog.setEnabled(true);
                            tvCatAndDog.setSelected(true);
                        }
                        if (data.contains(4)) {
                            tvFanfanle.setEnabled(true);
                            tvFanfanle.setSelected(true);
                        }
                        if (data.contains(7)) {
                            tvRolltable.setEnabled(true);
                            tvRolltable.setSelected(true);
                        }
                        if (data.contains(6)) {
                            tvGuess.setEnabled(true);
                            tvGuess.setSelected(true);
                            tvGuess.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(tvGuess, View.VISIBLE);
                        }
                    } else {
                        llGame.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(llGame, View.GONE);
                    }
                }
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("contact_type", "1");
                return params;
            }
        }, "game_permission", true);
    }

    /**
     * Clears isClick first, so a pending start is dropped once the dialog is shown. The positive
     * action opens the location source settings when GPS is off. Otherwise, or if anything throws,
     * it opens the app's detail settings.
     */
    private void showLocationDialog() {
        isClick = false;
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                try {
                    if (!NearbyEngine.instance().isGpsLocationEnabled(LiveStartActivity.this.getActivity())) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        LiveStartActivity.this.getActivity().startActivity(intent);
                    } else {
                        if (!NearbyEngine.instance().checkAppPermissionLocation(LiveStartActivity.this.getActivity())) {
                            SystemUtils.jumpAppDetailSettings(LiveStartActivity.this.getActivity());
                        } else {
                            SystemUtils.jumpAppDetailSettings(LiveStartActivity.this.getActivity());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SystemUtils.jumpAppDetailSettings(LiveStartActivity.this.getActivity());
                }

            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        builder.message(getString(R.string.live_push_location_tips))
                .negativeAction(getString(R.string.setting_cancel))
                .positiveAction(getString(R.string.live_to_open));

        AppUtils.showDialogFragment(this, builder);
    }

    /**
     * 询问音频录制的访问权限
     */
    private void askRecorderPermission() {
        // The positive action opens the system settings. If that cannot be started, a toast tells
        // the user to allow recording.
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog_Fullscreen) {

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                try {
                    LiveStartActivity.this.startActivity(new Intent(Settings.ACTION_SETTINGS));
                } catch (Exception e) {
                    ToastUtil.Short(LiveStartActivity.this.getString(R.string.video_record_turn_on_recorder_permission));
                }


            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        builder.message(getString(R.string.video_record_recorder_permission_hint))
                .positiveAction(getString(R.string.video_record_setting))
                .negativeAction(getString(R.string.video_record_cancel));

        AppUtils.showDialogFragment(this, builder);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK are ignored before the super call or the picture helper sees
        // them.
        if (resultCode != RESULT_OK) return;
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Crop.REQUEST_CROP){
            if (data != null) {
                // The cropped file becomes the local cover. The image is shown 500 later with 10dp
                // rounded corners, and hasLoaded is reset so the next start uploads it.
                Uri outputUri = Crop.getOutput(data);
                String path = outputUri.getPath();
                if (!TextUtils.isEmpty(path)) {
                    mSettedAvatarLocalPath = path;
                    ivCover.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ivCover.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(WindowUtils.dp2Px(10)));
                            ivCover.setImageURI(Uri.parse("file://" + mSettedAvatarLocalPath));
                        }
                    }, 500);
                    hasLoaded = false;
                }
            }
        } else {
            // Any other request code is passed on to the picture helper.
            mPicGetHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing while the activity is finishing. The select dialog is created once and reused.
     */
    protected void toSelectPic(){
        if(getActivity() == null || getActivity().isFinishing() ){
            return;
        }
        if (mUserPicSelectDialog == null) {
            mUserPicSelectDialog = new UserPicSelectDialog(this, mPicGetHelper);
        }
        mUserPicSelectDialog.show();
        VdsAgent.showDialog(mUserPicSelectDialog);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {// Would be called if user accepts or denies permission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant, isOnResume is set to true before toStart, so its resume check passes. On a
        // denial with no rationale to show, the settings dialog appears; otherwise the permission
        // is asked for again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == REQUEST_FOR_AUDIO_RECORD) {// audio record.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isOnResume = true;
                    toStart();
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                        askRecorderPermission();
                    } else {
                        PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_FOR_AUDIO_RECORD);
                    }
                }
            }
        }
        // Every permission result is also passed to the picture dialog, which may have made its
        // own request.
        if (mUserPicSelectDialog != null) {
            mUserPicSelectDialog.onRequestPermissionsResult(requestCode, grantResults);
        }

    }



    /**
     * Set by the upload callback once the local cover has been sent.
     */
    protected volatile boolean hasLoaded = false;

    /**
     * The checks run in order: resumed and not finishing, audio permission, a valid location, a
     * non-blank title, then a cover from either source. Each failed check stops with a request or
     * a prompt. A missing location starts a lookup, and onLocation may call this method again.
     */
    public void toStart() {
        if (!isOnResume) return;
        if (isFinishing()) return;
        if(!PermissionUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO))  { // check permission.
            PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_FOR_AUDIO_RECORD);
        } else {// to start live.
            if(mLocation == null || !mLocation.isValid()){
                boolean isOpen = isLocationServiceEnabled();
                if (!isOpen) {
                    showLocationDialog();
                    return;
                } else {
                    ToastUtil.Short(R.string.live_locating);
                    startLocation();
                    return;
                }
            }
            if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
                ToastUtil.Short(R.string.live_notice_title_not_empty);
                return;
            }

            if(TextUtils.isEmpty(cover)&&TextUtils.isEmpty(mSettedAvatarLocalPath)){
                ToastUtil.Short(R.string.live_push_choose_cover);
                return;
            }
            if(!TextUtils.isEmpty(mLivePushUrl) &&!TextUtils.isEmpty(mLiveStreamId)){
                toStartLive();
            } else {
                // The button's enabled state guards against a second request while one is in
                // flight. onFinished turns it back on.
                if(btnStartLive.isEnabled()) {
                    btnStartLive.setEnabled(false);

                    NetRequest.getInstance().post(UrlConstants.NEW_LIVE_PUSH, new NetworkCallback() {
                        @Override
                        public Map<String, String> getParams() {
                            Map<String, String> data = new HashMap<>();
                            data.put("content", etContent.getText().toString().trim());
                            // Coordinates, city and district are sent only when the location is
                            // valid.
                            if (mLocation != null && mLocation.isValid()) {
                                data.put("lat", "" + mLocation.latitude);
                                data.put("lon", "" + mLocation.longitude);
                                data.put("city", mLocation.city);
                                data.put("district", mLocation.district);
                            }
                            data.put("contact_type", "1");
                            // live_source comes from preferences, with "2" when nothing is stored.
                            data.put("live_source", PreferenceUtils.instance().getString("live_push_source", "2"));
                            if(isGameEnabled) {
                                data.put("game_id", "" + gameId);
                            }
                            return data;
                        }

                        @Override
                        public void onSuccess(JSONObject jo) {
                            // The push URL and stream id are stored before mLive is parsed, so
                            // they stay set even if parsing yields null.
                            mLivePushUrl = jo.optString("rtmp_publish_url");
                            mLiveStreamId = jo.optString("stream_id");
                            BaseResponse response = new BaseResponse(jo);
                            mLive = response.getResponse(new TypeToken<CommonVideo>() {
                            });
                            if(mLive!=null) {
                                // The stream fields and the chosen game are copied into mLive
                                // before sharing and launching, so the live screen gets them from
                                // a single object.
                                mLive.room_type = 1;
                                mLive.stream_id = mLiveStreamId;
                                mLive.rtmp_live_url = mLivePushUrl;
                                mLive.game_id = gameId;
                                mShare = mLive.share;
                                if (mSelectedItem != null)
                                    shareLive();
                                toStartLive();
                            }
                        }

                        @Override
                        public void onFinished() {
                            btnStartLive.setEnabled(true);
                        }
                    });
                }
            }
        }
    }

    /**
     * Read from the user info provider. initData closes the screen when this returns null.
     */
    private User getCurrentUser() {
        return AppUtils.getInstance().getUserInfoProvider().getUser();
    }
}
