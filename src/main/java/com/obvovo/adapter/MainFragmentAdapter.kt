/*
 * Binds the home screen list: row 0 is a tab bar whose two buttons open the personal center and
 * VIP screens, and other rows with books become horizontal grids of book views. Each row's tag
 * string is looked up in getRuleForTag to get a Rule, which sets the grid spacing, the image size
 * of each cell and whether names are shown. Tags with no rule produce no binding for that row. A
 * new MainFragmentHorizontalListAdapter is built for each bound row and given the Rule before its
 * data, because its sizing and binding read that rule. Clicks on book views come back to this
 * adapter's onClick, which runs the view's tag when it is a RouterModel.
 */
package com.obvovo.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import androidx.leanback.widget.AutoHorizontalGridView
import androidx.leanback.widget.FocusHighlightUtil
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanbezo.ui.ScreenScaler
import com.obvovo.R
import com.obvovo.activity.PersonalCenterActivity
import com.obvovo.activity.VipActivity
import com.obvovo.adapter.multiItemAdapter.IRecyclerViewDelegate
import com.obvovo.adapter.multiItemAdapter.MultiItemTypeAdapter
import com.obvovo.adapter.multiItemAdapter.RecyclerViewHolder
import com.obvovo.model.BookListModel
import com.obvovo.model.BookModel
import com.obvovo.model.RouterModel
import com.obvovo.utils.ImageUtils
import com.obvovo.view.BookView
import java.util.Arrays

/**
 * 首页adapter
 */

class MainFragmentAdapter(activity: Activity) : MultiItemTypeAdapter<BookListModel>(activity), View.OnClickListener {

    /**
     * Keys passed to addDelegate; which delegate handles a row is decided by each delegate's
     * isForViewType, not by these values.
     */
    val VIEW_TYPE_TAB = 0
    val VIEW_TYPE_LIST = 1

    init {
        addDelegate(VIEW_TYPE_TAB, MainFragmentTab())
        addDelegate(VIEW_TYPE_LIST, MainFragmentList())
    }

    /**
     * Shared by every book view in every row; null views and tags that are not RouterModel
     * instances are ignored.
     */
    override fun onClick(v: View?) {
        v?.let {
            val routerModel = it.tag
            if (routerModel is RouterModel) {
                routerModel.execute(activity)
            }
        }
    }

    /**
     * 首页的Tab
     */

    inner class MainFragmentTab() : IRecyclerViewDelegate<BookListModel>, View.OnClickListener {
        override fun getItemViewLayoutId(): Int {
            return R.layout.main_fragment_tab
        }

        /**
         * Chosen by position alone, whatever the item holds; an item at position 0 that has books
         * also passes MainFragmentList's test.
         */
        override fun isForViewType(item: BookListModel?, position: Int): Boolean {
            return position == 0
        }

        /**
         * Only the two tab ids react; the Intent is started from the outer adapter's activity, and
         * nothing happens when that is null.
         */
        override fun onClick(v: View?) {
            v?.let {
                when (it.id) {
                    R.id.tab_my -> {
                        activity?.let {
                            val intent = Intent()
                            intent.setClass(activity, PersonalCenterActivity::class.java)
                            it.startActivity(intent)
                        }
                    }
                    R.id.tab_vip -> {
                        activity?.let {
                            val intent = Intent()
                            intent.setClass(activity, VipActivity::class.java)
                            it.startActivity(intent)
                        }
                    }
                }
            }
        }

        /**
         * Listeners are set again on every convert, so a recycled tab row always routes clicks to
         * this delegate.
         */
        private fun setClickListeners(holder: RecyclerViewHolder?) {
            holder?.let {
                it.getView(R.id.tab_my).setOnClickListener(this)
                it.getView(R.id.tab_vip).setOnClickListener(this)
            }
        }

        override fun convert(holder: RecyclerViewHolder?, item: BookListModel?, position: Int) {
            setClickListeners(holder)
        }
    }

    /**
     * 首页的列表
     */
    inner class MainFragmentList() : IRecyclerViewDelegate<BookListModel> {
        override fun getItemViewLayoutId(): Int {
            return R.layout.main_fragment_item
        }

        /**
         * Rows with a null model or an empty books list match no list layout.
         */
        override fun isForViewType(item: BookListModel?, position: Int): Boolean {
            return hasBooks(item)
        }

        private fun hasBooks(b: BookListModel?): Boolean {
            return b != null && !b.books.isEmpty()
        }

        /**
         * Maps a row tag to its layout rule; sizes are design pixels given to Size unscaled.
         * Irregular rules list one size per cell, e.g. main_pic_t1_v2 gives three cells of width
         * 268, 568 and 268. Among these tags only main_pic_t4_title shows names, and only
         * main_icon_7 overrides the default spacing.
         */
        fun getRuleForTag(tag: String): Rule? {
            when (tag) {
                "main_icon_7" ->
                    return Rule(tag, true, arrayOf(
                            Size(120, 107)
                    ), showName = false, horizontalSpacing = ScreenScaler.scale(55))
                "main_pic_t1_v2" ->
                    return Rule(tag, false, arrayOf(
                            Size(268, 319),
                            Size(568, 319),
                            Size(268, 319)
                    ), false)
                "main_pic_t1" ->
                    return Rule(tag, true, arrayOf(Size(1168, 160)), false)
                "main_pic_t2" ->
                    return Rule(tag, true, arrayOf(Size(568, 319)), false)
                "main_pic_t3" ->
                    return Rule(tag, true, arrayOf(Size(368, 207)), false)
                "main_pic_t4" ->
                    return Rule(tag, true, arrayOf(Size(268, 321)), false)
                "main_pic_t4_title" ->
                    return Rule(tag, true, arrayOf(Size(268, 200)), true)
                else ->
                    return null
            }
        }

        /**
         * Does nothing when the holder, model or rule is missing, so a recycled row with an
         * unknown tag has its views left untouched.
         */
        private fun bindRow(holder: RecyclerViewHolder?, b: BookListModel?) {
            holder?.let { holder ->
                b?.let { b ->
                    b.tag.let {
                        val rule: Rule? = getRuleForTag(it)
                        rule?.let {
                            val horizontalGridView = holder.getView(R.id.row_content) as AutoHorizontalGridView
                            horizontalGridView.horizontalSpacing = rule.horizontalSpacing
                            // A new adapter is created on each bind; setRule must come before
                            // setData because the adapter's lateinit rule is read while cells are
                            // sized and bound.
                            val adapter = MainFragmentHorizontalListAdapter(horizontalGridView.context)
                            horizontalGridView.adapter = adapter
                            adapter.setRule(rule)
                            adapter.setData(b.books)
                            adapter.notifyDataSetChanged()

                            // 是否需要显示标题
                            val title = holder.getView(R.id.title_layout)
                            // A null titleInfo hides the title bar; otherwise its icon and text
                            // are filled from titleInfo.
                            b.titleInfo?.let {
                                title.visibility = View.VISIBLE

                                ImageUtils.loadUrlDrawable(title.findViewById<ImageView>(R.id.icon),
                                        it.iconUrl)

                                title.findViewById<TextView>(R.id.title).text = it.title
                            } ?: let {
                                title.visibility = View.GONE
                            }
                        }
                    }
                }
            }
        }

        override fun convert(holder: RecyclerViewHolder?, item: BookListModel?, position: Int) {
            bindRow(holder, item)
        }
    }


    inner class MainFragmentHorizontalListAdapter(ctx: Context) : ListAdapter(ctx) {
        /**
         * Read without a check; accessing it before setRule throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var mItemRule: Rule

        fun setRule(itemRule: Rule) {
            this.mItemRule = itemRule
        }

        /**
         * Regular rules give every cell size[0]. Irregular ones index by the holder's position:
         * with main_pic_t1_v2, position 1 gets 568x319, and position 3, past the three entries,
         * falls back to 268x319.
         */
        override fun getImageWidthAndHeight(holder: CommonAdapter.CommonViewHolder): Point {
            if (mItemRule.isRegular) {
                val model = mItemRule.size[0]
                return Point(model.width, model.height)
            } else {
                val model = if (holder.position < mItemRule.size.size) mItemRule.size[holder.position] else mItemRule.size[0]
                return Point(model.width, model.height)
            }
        }

        override fun convert(holder: CommonAdapter.CommonViewHolder?, t: BookModel?) {
            // The base binding runs first, then click routing and focus effects are added to the
            // book view.
            super.convert(holder, t)

            holder?.let { holder ->

                t?.let {
                    val bookView = holder.itemView.findViewById<BookView>(R.id.book_view)
                    bookView.setOnClickListener(this@MainFragmentAdapter)
                    // The BookModel becomes the tag that the outer onClick reads.
                    bookView.tag = it
                    // main_icon_7 gets scale 1.3 with animation off, but it also reaches the
                    // second else and receives FocusHighlightUtil's animator. main_pic_t1 keeps
                    // animation on with scale 1.05 and skips FocusHighlightUtil. Every other type
                    // gets animation on plus FocusHighlightUtil.
                    if (mItemRule.type == "main_icon_7") {
                        bookView.setFocusAnimScale(1.3f)
                        bookView.animEnabled = false
                    } else {
                        bookView.animEnabled = true
                    }

                    if (mItemRule.type == "main_pic_t1") {
                        bookView.setFocusAnimScale(1.05f)
                    } else {
                        FocusHighlightUtil.setFocusAnimator(bookView);
                    }

                    val bottomName = holder.itemView.findViewById<TextView>(R.id.bottom_name)
                    bottomName.text = it.name

                    // The name shows only when the rule allows it and the name is non-empty;
                    // otherwise it is GONE and takes no space.
                    mItemRule.let { rule ->
                        bottomName.visibility = if (rule.showName && !TextUtils.isEmpty(it.name))
                            View.VISIBLE
                        else
                            View.GONE
                    }
                }
            }
        }
    }

    /**
     * Holds a row's layout: the type tag, whether all cells share size[0], the sizes of each cell,
     * name visibility and grid spacing in scaled pixels.
     */
    data class Rule(
            var type: String,
            var isRegular: Boolean,
            var size: Array<MainFragmentAdapter.Size>,
            var showName: Boolean,
            val horizontalSpacing: Int = ScreenScaler.scale(32)
    ) {
        // type and horizontalSpacing are not part of equality
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Rule

            if (isRegular != other.isRegular) return false
            // Array contents are compared element by element, whereas the data-class default would
            // compare array references.
            if (!Arrays.equals(size, other.size)) return false
            return showName == other.showName
        }

        /**
         * Built from the same three fields as equals, so equal Rules hash alike.
         */
        override fun hashCode(): Int {
            var result = isRegular.hashCode()
            result = 31 * result + Arrays.hashCode(size)
            result = 31 * result + showName.hashCode()
            return result
        }
    }

    // Constructor values are stored as given; only later assignments are scaled
    class Size(w: Int, h: Int) {
        var width = w
            set(value) {
                // Assigned values are passed through ScreenScaler.scale, so reading the property
                // back returns the scaled value, not the one assigned.
                field = ScreenScaler.scale(value)
            }
        var height = h
            set(value) {
                field = ScreenScaler.scale(value)
            }
    }
}
