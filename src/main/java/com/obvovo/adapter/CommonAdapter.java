/*
 * Generic RecyclerView adapter where every row inflates the same layout. onCreateViewHolder wraps
 * a fresh inflation in a CommonViewHolder. onBindViewHolder records the position on the holder and
 * calls the subclass's convert with the item at that position. The item list is held by reference:
 * setData sets it, clear empties it, and getItemCount treats a null list as empty.
 * CommonViewHolder caches child lookups by id in a SparseArray, so repeated getView calls can skip
 * findViewById.
 */
package com.obvovo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Single-layout adapter. Every row inflates itemLayoutId, and subclasses fill it in convert.
 */
public abstract class CommonAdapter<T>
        extends RecyclerView.Adapter
{
    protected Context context;
    protected int itemLayoutId;
    protected LayoutInflater inflater;
    /**
     * Null until setData is called. The list is shared with the caller, so changes the caller
     * makes show up after the next notify.
     */
    protected List<T> data;
    
    public CommonAdapter(Context context, int itemLayoutId)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemLayoutId = itemLayoutId;
    }

    private CommonAdapter(Context context, int itemLayoutId, List<T> data)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemLayoutId = itemLayoutId;
        this.data = data;
    }

    /**
     * Keeps the caller's list without copying it and without notifying RecyclerView.
     */
    public final void setData(List<T> data)
    {
        this.data = data;
    }

    private List<T> getData()
    {
        return this.data;
    }

    private void clearAndNotify()
    {
        // Clears the caller's own list, since setData does not copy it.
        if(this.data != null)
        {
            this.data.clear();
            // Redraws every row after the clear, since any row may have been removed.
            this.notifyDataSetChanged();
        }
    }

    /**
     * Does not notify RecyclerView. Callers must call notifyDataSetChanged afterwards.
     */
    public final void clear()
    {
        if(this.data != null)
        {
            this.data.clear();
        }
    }

    private CommonViewHolder createViewHolder(ViewGroup parent)
    {
        return CommonViewHolder.create(this.context, parent, this.itemLayoutId);
    }

    private void bindViewHolder(CommonViewHolder holder, @SuppressLint("RecyclerView") int position)
    {
        // Holds the bind-time position. It is not updated when rows move without a rebind.
        holder.position = position;
        this.convert(holder, this.getItem(position));
    }

    private T getItem(int position)
    {
        // Null or empty data gives null. For a non-empty list, an out-of-range position still
        // throws IndexOutOfBoundsException.
        return this.data != null && this.data.size() != 0? this.data.get(position):null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // viewType is ignored, so one layout serves every row.
        return CommonViewHolder.create(this.context, parent, this.itemLayoutId);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position)
    {
        CommonViewHolder viewHolder = (CommonViewHolder)holder;
        viewHolder.position = position;
        // getItem gives null when data is null or empty, so convert has to accept a null item.
        this.convert(viewHolder, this.getItem(position));
    }

    @Override
    public int getItemCount()
    {
        // Null data counts as zero rows, so nothing binds before setData.
        return this.data == null?0:this.data.size();
    }

    /**
     * Called on every bind with the holder and that row's item. t is null only when the data list
     * is null or empty.
     */
    public abstract void convert(CommonViewHolder baseViewHolder, T t);

    public static final class CommonViewHolder
            extends RecyclerView.ViewHolder
    {
        private Context context;
        /**
         * Child views by id. getView fills it lazily, and it lasts for the holder's lifetime,
         * which spans recycling.
         */
        private SparseArray<View> views;
        /**
         * The position from the most recent bind.
         */
        public int position;

        private CommonViewHolder(Context context, View itemView)
        {
            super(itemView);
            this.context = context;
            this.views = new SparseArray<>();
        }

        public static CommonViewHolder create(Context context, ViewGroup parent, int layoutId)
        {
            // The parent supplies layout params, and attachToRoot false leaves adding the view to
            // RecyclerView.
            View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            return new CommonViewHolder(context, itemView);
        }

        public final <T extends View> T getView(int viewId)
        {
            // get returns null both for an id never looked up and for one stored as null, so an id
            // missing from the row is searched again on every call.
            View view = this.views.get(viewId);
            if(view == null)
            {
                view = this.itemView.findViewById(viewId);
                // Unlike RecyclerViewHolder, a missing id is cached as null, so later calls return
                // null without searching again.
                this.views.put(viewId, view);
            }
            // Unchecked cast: requesting the wrong view type fails with ClassCastException where
            // the caller assigns the result.
            return (T)view;
        }

        private CommonViewHolder setText(int viewId, String text)
        {
            ((TextView)this.getView(viewId)).setText(text);
            return this;
        }

        private CommonViewHolder setImageResource(int viewId, int imageResource)
        {
            ((ImageView)this.getView(viewId)).setImageResource(imageResource);
            return this;
        }

        private CommonViewHolder setOnClickListener(int viewId, View.OnClickListener listener)
        {
            this.getView(viewId).setOnClickListener(listener);
            return this;
        }

        public final CommonViewHolder setTag(Object tag)
        {
            // The tag goes on the root item view, not on a child.
            this.itemView.setTag(tag);
            return this;
        }

        private CommonViewHolder setItemClickListener(View.OnClickListener listener)
        {
            this.itemView.setOnClickListener(listener);
            return this;
        }

        private CommonViewHolder setItemLongClickListener(View.OnLongClickListener listener)
        {
            this.itemView.setOnLongClickListener(listener);
            return this;
        }
    }
}
