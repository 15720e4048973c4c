/*
 * Category screen. onCreate binds an empty CategoryListAdapter to the left list and requests
 * /class/all, giving the reply to a CategoryRequestHandler that holds this activity. When a
 * category row gains focus it calls showCategory, which swaps a CategoryFragment for that id into
 * content_fragment. shownId guards the swap, so focusing the same row again does not rebuild the
 * fragment.
 */
package com.obvovo.activity

import android.os.Bundle
import android.widget.TextView
import androidx.leanback.widget.VerticalGridView
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvovo.R
import com.obvovo.adapter.CommonAdapter
import com.obvovo.fragment.CategoryFragment
import com.obvovo.http.HttpApi
import com.obvovo.model.Category

/**
 * 分类页面: the categories of /class/all in the list on the left (container_list, where the grid
 * goes back to on left), and the focused category's books on the right.
 */
@Route(path = "/activity/CategoryActivity")
class CategoryActivity : BaseActivity() {

    lateinit var categoryList: VerticalGridView
    lateinit var categoryAdapter: CategoryListAdapter

    /**
     * Asks the next grid load to take focus, once: true for the first category's grid, so the
     * page opens on the books; grids shown while moving through the list leave focus there.
     */
    var focusGridOnLoad = true

    /**
     * The id of the category whose grid is shown; null before the first one.
     */
    private var shownId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        categoryList = findViewById(R.id.container_list)
        categoryAdapter = CategoryListAdapter(this)
        categoryList.adapter = categoryAdapter
        // Until a reply gives the adapter its data, getItemCount counts zero rows.
        HttpApi.get("/class/all", HttpApi.getParams(), CategoryRequestHandler(this))
    }

    /**
     * Shows the category's books on the right, unless they are shown already.
     */
    fun showCategory(category: Category) {
        // Example: focusing category 3 twice replaces the fragment only the first time; moving on
        // to 5 and then back to 3 replaces it twice more.
        if (category.id == shownId) return
        shownId = category.id
        // commit() only schedules the replace, and it throws IllegalStateException if it runs
        // after the activity has saved its state.
        fragmentManager.beginTransaction().replace(R.id.content_fragment, CategoryFragment.newInstance(category.id)).commit()
    }

    /**
     * The category names; the one that takes focus shows its books.
     */
    class CategoryListAdapter(private val activity: CategoryActivity) : CommonAdapter<Category>(activity, R.layout.category_item) {

        override fun convert(holder: CommonAdapter.CommonViewHolder?, t: Category?) {
            // A null holder or item leaves the row unbound; getItem gives null when the adapter's
            // data is empty.
            if (holder == null || t == null) return
            val nameView = holder.itemView as TextView
            nameView.text = t.name
            // The listener captures this row's item t. A recycled row gets a new listener on its
            // next bind, and that listener replaces the old one.
            nameView.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) activity.showCategory(t) }
        }
    }
}
