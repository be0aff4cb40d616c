/*
 * Runs the same read countdown as ArticleReadMission for circle posts, with its own instance,
 * current post, timer and saved-time map, so a circle read and an article read are timed
 * separately. A finished read goes to the same endpoint with an added view_type of "1", and any
 * "qiushi_mission" result is shown. Ticks post ArticleReadMission.ReadEvent on
 * ArticleReadMission's bus topic and the overlay uses ArticleReadMission's SHOW_TEST_UI key, so
 * the same CountDownCell overlay serves both missions. Destroying any of its three screens stops
 * the current read.
 */
package qsbk.app.business.mission;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.HashMap;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.common.http.EncryptHttpTask;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.core.AsyncTask;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.qycircle.base.imageviewer.CircleArticleImageViewer;
import qsbk.app.qycircle.detail.CircleArticleActivity;
import qsbk.app.qycircle.detail.VideoImmersionCircleActivity;
import qsbk.app.utils.SharePreferenceUtils;
import qsbk.app.utils.ToastAndDialog;

/**
 * 糗圈阅读完成任务
 */
public class CircleReadMission implements IMission , Application.ActivityLifecycleCallbacks {
    /**
     * Same values as in ArticleReadMission, but held separately, so changing one does not change
     * the other.
     */
    public static final long COUNT_DOWN_INTERVAL = 1000;
    public static final long DEFAULT_READ_TIME = 15 * 1000;
    /**
     * Post of the latest readStart; kept after stop for readStop() and the same-post check.
     */
    public CircleArticle currentCircle;

    private static CircleReadMission instance;

    /**
     * Lazily creates the shared instance that MissionManager registers.
     */
    public static CircleReadMission getInstance() {
        if (instance == null) {
            synchronized (CircleReadMission.class) {
                if (instance == null) {
                    instance = new CircleReadMission();
                }
            }
        }
        return instance;
    }
    /**
     * Same request as ArticleReadMission plus view_type, sent as the string "1" while the ids are
     * ints; since it is put last, a failed id parse also leaves it out.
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
        HashMap<String, Object> params = new HashMap<>();
        try {
            params.put("article_id", Integer.parseInt(articleId));
            params.put("user_id", Integer.parseInt(QsbkApp.getLoginUserInfo().userId));
            params.put("view_type", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        task.setMapParams(params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if (isShowTestUI()){
            ToastAndDialog.makeText(QsbkApp.getInstance(),"糗事阅读"+ articleId).show();
        }
    }

    /**
     * Same rules as ArticleReadMission.readStart: a different post stops the running countdown,
     * the same unfinished one returns early, otherwise a new timer starts from the saved or
     * default time.
     */
    public void readStart(final CircleArticle articleFinal) {
        if (currentCircle != null) {
            if (!TextUtils.equals(articleFinal.id, currentCircle.id)) {
                if (countDownTimer != null && !countDownTimer.isFinished()) {
                    readStop(currentCircle);
                }
            }
            if (currentCircle != null && TextUtils.equals(articleFinal.id, currentCircle.id)) {
                if (countDownTimer != null) {
                    if (!countDownTimer.isFinished) {
                        return;
                    }
                }
            }
        }

        if (articleFinal != null) {
            this.currentCircle = articleFinal;
            PauseableCountDownTimer pauseableCountDownTimer = creatCountDownTimer(articleFinal);
            if (pauseableCountDownTimer != null) {
                pauseableCountDownTimer.start();
            }
        }
    }

    /**
     * Cancels only the current post's running timer and clears the field so the next start
     * rebuilds it from the saved time.
     */
    public void readStop(CircleArticle articleFinal) {
        if (currentCircle != null) {
            if (articleFinal != null && TextUtils.equals(articleFinal.id, currentCircle.id)) {
                if (countDownTimer != null) {
                    if (!countDownTimer.isFinished()) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                }
            }

        }
    }

    public void readStop() {
        if (currentCircle != null) {
            readStop(currentCircle);
        }
    }

    /**
     * The single active timer for circle posts, separate from the article mission's timer.
     */
    PauseableCountDownTimer countDownTimer;
    /**
     * Remaining ms per post, keyed by the hashCode of the post id.
     */
    SparseArray<Long> leftReadTime = new SparseArray<>();

    /**
     * Unlike the article mission, a non-video post gets 15 s as its duration directly; a video
     * post uses its own length when under 15 s, e.g. 9000 ms, else 15000. Under 1000 ms the read
     * is reported at once and null is returned.
     */
    public PauseableCountDownTimer creatCountDownTimer(final CircleArticle article) {

        long initLeftTime = leftReadTime.get(article.id.hashCode(), 0L);
        long videoDuration = article.isVideoArticle() ? article.video.getDurationMS() : DEFAULT_READ_TIME;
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

        countDownTimer = new PauseableCountDownTimer(initLeftTime, COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                leftReadTime.put(article.id.hashCode(), millisUntilFinished);
                // Uses the article mission's topic and event type so the shared overlay shows
                // circle reads too.
                RxBusUtils.post(ArticleReadMission.BUS_EVENT_READ_START, new ArticleReadMission.ReadEvent(article.id, millisUntilFinished, DEFAULT_READ_TIME));
            }

            @Override
            public void onFinish() {
                readDone(article.id);
                leftReadTime.remove(article.id.hashCode());
            }
        };
        return countDownTimer;
    }


    /**
     * Adds the overlay only when the flag is set at creation, tagged on the decor view for removal
     * later.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (isShowTestUI()){
            if (isInterestActvity(activity) && activity.getWindow().getDecorView() instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
                CountDownCell countDownCell = new CountDownCell();
                countDownCell.performCreate(0, viewGroup, null);
                viewGroup.addView(countDownCell.getCellView(),countDownCell.createLayoutParams());
                viewGroup.setTag(countDownCell.getLayoutId(),countDownCell);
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

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    /**
     * Unlike the article mission, destroying any of its three screens stops the current read.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isShowTestUI()){
            if (isInterestActvity(activity) && activity.getWindow().getDecorView() instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
                CountDownCell tag = (CountDownCell)viewGroup.getTag(CountDownCell.LAYOUT_ID);
                if (tag!=null ){
                    viewGroup.setTag(tag.getLayoutId(),null);
                    viewGroup.removeView(tag.getCellView());
                }
            }
        }

        if (isInterestActvity(activity)){
            CircleReadMission.getInstance().readStop();
        }

    }

    /**
     * Video, detail and image screens for circle posts.
     */
    public boolean isInterestActvity(Activity activity){
        if (activity instanceof VideoImmersionCircleActivity ||activity instanceof CircleArticleActivity || activity instanceof CircleArticleImageViewer){
            return true;
        }
        return false;
    }
    /**
     * There is no setter here; the flag is changed through ArticleReadMission.setTestUIVisible.
     */
    public boolean isShowTestUI(){
        return SharePreferenceUtils.getSharePreferencesBoolValue(ArticleReadMission.SHOW_TEST_UI);
    }

}
