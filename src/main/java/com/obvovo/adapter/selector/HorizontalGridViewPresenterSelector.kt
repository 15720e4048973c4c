/*
 * Picks a leanback row presenter for each row item that implements Type.TypeInterface, keyed by
 * the item's itemType() route. The first request for a listed route builds a
 * CustomListRowPresenter with scaled horizontal spacing and a row header presenter, and stores it
 * in presenters. Every later request for that route gets the same instance back. Unlisted routes,
 * and items that are not TypeInterface, get a new ListRowPresenter on every call, and it is never
 * stored.
 */
package com.obvovo.adapter.selector

import androidx.leanback.widget.CustomListRowPresenter
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector
import androidx.leanback.widget.RowHeaderPresenter
import com.lanbezo.ui.ScreenScaler
import com.obvovo.adapter.header.DefaultRowHeaderPresenter
import com.obvovo.adapter.header.GridRowHeaderPresenter
import com.obvovo.adapter.header.TitleRowHeaderPresenter
import com.obvovo.model.Type
import java.util.HashMap

/**
 * component item's type -> one kind RowPresenter
 */
class HorizontalGridViewPresenterSelector : PresenterSelector() {

    /**
     * Only the two CustomListRowPresenter branches write here, so it holds at most three entries,
     * one per listed route.
     */
    private val presenters: HashMap<Int, Presenter> = HashMap()

    override fun getPresenter(item: Any?): Presenter {
        if (item is Type.TypeInterface) {
            val route = item.itemType()
            val result = presenters[route]
            if (result != null) {
                return result
            }
            when (route) {
                Type.ItemListType.BASIC_COURSE_FRAGMENT_LIST_VIEW_NO_TITLE -> {
                        val listRowPresenter = CustomListRowPresenter(1, false)
                        listRowPresenter.setHorizontalSpace(ScreenScaler.scale(30))
                        // This route passes a fixed 0 instead of the item's header type, so its
                        // header is whatever createRowHeaderPresenter maps 0 to.
                        listRowPresenter.headerPresenter = createRowHeaderPresenter(0)
                        presenters.put(route,listRowPresenter);
                        return listRowPresenter
                    }
                Type.ItemListType.BASIC_COURSE_FRAGMENT_LIST_VIEW_HAS_TITLE, Type.ItemListType.DETAIL_FRAGMENT_LIST_VIEW_TYPE -> {
                    val listRowPresenter = CustomListRowPresenter(1, false)
                    listRowPresenter.setHorizontalSpace(ScreenScaler.scale(30))
                    // The header is chosen from the header type of the first item seen for this
                    // route. Later items with the same route reuse it, whatever their header type.
                    listRowPresenter.headerPresenter = createRowHeaderPresenter(item.headerType())
                    presenters.put(route,listRowPresenter);
                    return listRowPresenter
                }
                else -> {
                    // This presenter is not cached, so two rows of an unlisted route get two
                    // separate ListRowPresenter instances.
                    return ListRowPresenter()
                }
            }
        }
        return ListRowPresenter()
    }

    /**
     * component card type -> RowHeaderPresenter
     */
    private fun createRowHeaderPresenter(cardType: Int): RowHeaderPresenter? {
        // Builds a new header presenter on every call; any value other than the two listed
        // constants falls to DefaultRowHeaderPresenter.
        when (cardType) {
            Type.ItemHeaderType.DETAIL_ACTIVITY_BOTTOM_FRAGMENT_ITEM_HEADER -> {
                return TitleRowHeaderPresenter()
            }
            Type.ItemHeaderType.MAIN_TAB_FRAGMENT_ITEM_HEADER -> {
                return GridRowHeaderPresenter()
            }
            else -> {
                return DefaultRowHeaderPresenter()
            }
        }
    }

}
