/*
 * Drives a RecyclerView of circle comments by keeping separate lists for the newest, hot,
 * poster-only, friend and pinned "current" comments, then flattening them into the adapter's datas
 * list. Mutators such as addComment, deleteComment, setHotList and setCurTopComment only edit the
 * backing lists and counters, and notifyAdapterDataSetChanged rebuilds datas as current-top block,
 * hot block, normal header and the active tab's list. Rows are told apart by the class of each
 * datas entry, and each view carries its cell object in its tag so binding can reuse it. Tab
 * clicks on the normal header change currentselection and rebuild datas from the chosen list,
 * while isDetial switches comment rows to the detail cell layout.
 */
package qsbk.app.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import qsbk.app.R
import qsbk.app.ad.feedsad.AdItemData
import qsbk.app.ad.feedsad.gdtad.GdtAdItemData2
import qsbk.app.adapter.base.BaseRecycleViewAdapter
import qsbk.app.adapter.base.BaseViewHolder
import qsbk.app.common.widget.listener.CircleCommentDetailClickListener
import qsbk.app.common.widget.qiushi.QiushiCommentAdCell
import qsbk.app.common.widget.qiushi.QiushiCommentDetialDivideCell
import qsbk.app.common.widget.qiushi.QiushiCommentGDTAdCell
import qsbk.app.model.common.CommentTab
import qsbk.app.model.common.CommentTabBean
import qsbk.app.model.common.QbBean
import qsbk.app.model.qarticle.CommentDetialDividBean
import qsbk.app.model.qycircle.CircleArticle
import qsbk.app.model.qycircle.CircleComment
import qsbk.app.qarticle.detail.SingleArticleAdapter
import qsbk.app.qycircle.base.cell.CircleCommentCell
import qsbk.app.qycircle.base.cell.CircleCommentDetailCell
import qsbk.app.qycircle.detail.adapter.CircleCommentAdapter

/**
 * The constructor list becomes datas and is the only thing RecyclerView reads; the typed lists
 * below are the source it is rebuilt from.
 */
class CircleCommentRecyclerAdapter(dataSource:ArrayList<Any>, mContext: Context, listener: CircleCommentAdapter.OnCommentOperationListener) : BaseRecycleViewAdapter<Any>(mContext, dataSource,false) {

    /**
     * Comments under the default tab; in detail mode a CommentDetialDividBean may sit at index 0,
     * which addComment and deleteComment account for.
     */
    var listNew:MutableList<Any> = ArrayList()
    /**
     * Either empty or exactly [curTopSelectionBean, comment], as filled by setCurTopComment;
     * refreshNormalList only uses it when it holds more than the header.
     */
    var listCurTop:MutableList<Any> = ArrayList()
    /**
     * After a first-page setHotList, index 0 is a CommentHotSelectionBean header, so real hot
     * items start at index 1 and the shown count subtracts one.
     */
    var listHot:MutableList<Any> = ArrayList<Any>()
    /**
     * Holds one of the OnTabSelectListener values (1 normal, 2 owner, 3 friend) and picks which
     * list getCurrentSelectedList returns.
     */
    var currentselection:Int = OnTabSelectListener.isNormal()
    var listHoster:MutableList<Any> = ArrayList<Any>()
    var listFriend:MutableList<Any> = ArrayList<Any>()
    internal var mOnCommentDetailClickListener:CircleCommentDetailClickListener? = null
    var isInAudio=false
    internal var onTabSelectListener:OnTabSelectListener? = null
    var currentArticle:CircleArticle? = null

    /**
     * Chooses CircleCommentDetailCell over CircleCommentCell for comment rows and stops the normal
     * header from being added.
     */
    var isDetial:Boolean=false
    internal var mOnCommentClickListener: CircleCommentAdapter.OnCommentOperationListener? = listener

    private var mOnMoreClickListener: SingleArticleAdapter.OnMoreClickListener? = null
    var mCommentId:String? = null
    /**
     * Empties the backing lists and datas only; counters, currentselection, _topComment and
     * hasUpdateTopComment keep their values.
     */
    fun clearAll() {
        listNew.clear()
        listCurTop.clear()
        listFriend.clear()
        listHoster.clear()
        listHot.clear()
        datas.clear()
    }

    fun setCommentId(id: String) {
        this.mCommentId = id
    }
    private var _article:CircleArticle? = null

    /**
     * Views are created with position 0 and a blank CircleComment as placeholder data; the real
     * item is bound later in onUpdateView.
     */
    override fun onCreateView(viewGroup: ViewGroup, viewType: Int): View {

        // Because CURREN_NEW, CURREN_HOSTER and CURREN_FRIEND equal CUR_TOP_SELECTION,
        // HOT_SELECTION and NORMAL_SELECTION (1, 2, 3), all three header types inflate
        // listitem_comment_section here.
        if (viewType == CURREN_NEW || viewType == CURREN_HOSTER || viewType == CURREN_FRIEND) {
            val headView = LayoutInflater.from(context).inflate(R.layout.listitem_comment_section,viewGroup,false)
            return headView;
        }

        if (viewType == NORMAL_HOT_CHECKOUT_SELECTION) {
            val headView = QiushiCommentDetialDivideCell();
            headView.performCreate(0,viewGroup,null)
            return headView.cellView;
        }

        if (viewType == NORMAL_AD) {
            val cell = QiushiCommentAdCell()
            cell.performCreate(0,viewGroup,null)
            return cell.cellView
        }
        if (viewType == NORMAL_GDT) {
            val cell = QiushiCommentGDTAdCell()
            cell.performCreate(0,viewGroup,null)
            return cell.cellView
        }
        // Every remaining view type, including COMMENT (0), gets a comment cell.
        if (isDetial) {
            return handleCommentDetialCell(0, viewGroup, CircleComment());
        } else {
            return handleCommentCell(0, null, viewGroup, CircleComment());
        }
    }

    /**
     * Each branch recovers the cell from the view's tag, so the view type here must match the one
     * used when the view was created or the cast fails.
     */
    override fun onUpdateView(baseViewHolder: BaseViewHolder, position: Int) {
        val itemViewType : Int = getItemViewType(position)
        val data = datas.get(position);
        if (itemViewType == HOT_SELECTION || itemViewType == CUR_TOP_SELECTION || itemViewType == CURREN_NEW || itemViewType == CURREN_FRIEND || itemViewType == CURREN_HOSTER) {
            initSelectionView(SelectionViewHolder(baseViewHolder.itemView, context),
                    baseViewHolder.itemView, data,position);
        } else if (itemViewType == NORMAL_HOT_CHECKOUT_SELECTION) {
            val tag = baseViewHolder.itemView.tag;
            val cell = tag as QiushiCommentDetialDivideCell
            cell.performUpdate(position,(baseViewHolder.itemView as? ViewGroup),data);
        } else if (itemViewType == NORMAL_AD) {
            val view = baseViewHolder.itemView;
            val tag = view.tag;
            val cell = tag as QiushiCommentAdCell
            cell.performUpdate(position,baseViewHolder.itemView as? ViewGroup,data)
        } else if (itemViewType == NORMAL_GDT) {
            val view = baseViewHolder.itemView;
            val tag = view.tag;
            val cell = tag as QiushiCommentGDTAdCell
            cell.performUpdate(position,baseViewHolder.itemView as? ViewGroup,data)
        } else {
            if (isDetial) {
                updateCommentDetialCell(position, baseViewHolder, data)
            } else {
                updateCommentCell(position, baseViewHolder, data)
            }
        }
    }

    /**
     * The divider shows only when the previous row is a comment or an ad; for example a comment at
     * position 5 right after the normal header at 4 hides it.
     */
    private fun updateCommentCell(position : Int, viewHolder : BaseViewHolder, any: Any?) {
        val comment = any as CircleComment;
        val cell = viewHolder.itemView.tag as CircleCommentCell
        cell.divider.visibility = View.VISIBLE
        var showLine : Boolean = position != 0 && (datas.get(position - 1) is CircleComment || datas.get(position - 1) is AdItemData)
        if (!showLine) {
            cell.divider.visibility = View.GONE
        }
        // isUnderSelectableSection is true only when the nearest non-comment row above is the
        // normal header; a comment after an ad row gets NORMAL_AD instead and counts as not
        // selectable.
        cell.selectionType = getCurSelectionType()
        cell.isUnderSelectableSection = getCurrentSelectionFromPos(position) == NORMAL_SELECTION
        cell.performUpdate(position,viewHolder!!.itemView as? ViewGroup,any)
    }

    /**
     * Binds a detail row and sends long presses on the row, its content layout and its text to
     * onCommentLongClick; each handler returns true so the press is consumed.
     */
    private fun updateCommentDetialCell(position : Int, viewHolder : BaseViewHolder, any: Any?) {
        val cmt = any as CircleComment;
        val cell = viewHolder.itemView.tag as CircleCommentDetailCell
        cell.performUpdate(position,viewHolder!!.itemView as? ViewGroup,cmt)
        // Stores the comment under R.id.comment so code holding only the view can read which
        // comment it shows.
        viewHolder.itemView.setTag(R.id.comment,cmt)
        viewHolder.itemView.setOnLongClickListener listener@{v ->
            if (mOnCommentClickListener != null) {
                mOnCommentClickListener!!.onCommentLongClick(cell.cellView, cmt, position)
            }
            return@listener true
        }

        cell.contentLayout.setOnLongClickListener listener@{v ->
            if (mOnCommentClickListener != null) {
                mOnCommentClickListener!!.onCommentLongClick(cell.cellView, cmt, position)
            }
            return@listener true
        }
        cell.content.setOnLongClickListener listener@{v ->
            if (mOnCommentClickListener != null) {
                mOnCommentClickListener!!.onCommentLongClick(cell.cellView, cmt, position)
            }
            return@listener true
        }
        // A comment that is first or follows a non-comment row starts its section, so its divider
        // is hidden.
        if (position == 0 || getItem(position - 1) !is CircleComment) {
            //上个元素不是评论，不显示分割线，属于评论区开始元素
            cell.divider.visibility = View.GONE
        }
    }

    /**
     * The detail cell is built with the current mCommentId and article, so setCommentId and
     * setArticle must be called before rows are created to take effect.
     */
    private fun handleCommentDetialCell(position: Int, parent: ViewGroup?, data:Any):View {
        var cmt = data as? CircleComment;
        val cell = CircleCommentDetailCell(mCommentId,_article,mOnCommentClickListener,HashMap<String,Boolean>());
        cell.performCreate(position,parent,cmt)
        cell.isInAudio = isInAudio
        cell.cellView.tag = cell
        return cell.cellView
    }

    /**
     * Builds a list-mode comment cell, passing the article, listeners and current tab type at
     * creation time.
     */
    private fun handleCommentCell(position: Int, convertView : View?, parent:ViewGroup?, data: Any?):View {
        var commentView : View? = null

        // Stays an empty string unless the article's hot comment has hotCommentType 1, in which
        // case its id is passed to the cell.
        var hoster_hot_id: String? = ""
        val article = currentArticle
        val hotComment = article?.hotComment
        if (hotComment != null && hotComment.hotCommentType == 1) {
            hoster_hot_id = article?.hotComment?.id
        }
        var cell = CircleCommentCell(currentArticle,mOnCommentClickListener,hoster_hot_id,getCurSelectionType(), HashMap<String,Boolean>(),mOnCommentDetailClickListener)
        cell.isInAudio = isInAudio
        cell.performCreate(position,parent,data)
        commentView = cell.itemView
        return commentView!!

    }

    /**
     * Sets the poster comment count shown in the owner tab; addHosterComment(cmt) also raises it
     * by one.
     */
    public fun setOwnerCount(count : Int) {
        hostCount = count
    }

    /**
     * Looks up the three tab labels and the divider in the section header layout; a missing id
     * makes the cast throw when the holder is built.
     */
    class SelectionViewHolder(itemView: View, context : Context) : BaseViewHolder(context, itemView){
        var title : TextView
        var subTitle : TextView
        var friendTitle: TextView
        var dividView : View
        init {
            title = itemView.findViewById(R.id.title) as TextView
            subTitle = itemView.findViewById(R.id.sub_title) as TextView
            friendTitle = itemView.findViewById(R.id.friend_title_id) as TextView
            dividView = itemView.findViewById(R.id.divider) as View
        }
    }

    /**
     * Marker types: getItemViewType and initSelectionView identify header rows only by these
     * classes, never by fields.
     */
    class CommentCurTopSelectionBean: QbBean() {

    }

    class CommentHotSelectionBean: QbBean() {

    }

    class CommentNormalSelectionBean: QbBean(){

    }

    /**
     * Every visibility is reset first because header views are recycled between the current, hot
     * and normal headers.
     */
    private fun initSelectionView(holder : SelectionViewHolder, convertView : View, data: Any?, pos : Int) {
        holder.title.visibility = View.GONE;
        holder.subTitle.visibility = View.GONE;
        holder.friendTitle.visibility = View.GONE;
        holder.dividView.visibility = View.VISIBLE
        if (data is CommentCurTopSelectionBean) {
            holder.title.visibility = View.VISIBLE;
            holder.title.setText("当前评论");
            holder.title.setSelected(true);
            holder.title.setOnClickListener(null);
        } else if (data is CommentHotSelectionBean){
            holder.title.visibility = View.VISIBLE;
            // Subtracts the header entry at index 0; if more than three items remain and index 4
            // holds an ad, that ad is not counted, e.g. [header, c1, c2, c3, ad, c4] gives 5 - 1 =
            // 4.
            var hottopicCount = listHot.size - 1;
            // 处理热门评论列表里面有广告的情况
            if (hottopicCount > 3 && listHot.get(4) is AdItemData) {
                hottopicCount -= 1;
            }
            holder.title.setText(String.format("热门评论 %d",hottopicCount));
            holder.title.setSelected(true);
            holder.title.setOnClickListener(null);
        } else {
            // Each tab label shows only when its backing list has items; the newest and poster
            // counts come from the counters, the friend count from the list size.
            holder.title.visibility = if (listNew.size > 0)  View.VISIBLE else View.GONE
            holder.title.setText(String.format("最新评论 %d", allCountExcludeSubComment));
            holder.subTitle.visibility = if (listHoster.size > 0) View.VISIBLE else View.GONE
            holder.subTitle.setText(String.format("楼主评论 %d", hostCount));
            holder.friendTitle.visibility = if (listFriend.size > 0) View.VISIBLE else View.GONE
            holder.friendTitle.setText(String.format("好友评论 %d", listFriend.size))

            holder.friendTitle.setSelected(getCurSelectionType() == OnTabSelectListener.isFriend());
            holder.title.setSelected(getCurSelectionType() == OnTabSelectListener.isNormal());
            holder.subTitle.setSelected(getCurSelectionType() == OnTabSelectListener.isOwner());

            // Each tab reacts only when it is not already selected: it stores the new type, tells
            // onTabSelectListener and rebuilds datas from the chosen list.
            holder.title.setOnClickListener(object: View.OnClickListener{
                override fun onClick(view: View?) {
                    if (currentselection != OnTabSelectListener.isNormal()) {
                        currentselection = OnTabSelectListener.isNormal();
                        if (onTabSelectListener != null) {
                            onTabSelectListener?.onTabChange(OnTabSelectListener.isNormal())
                        }
                        checkout();
                    }
                }
            })
            holder.subTitle.setOnClickListener(object: View.OnClickListener{
                override fun onClick(view: View?) {
                    if (currentselection != OnTabSelectListener.isOwner())  {
                        currentselection = OnTabSelectListener.isOwner();
                        if (onTabSelectListener != null) {
                            onTabSelectListener?.onTabChange(OnTabSelectListener.isOwner())
                        }
                        checkout();
                    }
                }
            })
            holder.friendTitle.setOnClickListener(object: View.OnClickListener{
                override fun onClick(view: View?) {
                    if (currentselection != OnTabSelectListener.isFriend()) {
                        currentselection = OnTabSelectListener.isFriend();
                        if (onTabSelectListener!= null) {
                            onTabSelectListener?.onTabChange(OnTabSelectListener.isFriend())
                        }
                        checkout();
                    }
                }
            })
        }
        // The header at the very top of the list hides its divider.
        if (pos == 0) {
            holder.dividView.visibility = View.GONE
        }
    }

    /**
     * Row type comes from the class of the datas entry; any class not matched here falls through
     * to COMMENT and is bound as a CircleComment.
     */
    override fun getItemViewType(pos: Int): Int {
        val data = datas.get(pos);
        if (data is CommentCurTopSelectionBean) {
            return CUR_TOP_SELECTION
        } else if (data is CommentHotSelectionBean) {
            return HOT_SELECTION;
        } else if (data is CommentNormalSelectionBean) {
            return NORMAL_SELECTION
        }
        if (data is CommentDetialDividBean) {
            return NORMAL_HOT_CHECKOUT_SELECTION;
        } else if (data is GdtAdItemData2){
            return NORMAL_GDT
        } else if (data is AdItemData) {
            return NORMAL_AD
        }
        return COMMENT
    }

    /**
     * Row types are 0 to 6; the CURREN_* values are only compared in onCreateView and share the
     * numbers 1 to 3 with the section types.
     */
    companion object {
        private const val CUR_TOP_SELECTION: Int = 1;
        private const val HOT_SELECTION:Int = 2;
        private const val NORMAL_SELECTION:Int = 3
        private const val NORMAL_HOT_CHECKOUT_SELECTION:Int = 4
        private const val NORMAL_AD = 5
        private const val NORMAL_GDT = 6
        private const val CURREN_NEW = 1;
        private const val CURREN_HOSTER = 2;
        private const val CURREN_FRIEND = 3;
        private const val COMMENT = 0;
    }
    /**
     * Single shared header instances that are added to listCurTop and datas on every rebuild.
     */
    var curTopSelectionBean: CommentCurTopSelectionBean = CommentCurTopSelectionBean()
    @Volatile
    var curTopSelections: CommentTabBean = CommentTabBean()
    @Volatile
    var hotSelections: CommentTabBean = CommentTabBean()
    @Volatile
    var normalSelections: CommentTabBean = CommentTabBean()
    var normalSelectionBean : CommentNormalSelectionBean = CommentNormalSelectionBean();

    /**
     * Named entry point for tab changes; it runs the full rebuild rather than a plain notify.
     */
    private fun checkout() {
        notifyAdapterDataSetChanged()
    }

    /**
     * Counters shown in tab titles; addComment and deleteComment keep allCount and
     * allCountExcludeSubComment in step, while hostCount changes only through setOwnerCount and
     * addHosterComment(cmt).
     */
    var hostCount:Int = 0;
    var allCount : Int = 0;
    var allCountExcludeSubComment : Int = 0;
    /**
     * Makes updateCurTopComment run its search once; clearAll does not reset it.
     */
    var hasUpdateTopComment: Boolean = false

    /**
     * Returns the index of the normal header so the hot block is inserted before it; when there is
     * no header it returns 0 and the hot block goes first.
     */
    private fun findHotIndex() : Int {
        var index : Int = 0;
        for (data in datas) {
            if (data is CommentNormalSelectionBean) {
                return index;
            }
            index++
        }
        return 0;
    }

    fun getCurSelectionType() : Int {
        return currentselection;
    }

    /**
     * Linear search of listHot skipping non-comment entries; returns the first id match or null.
     */
    fun findHotListCommentWithId(id: String):CircleComment? {
        for (item in listHot) {
            if (item is CircleComment) {
                if (id.equals(item.id)) {
                    return item;
                }
            }
        }
        return null
    }

    /**
     * Same search over listNew only.
     */
    fun findNewListCommentWithId(id: String):CircleComment? {
        for (item in listNew) {
            if (item is CircleComment) {
                if (id.equals(item.id)) {
                    return item;
                }
            }
        }
        return null
    }

    private var _topComment : CircleComment? = null
    /**
     * Uses the plain notifyDataSetChanged, so datas is not rebuilt from the lists here.
     */
    fun setArticle(article : CircleArticle) {
        currentArticle = article
        this._article = article
        allCount = article.commentCount
        notifyDataSetChanged()
    }

    /**
     * A non-comment argument still fills listCurTop but does not replace _topComment; null leaves
     * both untouched.
     */
    fun setCurTopComment(any: Any?) {
        if (any is CircleComment) {
            _topComment = any
        }
        if (any == null) {
            return
        }
        listCurTop.clear()
        listCurTop.add(curTopSelectionBean)
        listCurTop.add(any!!);
    }

    /**
     * Appends a page without touching counters; datas changes only on the next
     * notifyAdapterDataSetChanged.
     */
    fun addNewList(list:List<Any>) {
        listNew.addAll(list);
    }

    fun setNewList(list:List<Any>) {
        listNew.clear()
        listNew.addAll(list)
    }

    /**
     * Rebuild order: resolve the top comment against listNew, flatten the lists into datas, record
     * header indexes, then notify. Exceptions from either block are discarded, and a failure in
     * the first block does not stop the rebuild.
     */
    override fun notifyAdapterDataSetChanged() {
        try {
            updateCurTopComment()
        } catch (ex : Exception) {

        }

        try {
            refreshNormalList()
            getSelectionInfo()
        } catch (ex : Exception){

        }
        super.notifyDataSetChanged()
    }

    /**
     * Walks datas and records a tab set for each header it meets; it stops at the normal header,
     * so only headers placed before it are recorded. The two fixed tabs get -1 as their last
     * argument and the normal tabs get their selection type.
     */
    private fun getSelectionInfo() {
        var index = 0
        for(data in datas) {
            if (data is CommentCurTopSelectionBean) {
                curTopSelections.clear()
                curTopSelections?.add(CommentTab("当前评论",true,-1));
                curTopSelections.index = index
            } else if (data is CommentHotSelectionBean) {
                hotSelections?.clear()
                var hottopicCount = listHot.size - 1;
                // 处理热门评论列表里面有广告的情况
                if (hottopicCount > 3 && listHot.get(4) is AdItemData) {
                    hottopicCount -= 1;
                }
                val tab = CommentTab(String.format("热门评论 %d",hottopicCount),true,-1)
                hotSelections?.add(tab)
                hotSelections.index = index
            } else if (data is CommentNormalSelectionBean) {
                normalSelections?.clear()
                // The newest tab is always present; the poster tab needs hostCount above 0 and the
                // friend tab a non-empty listFriend, so the tab set holds one to three entries.
                var tab = CommentTab(String.format("最新评论 %d",allCountExcludeSubComment),getCurSelectionType() == OnTabSelectListener.isNormal(),OnTabSelectListener.isNormal())
                normalSelections?.add(tab);
                if (hostCount > 0) {
                    tab = CommentTab(String.format("楼主评论 %d", hostCount), getCurSelectionType() == OnTabSelectListener.isOwner(), OnTabSelectListener.isOwner())
                    normalSelections?.add(tab);
                }
                if (listFriend.size > 0) {
                    tab = CommentTab(String.format("好友评论 %d", listFriend.size), getCurSelectionType() == OnTabSelectListener.isFriend(), OnTabSelectListener.isFriend())
                    normalSelections?.add(tab);
                }
                normalSelections.index = index
                break
            }
            index++
        }
    }

    /**
     * These three tests compare currentselection with the OnTabSelectListener values.
     */
    fun isOwnerPage() : Boolean {
        return currentselection == OnTabSelectListener.isOwner();
    }

    fun isFriendPage() : Boolean {
        return currentselection == OnTabSelectListener.isFriend();
    }

    /**
     * Finds the pinned comment in the loaded newest list so the pinned row shows the list's own
     * instance; if the id matches a sub comment, the parent comment is pinned instead.
     */
    private fun updateCurTopComment() {
        if (this._topComment != null && !hasUpdateTopComment) {
            for(item in listNew) {
                if (item is CircleComment) {
                    if (!TextUtils.isEmpty(item.id) && (item.id).equals(_topComment?.id)) {
                        setCurTopComment(item)
                        hasUpdateTopComment = true
                        break;
                    }
                    val subComments = item.subComments
                    if (subComments != null && subComments.size > 0) {
                        for (subCmt in subComments) {
                            if (!TextUtils.isEmpty(subCmt.id) && (subCmt.id).equals(_topComment?.id)) {
                                setCurTopComment(item)
                                hasUpdateTopComment = true
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    fun isNormalPage() : Boolean {
        return currentselection == OnTabSelectListener.isNormal();
    }

    /**
     * Only CircleComment entries count, so headers, ads and divider beans alone give false; with
     * no comments it falls back to whether a top comment was set.
     */
    fun hasCommentsInList() : Boolean {
        for (item in listNew) {
            if (item is CircleComment) {
                return true;
            }
        }
        for (item in listHot) {
            if (item is CircleComment) {
                return true;
            }
        }
        for (item in listHoster) {
            if (item is CircleComment) {
                return true;
            }
        }
        for (item in listFriend) {
            if (item is CircleComment) {
                return true;
            }
        }
        return _topComment != null;
    }

    /**
     * Builds datas, e.g. [curTopHeader, top, hotHeader, h1, h2, normalHeader, n1, n2]; the hot
     * block is inserted before the normal header, and the current-top block is prepended last so
     * it ends at index 0.
     */
    private fun refreshNormalList() {
        datas.clear()
        if (!datas.contains(normalSelectionBean) && listNew.size > 0) {
            if (!isDetial) {
                datas.add(normalSelectionBean)
            }
        }
        // Size 1 would be only the hot header, so a block without items is left out.
        if (listHot.size > 1) {
            datas.addAll(findHotIndex(), listHot);
        }
        // Only the active tab's list is shown below the header.
        datas.addAll(getCurrentSelectedList())
        if (listCurTop.size > 1) {
            datas.addAll(0, listCurTop);
        }
    }

    /**
     * An empty list is ignored and the existing poster comments are kept; otherwise the list is
     * replaced.
     */
    fun setHosterList(list: List<Any>) {
        if (list.size == 0) {
            return;
        }
        listHoster.clear()
        listHoster.addAll(list)
    }

    /**
     * Appends a page of poster comments without changing hostCount.
     */
    fun addHosterComment(list: List<Any>) {
        if (list.size == 0) {
            return;
        }
        listHoster.addAll(list)
    }

    /**
     * A new poster comment goes to the top and raises hostCount, which also makes the owner tab
     * appear in getSelectionInfo.
     */
    fun addHosterComment(cmt: CircleComment) {
        listHoster.add(0,cmt)
        hostCount += 1
    }

    /**
     * Unlike findHotIndex, returns -1 when datas has no normal header.
     */
    fun findNormalSelectionIndex():Int {
        var index = 0;
        for (item in datas) {
            if (item is CommentNormalSelectionBean){
                return index
            }
            index++
        }
        return -1
    }

    /**
     * Removes the first id match from listNew, listHoster and listHot; both comment counters drop
     * only when it was found in listNew.
     */
    fun deleteComment(cmt: CircleComment?) {
        if (cmt == null) {
            return
        }
        var deleteItem: Any? = null
        for (item in listNew) {
            if (item is CircleComment && item.id != null && item.id == cmt.id) {
                deleteItem = item
                break;
            }
        }
        if (deleteItem != null) {
            listNew.remove(deleteItem)
            allCount--
            allCountExcludeSubComment--
            deleteItem = null
        }
        for (item in listHoster) {
            if (item is CircleComment && item.id != null && item.id == cmt.id) {
                deleteItem = item
                break;
            }
        }
        if (deleteItem != null) {
            listHoster.remove(deleteItem);
            deleteItem = null
        }
        for (item in listHot) {
            if (item is CircleComment && item.id != null && item.id == cmt.id) {
                deleteItem = item
                break;
            }
        }
        if (deleteItem != null) {
            listHot.remove(deleteItem);
        }
        // In detail mode, a divider left alone in listNew is removed so no empty section is shown.
        if (this.isDetial && listNew.size == 1 && listNew.get(0) is CommentDetialDividBean) {
            listNew.removeAt(0)
        }
    }

    /**
     * With addInHead false the comment is appended to the end of listNew in both branches, and
     * both counters rise by one.
     */
    fun addComment(cmt: CircleComment,addInHead:Boolean) {
        if (addInHead) {
            addComment(cmt);
        } else {
            if (this.isDetial && listNew.size > 0 && listNew.get(0) is CommentDetialDividBean) {
                listNew.add(cmt)
            } else {
                listNew.add(cmt)
            }
            allCount++
            allCountExcludeSubComment++;
        }
    }

    /**
     * Outside detail mode listNew is unchanged but the counters still rise. In detail mode without
     * a leading divider the two inserts at 0 give [dividBean, cmt, ...], so the divider stays
     * first.
     */
    fun addCommentInDetial(cmt: CircleComment, dividBean: CommentDetialDividBean) {
        if (this.isDetial) {
            if (listNew.size > 0 && listNew.get(0) is CommentDetialDividBean) {
            listNew.add(1,cmt)
            } else {
                listNew.add(0,cmt)
                listNew.add(0,dividBean)
            }
        }
        allCount++
        allCountExcludeSubComment++;
    }

    /**
     * Puts the comment first, or right after a leading detail divider, and raises both counters.
     */
    fun addComment(cmt: CircleComment) {
        if (this.isDetial && listNew.size > 0 && listNew.get(0) is CommentDetialDividBean) {
            listNew.add(1,cmt)
        } else {
            listNew.add(0,cmt)
        }

        allCount++
        allCountExcludeSubComment++;
    }

    /**
     * Copies likeCount and sets liked on the first id match in each of the four lists; it returns
     * true only when matches were found in at least two lists, e.g. one in listNew and one in
     * listHot.
     */
    fun like(cmt: CircleComment) : Boolean{
        var count = 0;
        for (item in listNew) {
            if (item is CircleComment && item.id != null && item.id == cmt.id) {
                item.likeCount = cmt.likeCount;
                item.liked = true;
                count += 1;
                break;
            }
        }
        for (item in listHot) {
            if (item is CircleComment && item.id != null && item.id == cmt.id) {
                item.likeCount = cmt.likeCount;
                item.liked = true;
                count += 1;
                break;
            }
        }
        for (item in listHoster) {
            if (item is CircleComment && item.id != null && item.id == cmt.id) {
                item.likeCount = cmt.likeCount;
                item.liked = true;
                count += 1;
                break;
            }
        }
        for (item in listFriend) {
            if (item is CircleComment && item.id != null && item.id == cmt.id) {
                item.likeCount = cmt.likeCount;
                item.liked = true;
                count += 1;
                break;
            }
        }
        if (count > 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An empty list is ignored and the existing friend comments are kept; otherwise the list is
     * replaced.
     */
    fun setFriendComment(list: List<Any>) {
        if (list.size == 0) {
            return;
        }
        listFriend.clear()
        listFriend.addAll(list)
    }

    fun setOnTabSelectListener(onTabSelectListener: OnTabSelectListener) {
        this.onTabSelectListener = onTabSelectListener
    }

    /**
     * A null listener is ignored and the previous one is kept; cells created earlier keep whatever
     * listener they were built with.
     */
    fun setOnCommentDetailClickListener(listener: CircleCommentDetailClickListener?) {
        if (listener == null) {
            return
        }
        mOnCommentDetailClickListener = listener
    }

    fun setMoreClickListener(listener: SingleArticleAdapter.OnMoreClickListener) {
        mOnMoreClickListener = listener;
    }

    /**
     * Changes the listener passed to later-created cells and used by the detail long-click
     * handlers, which read the field when pressed.
     */
    fun setOnCommentClickListener(listener: CircleCommentAdapter.OnCommentOperationListener) {
        mOnCommentClickListener = listener;
    }

    /**
     * Returns the backing list itself, not a copy, so changes made through the result change that
     * tab's contents.
     */
    fun getCurrentSelectedList():List<Any> {
        if (currentselection == OnTabSelectListener.isFriend()) {
            return listFriend;
        } else if (currentselection == OnTabSelectListener.isOwner()) {
            return listHoster;
        } else {
            return listNew;
        }
    }

    /**
     * Walks up from pos to the nearest non-comment row and returns its view type as a boxed Int;
     * positions past the end, or an all-comment run to index 0, give NORMAL_SELECTION.
     */
    fun getCurrentSelectionFromPos(pos: Int) : Any {
        if (pos >= datas.size) {
            return NORMAL_SELECTION
        }
        var index = pos
        while (index >= 0) {
            var itemViewType = getItemViewType(index)
            if (itemViewType != COMMENT) {
                return itemViewType
            }
            index--
        }
        return NORMAL_SELECTION
    }

    /**
     * Reads datas directly, so an index outside datas throws.
     */
    override fun getItem(pos: Int): Any? {
        return datas.get(pos)
    }

    /**
     * An empty list is ignored. The first page replaces the hot block in both listHot and datas
     * and restarts it with a new header; later pages are appended to listHot and the whole listHot
     * is inserted into datas before the normal header.
     */
    fun setHotList(list: List<Any>, fristPageDatas:Boolean) {
        if (list.size == 0) {
            return;
        }
        if (fristPageDatas) {
            datas.removeAll(listHot)
            listHot.clear()
            listHot.add(CommentHotSelectionBean());
            listHot.addAll(list)
            datas.addAll(findHotIndex(), listHot);
        } else {
            listHot.addAll(list)
            datas.addAll(findHotIndex(),listHot)
        }
    }

    /**
     * Tab selection values are fixed at 1 (normal), 2 (owner) and 3 (friend) and exposed only
     * through these getters.
     */
    interface OnTabSelectListener {
        companion object {
            private var isNormal: Int = 1
            public fun isNormal() : Int {
                return isNormal;
            }

            private var isOwner: Int = 2
            public fun isOwner() : Int {
                return isOwner
            }

            private var isFriend: Int = 3
            public fun isFriend() : Int {
                return isFriend
            }
        }

        /**
         * Called from the header tab clicks with the newly chosen selection value, before datas is
         * rebuilt.
         */
        fun onTabChange(selectionType : Int)
    }
}
