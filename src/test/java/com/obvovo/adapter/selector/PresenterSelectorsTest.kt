/*
 * Exercises ImagePresenterSelector and HorizontalGridViewPresenterSelector directly, without an
 * activity. Items of a known route get one cached presenter per route. Items of an unknown route
 * get a new fallback presenter on every call, and objects with no type get the fallback too. row
 * builds a minimal Type.TypeInterface, so a row's item route and header type can be chosen
 * independently.
 */
package com.obvovo.adapter.selector

import android.widget.FrameLayout
import android.widget.TextView
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.CustomListRowPresenter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import com.lanbezo.ui.ScreenScaler
import com.obvovo.R
import com.obvovo.adapter.BaseImagePresenter
import com.obvovo.adapter.VideoCardPresenter
import com.obvovo.adapter.header.DefaultRowHeaderPresenter
import com.obvovo.adapter.header.GridRowHeaderPresenter
import com.obvovo.adapter.header.TitleRowHeaderPresenter
import com.obvovo.model.Type
import com.obvovo.model.VideoModel
import com.obvovo.view.ImageCardView
import com.obvovo.view.VideoImageCardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The route branches of the two presenter selectors: a known route, an unknown one, an item of no type; a recycled card. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class PresenterSelectorsTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun row(route: Int, header: Int) = object : Type.TypeInterface {
        override fun itemType() = route
        override fun headerType() = header
    }

    @Test
    fun imageCardsByTheirImageType() {
        val selector = ImagePresenterSelector(context)
        val video = VideoModel().apply { type = Type.ImageType.IMAGE_VIDEO_560x315 }
        val known = selector.getPresenter(video)
        assertTrue(known is VideoCardPresenter)
        assertSame(known, selector.getPresenter(video)) // one presenter per route
        val card = known.onCreateViewHolder(FrameLayout(context))
        // Binding an item with a short video and then one without checks that the recycled card's
        // previewUri is reset to empty. It must not keep the first URL.
        known.onBindViewHolder(card, VideoModel().apply { shortVideo = "http://media.partner.example/video/101.mp4" })
        known.onBindViewHolder(card, VideoModel()) // the card recycled for an item without a short video
        assertEquals("", (card.view as VideoImageCardView).previewUri)

        // 99 is a type the selector has no route for.
        val unknown = selector.getPresenter(VideoModel().apply { type = 99 })
        assertEquals(BaseImagePresenter::class.java, unknown.javaClass)
        // Fallback presenters are not cached: two calls for the same unknown type give two
        // different instances.
        assertNotSame(unknown, selector.getPresenter(VideoModel().apply { type = 99 }))
        val imageCard = unknown.onCreateViewHolder(FrameLayout(context)).view as ImageCardView
        // The fallback card's size layout takes the width ScreenScaler gives for 560 on this
        // screen.
        assertEquals(ScreenScaler.scale(560), imageCard.mSizeLayout.layoutParams.width)
        // A plain String has no type at all and also lands on the fallback.
        assertEquals(BaseImagePresenter::class.java, selector.getPresenter("no type").javaClass)
    }

    @Test
    fun rowsByTheirItemTypeWithHeadersByTheirHeaderType() {
        val selector = HorizontalGridViewPresenterSelector()
        val first = selector.getPresenter(row(1, 2)) as CustomListRowPresenter
        assertTrue(first.headerPresenter is DefaultRowHeaderPresenter) // route 1 always has the default header
        // Route 1 keeps one presenter whatever the header type, so the header type of the first
        // call decides nothing.
        assertSame(first, selector.getPresenter(row(1, 1)))
        // For route 4 with header type 2, the row gets the grid header.
        assertTrue((selector.getPresenter(row(4, 2)) as CustomListRowPresenter).headerPresenter is GridRowHeaderPresenter)
        val titled = (selector.getPresenter(row(2, 1)) as CustomListRowPresenter).headerPresenter
        assertTrue(titled is TitleRowHeaderPresenter)
        val header = titled.onCreateViewHolder(FrameLayout(context))
        // The title header binds the HeaderItem's name into header_title.
        titled.onBindViewHolder(header, ListRow(HeaderItem("推荐"), ArrayObjectAdapter()))
        assertEquals("推荐", header.view.findViewById<TextView>(R.id.header_title).text.toString())

        val unknown = selector.getPresenter(row(3, 1))
        assertEquals(ListRowPresenter::class.java, unknown.javaClass)
        // As with the image selector, unknown routes get a new plain ListRowPresenter on each
        // call.
        assertNotSame(unknown, selector.getPresenter(row(3, 1)))
        assertEquals(ListRowPresenter::class.java, selector.getPresenter("no type").javaClass)
    }
}
