package qsbk.app.host;

import com.facebook.soloader.SoLoader;

import qsbk.app.QsbkApp;

/**
 * The app as the host runs it on the JVM: native libraries cannot load here, so SoLoader is put
 * in test mode before the app starts its image pipeline.
 */
public class HostApp extends QsbkApp {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        ARouterProcess.reset();
        super.onCreate();
    }
}
