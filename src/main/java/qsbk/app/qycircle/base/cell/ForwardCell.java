/*
 * Binds a forwarded circle post into a list or detail cell: the forwarder's own text on top and,
 * below it, a tappable box that renders the original post with at most one kind of media. onCreate
 * looks up the child views once, and onUpdate, which runs after the base class has bound the
 * shared user parts, fills them from the current circleArticle. The original's media goes to a
 * video player, a GIF player or an image grid, chosen in that order of priority.
 */
package qsbk.app.qycircle.base.cell;

import android.view.View;

import qsbk.app.R;
import qsbk.app.adapter.QiuYouCircleAdapter;
import qsbk.app.business.media.video.CircleListPlayerView;
import qsbk.app.business.share.ShareUtils;
import qsbk.app.common.widget.CircleImageLayout;
import qsbk.app.common.widget.GifVideoPlayerView2;
import qsbk.app.common.widget.qiuyoucircle.BaseUserCell;
import qsbk.app.common.widget.qiuyoucircle.CircleContentView;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.qycircle.detail.CircleArticleActivity;

/**
 * A forwarded circle post: the forwarder's words above a box with the original post, which opens
 * the original when tapped.
 */
public class ForwardCell extends BaseUserCell {

    public CircleContentView contentView;
    public View originalLayout;
    public CircleContentView originalContentView;
    public CircleImageLayout originalImageLayout;
    public CircleListPlayerView originalVideoPlayer;
    public GifVideoPlayerView2 originalgIfVideoPlayerView;

    public ForwardCell(ShareUtils.OnCircleShareStartListener shareStartListener, QiuYouCircleAdapter.OnNeedLoginListener needLoginListener, boolean fromCircleTopic, boolean isDetail) {
        super(shareStartListener, needLoginListener, isDetail);
        // fromCircleTopic is an inherited field, so it is set after the base constructor runs and
        // before any onUpdate reads it.
        this.fromCircleTopic = fromCircleTopic;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_qiuyoucircle_forward;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        contentView = findViewById(R.id.content);
        originalLayout = findViewById(R.id.original_layout);
        originalContentView = findViewById(R.id.original_content);
        originalImageLayout = findViewById(R.id.original_images);
        originalVideoPlayer = findViewById(R.id.original_playerview);
        originalgIfVideoPlayerView = findViewById(R.id.original_gif_player);
    }

    public CircleArticle getOriginCircleArticle() {
        return circleArticle == null ? null : circleArticle.originalCircleArticle;
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // The base update runs first, and a cell with no post bound stops here with its views left
        // as they were.
        CircleArticle article = circleArticle;
        if (article == null) {
            return;
        }
        // Detail screens show the forwarder's whole text, while lists cut it at the base class's
        // line limit.
        contentView.setCutMaxLine(isDetail ? Integer.MAX_VALUE : getContentMaxLine());
        contentView.setCircle(article);
        contentView.setVisibility(article.content == null || article.content.length() == 0 ? View.GONE : View.VISIBLE);

        final CircleArticle original = article.originalCircleArticle;
        // With no original the box is hidden and nothing below runs, so its child views keep
        // whatever they last showed.
        originalLayout.setVisibility(original == null ? View.GONE : View.VISIBLE);
        if (original == null) {
            return;
        }
        originalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures this update's original; a deleted original stays in the
                // list but does not open.
                if (!original.isDelete()) {
                    CircleArticleActivity.launch(getContext(), original, false);
                }
            }
        });
        // The original's text is always cut at the list limit, even on a detail screen.
        originalContentView.setCutMaxLine(getContentMaxLine());
        originalContentView.setCircle(original);
        // Each media flag excludes the ones before it, so at most one media view is visible, and
        // all three visibilities are set on every update.
        boolean video = original.isVideoArticle() && original.video != null;
        originalVideoPlayer.setVisibility(video ? View.VISIBLE : View.GONE);
        if (video) {
            originalVideoPlayer.setCircle(original);
            originalVideoPlayer.updateCircle();
        }
        // The GIF player is used only for exactly one picture that is a GIF; two pictures whose
        // first is a GIF fall through to the image grid.
        boolean gif = !video && original.hasImage() && original.picUrls.size() == 1 && original.picUrls.get(0).isGif();
        originalgIfVideoPlayerView.setVisibility(gif ? View.VISIBLE : View.GONE);
        if (gif) {
            originalgIfVideoPlayerView.circle(original);
        }
        boolean images = !video && !gif && original.hasImage();
        originalImageLayout.setVisibility(images ? View.VISIBLE : View.GONE);
        if (images) {
            originalImageLayout.setCircleArticle(original);
        }
    }
}
