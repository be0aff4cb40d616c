/*
 * Shows the list of articles for a single topic, loaded from one of two URL templates picked by an
 * integer tag (default or new). onCreateView reads the topic from the arguments, builds mUrl
 * through analysisArguments, inflates the pull-to-refresh list and attaches an autoplay helper to
 * it. Each server response goes through fillDataSource, which handles error codes, publishes any
 * updated topic on QiushiTopicBus and merges the articles into mDataSource. The paging state
 * (loadPageNo, loadOver) and the load-more switch are updated there after every response.
 */
package qsbk.app.qarticle.topic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.LogoutActivity;
import qsbk.app.activity.base.BaseArticleListViewFragment;
import qsbk.app.adapter.BaseImageAdapter;
import qsbk.app.business.media.common.autoplay.NormalListAutoPlayHelper;
import qsbk.app.business.media.common.autoplay.strategy.ListViewStrategy;
import qsbk.app.common.exception.CytatroException;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.widget.PtrLayout;
import qsbk.app.common.widget.TipsHelper;
import qsbk.app.me.settings.account.ReAuthActivity;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.QiushiTopic;
import qsbk.app.model.qarticle.RssArticle;
import qsbk.app.utils.QiushiTopicBus;
import qsbk.app.utils.ReportArticle;
import qsbk.app.utils.ToastAndDialog;

public class QiushiTopicFragment extends BaseArticleListViewFragment {
    /**
     * The tag picks the URL template; for any value other than these two, this class leaves mUrl
     * unset.
     */
    private static final int TAG_DEFAULT = 0;
    private static final int TAG_NEW = 1;

    private QiushiTopic mTopic;
    private int tag = TAG_DEFAULT;

    public QiushiTopicFragment() {
        mUniqueName = "topic_detail";
    }

    /**
     * This form stores no topic, so onCreateView finishes the host activity and returns null; only
     * the two-argument form gives a working list.
     */
    public static QiushiTopicFragment newInstance(int tag) {
        QiushiTopicFragment fragment = new QiushiTopicFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TAG", tag);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static QiushiTopicFragment newInstance(int tag, QiushiTopic topic) {
        QiushiTopicFragment fragment = new QiushiTopicFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TAG", tag);
        bundle.putSerializable("topic", topic);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void analysisArguments() {
        // Relies on mTopic already being set, because both branches format mTopic.id into the URL;
        // onCreateView assigns it before calling this.
        tag = getArguments().getInt("TAG");

        if (tag == TAG_DEFAULT) {
            mUrl = String.format(Constants.QIUSHI_TOPIC_DEFAULT, mTopic.id);
        } else if (tag == TAG_NEW) {
            mUrl = String.format(Constants.QIUSHI_TOPIC_NEW, mTopic.id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The topic has to be read before analysisArguments runs, since it supplies the id for the
        // URL.
        mTopic = (QiushiTopic) getArguments().getSerializable("topic");
        if (mTopic == null) {
            getActivity().finish();
            return null;
        }

        analysisArguments();

        View root = inflater.inflate(R.layout.layout_ptr_qiushi_topic_listview, null);
        initWidget(root);
        // initWidget must run first so that ptr is non-null when the helper is built around it.
        autoPlayHelper = new NormalListAutoPlayHelper(getLifecycle(), ptr);
        ListViewStrategy listViewStrategy = createListViewStrategy();
        autoPlayHelper.setStategy(listViewStrategy);
        autoPlayHelper.setSelect(isSelected());
        return root;
    }

    @Override
    protected void initWidget(View root) {
        tipsHelper = new TipsHelper(root.findViewById(qsbk.app.pay.R.id.tips));
        ptr = root.findViewById(R.id.ptr_layout);
        mListView = root.findViewById(R.id.id_qiushi_topic_listview);
        // Load-more stays off until a response reports has_more.
        ptr.setLoadMoreEnable(false);
        ptr.setPtrListener(this);
        ptr.setOnScrollListener(this);

        mAdapter = getAdapter();
        if (mAdapter != null) {
            mAdapter.setFragmentName(getClass().getSimpleName());
        }
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected BaseImageAdapter getAdapter() {
        return super.getAdapter();
    }

    @Override
    protected boolean hasTopics() {
        return false;
    }

    @Override
    protected boolean hasAd() {
        return false;
    }

    @Override
    protected boolean hasGroup() {
        return false;
    }

    @Override
    protected void initData() {
        ptr.refresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * 历史list 与 新的在数据源中合并
     */
    @Override
    protected boolean fillDataSource(String dataResult, boolean refreshAd) {
        try {
            // Removes the empty placeholder so real items never share the list with it.
            if(mDataSource.contains(qiushiEmpty)) mDataSource.clear();

            JSONObject dataJson = new JSONObject(dataResult);

            int errorCode = dataJson.optInt("err");
            // Errors are acted on only while the fragment is selected; otherwise a non-zero err
            // falls through and the data is parsed as usual.
            if (errorCode != 0 && isSelected()) {// 解析错误结果
                // A double login by a logged-in user opens re-authentication with mUrl as the tag,
                // and -10000 opens the logout screen with the server message; neither shows a
                // toast.
                if ((errorCode == SimpleHttpTask.ERROR_DOUBLE_LOGIN) && QsbkApp.isUserLogin()) {
                    ReAuthActivity.launchWithTag(QsbkApp.getInstance(), mUrl);
                    return false;
                } else if (errorCode == -10000) {
                    LogoutActivity.launchWithMessage(QsbkApp.getInstance(), dataJson.optString("err_msg"));
                    return false;
                }

                String error = dataJson.optString("err_msg");
                if (!TextUtils.isEmpty(error)) {
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, error, Toast.LENGTH_SHORT).show();
                }
                return false;
            }

            JSONArray jsonArray = dataJson.optJSONArray("data");
            total = dataJson.optInt("total");

            boolean hasmore = dataJson.optBoolean("has_more");

            // A topic object in the response is rebuilt and pushed to the shared bus under this
            // fragment's tag.
            if (dataJson.has("topic")) {
                JSONObject topicJson = dataJson.optJSONObject("topic");
                QiushiTopic topic = new QiushiTopic();
                topic.constructJson(topicJson);
                QiushiTopicBus.updateQiushiTopic(topic, tag);
            }

            // has_more drives both loadOver and whether load-more is enabled.
            if (!hasmore) {
                loadOver = true;
                ptr.setLoadMoreEnable(false);
            } else {
                ptr.setLoadMoreEnable(true);
                loadOver = false;
            }

            dataJson.optInt("refresh");
            int length = jsonArray.length();
            // The first page or an ad refresh replaces the list, and later pages append; oldSize
            // keeps the count from before appending.
            if (loadPageNo == 1 || refreshAd) {
                mDataSource.clear();
            }

            oldSize = mDataSource.size();
            JSONObject dataobj = null;
            for (int i = 0; i < length; i++) {
                try {
                    // Entries that are not JSON objects are skipped.
                    if (jsonArray.optJSONObject(i) == null) continue;

                    dataobj = jsonArray.optJSONObject(i);

                    Article article;
                    if (isRssArticle()) {
                        article = RssArticle.createRssArticle(dataobj);
                    } else {
                        article = Article.createArticle(dataobj);
                    }
                    // Duplicates already in the list are skipped, as are articles whose id is in
                    // the reported map; a CytatroException skips only the current item.
                    if (mDataSource.contains(article)) {
                        continue;
                    }
                    if (ReportArticle.mReportArtcicle.keySet().contains(article.id)) {
                        continue;
                    }
                    mDataSource.add(article);
                } catch (CytatroException e) {
                    e.printStackTrace();
                }
            }

            // Shuffle sorting applies only to the first page, so appended pages keep server order.
            if (loadPageNo == 1 && mIsShuffle) {
                sort(mDataSource);
            }

            // 不超过三条内容时不要footer
            if (mDataSource.size() <= 3) {
                mListView.removeFooterView(footView);
            }

            // The page number grows only while more data remains; for example, page 1 with
            // has_more true makes the next request page 2, while has_more false leaves it at 1.
            if (!loadOver) loadPageNo++;

            // The middle-item handling runs only when isResume is set.
            if (isResume) {
                handleItemInMiddle();
            }
        } catch (Exception e) {
            // Any other parsing failure, such as a missing field, makes the whole response count
            // as failed.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    protected boolean canSavePosition() {
        // Returns false, so this list does not opt in to saving its scroll position.
        return false;
    }
}
