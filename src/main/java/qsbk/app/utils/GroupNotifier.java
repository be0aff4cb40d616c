package qsbk.app.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tells the open screens that a group changed (1 renamed, 3 the joined groups changed) and keeps
 * the latest name and icon given for each group.
 */
public class GroupNotifier {

    public interface OnNotifyListener {
        void onGroupNotify(int groupId, int notifyType);
    }

    private static final List<OnNotifyListener> sListeners = new ArrayList<>();
    private static final Map<String, String[]> sGroupInfos = new HashMap<>();

    public static synchronized void register(OnNotifyListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static synchronized void unregister(OnNotifyListener listener) {
        sListeners.remove(listener);
    }

    public static void notify(int groupId, int notifyType) {
        List<OnNotifyListener> listeners;
        synchronized (GroupNotifier.class) {
            listeners = new ArrayList<>(sListeners);
        }
        for (OnNotifyListener listener : listeners) {
            listener.onGroupNotify(groupId, notifyType);
        }
    }

    /** A null name or icon keeps the one known before. */
    public static synchronized void updateGroupInfo(String groupId, String name, String icon) {
        String[] old = sGroupInfos.get(groupId);
        sGroupInfos.put(groupId, new String[]{
                TextUtils.isEmpty(name) && old != null ? old[0] : name,
                TextUtils.isEmpty(icon) && old != null ? old[1] : icon});
    }
}
