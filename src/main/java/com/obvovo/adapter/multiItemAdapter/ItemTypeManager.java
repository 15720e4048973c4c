/*
 * Keeps a registry of item delegates keyed by integer view type, for a list adapter that shows
 * items of more than one type. Type lookup and binding both walk the delegates in ascending key
 * order and use the first one whose isForViewType accepts the item and position. When several
 * delegates match, the registration keys therefore decide which one wins. getLayoutId then maps
 * the chosen type back to that delegate's layout.
 */
package com.obvovo.adapter.multiItemAdapter;

import androidx.collection.SparseArrayCompat;

public final class ItemTypeManager<T>
{
    SparseArrayCompat<IRecyclerViewDelegate<T>> delegates = new SparseArrayCompat();
    
    /**
     * 获取代理数量
     */
    private int getItemViewTypeCount()
    {
        return this.delegates.size();
    }

    /**
     * 添加代理
     */
    private ItemTypeManager<T> addDelegate(IRecyclerViewDelegate<T> itemType)
    {
        // The new key is the current count, so with keys 0 and 1 the next delegate gets key 2.
        // After removals the count can equal a key still in use, and put then replaces that entry.
        int viewType = this.delegates.size();
        if(itemType != null)
        {
            this.delegates.put(viewType, itemType);
        }
        return this;
    }

    /**
     * 添加代理
     */
    private ItemTypeManager<T> addDelegate(int viewType, IRecyclerViewDelegate<T> itemType)
    {
        this.delegates.put(viewType, itemType);
        return this;
    }

    /**
     * 移除代理
     */
    private ItemTypeManager<T> removeDelegate(IRecyclerViewDelegate<T> itemType)
    {
        if(itemType == null)
        {
            // A null delegate returns null rather than the manager.
            return null;
        } else
        {
            int index = this.delegates.indexOfValue(itemType);
            if(index >= 0)
                this.delegates.removeAt(index);
            return this;
        }
    }

    /**
     * 移除代理
     */
    private ItemTypeManager<T> removeDelegate(int itemType)
    {
        int index = this.delegates.indexOfKey(itemType);
        if(index >= 0)
            this.delegates.removeAt(index);
        return this;
    }

    /**
     * 获取代理类型
     */
    private int getItemViewType(T item, int position)
    {
        int delegatesCount = this.delegates.size();
        for(int i = 0; i < delegatesCount; i++)
        {
            IRecyclerViewDelegate delegate = this.delegates.valueAt(i);
            if(delegate.isForViewType(item, position))
                return this.delegates.keyAt(i);
        }

        // When no delegate matches, 0 is returned, which is also the key given to the first
        // auto-added delegate.
        return 0;
    }

    /**
     * 进行数据转换
     */
    private IRecyclerViewDelegate convert(RecyclerViewHolder holder, T item, int position)
    {
        int delegatesCount = this.delegates.size();
        for(int i = 0; i < delegatesCount; i++)
        {
            IRecyclerViewDelegate<T> delegate = this.delegates.valueAt(i);
            if(delegate.isForViewType(item, position))
            {
                delegate.convert(holder, item, position);
                return delegate;
            }
        }

        // Null means no delegate accepted and bound the item.
        return null;
    }

    /**
     * 获取布局文件id
     */
    private int getLayoutId(int viewType)
    {
        // An unregistered viewType makes get return null, and this call then throws a
        // NullPointerException.
        return ((IRecyclerViewDelegate)this.delegates.get(viewType)).getItemViewLayoutId();
    }

    /**
     * 寻找代理的下标
     */
    private int indexOfDelegate(IRecyclerViewDelegate delegate)
    {
        return this.delegates.indexOfValue(delegate);
    }
}
