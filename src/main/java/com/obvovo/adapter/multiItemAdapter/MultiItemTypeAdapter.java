/*
 * Shows a list of items with several layouts. getItemViewType asks each registered delegate, in
 * key order, whether it takes the item, and returns the key of the first match. onCreateViewHolder
 * inflates that delegate's layout through RecyclerViewHolder.create. onBindViewHolder runs the
 * same search again to bind the item, and remembers which delegate bound each position. View types
 * are computed from the delegates present at that moment, so delegates go in before the first
 * layout. None of the item-changing methods notify the RecyclerView.
 */
package com.obvovo.adapter.multiItemAdapter;

import android.app.Activity;
import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;

import com.obvovo.fragment.base.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Dispatches each item to one of several IRecyclerViewDelegate delegates keyed by view type. The
 * activity or fragment is held weakly, so the adapter does not keep it alive.
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter {
    protected WeakReference<Activity> activityRef;
    protected WeakReference<BaseFragment> fragmentRef;
    /**
     * The adapter's own list when built by a constructor, or the caller's list after setItems.
     */
    protected List<T> items;
    protected boolean enabled;
    protected ItemTypeManager delegateManager;
    /**
     * The delegate that last bound each position, filled in convert and read by getDelegate.
     */
    HashMap<Integer, IRecyclerViewDelegate<T>> positionDelegates = new HashMap();

    /**
     * A subclass using this constructor must set items and delegateManager itself, because every
     * adapter method reads them.
     */
    public MultiItemTypeAdapter() {
    }

    /**
     * Copies the given items, so later changes to the caller's list are not seen.
     */
    private MultiItemTypeAdapter(Activity context, List<T> items) {
        super();
        this.activityRef = new WeakReference(context);
        this.items = new ArrayList();
        this.items.addAll(items);
        this.delegateManager = new ItemTypeManager();
    }

    private MultiItemTypeAdapter(BaseFragment context, List<T> items) {
        super();
        this.fragmentRef = new WeakReference(context);
        this.items = new ArrayList();
        this.items.addAll(items);
        this.delegateManager = new ItemTypeManager();
    }

    /**
     * Starts with an empty list, and the delegate table is empty until addDelegate is called.
     */
    public MultiItemTypeAdapter(Activity context) {
        super();
        activityRef = new WeakReference(context);
        items = new ArrayList();
        delegateManager = new ItemTypeManager();
    }

    private MultiItemTypeAdapter(BaseFragment context) {
        super();
        fragmentRef = new WeakReference(context);
        items = new ArrayList();
        delegateManager = new ItemTypeManager();
    }

    public final List<T> getItems() {
        return this.items;
    }

    public final Context getContext() {
        // Follows getActivity, so it is null once the activity or the fragment's activity is gone.
        return getActivity();
    }

    /**
     * The fragment's activity wins when a fragment was given. Returns null once the referenced
     * object has been collected.
     */
    public final Activity getActivity() {
        if (fragmentRef != null && fragmentRef.get() != null) {
            // A fragment that is still referenced but detached gives null here; the activity
            // reference is not tried in that case.
            return fragmentRef.get().getActivity();
        }
        return activityRef != null && activityRef.get() != null ? activityRef.get() : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.inflateViewHolder(parent, viewType);
    }

    private RecyclerViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        ItemTypeManager manager = this.delegateManager;
        // viewType comes from getItemViewType. A key with no delegate makes this throw
        // NullPointerException.
        int layoutId = ((IRecyclerViewDelegate)manager.delegates.get(viewType)).getItemViewLayoutId();
        // The holder's inflater comes from getActivity(), so the activity must still be reachable
        // when a holder is created.
        return RecyclerViewHolder.create(this.getActivity(), parent, layoutId);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from inflateViewHolder, so this cast holds.
        this.bindViewHolder((RecyclerViewHolder)holder, position);
    }

    private void bindViewHolder(RecyclerViewHolder holder, int position) {

        this.convert(holder, this.items.get(position), position);
    }

    /**
     * A second delegate under the same viewType replaces the first. Returning this lets calls be
     * chained.
     */
    public final MultiItemTypeAdapter addDelegate(int viewType, IRecyclerViewDelegate<T> delegate) {
        this.delegateManager.delegates.put(viewType, delegate);
        return this;
    }

    private MultiItemTypeAdapter addDelegate(IRecyclerViewDelegate<T> delegate) {
        ItemTypeManager manager = this.delegateManager;
        // Same key rule as ItemTypeManager: the size can equal an existing key and replace that
        // delegate.
        int viewType = manager.delegates.size();
        // A null delegate is skipped, so the keys stay as they were.
        if(delegate != null)
            manager.delegates.put(viewType, delegate);
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        // With no delegates, RecyclerView's default view type is returned.
        if(!hasDelegates())
            return super.getItemViewType(position);
        ItemTypeManager manager = this.delegateManager;
        T item = this.items.get(position);
        int delegatesCount = manager.delegates.size();
        for(int i = 0; i < delegatesCount; i++)
        {
            // For example, if delegates under keys 1 and 2 both accept an item, the item gets type
            // 1.
            if(((IRecyclerViewDelegate)manager.delegates.valueAt(i)).isForViewType(item, position))
                return manager.delegates.keyAt(i);
        }
        // No match yields 0, which only inflates if a delegate is registered under key 0.
        return 0;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    // binds the item with the first matching delegate and remembers it, or null, for the position
    private void convert(RecyclerViewHolder holder, T item, int position) {
        ItemTypeManager manager = this.delegateManager;
        // isForViewType receives the position passed to onBindViewHolder, the one getItemViewType
        // chose the holder's layout for.
        int delegatesCount = manager.delegates.size();
        IRecyclerViewDelegate delegate = null;
        for(int i = 0; i < delegatesCount; i++)
        {
            IRecyclerViewDelegate candidate = (IRecyclerViewDelegate)manager.delegates.valueAt(i);
            if(candidate.isForViewType(item, position))
            {
                candidate.convert(holder, item, position);
                delegate = candidate;
                break;
            }
        }
        // null is stored too, so getDelegate returns null both for unmatched positions and for
        // positions never bound.
        positionDelegates.put(position, delegate);
    }

    public final void addAll(List list) {
        // Does not notify RecyclerView. Callers must call a notify method after changing items.
        this.items.addAll(list);
    }

    public final void setItems(List<T> items) {
        // Keeps the caller's list rather than copying it, unlike the constructors. Remembered
        // delegates from older items stay in place.
        this.items = items;
    }

    public final void clear() {
        this.items.clear();
        // Also drops the remembered delegates, which addAll and setItems leave in place.
        this.positionDelegates.clear();
    }

    public final IRecyclerViewDelegate getDelegate(int position) {
        // Only positions that have been bound have an entry.
        return positionDelegates.get(position);
    }

    private int getResourceId(String name) {
        // Looks up an "id" resource by name in the activity's package. getIdentifier returns 0
        // when no such name exists.
        return this
                .getActivity()
                .getResources()
                .getIdentifier(name, "id",
                        this.getActivity().getPackageName());
    }

    private void enable() {
        enabled = true;
    }

    private void disable() {
        enabled = false;
    }

    private static boolean isAvailable() {
        return true;
    }

    /**
     * Decides between the delegate search and RecyclerView's default type in getItemViewType.
     */
    private boolean hasDelegates() {
        return this.delegateManager.delegates.size() > 0;
    }
}
