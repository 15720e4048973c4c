/*
 * Leanback Presenter for image cards. onCreateViewHolder builds a card through onCreateView, sized
 * to width by height after ScreenScaler. onBindViewHolder casts the holder's view to T and passes
 * it to the overridable two-argument bind. The default bind stores the item as the card's tag and
 * sets this presenter as the click listener, and onClick then runs the tag's RouterModel.
 */
package com.obvovo.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import com.lanbezo.ui.ScreenScaler
import com.obvovo.model.RouterModel
import com.obvovo.view.ImageCardView
import java.lang.reflect.ParameterizedType

/**
 * Card presenter: builds a card whose image is width x height design pixels (through
 * ScreenScaler), and a card's click opens its model's router.
 */
open class BaseImagePresenter<T : ImageCardView>(private val context: Context, private val width: Int, private val height: Int) : Presenter(), View.OnClickListener {

    /**
     * Builds the card class a subclass gives as its type argument; this class itself builds an
     * ImageCardView.
     */
    @Suppress("UNCHECKED_CAST")
    open fun onCreateView(): T {
        // genericSuperclass is parameterized only for a subclass that names T; ThumbnailPresenter,
        // for example, gives ImageCardView. A direct BaseImagePresenter instance sees Presenter
        // here and falls back to ImageCardView.
        val type = javaClass.genericSuperclass
        val cardClass = if (type is ParameterizedType) type.actualTypeArguments[0] as Class<*> else ImageCardView::class.java
        // The card class needs a public constructor that takes only a Context, or getConstructor
        // throws NoSuchMethodException.
        val cardView = cardClass.getConstructor(Context::class.java).newInstance(context) as T
        val layoutParams = cardView.mSizeLayout.layoutParams
        layoutParams.width = ScreenScaler.scale(width)
        layoutParams.height = ScreenScaler.scale(height)
        cardView.mSizeLayout.layoutParams = layoutParams
        return cardView
    }

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        return Presenter.ViewHolder(onCreateView())
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        onBindViewHolder(item, viewHolder.view as T)
    }

    /**
     * Binds an item to its card. Here the card only keeps the item to open on click.
     */
    open fun onBindViewHolder(item: Any, view: T) {
        view.tag = item
        view.setOnClickListener(this)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {}

    /**
     * The card's tag is its model; a tag that is no RouterModel opens nothing.
     */
    override fun onClick(v: View) {
        val model = v.tag
        if (model is RouterModel) {
            model.execute(v.context)
        }
    }
}
