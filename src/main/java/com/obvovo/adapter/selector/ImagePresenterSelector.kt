/*
 * Picks a card presenter for each item that implements Type.TypeInterface, keyed by its
 * headerType() value matched against the Type.ImageType constants. Each matched value gets one
 * presenter, built on the first request and stored in presenters, so later items with the same
 * value share it. Most are TitleDescPresenter sized to the constant, but the 348x174 type uses
 * ThumbnailPresenter and the video type uses VideoCardPresenter. Unmatched values and
 * non-TypeInterface items get a new 560 by 315 BaseImagePresenter.
 */
package com.obvovo.adapter.selector

import android.content.Context
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector
import com.obvovo.adapter.BaseImagePresenter
import com.obvovo.adapter.ThumbnailPresenter
import com.obvovo.adapter.TitleDescPresenter
import com.obvovo.adapter.VideoCardPresenter
import com.obvovo.model.Type
import com.obvovo.view.ImageCardView
import java.util.HashMap

class ImagePresenterSelector(private val context: Context) : PresenterSelector() {

    /**
     * Returns the constructor's context, which is the same one passed to every presenter built
     * here.
     */
    fun getContext() = this.context

    /**
     * Holds one entry per matched ImageType value; the fallback presenter is never added.
     */
    private val presenters: HashMap<Int, Presenter> = HashMap()
    override fun getPresenter(item: Any?): Presenter {

        if (item is Type.TypeInterface) {

            val route = item.headerType()
            //匹配到router,复用
            var presenter = presenters[route]
            if (presenter != null) {
                return presenter
            }
            // For example, the first IMAGE_560x280 item builds TitleDescPresenter(context, 560,
            // 280) and stores it, and a second such item gets that instance back from the cache
            // check above. A value with no branch leaves presenter null.
            when (route) {
                Type.ImageType.IMAGE_265x315 -> {
                    presenter = TitleDescPresenter(context, 265, 315)
                    presenters.put(route,presenter)
                }
                Type.ImageType.IMAGE_560x315 ->{
                    presenter = TitleDescPresenter(context, 560, 315)
                    presenters.put(route,presenter)
                }
                Type.ImageType.IMAGE_206x90 -> {
                    presenter = TitleDescPresenter(context, 206, 90)
                    presenters.put(route,presenter)
                }

                Type.ImageType.IMAGE_265x265 -> {
                    presenter = TitleDescPresenter(context, 265, 265)
                    presenters.put(route,presenter)
                }
                Type.ImageType.IMAGE_560x280 -> {
                    presenter = TitleDescPresenter(context, 560, 280)
                    presenters.put(route,presenter)
                }
                Type.ImageType.IMAGE_280x280 -> {
                    presenter = TitleDescPresenter(context, 280, 280)
                    presenters.put(route,presenter)
                }
                Type.ImageType.IMAGE_200x200 -> {
                    presenter = TitleDescPresenter(context, 200, 200)
                    presenters.put(route,presenter)
                }
                Type.ImageType.IMAGE_348x174-> {
                    presenter = ThumbnailPresenter(context)
                    presenters.put(route,presenter)
                }
                Type.ImageType.IMAGE_240x300 -> {
                    presenter = TitleDescPresenter(context, 240, 300)
                    presenters.put(route,presenter)
                }
                Type.ImageType.IMAGE_VIDEO_560x315 -> {
                    presenter = VideoCardPresenter(context);
                    presenters.put(route,presenter)
                }
            }
            // This is null only when no branch matched, which sends the item on to the fallback
            // below.
            if (presenter != null) {
                return presenter
            }
        }

        // This presenter is built fresh on each call and never cached, so every unmatched item
        // gets its own instance.
        return BaseImagePresenter<ImageCardView>(context, 560, 315)

    }


}
