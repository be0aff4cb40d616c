/*
 * Coordinates a comment input bar: an edit field, a send button, a selected-image preview and the
 * emoji, hot-word, GIF-search and audio panels that share the space below it. initView must run
 * first; it finds the views, restores the saved keyboard height, builds the panel helpers, wires
 * the listeners and loads any draft. The soft keyboard and the panels are switched against each
 * other. When the keyboard must first open or close, the next step is parked in curRunnable, and
 * onSizeChanged runs it once the layout reports the visibility change. The panel helpers call back
 * through the PushDataEvent methods, which insert text, show a chosen image and record hot-word,
 * GIF, picture and audio data that callers read through the getters.
 */
package qsbk.app.common.input;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.business.storage.DraftStorage;
import qsbk.app.common.input.widget.CircleTextView;
import qsbk.app.common.otto.RxBusReceiver;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.permissions.HandleDenyCallback;
import qsbk.app.common.permissions.QsbkPermission;
import qsbk.app.common.widget.CommentInputEdittext;
import qsbk.app.common.widget.QiushiEmotionHandler;
import qsbk.app.common.widget.SizeNotifierRelativeLayout;
import qsbk.app.common.widget.ViewBindAnother;
import qsbk.app.im.ChatMsgEmotionData;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.immersion.OSUtils;
import qsbk.app.model.common.input.HotGifBean;
import qsbk.app.model.common.input.RecommendPicBean;
import qsbk.app.model.common.input.WordBean;
import qsbk.app.qarticle.detail.slide.EmotionHelper;
import qsbk.app.utils.InputCommonUtils;
import qsbk.app.utils.InputRecommandManager;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.SchedulerUtils;
import qsbk.app.utils.SharePreferenceUtils;
import qsbk.app.utils.ToastUtil;
import qsbk.app.utils.Util;

/**
 * 处理发语音,热搜,Gif,输入框,编辑框,输入法等
 */
public class BottomOperateHelper implements SizeNotifierRelativeLayout.SizeNotifierRelativeLayoutDelegate, PushDataEvent {

    /**
     * Callbacks to outer code for each toolbar button. They fire before any login check, so
     * onGifClick is reported even when the user is not logged in and the search never opens.
     */
    public interface onFunctionButtOnClickListener {
        void onWordClick();

        void onEmojiClick();

        void onPictureClick();

        void onGifClick();
        void onEditClick();
    }

    /**
     * Limit used while audio mode is on, set through showAudio(true). In the shown code
     * contentMaxLength only drives the exceedWords counter; the text itself is never cut.
     */
    private static final int AUIDO_HOLE_TEXT_LENGTH = 500;
    private static final int DEFAULT_TEXT_LENGTH = 140;
    private View commentImgContainer;
    private ImageView commentImgView;
    private ImageView commentImgClear;
    private CommentInputEdittext mEditText;
    protected TextView mSend;
    private View emojiConrainer;
    private TextView operateHotWord;
    private TextView operateGif;
    private CircleTextView operateAudio;
    private TextView sendImgBtn;
    protected TextView exceedWords;

    private View operateHold;
    private TextView tempEmojiText;

    private Context context;
    private SizeNotifierRelativeLayout sizeNotifierRelativeLayout;
    /**
     * Updated only in onSizeChanged from the measured keyboard height. Many click paths open the
     * keyboard only while this is false.
     */
    private boolean mIsKeyboardShow;
    private InputMethodManager inputMethodManager;
    private View.OnClickListener selectImgClickListener;//图片
    private View.OnClickListener clearImgClickListener;//清除图片
    private View.OnClickListener sendClickListener;//发送
    private TextWatcher textWatcher;//文字变化
    private EmotionHelper emotionHelper;//表情
    private onFunctionButtOnClickListener onFunctionButtOnClickListener;
    private SizeNotifierRelativeLayout.SizeNotifierRelativeLayoutDelegate outSizeNotifierRelativeLayoutDelegate;

    private BottomViewOperateEvent wordHelper = new HotWordHelper();//热词
    private BottomViewOperateEvent recommendHelper = new RecommendGifHelper();//推荐gif
    private InputRecommandManager inputRecommandManager;
    private BottomViewOperateEvent audioHelper;//音频
    /**
     * One-shot action to run after the next keyboard show/hide transition. onSizeChanged runs it
     * and then clears it; a newer assignment replaces a pending one.
     */
    private Runnable curRunnable;

    private View recommenGifContainer;

    private IInputState inputState;

    private View viewRoot;

    /**
     * Last known keyboard height in pixels. It also sets the height of the hot-word and audio
     * panels so they fill the keyboard's space.
     */
    private int keyboardHeight = 0;
    private Disposable curDispose;

    private ViewBindAnother viewBindAnother;

    private String curUrl;
    /**
     * An empty key means no draft is read in loadDrafIfNeed.
     */
    private String curDraftKey = "";
    private int contentMaxLength = DEFAULT_TEXT_LENGTH;//内容长度限制,默认为140

    private InputCommonUtils inputUtils = new InputCommonUtils();

    /**
     * These lists are returned as-is by the getters, so clearing them here also empties what a
     * caller holds.
     */
    private List<String> hotGifIds = new ArrayList<>();//热搜图的ID
    private List<String> hotWordIds = new ArrayList<>();//热词的ID
    private List<String> recomondPicIds = new ArrayList<>();//推荐图的地址

    //清除选择的图片
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if(clearImgClickListener != null)
                clearImgClickListener.onClick(v);
            hideDiaplayImage(true);
            clearShowSelectData();
            if(TextUtils.isEmpty(getEditTextContent())){
                enableSend(false);
            }
            requestFocus();
        }
    };


    /**
     * Must be called before any other method, because nearly every member dereferences the views
     * found here. The root must contain every id looked up below, or later calls fail with null
     * views.
     */
    public void initView(View root){
        this.viewRoot = root;
        sizeNotifierRelativeLayout = root.findViewById(R.id.root);
        mEditText = root.findViewById(R.id.addCmtEditText);
        operateHotWord = root.findViewById(R.id.operate_hot_word_id);
        commentImgContainer = root.findViewById(R.id.comment_img_container);
        commentImgView = root.findViewById(R.id.comment_img);
        commentImgClear = root.findViewById(R.id.comment_img_clear);
        mSend = root.findViewById(R.id.send);
        exceedWords = root.findViewById(R.id.exceed_words);
        if(sizeNotifierRelativeLayout != null){
            sizeNotifierRelativeLayout.setSizeNotifierRelativeLayoutDelegate(this);
        }

        context = mEditText.getContext();
        // Prefers an Activity context when the edit text's own context is a wrapper, so that the
        // permission request at operateAudio can be shown; non-Activity contexts only get a toast
        // there.
        if(!(context instanceof Activity) && (OSUtils.getRealContext(root) != null)){
            context = OSUtils.getRealContext(root);
        }

        keyboardHeight = SharePreferenceUtils.getSharePreferencesIntValue("_keyboard_height");
        // Clamps the stored height to at least the qb_px_220 dimension. For example, on first use
        // the preference is 0, so the panels start at that dimension's height until onSizeChanged
        // measures a real keyboard.
        keyboardHeight = (keyboardHeight < context.getResources().getDimensionPixelSize(R.dimen.qb_px_220))
                ? context.getResources().getDimensionPixelSize(R.dimen.qb_px_220) : keyboardHeight;

        inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Each helper is handed this object as its PushDataEvent, so the results they produce come
        // back through the callbacks at the end of this class.
        wordHelper.onCreate(root);
        wordHelper.setHight(keyboardHeight);
        wordHelper.setPushDataEvent(this);
        recommendHelper.onCreate(root);
        recommendHelper.setPushDataEvent(this);

        recommenGifContainer = root.findViewById(R.id.gif_container_id);
        sendImgBtn = root.findViewById(R.id.send_img);
        // An EmotionHelper passed to setEmojiHelper before this call is kept; after initView a new
        // one would miss initEmotionWidget and the listeners.
        if(emotionHelper == null){
            emotionHelper = createEmotionHelper();
        }
        emotionHelper.initEmotionWidget(root);
        emojiConrainer = root.findViewById(R.id.sendEmotion_container_id);
        inputUtils.initShowView(root);

        operateGif = root.findViewById(R.id.operate_gif_id);
        tempEmojiText = root.findViewById(R.id.temp_tv_id);

        operateHold = root.findViewById(R.id.operate_view_hold_id);
        operateAudio = root.findViewById(R.id.operate_audio_id);
        // Starts in text mode with no audio controls and with send disabled until text, an image,
        // a draft or a recording exists.
        operateHold.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(operateHold, View.GONE);
        operateAudio.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(operateAudio, View.GONE);
        mSend.setEnabled(false);

        // A bus event reopens the full editor with the keyboard. The subscription is kept in
        // curDispose and disposed in onDestory.
        curDispose = RxBusUtils.receive(RxBusUtils.Tag.BUS_EVENT_SHOW_KEYBROAD_TO_CLICK, new RxBusReceiver<Object>() {
            @Override
            public void receive(Object o) {
                //自动弹出键盘
                showRealView();
                hideAll();
                // Focus, cursor placement at the end of the text and the keyboard request are
                // posted to the main thread after the panels have been hidden.
                SchedulerUtils.runInMain(new Runnable() {
                    @Override
                    public void run() {
                        mEditText.requestFocus();
                        mEditText.performClick();
                        mEditText.setSelection(mEditText.getText().toString().length());

                        showSoftInput();
                    }
                });
            }
        });
        // Listeners are installed before the draft is loaded, so setText triggers the text watcher
        // and the exceed counter reflects the draft.
        initListener();
        loadDrafIfNeed();
    }

    /**
     * Reads a draft only when curDraftKey is set, so setCurDraftKey must run before initView or
     * before a later call here. An empty draft leaves the field and the send state untouched.
     */
    public void loadDrafIfNeed(){
        String draft = null;
        if(!TextUtils.isEmpty(curDraftKey)){
            draft = DraftStorage.getDraft(curDraftKey);
        }
        if(!TextUtils.isEmpty(draft)){
            mSend.setEnabled(true);
            mEditText.setText(draft);
        }
    }

    /**
     * 构造语音录制
     */
    private void createAudioHelper(){
        if(audioHelper != null){
            return;
        }
        audioHelper = new AudioHelper();
        audioHelper.onCreate(viewRoot);
        audioHelper.setPushDataEvent(this);
        audioHelper.setHight(keyboardHeight);
    }

    /**
     * 显示声音图标
     *
     * @param showAudio
     */
    public void showAudio(boolean showAudio){
        //语音模式下放宽文字长度限制
        setContentMaxLength(showAudio ? AUIDO_HOLE_TEXT_LENGTH : DEFAULT_TEXT_LENGTH);//在这里控制限制长度
        inputUtils.showAudio(showAudio);
        if(showAudio){
            operateHold.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(operateHold, View.VISIBLE);
            operateAudio.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(operateAudio, View.VISIBLE);
            tempEmojiText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tempEmojiText, View.GONE);
            sendImgBtn.setText("");
            operateGif.setText("");
            operateHotWord.setText("");
            if(audioHelper == null){
                createAudioHelper();
            }
        }else{
            operateHold.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(operateHold, View.GONE);
            operateAudio.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(operateAudio, View.GONE);
            tempEmojiText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tempEmojiText, View.VISIBLE);
            sendImgBtn.setText("图片");
            operateGif.setText("表情");
            operateHotWord.setText("热词");
        }
    }

    /**
     * 获取录音按钮位置
     * @param location
     */
    public void getAudioLocation(int[] location){
        if(operateAudio != null){
            operateAudio.getLocationOnScreen(location);
        }
    }

    /**
     * 处理语音录制
     */
    private void clickAudio(){
        boolean selected = operateAudio.isSelected();
        unSelectAll();
        operateAudio.setSelected(!selected);
        if(operateAudio.isSelected()){
            showAudio();
        }else{
            showSoftInput();
            curRunnable = new Runnable() {
                @Override
                public void run() {
                    handleHide();
                }
            };
        }
    }

    /*==========================emoji start======================*/

    private void initListener(){
        // A click coming from the emoji pager closes every panel first; other emoji clicks only
        // notify the outer listener.
        emotionHelper.setEmojiClickListener(new EmotionHelper.EmojiClickListener() {
            @Override
            public void onClick(View view, boolean isViewPager) {
                if(isViewPager){
                    hideAll();
                }
                if(onFunctionButtOnClickListener != null){
                    onFunctionButtOnClickListener.onEmojiClick();
                }
            }
        });
        if(emojiConrainer != null){
            emojiConrainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if(emotionHelper != null){
                        emotionHelper.perfromEmojiClick();
                    }
                }
            });
        }

        //选择图片
        sendImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if(onFunctionButtOnClickListener != null){
                    onFunctionButtOnClickListener.onPictureClick();
                }
                if(selectImgClickListener != null)
                    selectImgClickListener.onClick(v);
            }
        });

        //点击了推荐Gif后,UI还原
        recommenGifContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                hideDiaplayImage(true);
                clearAllData();//删除数据
                hideSoftInput();
                hideAll();
                showOriginView();
            }
        });

        // Returns false so the edit text still handles the touch normally (cursor, click). The
        // keyboard-closed guard keeps this sequence from repeating while typing.
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(!mIsKeyboardShow){
                    showRealView();
                    showSoftInput();
                    hideBottomOperate();
                    mEditText.requestFocus();
                    inputUtils.hideOperateView(mEditText.isInSearch());

                }
                if(event.getAction() == MotionEvent.ACTION_DOWN && onFunctionButtOnClickListener != null){
                    onFunctionButtOnClickListener.onEditClick();
                }
                return false;
            }
        });

        // Same opening sequence as the touch listener, for clicks that do not come from touch,
        // such as performClick from the bus event or showEdittext.
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if(!mIsKeyboardShow){
                    showRealView();
                    showSoftInput();
                    mEditText.requestFocus();
                    hideBottomOperate();
                    inputUtils.hideOperateView(mEditText.isInSearch());
                }
            }
        });

        // Shortcut callbacks from the compact view are routed to the real buttons' performClick,
        // so both entry points share one code path.
        inputUtils.setListener(new InputCommonUtils.OnOperateListener() {
            @Override
            public void showEdittext() {
                mEditText.requestFocus();
                mEditText.performClick();
                if(onFunctionButtOnClickListener != null){
                    onFunctionButtOnClickListener.onEditClick();
                }
            }

            @Override
            public void showGif() {

                // Checked here as well as in the GIF button, so the keyboard is not opened for a
                // user who is about to be sent to login.
                if (!QsbkApp.isUserLogin()){
                    LoginPermissionClickDelegate.startLoginActivity(context);
                    return;
                }

                // The edit text is clicked first to switch to the real editor and keyboard; the
                // GIF click then puts the field into search mode.
                mEditText.performClick();//显示键盘
                operateGif.performClick();
            }

            @Override
            public void showHotWord() {
                operateHotWord.performClick();
            }

            @Override
            public void showImage() {
                if(sendImgBtn != null)
                    sendImgBtn.performClick();
            }

            @Override
            public void showEmoji() {
                mEditText.requestFocus();
                emotionHelper.showEmotion();
                if(onFunctionButtOnClickListener != null){
                    onFunctionButtOnClickListener.onEmojiClick();
                }
            }

            @Override
            public void showAudio() {
                operateAudio.performClick();
            }
        });

        //打开gif搜索框
        operateGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if(onFunctionButtOnClickListener != null){
                    onFunctionButtOnClickListener.onGifClick();
                }

                // Login is checked only after the outer listener has been told. Search mode is
                // entered without closing any open panel here; the edit text's state listener
                // handles that.
                if(!QsbkApp.isUserLogin()){
                    LoginPermissionClickDelegate.startLoginActivity(context);
                    return;
                }
                mEditText.showSearch(true);
            }
        });

        //打开热词界面
        operateHotWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if(onFunctionButtOnClickListener != null){
                    onFunctionButtOnClickListener.onWordClick();
                }
                // Same toggle as clickAudio: selecting opens the hot-word panel, and deselecting
                // asks for the keyboard and parks hideAll for when it appears.
                boolean selected = operateHotWord.isSelected();
                unSelectAll();
                operateHotWord.setSelected(!selected);
                if(operateHotWord.isSelected()){
                    showHtoWord();
                }else{
                    showSoftInput();
                    curRunnable = new Runnable() {
                        @Override
                        public void run() {
                            handleHide();
                        }
                    };
                }
            }
        });

        operateAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);

                // Recording requires login and the RECORD_AUDIO permission. With permission
                // already granted the toggle runs at once; otherwise it runs only from onGranted
                // after the request succeeds.
                if(! QsbkApp.isUserLogin()){
                    LoginPermissionClickDelegate.startLoginActivity(context);
                    return;
                }

                try{
                    if (!QsbkPermission.hasPermission(context, "android.permission.RECORD_AUDIO")){
                        // A permission request needs an Activity, so from any other context the
                        // user only gets a toast and nothing is recorded.
                        if(context instanceof Activity == false){
                            ToastUtil.Short("语音功能暂不可用");
                        }else{
                            QsbkPermission.with(context)
                                    .recordAudio()
                                    .callback(new HandleDenyCallback(context){
                                        @Override
                                        public void onGranted(List<String> permissions) {
                                            clickAudio();
                                        }

                                        @Override
                                        public void onDenied(List<String> permissions) {
                                            super.onDenied(permissions);
                                        }
                                    })
                                    .request();
                        }
                    }else {
                        clickAudio();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    LogUtil.e("BottomOperateHelper: request audio Permission has exception !! ");
                }
            }
        });

        // edittext enter发表评论
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // In search mode the IME action is left to the edit text's default handling, so
                // the enter key never sends a comment while searching.
                if(mEditText.isInSearch())
                    return false;
                if(actionId == EditorInfo.IME_ACTION_SEND ){
                    mSend.performClick();
                    return true;
                }
                return false;
            }
        });

        //焦点监听
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                VdsAgent.onFocusChange(this, v, hasFocus);
                if(hasFocus)
                    LogUtil.w("edit 获取焦点");
                else
                    LogUtil.w("edit 失去焦点");
            }
        });

        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // While searching, the send button acts as the cancel button labelled at the state
                // listener, leaving search instead of sending.
                if(mEditText.isInSearch()){
                    mEditText.showSearch(false);
                    return;
                }
                if(sendClickListener != null){
                    sendClickListener.onClick(v);
                }
            }
        });

        mEditText.setOnEditTextStatesListener(new CommentInputEdittext.OnEditTextStatesListener() {
            @Override
            public void onEdittextState(boolean isEditTextOnly) {
                inputUtils.hideOperateView(isEditTextOnly);
                if(!isEditTextOnly){
                    recommendHelper.hide();
                    mSend.setText("发表");
                    if(TextUtils.isEmpty(getEditTextContent())
                            && commentImgContainer != null && commentImgContainer.getVisibility() != View.VISIBLE && !isAlreadRecordAudio()){
                        enableSend(false);
                    }
                }else{
                    hideBottomOperate();
                    showSoftInput();
                    recommendHelper.inputData("");
                    mSend.setText("取消");
                    enableSend(true);
                }
            }
        });

        // Clearing the picture notifies the outer listener first, hides the preview and forgets
        // the GIF and picture ids. Hot-word ids are kept. Send stays enabled while text remains.
        View.OnClickListener clearListener =new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if(clearImgClickListener != null)
                    clearImgClickListener.onClick(v);
                hideDiaplayImage(true);
                clearShowSelectData();
                if(TextUtils.isEmpty(getEditTextContent())){
                    enableSend(false);
                }
                requestFocus();
            }
        };

        if(mEditText != null){
            mEditText.addTextChangedListener(new TextWatcher() {

                //文字改变之前
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                    // beforeTextChanged is forwarded only outside search mode and outside a state
                    // change, while the other two callbacks are always forwarded, so an outer
                    // watcher can see them unpaired.
                    if (textWatcher != null && !mEditText.isInSearch() && !mEditText.isChangingState())
                        textWatcher.beforeTextChanged(s, start, count, after);
                }
                //文字改变时
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    if (textWatcher != null)
                        textWatcher.onTextChanged(s, start, before, count);
                }
                //文字改变之后
                @Override
                public void afterTextChanged(Editable s) {
                    if (textWatcher != null)
                        textWatcher.afterTextChanged(s);
                    if(exceedWords != null){
                        // The counter appears only past the limit and shows how far over it is.
                        // For example, with a limit of 140 and 150 characters it shows "-10"; at
                        // 140 or below it is hidden.
                        int visibility = s.length() > contentMaxLength ? View.VISIBLE:View.GONE;
                        exceedWords.setVisibility(visibility);
                        VdsAgent.onSetViewVisibility(exceedWords, visibility);
                        if(s.length() > contentMaxLength)
                            exceedWords.setText(""+(contentMaxLength - s.length()));
                    }
                }
            });
        }

        // Tapping the preview closes the panels and the keyboard but keeps the expanded editor, so
        // the image can be viewed.
        commentImgContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                hideBottomOperate();
                hideSoftInput();
                showRealView();
            }
        });

        //清除选择的图片
        commentImgClear.setOnClickListener(clearListener);
    }

    /**
     * Default emoji handling that edits mEditText directly. A helper given to setEmojiHelper
     * replaces this behaviour.
     */
    public EmotionHelper createEmotionHelper(){
        return new EmotionHelper(){
            @Override
            public void onEmotionItemClick(int pos, ChatMsgEmotionData data){
                if(mEditText == null)
                    return;
                if(QiushiEmotionHandler.EmotionData.DELETE.getName().equals(data.name)) {
                    // The delete item sends a backspace key event, so the edit text removes one
                    // character or span exactly as the hardware key would.
                    mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                } else {
                    // Selection values of -1 (no cursor) are raised to 0, and min/max orders a
                    // reversed selection. For example, a selection from 5 back to 2 replaces
                    // characters 2..5 with the emoji name.
                    int selectionStart = Math.max(mEditText.getSelectionStart(), 0);
                    int selectionEnd = Math.max(mEditText.getSelectionEnd(), 0);
                    mEditText.getText().replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd), data.name, 0, data.name.length());
                }
            }
        };
    }


    /*=======================================评论工具栏的快捷部分========================================*/
    public void setCurDraftKey(String key){
        curDraftKey = key;
    }

    public boolean isInSearch(){
        return mEditText.isInSearch();
    }

    //设置发送可用
    public void enableSend(boolean enable){
        if(mSend != null)
            mSend.setEnabled(enable);
    }

    public void clickableSend(boolean clickable){
        if(mSend != null)
            mSend.setClickable(clickable);
    }

    public void setSelectImgClickListener(View.OnClickListener listener){
        this.selectImgClickListener = listener;
    }

    public void setClearImgClickListener(View.OnClickListener listener){
        this.clearImgClickListener = listener;
    }

    public void setSendClickListener(View.OnClickListener listener){
        this.sendClickListener = listener;
    }

    public void requestFocus(){
        if(mEditText != null)
            mEditText.requestFocus();
    }

    /**
     * Returns null only before initView; otherwise the current text, possibly empty.
     */
    public String getEditTextContent(){
        if(mEditText == null)
            return null;
        else
            return mEditText.getText().toString();
    }

    public EditText getEditText(){
        return mEditText;
    }

    //文字改变监听
    public void addTextChangedListener(TextWatcher watcher){
        this.textWatcher = watcher;
    }

    public void initEditTextHint(){
        if(mEditText != null)
            mEditText.setHint(R.string.comment_input_hint);
    }

    /**
     * Clears the text and restores the default hint. The text watcher fires, so the exceed counter
     * is reset too.
     */
    public  void initEditText(){
        if(mEditText != null){
            mEditText.setText("");
            mEditText.setHint(R.string.comment_input_hint);
        }
    }


    /*=======================Bottom View Event==================================*/


    private void handleHide(){
        // When the emotion helper asks for its actions to be queued, hideAll is posted to the main
        // thread instead of running inline.
        if(emotionHelper.isActionNeedEnqueue()){
            SchedulerUtils.runInMain(new Runnable(){
                @Override
                public void run(){
                    hideAll();
                }
            });
        }else
            hideAll();
    }

    /**
     * Returns curUrl only while the preview is visible, otherwise null. After clearCurUrl, a
     * visible preview yields an empty string.
     */
    public String getCurDisplayUrl(){
        if(commentImgContainer != null && commentImgContainer.getVisibility() == View.VISIBLE){
            return curUrl;
        }
        return null;
    }

    /**
     * Full reset after sending or abandoning a pick: URL, all three id lists and the audio state.
     * audioRecord(false) also disables the send button.
     */
    public void clearAllData(){
        clearCurUrl();

        if(recomondPicIds != null){
            recomondPicIds.clear();
        }
        if(hotWordIds != null){
            hotWordIds.clear();
        }
        if(hotGifIds != null){
            hotGifIds.clear();
        }
        audioRecord(false);
        if(audioHelper != null)
            audioHelper.inputData(-1);
        audioKey = null;
        totalTime = 0;
    }

    public void clearCurUrl(){
        curUrl = "";
    }

    //显示选择的图片
    private void displaySelectImage(String url){
        // A null URL is ignored. Otherwise send is enabled, the recommend list is closed, and the
        // outer clear listener is invoked with the clear button as the view before the new image
        // loads.
        if(commentImgContainer == null || url == null)
            return;
        mSend.setEnabled(true);
        recommendHelper.hide();
        curUrl = url;
        commentImgContainer.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(commentImgContainer, View.VISIBLE);
        if(clearImgClickListener != null){
            clearImgClickListener.onClick(commentImgClear);
        }
        FrescoImageloader.displayImage(commentImgView, url, null,true);
        if(commentImgView instanceof SimpleDraweeView){
            SimpleDraweeView drawee = (SimpleDraweeView)commentImgView;
            GenericDraweeHierarchy hierarchy = drawee.getHierarchy();
            // The scale type is applied only when the image view is a Fresco drawee; other
            // ImageViews keep their own scaling.
            if(hierarchy != null)
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        }
    }

    /**
     * 外部显示图片
     * @param filePath
     */
    public void displaySelectImageOutside(String filePath) {
        recommendHelper.hide();
        commentImgContainer.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(commentImgContainer, View.VISIBLE);
        FrescoImageloader.displayImage(commentImgView, filePath, null,true);
    }

    //隐藏显示的图片
    public void hideDiaplayImage(boolean hide){
        if(commentImgContainer != null){
            int visibility = hide ? View.GONE : View.VISIBLE;
            commentImgContainer.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(commentImgContainer, visibility);
        }
    }

    private boolean imageHasSelected(){
        return commentImgContainer.getVisibility() == View.VISIBLE;
    }


    /**
     * Clears the hot-word, GIF and audio button highlights; the picture button has no selected
     * state here.
     */
    private void unSelectAll(){
        if(operateHotWord != null){
            operateHotWord.setSelected(false);
        }
        if(operateGif != null){
            operateGif.setSelected(false);
        }
        if(operateAudio != null){
            operateAudio.setSelected(false);
        }
    }

    public void setEmojiHelper(EmotionHelper helper){
        this.emotionHelper = helper;
    }

    /**
     * With the keyboard open, the panel cannot appear yet: the keyboard is hidden and the show is
     * parked in curRunnable until onSizeChanged sees it close. With the keyboard closed, the panel
     * is shown at once and the emoji and audio panels are hidden.
     */
    public void showHtoWord(){
        if(mIsKeyboardShow){
            hideSoftInput();
            curRunnable = new Runnable() {
                public void run() {
                    if(emotionHelper.isActionNeedEnqueue()){
                        SchedulerUtils.runInMain(new Runnable(){
                            @Override
                            public void run(){
                                wordHelper.show();
                            }
                        });
                    }else
                        wordHelper.show();
                };
            };
        }else{
            wordHelper.show();
            if (emotionHelper.isEmojiShowing()) {
                emotionHelper.hideEmotion();
            }
            if(audioHelper != null && audioHelper.isShowing()){
                audioHelper.hide();
            }
        }
    }

    /**
     * Does nothing until createAudioHelper has run, for example through showAudio(true). Otherwise
     * it follows the same keyboard-first sequence as showHtoWord.
     */
    public void showAudio(){
        if(audioHelper == null)
            return;
        if(mIsKeyboardShow){
            hideSoftInput();
            curRunnable = new Runnable() {
                public void run() {
                    if(emotionHelper.isActionNeedEnqueue()){
                        SchedulerUtils.runInMain(new Runnable(){
                            @Override
                            public void run(){
                                audioHelper.show();
                            }
                        });
                    }else
                        audioHelper.show();
                };
            };
        }else{
            if (emotionHelper.isEmojiShowing()) {
                emotionHelper.hideEmotion();
            }
            if(wordHelper.isShowing()){
                wordHelper.hide();
            }
            audioHelper.show();
        }
    }

    /**
     * Closes the emoji, hot-word and audio panels and clears the button highlights, but leaves the
     * recommend list and the keyboard alone.
     */
    public void hideBottomOperate(){
        if(emotionHelper != null)
            emotionHelper.hideEmotion();
        if(wordHelper != null){
            wordHelper.hide();
        }
        if(audioHelper != null){
            audioHelper.hide();
        }
        unSelectAll();
    }

    public void hideAll(){
        recommendHelper.hide();
        hideBottomOperate();
    }

    /**
     * Collapses to the compact bar, ending any search and handing the current text to the compact
     * view.
     */
    public void showOriginView(){
        hideAll();
        mEditText.showSearch(false);
        inputUtils.showRealEdit(false, mEditText.getText().toString());
    }

    public void showRealView(){
        inputUtils.showRealEdit(true, mEditText.getText().toString());
    }

    /**
     * After this the helper must not be used: context and emotionHelper become null, so methods
     * such as handleHide or showHtoWord would fail.
     */
    public void onDestory(){
        OSUtils.findHWInputMethodManagerLeak(context);
        if(recommendHelper != null)
            recommendHelper.onDestory();
        if(wordHelper != null)
            wordHelper.onDestory();
        if(audioHelper != null)
            audioHelper.onDestory();
        if(curDispose != null && !curDispose.isDisposed())
            curDispose.dispose();
        if(inputUtils != null)
            inputUtils.onDestory();
        if(viewBindAnother != null){
            viewBindAnother.onDestory();
        }
        viewBindAnother = null;
        clearImgClickListener = null;
        sendClickListener = null;
        selectImgClickListener = null;
        textWatcher = null;
        emojiConrainer = null;
        emotionHelper = null;
        onFunctionButtOnClickListener = null;
        outSizeNotifierRelativeLayoutDelegate = null;
        context = null;
    }

    public void bindViewAbove(View moveView, View targetView){
        if(viewBindAnother == null){
            viewBindAnother = new ViewBindAnother();
        }
        viewBindAnother.bindViewAbove(moveView, targetView);
    }

    /**
     * True while the keyboard or any panel, including the recommend list, is showing;
     * checkIfHideRealInputView uses it to decide whether to collapse.
     */
    public boolean isAlive(){
        if(mIsKeyboardShow ||
                (emotionHelper != null && emotionHelper.isEmojiShowing())
                || (wordHelper != null && wordHelper.isShowing())
                || (recommendHelper != null && recommendHelper.isShowing())
                ||(audioHelper != null && audioHelper.isShowing()))
            return true;
        return false;
    }

    public void hideSoftInput() {
        if(mEditText != null){
            inputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 2);
        }
    }

    public void showSoftInput() {
        if(mEditText != null){
            mEditText.requestFocus();
            inputMethodManager.showSoftInput(mEditText, 0);
        }
    }


    /**
     * Like isAlive but ignoring the keyboard and the recommend list. It needs emotionHelper, so it
     * is only valid between initView and onDestory.
     */
    private boolean bottomOperateIsShowing() {
        if (emotionHelper.isEmojiShowing() || wordHelper.isShowing()
                || (audioHelper != null && audioHelper.isShowing())) {
            return true;
        }
        return false;
    }

    public void setInputStateLinister(IInputState listener){
        this.inputState = listener;
    }

    /**
     * Forwards to the registered IInputState; it is a no-op when none is set.
     */
    public void setInputState(boolean show){
        if(inputState != null){
            if(show)
                inputState.show();
            else
                inputState.hide();
        }
    }


    @Override
    public void onSizeChanged(int keyboardHeight){
        // Above 80dp the keyboard counts as shown, but only heights above 100dp are saved and
        // passed to the hot-word panel. For example, a 90dp change flips the shown state without
        // updating the stored height.
        boolean show = keyboardHeight > Util.dp(80);
        if(keyboardHeight > Util.dp(100) && this.keyboardHeight != keyboardHeight){
            this.keyboardHeight = keyboardHeight;
            wordHelper.setHight(this.keyboardHeight);
            SharePreferenceUtils.setSharePreferencesValue("_keyboard_height", this.keyboardHeight);
        }
        // The parked action runs only on an actual show/hide transition, so repeated size events
        // with the same state never trigger it twice.
        if(mIsKeyboardShow != show){
            mIsKeyboardShow = show;
            if(curRunnable != null){
                curRunnable.run();
                curRunnable = null;
            }
            //添加延时hide操作。。
            if(!mIsKeyboardShow){
                checkIfHideRealInputView();
            }
        }
        // The recorded-audio circle is shown only while the audio panel is closed; otherwise it is
        // hidden.
        if(audioHelper != null && !audioHelper.isShowing()){
            operateAudio.showCircle(operateAudio.isAudioAlreadRecord());
        }else{

            operateAudio.hideCircleForWhile();
        }
        // The outer delegate receives every size change, including those below the 80dp threshold.
        if(outSizeNotifierRelativeLayoutDelegate != null){
            outSizeNotifierRelativeLayoutDelegate.onSizeChanged(keyboardHeight);
        }

    }

    public void notifySubmitAudio(){
        if(audioHelper != null && isAlreadRecordAudio())
            audioHelper.inputData(-2);
    }

    /**
     * Returns true when it consumed the back press by closing the keyboard; panels are left to the
     * caller.
     */
    public boolean onBack(){
        if(mIsKeyboardShow){
            hideSoftInput();
            return true;
        }
        return false;
    }

    /**
     * Runs only when an IInputState is registered. The delayed check re-reads isAlive, so if a
     * panel opened after the keyboard closed, the bar stays expanded.
     */
    private void checkIfHideRealInputView(){
        if(inputState == null)
            return;
        SchedulerUtils.runInMainDelay(new Runnable() {
            @Override
            public void run() {
                if(!isAlive()){
                    if(inputUtils != null && inputUtils.isShowRealInputView()){
                        showOriginView();
                    }
                    if(inputState != null)
                        inputState.hide();
                }
            }
        }, 2);
    }

    public void setOutSizeNotifierRelativeLayoutDelegate(SizeNotifierRelativeLayout.SizeNotifierRelativeLayoutDelegate listener){
        this.outSizeNotifierRelativeLayoutDelegate = listener;
    }
    /*================ KeyBoard Event Start===============*/

    @Override
    public void appendContent(WordBean wordBean){
        // Only the most recent hot word is tracked: the list is cleared and holds at most that
        // word's id. The word's c value is inserted at the cursor.
        hotWordIds.clear();
        if(mEditText != null && wordBean != null){
            hotWordIds.add(wordBean.id);
            int start = mEditText.getSelectionStart();//获取光标的开始位置
            mEditText.getText().insert(start, wordBean.c);
        }
    }

    /**
     * Inserts the text at the cursor. With needCopy set, the field is then reset through
     * initEditText, so nothing inserted remains and the hint returns.
     */
    @Override
    public void convertCallBack(String text, boolean needCopy){
        if(!TextUtils.isEmpty(text)){
            int start = mEditText.getSelectionStart();//获取光标的开始位置
            mEditText.getText().insert(start, text);
        }
        if(needCopy){
            initEditText();
        }
    }

    /**
     * Set by uploadVoiceCallBack; a non-null key is what hasAudioData reports. clearAllData resets
     * both fields.
     */
    private String audioKey = null;
    private long totalTime = 0;

    @Override
    public void uploadVoiceCallBack(String key, long time){
        audioKey = key;
        totalTime = time;
    }

    @Override
    public void audioRecord(boolean hasRecord){
        // The send state follows the recording, so a recording enables send and clearing it
        // disables send even if text is present.
        mSend.setEnabled(hasRecord);
        inputUtils.showAudioRedCircle(hasRecord);
        operateAudio.setAudioAlreadRecord(hasRecord);
        if(audioHelper != null && !audioHelper.isShowing()){//当检测到录音语音类型时,显示圈圈.
            operateAudio.showCircle(hasRecord);
        }
    }

    @Override
    public void inputContent(String text){
        // Search text is forwarded to the recommend helper only while the field is in search mode.
        if(recommendHelper != null && mEditText != null && mEditText.isInSearch()){
            recommendHelper.inputData(text);
        }
    }

    public boolean canViewScrollUp(){
        return wordHelper.canViewScrollVertical();
    }

    /**
     * 清除当前选中的热搜图和推荐图数据
     */
    public void clearShowSelectData() {
        hotGifIds.clear();
        recomondPicIds.clear();
    }

    /**
     * 判断当前是否有语音头操作
     * @return
     */
    public boolean isInAudioTree(){
        return inputUtils.isInAudio();
    }

    /**
     * 设置文字长度限制
     */
    public void setContentMaxLength(int maxLength){
        contentMaxLength = maxLength;
    }

    /**
     * 判断当前是否已上传语音
     * @return
     */
    public boolean hasAudioData(){
        return audioKey != null;
    }


    /**
     * 判断当前是否录制了语音
     * @return
     */
    public boolean isAlreadRecordAudio(){
        return operateAudio.isAudioAlreadRecord();
    }

    /**
     * 重新上传语音
     */
    public void uploadAudioAgain(Runnable runnable){
        if(audioHelper != null)
            audioHelper.inputData(new AudioHelper.UploadAgainBean(runnable));
    }

    /**
     * 获取当前录制的语音key
     * @return
     */
    public String getAudioKey() {
        return audioKey;
    }

    /**
     * 获取语音的长度
     * @return
     */
    public long getTotalTime() {
        return totalTime;
    }

    /**
     * 推荐的热搜照片
     * @param bean
     */
    @Override
    public void showImage(HotGifBean bean) {
        // After a pick, both hotGifIds and recomondPicIds hold one entry each: the bean's id and
        // its c value, which is also what the preview shows.
        hotGifIds.clear();
        if(bean != null) {
            mEditText.showSearch(false);
            displaySelectImage(bean.c);
            hotGifIds.clear();
            hotGifIds.add(bean.id);

            recomondPicIds.clear();
            recomondPicIds.add(bean.c);
        }
    }

    @Override
    public boolean isEditTextClear() {
        if(mEditText != null)
            return TextUtils.isEmpty(mEditText.getText().toString());
        return true;
    }

    @Override
    public void showRecommendGif(RecommendPicBean recommendPicBean) {
        // The preview shows the thumbnail GIF while recomondPicIds keeps the original GIF address,
        // so getCurDisplayUrl and this list differ. Existing hot GIF ids are not cleared here.
        recomondPicIds.clear();
        if(recommendPicBean != null) {
            mEditText.showSearch(false);
            displaySelectImage(recommendPicBean.getThumb().getGif());

            recomondPicIds.add(recommendPicBean.getOrigin().getGif());//保存原图地址

            recommendHelper.hide();
        }
    }

    @Override
    public boolean isEditTextInSearch() {
        if(mEditText == null)
            return false;
        return mEditText.isInSearch();
    }

    public void setOnFunctionButtonListener(onFunctionButtOnClickListener listener){
        this.onFunctionButtOnClickListener = listener;
    }

    /**
     * Returns the live list, not a copy; clearAllData and the selection callbacks change what the
     * caller holds.
     */
    public List<String> getHotGifIds() {
        return hotGifIds;
    }

    public List<String> getHotWordIds() {
        return hotWordIds;
    }

    public List<String> getRecomondPicIds() {
        return recomondPicIds;
    }
}
