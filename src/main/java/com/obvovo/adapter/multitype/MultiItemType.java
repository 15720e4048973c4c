package com.obvovo.adapter.multitype;

public interface MultiItemType<T>
{
    int getItemViewLayoutId();
    /**
     * Adapters bind each item with the first type, by lowest key, that returns true.
     */
    boolean isForViewType(T item, int position);
    void convert(MultiViewHolder holder, T t);
}
