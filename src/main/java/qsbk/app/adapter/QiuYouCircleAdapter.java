package qsbk.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import qsbk.app.business.share.ShareUtils;
import qsbk.app.common.widget.BaseCell;
import qsbk.app.common.widget.EmptyView;
import qsbk.app.common.widget.qiuyoucircle.AudioCell;
import qsbk.app.common.widget.qiuyoucircle.NormalCell;
import qsbk.app.common.widget.qiuyoucircle.ShareCell;
import qsbk.app.common.widget.qiuyoucircle.WebAdCell;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.qycircle.base.cell.ForwardCell;

/**
 * A list of circle posts (the circle feeds, the audio tree hole, a user's posts): each post gets its
 * cell as on its own page (CircleArticleFragment): voice posts an audio cell, then forwarded posts,
 * shared links, web ads, and a normal cell for the rest.
 */
public class QiuYouCircleAdapter extends BaseImageAdapter<Object> {
    private static final int TYPE_AUDIO = 0;
    private static final int TYPE_SHARE = 1;
    private static final int TYPE_OTHER = 2;
    private static final int TYPE_FORWARD = 3;
    private static final int TYPE_AD = 4;
    private static final int TYPE_NORMAL = 5;

    /**
     * A cell whose action needs a logged-in user asks its host to log in first.
     */
    public interface OnNeedLoginListener {
        void onNeedLogin(CircleArticle article, int requestCode);
    }

    /**
     * 1 for the logged-in user's own posts, 2 for someone else's.
     */
    public int flag;
    public boolean inUserHome;

    private final ShareUtils.OnCircleShareStartListener mShareStartListener;
    private final OnNeedLoginListener mNeedLoginListener;

    public QiuYouCircleAdapter(ArrayList<Object> articles, Activity activity, ShareUtils.OnCircleShareStartListener shareStartListener,
                               OnNeedLoginListener needLoginListener) {
        super(articles, activity);
        mShareStartListener = shareStartListener;
        mNeedLoginListener = needLoginListener;
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (!(item instanceof CircleArticle)) {
            return TYPE_OTHER;
        }
        CircleArticle article = (CircleArticle) item;
        return article.isAudioType() ? TYPE_AUDIO : article.isForward() ? TYPE_FORWARD : article.isShare() ? TYPE_SHARE
                : article.isAd() ? TYPE_AD : TYPE_NORMAL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_OTHER) {
            return convertView instanceof EmptyView ? convertView : new EmptyView(_mContext);
        }
        BaseCell cell;
        if (convertView != null && convertView.getTag() instanceof BaseCell) {
            cell = (BaseCell) convertView.getTag();
        } else {
            cell = type == TYPE_SHARE ? new ShareCell(mShareStartListener, mNeedLoginListener)
                    : type == TYPE_FORWARD ? new ForwardCell(mShareStartListener, mNeedLoginListener, false, false)
                    : type == TYPE_AD ? new WebAdCell(mShareStartListener, mNeedLoginListener, false, false)
                    : type == TYPE_NORMAL ? new NormalCell(mShareStartListener, mNeedLoginListener)
                    : new AudioCell(mShareStartListener, mNeedLoginListener);
            cell.performCreate(position, parent, getItem(position));
            convertView = cell.getCellView();
            convertView.setTag(cell);
        }
        cell.performUpdate(position, parent, getItem(position));
        return convertView;
    }
}
