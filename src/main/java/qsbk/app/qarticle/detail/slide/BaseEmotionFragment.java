/*
 * Base fragment that asks its subclass for an EmotionHelper during onCreate and then passes
 * emoji-panel and soft-keyboard calls through to it. Subclasses provide the helper in
 * genEmotionHelper, and the protected wrappers rely on onCreate having run first.
 */
package qsbk.app.qarticle.detail.slide;

import android.os.Bundle;
import android.support.annotation.Nullable;

import qsbk.app.fragments.BaseFragment;

public abstract class BaseEmotionFragment extends BaseFragment {
    public EmotionHelper emotionHelper;

    /**
     * Called exactly once, from onCreate, after the superclass onCreate; returning null makes
     * onCreate throw a RuntimeException.
     */
    public abstract EmotionHelper genEmotionHelper();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emotionHelper = genEmotionHelper();
        if (emotionHelper == null) {
            throw new RuntimeException("EmotionHelper cant be null");
        }
    }

    /**
     * Each wrapper dereferences emotionHelper with no check, so calling one before onCreate throws
     * NullPointerException.
     */
    protected void hideEmotion() {
        emotionHelper.hideEmotion();
    }

    protected void showKeyboard() {
        emotionHelper.showKeyboard();
    }

    protected void hideSoftInput() {
        emotionHelper.hideSoftInput();
    }

    protected boolean isEmojiShowing() {
        return emotionHelper.isEmojiShowing();
    }

    protected void setEmojiContainerHeight(int emojiContainerHeight) {
        emotionHelper.setEmojiContainerHeight(emojiContainerHeight);
    }
}
