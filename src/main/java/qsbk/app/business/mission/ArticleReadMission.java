/*
 * Times how long one article stays open and, once a read-time countdown runs out, reports the read
 * to the server for a logged-in user and shows any mission result the server returns. readStart
 * starts or keeps a countdown for an article, readStop cancels it, and creatCountDownTimer seeds
 * each countdown from the time left saved per article, so a read that was stopped resumes from its
 * last tick instead of starting over. Each tick saves the remaining time and posts a ReadEvent on
 * the bus, which CountDownCell shows when the test UI flag is set. As a lifecycle listener it adds
 * and removes that overlay on the article screens and stops the read when the image viewer is
 * destroyed. One shared instance holds the single active read in currentArticle and
 * countDownTimer.
 */
package qsbk.app.business.mission;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.HashMap;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.activity.NewImageViewer;
import qsbk.app.activity.VideoImmersionActivity2;
import qsbk.app.common.http.EncryptHttpTask;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.core.AsyncTask;
import qsbk.app.model.qarticle.Article;
import qsbk.app.qarticle.detail.SingleArticleBase;
import qsbk.app.qarticle.detail.slide.SlideActivity;
import qsbk.app.utils.SharePreferenceUtils;
import qsbk.app.utils.ToastAndDialog;

/**
 * 糗事阅读完成 任务
 */
public class ArticleReadMission implements IMission, Application.ActivityLifecycleCallbacks {

    /**
     * Bus topic for the per-tick countdown events; CircleReadMission posts on this same topic, so
     * one overlay shows both kinds of read.
     */
    public static final String BUS_EVENT_READ_START = "article_read_start";
    /**
     * Tick period in ms; creatCountDownTimer also treats less than one interval left as an already
     * finished read.
     */
    public static final long COUNT_DOWN_INTERVAL = 1000;
    /**
     * Required read time in ms (15 s); it is also the max sent in every ReadEvent.
     */
    public static final long DEFAULT_READ_TIME = 15 * 1000;
    /**
     * Article of the latest readStart; it is not cleared on stop, so readStop() and the
     * same-article check in readStart keep using it.
     */
    public Article currentArticle;
    /**
     * SharedPreferences key for the test overlay and toast; CircleReadMission reads the same key.
     */
    public static final String SHOW_TEST_UI = "show_test_ui";

    private static ArticleReadMission instance;

    /**
     * Lazily creates the one shared instance; MissionManager puts this instance in its list, so it
     * is the one that gets lifecycle events.
     */
    public static ArticleReadMission getInstance() {
        if (instance == null) {
            synchronized (ArticleReadMission.class) {
                if (instance == null) {
                    instance = new ArticleReadMission();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing for a guest. Success is handled only when the response holds a "qiushi_mission"
     * object, which is turned into a QiushiMissionResult and shown; a failed request is ignored.
     */
    public void readDone(String articleId) {
        if (!QsbkApp.isUserLogin()) {
            return;
        }
        EncryptHttpTask task = new EncryptHttpTask(Constants.MISSION_ARTICLE_VIEW, new HttpCallBack() {

            @Override
            public void onSuccess(String url, JSONObject response) {
                if (response.has("qiushi_mission")) {
                    JSONObject jsonObject = response.optJSONObject("qiushi_mission");
                    if (jsonObject != null) {
                        QiushiMissionResult qiushiMissionResult = new QiushiMissionResult(jsonObject);
                        qiushiMissionResult.showUI();
                    }
                }
            }

            @Override
            public void onFailure(String url, String error) {

            }
        });
        // Both ids are sent as ints; if a parse throws, the exception is printed and the request
        // still goes out with only the params put before it, e.g. an id of "abc" leaves the map
        // empty.
        HashMap<String, Object> params = new HashMap<>();
        try {
            params.put("article_id", Integer.parseInt(articleId));
            params.put("user_id", Integer.parseInt(QsbkApp.getLoginUserInfo().userId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        task.setMapParams(params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The test toast fires right after the request is queued, not after the response arrives.
        if (isShowTestUI()) {
            ToastAndDialog.makeText(QsbkApp.getInstance(), "糗事阅读" + articleId).show();
        }
    }

    /**
     * A different article stops the running countdown of the previous one, whose remaining time
     * stays saved; the same article with a timer that has not finished returns at once so its
     * countdown is not restarted. Otherwise the article becomes current and a new timer is built
     * and started. Example: article A is left with 6000 ms saved, B is opened, then A again; A's
     * timer starts from 6000 ms.
     */
    public void readStart(final Article articleFinal) {
        if (currentArticle != null) {
            if (!TextUtils.equals(articleFinal.id, currentArticle.id)) {
                if (countDownTimer != null && !countDownTimer.isFinished()) {
                    readStop(currentArticle);
                }
            }
            if (TextUtils.equals(articleFinal.id, currentArticle.id)) {
                if (countDownTimer != null) {
                    if (!countDownTimer.isFinished) {
                        return;
                    }
                }
            }
        }

        // creatCountDownTimer returns null when the read was reported at once, so there is nothing
        // to start.
        if (articleFinal != null) {
            this.currentArticle = articleFinal;
            PauseableCountDownTimer pauseableCountDownTimer = creatCountDownTimer(articleFinal);
            if (pauseableCountDownTimer != null) {
                pauseableCountDownTimer.start();
            }
        }
    }

    /**
     * Cancels only when the given article is the current one and its timer is still running;
     * clearing the field makes the next readStart for that article build a fresh timer from the
     * saved time.
     */
    public void readStop(Article articleFinal) {
        if (currentArticle != null) {
            if (articleFinal != null && TextUtils.equals(articleFinal.id, currentArticle.id)) {
                if (countDownTimer != null) {
                    if (!countDownTimer.isFinished()) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                }
            }

        }
    }

    /**
     * Stops whichever article is current; does nothing before the first readStart.
     */
    public void readStop() {
        if (currentArticle != null) {
            readStop(currentArticle);
        }
    }

    /**
     * The single active timer; null before any start and after readStop, but it keeps a finished
     * timer after onFinish.
     */
    PauseableCountDownTimer countDownTimer;
    /**
     * Remaining ms per article, keyed by the hashCode of the article id; written on each tick and
     * removed once the read is reported.
     */
    SparseArray<Long> leftReadTime = new SparseArray<>();

    /**
     * Start time is the saved remaining time, else the video length if the article is a video
     * shorter than 15 s, else 15 s: a 8000 ms video gives 8000, a 30000 ms video or a text article
     * gives 15000. Under one interval (e.g. a 600 ms video) the read is reported at once and null
     * is returned with countDownTimer left unchanged; otherwise the new timer is stored in
     * countDownTimer and returned unstarted.
     */
    public PauseableCountDownTimer creatCountDownTimer(final Article article) {

        long initLeftTime = leftReadTime.get(article.id.hashCode(), 0L);
        long videoDuration = article.getVideoDurationMs();
        if (initLeftTime <= 0) {
            if (article.isVideoArticle() && videoDuration < DEFAULT_READ_TIME) {
                initLeftTime = videoDuration;
            } else {
                initLeftTime = DEFAULT_READ_TIME;
            }
        }

        if (initLeftTime < COUNT_DOWN_INTERVAL) {
            readDone(article.id);
            leftReadTime.remove(article.id.hashCode());
            return null;
        }

        // Stored in the field before returning so readStop can find and cancel it.
        countDownTimer = new PauseableCountDownTimer(initLeftTime, COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Saving on each tick is what lets a stopped read resume; the event's max is the
                // fixed 15 s even when the countdown began shorter.
                leftReadTime.put(article.id.hashCode(), millisUntilFinished);
                RxBusUtils.post(BUS_EVENT_READ_START, new ReadEvent(article.id, millisUntilFinished, DEFAULT_READ_TIME));
            }

            @Override
            public void onFinish() {
                // Dropping the saved time means a later read of the same article starts from the
                // full time again.
                readDone(article.id);
                leftReadTime.remove(article.id.hashCode());
            }
        };
        return countDownTimer;
    }


    /**
     * The overlay is added only if the flag is set when the screen is created; it fills the decor
     * view, and the cell is tagged on the decor view under its layout id so onActivityDestroyed
     * can find and remove it.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (isShowTestUI()) {
            if (isInterestActvity(activity) && activity.getWindow().getDecorView() instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
                CountDownCell countDownCell = new CountDownCell();
                countDownCell.performCreate(0, viewGroup, null);
                viewGroup.addView(countDownCell.getCellView(), countDownCell.createLayoutParams());
                viewGroup.setTag(countDownCell.getLayoutId(), countDownCell);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        isInterestActvity(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    /**
     * Removes the tagged overlay if present, then stops the current read, but only when the image
     * viewer is destroyed.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isShowTestUI()) {
            if (isInterestActvity(activity) && activity.getWindow().getDecorView() instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
                CountDownCell tag = (CountDownCell) viewGroup.getTag(CountDownCell.LAYOUT_ID);
                if (tag != null) {
                    viewGroup.setTag(tag.getLayoutId(), null);
                    viewGroup.removeView(tag.getCellView());
                    Log.i(getClass().getSimpleName(), "remove countdown cell");
                }
            }
        }
        if (activity instanceof NewImageViewer) {
            readStop();
        }

    }

    /**
     * The four article, image and video screens that get the overlay.
     */
    public boolean isInterestActvity(Activity activity) {
        if (activity instanceof SlideActivity || activity instanceof NewImageViewer || activity instanceof SingleArticleBase || activity instanceof VideoImmersionActivity2) {
            return true;
        }
        return false;
    }


    /**
     * Remaining and maximum times are in ms; the package-private fields are read directly by
     * CountDownCell.
     */
    public static class ReadEvent {
        String id;
        long time;
        long max;

        public ReadEvent(String id, long time, long max) {
            this.id = id;
            this.time = time;
            this.max = max;
        }
    }

    /**
     * Read from SharedPreferences on every call, so a change applies to the next screen created.
     */
    public boolean isShowTestUI() {
        return SharePreferenceUtils.getSharePreferencesBoolValue(SHOW_TEST_UI);
    }

    /**
     * Persists the flag; existing screens keep or lack the overlay until they are recreated.
     */
    public void setTestUIVisible(boolean show) {
        SharePreferenceUtils.setSharePreferencesValue(SHOW_TEST_UI, show);
    }
}
