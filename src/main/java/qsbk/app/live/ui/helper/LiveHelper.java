/*
 * Holds process-wide static state for the live room. The open room activity is held only weakly,
 * so a finished activity can be collected even if it is never cleared here. setLiveList copies the
 * playable rooms and records where the opened one sits in that copy; getNextLive and getPrevLive
 * then step through it, wrapping at both ends, and move the saved position only when asked. Robbed
 * red envelope ids stay in a set for the life of the process.
 */
package qsbk.app.live.ui.helper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.live.ui.LiveBaseActivity;

/**
 * The room currently open, the list it was opened from (for swiping to the next or previous
 * room), and the red envelopes already robbed in this process.
 */
public class LiveHelper {
    private static WeakReference<LiveBaseActivity> sLivingActivity;
    private static final List<CommonVideo> sLiveList = new ArrayList<>();
    private static int sLivePosition = -1;
    private static final Set<Long> sRobedRedEnvelopes = new HashSet<>();

    public static void setLivingActivity(LiveBaseActivity activity) {
        sLivingActivity = activity != null ? new WeakReference<>(activity) : null;
    }

    public static LiveBaseActivity getLivingActivity() {
        return sLivingActivity != null ? sLivingActivity.get() : null;
    }

    public static boolean hasLivingActivity() {
        LiveBaseActivity activity = getLivingActivity();
        return activity != null && !activity.isFinishing();
    }

    /**
     * Finishes the activity only if it is not already finishing, then drops the reference either
     * way.
     */
    public static void stopLivingActivity() {
        LiveBaseActivity activity = getLivingActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        setLivingActivity(null);
    }

    public static void setLiveList(List<CommonVideo> lives, int position) {
        synchronized (sLiveList) {
            // Placeholders (a list's header slot) are no room to swipe to.
            sLiveList.clear();
            sLivePosition = -1;
            for (int i = 0; lives != null && i < lives.size(); i++) {
                if (lives.get(i) != null && lives.get(i).isValidLive()) {
                    // The position is remapped to the filtered list: for [placeholder, A, B] and
                    // position 2, B is stored at index 1. If the item at position is filtered out,
                    // or position is out of range, sLivePosition stays -1 and no swiping is
                    // offered.
                    if (i == position) sLivePosition = sLiveList.size();
                    sLiveList.add(lives.get(i));
                }
            }
        }
    }

    public static CommonVideo getNextLive(boolean move) {
        return getLive(1, move);
    }

    public static CommonVideo getPrevLive(boolean move) {
        return getLive(-1, move);
    }

    private static CommonVideo getLive(int step, boolean move) {
        synchronized (sLiveList) {
            int size = sLiveList.size();
            // With fewer than two rooms there is no other room to move to.
            if (size < 2 || sLivePosition < 0) {
                return null;
            }
            // The double modulo keeps the result non-negative: size 3, position 0 and step -1 give
            // ((-1 % 3) + 3) % 3 = 2, the last room.
            int position = ((sLivePosition + step) % size + size) % size;
            // With move false the call only peeks at the neighbour.
            if (move) {
                sLivePosition = position;
            }
            return sLiveList.get(position);
        }
    }

    public static boolean isRobedRedEnvelopes(long id) {
        return sRobedRedEnvelopes.contains(id);
    }

    public static void setRobedRedEnvelopes(long id) {
        sRobedRedEnvelopes.add(id);
    }
}
