/*
 * Abstract base for players that keeps the current source URI, the integer play state and a set of
 * event listeners, and turns calls from subclasses into listener notifications. Subclasses report
 * through changeStateTo, onPlayError, onFirstFrameRendered and onVideoSizeChanged, and each of
 * these loops over the registered listeners. A new data source resets the player before listeners
 * hear of it, and release drops every listener.
 */
package qsbk.app.business.media.common;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.cytatro.statsdk.StatSDK;

import java.io.File;
import java.util.concurrent.CopyOnWriteArraySet;

import qsbk.app.QsbkApp;
import qsbk.app.business.media.common.exception.IQBPlayException;
import qsbk.app.business.media.common.exception.PlayerFatalException;

public abstract class QBBasePlayer implements IQBPlayer {
    public static final String TAG = "IQBPlayer";
    private static boolean DEBUG = true;

    protected Uri dataSourceUri;

    protected int state = PlayState.STATE_RESET;

    public long wildDuration = 0;

    /**
     * A copy-on-write set ignores duplicate adds, and because iteration runs over a snapshot, a
     * listener may add or remove listeners inside a callback without breaking the loop.
     */
    protected CopyOnWriteArraySet<OnEventListener> eventListeners = new CopyOnWriteArraySet<>();

    public QBBasePlayer() {
    }

    @Override
    public void setDataSource(@NonNull String dataSource) {
        // Starts as Uri.EMPTY, so a string that fails to parse and names no existing file is
        // passed on as the empty URI.
        Uri uri = Uri.EMPTY;
        try {
            uri = Uri.parse(dataSource);
        } catch (Exception e) {
            File file = new File(dataSource);
            if(file.exists()){
                uri = Uri.fromFile(file);
            }
        }
        setDataSource(uri);
    }

    @Override
    public void setDataSource(@NonNull Uri uri) {
        // A null argument becomes Uri.EMPTY, so dataSourceUri is not null after any call through
        // this method.
        if (uri == null) {
            uri = Uri.EMPTY;
        }
        // Setting the same URI again does nothing: there is no reset and no notification.
        if (uri.equals(dataSourceUri)) {
            return;
        }
        this.dataSourceUri = uri;
        // reset runs before onDataSourceChange, so listeners are only told of the new URI after
        // the player has been reset.
        reset();
        onDataSourceChange();
    }

    public void onDataSourceChange() {
        for (OnEventListener playListener : eventListeners) {
            playListener.onDataSourceChanged(dataSourceUri);
        }
    }

    /**
     * 使用时在子类中调用，该方法仅负责通知监听器
     */
    public void changeStateTo(int targetState) {
        int oldState = state;
        if (targetState == oldState) {
            // 忽略幂等操作
            return ;
        }
        // The field is updated before listeners run, so getPlayState inside a callback already
        // returns the new value; for example, going from 3 to 4 reports (3, 4), and a second call
        // with 4 returns early.
        state = targetState;
        onPlaySateChanged(oldState, state);

        if (DEBUG) {
            Log.i(TAG, "changeStateTo old = " + oldState + " newSate = " + state);
        }

    }

    @Override
    public int getPlayState() {
        return state;
    }

    public void onPlaySateChanged(@PlayState int oldState, @PlayState int newState) {
        for (OnEventListener playListener : eventListeners) {
            playListener.onPlayStateChanged(this, oldState, newState);
        }
    }

    @Override
    public void addOnEventListener(OnEventListener listener) {
        eventListeners.add(listener);
        // Each add also puts the shared PlayerDebugTracker in the set, once. Removing the caller's
        // own listeners leaves the tracker in place.
        if (!eventListeners.contains(PlayerDebugTracker.INSTANCE)) {
            eventListeners.add(PlayerDebugTracker.INSTANCE);
        }
    }

    @Override
    public void removeOnEventListener(OnEventListener listener) {
        eventListeners.remove(listener);
    }

    public void clearEventListeners() {
        eventListeners.clear();
    }

    public void onPlayError(IQBPlayException e) {
        // The statistics event is sent only when a data source string is present, and it carries
        // the error type and message.
        if(!TextUtils.isEmpty(getDataSource())) {
            StatSDK.onEvent(QsbkApp.getInstance(), "play_video",
                    "err", getDataSource(), e.type + "", e.getMessage());
        }
        // Fatal errors also go to PlayerFatalException.fatalPlus before listeners are notified.
        if(e instanceof PlayerFatalException) {
            PlayerFatalException.fatalPlus((PlayerFatalException) e);
        }

        for (OnEventListener playListener : eventListeners) {
            playListener.onError(e);
        }
    }

    public void onFirstFrameRendered() {
        for (OnEventListener playListener : eventListeners) {
            playListener.onFirstFrameRendered(this);
        }
    }

    public void onVideoSizeChanged(int width, int height) {
        for (OnEventListener playListener : eventListeners) {
            playListener.onVideoSizeChanged(this, width, height);
        }
    }

    @Override
    public void release() {
        // After release no listener, including the debug tracker, hears any event until one is
        // added again.
        clearEventListeners();
    }


}
