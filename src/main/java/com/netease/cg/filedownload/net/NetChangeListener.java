package com.netease.cg.filedownload.net;

/**
 * 网络监听器
 */
public interface NetChangeListener {

    /**
     * 网络改变通知
     *
     * @param netType     网络类型
     * @param isConnected 是否连接
     */
    void onNetChange(int netType, boolean isConnected);
}
