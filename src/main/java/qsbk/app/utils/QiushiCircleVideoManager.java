/*
 * Keeps a process-wide list of circle video articles and fills it from a recommendation endpoint.
 * load clears the shared static list, picks a batch size from Wi-Fi availability and starts an
 * asynchronous request. Its success callback parses each entry of the response's "data" array and
 * passes it through add, which checks contains before inserting. The static add/remove helpers and
 * their list variants all work on the same public list, which other code reads directly.
 */
package qsbk.app.utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.core.AsyncTask;
import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.model.qycircle.CircleArticle;

public class QiushiCircleVideoManager {
    private static QiushiCircleVideoManager qiushiCircleVideoManager;
    /**
     * Shared by every caller; load empties it before each fetch, so it holds the latest batch plus
     * whatever callers added afterwards.
     */
    public static ArrayList<CircleArticle> circleVideos = new ArrayList<CircleArticle>();
    public static QiushiCircleVideoManager getInstance(){
        if (qiushiCircleVideoManager==null){
            qiushiCircleVideoManager = new QiushiCircleVideoManager();
        }
        return qiushiCircleVideoManager;
    }

    public static void add(CircleArticle circleArticle){
        if (!circleVideos.contains(circleArticle)){
            circleVideos.add(circleArticle);
        }
    }

    public static void remove(CircleArticle circleVideo){
            circleVideos.remove(circleVideo);
    }

    /**
     * When the list is empty, the whole batch is appended without the contains check, so
     * duplicates inside circleVideoList are kept in that case only.
     */
    public static void addList(ArrayList<CircleArticle> circleVideoList){
        if (circleVideos.size()==0) {
            circleVideos.addAll(circleVideoList);
        }else {
            for (CircleArticle circleVideo : circleVideoList) {
                add(circleVideo);
            }
        }
    }

    public static void removeList(ArrayList<CircleArticle> circleVideoList){
        if (circleVideos.size()==0)
            return;
        for (CircleArticle circleVideo : circleVideoList) {
            remove(circleVideo);
        }
    }

    /**
     * Requests 10 items on Wi-Fi and 4 otherwise.
     */
    public void load(){
        circleVideos.clear();
        if (NetworkUtils.getInstance().isWifiAvailable()) {
        loadFromServer(10);
        }else {
            loadFromServer(4);
        }
    }

    private void loadFromServer(final int count){
        if (count < 0)
            return;
        final String url = String.format(Constants.QIUSHI_CIRCLE_VIDEO_RECOMMEND,count);
        SimpleHttpTask task = new SimpleHttpTask(url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray data = response.optJSONArray("data");
                // A missing or empty array leaves the list as load left it, that is empty;
                // failures are ignored as well.
                if (data == null || data.length() <= 0)
                    return;
                for (int i = 0; i < data.length(); i++) {
                    Object object = CircleArticle.parseJson(data.optJSONObject(i));
                    if (object!= null&&object instanceof CircleArticle){
                        add((CircleArticle) object);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {}
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
