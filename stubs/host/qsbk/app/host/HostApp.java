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
        // The live configs are held app-wide; a fetch cut off with an earlier app would leave one empty and "updating",
        // and an earlier app's screen would still be told of the next fetch.
        try {
            for (Object config : new Object[]{qsbk.app.core.utils.ConfigInfoUtil.instance(), qsbk.app.core.utils.VideoConfigInfoUtil.instance()}) {
                for (String name : new String[]{"mConfig", "mUpdating", "mUpdateConfigCallback"}) {
                    java.lang.reflect.Field f = qsbk.app.core.utils.ConfigInfoUtil.class.getDeclaredField(name);
                    f.setAccessible(true);
                    f.set(config, name.equals("mUpdating") ? (Object) false : null);
                }
            }
            // So is the download library, which the app sets up afresh.
            java.lang.reflect.Field downloads = com.liulishuo.okdownload.OkDownload.class.getDeclaredField("singleton");
            downloads.setAccessible(true);
            downloads.set(null, null);
            // So is the read history: its list, its switch and its pipeline (whose hand-over to the main thread an earlier
            // app's end may have cut off) are built afresh from this app's storage on first use.
            for (String name : new String[]{"linkedList", "mSubject"}) {
                java.lang.reflect.Field f = qsbk.app.utils.ReadHistoryDataManager.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(qsbk.app.utils.ReadHistoryDataManager.getInstance(), null);
            }
            // And the video widget that played last, whose player (on a playback thread the sandbox has reset) the next list
            // would take over instead of the shared one.
            java.lang.reflect.Field last = qsbk.app.business.media.video.PlayWidgetManager.class.getDeclaredField("lastPlayWidget");
            last.setAccessible(true);
            last.set(null, null);
            // And the post votes, which this app reads afresh from its own (empty) preferences.
            java.lang.reflect.Field votes = qsbk.app.business.service.VoteManager.class.getDeclaredField("sInstance");
            votes.setAccessible(true);
            votes.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The video feed's circle-video switch is app-wide too; only the app's own config fetch turns it on.
        qsbk.app.qarticle.QiushiListFragment.showCircleVideo = false;
        // So are the posts reported in an earlier app's session, which lists leave out.
        qsbk.app.utils.ReportArticle.mReportArtcicle.clear();
        // So is the index config, which opens this app's own store (the seed's default config until a fetch).
        qsbk.app.IndexConfig.sIndexConfig = null;
        super.onCreate();
        // The review state starts as a new process reads it from the (empty) preferences: in review, never checked.
        qsbk.app.core.utils.ReviewUtils.isInReview = true;
        qsbk.app.core.utils.ReviewUtils.lastCheckTime = 0;
        try {
            java.lang.reflect.Field show1v1 = qsbk.app.core.utils.ReviewUtils.class.getDeclaredField("show1v1");
            show1v1.setAccessible(true);
            show1v1.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
