/*
 * Adds a post body to the base card: the text, plus at most one kind of media (a video, a single
 * GIF, or an image grid). onCreate looks up the four body views. onUpdate runs the base binding
 * first, which sets circleArticle, and then shows or hides each body view. The checks are ordered
 * so a video wins over a GIF and a GIF over the image grid. The body views are used without null
 * checks, so the layout must contain all four.
 */
package qsbk.app.common.widget.qiuyoucircle;

import android.view.View;

import qsbk.app.R;
import qsbk.app.adapter.QiuYouCircleAdapter;
import qsbk.app.business.media.video.CircleListPlayerView;
import qsbk.app.business.share.ShareUtils;
import qsbk.app.common.widget.CircleImageLayout;
import qsbk.app.common.widget.GifVideoPlayerView2;
import qsbk.app.model.qycircle.CircleArticle;

/**
 * A circle post card with its own body: text, pictures, a video or a GIF.
 */
public class NormalCell extends BaseUserCell {

    public CircleContentView contentView;
    public CircleImageLayout imageLayout;
    public CircleListPlayerView playerView;
    public GifVideoPlayerView2 gIfVideoPlayerView;

    public NormalCell(ShareUtils.OnCircleShareStartListener shareStartListener, QiuYouCircleAdapter.OnNeedLoginListener needLoginListener) {
        super(shareStartListener, needLoginListener);
    }

    public NormalCell(ShareUtils.OnCircleShareStartListener shareStartListener, QiuYouCircleAdapter.OnNeedLoginListener needLoginListener, boolean fromCircleTopic) {
        // This overload passes no isDetail to the base, which leaves it false, so the card behaves
        // as a list item.
        super(shareStartListener, needLoginListener);
        this.fromCircleTopic = fromCircleTopic;
    }

    public NormalCell(ShareUtils.OnCircleShareStartListener shareStartListener, QiuYouCircleAdapter.OnNeedLoginListener needLoginListener, boolean fromCircleTopic, boolean isDetail) {
        super(shareStartListener, needLoginListener, isDetail);
        this.fromCircleTopic = fromCircleTopic;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cell_qiuyoucircle_normal;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        contentView = findViewById(R.id.content);
        imageLayout = findViewById(R.id.images);
        playerView = findViewById(R.id.playerview);
        gIfVideoPlayerView = findViewById(R.id.gif_player);
    }

    @Override
    public void onUpdate() {
        // The base runs first because it sets circleArticle. When the item is null, both the base
        // and this method return early.
        super.onUpdate();
        CircleArticle article = circleArticle;
        if (article == null) {
            return;
        }
        // The post's own page shows the full text (Integer.MAX_VALUE lines); list cards use
        // getContentMaxLine.
        contentView.setCutMaxLine(isDetail ? Integer.MAX_VALUE : getContentMaxLine());
        contentView.setCircle(article);
        // The text view is hidden when content is null or empty.
        contentView.setVisibility(article.content == null || article.content.length() == 0 ? View.GONE : View.VISIBLE);
        // A video is shown only when the post is flagged as a video and actually carries a video
        // object.
        boolean video = article.isVideoArticle() && article.video != null;
        playerView.setVisibility(video ? View.VISIBLE : View.GONE);
        if (video) {
            playerView.setCircle(article);
            playerView.updateCircle();
        }
        // The GIF player is used only for a non-video post with exactly one picture that is a GIF.
        // Two pictures whose first is a GIF still go to the image grid.
        boolean gif = !video && article.hasImage() && article.picUrls.size() == 1 && article.picUrls.get(0).isGif();
        gIfVideoPlayerView.setVisibility(gif ? View.VISIBLE : View.GONE);
        if (gif) {
            gIfVideoPlayerView.circle(article);
        }
        // Any other post with pictures falls through to the image grid; all three media views are
        // hidden when there are none.
        boolean images = !video && !gif && article.hasImage();
        imageLayout.setVisibility(images ? View.VISIBLE : View.GONE);
        if (images) {
            imageLayout.setCircleArticle(article);
        }
    }
}
