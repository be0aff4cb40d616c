/*
 * Keeps one shared list of network listeners and fans out a change only when the network type
 * reported by NetUtil differs from the last one seen. forceNotifyConnectionChange queries,
 * compares and stores the type, then calls each non-null listener with the type and its connected
 * flag.
 */
package com.netease.cg.filedownload;

import android.content.Context;

import com.netease.cg.filedownload.net.NetChangeListener;
import com.netease.cg.filedownload.utils.NetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态变更广播分发工具
 */

public class ConnectionChangeHelper {

    private List<NetChangeListener> mListeners = new ArrayList<>();
    public static ConnectionChangeHelper sInstance;

    /**
     * Starts at -1, so the first forced check notifies unless NetUtil itself reports -1.
     */
    private int mCurrentNetType = -1;

    private ConnectionChangeHelper() {
    }

    public static ConnectionChangeHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ConnectionChangeHelper();
        }
        return sInstance;
    }

    public void addNetChangeListener(NetChangeListener ls) {
        // Duplicate registrations are ignored, so a listener is called once per change.
        if (!mListeners.contains(ls)) {
            mListeners.add(ls);
        }
    }

    public void removeNetChangeListener(NetChangeListener l) {
        mListeners.remove(l);
    }

    public int getCurrentNetType(Context context) {
        return NetUtil.getNetworkType(context);
    }

    public void forceNotifyConnectionChange(Context context) {
        int net = getCurrentNetType(context);
        boolean isConnected = NetUtil.isConnected(net);
        if (mCurrentNetType == net) {
            return;
        }
        mCurrentNetType = net;
        for (NetChangeListener ls : mListeners) {
            if (ls != null) {
                ls.onNetChange(net, isConnected);
            }
        }
    }
}
