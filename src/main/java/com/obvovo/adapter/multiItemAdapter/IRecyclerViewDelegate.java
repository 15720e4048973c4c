/*
 * One item type for MultiItemTypeAdapter: its layout, which items it takes, and how it binds them.
 */
package com.obvovo.adapter.multiItemAdapter;

public interface IRecyclerViewDelegate<T>
{
    int getItemViewLayoutId();
    /**
     * Adapters bind each item with the first type, by lowest key, that returns true.
     */
    boolean isForViewType(T item, int position);
    void convert(RecyclerViewHolder holder, T t, int position);
}
