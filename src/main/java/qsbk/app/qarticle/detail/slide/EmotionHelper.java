/*
 * Switches a comment box between the soft keyboard and an emoji panel of the same height.
 * initEmotionWidget must run first: it finds the views, loads the saved keyboard height and fills
 * the emotion pager. After that, clicks and the size callback from the root layout drive the
 * switch through two flags. mEmotionShow holds the wanted panel state. mIsKeyboardShow holds the
 * last keyboard state that was reported. When the panel is asked for while the keyboard is open,
 * only the keyboard is hidden, and onSizeChanged shows the panel once the keyboard is reported
 * gone.
 */
package qsbk.app.qarticle.detail.slide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.business.skin.loader.SkinInflaterFactory;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.widget.DotView;
import qsbk.app.common.widget.ISizeNotifier;
import qsbk.app.common.widget.QiushiEmotionHandler;
import qsbk.app.common.widget.QiushiEmotionHandler.EmotionData;
import qsbk.app.common.widget.SizeNotifierRelativeLayout;
import qsbk.app.im.ChatMsgEmotionData;
import qsbk.app.im.emotion.EmotionGridView;
import qsbk.app.im.emotion.EmotionViewPager;
import qsbk.app.utils.SharePreferenceUtils;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.Util;

public abstract class EmotionHelper implements SizeNotifierRelativeLayout.SizeNotifierRelativeLayoutDelegate, EmotionGridView.OnEmotionItemClickListener {
	/**
	 * Cells per pager page. convert2ChatMsgEmotionData also uses it to put a delete cell in every
	 * 28th slot.
	 */
	private static final int PER_PAGE_COUNT=28;
	public EditText mEditText;
	/**
	 * Last keyboard state from onSizeChanged, where any reported height above 0 counts as shown.
	 */
	private boolean mIsKeyboardShow;
	/**
	 * Panel state that was asked for. onSizeChanged keeps to it after each keyboard show or hide.
	 */
	private boolean mEmotionShow;

	protected EmotionViewPager emotionViewPager;
	protected DotView dotView;
	public ImageView showEmotionBtn, showKeyboardBtn;
	protected View emojiContainer;
	protected ISizeNotifier sizeNotifierRelativeLayout;

	/**
	 * Keyboard height in pixels, saved under "_keyboard_height" and used to size emojiContainer.
	 * After initEmotionWidget it is at least the emotion_container_height dimension.
	 */
	protected int keyboardHeight;

	protected InputMethodManager inputMethodManager;
	/**
	 * When true, visibility changes are posted to emojiContainer's queue instead of applied right
	 * away.
	 */
	private boolean mIsActionNeedEnqueue;

	private EmojiClickListener emojiClickListener;

	/**
	 * Click handler shared by the keyboard button, the emotion button and the edit text.
	 */
	private View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			switch (v.getId()) {
				// The keyboard button tells the listener isEmojiButton=false, then falls through
				// to the edit-text branch to bring the keyboard back and swap the buttons.
				case R.id.sendKeyboard:
					if (emojiClickListener != null) {
						emojiClickListener.onClick(v, false);
					}
					// fall through
				case R.id.addCmtEditText:
					handleEditClick();
					break;
				// The focus request comes before showEmotion so the edit text stays the input
				// target while the panel replaces the keyboard.
				case R.id.sendEmotion:
					if (emojiClickListener != null) {
						emojiClickListener.onClick(v, true);
					}
					mEditText.requestFocus();
					showEmotion();
					break;
			}
		}
	};

	/**
	 * Notified before the switch happens, with true from the emotion button and false from the
	 * keyboard button.
	 */
	public interface EmojiClickListener {
		public void onClick(View v, boolean isEmojiButton);
	}


	/**
	 * 当点击输入框在进行一些逻辑处理
	 */
	public void handleEditClick() {
		mEditText.requestFocus();
		showEmotionBtn.setVisibility(View.VISIBLE);
		showKeyboardBtn.setVisibility(View.GONE);
		showKeyBorad();
	}

	/**
	 * Builds one flat list where delete cells are mixed in between emotions. Example with 30
	 * emotions: slots 1-27 take emotions 1-27, slot 28 is delete, slots 29-31 take emotions 28-30,
	 * and a last delete makes 32 cells. With no emotions the list holds just the last delete.
	 */
	private static Map<String, List<ChatMsgEmotionData>> convert2ChatMsgEmotionData() {
		Collection<EmotionData> emotionDatas = QiushiEmotionHandler.getInstance().getAll().values();
		Map<String, List<ChatMsgEmotionData>> map = new LinkedHashMap<>(1);
		Iterator<EmotionData> iterator = emotionDatas.iterator();
		int index = 0;
		List<ChatMsgEmotionData> datas = new ArrayList<>();
		while(iterator.hasNext()) {
			index++;
			ChatMsgEmotionData d = new ChatMsgEmotionData();
			// Delete slots do not call iterator.next(), so no emotion is skipped. They only push
			// the later ones one slot further on.
			if (index % PER_PAGE_COUNT == 0) {
				d.name = EmotionData.DELETE.getName();
				d.key = EmotionData.DELETE.getName();
				d.localResource = EmotionData.DELETE.getResId();
			} else {
				EmotionData emotionData = iterator.next();
				d.name = emotionData.getName();
				d.key = emotionData.getName();
				d.localResource = emotionData.getResId();
			}
			datas.add(d);
		}

		// A delete cell always closes the list, even when the last page is not full.
		ChatMsgEmotionData d = new ChatMsgEmotionData();
		d.name = EmotionData.DELETE.getName();
		d.key = EmotionData.DELETE.getName();
		d.localResource = EmotionData.DELETE.getResId();
		datas.add(d);

		// The map holds a single group.
		map.put("emotion_small", datas);
		return map;
	}

	public void hideEmotion() {
		mEmotionShow = false;
		hideEmotionInternal();
	}

	/**
	 * With the keyboard open this only hides it. The panel then appears in onSizeChanged, when the
	 * keyboard is reported closed and mEmotionShow is still true.
	 */
	public void showEmotion() {
		mEmotionShow = true;
		if (mIsKeyboardShow) {
			hideSoftInput();
		} else {
			showEmotionInternal();
		}
	}

	/**
	 * Clicks whichever toggle button is visible. If neither is visible or they are null, nothing
	 * happens.
	 */
	public void perfromEmojiClick(){
		if (showEmotionBtn != null && showEmotionBtn.getVisibility() == View.VISIBLE) {
			showEmotionBtn.performClick();
		} else if (showKeyboardBtn != null && showKeyboardBtn.getVisibility() == View.VISIBLE) {
			showKeyboardBtn.performClick();
		}
	}

	/**
	 * Both branches make the same changes. The posted one runs later from the view's queue, so
	 * isEmojiShowing still reads VISIBLE until then.
	 */
	private void hideEmotionInternal() {
		if (isActionNeedEnqueue()) {
			emojiContainer.post(new Runnable() {
				@Override
				public void run() {
					emojiContainer.setVisibility(View.GONE);
					VdsAgent.onSetViewVisibility(emojiContainer, View.GONE);
					showEmotionBtn.setVisibility(View.VISIBLE);
					showKeyboardBtn.setVisibility(View.GONE);
					emojiContainer.getParent().requestLayout();
				}
			});
		} else {
			emojiContainer.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(emojiContainer, View.GONE);
			showEmotionBtn.setVisibility(View.VISIBLE);
			showKeyboardBtn.setVisibility(View.GONE);
			emojiContainer.getParent().requestLayout();
		}
	}

	private void showEmotionInternal() {
		// Match the container height to the last known keyboard height.
		if (emojiContainer != null && emojiContainer.getHeight() != keyboardHeight) {
			setEmojiContainerHeight(keyboardHeight);
			emojiContainer.requestLayout();
		}

		// Resizing comes before the visibility change, so the panel is first laid out at
		// keyboardHeight.
		if (isActionNeedEnqueue()) {
			emojiContainer.post(new Runnable() {
				@Override
				public void run() {
					emojiContainer.setVisibility(View.VISIBLE);
					VdsAgent.onSetViewVisibility(emojiContainer, View.VISIBLE);
					showKeyboardBtn.setVisibility(View.VISIBLE);
					showEmotionBtn.setVisibility(View.GONE);
					emojiContainer.getParent().requestLayout();
				}
			});
		} else {
			emojiContainer.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(emojiContainer, View.VISIBLE);
			showKeyboardBtn.setVisibility(View.VISIBLE);
			showEmotionBtn.setVisibility(View.GONE);
			emojiContainer.getParent().requestLayout();
		}
	}

	public void initEmotionWidget(View view) {
		inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Raw saved value; it is raised to the default height further down.
		keyboardHeight = SharePreferenceUtils.getSharePreferencesIntValue("_keyboard_height");
		emojiContainer = view.findViewById(R.id.emotions);
		showKeyboardBtn = view.findViewById(R.id.sendKeyboard);
		showKeyboardBtn.setOnClickListener(mClick);
		showKeyboardBtn.setImageResource(UIHelper.getSelectEmotionResource());

		// Kept so that both buttons can be registered with the skin factory at the end.
		LayoutInflater.Factory2 factory = LayoutInflater.from(showKeyboardBtn.getContext()).getFactory2();
		showEmotionBtn = view.findViewById(R.id.sendEmotion);
		showEmotionBtn.setOnClickListener(mClick);
		showEmotionBtn.setImageResource(UIHelper.getSendEmotionResource());

		emotionViewPager = view.findViewById(R.id.emotion_viewpager);
		dotView = view.findViewById(R.id.emotion_dotview);
		emotionViewPager.setOnEmotionClickListener(this);
		emotionViewPager.setEmotionType(1);
		emotionViewPager.setPerPageCount(PER_PAGE_COUNT);
		emotionViewPager.setRowCount(4);
		emotionViewPager.setDatas(convert2ChatMsgEmotionData());
		emotionViewPager.setDotView(dotView);

		mEditText = view.findViewById(R.id.addCmtEditText);
		mEditText.setOnClickListener(mClick);
		// Returning false lets the click listener still run. ACTION_DOWN only swaps the buttons
		// early.
		mEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showEmotionBtn.setVisibility(View.VISIBLE);
					showKeyboardBtn.setVisibility(View.GONE);
				}
				return false;
			}
		});
		// The root must implement ISizeNotifier. Registering this as its delegate is what feeds
		// onSizeChanged.
		sizeNotifierRelativeLayout = view.findViewById(R.id.root);
		sizeNotifierRelativeLayout.setSizeNotifierRelativeLayoutDelegate(this);
		int defaultHeight = QsbkApp.getInstance().getResources().getDimensionPixelSize(R.dimen.emotion_container_height);
		// Takes the larger of the saved and default heights. With nothing saved yet, the default
		// dimension is used.
		keyboardHeight = (keyboardHeight > defaultHeight) ? keyboardHeight : defaultHeight;

		// The skin registration is skipped when the inflater's Factory2 is not a
		// SkinInflaterFactory.
		if(factory instanceof SkinInflaterFactory){
			SkinInflaterFactory _factory = (SkinInflaterFactory) factory;
			_factory.dynamicAddSkinEnableView(showKeyboardBtn.getContext(), showKeyboardBtn, "src", UIHelper.getSelectEmotionResource());
			_factory.dynamicAddSkinEnableView(showKeyboardBtn.getContext(), showEmotionBtn, "src", UIHelper.getSendEmotionResource());
		}
	}

	/**
	 * Same as showKeyboard without the bus event, used by handleEditClick.
	 */
	private void showKeyBorad() {
		mEmotionShow = false;
		mEditText.requestFocus();
		inputMethodManager.showSoftInput(mEditText, 0);
	}

	public void showKeyboard() {
		mEmotionShow = false;
		mEditText.requestFocus();
		inputMethodManager.showSoftInput(mEditText, 0);
		// Posts a bus event so that other parts can react to a keyboard shown this way.
		RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_SHOW_KEYBROAD_TO_CLICK, new Object());
	}

	/**
	 * Does nothing while mEditText is null. Any RuntimeException thrown by the input method
	 * manager is caught and printed.
	 */
	public void hideSoftInput() {
		try {
			if(mEditText != null){
				inputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the view's real visibility, not mEmotionShow, so a change that was posted but has not
	 * run yet is not seen.
	 */
	public boolean isEmojiShowing() {
		return emojiContainer.getVisibility() == View.VISIBLE;
	}

	protected void setEmojiContainerHeight(int height) {
		ViewGroup.LayoutParams params = emojiContainer.getLayoutParams();
		// Negative heights become 0.
		params.height = (height < 0) ? 0 : height;
		emojiContainer.setLayoutParams(params);
	}

	@Override
	public void onSizeChanged(int keyboardHeight) {
		boolean isKeyboardShow = keyboardHeight > 0;
		if (keyboardHeight > Util.dp(50f)) {
			if (this.keyboardHeight != keyboardHeight) {
				setEmojiContainerHeight(this.keyboardHeight);
				this.keyboardHeight = keyboardHeight;
				//save last keyboard height
				SharePreferenceUtils.setSharePreferencesValue("_keyboard_height", this.keyboardHeight);
			}
		}

		// Acts only when the keyboard state changes. Example: after showEmotion hid the keyboard,
		// height 0 turns true into false, mEmotionShow is true and the panel is hidden, so
		// showEmotionInternal runs.
		if (mIsKeyboardShow != isKeyboardShow) {
			mIsKeyboardShow = isKeyboardShow;
			if (mEmotionShow) {
				if (!isEmojiShowing()) {
					showEmotionInternal();
				}
			} else if (isEmojiShowing()) {
				hideEmotionInternal();
			}
		}
	}

	public boolean isActionNeedEnqueue() {
		return mIsActionNeedEnqueue;
	}

	public void setIsActionNeedEnqueue(boolean isActionNeedEnqueue) {
		this.mIsActionNeedEnqueue = isActionNeedEnqueue;
	}

	public void requestFocus() {
		if (mEditText != null) {
			mEditText.requestFocus();
		}
	}

	public void setEmojiClickListener(EmojiClickListener listener) {
		this.emojiClickListener = listener;
	}

}
