/*
 * Turns an article's comment data into the flat row list a ListView shows: section header beans,
 * comments, ad items and a detail divider. Separate lists hold the current-top, hot, newest,
 * poster and friend comments. Callers fill these through the setters and the add, delete and like
 * methods, then call notifyDataSetChanged, which rebuilds datas as: top-comment block, hot block,
 * normal header, then whichever of the newest, poster or friend lists currentselection picks.
 * getItemViewType maps each row's class to a view type, onCreateView builds a header or cell for
 * that type, and onUpdateView binds it through the view's tag. Tapping a tab in the normal header
 * changes currentselection and rebuilds the rows.
 */
package qsbk.app.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import qsbk.app.R
import qsbk.app.ad.feedsad.AdItemData
import qsbk.app.ad.feedsad.gdtad.GdtAdItemData2
import qsbk.app.adapter.base.BaseViewHolder
import qsbk.app.common.widget.listener.CommentDetailClickListener
import qsbk.app.common.widget.qiushi.QiushiCommentAdCell
import qsbk.app.common.widget.qiushi.QiushiCommentCell
import qsbk.app.common.widget.qiushi.QiushiCommentDetailCell
import qsbk.app.common.widget.qiushi.QiushiCommentDetialDivideCell
import qsbk.app.common.widget.qiushi.QiushiCommentGDTAdCell
import qsbk.app.model.common.CommentTab
import qsbk.app.model.common.CommentTabBean
import qsbk.app.model.qarticle.Article
import qsbk.app.model.qarticle.Comment
import qsbk.app.model.qarticle.CommentDetialDividBean
import qsbk.app.qarticle.detail.SingleArticleAdapter
import qsbk.app.qarticle.detail.SingleArticleFragment
import qsbk.app.qarticle.detail.slide.SlideActivity

/**
 * The constructor's dataSource goes to the base adapter and is also copied into datas. Every
 * count, item and view-type lookup here reads datas, so later changes to dataSource itself are not
 * seen.
 */
class QiushiCommentBaseAdapter(dataSource: ArrayList<Any?>, mContext: Activity, listener: SingleArticleAdapter.OnCommentOperationListener, single: SingleArticleFragment) : DefaultAdapter<Any?>(dataSource, mContext) {

    /**
     * Row view types: 0 comment, 1 current-top header, 2 hot header, 3 normal header, 4 detail
     * divider, 5 ad, 6 GDT ad. Tab ids for currentselection: 1 newest, 2 poster, 3 friend.
     * CURREN_FRIEND and NORMAL_SELECTION are both 3.
     */
    companion object {
        private val COMMENT = 0
        private val CURREN_NEW = 1
        private val CURREN_HOSTER = 2
        private val CURREN_FRIEND = 3
        private val NORMAL_SELECTION = 3
        private val NORMAL_AD = 5
        private val NORMAL_GDT = 6
        private val NORMAL_HOT_CHECKOUT_SELECTION = 4

        /**
         * Reported to the ListView as the number of view types; getItemViewType returns values 0
         * to 6, all below it.
         */
        private val LIST_VIEW_TYPE_COUNT = 9
        private val CUR_TOP_SELECTION = 1
        private val HOT_SELECTION = 2
    }

    /**
     * The rows actually displayed. refreshNormalList rebuilds it from the section lists on each
     * notifyDataSetChanged.
     */
    var datas : MutableList<Any?> = mutableListOf()
    /**
     * Selected tab of the normal header, starting at 1 (newest). It decides which list
     * getCurrentSelectedList returns.
     */
    var currentselection: Int = 1
    /**
     * Set from the article's comment_count. Adding a comment increments it and deleting one
     * decrements it, and notifyDataSetChanged writes it back into currentArticle when hosted in
     * SlideActivity.
     */
    var allCount: Int = 0
    var hostCount = 0
    /**
     * Count shown on the newest tab. addComment and deleteComment change it together with
     * allCount.
     */
    var allCountExcludeSubComment: Int = 0
    /**
     * Once setHotList runs, index 0 holds a CommentHotSelectionBean and the hot items follow. That
     * is why the hot count subtracts one and refreshNormalList needs a size above 1.
     */
    var listHot: MutableList<Any?> = mutableListOf()
    /**
     * Either empty, or curTopSelectionBean followed by one pinned item, as set by
     * setCurTopComment.
     */
    var listCurTop: MutableList<Any?> = mutableListOf()
    var listNew: MutableList<Any?> = mutableListOf()
    var listFriend:MutableList<Any?> = mutableListOf()
    var listHoster:MutableList<Any?> = mutableListOf()
    var currentArticle: Article? = null

    private var _topComment: Comment? = null
    private var _article: Article? = null

    /**
     * Set once updateCurTopComment has swapped the pinned comment for its instance from listNew,
     * so the search runs only once.
     */
    var hasUpdateTopComment = false

    internal var onTabSelectListener: SingleArticleAdapter.OnTabSelectListener? = null
    internal var mOnCommentDetailClickListener: CommentDetailClickListener? = null
    private var mOnMoreClickListener: SingleArticleAdapter.OnMoreClickListener? = null
    internal var mOnCommentClickListener: SingleArticleAdapter.OnCommentOperationListener? = null

    lateinit var singleArticleFragment: SingleArticleFragment
    var isDetial = false
    var mCommentId: String? = null

    /**
     * Tab model for the current-top header; getSelectionInfo fills it along with its row index in
     * datas.
     */
    @Volatile
    lateinit var curTopSelections: CommentTabBean

    @Volatile
    lateinit var hotSelections: CommentTabBean


    /**
     * Tab model for the normal header. getSelectionInfo adds the newest tab always, the poster tab
     * when hostCount is above 0, and the friend tab when listFriend is non-empty.
     */
    @Volatile
    lateinit var normalSelections: CommentTabBean


    /**
     * Single header instances reused across rebuilds. The current-top header goes into listCurTop,
     * and the normal header is added to datas by refreshNormalList.
     */
    lateinit var curTopSelectionBean: CommentCurTopSelectionBean
    lateinit var normalSelectionBean: CommentNormalSelectionBean

    /**
     * Exposes the base adapter's _mContext as the Activity used for inflating and creating
     * holders.
     */
    val context: Activity
        get() = _mContext


    fun setOwnerCount(count: Int) {
        hostCount = count
    }

    /**
     * Creates all lateinit tab beans and headers up front, so the later lookups never meet an
     * uninitialised property.
     */
    init {
        mOnCommentClickListener = listener;
        singleArticleFragment = single;
        datas.addAll(dataSource)
        curTopSelectionBean = CommentCurTopSelectionBean()
        curTopSelections = CommentTabBean()
        hotSelections = CommentTabBean()
        normalSelections = CommentTabBean()
        normalSelectionBean = CommentNormalSelectionBean()
    }

    /**
     * Empties every section list and the row list. Counters, currentselection and the pinned
     * comment object are left unchanged.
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
        mCommentId = id
    }

    override fun getCount(): Int {
        return datas.size
    }

    /**
     * A recycled convertView is rebound without rebuilding. This relies on the ListView only
     * handing back a view created for the same getItemViewType at this position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val itemViewType = this.getItemViewType(position)
        if (convertView != null) {
            val viewHolder = BaseViewHolder(this.context, convertView)
            this.onUpdateView(viewHolder, position)
            return convertView
        } else {
            val newView = this.onCreateView(parent, itemViewType)
            val viewHolder = BaseViewHolder(this.context, newView)
            this.onUpdateView(viewHolder, position)
            return newView
        }
    }

    /**
     * Types 1 to 3 share the inflated section layout. Types 4 to 6 get their own cells. Anything
     * else is a comment row, built as a detail cell or a list cell depending on the fragment mode.
     * An empty Comment is passed only to build the view; real data is bound later in onUpdateView.
     */
    fun onCreateView(viewGroup: ViewGroup, viewType: Int): View {
        val view: View
        if (viewType != 1 && viewType != 2 && viewType != 3) {
            if (viewType == 4) {
                val cell = QiushiCommentDetialDivideCell()
                cell.performCreate(0, viewGroup, null)
                view = cell.getCellView()
            } else if (viewType == 5) {
                val cell = QiushiCommentAdCell()
                cell.performCreate(0, viewGroup, null)
                view = cell.getCellView()
            } else if (viewType == 6) {
                val cell = QiushiCommentGDTAdCell()
                cell.performCreate(0, viewGroup, null)
                view = cell.getCellView()
            } else {
                view = if (this.singleArticleFragment.isCommentDetial()) {
                    this.handleCommentDetialCell(0, null, viewGroup, Comment())
                } else {
                    this.handleCommentCell(0, null, viewGroup, Comment())
                }
            }
        } else {
            view = LayoutInflater.from(this.context).inflate(qsbk.app.R.layout.listitem_comment_section, viewGroup, false)
        }

        return view
    }

    /**
     * Each cell is looked up through the view's tag. If the tag is not the expected cell class,
     * the row is left unbound rather than failing.
     */
    fun onUpdateView(baseViewHolder: BaseViewHolder, position: Int) {
        val itemViewType = this.getItemViewType(position)
        val item = this.datas[position]
        if (itemViewType != 1 && itemViewType != 2 && itemViewType != 3) {
            if (itemViewType == 4) {
                val tag = baseViewHolder.itemView.getTag()
                var cell = tag as? QiushiCommentDetialDivideCell

                if (cell != null) {
                    cell.performUpdate(position, baseViewHolder.itemView as? ViewGroup, item)
                }
            } else if (itemViewType == 5) {
                val tag = baseViewHolder.itemView.getTag()
                var cell = tag as? QiushiCommentAdCell

                if (cell != null) {
                    cell.performUpdate(position, baseViewHolder.itemView as? ViewGroup, item)
                }
            } else if (itemViewType == 6) {
                val tag = baseViewHolder.itemView.getTag()
                var cell = tag as? QiushiCommentGDTAdCell

                if (cell != null) {
                    cell.performUpdate(position, baseViewHolder.itemView as? ViewGroup, item)
                }
            } else if (this.singleArticleFragment.isCommentDetial()) {
                this.updateCommentDetialCell(position, baseViewHolder, item)
            } else {
                this.updateCommentCell(position, baseViewHolder, item)
            }
        } else {
            // Header rows are bound through a fresh SelectionViewHolder each time; the item
            // decides which of the three header styles is drawn.
            this.initSelectionView(SelectionViewHolder(baseViewHolder.itemView, this.context), baseViewHolder.itemView, item, position)
        }

    }

    /**
     * Rows other than Comment are ignored. The divider is first made visible so a recycled view
     * does not keep an old GONE state, then hidden for the first row or when the previous row is
     * neither a comment nor an ad.
     */
    private fun updateCommentCell(position: Int, viewHolder: BaseViewHolder, t: Any?) {

        if (t !is Comment) {
            return
        } else {
            val cell = viewHolder.itemView.getTag() as? QiushiCommentCell
            cell?.let {
                it.divider?.let {
                    it.visibility = View.VISIBLE
                }
            }

            // Hide the divider unless the previous item is a comment or an ad
            if (position != 0 && (datas.get(position - 1) is Comment || datas.get(position - 1) is AdItemData)) {
            } else {
                cell?.let {
                    it.divider?.let {
                        it.visibility = View.GONE
                    }
                }
            }

            // The under-section flag is found by walking back to the nearest non-comment row. For
            // example, with datas [normal header, c1, c2] at position 2 the walk returns 3, so the
            // flag is true. A comment directly under an ad row gets 5 and false.
            cell?.selectionType = getCurSelectionType()

            cell?.setUnderSelectableSection(getCurrentSelectionFromPos(position) == NORMAL_SELECTION)

            cell?.performUpdate(position, viewHolder.itemView as? ViewGroup, t)
        }
    }

    /**
     * Binds a comment in detail mode and routes long presses on the row, its content layout and
     * its text to onCommentLongClick with the comment and position.
     */
    private fun updateCommentDetialCell(position: Int, viewHolder: BaseViewHolder, cmt: Any?) {
        if (cmt !is Comment) {//检测cmt存在非法数据
            return
        } else {
            val cell = viewHolder.itemView.getTag() as? QiushiCommentDetailCell
            cell?.performUpdate(position, viewHolder.itemView as? ViewGroup, cmt)

            //for long click menu
            viewHolder.itemView.setTag(R.id.comment, cmt)
            val longClickListener = object : View.OnLongClickListener {
                override fun onLongClick(p0: View?): Boolean {
                    mOnCommentClickListener?.onCommentLongClick(cell?.getCellView(), cmt, position)
                    // Returning true consumes the long press, so no plain click follows it.
                    return true
                }
            }
            viewHolder.itemView.setOnLongClickListener(longClickListener)
            cell?.contentLayout?.setOnLongClickListener(longClickListener)
            cell?.content?.setOnLongClickListener(longClickListener)

            //获取上一个项目
            val lastItemPos = position - 1
            // The divider is hidden for the first row or when the previous row is not a comment.
            // Nothing here sets it visible again.
            if (position != 0 && getItem(lastItemPos) is Comment) {
            } else {
                cell?.divider?.visibility = View.GONE
            }
        }
    }

    /**
     * Stores the cell as the view's tag; onUpdateView finds it there on every later bind. The cast
     * fails for anything that is not a Comment, and onCreateView only passes Comment().
     */
    private fun handleCommentDetialCell(position: Int, convertView: View?, parent: ViewGroup, t: Any?): View {
        val cell = QiushiCommentDetailCell(mCommentId, _article, this.mOnCommentClickListener, hashMapOf<String, Boolean>())
        cell.performCreate(position, parent, t as Comment)

        val cellView = cell.getCellView()
        cellView?.setTag(cell)
        return cellView
    }

    private fun handleCommentCell(position: Int, convertView: View?, parent: ViewGroup, t: Any?): View {

        // The hot comment id is passed only when the article's hotComment has hotCommentType 1.
        // Otherwise an empty string is passed.
        val hotCommentId = if (currentArticle != null && currentArticle?.hotComment != null && currentArticle?.hotComment?.hotCommentType == 1) {
            if (currentArticle != null && currentArticle?.hotComment != null) currentArticle?.hotComment?.id else null
        } else {
            ""
        }

        val cell = QiushiCommentCell(currentArticle, this.mOnCommentClickListener, hotCommentId, this.getCurSelectionType(), hashMapOf<String, Boolean>(), this.mOnCommentDetailClickListener)
        cell.performCreate(position, parent, t)

        return cell.itemView
    }

    fun getCurSelectionType(): Int {
        return this.currentselection
    }

    /**
     * All three tabs start hidden and the divider visible, so a recycled header view does not keep
     * the look of a different header type.
     */
    private fun initSelectionView(selectionViewHolder: SelectionViewHolder, convertView: View?, t: Any?, pos: Int) {
        //select selection
        selectionViewHolder.title.visibility = View.GONE
        selectionViewHolder.subTitle.visibility = View.GONE
        selectionViewHolder.friendTitle.visibility = View.GONE
        selectionViewHolder.dividView.visibility = View.VISIBLE
        if (t is CommentCurTopSelectionBean) {
            //当前评论列表
            selectionViewHolder.title.visibility = View.VISIBLE
            selectionViewHolder.title.text = "当前评论"
            selectionViewHolder.title.isSelected = true
            selectionViewHolder.title.setOnClickListener(null)

        } else if (t is CommentHotSelectionBean) {
            //热门评论
            selectionViewHolder.title.visibility = View.VISIBLE
            // Subtracts the header bean at index 0. If more than three hot items exist and index 4
            // is an ad, that ad is not counted either. For example, [header, c1, c2, c3, ad, c4]
            // has size 6, giving 5 and then 4.
            var hotCount = listHot.size - 1
            if (hotCount > 3 && listHot.get(4) is AdItemData) {
                hotCount--
            }
            selectionViewHolder.title.text = String.format("热门评论 %d", hotCount)
            selectionViewHolder.title.isSelected = true
            selectionViewHolder.title.setOnClickListener(null)

        } else {
            // Each tab shows only when its backing list has entries. The selected state follows
            // currentselection, which reuses the tab ids 1, 2 and 3.
            selectionViewHolder.title.visibility = if (this.listNew.size > 0) View.VISIBLE else View.GONE
            selectionViewHolder.title.text = String.format("最新评论 %d", this.allCountExcludeSubComment)
            selectionViewHolder.subTitle.visibility = if (this.listHoster.size > 0) View.VISIBLE else View.GONE
            selectionViewHolder.subTitle.text = String.format("楼主评论 %d", this.hostCount)
            selectionViewHolder.friendTitle.visibility = if (this.listFriend.size > 0) View.VISIBLE else View.GONE
            selectionViewHolder.friendTitle.text = String.format("好友评论 %d", this.listFriend.size)
            selectionViewHolder.friendTitle.isSelected = getCurSelectionType() == CURREN_FRIEND
            selectionViewHolder.title.isSelected = getCurSelectionType() == CURREN_NEW
            selectionViewHolder.subTitle.isSelected = getCurSelectionType() == CURREN_HOSTER

            // Tapping the already-selected tab does nothing. Otherwise the selection changes, the
            // listener is told, and checkout rebuilds datas from the newly chosen list.
            selectionViewHolder.title.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (currentselection != CURREN_NEW) {
                        currentselection = CURREN_NEW
                        onTabSelectListener?.onTabChange(currentselection)
                        checkout()
                    }
                }
            })

            selectionViewHolder.subTitle.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (currentselection != CURREN_HOSTER) {
                        currentselection = CURREN_HOSTER
                        onTabSelectListener?.onTabChange(currentselection)
                        checkout()
                    }
                }
            })

            selectionViewHolder.friendTitle.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (currentselection != CURREN_FRIEND) {
                        currentselection = CURREN_FRIEND
                        onTabSelectListener?.onTabChange(currentselection)
                        checkout()
                    }
                }
            })
        }

        // In the plain article and comment-only modes, the header at the very top shows no
        // divider.
        if (this.singleArticleFragment.isCommentJust() || this.singleArticleFragment.isNormalArticle()) {
            if (pos == 0)
                selectionViewHolder.dividView.visibility = View.GONE
        }
    }

    /**
     * The order of checks matters: GdtAdItemData2 is tested before AdItemData, so a GDT item gets
     * type 6 rather than 5. Any class not listed, including null, counts as a comment row.
     */
    override fun getItemViewType(position: Int): Int {
        val data = datas[position]
        if (data is CommentCurTopSelectionBean) {
            //当前评论选择
            return CUR_TOP_SELECTION
        } else if (data is CommentHotSelectionBean) {
            //热门评论选择
            return HOT_SELECTION
        } else if (data is CommentNormalSelectionBean) {
            //默认展示评论
            return NORMAL_SELECTION
        } else if (data is CommentDetialDividBean) {
            //详情评论首部展示
            return NORMAL_HOT_CHECKOUT_SELECTION
        } else if (data is GdtAdItemData2) {
            return NORMAL_GDT
        } else if (data is AdItemData) {
            return NORMAL_AD
        } else {
            return COMMENT
        }
    }

    /**
     * Switching tabs needs no other work, because notifyDataSetChanged rebuilds datas from
     * getCurrentSelectedList.
     */
    private fun checkout() {
        this.notifyDataSetChanged()
    }

    /**
     * Returns the position of the normal header in datas, or 0 if there is none, so the hot block
     * is inserted before that header or at the start.
     */
    private fun findHotIndex(): Int {
        //只有正文，或者只有评论的情况下，才有热门评论的Index。其他情况下都没有热门评论Index。
        var index = 0

        for (data in datas) {
            if (data is CommentNormalSelectionBean) {
                return index

            } else {
                index++
            }
        }
        return 0
    }

    /**
     * Returns the first Comment in listHot whose id equals the given one, or null. Header beans
     * and ads are skipped.
     */
    fun findHotListCommentWithId(id: String): Comment? {
        var comment: Comment? = null
        for (data in listHot) {
            if (data is Comment) {
                if (id.equals(data.id)) {
                    comment = data
                    break
                }
            }
        }
        return comment
    }

    fun findNewListCommentWithId(id: String): Comment? {
        var comment: Comment? = null
        for (data in listNew) {
            if (data is Comment) {
                if (id.equals(data.id)) {
                    comment = data
                    break
                }
            }
        }
        return comment
    }

    /**
     * Keeps the article for the cells and the SlideActivity update, takes allCount from its
     * comment_count, and rebuilds the rows.
     */
    fun setArticle(article: Article) {
        currentArticle = article
        _article = article
        allCount = article.comment_count
        notifyDataSetChanged()

    }

    /**
     * A null argument is ignored. Only a Comment is remembered as the pinned comment, but any
     * other non-null item still replaces the pinned row after the header.
     */
    fun setCurTopComment(comment: Any?) {
        if (comment == null) return
        if (comment is Comment) {
            _topComment = comment as Comment?
        }
        listCurTop.clear()
        listCurTop.add(curTopSelectionBean)
        listCurTop.add(comment)
    }

    /**
     * True if any section list holds a real Comment or a pinned comment is set. Headers, dividers
     * and ads do not count.
     */
    fun hasCommentsInList(): Boolean {
        for (data in listNew) {
            if (data is Comment) {
                return true
            }
        }
        for (data in listHot) {
            if (data is Comment) {
                return true
            }
        }
        for (data in listHoster) {
            if (data is Comment) {
                return true
            }
        }
        for (data in listFriend) {
            if (data is Comment) {
                return true
            }
        }
        return this._topComment != null
    }

    fun addNewList(list: List<Any?>) {
        listNew.addAll(list)
    }

    /**
     * Puts the divider at the head of listNew only once, so repeated calls do not stack dividers.
     */
    fun addDividBeanInDetial(dividBean: CommentDetialDividBean) {
        if (!(listNew.size > 0 && listNew[0] is CommentDetialDividBean)) {
            listNew.add(0, dividBean)
        }
    }

    fun setNewList(list: List<Any?>) {
        listNew.clear()
        listNew.addAll(list)
    }

    /**
     * Runs in order: sync the article's count to SlideActivity, resolve the pinned comment,
     * rebuild datas, refresh the tab beans, then let the ListView redraw. Exceptions in the first
     * two groups are swallowed, so a failure there still ends in a redraw of whatever datas holds.
     */
    override fun notifyDataSetChanged() {
        try {
            if (this.context is SlideActivity) {
                if (currentArticle != null) {
                    currentArticle?.comment_count = allCount
                }
                (this.context as SlideActivity).updateArticle(_article)
            }
            updateCurTopComment()
        } catch (e: Exception) {
        }

        try {
            refreshNormalList()
            getSelectionInfo()
        } catch (e: Exception) {
        }


        super.notifyDataSetChanged()
    }

    /**
     * Scans datas from the top, rebuilding each header's tab bean and recording its row index. It
     * stops at the normal header, so headers after it are not visited.
     */
    private fun getSelectionInfo() {
        for ((count, data) in datas.withIndex()) {
            if (data is CommentCurTopSelectionBean) {
                this.curTopSelections.clear()
                this.curTopSelections.add(CommentTab("当前评论", true, -1))
                this.curTopSelections.index = count
            } else if (data is CommentHotSelectionBean) {
                this.hotSelections.clear()
                var hotCount = listHot.size - 1
                if (hotCount > 3 && listHot.get(4) is AdItemData) {
                    hotCount--
                }
                this.hotSelections.add(CommentTab(String.format("热门评论 %d", hotCount), true, -1))
                this.hotSelections.index = count
            } else if (data is CommentNormalSelectionBean) {
                this.normalSelections.clear()
                this.normalSelections.add(CommentTab(String.format("最新评论 %d", this.allCountExcludeSubComment), getCurSelectionType() == CURREN_NEW, CURREN_NEW))
                if (this.hostCount > 0) {
                    this.normalSelections.add(CommentTab(String.format("楼主评论 %d", this.hostCount), getCurSelectionType() == CURREN_HOSTER, CURREN_HOSTER))
                }

                if (this.listFriend.size > 0) {
                    this.normalSelections.add(CommentTab(String.format("好友评论 %d", this.listFriend.size), getCurSelectionType() == CURREN_FRIEND, CURREN_FRIEND))
                }
                this.normalSelections.index = count
                break
            }
        }

    }

    fun isOwnerPage(): Boolean {
        return currentselection == CURREN_HOSTER
    }

    fun isFriendPage(): Boolean {
        return currentselection == CURREN_FRIEND
    }

    /**
     * Replaces the pinned comment with the matching instance from listNew, so later like and count
     * changes on that list object also show in the pinned row. If only a sub-comment matches, its
     * parent comment becomes the pinned row.
     */
    private fun updateCurTopComment() {
        if (this._topComment != null && !this.hasUpdateTopComment) {
            for (comment in listNew) {
                if (comment is Comment && !TextUtils.isEmpty(comment.id) && comment.id == this._topComment?.id) {
                    setCurTopComment(comment)
                    hasUpdateTopComment = true
                    return
                } else if (comment is Comment && comment.subComments != null && comment.subComments.size > 0) {
                    for (sub in comment.subComments) {
                        if (!TextUtils.isEmpty(sub.id) && sub.id == this._topComment?.id) {
                            setCurTopComment(comment)
                            hasUpdateTopComment = true
                            break
                        }
                    }
                }
            }
        }
    }

    fun isNormalPage(): Boolean {
        return currentselection == CURREN_NEW
    }

    /**
     * The normal header is added only in plain article or comment-only mode, and only when listNew
     * has rows.
     */
    private fun needAddNormalSelection(): Boolean {
        return (this.singleArticleFragment.isNormalArticle() || this.singleArticleFragment.isCommentJust()) && !this.datas.contains(this.normalSelectionBean) && this.listNew.size > 0
    }

    /**
     * Rebuilds datas in this order: normal header, then hot block inserted before it, then the
     * selected list appended, then the pinned block placed at the front. The hot and pinned blocks
     * need more than their header to appear. The result is [top header, top comment, hot header,
     * hot items, normal header, selected rows].
     */
    private fun refreshNormalList() {
        this.datas.clear()
        if (this.needAddNormalSelection()) {
            this.datas.add(this.normalSelectionBean)
        }

        if (listHot.size > 1) {
            this.datas.addAll(findHotIndex(), listHot)
        }
        this.datas.addAll(getCurrentSelectedList())
        if (listCurTop.size > 1) {
            this.datas.addAll(0, this.listCurTop)
        }
    }

    /**
     * An empty list is ignored and the previous poster comments are kept. Tab beans are refreshed
     * right away, but datas changes only on the next notifyDataSetChanged.
     */
    fun setHosterList(list: List<Any?>) {
        if (list.size == 0) {
            return
        } else {
            listHoster.clear()
            listHoster.addAll(list)
            getSelectionInfo()
        }
    }

    /**
     * Prepends to the poster list and bumps hostCount, which the poster tab shows and uses to
     * decide its visibility.
     */
    fun addHosterComment(cmt: Comment) {
        this.listHoster.add(0, cmt)
        ++this.hostCount
    }

    /**
     * Unlike findHotIndex, this returns -1 when datas has no normal header.
     */
    fun findNormalSelectionIndex(): Int {
        var index = 0
        for (data in datas) {
            if (data is CommentNormalSelectionBean) {
                return index
            } else
                index += 1
        }
        return -1
    }

    /**
     * Removes the first comment with the same id from listNew, listHoster and listHot. Only a
     * removal from listNew lowers allCount and allCountExcludeSubComment, and hostCount is never
     * changed here. Callers must call notifyDataSetChanged afterwards to rebuild the rows.
     */
    fun deleteComment(comment: Comment?) {
        if (comment == null) return
        var commentFindInList: Any? = null
        for (data in listNew) {
            if (data is Comment) {
                if (data.id != null && data.id.equals(comment.id)) {
                    commentFindInList = data
                    break
                }
            }
        }
        if (commentFindInList != null) {
            listNew.remove(commentFindInList)
            allCount--
            allCountExcludeSubComment--
            commentFindInList = null
        }

        for (data in listHoster) {
            if (data is Comment) {
                if (data.id != null && data.id.equals(comment.id)) {
                    commentFindInList = data
                    break
                }
            }
        }
        if (commentFindInList != null) {
            listHoster.remove(commentFindInList)
            commentFindInList = null
        }

        for (data in listHot) {
            if (data is Comment) {
                if (data.id != null && data.id.equals(comment.id)) {
                    commentFindInList = data
                    break
                }
            }
        }
        if (commentFindInList != null) {
            listHot.remove(commentFindInList)
        }

        //少于1条评论时隐藏header
        if (isDetial && listNew.size == 1 && listNew.get(0) is CommentDetialDividBean) {
            listNew.removeAt(0)
        }
    }

    /**
     * With addInHead, the comment goes to the front. Otherwise it is appended to listNew whether
     * or not a detail divider is present. Both counters rise by one either way.
     */
    fun addComment(cmt: Comment, addInHead: Boolean) {
        if (addInHead) {
            addComment(cmt)
        } else {
            if (singleArticleFragment.isCommentDetial() && listNew.size > 0 && listNew?.get(0) is CommentDetialDividBean) {
                listNew.add(cmt)
            } else {
                listNew.add(cmt)
            }
            allCount++
            allCountExcludeSubComment++
        }
    }

    /**
     * In detail mode with the divider first, the comment goes at index 1 so the divider stays at
     * the head. Otherwise it is inserted at 0.
     */
    fun addComment(cmt: Comment) {
        if (singleArticleFragment.isCommentDetial() && listNew.size > 0 && listNew?.get(0) is CommentDetialDividBean) {
            listNew.add(1, cmt)
        } else {
            listNew.add(0, cmt)
        }
        allCount++
        allCountExcludeSubComment++
    }

    /**
     * Copies likeCount and sets liked on the first id match in each of the four lists. The result
     * is true only when two or more lists held the comment; for example, a match in listNew and
     * listHot gives 2.
     */
    fun like(cmt: Comment): Boolean {
        var count = 0
        for (data in listNew) {
            if (data is Comment) {
                if (data.id != null && data.id.equals(cmt.id)) {
                    data.likeCount = cmt.likeCount
                    data.liked = true
                    count++
                    break
                }
            }
        }

        for (data in listHot) {
            if (data is Comment) {
                if (data.id != null && data.id.equals(cmt.id)) {
                    data.likeCount = cmt.likeCount
                    data.liked = true
                    count++
                    break
                }
            }
        }

        for (data in listHoster) {
            if (data is Comment) {
                if (data.id != null && data.id.equals(cmt.id)) {
                    data.likeCount = cmt.likeCount
                    data.liked = true
                    count++
                    break
                }
            }
        }

        for (data in listFriend) {
            if (data is Comment) {
                if (data.id != null && data.id.equals(cmt.id)) {
                    data.likeCount = cmt.likeCount
                    data.liked = true
                    count++
                    break
                }
            }
        }
        return count > 1
    }

    /**
     * An empty list leaves the previous friend comments in place. A non-empty one replaces them
     * and refreshes the tab beans.
     */
    fun setFriendComment(list: List<Any?>) {
        if (list.size == 0) {
            return
        } else {
            listFriend.clear()
            listFriend.addAll(list)
            getSelectionInfo()
        }
    }

    fun setOnTabSelectListener(onTabSelectListener: SingleArticleAdapter.OnTabSelectListener) {
        this.onTabSelectListener = onTabSelectListener
    }

    /**
     * A null listener is ignored, keeping any earlier one.
     */
    fun setOnCommentDetailClickListener(click: CommentDetailClickListener?) {
        if (click == null) {
            return
        } else {
            this.mOnCommentDetailClickListener = click
        }
    }

    fun setMoreClickListener(onMoreClickListener: SingleArticleAdapter.OnMoreClickListener) {
        this.mOnMoreClickListener = onMoreClickListener
    }

    fun setOnCommentClickListener(onCommentClickListener: SingleArticleAdapter.OnCommentOperationListener) {
        this.mOnCommentClickListener = onCommentClickListener
    }

    /**
     * Returns the live list, not a copy, so refreshNormalList appends exactly what the tab
     * currently holds.
     */
    fun getCurrentSelectedList(): MutableList<Any?> {
        if (currentselection == CURREN_FRIEND) {
            return listFriend
        } else if (currentselection == CURREN_HOSTER) {
            return listHoster
        } else {
            return listNew
        }
    }

    /**
     * Walks back from the position to the nearest non-comment row and returns its view type. A
     * position past the end, or a run of comments reaching row 0, yields NORMAL_SELECTION.
     */
    fun getCurrentSelectionFromPos(position: Int): Any? {
        if (position >= datas.size) {
            return NORMAL_SELECTION
        }
        for (i in position downTo 0) {
            val sel = getItemViewType(i)
            if (sel != COMMENT) {
                return sel
            }
        }
        return NORMAL_SELECTION
    }

    override fun getItem(position: Int): Any? {
        return datas[position]
    }

    override fun getViewTypeCount(): Int {
        return LIST_VIEW_TYPE_COUNT
    }

    /**
     * An empty list is ignored. Otherwise the old hot rows are removed from datas, listHot is
     * rebuilt with a new header bean first, and the block is inserted before the normal header.
     * Later rebuilds redo this from listHot.
     */
    fun setHotList(list: List<Any?>) {
        if (list.size == 0) {
            return
        } else {
            datas.removeAll(listHot)
            listHot.clear()
            listHot.add(CommentHotSelectionBean())

            listHot.addAll(list)

            this.datas.addAll(findHotIndex(), listHot)
        }
    }
}
