/*
 * Decides A/B group membership from a ConfigService switch alone, keeping no state of its own.
 */
package qsbk.app.business.abtest;

import qsbk.app.business.service.ConfigService;

public final class NewUserAdShowAbtest {

    public static final String TAG = "qsbk.abtest";

    /**
     * 是否属于B组
     */
    public static boolean isGroupB() {
        // A true switch value places the client in group B; false means it is not.
        return ConfigService.openNewUserShowAd();
    }

}
