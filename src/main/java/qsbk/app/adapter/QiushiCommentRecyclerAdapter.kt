/*
 * Builds the flat row list for an article's comment RecyclerView from separate sublists: a
 * "current" pinned comment, hot comments, and one of three switchable lists (newest, poster's,
 * friends'). Callers fill the sublists through the set/add methods, then call
 * notifyAdapterDataSetChanged, which rebuilds datas in a fixed order, records the tab labels and
 * header positions, and refreshes the view. Each row's class picks its view type, and the view
 * type picks the cell that inflates and binds it. The selection field currentselection decides
 * which switchable list is shown, and the section header's clicks change it and trigger the
 * rebuild.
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
import qsbk.app.adapter.base.BaseRecycleViewAdapter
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
 * Keeps the sublists as the source of truth and treats datas as derived, so any direct change to
 * datas is lost on the next notifyAdapterDataSetChanged.
 */
class QiushiCommentRecyclerAdapter(dataSource: ArrayList<Any>, mContext: Activity, listener: SingleArticleAdapter.OnCommentOperationListener, single: SingleArticleFragment) : BaseRecycleViewAdapter<Any>(mContext, dataSource, false) {
    /**
     * Set by callers; deleteComment reads it to drop a divider row that is left alone in listNew.
     */
    var isDetial = false
    /**
     * Total comment count. It starts from the article's comment_count and moves with addComment
     * and deleteComment. It is written back to the article before each rebuild when the host is a
     * SlideActivity.
     */
    var allCount = 0
    protected override fun getItem(position: Int): Any {
        return datas!![position]
    }

    var mCommentId: String? = null
    /**
     * Count shown in the "最新评论" label; it moves in step with allCount on add and delete.
     */
    var allCountExcludeSubComment = 0
    /**
     * Empties every sublist and datas, but leaves the counts, hostCount, the selection and
     * _topComment unchanged.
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

    /**
     * Cells are created with position 0 and a blank Comment only to build the view; real data is
     * bound later in onUpdateView through the cell kept in the view's tag.
     */
    protected override fun onCreateView(viewGroup: ViewGroup, viewType: Int): View {
        val rv: View
        // The three section types share one layout; SelectionViewHolder and initSelectionView
        // decide which titles show.
        if (viewType == CUR_TOP_SELECTION || viewType == HOT_SELECTION || viewType == NORMAL_SELECTION) {
            val headView = LayoutInflater.from(context).inflate(R.layout.listitem_comment_section, viewGroup, false)
            return headView
        } else if (viewType == NORMAL_HOT_CHECKOUT_SELECTION) {
            val cell = QiushiCommentDetialDivideCell()
            cell.performCreate(0, viewGroup, null)
            rv = cell.cellView
        } else if (viewType == NORMAL_AD) {
            val cell = QiushiCommentAdCell()
            cell.performCreate(0, viewGroup, null)
            rv = cell.cellView
        } else if (viewType == NORMAL_GDT) {
            val cell = QiushiCommentGDTAdCell()
            cell.performCreate(0, viewGroup, null)
            rv = cell.cellView
        } else {
            // The fragment mode decides which comment cell is built, so onUpdateView must use the
            // same check to read the tag back as the matching cell type.
            rv = if (singleArticleFragment.isCommentDetial()) {
                handleCommentDetialCell(0, null, viewGroup, Comment())
            } else {
                handleCommentCell(0, null, viewGroup, Comment())
            }
        }
        return rv
    }

    /**
     * Reads the cell back from itemView.tag and binds it only if the tag has the expected type;
     * otherwise the row is left as it was.
     */
    protected override fun onUpdateView(baseViewHolder: BaseViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        val data = datas!![position]
        if (viewType == CUR_TOP_SELECTION || viewType == HOT_SELECTION || viewType == NORMAL_SELECTION) {
            initSelectionView(SelectionViewHolder(baseViewHolder.itemView, context), baseViewHolder.itemView, data, position)
        } else if (viewType == NORMAL_HOT_CHECKOUT_SELECTION) {
            val v = baseViewHolder.itemView
            val tag = v.tag
            if (tag is QiushiCommentDetialDivideCell) {
                (tag as QiushiCommentDetialDivideCell).performUpdate(position, baseViewHolder.itemView as? ViewGroup, data)
            }
        } else if (viewType == NORMAL_AD) {
            val v = baseViewHolder.itemView
            val tag = v.tag
            if (tag is QiushiCommentAdCell) {
                (tag as QiushiCommentAdCell).performUpdate(position, baseViewHolder.itemView as? ViewGroup, data)
            }
        } else if (viewType == NORMAL_GDT) {
            val v = baseViewHolder.itemView
            val tag = v.tag
            if (tag is QiushiCommentGDTAdCell) {
                (tag as QiushiCommentGDTAdCell).performUpdate(position, baseViewHolder.itemView as? ViewGroup, data)
            }
        } else if (singleArticleFragment.isCommentDetial()) {
            updateCommentDetialCell(position, baseViewHolder, data)
        } else {
            updateCommentCell(position, baseViewHolder, data)
        }
    }

    /**
     * Shows the divider by default and hides it only on the first row or when the row above is
     * neither a Comment nor an ad, such as a section header. The reset is needed because recycled
     * views keep their old visibility.
     */
    private fun updateCommentCell(position: Int, baseViewHolder: BaseViewHolder, t: Any?) {
        val cmt = t as Comment
        val itemView = baseViewHolder.itemView
        val tag = itemView.tag
        if (tag is QiushiCommentCell) {
            val cell = tag as QiushiCommentCell
            if (cell.divider != null) {
                cell.divider.setVisibility(View.VISIBLE)
            }
            if (position == 0 || !(getItem(position - 1) is Comment || getItem(position - 1) is AdItemData)) {
                if (cell.divider != null) {
                    cell.divider.setVisibility(View.GONE)
                }
            }
            cell.setSelectionType(getCurSelectionType())
            // getCurrentSelectionFromPos returns the view type of the nearest header above;
            // NORMAL_SELECTION and CURREN_FRIEND are both 3, so this is true when that header is
            // the normal section header.
            cell.setUnderSelectableSection(getCurrentSelectionFromPos(position) == CURREN_FRIEND)
            val v: ViewGroup? = baseViewHolder.itemView as? ViewGroup
            cell.performUpdate(position, v, t)
        }
    }

    /**
     * Binds a detail cell, stores the comment under R.id.comment on the row, and routes long
     * clicks on the row, its content layout and its text to onCommentLongClick with this position.
     */
    private fun updateCommentDetialCell(position: Int, baseViewHolder: BaseViewHolder, t: Any?) {
        val itemView = baseViewHolder.itemView
        val tag = itemView.tag
        val cmt = t as Comment
        var cell: QiushiCommentDetailCell? = null
        if (tag is QiushiCommentDetailCell) {
            cell = tag
            cell.performUpdate(position, baseViewHolder.itemView as? ViewGroup, cmt)
        }
        baseViewHolder.itemView.setTag(R.id.comment, cmt)
        // Captured in a val so the listener closure sees a fixed, possibly null cell.
        val cell2 = cell
        val listener: View.OnLongClickListener = object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                mOnCommentClickListener?.onCommentLongClick(cell2?.cellView, cmt, position)
                return true
            }
        }
        baseViewHolder.itemView.setOnLongClickListener(listener)
        if (cell != null) {
            if (cell.contentLayout != null) {
                cell.contentLayout.setOnLongClickListener(listener)
            }
            if (cell.content != null) {
                cell.content.setOnLongClickListener(listener)
            }
        }
        // The divider stays as bound unless this is the first row or the row above is not a
        // Comment.
        if (position != 0 && getItem(position - 1) is Comment) {
            return
        }
        if (cell != null && cell.divider != null) {
            cell.divider.setVisibility(View.GONE)
        }
    }

    /**
     * Sets the tag to the cell itself so onUpdateView can find it again.
     */
    private fun handleCommentDetialCell(position: Int, convertView: View?, parent: ViewGroup, t: Any?): View {
        var convertView = convertView
        val cmt = t as Comment
        val cell = QiushiCommentDetailCell(mCommentId, _article, mOnCommentClickListener, HashMap<String, Boolean>())
        cell.performCreate(position, parent, cmt)
        convertView = cell.cellView
        convertView.setTag(cell)
        return convertView
    }

    /**
     * Only the article's hot comment of type 1 is passed as the hot id; otherwise an empty id is
     * passed.
     */
    private fun handleCommentCell(position: Int, convertView: View?, parent: ViewGroup?, t: Any?): View {
        val hotCommodId = if (currentArticle?.hotComment?.hotCommentType == 1) currentArticle?.hotComment?.id else ""
        val cell = QiushiCommentCell(currentArticle, mOnCommentClickListener, hotCommodId, getCurSelectionType(), HashMap<String, Boolean>(), mOnCommentDetailClickListener)
        cell.performCreate(position, parent, t)
        return cell.itemView
    }

    var currentArticle: Article? = null
    var hostCount = 0
    /**
     * Feeds the "楼主评论" label and the decision in getSelectionInfo to add that tab when it is
     * positive.
     */
    fun setOwnerCount(count: Int) {
        hostCount = count
    }

    /**
     * Every title is hidden first, because header views are reused between the top, hot and normal
     * sections and would otherwise keep the last section's state.
     */
    private fun initSelectionView(holder: SelectionViewHolder, convertView: View?, t: Any?, pos: Int) {
        holder.title.setVisibility(View.GONE)
        holder.subTitle.setVisibility(View.GONE)
        holder.friendTitle.setVisibility(View.GONE)
        holder.dividView.setVisibility(View.VISIBLE)
        if (t is CommentCurTopSelectionBean) {
            holder.title.setVisibility(View.VISIBLE)
            holder.title.setText("当前评论")
            holder.title.setSelected(true)
            holder.title.setOnClickListener(null)
        } else if (t is CommentHotSelectionBean) {
            holder.title.setVisibility(View.VISIBLE)
            // Subtracts one for the CommentHotSelectionBean at index 0. Example: [bean, c, c, c,
            // ad, c] has size 6, gives 5, and the ad at index 4 brings it to 4.
            var hotSize = listHot.size - 1
            // 热门列表第5项可能是广告，不计入数量
            if (hotSize > 3 && listHot[4] is AdItemData) {
                hotSize--
            }
            holder.title.setText(String.format("热门评论 %d", hotSize))
            holder.title.setSelected(true)
            holder.title.setOnClickListener(null)
        } else {
            holder.title.setVisibility(if (listNew.size > 0) View.VISIBLE else View.GONE)
            holder.title.text = String.format("最新评论 %d", allCountExcludeSubComment)
            holder.subTitle.setVisibility(if (listHoster.size > 0) View.VISIBLE else View.GONE)
            holder.subTitle.text = String.format("楼主评论 %d", hostCount)
            holder.friendTitle.setVisibility(if (listFriend.size > 0) View.VISIBLE else View.GONE)
            holder.friendTitle.text = String.format("好友评论 %d", listFriend.size)
            holder.friendTitle.setSelected(currentselection == CURREN_FRIEND)
            holder.title.setSelected(currentselection == CURREN_NEW)
            holder.subTitle.setSelected(currentselection == CURREN_HOSTER)
            // A click on an unselected tab changes currentselection, tells the listener, and
            // rebuilds datas so currentSelectedList now supplies a different list.
            holder.title.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (currentselection != CURREN_NEW) {
                        currentselection = CURREN_NEW
                        onTabSelectListener?.onTabChange(currentselection)
                        checkout()
                    }
                }
            })
            holder.subTitle.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (currentselection != CURREN_HOSTER) {
                        currentselection = CURREN_HOSTER
                        onTabSelectListener?.onTabChange(currentselection)
                        checkout()
                    }
                }
            })
            holder.friendTitle.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (currentselection != CURREN_FRIEND) {
                        currentselection = CURREN_FRIEND
                        onTabSelectListener?.onTabChange(currentselection)
                        checkout()
                    }
                }
            })
        }
        // The header at row 0 drops its top divider in these two fragment modes.
        if ((singleArticleFragment.isCommentJust || singleArticleFragment.isNormalArticle) && pos == 0) {
            holder.dividView.setVisibility(View.GONE)
        }
    }

    /**
     * The order of checks matters: GdtAdItemData2 is tested before AdItemData, so a GDT item that
     * is also an AdItemData still maps to NORMAL_GDT. Anything unmatched, including every Comment,
     * is COMMENT.
     */
    override fun getItemViewType(position: Int): Int {
        val o = datas!![position]
        if (o is CommentCurTopSelectionBean) {
            return CUR_TOP_SELECTION
        } else if (o is CommentHotSelectionBean) {
            return HOT_SELECTION
        } else if (o is CommentNormalSelectionBean) {
            return NORMAL_SELECTION
        } else if (o is CommentDetialDividBean) {
            return NORMAL_HOT_CHECKOUT_SELECTION
        } else if (o is GdtAdItemData2) {
            return NORMAL_GDT
        } else if (o is AdItemData) {
            return NORMAL_AD
        }
        return COMMENT
    }

    /**
     * A tab change only needs a full rebuild, because datas is derived from the sublists.
     */
    private fun checkout() {
        notifyAdapterDataSetChanged()
    }

    /**
     * Returns where hot rows go: just before the normal section header, or 0 when there is none.
     */
    private fun findHotIndex(): Int {
        var i = 0
        for (o in datas!!) {
            if (o is CommentNormalSelectionBean) {
                return i
            }
            ++i
        }
        return 0
    }

    fun getCurSelectionType(): Int {
        return currentselection
    }

    /**
     * Header and ad entries are skipped; the first Comment with the same id wins, and null means
     * not found.
     */
    fun findHotListCommentWithId(id: String): Comment? {
        for (o in listHot) {
            if (o is Comment) {
                if (id.equals((o as Comment).id)) {
                    return o as Comment
                }
            }
        }
        return null
    }

    fun findNewListCommentWithId(id: String): Comment? {
        for (o in listNew) {
            if (o is Comment) {
                if (id.equals((o as Comment).id)) {
                    return o as Comment
                }
            }
        }
        return null
    }

    /**
     * Resets allCount from the article, dropping any local changes to the count made by add or
     * delete.
     */
    fun setArticle(article: Article) {
        currentArticle = article
        _article = article
        allCount = article.comment_count
        notifyDataSetChanged()
    }

    private var _article: Article? = null
    /**
     * Null is ignored. A non-Comment still fills listCurTop but does not set _topComment. The list
     * always holds exactly the header bean plus one item, so refreshNormalList's size > 1 check
     * shows it.
     */
    fun setCurTopComment(any: Any?) {
        if (any == null) return
        if (any is Comment) _topComment = any as Comment
        listCurTop.clear()
        listCurTop.add(curTopSelectionBean)
        listCurTop.add(any)
    }

    private var _topComment: Comment? = null
    /**
     * Only Comment entries count, so lists holding just header, divider or ad beans report false
     * unless a top comment is set.
     */
    fun hasCommentsInList(): Boolean {
        for (o in listNew) {
            if (o is Comment) {
                return true
            }
        }
        for (o in listHot) {
            if (o is Comment) {
                return true
            }
        }
        for (o in listHoster) {
            if (o is Comment) {
                return true
            }
        }
        for (o in listFriend) {
            if (o is Comment) {
                return true
            }
        }
        return _topComment != null
    }

    fun addNewList(list: List<Any>) {
        listNew.addAll(list)
    }

    /**
     * Keeps at most one divider, always at the head of listNew.
     */
    fun addDividBeanInDetial(dividBean: CommentDetialDividBean) {
        if (listNew.size > 0 && listNew[0] is CommentDetialDividBean) {
        } else {
            listNew.add(0, dividBean)
        }
    }

    fun setNewList(list: List<Any>) {
        listNew.clear()
        listNew.addAll(list)
    }

    /**
     * Each try block swallows its own failure so the list rebuild and the notify still happen if
     * the article sync or top-comment update throws; likewise super.notifyDataSetChanged runs even
     * if the rebuild fails.
     */
    override fun notifyAdapterDataSetChanged() {
        try {
            if (context is SlideActivity) {
                currentArticle?.comment_count = allCount
                (context as SlideActivity).updateArticle(_article)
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
     * Records, for each header row, its tab labels and its index in datas. It stops at the normal
     * header, which refreshNormalList always places after the top and hot headers. The tab ids 1,
     * 2 and 3 match CURREN_NEW, CURREN_HOSTER and CURREN_FRIEND.
     */
    private fun getSelectionInfo() {
        var index = 0
        for (o in datas!!) {
            if (o is CommentCurTopSelectionBean) {
                curTopSelections.clear()
                curTopSelections.add(CommentTab("当前评论", true, -1))
                curTopSelections.index = index
            } else if (o is CommentHotSelectionBean) {
                hotSelections.clear()
                var hotSize = listHot.size - 1
                if (hotSize > 3 && listHot[4] is AdItemData) {
                    hotSize--
                }
                hotSelections.add(CommentTab(String.format("热门评论 %d", hotSize), true, -1))
                hotSelections.index = index
            } else if (o is CommentNormalSelectionBean) {
                normalSelections.clear()
                normalSelections.add(CommentTab(String.format("最新评论 %d", allCountExcludeSubComment), getCurSelectionType() == 1, 1))
                if (hostCount > 0) normalSelections.add(CommentTab(String.format("楼主评论 %d", hostCount), getCurSelectionType() == 2, 2))
                if (listFriend.size > 0) normalSelections.add(CommentTab(String.format("好友评论 %d", listFriend.size), getCurSelectionType() == 3, 3))
                normalSelections.index = index
                return
            }
            ++index
        }
    }

    val isOwnerPage: Boolean
        get() = currentselection == CURREN_HOSTER
    val isFriendPage: Boolean
        get() = currentselection == CURREN_FRIEND
    /**
     * Runs once per adapter. It finds the top comment in listNew by id, either as a comment or as
     * a sub-comment. For a sub-comment match, its parent comment is the one pinned.
     */
    private fun updateCurTopComment() {
        if (_topComment != null && !hasUpdateTopComment) {
            for (o in listNew) {
                if (o is Comment) {
                    if (!TextUtils.isEmpty((o as Comment).id)) if ((o as Comment).id == _topComment?.id) {
                        setCurTopComment(o)
                        hasUpdateTopComment = true
                        return
                    }
                    if ((o as Comment).subComments != null && (o as Comment).subComments.size > 0) {
                        for (comment in (o as Comment).subComments) {
                            if (!TextUtils.isEmpty(comment.id)) if (comment.id == _topComment?.id) {
                                setCurTopComment(o)
                                hasUpdateTopComment = true
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Guards updateCurTopComment so the pinned item is replaced by its listNew copy at most once.
     */
    var hasUpdateTopComment = false
    var currentselection = CURREN_NEW
    /**
     * Sublists hold header beans alongside comments: listCurTop and listHot start with their
     * header bean, and listNew may start with a divider bean in detail mode.
     */
    var listCurTop: MutableList<Any> = ArrayList()
    var listHot: MutableList<Any> = ArrayList()
    var listNew: MutableList<Any> = ArrayList()
    var listFriend: MutableList<Any> = ArrayList()
    var listHoster: MutableList<Any> = ArrayList()
    val isNormalPage: Boolean
        get() = currentselection == CURREN_NEW

    //只有有新的数据的时候再添加新评论的Head
    private fun needAddNormalSelection(): Boolean {
        return if ((singleArticleFragment.isNormalArticle || singleArticleFragment.isCommentJust)
                && !datas!!.contains(normalSelectionBean) && listNew.size > 0) {
            true
        } else false
    }

    /**
     * Builds datas in this order: normal header, then hot rows inserted before it, then the
     * selected list, then the top rows at index 0. Example: hot [H, h1], new [n1] with a top item
     * T gives [CT, T, H, h1, N, n1].
     */
    private fun refreshNormalList() {
        datas!!.clear()
        if (needAddNormalSelection()) {
            datas!!.add(normalSelectionBean)
        }
        if (listHot.size > 1) {
            datas!!.addAll(findHotIndex(), listHot)
        }
        datas!!.addAll(currentSelectedList)
        if (listCurTop.size > 1) {
            datas!!.addAll(0, listCurTop)
        }
    }

    /**
     * An empty list keeps the old hot rows. Otherwise the old hot entries are removed from datas
     * and the new ones inserted at once, but nothing is notified here.
     */
    fun setHotList(list: List<Any>) {
        if (list.size == 0) {
            return
        }
        datas!!.removeAll(listHot)
        listHot.clear()
        listHot.add(CommentHotSelectionBean())
        listHot.addAll(list)
        datas!!.addAll(findHotIndex(), listHot)
    }

    /**
     * An empty list is ignored, so earlier poster comments stay visible.
     */
    fun setHosterList(list: List<Any>) {
        if (list.size == 0) {
            return
        }
        listHoster.clear()
        listHoster.addAll(list)
    }

    /**
     * Puts the new comment first and keeps the tab count in step.
     */
    fun addHosterComment(cmt: Comment) {
        listHoster.add(0, cmt)
        hostCount++
    }

    /**
     * Unlike findHotIndex, returns -1 when there is no normal header.
     */
    fun findNormalSelectionIndex(): Int {
        var i = 0
        for (o in datas!!) {
            if (o is CommentNormalSelectionBean) {
                return i
            }
            ++i
        }
        return -1
    }

    /**
     * Removes the matching comment from listNew, listHoster and listHot, at most one entry from
     * each. The counts drop only for a listNew match, and listFriend is not touched.
     */
    fun deleteComment(cmt: Comment?) {
        if (cmt == null) return
        var tmp: Any? = null
        for (o in listNew) {
            if (o is Comment) {
                if (o.id != null && (o as Comment).id.equals(cmt.id)) {
                    tmp = o
                    break
                }
            }
        }
        if (tmp != null) {
            listNew.remove(tmp)
            allCount--
            allCountExcludeSubComment--
            tmp = null
        }
        for (o in listHoster) {
            if (o is Comment) {
                if (o.id != null && (o as Comment).id.equals(cmt.id)) {
                    tmp = o
                    break
                }
            }
        }
        if (tmp != null) {
            listHoster.remove(tmp)
            tmp = null
        }
        for (o in listHot) {
            if (o is Comment) {
                if (o.id != null && (o as Comment).id.equals(cmt.id)) {
                    tmp = o
                    break
                }
            }
        }
        if (tmp != null) {
            listHot.remove(tmp)
        }
        // In detail mode, a divider left with no comments after it is removed too.
        if (isDetial) {
            if (listNew.size == 1 && listNew[0] is CommentDetialDividBean) {
                listNew.removeAt(0)
            }
        }
    }

    /**
     * With addInHead it delegates to the head insert; otherwise it appends to the end of listNew.
     * Both paths raise both counters.
     */
    fun addComment(cmt: Comment, addInHead: Boolean) {
        if (addInHead) {
            addComment(cmt)
            return
        }
        if (singleArticleFragment.isCommentDetial()) {
            if (listNew.size > 0 && listNew[0] is CommentDetialDividBean) {
                listNew.add(cmt)
            } else listNew.add(cmt)
        } else {
            listNew.add(cmt)
        }
        allCount++
        allCountExcludeSubComment++
    }

    /**
     * In detail mode a leading divider stays first, so the comment goes to index 1; otherwise it
     * goes to index 0.
     */
    fun addComment(cmt: Comment) {
        if (singleArticleFragment.isCommentDetial()) {
            if (listNew.size > 0 && listNew[0] is CommentDetialDividBean) {
                listNew.add(1, cmt)
            } else listNew.add(0, cmt)
        } else {
            listNew.add(0, cmt)
        }
        allCount++
        allCountExcludeSubComment++
    }

    /**
     * Copies the like count and sets the liked flag on the first matching comment in each of the
     * four lists. Returns true only when at least two lists held a copy. Example: a match in
     * listNew and listHot gives 2, which returns true.
     */
    fun like(cmt: Comment): Boolean {
        var liked = 0
        for (o in listNew) {
            if (o is Comment) {
                if (o.id != null && o.id.equals(cmt.id)) {
                    o.likeCount = cmt.likeCount
                    o.liked = true
                    liked++
                    break
                }
            }
        }
        for (o in listHot) {
            if (o is Comment) {
                if (o.id != null && o.id.equals(cmt.id)) {
                    o.likeCount = cmt.likeCount
                    o.liked = true
                    liked++
                    break
                }
            }
        }
        for (o in listHoster) {
            if (o is Comment) {
                if (o.id != null && o.id.equals(cmt.id)) {
                    o.likeCount = cmt.likeCount
                    o.liked = true
                    liked++
                    break
                }
            }
        }
        for (o in listFriend) {
            if (o is Comment) {
                if (o.id != null && o.id.equals(cmt.id)) {
                    o.likeCount = cmt.likeCount
                    o.liked = true
                    liked++
                    break
                }
            }
        }
        return liked > 1
    }

    /**
     * An empty list is ignored, so the previous friend comments stay.
     */
    fun setFriendComment(list: List<Any>) {
        if (list.size == 0) return
        listFriend.clear()
        listFriend.addAll(list)
    }

    var curTopSelectionBean: CommentCurTopSelectionBean = CommentCurTopSelectionBean()

    /**
     * Tab data rebuilt by getSelectionInfo on each notify; each bean's index is the position of
     * its header row in datas.
     */
    @Volatile
    var curTopSelections: CommentTabBean = CommentTabBean()
    @Volatile
    var hotSelections: CommentTabBean = CommentTabBean()
    @Volatile
    var normalSelections: CommentTabBean = CommentTabBean()
    /**
     * One shared header instance, so datas.contains in needAddNormalSelection can find it.
     */
    var normalSelectionBean: CommentNormalSelectionBean = CommentNormalSelectionBean()

    fun setOnTabSelectListener(onTabSelectListener: SingleArticleAdapter.OnTabSelectListener) {
        this.onTabSelectListener = onTabSelectListener
    }

    fun setOnCommentDetailClickListener(click: CommentDetailClickListener?) {
        if (click == null) return
        mOnCommentDetailClickListener = click
    }

    fun setMoreClickListener(onMoreClickListener: SingleArticleAdapter.OnMoreClickListener) {
        mOnMoreClickListener = onMoreClickListener
    }

    fun setOnCommentClickListener(onCommentClickListener: SingleArticleAdapter.OnCommentOperationListener) {
        mOnCommentClickListener = onCommentClickListener
    }

    /**
     * Has no initializer; the init block assigns it from the constructor's listener.
     */
    internal var mOnCommentClickListener: SingleArticleAdapter.OnCommentOperationListener?
    private var mOnMoreClickListener: SingleArticleAdapter.OnMoreClickListener? = null
    internal var mOnCommentDetailClickListener: CommentDetailClickListener? = null
    internal var onTabSelectListener: SingleArticleAdapter.OnTabSelectListener? = null

    /**
     * Returns the live sublist, not a copy: friends for CURREN_FRIEND, the poster's list for
     * CURREN_HOSTER, and listNew otherwise.
     */
    val currentSelectedList: List<Any>
        get() {
            val list: List<Any>
            if (currentselection == CURREN_FRIEND) list = listFriend else list = if (currentselection == CURREN_HOSTER) listHoster else listNew
            return list
        }

    // 向上查找最近的分区头类型
    fun getCurrentSelectionFromPos(pos: Int): Any {
        if (pos >= datas!!.size) {
            return CURREN_FRIEND
        }
        var i = pos
        while (i >= 0) {
            if (getItemViewType(i) != COMMENT) {
                return getItemViewType(i)
            }
            --i
        }
        return CURREN_FRIEND
    }

    var singleArticleFragment: SingleArticleFragment

    /**
     * Selection values 1 to 3 deliberately reuse the header view type numbers, which
     * getCurrentSelectionFromPos and updateCommentCell depend on.
     */
    companion object {
        private const val CUR_TOP_SELECTION = 1
        private const val HOT_SELECTION = 2
        private const val NORMAL_SELECTION = 3
        private const val CURREN_NEW = 1
        private const val CURREN_HOSTER = 2
        private const val CURREN_FRIEND = 3
        private const val COMMENT = 0
        private const val NORMAL_HOT_CHECKOUT_SELECTION = 4
        private const val NORMAL_AD = 5
        private const val NORMAL_GDT = 6
    }

    /**
     * Runs after the property initializers, so the listener and fragment are set before any
     * binding.
     */
    init {
        mOnCommentClickListener = listener
        singleArticleFragment = single
    }
}
