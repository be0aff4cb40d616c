/*
 * Displays a comment list below an article and pages it through three providers (normal, owner and
 * friend), each matching one page the adapter can show. The initial load and reset touch all three
 * providers, while load-more advances only the one whose page is visible. Two bus receivers keep
 * the inline reply lists of the shown comments in step with replies that TheCommentDetialFrgment
 * adds or deletes. getRatio sizes the panel from the measured list container.
 */
package qsbk.app.qarticle.detail.slide.comments;

import android.view.View;

import qsbk.app.R;
import qsbk.app.activity.NewImageViewer;
import qsbk.app.activity.VideoImmersionActivity2;
import qsbk.app.common.otto.RxBusReceiver;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.report.ClickReportManager;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.qarticle.detail.SingleArticleFragment;
import qsbk.app.utils.WindowUtils;

public class JustCommentFragment extends SingleArticleFragment {
    @Override
    protected void tryLoadMore() {
        // Without an adapter there is no visible page to pick a provider from, so nothing loads.
        if (adapter == null)
            return;

        // Only the provider of the visible page is advanced; the other two keep their paging state
        // until their page is shown.
        if (adapter.isNormalPage()) {
            normalProvider.load();
        }else if(adapter.isOwnerPage()){
            ownerProvider.load();
        }else{
            friendProvider.load();
        }
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // The parent comment is looked up by reply.id in the hot list first and then in the new
        // list.
        RxBusUtils.receive(this, RxBusUtils.Tag.BUS_EVENT_QIUSHI_COMMENT_DETIAL_DELETE, new RxBusReceiver<Object>() {
            @Override
            public void receive(Object data) {
                if (data instanceof Comment && isAdded()){
                    Comment c = (Comment) data;
                    if (c.reply != null){
                        Comment replayComment = c.reply;
                        Comment target = adapter.findHotListCommentWithId(replayComment.id);
                        if (target == null) {
                            target = adapter.findNewListCommentWithId(replayComment.id);
                        }
                        if (target != null && target.subComments != null){
                            boolean isDeleted =  target.subComments.remove(c);
                            // The count drops only when an element was really removed, so a
                            // repeated delete event leaves subCommentsCount unchanged.
                            if (isDeleted){
                                if (headAndFootadapter != null) {
                                    target.subCommentsCount--;
                                    headAndFootadapter.notifyAdapterDataSetChanged();
                                }
                            }
                        }
                    }
                }
            }
        });
        RxBusUtils.receive(this, RxBusUtils.Tag.BUS_EVENT_QIUSHI_COMMENT_DETIAL_ADD, new RxBusReceiver<Object>() {
            @Override
            public void receive(Object data) {
                if (data instanceof Comment && isAdded()){
                    Comment c = (Comment) data;
                    if (c.reply != null){
                        Comment replayComment = c.reply;
                        Comment target = adapter.findHotListCommentWithId(replayComment.id);
                        if (target == null) {
                            target = adapter.findNewListCommentWithId(replayComment.id);
                        }
                        if (target != null && target.subComments != null){
                            // Inserting at index 0 puts the newest reply first in the parent's
                            // inline reply list.
                            target.subComments.add(0,c);
                            if (headAndFootadapter != null) {
                                target.subCommentsCount++;
                                headAndFootadapter.notifyAdapterDataSetChanged();
                            }
                        }
                    }
                }
            }
        });

        if (emotionHelper != null && isCommentJust()) {
            // Enqueuing of emotion actions is turned on only when the host is
            // VideoImmersionActivity2.
            emotionHelper.setIsActionNeedEnqueue(getContext() instanceof VideoImmersionActivity2);
        }

        if (emptyViewRunnable != null) {
            emptyViewRunnable.run();
        }
    }

    @Override
    protected void reportClickEvent(String target) {
        // Any host other than NewImageViewer is reported as "immersive".
        String pageType = getContext() instanceof NewImageViewer ? "image" : "immersive";
        ClickReportManager.onReportWithBrowseType(pageType, currentArticle, target);
    }

    @Override
    protected float getRatio() {
        if (adapter != null && !adapter.hasCommentsInList()) {//是否有评论，没评论就展示占大部分页面的UI
            return super.getRatio();
        }
        // Example: container 900 px, screen 1920 px minus a 120 px navigation bar gives 1800, so
        // the ratio is 0.5. An unmeasured container (0) or one taller than the usable screen falls
        // back to the base ratio.
        int viewHeight = mListViewContainer.getMeasuredHeight();
        int screenHeight = WindowUtils.getScreenHeight(getActivity()) - WindowUtils.getNavigationBarHeight(getActivity());
        if (viewHeight > 0 && screenHeight > 0 && viewHeight <= screenHeight) {
            return viewHeight * 1.0F / screenHeight;
        } else {
            return super.getRatio();
        }
    }

    @Override
    protected int getSmallestHeight() {
        return getResources().getDimensionPixelOffset(R.dimen.qb_px_100);
    }

    @Override
    protected void loadArticle() {
        // All three providers load at once, so each page already has data when it is first shown.
        normalProvider.load();
        ownerProvider.load();
        friendProvider.load();
    }

    @Override
    protected void resetLoadingStates() {
        normalProvider.resetState();
        ownerProvider.resetState();
        friendProvider.resetState();
    }

    @Override
    public void initHeadView(View rootView) {
    }

    @Override
    public boolean enableMission() {
        return false;
    }
}
