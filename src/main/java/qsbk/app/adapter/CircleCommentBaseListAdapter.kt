/*
 * Flattens several comment lists for a circle post into one row list for a ListView-style adapter,
 * and binds each row to a header, divide, ad or comment cell. Callers fill listCurTop, listHot,
 * listNew, listHoster and listFriend through the setters and the add and delete methods, which
 * change only those lists. Each notifyDataSetChanged rebuilds datas from them in this order: the
 * current comment block, the hot block, the normal tab header, then the selected tab's list.
 * getItemViewType classifies each row, getView creates a cell when no view is recycled and then
 * binds it, and tapping a tab on the normal header switches which list follows that header.
 */
package qsbk.app.adapter

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import qsbk.app.R
import qsbk.app.ad.feedsad.AdItemData
import qsbk.app.ad.feedsad.gdtad.GdtAdItemData2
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
 * dataSource is copied into datas only here; the next notifyDataSetChanged clears those rows and
 * replaces them with rows built from the section lists.
 */
class CircleCommentBaseListAdapter(dataSource: ArrayList<Any>, mContext: Activity, listener: CircleCommentAdapter.OnCommentOperationListener) : DefaultAdapter<Any>(dataSource, mContext) {
    /**
     * Marker items placed in datas and the section lists; getItemViewType turns each of them into
     * a header row for the current comment, the hot comments or the normal tabs.
     */
    class CommentCurTopSelectionBean : QbBean()
    class CommentHotSelectionBean : QbBean()
    class CommentNormalSelectionBean : QbBean()

    /**
     * Handed to each CircleCommentDetailCell when it is created, so cells created earlier keep the
     * old value.
     */
    private var mCommentId: String = ""
    /**
     * Seeded from the article's commentCount in setArticle; the add and delete methods move it
     * together with allCountExcludeSubComment, which starts at zero here and is the count shown on
     * the newest tab.
     */
    var allCount: Int = 0
    var allCountExcludeSubComment: Int = 0
    /**
     * Shown on the owner tab; addHosterComment(cmt) increments it, but deleteComment leaves it
     * unchanged.
     */
    var hostCount: Int = 0
    /**
     * Selected tab: CURREN_NEW (1, the default), CURREN_HOSTER or CURREN_FRIEND;
     * currentSelectedList picks its list from this value.
     */
    var currentselection: Int = 1
    /**
     * Set once updateCurTopComment has found the stored top comment in listNew; after that the
     * lookup is skipped on every rebuild.
     */
    var hasUpdateTopComment: Boolean = false
    /**
     * Rows the adapter actually shows; refreshNormalList clears and rebuilds this list on every
     * notifyDataSetChanged, so changes belong in the section lists.
     */
    var datas: MutableList<Any> = ArrayList()
    var listNew: MutableList<Any> = ArrayList()
    /**
     * After setHotList, index 0 holds a CommentHotSelectionBean header and the hot items follow
     * it.
     */
    var listHot: MutableList<Any> = ArrayList()
    var listHoster: MutableList<Any> = ArrayList()
    var listFriend: MutableList<Any> = ArrayList()
    /**
     * Either empty or exactly [curTopSelectionBean, top item], as set by setCurTopComment.
     */
    var listCurTop: MutableList<Any> = ArrayList()

    /**
     * Detail mode: comments use CircleCommentDetailCell, refreshNormalList adds no normal header,
     * and new comments go after a leading CommentDetialDividBean.
     */
    var isDetial: Boolean = false
    /**
     * Passed to comment cells only when they are created, not on later binds.
     */
    var isInAudio: Boolean = false

    /**
     * These two bean instances are reused on every rebuild, so the same header objects stay in
     * datas.
     */
    var normalSelectionBean: CommentNormalSelectionBean = CommentNormalSelectionBean()
    var curTopSelectionBean: CommentCurTopSelectionBean = CommentCurTopSelectionBean()
    /**
     * Tab models rebuilt by setSelectionInfo; each one records the index of its header row in
     * datas.
     */
    @Volatile
    var normalSelections: CommentTabBean = CommentTabBean()
    @Volatile
    var curTopSelections: CommentTabBean = CommentTabBean()
    @Volatile
    var hotSelections: CommentTabBean = CommentTabBean()
    internal var onTabSelectListener: CircleCommentRecyclerAdapter.OnTabSelectListener? = null

    private var mOnMoreClickListener: SingleArticleAdapter.OnMoreClickListener? = null
    internal var mOnCommentClickListener: CircleCommentAdapter.OnCommentOperationListener? = null
    internal var mOnCommentDetailClickListener: CircleCommentDetailClickListener? = null

    var currentArticle: CircleArticle? = null
    private var _topComment: CircleComment? = null
    private var _article: CircleArticle? = null


    init {
        this.mOnCommentClickListener = listener
        datas.addAll(dataSource)
    }

    fun clearAll() {
        this.listNew.clear()
        this.listCurTop.clear()
        this.listFriend.clear()
        this.listHoster.clear()
        this.listHot.clear()
        this.datas.clear()
    }

    fun setCommentId(id: String) {
        this.mCommentId = id
    }

    override fun getCount(): Int {
        return datas.size
    }

    val context: Activity
        get() = _mContext

    /**
     * A fresh BaseViewHolder wraps the view on every call, but the cell object is kept in the
     * view's tag, and onUpdateView reads it back from there.
     */
    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
        val holder: BaseViewHolder
        val viewType = getItemViewType(position)
        if (convertView == null) {
            val view = onCreateView(viewGroup, viewType)
            holder = BaseViewHolder(context, view)
            onUpdateView(holder, position)
            return view
        } else {
            holder = BaseViewHolder(context, convertView)
            onUpdateView(holder, position)
            return convertView
        }
    }

    /**
     * Types 1 to 3 here are header rows: getItemViewType maps the current, hot and normal header
     * beans to CURREN_NEW, CURREN_HOSTER and CURREN_FRIEND. All three share one section layout,
     * which initSelectionView fills.
     */
    fun onCreateView(viewGroup: ViewGroup, viewType: Int): View {
        when (viewType) {
            CURREN_NEW, CURREN_HOSTER, CURREN_FRIEND -> {
                val view = LayoutInflater.from(context).inflate(R.layout.listitem_comment_section, viewGroup, false)
                return view
            }
            NORMAL_HOT_CHECKOUT_SELECTION -> {
                val divideCell = QiushiCommentDetialDivideCell()
                divideCell.performCreate(0, viewGroup, null)
                return divideCell.getCellView()
            }
            NORMAL_AD -> {
                val adCell = QiushiCommentAdCell()
                adCell.performCreate(0, viewGroup, null)
                return adCell.getCellView()
            }
            NORMAL_GDT -> {
                val adCell = QiushiCommentGDTAdCell()
                adCell.performCreate(0, viewGroup, null)
                return adCell.getCellView()
            }
            else -> {
                // Cells are created with an empty CircleComment at position 0; getView binds the
                // real row through onUpdateView right after.
                if (isDetial) {
                    val data = CircleComment()
                    return handleCommentDetialCell(0, viewGroup, data)
                } else {
                    return handleCommentCell(0, null, viewGroup, CircleComment())
                }
            }
        }

    }

    fun onUpdateView(baseViewHolder: BaseViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        val itemData = datas[position]
        when (viewType) {
            CURREN_NEW, CURREN_HOSTER, CURREN_FRIEND -> {
                val selectionHolder = SelectionViewHolder(baseViewHolder.itemView, context)
                initSelectionView(selectionHolder, baseViewHolder.itemView, itemData, position)
            }
            NORMAL_HOT_CHECKOUT_SELECTION -> {
                // Divide and ad cells are read back from the view tag; if the tag is not the
                // expected cell type, the row keeps its previous content.
                val tag: Any? = baseViewHolder.itemView.tag
                val divideCell = tag as? QiushiCommentDetialDivideCell
                divideCell?.performUpdate(position, baseViewHolder.itemView as? ViewGroup, itemData)
            }
            NORMAL_AD -> {
                val tag: Any? = baseViewHolder.itemView.tag
                val divideCell = tag as? QiushiCommentAdCell
                divideCell?.performUpdate(position, baseViewHolder.itemView as? ViewGroup, itemData)
            }
            NORMAL_GDT -> {
                val tag: Any? = baseViewHolder.itemView.tag
                val divideCell = tag as? QiushiCommentGDTAdCell
                divideCell?.performUpdate(position, baseViewHolder.itemView as? ViewGroup, itemData)
            }
            else -> {
                if (isDetial) {
                    updateCommentDetialCell(position, baseViewHolder, itemData)
                } else {
                    updateCommentCell(position, baseViewHolder, itemData)
                }
            }
        }
    }

    private fun updateCommentCell(position: Int, holder: BaseViewHolder, t: Any) {
        val comment: CircleComment? = t as? CircleComment
        val tag: Any? = holder.itemView.tag
        val cell = tag as? CircleCommentCell
        // Reset to visible on every bind because views are recycled. It is hidden on the first row
        // or when the row above is a header or divide bean. Example: in [normal header, c1, c2],
        // c1 gets no divider and c2 gets one.
        cell?.divider?.visibility = View.VISIBLE
        if (position == 0 || (datas[position - 1] !is CircleComment && datas[position - 1] !is AdItemData)) {
            cell?.divider?.visibility = View.GONE
        }

        cell?.selectionType = curSelectionType
        // True when the nearest non-comment row at or above this one is the normal tab header. In
        // [header, c1, c2], the scan for c2 goes back to index 0 and finds type 3. A comment right
        // below an ad or the hot header gets false.
        cell?.setUnderSelectableSection(getCurrentSelectionFromPos(position) == CURREN_FRIEND)
        cell?.performUpdate(position, holder.itemView as? ViewGroup, t)
    }

    private fun updateCommentDetialCell(position: Int, holder: BaseViewHolder, t: Any) {
        val cmt: CircleComment? = t as? CircleComment
        var cell: CircleCommentDetailCell? = null
        val tag: Any? = holder.itemView.tag
        cell = tag as? CircleCommentDetailCell
        cell?.performUpdate(position, holder.itemView as? ViewGroup, cmt)
        // Stores the bound comment under R.id.comment, so the row view itself carries its comment.
        holder.itemView.setTag(R.id.comment, cmt)

        // One listener is shared by the row, its content layout and its text. It reports the cell
        // view, the comment and the position, and returns true to consume the long press.
        val listener = View.OnLongClickListener { v ->
            mOnCommentClickListener?.onCommentLongClick(cell?.getCellView(), cmt, position)
            true
        }

        holder.itemView.setOnLongClickListener(listener)
        cell?.contentLayout?.setOnLongClickListener(listener)
        cell?.content?.setOnLongClickListener(listener)

        // In detail mode the divider is hidden on the first row or after any non-comment row, ads
        // included.
        if (position == 0 || getItem(position - 1) !is CircleComment) {
            cell?.divider?.visibility = View.GONE
        }
    }

    private fun handleCommentDetialCell(position: Int, parent: ViewGroup, t: Any): View {
        val comment = t as? CircleComment

        // Each detail cell gets its own new empty map.
        val map: MutableMap<String, Boolean> = HashMap()
        val cell = CircleCommentDetailCell(mCommentId, _article, mOnCommentClickListener, map)
        cell.performCreate(position, parent, comment)
        cell.setInAudio(isInAudio)
        val cellView = cell.getCellView()
        cellView.tag = cell
        return cellView
    }

    private fun handleCommentCell(position: Int, convertView: View?, parent: ViewGroup, t: Any): View {

        // The cell receives the article's hot comment id only when hotCommentType is 1; otherwise
        // it gets an empty string.
        var hotCommentId: String? = ""
        if (currentArticle?.hotComment != null && currentArticle?.hotComment?.hotCommentType == 1) {
            hotCommentId = currentArticle?.hotComment?.id
        }
        val listener = mOnCommentClickListener
        // The selection type is fixed at creation, and updateCommentCell sets it again on each
        // bind.
        val selectionType = curSelectionType
        val cell = CircleCommentCell(currentArticle, listener, hotCommentId, selectionType,
                HashMap(), mOnCommentDetailClickListener)
        cell.setInAudio(isInAudio)
        cell.performCreate(position, parent, t)
        return cell.itemView
    }

    fun setOwnerCount(count: Int) {
        hostCount = count
    }

    /**
     * All labels are hidden and the divider shown first, because one recycled header view can
     * serve the current, hot and normal headers in turn.
     */
    private fun initSelectionView(holder: SelectionViewHolder, convertView: View, t: Any, pos: Int) {
        holder.title.visibility = View.GONE
        holder.subTitle.visibility = View.GONE
        holder.friendTitle.visibility = View.GONE
        holder.dividView.visibility = View.VISIBLE
        if (t is CommentCurTopSelectionBean) {
            holder.title.visibility = View.VISIBLE
            holder.title.text = "当前评论"
            holder.title.isSelected = true
            holder.title.setOnClickListener(null)
        } else if (t is CommentHotSelectionBean) {
            holder.title.visibility = View.VISIBLE
            // Subtracts the header bean at listHot[0]. If an AdItemData sits at index 4, that row
            // is not counted either. Example: [header, h1, h2, h3, ad, h4] has size 6, which gives
            // 5 and then 4.
            var hotSize = listHot.size - 1
            if (hotSize > 3 && listHot[4] is AdItemData) hotSize--
            holder.title.text = "热门评论 %d".format(hotSize)
            holder.title.isSelected = true
            holder.title.setOnClickListener(null)
        } else {
            // A normal tab appears only when its list has items. The newest tab shows
            // allCountExcludeSubComment, the owner tab hostCount and the friend tab its list size.
            holder.title.visibility = if (listNew.size > 0) View.VISIBLE else View.GONE
            holder.title.text = "最新评论 %d".format(allCountExcludeSubComment)
            holder.subTitle.visibility = if (listHoster.size > 0) View.VISIBLE else View.GONE
            holder.subTitle.text = "楼主评论 %d".format(hostCount)
            holder.friendTitle.visibility = if (listFriend.size > 0) View.VISIBLE else View.GONE
            holder.friendTitle.text = "好友评论 %d".format(listFriend.size)
            holder.friendTitle.isSelected = curSelectionType == CURREN_FRIEND
            holder.title.isSelected = curSelectionType == CURREN_NEW
            holder.subTitle.isSelected = curSelectionType == CURREN_HOSTER

            // Tapping an unselected tab sets currentselection, informs onTabSelectListener and
            // rebuilds datas, so the rows after the header come from that tab's list. Tapping the
            // tab that is already selected does nothing.
            holder.title.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (currentselection != CURREN_NEW) {
                        currentselection = CURREN_NEW
                        onTabSelectListener?.onTabChange(CURREN_NEW)
                        checkout()
                    }

                }
            })

            holder.subTitle.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (currentselection != CURREN_HOSTER) {
                        currentselection = CURREN_HOSTER
                        onTabSelectListener?.onTabChange(CURREN_HOSTER)
                        checkout()
                    }
                }
            })

            holder.friendTitle.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (currentselection != CURREN_FRIEND) {
                        currentselection = CURREN_FRIEND
                        onTabSelectListener?.onTabChange(CURREN_FRIEND)
                        checkout()
                    }
                }
            })

        }
        // The first row never shows the header's top divider.
        if (pos == 0) {
            holder.dividView.visibility = View.GONE
        }
    }

    override fun getViewTypeCount(): Int {
        return LIST_VIEW_TYPE_COUNT
    }

    class SelectionViewHolder(itemView: View, context: Context) : BaseViewHolder(context, itemView) {
        var title: TextView = itemView.findViewById(R.id.title) as TextView
        var subTitle: TextView = itemView.findViewById(R.id.sub_title) as TextView
        var friendTitle: TextView = itemView.findViewById(R.id.friend_title_id) as TextView
        var dividView: View = itemView.findViewById(R.id.divider)
    }

    override fun getItemViewType(position: Int): Int {
        val mData = datas[position]

        if (mData is CommentCurTopSelectionBean) {
            return CURREN_NEW
        }

        if (mData is CommentHotSelectionBean) {
            return CURREN_HOSTER
        }

        if (mData is CommentNormalSelectionBean) {
            return CURREN_FRIEND
        }

        if (mData is CommentDetialDividBean) {
            return NORMAL_HOT_CHECKOUT_SELECTION
        }

        // Checked before AdItemData, so an item matching both types is shown as a NORMAL_GDT row.
        if (mData is GdtAdItemData2) return NORMAL_GDT

        if (mData is AdItemData) return NORMAL_AD

        // Every other item, CircleComment included, is a plain comment row.
        return COMMENT
    }

    private fun checkout() {
        // Tab switches rebuild datas from the section lists through the overridden
        // notifyDataSetChanged.
        notifyDataSetChanged()
    }

    /**
     * The hot block is inserted just before the normal header, or at index 0 when there is no
     * header.
     */
    private fun findHotIndex(): Int {
        datas.forEachIndexed { i, any ->
            if (any is CommentNormalSelectionBean) {
                return i
            }
        }
        return 0
    }

    val curSelectionType: Int
        get() = currentselection

    fun findHotListCommentWithId(id: String): CircleComment? {
        listHot.forEach {
            if (it is CircleComment && id == it.id) {
                return it
            }
        }
        return null
    }

    fun findNewListCommentWithId(id: String): CircleComment? {
        listNew.forEach {
            if (it is CircleComment && id == it.id) {
                return it
            }
        }
        return null
    }

    fun setArticle(article: CircleArticle) {
        // Both references are set; _article goes to detail cells and currentArticle to normal
        // comment cells.
        currentArticle = article
        _article = article
        allCount = article.commentCount
        notifyDataSetChanged()
    }

    /**
     * Null is ignored. A non-comment item still becomes the top row but does not replace
     * _topComment.
     */
    fun setCurTopComment(any: Any?) {
        if (any == null) return
        if (any is CircleComment) {
            _topComment = any
        }
        listCurTop.clear()
        listCurTop.add(curTopSelectionBean)
        listCurTop.add(any)
    }

    fun addNewList(list: MutableList<Any>) {
        listNew.addAll(list)
    }

    fun setNewList(list: MutableList<Any>) {
        listNew.clear()
        listNew.addAll(list)
    }

    /**
     * Each rebuild step catches and drops its own exceptions, so super.notifyDataSetChanged always
     * runs. If refreshNormalList fails partway, datas holds only the rows added before the
     * failure.
     */
    override fun notifyDataSetChanged() {
        try {
            updateCurTopComment()
        } catch (e: Exception) {
        }

        try {
            refreshNormalList()
            setSelectionInfo()
        } catch (e: Exception) {
        }

        super.notifyDataSetChanged()
    }

    /**
     * Records the label and datas index of each header. It returns after the normal header, which
     * refreshNormalList always places after the current and hot blocks.
     */
    private fun setSelectionInfo() {
        datas.forEachIndexed { index, any ->
            if (any is CommentCurTopSelectionBean) {
                curTopSelections.clear()
                // The current and hot tabs pass -1 as the third argument, while the normal tabs
                // pass their selection constant.
                curTopSelections.add(CommentTab("当前评论", true, -1))
                curTopSelections.index = index
            } else if (any is CommentHotSelectionBean) {
                hotSelections.clear()
                var hotSize = listHot.size - 1
                if (hotSize > 3 && listHot[4] is AdItemData) hotSize--
                hotSelections.add(CommentTab("热门评论 %d".format(hotSize), true, -1))
                hotSelections.index = index
            } else if (any is CommentNormalSelectionBean) {
                normalSelections.clear()
                normalSelections.add(CommentTab("最新评论 %d".format(allCountExcludeSubComment), curSelectionType == CURREN_NEW, CURREN_NEW))
                // The owner tab here depends on hostCount, while initSelectionView shows it based
                // on listHoster's size.
                if (hostCount > 0)
                    normalSelections.add(CommentTab("楼主评论 %d".format(hostCount), curSelectionType == CURREN_HOSTER, CURREN_HOSTER))
                if (listFriend.size > 0)
                    normalSelections.add(CommentTab("好友评论 %d".format(listFriend.size), curSelectionType == CURREN_FRIEND, CURREN_FRIEND))
                normalSelections.index = index
                return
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
     * Replaces the stored top comment with the matching instance from listNew, so edits to that
     * instance, such as like, also show in the top row. A top-level id match ends the scan. A
     * sub-comment match puts its parent on top and replaces _topComment with that parent, but the
     * outer scan continues.
     */
    private fun updateCurTopComment() {
        if (_topComment != null && !hasUpdateTopComment) {
            listNew.forEach {
                if (it is CircleComment) {
                    if (!TextUtils.isEmpty(it.id) && it.id == _topComment?.id) {
                        setCurTopComment(it)
                        hasUpdateTopComment = true
                        return
                    }
                    if (it.subComments != null && it.subComments.size > 0) {
                        // A matching sub-comment puts its parent comment on top
                        for (sub in it.subComments) {
                            if (!TextUtils.isEmpty(sub.id) && sub.id == _topComment?.id) {
                                setCurTopComment(it)
                                hasUpdateTopComment = true
                                break
                            }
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
     * Checks only CircleComment entries, so lists holding just headers, divides or ads count as
     * empty. A stored top comment also counts.
     */
    fun hasCommentsInList(): Boolean {
        listNew.forEach {
            if (it is CircleComment) return true
        }
        listHot.forEach {
            if (it is CircleComment) return true
        }
        listHoster.forEach {
            if (it is CircleComment) return true
        }
        listFriend.forEach {
            if (it is CircleComment) return true
        }
        return _topComment != null
    }

    /**
     * Example: top=[T, t], hot=[H, h1] and new=[n1, n2] on the newest tab give [T, t, H, h1, N,
     * n1, n2]. On the owner or friend tab, the normal header N still needs a non-empty listNew.
     */
    private fun refreshNormalList() {
        datas.clear()
        if (!datas.contains(normalSelectionBean) && listNew.size > 0 && !isDetial) {
            datas.add(normalSelectionBean)
        }

        // A size above 1 means the hot header plus at least one item.
        if (listHot.size > 1)
            datas.addAll(findHotIndex(), listHot)

        // Only the selected tab's list is shown; the other two stay in memory for when the tab
        // changes.
        datas.addAll(currentSelectedList)

        if (listCurTop.size > 1) {
            datas.addAll(0, listCurTop)
        }
    }

    /**
     * An empty list is ignored and keeps the previous owner comments.
     */
    fun setHosterList(list: MutableList<Any>) {
        if (list.size == 0) return
        listHoster.clear()
        listHoster.addAll(list)
    }

    fun addHosterComment(list: MutableList<Any>) {
        if (list.size == 0) return
        listHoster.addAll(list)
    }

    /**
     * Puts the new owner comment first and raises the owner tab count by one.
     */
    fun addHosterComment(cmt: CircleComment) {
        listHoster.add(0, cmt)
        hostCount++
    }

    /**
     * Returns -1 when there is no header, unlike findHotIndex, which falls back to 0.
     */
    fun findNormalSelectionIndex(): Int {
        datas.forEachIndexed { index, obj ->
            if (obj is CommentNormalSelectionBean) return index
        }
        return -1
    }

    /**
     * Removes the comment, matched by non-null id, from the newest, owner and hot lists; the
     * friend list is not searched. datas changes only on the next notifyDataSetChanged.
     */
    fun deleteComment(cmt: CircleComment?) {
        if (cmt == null) return
        var newCmt: Any?
        var hotCmt: Any?
        var hostCmt: Any?
        newCmt = listNew.find {
            if (it is CircleComment) {
                it.id != null && it.id == cmt.id
            } else {
                false
            }
        }

        if (newCmt != null) {
            listNew.remove(newCmt)
            // The total counts drop only when the comment was found in listNew.
            allCount--
            allCountExcludeSubComment--
            newCmt = null
        }

        hostCmt = listHoster.find {
            if (it is CircleComment) {
                it.id != null && it.id == cmt.id
            } else {
                false
            }
        }

        if (hostCmt != null) {
            listHoster.remove(hostCmt)
            hostCmt = null
        }

        hotCmt = listHot.find {
            if (it is CircleComment) {
                it.id != null && it.id == cmt.id
            } else {
                false
            }
        }

        if (hotCmt != null) {
            listHot.remove(hotCmt)
        }

        // In detail mode, a divide bean left alone after the deletion is removed too.
        if (isDetial && listNew.size == 1) {
            if (listNew[0] is CommentDetialDividBean) {
                listNew.removeAt(0)
            }
        }
    }

    /**
     * With addInHead false, the comment is appended at the end in both branches, and both counts
     * rise by one.
     */
    fun addComment(cmt: CircleComment, addInHead: Boolean) {
        if (addInHead) {
            addComment(cmt)
        } else {
            if (isDetial && listNew.size > 0 && listNew[0] is CommentDetialDividBean) {
                listNew.add(cmt)
            } else {
                listNew.add(cmt)
            }
            allCount++
            allCountExcludeSubComment++
        }
    }

    /**
     * With an existing leading divide, the comment goes right after it; otherwise the result is
     * [dividBean, cmt, ...]. Example: new=[c1] becomes [divide, cmt, c1].
     */
    fun addCommentInDetial(cmt: CircleComment, dividBean: CommentDetialDividBean) {
        if (isDetial) {
            if (listNew.size > 0 && listNew[0] is CommentDetialDividBean) {
                listNew.add(1, cmt)
            } else {
                listNew.add(0, cmt)
                listNew.add(0, dividBean)
            }
        }
        // The counts rise even when the adapter is not in detail mode and no comment was added.
        allCount++
        allCountExcludeSubComment++
    }

    fun addComment(cmt: CircleComment) {

        // Keeps a leading divide bean first in detail mode; otherwise the new comment becomes the
        // first newest row.
        if (isDetial && listNew.size > 0 && listNew[0] is CommentDetialDividBean) {
            listNew.add(1, cmt)
        } else {
            listNew.add(0, cmt)
        }

        allCount++
        allCountExcludeSubComment++
    }

    /**
     * Copies likeCount and sets liked on the matching comment in each of the four lists, counting
     * matches.
     */
    fun like(cmt: CircleComment): Boolean {
        var liked = 0
        var isLiked = false
        var exist: Any?

        exist = listNew.find {
            if (it is CircleComment) {
                it.id != null && it.id == cmt.id
            } else {
                false
            }
        }
        exist?.apply {
            exist as CircleComment
            exist.likeCount = cmt.likeCount
            exist.liked = true
            liked++
        }

        exist = listHot.find {
            if (it is CircleComment) {
                it.id != null && it.id == cmt.id
            } else {
                false
            }
        }
        exist?.apply {
            exist as CircleComment
            exist.likeCount = cmt.likeCount
            exist.liked = true
            liked++
        }

        exist = listHoster.find {
            if (it is CircleComment) {
                it.id != null && it.id == cmt.id
            } else {
                false
            }
        }
        exist?.apply {
            exist as CircleComment
            exist.likeCount = cmt.likeCount
            exist.liked = true
            liked++
        }

        exist = listFriend.find {
            if (it is CircleComment) {
                it.id != null && it.id == cmt.id
            } else {
                false
            }
        }

        exist?.apply {
            exist as CircleComment
            exist.likeCount = cmt.likeCount
            exist.liked = true
            liked++
        }
        // True only when more than one list matched. Example: a comment in both listNew and
        // listHot gives 2 and returns true; one found only in listNew returns false.
        if (liked > 1) isLiked = true
        return isLiked
    }

    fun setFriendComment(list: MutableList<Any>) {
        if (list.size == 0) return
        listFriend.clear()
        listFriend.addAll(list)
    }

    fun setOnTabSelectListener(onTabSelectListener: CircleCommentRecyclerAdapter.OnTabSelectListener) {
        this.onTabSelectListener = onTabSelectListener
    }

    /**
     * A null listener is ignored and keeps the current one.
     */
    fun setOnCommentDetailClickListener(click: CircleCommentDetailClickListener?) {
        click ?: return
        mOnCommentDetailClickListener = click
    }

    fun setMoreClickListener(onMoreClickListener: SingleArticleAdapter.OnMoreClickListener) {
        this.mOnMoreClickListener = onMoreClickListener
    }

    fun setOnCommentClickListener(onCommentClickListener: CircleCommentAdapter.OnCommentOperationListener) {
        this.mOnCommentClickListener = onCommentClickListener
    }

    /**
     * Any value other than friend or owner falls back to listNew.
     */
    val currentSelectedList: MutableList<Any>
        get() {
            if (currentselection == CURREN_FRIEND) {
                return listFriend
            } else if (currentselection == CURREN_HOSTER) {
                return listHoster
            }
            return listNew
        }

    companion object {

        /**
         * Values 1 to 3 serve both as tab ids in currentselection and as header view types
         * returned by getItemViewType.
         */
        private val COMMENT = 0
        private val CURREN_NEW = 1
        private val CURREN_HOSTER = 2
        private val CURREN_FRIEND = 3
        private val NORMAL_HOT_CHECKOUT_SELECTION = 4
        private val NORMAL_AD = 5
        private val NORMAL_GDT = 6
        private val CUR_TOP_SELECTION = 1
        private val HOT_SELECTION = 2
        private val NORMAL_SELECTION = 3

        private val LIST_VIEW_TYPE_COUNT = 9
    }

    // View type of the nearest non-comment item at or above pos
    fun getCurrentSelectionFromPos(pos: Int): Any {
        // A position past the end of datas is treated as lying under the normal header.
        if (pos >= datas.size) return CURREN_FRIEND
        for (i in pos downTo 0) {
            val type = getItemViewType(i)
            if (type != COMMENT) return type
        }
        return CURREN_FRIEND
    }

    override fun getItem(position: Int): Any {
        return datas[position]
    }

    /**
     * An empty page is ignored and leaves the hot list unchanged.
     */
    fun setHotList(list: MutableList<Any>, fristPageDatas: Boolean) {
        if (list.size == 0) return
        if (fristPageDatas) {
            // On a first page, the old hot rows are removed from datas and listHot is rebuilt with
            // a new header bean at index 0.
            datas.removeAll(listHot)
            listHot.clear()
            listHot.add(CommentHotSelectionBean())
            listHot.addAll(list)
            datas.addAll(findHotIndex(), listHot)
        } else {
            // Later pages are appended after the existing hot items; refreshNormalList rebuilds
            // datas from listHot on the next notifyDataSetChanged.
            listHot.addAll(list)
            datas.addAll(findHotIndex(), listHot)
        }
    }
}
