/*
 * Provides activities with an emoji panel and soft keyboard toggling by delegating to one lazily
 * created helper. The helper is built in onCreate or on first use, whichever comes first, and
 * every show, hide and query call goes through the accessor so it never runs against a null
 * helper. Subclasses supply their own helper by overriding the factory method, and choose day or
 * night icons through the two resource getters.
 */
package qsbk.app.activity.base;

import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import qsbk.app.R;
import qsbk.app.im.ChatMsgEmotionData;
import qsbk.app.qarticle.detail.slide.EmotionHelper;
import qsbk.app.utils.UIHelper;

/**
 * 表情基类
 */
public abstract class BaseEmotionActivity extends BaseActionBarActivity {
    protected EditText editText;
    protected InputMethodManager inputMethodManager;
    private static final String TAG = "BaseEmotionActivity";

    public static final String KEYBOARD_HEIGHT = "_keyboard_height";
    public ImageView showEmotionBtn;
    public ImageView showKeyboardBtn;
    public EmotionHelper emotionHelper;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded so a helper already created through the accessor is not replaced.
        if (emotionHelper == null) createEmojiHelper();
    }

    protected void createEmojiHelper() {
        emotionHelper = genEmotionHelper();
    }

    protected EmotionHelper getEmotionHelper() {
        if (emotionHelper == null) createEmojiHelper();
        return emotionHelper;
    }

    /**
     * Default helper ignores emotion clicks; override to react to them.
     */
    public EmotionHelper genEmotionHelper() {
        return new EmotionHelper() {
            @Override public void onEmotionItemClick(int index, ChatMsgEmotionData chatMsgEmotionData) {
            }

            @Override public void onSizeChanged(int height) {
                super.onSizeChanged(height);
            }
        };
    }

    protected void hideEmotion() {
        getEmotionHelper().hideEmotion();
    }

    protected void showEmotion() {
        getEmotionHelper().showEmotion();
    }

    protected void initEmotionWidget() {
        getEmotionHelper().initEmotionWidget(getWindow().getDecorView());
        // Reading the field directly is fine here because the accessor call above has already
        // created the helper.
        showKeyboardBtn = emotionHelper.showKeyboardBtn;
        showEmotionBtn = emotionHelper.showEmotionBtn;
    }

    public void showKeyboard() {
        getEmotionHelper().showKeyboard();
    }

    protected void hideSoftInput() {
        getEmotionHelper().hideSoftInput();
    }

    protected boolean isEmojiShowing() {
        return getEmotionHelper().isEmojiShowing();
    }

    public int getEmotionResource() {
        // Picks the night or day emotion icon from the current theme.
        return UIHelper.isNightTheme() ? R.drawable.im_ic_send_emotion_night : R.drawable.im_ic_send_emotion;
    }

    public int getKeyboradResource() {
        return UIHelper.isNightTheme() ? R.drawable.im_ic_send_text_night : R.drawable.im_ic_send_text;
    }
}
