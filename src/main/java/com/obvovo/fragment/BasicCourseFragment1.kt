/*
 * Shows a four-column vertical grid of image cards and opens the player screen when any card is
 * clicked. The class supplies the presenter selector, grid presenter, padding and spacing by
 * overriding VerticalGridViewFragment hooks. onViewCreated then attaches the click listener,
 * appends 128 cards of one image type to mRowsAdapter, and calls updateAdapter once at the end.
 * Each card is a VideoModel from createImageCard with only its type set, so every cell carries the
 * same data.
 */
package com.obvovo.fragment

import android.graphics.Rect
import android.os.Bundle
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.CustomVerticalGridPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.VerticalGridPresenter
import android.view.View
import com.lanbezo.ui.ScreenScaler
import com.obvovo.adapter.selector.ImagePresenterSelector
import com.obvovo.fragment.base.VerticalGridViewFragment
import com.obvovo.model.Type
import com.obvovo.model.VideoModel
import com.obvovo.utils.ActivityRouter

/**
 * Uses mGridPresenter, mRowsAdapter and updateAdapter, none of which are declared in this class.
 * Its own work is the hook values plus the card data and click handling in onViewCreated.
 */
class BasicCourseFragment1 : VerticalGridViewFragment() {




    /**
     * Because this is an expression body, each call builds a fresh ImagePresenterSelector from the
     * fragment's current activity, which is null if the fragment is not attached.
     */
    override fun getAdapterPresenterSelector(): PresenterSelector
        = ImagePresenterSelector(activity)
    /**
     * Builds a new presenter on every call. The click listener in onViewCreated is set on
     * mGridPresenter, so it only affects this presenter if that is the instance this method
     * returned.
     */
    override fun getVerticalGridPresenter(): VerticalGridPresenter
        {
            val verticalGridPresenter: CustomVerticalGridPresenter = CustomVerticalGridPresenter(1,false)
            // Four columns: the 128 cards added in onViewCreated fill 128 / 4 = 32 full rows, with
            // no partial last row.
            verticalGridPresenter.numberOfColumns = 4
            return verticalGridPresenter
        }
    /**
     * Declared nullable to match the hook, but this override always returns a Rect.
     */
    override fun getPadding(): Rect?
        {
            // Rect arguments are left, top, right, bottom: 65 scaled units on both sides, no top
            // padding, and 60 scaled units at the bottom, each passed through ScreenScaler.scale.
            return Rect(ScreenScaler.scale(65),0,ScreenScaler.scale(65),ScreenScaler.scale(60))
        }


    /**
     * Returns the same ScreenScaler.scale(30) as getVerticalSpace; changing one without the other
     * makes the two spacings differ.
     */
    override fun getItemHorizontalSpace(): Int
        = ScreenScaler.scale(30)

    override fun getVerticalSpace(): Int
        = ScreenScaler.scale(30)


    /**
     * Only calls super; the listener and cards set in onViewCreated are not cleared here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
    /**
     * Calls super first, then sets the click listener and fills mRowsAdapter. The listener is in
     * place before any card is added, and updateAdapter runs after the last add.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Replaces whatever item-click listener mGridPresenter held with this anonymous object.
        // openPlayer is private to the object and reachable only from its onItemClicked.
        mGridPresenter.onItemViewClickedListener = object : OnItemViewClickedListener {

            // All four parameters are nullable and unused, so a click on any of the 128 identical
            // cards, even with a null item, leads to the same openPlayer call.
            override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
                // 列表点击逻辑在此
                openPlayer()
            }

            // Takes no card data, so the route target is fixed for every click.
            private fun openPlayer() {

                // Passes a fixed router URI and the fragment's activity to ActivityRouter.route.
                // The activity is whatever Fragment.getActivity returns at click time, and no card
                // identity reaches the player.
                ActivityRouter.route("app://m.router.example/activity/PlayerActivity",activity)
            }

        }

        // First of 128 identical adds, one per line down to the last one before updateAdapter.
        // Each builds a separate VideoModel of type IMAGE_265x315, so the cards share a type but
        // not an instance. Changing the count changes the row total: at four columns, 128 cards
        // make 32 rows, while 130 would leave a last row of 2.
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        // Card 64 of 128, which ends row 16 at four cards per row; the second half repeats the
        // same call.
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        // Card 128, the last one, completes row 32, so the grid ends on a full row.
        mRowsAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315));
        // Runs once, only after every card is already in mRowsAdapter.
        updateAdapter()


    }


    private fun getMGridViewHolder() {
        val verticalAdapter = ArrayObjectAdapter(VerticalGridPresenter(1))
        verticalAdapter.add(createImageCard(Type.ImageType.IMAGE_560x315))
        // 添加视频卡片
        verticalAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315))
        verticalAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315))
        verticalAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315))
        verticalAdapter.add(createImageCard(Type.ImageType.IMAGE_265x315))
    }



    /**
     * Sets only type on a fresh VideoModel, and every other field keeps the default VideoModel
     * gives it. The Int parameter takes constants such as Type.ImageType.IMAGE_265x315 and
     * IMAGE_560x315 without checking them.
     */
    private  fun createImageCard(type: Int):VideoModel {
        val videoModel = VideoModel()
            videoModel.type =type
        // Returns a new instance per call, so the 128 adds never put the same object into
        // mRowsAdapter twice.
        return videoModel
    }
}
