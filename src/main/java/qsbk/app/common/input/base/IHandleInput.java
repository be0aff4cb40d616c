/*
 * Declares what a host screen calls on a comment-input fragment: bind nearby views, reset or show
 * the input, and pass size and input-state listeners.
 */
package qsbk.app.common.input.base;

import android.view.View;

import qsbk.app.common.input.IInputState;
import qsbk.app.common.widget.SizeNotifierRelativeLayout;

public interface IHandleInput {
    //绑定fragment上与输入相交互的控件，没有直观效果，用来获取一些属性
    void bindViewAbove(View realview,View opacityview);

    void resetInputStatus();

    void showInput();

    void setOutSizeNotifierRelativeLayoutDelegate(SizeNotifierRelativeLayout.SizeNotifierRelativeLayoutDelegate out);

    void setInputStateListener(IInputState inputState);
}
