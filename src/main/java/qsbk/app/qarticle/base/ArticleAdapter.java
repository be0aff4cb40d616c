/*
 * Picks a view type for each item by its class and builds the row for it. Plain posts get an
 * ArticleCell from getArticleViewHolder. Deleted posts, collections, circle videos, group cards
 * and circle topics get BaseCell subclasses created by reflection in bindCell. Ads and the hot/new
 * topic bar are inflated layouts, and every other item gets an EmptyView. A recycled row is reused
 * only when the cell in its tag, or its view id, fits the type. The selected topic tab is kept in
 * mSelectedTab and reported through onTabSelectListener.
 */
package qsbk.app.qarticle.base;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import qsbk.app.R;
import qsbk.app.ad.feedsad.AdItemData;
import qsbk.app.adapter.BaseImageAdapter;
import qsbk.app.adapter.QiushiTopicNormalAdapter;
import qsbk.app.common.widget.BaseCell;
import qsbk.app.common.widget.EmptyView;
import qsbk.app.common.widget.qiushi.ArticleCell;
import qsbk.app.common.widget.qiushi.QiushiDeleteCell;
import qsbk.app.model.common.Qsjx;
import qsbk.app.model.im.GroupRecommend;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.QiushiEmpty;
import qsbk.app.model.qarticle.QiushiTopicTab;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleTopic;
import qsbk.app.qarticle.base.cells.CircleTopicMoreCell;
import qsbk.app.qarticle.base.cells.CircleTopicTextBgCell;
import qsbk.app.qarticle.base.cells.CircleTopicThreeImageCell;
import qsbk.app.qarticle.base.cells.CircleVideoCell;
import qsbk.app.qarticle.base.cells.GroupRecommendQiushiCell;
import qsbk.app.qarticle.base.cells.QsjxCell;

/**
 * The post list of the feeds: article cells, deleted posts, collection cards, circle videos,
 * group recommendations, ads and the empty placeholder.
 */
public class ArticleAdapter extends BaseImageAdapter {
    /**
     * The type numbers are not contiguous. ListView needs every value from getItemViewType to be
     * below getViewTypeCount, so TYPE_COUNT is 29 to cover the largest value, 28.
     */
    public static final int TYPE_ARTICLE = 0;
    public static final int TYPE_OTHER = 1;
    public static final int TYPE_EMPTY = 2;
    public static final int TYPE_QSJX = 3;
    public static final int TYPE_CIRCLE_VIDEO = 4;
    public static final int TYPE_GROUP = 5;
    public static final int TYPE_AD = 6;
    public static final int TYPE_TOPIC_TAB = 7;
    public static final int TYPE_CIRCLE_TOPIC = 8;
    /**
     * Shares the ArticleCell branch of getView with TYPE_ARTICLE.
     */
    public static final int TYPE_RSS = 19;
    public static final int TYPE_DELETE = 28;
    /**
     * Must stay larger than the largest TYPE_ constant, or ListView's recycler is indexed out of
     * range.
     */
    private static final int TYPE_COUNT = 29;
    /** The card of a recommended circle topic by its type 1, 2 or 3. */
    private static final Class<?>[] TOPIC_CELLS = {CircleTopicTextBgCell.class, CircleTopicMoreCell.class, CircleTopicThreeImageCell.class};

    /**
     * Implemented by list screens that take a date from the list (the history feed).
     */
    public interface AcrossChangeDate {
    }

    protected String mVotePoint;
    protected String mScenario;
    protected AcrossChangeDate mAcrossChangeDate;
    protected QiushiTopicNormalAdapter.OnTabSelectListener onTabSelectListener;
    /**
     * 0 is the hot tab and 1 is the latest tab. It starts at 0 and is shared by every topic tab
     * row, so a recycled row shows the current choice.
     */
    private int mSelectedTab;

    public ArticleAdapter(Activity context, ListView listView, ArrayList<Object> dataSource, String votePoint, String scenario) {
        this(context, listView, dataSource, votePoint, scenario, null);
    }

    public ArticleAdapter(Activity context, ListView listView, ArrayList<Object> dataSource, String votePoint, String scenario,
                          AcrossChangeDate acrossChangeDate) {
        super(dataSource, context);
        _mListView = listView;
        mVotePoint = votePoint;
        mScenario = scenario;
        mAcrossChangeDate = acrossChangeDate;
        // fragmentName comes from the base adapter. It is given to each newly created ArticleCell.
        fragmentName = scenario;
    }

    /**
     * Subclasses can override this to supply another ArticleCell for plain posts.
     */
    protected ArticleCell getArticleViewHolder() {
        return new ArticleCell(_mContext, mVotePoint, _mListView, _dataSource, mScenario);
    }

    /**
     * The row shown for the empty placeholder item.
     */
    protected View getNotExpectView() {
        return new EmptyView(_mContext);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof Article) {
            // A deleted post gets its own placeholder cell instead of the full article cell.
            return ((Article) item).isDelete() ? TYPE_DELETE : TYPE_ARTICLE;
        } else if (item instanceof QiushiEmpty) {
            return TYPE_EMPTY;
        } else if (item instanceof Qsjx) {
            return TYPE_QSJX;
        } else if (item instanceof CircleArticle) {
            return TYPE_CIRCLE_VIDEO;
        } else if (item instanceof GroupRecommend) {
            return TYPE_GROUP;
        } else if (item instanceof AdItemData) {
            return TYPE_AD;
        } else if (item instanceof QiushiTopicTab) {
            return TYPE_TOPIC_TAB;
        } else if (item instanceof CircleTopic && ((CircleTopic) item).type >= 1 && ((CircleTopic) item).type <= TOPIC_CELLS.length) {
            return TYPE_CIRCLE_TOPIC;
        }
        return TYPE_OTHER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        switch (getItemViewType(position)) {
            case TYPE_ARTICLE:
            case TYPE_RSS: {
                ArticleCell cell;
                // The tag check reuses a row only when it already holds an ArticleCell. Otherwise
                // a new cell and row are built.
                if (convertView != null && convertView.getTag() instanceof ArticleCell) {
                    cell = (ArticleCell) convertView.getTag();
                } else {
                    cell = getArticleViewHolder();
                    // performCreate runs only for a new cell; performUpdate below runs on every
                    // binding, new or recycled.
                    cell.performCreate(position, parent, item);
                    cell.setFragmentName(fragmentName);
                    convertView = cell.getCellView();
                    convertView.setTag(cell);
                }
                cell.performUpdate(position, parent, item);
                return convertView;
            }
            case TYPE_DELETE:
                return bindCell(convertView, QiushiDeleteCell.class, position, parent, item);
            case TYPE_QSJX:
                return bindCell(convertView, QsjxCell.class, position, parent, item);
            case TYPE_CIRCLE_VIDEO:
                return bindCell(convertView, CircleVideoCell.class, position, parent, item);
            case TYPE_GROUP:
                return bindCell(convertView, GroupRecommendQiushiCell.class, position, parent, item);
            case TYPE_CIRCLE_TOPIC:
                // asSubclass turns the Class<?> array entry into a Class of BaseCell. It throws
                // ClassCastException if an entry were not a BaseCell.
                return bindCell(convertView, TOPIC_CELLS[((CircleTopic) item).type - 1].asSubclass(BaseCell.class), position, parent, item);
            case TYPE_AD:
                return getAdView((AdItemData) item, position, convertView, parent);
            case TYPE_TOPIC_TAB:
                return getTopicTabView(convertView, parent);
            case TYPE_EMPTY:
                // The placeholder is created fresh every time and never recycled.
                return getNotExpectView();
            default:
                // TYPE_OTHER reuses a recycled EmptyView when one is offered.
                return convertView instanceof EmptyView ? convertView : new EmptyView(_mContext);
        }
    }

    private View bindCell(View convertView, Class<? extends BaseCell> cellClass, int position, ViewGroup parent, Object item) {
        BaseCell cell;
        // isInstance is false for a null tag, so a row without a cell is rebuilt.
        if (convertView != null && cellClass.isInstance(convertView.getTag())) {
            cell = (BaseCell) convertView.getTag();
        } else {
            try {
                // Needs a public no-argument constructor. On any failure the row is an untagged
                // EmptyView, so the next binding tries to create the cell again.
                cell = cellClass.newInstance();
            } catch (Exception e) {
                return new EmptyView(_mContext);
            }
            cell.performCreate(position, parent, item);
            convertView = cell.getCellView();
            convertView.setTag(cell);
        }
        cell.performUpdate(position, parent, item);
        return convertView;
    }

    private View getAdView(final AdItemData ad, final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when its id is R.id.feed_ad_item; otherwise the layout is
        // inflated anew.
        if (convertView == null || convertView.getId() != R.id.feed_ad_item) {
            convertView = LayoutInflater.from(_mContext).inflate(R.layout.feed_ad_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.ad_title)).setText(ad.getTitle());
        ((TextView) convertView.findViewById(R.id.ad_desc)).setText(ad.getDesc());
        TextView action = convertView.findViewById(R.id.ad_action);
        // A null or empty button text falls back to the default action string.
        action.setText(TextUtils.isEmpty(ad.getBtnDesc()) ? _mContext.getString(R.string.feed_ad_action) : ad.getBtnDesc());
        ImageView image = convertView.findViewById(R.id.ad_image);
        // The image is loaded only when the URL is non-empty.
        if (!TextUtils.isEmpty(ad.getImage())) {
            displayImage(image, ad.getImage());
        }
        // The listener is replaced on every binding, so it captures the current ad and position,
        // not those of the row's earlier item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.onClick(v, position);
            }
        });
        // onShow is called on every binding, so it repeats when the row is rebound while
        // scrolling.
        ad.onShow(convertView, position);
        return convertView;
    }

    private View getTopicTabView(View convertView, ViewGroup parent) {
        // Reuse is decided by the view id, as for ads.
        if (convertView == null || convertView.getId() != R.id.topic_tab_item) {
            convertView = LayoutInflater.from(_mContext).inflate(R.layout.qiushi_topic_tab_item, parent, false);
        }
        final TextView hot = convertView.findViewById(R.id.topic_tab_hot);
        final TextView latest = convertView.findViewById(R.id.topic_tab_new);
        // The selection is restored from the adapter field, because this row may have been
        // recycled from another position.
        hot.setSelected(mSelectedTab == 0);
        latest.setSelected(mSelectedTab == 1);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any view other than the hot tab counts as the latest tab.
                int index = v == hot ? 0 : 1;
                // A tap on the tab already selected does nothing, so the listener hears only real
                // changes.
                if (index != mSelectedTab) {
                    mSelectedTab = index;
                    hot.setSelected(index == 0);
                    latest.setSelected(index == 1);
                    if (onTabSelectListener != null) {
                        onTabSelectListener.onTabSelect(index);
                    }
                }
            }
        };
        hot.setOnClickListener(listener);
        latest.setOnClickListener(listener);
        return convertView;
    }
}
