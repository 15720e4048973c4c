/*
 * Book reader. onCreate reads the trial page limit from the "page" extra and requests the book's
 * pages with the "vid" extra and DetailActivity's ctoken. BookContentHandler copies each object of
 * the reply's data array into mPages and shows the first one, or shows a toast and finishes if no
 * pages arrive. After that, onKeyDown moves mPage with the left and right keys, and showPage
 * renders the page at that index with its image, text and counter.
 */
package com.obvovo.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.obvovo.R
import com.obvovo.fragment.dialog.OpenVipDialog
import com.obvovo.http.HttpApi
import com.obvovo.http.JsonHttpResponseHandler
import com.obvovo.utils.ImageUtils
import org.json.JSONObject

/**
 * Reads a book page by page: the partner server gives each page's image and text, and left/right turn the
 * pages. A trial (trySeePage above 0) shows that many pages; turning past them opens the trial-over dialog,
 * whose button leads to the VIP screen. 0 opens the whole book.
 */
class PlayBookActivity : BaseActivity() {
    private lateinit var mPageImage: ImageView
    private lateinit var mPageText: TextView
    private lateinit var mPageNumber: TextView
    private val mPages = ArrayList<JSONObject>()
    /**
     * Index into mPages of the page on screen; it stays 0 until the first page is shown.
     */
    private var mPage = 0
    private var trySeePage = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_book)
        mPageImage = findViewById(R.id.page_image)
        mPageText = findViewById(R.id.page_text)
        mPageNumber = findViewById(R.id.page_number)
        // A missing extra gives 0, which means there is no trial limit.
        trySeePage = intent.getIntExtra("page", 0)
        HttpApi.getHBTxt(intent.getIntExtra("vid", 0), DetailActivity.ctoken, BookContentHandler())
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Left on page 0 is consumed but does nothing.
            KeyEvent.KEYCODE_DPAD_LEFT -> if (mPage > 0) showPage(mPage - 1)
            // The trial check comes first. With trySeePage 3, right on mPage 2 gives 2+1 >= 3 and
            // opens the dialog even if the book has more pages, while right on mPage 1 shows page
            // 2.
            KeyEvent.KEYCODE_DPAD_RIGHT -> if (trySeePage > 0 && mPage + 1 >= trySeePage) {
                showTrySeeOver()
            } else if (mPage + 1 < mPages.size) {
                showPage(mPage + 1)
            }
            else -> return super.onKeyDown(keyCode, event)
        }
        // Returning true for left and right keeps these keys from moving focus.
        return true
    }

    private fun showPage(page: Int) {
        mPage = page
        val item = mPages[page]
        ImageUtils.loadUrlDrawable(mPageImage, item.optString("img"), R.drawable.image_loading_normal_selector)
        mPageText.text = item.optString("text")
        // The counter is one-based: index 0 of a 12-page book is formatted with 1 and 12 through
        // page_number.
        mPageNumber.text = getString(R.string.page_number, page + 1, mPages.size)
    }

    private fun showTrySeeOver() {
        OpenVipDialog.showTrySeeOver(fragmentManager, View.OnClickListener {
            startActivity(Intent(this, VipActivity::class.java).putExtra("from", VipActivity.FROM_DETAIL))
            // finish closes the reader, so the VIP screen replaces it on the back stack.
            finish()
        }, null)
    }

    /**
     * The reply is {"status":"success","data":[{"img":…,"text":…},…]}, one entry per page. Anything else
     * closes the reader.
     */
    private inner class BookContentHandler : JsonHttpResponseHandler() {
        override fun onSuccess(jsonObject: JSONObject?) {
            // status must be exactly "success". A null reply or any other status gives no data and
            // leads to the failure path below.
            val data = if (jsonObject?.optString("status") == "success") jsonObject.optJSONArray("data") else null
            if (data != null) {
                for (i in 0 until data.length()) {
                    // Entries that are not JSON objects are skipped.
                    data.optJSONObject(i)?.let { mPages.add(it) }
                }
            }
            // An empty or unusable reply is handled as a failure, so the reader never stays on a
            // page-less screen.
            if (mPages.isEmpty()) {
                onFailure()
            } else {
                showPage(0)
            }
        }

        override fun onFailure() {
            Toast.makeText(this@PlayBookActivity, R.string.read_book_failure, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    companion object {
        /** page: the pages a trial shows, or 0 for the whole book. */
        fun start(context: Context, vid: Int, page: Int, vip: Int) {
            context.startActivity(Intent(context, PlayBookActivity::class.java)
                    .putExtra("vid", vid).putExtra("page", page).putExtra("vip", vip))
        }
    }
}
