/*
 * Builds and fills image cards that carry a title and description strip below the picture.
 * onCreateView adds the strip once for each card it creates. onBindViewHolder fills the name, the
 * calorie and time line, and the image from a VideoModel; any other item leaves the card as it
 * was. The bound model is kept as the card's tag and the presenter is the click listener, so a
 * click reaches this presenter with the model on the clicked view.
 */
package com.obvovo.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.obvovo.R
import com.obvovo.model.VideoModel
import com.obvovo.utils.ImageUtils
import com.obvovo.view.ImageCardView

class TitleDescPresenter(private val c: Context, w: Int, h: Int): BaseImagePresenter<ImageCardView>(c, w, h) {

    override fun onCreateView(): ImageCardView {
        // The base presenter builds the card and its image frame, and the strip is added on top of
        // that.
        val cardView = super.onCreateView()
        // With no context the card is returned without the title view, and titleDescAttached is
        // left untouched.
        if (cardView.context != null) {
            // Inflated with attachToRoot false, so the params can be replaced before the explicit
            // addView below. mFocusLayout only supplies the parent type for the layout root's
            // params.
            val titleDescView = LayoutInflater.from(cardView.context).inflate(R.layout.title_desc_layout, cardView.mFocusLayout, false)
            // The cast requires mFocusLayout to sit in a FrameLayout. This same params object is
            // then given to the title view, so mFocusLayout also gets the bottom gravity and the
            // new width.
            val layoutParams = cardView.mFocusLayout.layoutParams as FrameLayout.LayoutParams
            layoutParams.gravity = Gravity.BOTTOM
            // Matching the image width keeps the text aligned under the picture.
            layoutParams.width = cardView.mSizeLayout.layoutParams.width
            titleDescView.layoutParams = layoutParams
            cardView.mFocusLayout.addView(titleDescView)
            cardView.titleDescAttached = true
            cardView.titleDescView = titleDescView
        }
        return cardView
    }
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(video: Any, imgCardView: ImageCardView) {
        if (video is VideoModel) {
            // The child is looked up on every bind. A layout without video_name, or with a view
            // there that is not a TextView, skips the name.
            val textView = imgCardView.findChildView(R.id.video_name)
            if (textView is TextView) {
                // An empty name empties the view, so a recycled card shows no earlier item's name.
                textView.text = video.name
            }
            val descView = imgCardView.findChildView(R.id.video_desc)
            if (descView is TextView) {
                // Both values must be present, e.g. calorie 120 and time "15" give "120" + kcal +
                // "  • 15" + minute.
                if (video.calorie != 0 && !TextUtils.isEmpty(video.time)) {
                    descView.text = (video.calorie.toString() + c.resources.getString(R.string.kcal)
                            + "  \u2022 " + video.time
                            + c.resources.getString(R.string.minute))
                }
            }
            // The selector drawable shows until the image from video.img has loaded into the
            // card's own mImageView.
            ImageUtils.loadUrlDrawable(imgCardView.mImageView, video.img, R.drawable.image_loading_normal_selector)
            // The model on the tag tells the click listener, set next, which item the card shows.
            imgCardView.tag = video
            imgCardView.setOnClickListener(this)
        }
    }

}
