/*
 * Renders the user's own comment on a hot-comment cell as one styled, clickable line. The line
 * starts with a comment icon, then either "评论了：" when the logged-in user wrote the comment or the
 * commenter's name. A coloured comment body follows, plus an optional tappable image marker that
 * opens the image viewer. Opening the image viewer from the article's pictures passes along every
 * image article from the tapped one to the end of the data source.
 */
package qsbk.app.common.widget.qiushi;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.ImageViewer;
import qsbk.app.activity.NewImageViewer;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.widget.BetterImageSpan;
import qsbk.app.common.widget.BetterLinkMovementMethod;
import qsbk.app.common.widget.NoUnderlineClickableSpan;
import qsbk.app.common.widget.VerticalImageSpan;
import qsbk.app.model.me.ParticipateArticle;
import qsbk.app.model.qarticle.Article;
import qsbk.app.utils.CommonCodeUtils;
import qsbk.app.utils.UIHelper;

public class HotCommentCell extends ParticipateCell {

    public HotCommentCell(Activity act, String pageName, ListView listView, ArrayList dataSource, String activityType) {
        super(act, pageName, listView, dataSource, activityType);
    }

    @Override
    protected void initOwnCommentInfo(ParticipateArticle item) {
        TextView ownCommentView = this.ownCommentView;
        // Visibility is set on every bind because list cells are reused, and a recycled view may
        // still show an earlier item's comment.
        int visibility = item.hasOwnComment() ? View.VISIBLE : View.GONE;
        ownCommentView.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(ownCommentView, visibility);

        int secondColorId = UIHelper.isNightTheme() ? R.color.tertiaryText_night : R.color.tertiaryText;
        int primaryColorId = UIHelper.isNightTheme() ? R.color.primaryText_night : R.color.primaryText;
        if(item.hasOwnComment()){
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // The builder is empty, so start is 0 and every span below is measured from the
            // beginning of the text.
            int start=builder.length();
            builder.length();

            //自己的评论用"评论了"代替用户名
            if(QsbkApp.isUserLogin() && TextUtils.equals(item.mOwnComment.user.userId,QsbkApp.getLoginUserInfo().userId)) {
                builder.append("  评论了：");
            }else {
                builder.append("  " + item.mOwnComment.user.userName + "：");
            }
            int userNameEnd = builder.length();

            // The 16dp icon span covers only start..start+1, the first of the two leading spaces,
            // so the icon is drawn in place of that space.
            VerticalImageSpan imageSpan = new VerticalImageSpan(_mContext.getResources().getDrawable(R.drawable.ic_my_hot_comment), UIHelper.dip2px(_mContext, 16.0F), UIHelper.dip2px(_mContext, 16.0F));
            imageSpan.setMargin(0, UIHelper.dip2px(_mContext, 2.0F));
            builder.setSpan(imageSpan, start, start+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The secondary colour runs from 0 to just past "：", so the icon slot and the name or
            // "评论了" prefix share the tertiary text colour.
            builder.setSpan(new ForegroundColorSpan(_mContext.getResources().getColor(secondColorId)), start, userNameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int contentStart = builder.length();
            builder.append(item.mOwnComment.content);
            int end = builder.length();
            builder.setSpan(new ForegroundColorSpan(_mContext.getResources().getColor(primaryColorId)), contentStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // With an image, the literal "[图片]" is covered entirely by a drawable span, so the
            // icon is drawn instead of that text, and "查看图片" follows it.
            if(item.mOwnComment.image != null){
                int imageStart = builder.length();
                builder.append("[图片]");
                int imageEnd = builder.length();
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_comment_pic);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                builder.setSpan(new BetterImageSpan(drawable, 2, UIHelper.dip2px(getContext(), 2.0F)), imageStart, imageEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                builder.append("查看图片");
                int go2ImageViewerEnd = builder.length();
                // The link colour and the click span both cover imageStart..go2ImageViewerEnd, so
                // tapping either the icon or the "查看图片" label opens the viewer.
                builder.setSpan(new ForegroundColorSpan(UIHelper.getTopicLinkColor()), imageStart, go2ImageViewerEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new NoUnderlineClickableSpan(){
                    @Override
                    public void onClick(View widget) {
                        VdsAgent.onClick(this, widget);
                        // The image is stamped with the comment's user id (when there is a user)
                        // and the comment id before the item is posted as a sticky bus event. A
                        // sticky post lets the viewer, which starts afterwards, still receive the
                        // article.
                        if(item.mOwnComment.user!=null){
                            item.mOwnComment.image.localUserId = item.mOwnComment.user.userId;
                        }
                        item.mOwnComment.image.localSourceId = item.mOwnComment.id;
                        RxBusUtils.postSticky(RxBusUtils.Tag.BUS_EVENT_IMAGEVIEWER_EXTRA_ARTICLE,item);
                        ImageViewer.launch(getContext(),item.mOwnComment.image,null,"browse_media_qs_cmt");
                    }
                }, imageStart, go2ImageViewerEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The builder returned by setQiushiLink replaces the local one, so the text set below
            // is that result.
            builder= CommonCodeUtils.setQiushiLink(builder, _mContext,true);
            this.ownCommentView.setText(builder);
            // The link movement method is needed so the clickable spans react to taps on the
            // TextView.
            this.ownCommentView.setMovementMethod(BetterLinkMovementMethod.getInstance());
        }
    }


    @Override
    public void goToImageViewer(View view, Article item, int index) {
        ArrayList<Article> images = new ArrayList<>();
        // Example: with data [A(img), B, C(img, tapped), D(text), E(img)], the list becomes [C,
        // E]. If no entry has the tapped id, the list stays empty, and entries that are not
        // Articles are skipped.
        if(_dataSource!=null && _dataSource.size()>0){//从当前糗事开始，收集有图片的糗事
            boolean findItem = false;
            for(int i=0;i<_dataSource.size();i++){
                Object object = _dataSource.get(i);
                if(object instanceof Article){
                    Article article = (Article) object;
                    if(!TextUtils.isEmpty(article.id)&&article.id.equals(item.id)){//查找开始
                        findItem = true;
                    }
                    if(findItem&&article.isImageArticle()){
                        images.add(article);
                    }
                }
            }
        }
        // The viewer gets the image layout's image locations and its visible on-screen rect, along
        // with the tapped item, its index and the collected list.
        NewImageViewer.launchLocalList(view.getContext(), qiushiImageLayout.getImageLocations(),new Rect[]{UIHelper.getViewVisibleRect(qiushiImageLayout)}
                ,item,index,images);
    }
}
