/*
 * Wraps an inflated item view for MultiItemTypeAdapter. create inflates the layout without
 * attaching it. getView finds a child once and then serves it from the SparseArray cache. The
 * other setters are chained helpers that each reach a child through getView and do nothing when it
 * is absent. put and get keep any values on the holder. Holders are recycled, so the view cache
 * and the tag map outlive the item that was bound and carry over to the next one.
 */
package com.obvovo.adapter.multiItemAdapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Caches child views by id for reuse across binds, and carries string-keyed tags.
 */
public final class RecyclerViewHolder extends RecyclerView.ViewHolder {
    /**
     * Per-holder values that survive rebinds, so a new item sees the values stored for the
     * previous one.
     */
    private HashMap<String, Object> tags = new HashMap<>();
    private Context context;
    /**
     * This is the same view the base class receives through super(itemView), and getView searches
     * it.
     */
    private View itemView;
    /**
     * Maps view ids to found children, so findViewById runs once per id for the holder's lifetime.
     */
    private SparseArray<View> views;

    private RecyclerViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        this.views = new SparseArray<>();
    }

    private static RecyclerViewHolder create(Context context, View itemView) {
        return new RecyclerViewHolder(context, itemView);
    }

    public static RecyclerViewHolder create(Context context, ViewGroup parent, int layoutId) {

        // The parent only supplies layout params. The RecyclerView attaches the view itself, which
        // is why attachToRoot is false.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new RecyclerViewHolder(context, itemView);
    }

    private View getItemView() {
        return this.itemView;
    }

    public final View getView(int viewId) {
        // Only found views are cached. A missing id is searched for again on every call and yields
        // null.
        View view = this.views.get(viewId);
        if(view == null)
        {
            view = this.itemView.findViewById(viewId);
            if(view == null)
                return null;
            this.views.put(viewId, view);
        }
        // Callers cast the result. A wrong class throws ClassCastException at the caller's cast.
        return view;
    }

    /**
     * Empty or null text hides the view with GONE, so it takes no space, and the next non-empty
     * text shows it again. For example, "" collapses the row and "abc" shows it.
     */
    private RecyclerViewHolder setText(int viewId, String text) {
        TextView textView = (TextView)this.getView(viewId);
        if(textView != null)
            if(!TextUtils.isEmpty(text)) {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        return this;
    }

    /**
     * textId is a string resource id, resolved by TextView.setText.
     */
    private RecyclerViewHolder setText(int viewId, int textId) {
        TextView textView = (TextView)getView(viewId);
        if(textView != null)
            textView.setText(textId);
        return this;
    }

    private RecyclerViewHolder setImageResource(int viewId, int imageResource) {
        ImageView imageView = (ImageView)this.getView(viewId);
        if(imageView != null)
            imageView.setImageResource(imageResource);
        return this;
    }

    private RecyclerViewHolder setImageVisibility(int viewId, String imageUrl) {
        ImageView imageView = (ImageView)this.getView(viewId);
        if(imageView != null) {
            // Only toggles visibility from whether the URL is present. Nothing is loaded here.
            boolean show = !TextUtils.isEmpty(imageUrl);
            if(show)
                imageView.setVisibility(View.VISIBLE);
            else
                imageView.setVisibility(View.GONE);
        }
        return this;
    }

    private RecyclerViewHolder setImageVisibilityForText(int viewId, String imageUrl) {
        ImageView imageView = (ImageView)this.getView(viewId);
        if(imageView != null) {
            boolean show = !TextUtils.isEmpty(imageUrl);
            if(show)
                imageView.setVisibility(View.VISIBLE);
            else
                imageView.setVisibility(View.GONE);
        }
        return this;
    }

    private RecyclerViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = this.getView(viewId);
        if(view != null)
            view.setOnClickListener(listener);
        return this;
    }

    private RecyclerViewHolder setTag(int viewId, Object tag) {
        View view = this.getView(viewId);
        if(view != null)
            view.setTag(tag);
        return this;
    }

    private RecyclerViewHolder setVisibility(int viewId, int visibility) {
        View view = this.getView(viewId);
        if(view != null)
            view.setVisibility(visibility);
        return this;
    }

    /**
     * true gives VISIBLE and false gives GONE, never INVISIBLE.
     */
    private RecyclerViewHolder setVisible(int viewId, boolean visible) {
        View view = this.getView(viewId);
        if(view != null)
            view.setVisibility(visible? View.VISIBLE:View.GONE);
        return this;
    }

    /**
     * A key that is already present has its value overwritten.
     */
    private void put(String key, Object value) {
        this.tags.put(key, value);
    }

    /**
     * The cast is unchecked. A value of a type other than T fails only where the caller uses it.
     */
    private <T> T get(String key, T defaultValue) {
        // containsKey is checked so that a key stored with null returns null, not the default.
        if(!this.tags.containsKey(key))
            return defaultValue;
        else
            return (T)this.tags.get(key);
    }
}
