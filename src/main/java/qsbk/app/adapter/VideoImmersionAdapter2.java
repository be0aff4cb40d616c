/*
 * RecyclerView adapter for an immersive feed that mixes articles, several kinds of ads and circle
 * articles in one list. getItemViewType maps each item's class to a view type, onCreateViewHolder
 * builds the matching cell and returns its holder, and onBindViewHolder binds the item at that
 * position. Binding also passes the top inset stored by setCellTopPadding and gives article cells
 * the article that follows them. Attach and detach events go to the holders, and stable ids come
 * from article ids or ad titles.
 */
package qsbk.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import qsbk.app.ad.feedsad.AdItemData;
import qsbk.app.ad.feedsad.BaseVideoAdItemData;
import qsbk.app.ad.feedsad.gdtad.GdtAdItemData2;
import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.common.widget.video.VideoImmersionBaseCell;
import qsbk.app.common.widget.video.immersion2.AdGdt2ImmersionCell2;
import qsbk.app.common.widget.video.immersion2.AdImageImmersionCell2;
import qsbk.app.common.widget.video.immersion2.AdVideoImmersionCell2;
import qsbk.app.common.widget.video.immersion2.CircleImmersionCell;
import qsbk.app.common.widget.video.immersion2.OnImmersionHostListener;
import qsbk.app.common.widget.video.immersion2.VideoImmersionCell2;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qycircle.CircleArticle;

public class VideoImmersionAdapter2 extends RecyclerView.Adapter<BaseRecyclerCell.CellViewHoler>{
    public static final String TAG = "qsbk.video";
    /**
     * Shared with the caller by reference, and every lookup reads it live, so the caller must
     * notify this adapter after changing it.
     */
    List<Object> mDataSource;
    OnImmersionHostListener immersionListener;

    private static final int VIEW_TYPE_ARTICLE = 0;
    private static final int VIEW_TYPE_AD_GDT2 = 1;
    private static final int VIEW_TYPE_AD_UNIVERSAL = 2;
    private static final int VIEW_TYPE_AD_VIDEO = 3;
    private static final int VIEW_TYPE_CIRCLE_ARTICLE = 4;
    /**
     * Items of no known class get this type and are shown as an EmptyHolder.
     */
    private static final int VIEW_TYPE_UNKOW = -1;


    public VideoImmersionAdapter2(List<Object> dataSoruce, OnImmersionHostListener listener){
        this.mDataSource = dataSoruce;
        this.immersionListener = listener;
        // RecyclerView accepts this call only before observers are registered, so it is made in
        // the constructor, and getItemId must give each item the same id across changes.
        setHasStableIds(true);
    }

    @Override
    public void onViewDetachedFromWindow(BaseRecyclerCell.CellViewHoler holder) {
        super.onViewDetachedFromWindow(holder);

        if (holder != null){
            // Lets the cell react when its view leaves the window, matched by the attach callback
            // below.
            holder.onDetachToWindow();
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerCell.CellViewHoler holder) {
        super.onViewAttachedToWindow(holder);
        if (holder != null){
            holder.onAttachToWindow();
        }
    }

    @Override
    public BaseRecyclerCell.CellViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case VIEW_TYPE_ARTICLE:{
                LogUtils.i(TAG, "onCreateViewHolder VIEW_TYPE_ARTICLE");
                VideoImmersionCell2 cell2 = new VideoImmersionCell2(immersionListener);
                // The cell is built with position 0 and no data only to inflate its view, and the
                // real item arrives later in onBindViewHolder.
                cell2.performCreate(0, parent, null);
                return cell2.getViewHoler();
            }

            case VIEW_TYPE_AD_VIDEO:{
                LogUtils.i(TAG, "onCreateViewHolder VIEW_TYPE_AD_VIDEO");
                AdVideoImmersionCell2 cell2 = new AdVideoImmersionCell2(immersionListener);
                cell2.performCreate(0, parent, null);
                return cell2.getViewHoler();
            }
            case VIEW_TYPE_AD_GDT2: {
                LogUtils.i(TAG, "onCreateViewHolder VIEW_TYPE_AD");
                AdGdt2ImmersionCell2 cell2 = new AdGdt2ImmersionCell2(immersionListener);
                cell2.performCreate(0, parent, null);
                return cell2.getViewHoler();
            }
            case VIEW_TYPE_AD_UNIVERSAL:{
                LogUtils.i(TAG, "onCreateViewHolder VIEW_TYPE_AD_UNIVERSAL");
                AdImageImmersionCell2 cell2 = new AdImageImmersionCell2(immersionListener);
                cell2.performCreate(0, parent, null);
                return cell2.getViewHoler();
            }

            case VIEW_TYPE_CIRCLE_ARTICLE:{
                CircleImmersionCell cell2 = new CircleImmersionCell(immersionListener);
                cell2.performCreate(0, parent, null);
                return cell2.getViewHoler();
            }
            default:
                // Unknown types get a blank view so the RecyclerView never receives a null holder.
                return new EmptyHolder(parent);
        }
    }

    /**
     * Stays 0 until setCellTopPadding is called, and a new value reaches only cells bound after
     * that.
     */
    int statusBarHeight;
    @Override
    public void onBindViewHolder(BaseRecyclerCell.CellViewHoler holder, int position) {
        // A position beyond the list leaves the holder unbound instead of throwing.
        if (mDataSource.size() > position) {
            holder.bind(position, mDataSource.get(position));

            if (holder.cell instanceof  VideoImmersionBaseCell){
                ((VideoImmersionBaseCell)holder.cell).setSystemInsetTop(statusBarHeight);

                if (holder.cell instanceof VideoImmersionCell2){
                    // For example, an article cell at position 3 gets item 4 as its next article
                    // when item 4 is an Article, and gets null when item 4 is an ad or the list
                    // ends at 3.
                    if (mDataSource.size() > position + 1
                            && mDataSource.get(position+1) instanceof Article){
                        ((VideoImmersionCell2)holder.cell).setNextArticle((Article) mDataSource.get(position + 1));
                    } else {
                        ((VideoImmersionCell2)holder.cell).setNextArticle(null);
                    }
                } else if (holder.cell instanceof CircleImmersionCell){

                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The first matching instanceof test wins, so the order of these checks decides the type
        // of any item that is an instance of more than one of these classes.
        Object obj = getItem(position);
        if (obj instanceof Article){
            return VIEW_TYPE_ARTICLE;
        } else if (obj instanceof GdtAdItemData2){
            return VIEW_TYPE_AD_GDT2;
        } else if (obj instanceof BaseVideoAdItemData){
            return VIEW_TYPE_AD_VIDEO;
        } else if (obj instanceof AdItemData){
            return VIEW_TYPE_AD_UNIVERSAL;
        } else if (obj instanceof CircleArticle){
            return VIEW_TYPE_CIRCLE_ARTICLE;
        }

        return VIEW_TYPE_UNKOW;
    }

    public Object getItem(int position){
       return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Articles and circle articles use their id's String hash widened to long, ads use their
        // title's hash, and an ad with no title or an unknown item gets -1.
        Object obj = getItem(position);
        if (obj instanceof Article){
            return ((Article)obj).id.hashCode();
        } else if(obj instanceof AdItemData){
            String ad = ((AdItemData)obj).getTitle();
            return ad == null ? -1 : ad.hashCode();
        } else if(obj instanceof CircleArticle){
            return ((CircleArticle)obj).id.hashCode();
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return mDataSource.size();
    }

    public void setCellTopPadding(int top) {
        statusBarHeight = top;
    }

    /**
     * Holder with no cell and an empty View, used for items of unknown type.
     */
    class EmptyHolder extends BaseRecyclerCell.CellViewHoler{
        public EmptyHolder(ViewGroup vp) {
            super(null, new View(vp.getContext()));
        }
    }
}
