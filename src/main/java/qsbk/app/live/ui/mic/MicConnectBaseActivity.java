/*
 * Base activity that owns at most one MicWorkerThread. initWorkerThread starts it and blocks until
 * it is ready, and deInitWorkerThread stops and joins it. The engine, config and event accessors
 * return null while no worker exists.
 */
package qsbk.app.live.ui.mic;

import io.agora.rtc.RtcEngine;

import qsbk.app.core.ui.base.BaseActivity;

public abstract class MicConnectBaseActivity extends BaseActivity {
    private MicWorkerThread mWorkerThread;
    public synchronized void initWorkerThread() {
        if (mWorkerThread == null) {
            // start worker thread and wait until it is ready
            mWorkerThread = new MicWorkerThread(getApplicationContext());
            mWorkerThread.start();

            mWorkerThread.waitForReady();
        }
    }

    public synchronized void deInitWorkerThread() {
        if (mWorkerThread != null) {
            mWorkerThread.exit();
            try {
                // Both methods are synchronized and join blocks, so a new worker cannot be created
                // until the old one has finished; if interrupted, the field is still cleared.
                mWorkerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mWorkerThread = null;
        }
    }

    public synchronized MicWorkerThread worker() {
        return mWorkerThread;
    }

    public RtcEngine rtcEngine() {
        return worker() != null ? worker().getRtcEngine() : null;
    }

    public final MicEngineConfig config() {
        return worker() != null ? worker().getEngineConfig() : null;
    }

    public final MicEngineEventHandler event() {
        return worker() != null ? worker().eventHandler() : null;
    }
}
