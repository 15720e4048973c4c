/*
 * Subclasses leanback's VerticalGridView and only forwards the three standard view constructors to
 * it, so layout inflation can build it with attributes and a style.
 */
package androidx.leanback.widget

import android.content.Context
import android.util.AttributeSet

/**
 * 首页的纵向列表 (fragment_main's container_list): a VerticalGridView that layouts can inflate.
 */
class AutoVerticalGridView : VerticalGridView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
