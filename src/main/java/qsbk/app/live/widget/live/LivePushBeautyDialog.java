/*
 * A bottom dialog for live-stream beauty settings, with three tabs: sticker effects, beauty
 * sliders and colour filters. The tab handlers built in initView either show the slider grid or
 * put one shared RecyclerView onto the sticker adapter or the filter adapter, each with its own
 * layout manager. Every user choice goes to a listener the host sets: sticker bundles, filters,
 * slider values, and beauty on/off from a press-and-hold button. initView must build both adapters
 * before initData clicks the first tab. When showSticky is true, the sticker list is filled from a
 * network request.
 */
package qsbk.app.live.widget.live;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.CachePath;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.adapter.BeautyFilterAdapter;
import qsbk.app.live.adapter.EffectRecyclerAdapter;
import qsbk.app.live.faceu.entity.Effect;
import qsbk.app.live.model.LiveBeautyFilter;
import qsbk.app.live.model.LiveBundleData;

/**
 * 直播推流设置界面
 */
public class LivePushBeautyDialog extends BaseDialog {

    /**
     * Set only by the two-argument constructor. initSticky reads it to decide whether to fetch
     * stickers, and initData reads it to decide whether the sticker tab is shown and which tab
     * opens first.
     */
    private boolean showSticky = false;
    private TextView tv_sticky;
    private TextView tv_beauty;
    private TextView tv_filter;
    private ImageView iv_beauty_switch;

    private GridLayout gd_beauty;
    /**
     * One view serves both the sticker and the filter tab, so its adapter and layout manager are
     * swapped on each tab click.
     */
    private RecyclerView mRecyclerView;

    private EffectRecyclerAdapter mEffectAdapter;
    private LinearLayoutManager mEffectLayoutManager;

    private BeautyFilterAdapter mFilterAdapter;
    private LinearLayoutManager mFilterLayoutManager;

    private DiscreteSeekBar seekbar_face;//瘦脸
    private DiscreteSeekBar seekbar_eye;//大眼
    private DiscreteSeekBar seekbar_skin;//美白
    private DiscreteSeekBar seekbar_grind;//磨皮

    /**
     * The host sets these. The inner listeners built in initView read them only when an event
     * fires, so the setters may be called after the view is built.
     */
    private BeautySwitchListener beautySwitchListener;
    private SeekBeautyListener seekBeautyListener;
    private BeautyFilterAdapter.FilterListener filterListener;
    private EffectRecyclerAdapter.OnEffectActivatedListener mOnEffectActivatedListener;

    public LivePushBeautyDialog(Context context) {
        super(context);
    }

    public LivePushBeautyDialog(Context context, boolean showSticky) {
        super(context);
        this.showSticky = showSticky;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_beauty;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void initView() {
        tv_sticky = findViewById(R.id.tv_sticky);
        tv_beauty = findViewById(R.id.tv_beauty);
        tv_filter = findViewById(R.id.tv_filter);
        iv_beauty_switch = findViewById(R.id.iv_beauty_switch);
        gd_beauty = findViewById(R.id.gd_beauty);
        mRecyclerView = findViewById(R.id.recyclerview);
        tv_sticky.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_sticky.setSelected(true);
                tv_beauty.setSelected(false);
                tv_filter.setSelected(false);

                gd_beauty.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                // The adapter and layout manager are set again on every click because the filter
                // tab may have put its own pair on the same view.
                mRecyclerView.setAdapter(mEffectAdapter);
                mRecyclerView.setLayoutManager(mEffectLayoutManager);
            }
        });
        tv_beauty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_sticky.setSelected(false);
                tv_beauty.setSelected(true);
                tv_filter.setSelected(false);

                // Only visibility changes here. The recycler keeps whichever adapter was set last,
                // hidden behind the grid.
                gd_beauty.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }
        });
        tv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_sticky.setSelected(false);
                tv_beauty.setSelected(false);
                tv_filter.setSelected(true);

                gd_beauty.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mRecyclerView.setAdapter(mFilterAdapter);
                mRecyclerView.setLayoutManager(mFilterLayoutManager);

            }
        });
        // The view is made clickable so that it consumes ACTION_DOWN even though onTouch returns
        // false. Without that, a press would send no ACTION_UP or ACTION_CANCEL here, and beauty
        // would stay off.
        iv_beauty_switch.setClickable(true);
        // 按下时关闭美颜，松开或取消时恢复
        iv_beauty_switch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        if(beautySwitchListener != null)beautySwitchListener.onBeautySwitch(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if(beautySwitchListener != null)beautySwitchListener.onBeautySwitch(true);
                        break;
                }
                // Returning false lets the view's own touch handling run after this listener.
                return false;
            }
        });
        seekbar_face = findViewById(R.id.seekbar_face);
        seekbar_eye = findViewById(R.id.seekbar_eye);
        seekbar_skin = findViewById(R.id.seekbar_skin);
        seekbar_grind = findViewById(R.id.seekbar_grind);
        // These three calls come after the seek bars are found, because initBeautySeekbar reads
        // their maximums and attaches listeners to them.
        initSticky();
        initBeautySeekbar();
        initFilters();
    }

    @Override
    public void initData() {
        // The first tab is chosen through performClick, so the selected state, panel visibility
        // and adapter swap all go through the same handlers as a user tap.
        if(showSticky){
            tv_sticky.setVisibility(View.VISIBLE);
            tv_sticky.performClick();
        }else{
            tv_sticky.setVisibility(View.GONE);
            tv_beauty.performClick();
        }
    }

    public void setBeautySwitchListener(BeautySwitchListener listener) {
        this.beautySwitchListener = listener;
    }

    public void setFilterListener(BeautyFilterAdapter.FilterListener listener) {
        this.filterListener = listener;
    }


    public void setSeekBeautyListener(SeekBeautyListener listener) {
        this.seekBeautyListener = listener;
    }

    public void setOnEffectActiviatedListener(EffectRecyclerAdapter.OnEffectActivatedListener listener){
        mOnEffectActivatedListener = listener;
    }

    /**
     * Called with false while the switch is held down and with true on release or cancel.
     */
    public interface BeautySwitchListener {
        void onBeautySwitch(boolean open);
    }


    /**
     * Each value is the raw progress of the matching seek bar, in that bar's own range.
     */
    public interface SeekBeautyListener {
        void onFaceSeek(int value);

        void onEyeSeek(int value);

        void onSkinSeek(int value);

        void onGrindSeek(int value);
    }


    /**
     * The list always starts with one entry that clears the effect. Network results are appended
     * to this same list, which the adapter holds, so later entries show up after a notify.
     */
    private void initSticky() {
        final List<Effect> mEffects = new ArrayList<>();
        Effect mDefaultEntryForClear = new Effect("", R.drawable.ic_delete_all, "", 0, 0, AppUtils.getString(R.string.live_filter_none), "", "");
        mEffects.add(mDefaultEntryForClear);
        mEffectAdapter = new EffectRecyclerAdapter(getContext(), mEffects, new EffectRecyclerAdapter.OnEffectActivatedListener() {
            @Override
            public void onEffectActivated(String bundle) {
                // Passes the chosen bundle string to the host listener that is current at the
                // moment of selection.
                mOnEffectActivatedListener.onEffectActivated(bundle);
            }
        });
        mEffectLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        if (showSticky) {
            NetRequest.getInstance().get(UrlConstants.LIVE_BEAUTY_BUNDLE, new Callback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    // A null list adds nothing, leaving only the clear entry, and null items
                    // inside the list are skipped.
                    List<LiveBundleData> data = response.getListResponse("data", new TypeToken<List<LiveBundleData>>(){});
                    if(data != null) {
                        for(LiveBundleData d : data) {
                            if(d == null) continue;
                            // The local bundle path joins the beauty bundle cache directory with
                            // the item's sid.
                            Effect effect = new Effect(d.dwn, 0, CachePath.getBeautyBundlePath() + d.sid, 4, 1, d.name, d.img, d.m);
                            mEffects.add(effect);
                        }
                        // A single full refresh is sent after all items are appended, not one per
                        // item.
                        mEffectAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Preferences hold each level as a fraction, and progress is max times that fraction,
     * truncated. For example, with a max of 100 and no saved "beauty_eye", 100 × 0.5 gives 50;
     * skin and face default to 1.0, or full, and grind to 0.5.
     */
    private void initBeautySeekbar() {
        seekbar_eye.setProgress((int) (seekbar_eye.getMax() * PreferenceUtils.instance().getFloat("beauty_eye", 0.5f)));
        seekbar_skin.setProgress((int) (seekbar_skin.getMax() * PreferenceUtils.instance().getFloat("beauty_color", 1.0f)));
        seekbar_face.setProgress((int) (seekbar_face.getMax() * PreferenceUtils.instance().getFloat("beauty_thin", 1.0f)));
        seekbar_grind.setProgress((int) (seekbar_grind.getMax() * PreferenceUtils.instance().getFloat("beauty_blur", 0.5f)));
        // Listeners are attached only after the saved values are restored, so restoring does not
        // pass through discreteSeekbar to the host.
        seekbar_eye.setOnProgressChangeListener(discreteSeekbar);
        seekbar_skin.setOnProgressChangeListener(discreteSeekbar);
        seekbar_face.setOnProgressChangeListener(discreteSeekbar);
        seekbar_grind.setOnProgressChangeListener(discreteSeekbar);
    }

    /**
     * Six fixed filters in display order, starting with "origin". Only the adapter's selection
     * callback leaves this dialog.
     */
    private void initFilters() {
        List<LiveBeautyFilter> list = new ArrayList<>();
        list.add(new LiveBeautyFilter(AppUtils.getString(R.string.live_filter_origin), "origin"));
        list.add(new LiveBeautyFilter(AppUtils.getString(R.string.live_filter_ziran), "ziran"));
        list.add(new LiveBeautyFilter(AppUtils.getString(R.string.live_filter_danya), "danya"));
        list.add(new LiveBeautyFilter(AppUtils.getString(R.string.live_filter_fennen), "fennen"));
        list.add(new LiveBeautyFilter(AppUtils.getString(R.string.live_filter_qingxin), "qingxin"));
        list.add(new LiveBeautyFilter(AppUtils.getString(R.string.live_filter_hongrun), "hongrun"));
        mFilterAdapter = new BeautyFilterAdapter(getContext(), list);
        mFilterAdapter.setOnFilterListener(new BeautyFilterAdapter.FilterListener() {
            @Override
            public void setFilter(LiveBeautyFilter filter) {
                // Passes the selected filter to the host listener that is current when the user
                // picks it.
                filterListener.setFilter(filter);
            }
        });
        mFilterLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    }


    private void loadSticky() {
    }


    /**
     * One listener is shared by all four bars and dispatches by view id. A bar with any other id
     * is ignored.
     */
    private DiscreteSeekBar.OnProgressChangeListener discreteSeekbar=new DiscreteSeekBar.OnProgressChangeListener() {
        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            int id = seekBar.getId();
            if (id == R.id.seekbar_face) {
                seekBeautyListener.onFaceSeek(value);
            } else if (id == R.id.seekbar_eye) {
                seekBeautyListener.onEyeSeek(value);
            } else if (id == R.id.seekbar_skin) {
                seekBeautyListener.onSkinSeek(value);
            } else if (id == R.id.seekbar_grind) {
                seekBeautyListener.onGrindSeek(value);
            }
        }

        // Drag start and stop need no work, because values are already sent continuously through
        // onProgressChanged.
        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

        }
    };
}
