/*
 * Subclasses leanback's HorizontalGridView without adding any behaviour. Its three constructors
 * pass straight to the parent's, so a layout can inflate it with attributes and a default style.
 */
package androidx.leanback.widget

import android.content.Context
import android.util.AttributeSet

/**
 * 横向的书列表 (a home row's row_content, the detail page's recommendations): a
 * HorizontalGridView that layouts can inflate.
 */
class AutoHorizontalGridView : HorizontalGridView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
