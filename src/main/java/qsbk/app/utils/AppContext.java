/*
 * Gives code that has no Context the application instance.
 */
package qsbk.app.utils;

import android.content.Context;

import qsbk.app.QsbkApp;

public class AppContext {

    public static Context getContext() {
        return QsbkApp.getInstance();
    }
}
