/*
 * Wraps one full-width HorizontalGridView, as tall as its items, that takes its style from the
 * theme; presenters reach it through getGridView.
 */
package com.obvovo.view;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.leanback.R;
import androidx.leanback.widget.HorizontalGridView;

/**
 * The view of one CustomListRowPresenter row: a HorizontalGridView in the theme's row style.
 */
public class ListRowView extends LinearLayout {

    private final HorizontalGridView mGridView;

    public ListRowView(Context context) {
        super(context);
        // Passing the attribute as defStyleAttr takes the grid's style from the current theme.
        mGridView = new HorizontalGridView(context, null, R.attr.rowHorizontalGridStyle);
        addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public HorizontalGridView getGridView() {
        return mGridView;
    }
}
