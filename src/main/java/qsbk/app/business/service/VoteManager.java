package qsbk.app.business.service;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.Constants;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.http.HttpTask;
import qsbk.app.core.AsyncTask;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.Vote;
import qsbk.app.utils.SharePreferenceUtils;

/**
 * The user's latest vote ("up" or "dn") on each article, kept on the device and sent to the
 * server.
 */
public class VoteManager {

    private static final String KEY_VOTES = "article_votes";
    private static VoteManager sInstance;

    private final Map<String, String> mVotes = new HashMap<>();

    public static synchronized VoteManager getInstance() {
        if (sInstance == null) {
            sInstance = new VoteManager();
        }
        return sInstance;
    }

    private VoteManager() {
        try {
            JSONObject saved = new JSONObject(SharePreferenceUtils.getSharePreferencesValue(KEY_VOTES));
            for (java.util.Iterator<String> it = saved.keys(); it.hasNext(); ) {
                String id = it.next();
                mVotes.put(id, saved.optString(id));
            }
        } catch (Exception e) {
            // nothing saved yet
        }
    }

    /**
     * True when the article's latest vote is the one named at the end of type ("up", "dn", or a
     * suffixed name such as "_up").
     */
    public synchronized boolean containsVote(String articleId, String type) {
        String latest = mVotes.get(articleId);
        return !TextUtils.isEmpty(latest) && type.endsWith(latest);
    }

    /**
     * Records the vote and posts it; false when the article already has this vote.
     */
    public synchronized boolean vote(Vote vote, String voteType, Article article, String scenario) {
        if (voteType.equals(mVotes.get(article.id))) {
            return false;
        }
        mVotes.put(article.id, voteType);
        SharePreferenceUtils.setSharePreferencesValue(KEY_VOTES, new JSONObject(mVotes).toString());
        Map<String, Object> params = new HashMap<>();
        params.put("article_id", vote.articleId);
        params.put("type", vote.type);
        params.put("point", vote.point);
        params.put("value", vote.value);
        params.put("scenario", scenario);
        HttpTask task = new HttpTask(Constants.VOTE, new HttpCallBack() {
            @Override
            public void onSuccess(String flag, JSONObject jsonObject) {
            }

            @Override
            public void onFailure(String flag, String errMsg) {
            }
        });
        task.setMapParams(params);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }
}
