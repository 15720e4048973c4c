/*
 * A tab item whose title shows a rounded background while selected, and whose indicator and title
 * follow the tab's activated state. The title and indicator children are looked up in
 * onFinishInflate, so setText, setSelected and setActivated need inflation to have finished.
 * Gaining focus selects the tab, and selecting it clears the activated mark on indicator and
 * title. Losing focus deselects it.
 */
package com.obvovo.view

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.lanbezo.ui.AutoLinearLayout
import com.lanbezo.ui.ScreenScaler
import com.obvovo.R

class TabView : AutoLinearLayout {
    lateinit var mTitleView: TextView
    lateinit var mIndicator: View


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun init() {
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mTitleView = findViewById(R.id.title)
        mIndicator = findViewById(R.id.indicator)

        // The activated drawable is used for the selected state and a transparent colour for every
        // other state. The empty state set matches anything, and the first matching entry wins, so
        // it has to come after the selected entry or it would hide it.
        StateListDrawable().apply {
            context.resources.getDrawable(R.drawable.tab_view_activated)
                    .also{
                        if(it is GradientDrawable){
                            // Only a GradientDrawable gets the screen-scaled corner radius. Any
                            // other drawable keeps its own shape.
                            it
                                    .cornerRadius=ScreenScaler.scale(25).toFloat()
                        }
                    }
                    .let {
                        addState(
                                intArrayOf(android.R.attr.state_selected),
                                it
                        )
                        addState(
                                intArrayOf(),
                                ColorDrawable(Color.TRANSPARENT)
                        )
                    }
        }
                .let { mTitleView.background = it }
    }

    /**
     * Builds the same selected-or-transparent title background as onFinishInflate.
     */
    private fun setActivatedDrawable(){
        StateListDrawable().apply {
            context.resources.getDrawable(R.drawable.tab_view_activated)
                    .also{
                        if(it is GradientDrawable){
                            it
                                    .cornerRadius=ScreenScaler.scale(25).toFloat()
                        }
                    }
                    .let {
                        addState(
                                intArrayOf(android.R.attr.state_selected),
                                it
                        )
                        addState(
                                intArrayOf(),
                                ColorDrawable(Color.TRANSPARENT)
                        )
                    }
        }
                .let { mTitleView.background = it }

    }

    public fun setText(str: String) {
        mTitleView.text = str

    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // This clears only the children's activated flags. The tab's own activated flag is left as
        // it was.
        if(selected ){
            if(mIndicator.isActivated ) {
                mIndicator.isActivated = false;
                mTitleView.isActivated  = false;
            }
        }

        mTitleView.isSelected = selected;
    }


    /**
     * Setting both children here brings them back in step after setSelected(true) has cleared
     * them.
     */
    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        mIndicator.isActivated = activated;
        mTitleView.isActivated  = activated;
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // Selection follows focus both ways, so the rounded title background shows while the tab
        // holds focus.
        setSelected(gainFocus)
    }

}
