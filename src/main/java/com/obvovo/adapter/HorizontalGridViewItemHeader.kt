/*
 * Abstract leanback RowHeaderPresenter. Its header view is inflated from the subclass's layout id
 * against the parent without attaching, then wrapped in a RowHeaderPresenter.ViewHolder.
 */
package com.obvovo.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowHeaderPresenter

/**
 * Row header presenter whose view is inflated from [getHeaderLayoutId].
 */
abstract class HorizontalGridViewItemHeader : RowHeaderPresenter() {

    abstract fun getHeaderLayoutId(): Int

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        return RowHeaderPresenter.ViewHolder(LayoutInflater.from(parent.context).inflate(getHeaderLayoutId(), parent, false))
    }
}
