package qsbk.app.common.widget.qiuyoucircle;

import android.text.TextUtils;

import qsbk.app.adapter.QiuYouCircleAdapter;
import qsbk.app.business.share.ShareUtils;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.model.qycircle.CircleArticle;

/**
 * A circle post that advertises a web page: shown like a normal post, a tap opens the page.
 */
public class WebAdCell extends NormalCell {

    public WebAdCell(ShareUtils.OnCircleShareStartListener shareStartListener, QiuYouCircleAdapter.OnNeedLoginListener needLoginListener,
                     boolean fromCircleTopic, boolean isDetail) {
        super(shareStartListener, needLoginListener, fromCircleTopic, isDetail);
    }

    @Override
    public void onClick() {
        CircleArticle article = (CircleArticle) getItem();
        if (article != null && !TextUtils.isEmpty(article.shareLink)) {
            WebActivity.launch(getContext(), article.shareLink);
        } else {
            super.onClick();
        }
    }
}
