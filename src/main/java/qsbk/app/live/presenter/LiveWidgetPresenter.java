/*
 * Shows one draggable decoration widget, a picture with an optional short caption, over the live
 * view and keeps it in sync between viewers through live messages. The anchor picks a widget in a
 * two-tab bottom menu of text and picture widgets. selectWidget then builds the widget view and
 * sendLiveWidgetMessage broadcasts its id, type, caption and position as fractions of the free
 * space. Incoming messages of type 226 go through filterMessage to showWidget, which looks the id
 * up in the configured widget list and rebuilds it at the sent position. mSelectedWidgetData,
 * widgetView and widgetEditText are shared by these paths, and removeWidget resets them.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.model.LiveWidgetData;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.TextLengthFilter;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.magicindicator.MagicIndicator;
import qsbk.app.core.widget.magicindicator.ScaleTransitionPagerTitleView;
import qsbk.app.core.widget.magicindicator.ViewPagerHelper;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveWidgetMessage;
import qsbk.app.live.model.LiveWidgetMessageContent;
import qsbk.app.live.ui.fragment.LiveWidgetFragment;
import qsbk.app.live.widget.DragFrameLayout;

public class LiveWidgetPresenter extends LivePresenter {
    private View mMenuWidget;
    private SparseArray<IPagerTitleView> mPagerTitleViews = new SparseArray<>();
    private FrameLayout mWidgetContainer;
    /**
     * The single widget view currently in mWidgetContainer; rebuilt by selectWidget whenever the
     * selection changes.
     */
    private DragFrameLayout widgetView;
    /**
     * Fixed widget size in pixels, also used to work out the free space the widget can move
     * within.
     */
    private int widgetViewWidth = WindowUtils.dp2Px(150);
    private int widgetViewHeight = WindowUtils.dp2Px(75);
    private ViewPager mViewPager;
    private LiveWidgetFragment[] mTabFragments;
    private String[] mTabStrings;
    private LiveWidgetData mSelectedWidgetData;
    /**
     * 1 for a text widget with an editable caption, anything else for a picture-only widget;
     * compared against 1 throughout.
     */
    private int mSelectedWidgetType;
    private EditText widgetEditText;
    private View mWidgetContainerTop;
    private View mWidgetContainerBottom;

    public LiveWidgetPresenter(Activity activity) {
        super(activity);
        mWidgetContainer = findViewById(R.id.live_widget_container);
        // The container may be missing from the layout, in which case no widget can be shown and
        // showWidget returns early.
        if (mWidgetContainer != null) {
            mWidgetContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyBoardUtils.hideSoftInput(getActivity());
                    if (widgetEditText != null) {
                        widgetEditText.clearFocus();
                    }
                }
            });
            // Left unclickable so it does not swallow touches meant for the live view; the edit
            // text's focus listener makes it clickable only while the caption is being edited, so
            // a tap outside then hides the keyboard.
            mWidgetContainer.setClickable(false);

            mWidgetContainerTop = findViewById(R.id.live_widget_container_top);
            mWidgetContainerBottom = findViewById(R.id.live_widget_container_bottom);
        }
    }

    @Override
    public boolean filterMessage(LiveMessage message) {
        // Widget messages are consumed here and not passed on; every other type returns false for
        // other presenters to handle.
        if (message.getMessageType() == 226) {
            LiveWidgetMessage widgetMessage = (LiveWidgetMessage) message;
            showWidget(widgetMessage);
            return true;
        }
        return false;
    }

    /**
     * The first call inflates the menu from its stub and wires tabs, pager and fragments, then
     * calls itself once; because mMenuWidget is now set, that second call only makes the menu
     * visible. Later calls just show the existing menu.
     */
    public void doMenuWidget() {
        if (mMenuWidget == null) {
            ViewStub stub = findViewById(R.id.live_menu_widget_stub);
            if (stub != null) {
                mMenuWidget = stub.inflate();
                mViewPager = mMenuWidget.findViewById(R.id.widget_pager);
                MagicIndicator widgetTabBar = mMenuWidget.findViewById(R.id.widget_tab_bar);
                mTabStrings = new String[] {
                        getString(R.string.live_menu_widget_text),
                        getString(R.string.live_menu_widget_pic)
                };

                // Tab 0 holds the text widgets (type 1) and tab 1 the picture widgets (type 2);
                // mTabFragments keeps this order, which the delete handler relies on.
                final LiveWidgetFragment fragmentText = LiveWidgetFragment.newInstance(1);
                final LiveWidgetFragment fragmentPic = LiveWidgetFragment.newInstance(2);
                LiveWidgetFragment.OnWidgetSelectedListener selectedListener = new LiveWidgetFragment.OnWidgetSelectedListener() {
                    @Override
                    public void onWidgetSelected(LiveWidgetData widgetData, int selectType) {
                        // Both tabs are cleared first so that only the newly picked item, marked
                        // selected in selectWidget, stays highlighted across tabs.
                        fragmentText.clearSelected();
                        fragmentPic.clearSelected();
                        selectWidget(widgetData, selectType);
                        // Anchor selection is broadcast at once with the widget's current text,
                        // using its current position.
                        sendLiveWidgetMessage(mSelectedWidgetType == 1 ? widgetEditText.getText().toString().trim() : "");
                        fragmentText.notifyDataSetChanged();
                        fragmentPic.notifyDataSetChanged();
                    }
                };
                fragmentText.setWidgetSelectedListener(selectedListener);
                fragmentPic.setWidgetSelectedListener(selectedListener);
                mTabFragments = new LiveWidgetFragment[]{
                        fragmentText,
                        fragmentPic
                };

                CommonNavigator navigator = new CommonNavigator(getActivity());
                navigator.setAdapter(new CommonNavigatorAdapter() {
                    public int getCount() {
                        return mTabStrings.length;
                    }

                    public IPagerTitleView getTitleView(Context context, int index) {
                        return getPagerTitleView(index);
                    }

                    public IPagerIndicator getIndicator(Context context) {
                        LinePagerIndicator indicator = new LinePagerIndicator(context);
                        // Indicator drawn as a small 5dp rounded dot under the selected tab.
                        indicator.setMode(2);
                        indicator.setLineHeight(WindowUtils.dp2Px(5));
                        indicator.setLineWidth(WindowUtils.dp2Px(5));
                        indicator.setRoundRadius(WindowUtils.dp2Px(3));
                        indicator.setStartInterpolator(new AccelerateInterpolator());
                        indicator.setEndInterpolator(new DecelerateInterpolator());
                        indicator.setColors(0xFF323333);
                        return indicator;
                    }
                });

                widgetTabBar.setNavigator(navigator);
                // Both fragments already exist; the adapter only hands them out by position.
                mViewPager.setAdapter(new WidgetPagerAdapter(getActivity().getSupportFragmentManager()));
                ViewPagerHelper.bind(widgetTabBar, mViewPager);
                doMenuWidget();
            }
        } else {
            mMenuWidget.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the data selected, but rebuilds the view only when the id or type differs from the
     * current selection, so reselecting the same widget keeps its position and caption. After
     * removeWidget clears mSelectedWidgetData, the same widget is rebuilt from scratch.
     */
    private void selectWidget(final LiveWidgetData widgetData, final int selectType) {
        widgetData.selected = true;
        if (mSelectedWidgetData == null || mSelectedWidgetData.id!=widgetData.id || mSelectedWidgetType!=selectType) {
            mSelectedWidgetData = widgetData;
            mSelectedWidgetType = selectType;

            // Only one widget is shown at a time, so any previous one is dropped.
            mWidgetContainer.removeAllViews();
            // Inflated without a parent, so its size comes from the LayoutParams passed to addView
            // below.
            widgetView = (DragFrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.live_widget_view, null);
            SimpleDraweeView widgetPic = widgetView.findViewById(R.id.widget_pic);
            View widgetDelete = widgetView.findViewById(R.id.widget_pic_delete);
            widgetPic.setImageURI(widgetData.url);
            widgetDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeWidget();
                    mTabFragments[0].clearSelected();
                    mTabFragments[1].clearSelected();
                    mTabFragments[0].notifyDataSetChanged();
                    mTabFragments[1].notifyDataSetChanged();
                    // Broadcasts removal with the same argument order sendLiveWidgetMessage uses:
                    // id 0, type -1, position 0,0 and empty text.
                    mActivity.sendLiveMessageAndRefreshUI(LiveMessage.createLiveWidgetMessage(AppUtils.getInstance().getUserInfoProvider().getUserId(), 0, -1, 0, 0, ""));
                }
            });
            widgetEditText = widgetView.findViewById(R.id.widget_edit_text);
            if (selectType == 1) {
                widgetEditText.setVisibility(View.VISIBLE);
                InputFilter[] filters = new InputFilter[1];
                // Caption input is limited by TextLengthFilter with a length of 16.
                filters[0] = new TextLengthFilter(16, R.string.live_widget_text_hint);
                widgetEditText.setFilters(filters);
                widgetEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Either the keyboard's send action or a hardware Enter key broadcasts the
                        // caption and ends editing.
                        if (actionId == EditorInfo.IME_ACTION_SEND
                                || (event!=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            sendLiveWidgetMessage(widgetEditText.getText().toString().trim());
                            KeyBoardUtils.hideSoftInput(getActivity());
                            widgetEditText.clearFocus();
                            return true;
                        }
                        return false;
                    }
                });
            }
            // Only the anchor may delete, edit or drag; viewers get a read-only copy.
            widgetDelete.setVisibility(isAnchor() ? View.VISIBLE : View.GONE);
            widgetEditText.setEnabled(isAnchor());
            widgetEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                public void onFocusChange(View v, boolean hasFocus) {
                    mWidgetContainer.setClickable(hasFocus);
                }
            });
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(widgetViewWidth, widgetViewHeight);
            mWidgetContainer.addView(widgetView, lp);
            // Starts centred in the container, e.g. a 1080x1920 container and a 450x225 widget
            // give translations (1080-450)/2=315 and (1920-225)/2=847 with integer division.
            widgetView.setTranslationX((mWidgetContainer.getWidth() - widgetViewWidth) / 2);
            widgetView.setTranslationY((mWidgetContainer.getHeight() - widgetViewHeight) / 2);
            // Drag range is the container size minus the widget size, so the widget cannot leave
            // the container.
            widgetView.setLimit(mWidgetContainer.getWidth() - widgetViewWidth, mWidgetContainer.getHeight() - widgetViewHeight);
            widgetView.setDragListener(new DragFrameLayout.DragListener() {

                @Override
                public void onDragBegin() {
                    // The top and bottom strips are shaded only while dragging.
                    mWidgetContainerTop.setBackgroundResource(R.color.black_50_percent_transparent);
                    mWidgetContainerBottom.setBackgroundResource(R.color.black_50_percent_transparent);
                }

                @Override
                public void onDragEnd() {
                    mWidgetContainerTop.setBackgroundResource(R.color.transparent);
                    mWidgetContainerBottom.setBackgroundResource(R.color.transparent);
                    // The new position is broadcast only when a drag ends, not during the move.
                    sendLiveWidgetMessage(mSelectedWidgetType == 1? widgetEditText.getText().toString().trim() : "");
                }
            });
            widgetView.setDraggable(isAnchor());
        }
    }

    /**
     * Does nothing without a selection. Position is sent as a fraction of the free space, e.g.
     * translationX 315 with a free width of 1080-450=630 gives 0.5, so receivers with other screen
     * sizes can scale it back in showWidget.
     */
    private void sendLiveWidgetMessage(String text) {
        if (mSelectedWidgetData != null) {
            mActivity.sendLiveMessageAndRefreshUI(LiveMessage.createLiveWidgetMessage(AppUtils.getInstance().getUserInfoProvider().getUserId(),
                    mSelectedWidgetData.id, mSelectedWidgetData.s,
                    (double) widgetView.getTranslationX()/(mWidgetContainer.getWidth() - widgetViewWidth),
                    (double) widgetView.getTranslationY()/(mWidgetContainer.getHeight() - widgetViewHeight), text));
        }
    }

    private void showWidget(LiveWidgetMessage message) {
        if (mWidgetContainer == null) {
            return;
        }
        LiveWidgetMessageContent widgetContent = (LiveWidgetMessageContent) message.getLiveMessageContent();
        // k is -1 for a removal; otherwise k==1 looks in the text widget list and any other value
        // in the picture list, and i is matched against each widget's id.
        if (widgetContent.k == -1) {
            removeWidget();
        } else {
            List<LiveWidgetData> widgetList = ConfigInfoUtil.instance().getLiveWidgetList(widgetContent.k == 1 ? "text_dec" : "pattern_dec");
            if (widgetList != null) {
                for (LiveWidgetData widgetData : widgetList) {
                    if (widgetData.id == widgetContent.i) {
                        // Rebuilds or reuses the view through the same path as a local pick, then
                        // overrides its centred position with the received fractions, e.g. l 0.5
                        // on 630px of free width gives 315.
                        selectWidget(widgetData, widgetData.s);
                        widgetView.setTranslationX((int) ((double) (mWidgetContainer.getWidth() - widgetViewWidth) * widgetContent.l));
                        widgetView.setTranslationY((int) ((double) (mWidgetContainer.getHeight() - widgetViewHeight) * widgetContent.t));
                        if (widgetData.s == 1) {
                            // Only text widgets carry a caption to restore.
                            widgetEditText.setText(widgetContent.s);
                        }
                        // Ids are taken as unique, so the first match ends the search; with no
                        // match or no configured list nothing changes.
                        break;
                    }
                }
            }
        }
    }

    public void setLiveWidgetVisibility(int visibility) {
        mWidgetContainer.setVisibility(visibility);
    }

    private class WidgetPagerAdapter extends FragmentStatePagerAdapter {

        public WidgetPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment instead of creating one, so the instances stay the
            // ones wired to the selection listener.
            return mTabFragments[position];
        }

        @Override
        public int getCount() {
            return mTabFragments.length;
        }
    }

    /**
     * Title views are cached per tab index so the navigator reuses the same view, and clicks
     * switch the pager to that tab.
     */
    private IPagerTitleView getPagerTitleView(final int index) {
        if (mPagerTitleViews.get(index) != null) {
            return mPagerTitleViews.get(index);
        }
        ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(getActivity());
        titleView.setId(index);
        titleView.setMinScale(0.0f);
        titleView.setNormalColor(0xFF9F9F9F);
        titleView.setSelectedColor(0xFF323333);
        titleView.setText(mTabStrings[index]);
        titleView.setTextSize(16);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(index);
            }
        });
        mPagerTitleViews.put(index, titleView);
        return titleView;
    }

    /**
     * Lets the activity close the open widget menu with the back key; returns true only when it
     * hid the menu.
     */
    public boolean onInterceptBackPressed() {
        if (mMenuWidget != null && mMenuWidget.getVisibility() == View.VISIBLE) {
            mMenuWidget.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Clears the view and the selection but leaves the tab highlights; the delete handler clears
     * those itself.
     */
    public void removeWidget() {
        mWidgetContainer.removeAllViews();
        mSelectedWidgetData = null;
    }

    @Override
    public void detachActivity() {
        mActivity = null;
    }
}
