/*
 * Passes the RTC engine's join, user-joined and user-offline callbacks, plus a camera-ready signal
 * from the worker thread, on to a list of MicAGEventHandler listeners. mRtcEventHandler is the
 * object given to RtcEngine.create, so each engine callback reaches every listener registered at
 * that moment.
 */
package qsbk.app.live.ui.mic;

import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Receives the RTC engine's callbacks and passes them on to every registered mic handler.
 */
public class MicEngineEventHandler {
    /**
     * Copy-on-write lets listeners be added or removed while a callback loop is running, because
     * each loop walks a snapshot.
     */
    private final CopyOnWriteArrayList<MicAGEventHandler> mHandlers = new CopyOnWriteArrayList<>();

    final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            for (MicAGEventHandler handler : mHandlers) {
                handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            for (MicAGEventHandler handler : mHandlers) {
                handler.onUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (MicAGEventHandler handler : mHandlers) {
                handler.onUserOffline(uid, reason);
            }
        }
    };

    public void addEventHandler(MicAGEventHandler handler) {
        // addIfAbsent keeps one entry per handler, so registering the same handler twice does not
        // double its notifications.
        mHandlers.addIfAbsent(handler);
    }

    public void removeEventHandler(MicAGEventHandler handler) {
        mHandlers.remove(handler);
    }

    void notifyCameraReady() {
        for (MicAGEventHandler handler : mHandlers) {
            handler.onCameraReady();
        }
    }
}
