/*
 * Empty type that MissionManager stores its missions as; lifecycle events go only to missions that
 * also implement ActivityLifecycleCallbacks.
 */
package qsbk.app.business.mission;

public interface IMission {

}
