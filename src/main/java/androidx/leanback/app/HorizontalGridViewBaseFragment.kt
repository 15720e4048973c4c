package androidx.leanback.app

/**
 * Base class for HorizontalGridView based row fragments.
 * Subclasses may supply their own layout through [getLayoutId].
 */

open class HorizontalGridViewBaseFragment() : RowsFragment() {

    /**
     * Returns the Id of layout file to be inflated, or 0 to use the default layout.
     */
    open fun getLayoutId(): Int {
        return 0
    }

    override fun getLayoutResourceId(): Int {
        // Zero means no custom layout, so the base class resource is used; any other value
        // replaces it.
        return if (getLayoutId() == 0) super.getLayoutResourceId() else getLayoutId()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
