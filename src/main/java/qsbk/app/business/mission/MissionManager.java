/*
 * Forwards Application activity lifecycle callbacks to mission objects. init registers one
 * forwarding callback on the Application and destory unregisters it; each callback walks the
 * mission list from last to first and passes the event to every mission that also implements
 * ActivityLifecycleCallbacks. The constructor fills the list with the article and circle read
 * singletons, so CircleReadMission sees each event before ArticleReadMission.
 */
package qsbk.app.business.mission;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MissionManager {
    private static MissionManager sMissionManger;
    /**
     * Order matters: the loops run backwards, so later-added missions are called first.
     */
    List<IMission> missions = new ArrayList<>();
    public static MissionManager getInstance() {
        if (sMissionManger == null) {
            synchronized (MissionManager.class) {
                if (sMissionManger == null) {
                    sMissionManger = new MissionManager();
                }
            }
        }
        return sMissionManger;
    }

    /**
     * Without this call no mission gets any lifecycle event.
     */
    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(callbackForward);
    }

    /**
     * Needs the same Application passed to init so the same forwarder is removed.
     */
    public void destory(Application application) {
        application.unregisterActivityLifecycleCallbacks(callbackForward);
    }
    /**
     * A single forwarder instance; unregistering works only with this same reference.
     */
    Application.ActivityLifecycleCallbacks callbackForward = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (missions != null) {
                // Walks from last to first; a mission that is not a lifecycle listener is skipped.
                for (int i = missions.size() - 1; i >= 0; i--) {
                    if (missions.get(i) instanceof Application.ActivityLifecycleCallbacks) {
                        ((Application.ActivityLifecycleCallbacks)missions.get(i)).onActivityCreated(activity, savedInstanceState);
                    }
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (missions != null) {
                for (int i = missions.size() - 1; i >= 0; i--) {
                    if (missions.get(i) instanceof Application.ActivityLifecycleCallbacks) {
                        ((Application.ActivityLifecycleCallbacks)missions.get(i)).onActivityStarted(activity);
                    }
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (missions != null) {
                for (int i = missions.size() - 1; i >= 0; i--) {
                    if (missions.get(i) instanceof Application.ActivityLifecycleCallbacks) {
                        ((Application.ActivityLifecycleCallbacks)missions.get(i)).onActivityResumed(activity);
                    }
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (missions != null) {
                for (int i = missions.size() - 1; i >= 0; i--) {
                    if (missions.get(i) instanceof Application.ActivityLifecycleCallbacks) {
                        ((Application.ActivityLifecycleCallbacks)missions.get(i)).onActivityPaused(activity);
                    }
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (missions != null) {
                for (int i = missions.size() - 1; i >= 0; i--) {
                    if (missions.get(i) instanceof Application.ActivityLifecycleCallbacks) {
                        ((Application.ActivityLifecycleCallbacks)missions.get(i)).onActivityStopped(activity);
                    }
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            if (missions != null) {
                for (int i = missions.size() - 1; i >= 0; i--) {
                    if (missions.get(i) instanceof Application.ActivityLifecycleCallbacks) {
                        ((Application.ActivityLifecycleCallbacks)missions.get(i)).onActivitySaveInstanceState(activity, outState);
                    }
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (missions != null) {
                for (int i = missions.size() - 1; i >= 0; i--) {
                    if (missions.get(i) instanceof Application.ActivityLifecycleCallbacks) {
                        ((Application.ActivityLifecycleCallbacks)missions.get(i)).onActivityDestroyed(activity);
                    }
                }
            }
        }
    };
    /**
     * Adds the shared mission instances, so even a separately built manager forwards to the same
     * two missions.
     */
    public MissionManager() {
        missions.add(ArticleReadMission.getInstance());
        missions.add(CircleReadMission.getInstance());
    }
}
