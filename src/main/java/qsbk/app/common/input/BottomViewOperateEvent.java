package qsbk.app.common.input;

import android.view.View;

/**
 * 用于处理BottomInputView操作：
 *  包括 显示 横向列表  隐藏
 *  以及 数据的处理（inputData）
 */
interface BottomViewOperateEvent {

    void onCreate(View itemView);

    void show();

    void hide();

    boolean isShowing();

    /**
     * 设置显示view高度
     * @param displayHight
     */
    void setHight(int displayHight);

    boolean canViewScrollVertical();

    /**
     *  传递数据
     * @param data  数据
     */
    void inputData(Object data);

    /**
     *  释放view
     */
    void onDestory();

    /**
     * 设置发布内容的接口
     * @param pushDataEvent  回调
     */
    void setPushDataEvent(PushDataEvent pushDataEvent);
}
