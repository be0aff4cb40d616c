/*
 * Callback told when the soft keyboard opens or closes, with its height.
 */
package qsbk.app.immersion;

/**
 * 监听软键盘弹出与收起
 */
public interface OnKeyboardListener {

    void onKeyboardChange(boolean isPopKeyboard, int keyboardHeight);
}
