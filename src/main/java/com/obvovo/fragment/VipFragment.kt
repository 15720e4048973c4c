/*
 * Shows the logged-in user's avatar and name, a horizontal list of plans fetched from the server,
 * and opens payment for a tapped plan. When the view is created, it binds the header views and
 * attaches Adapter to the RecyclerView, then sends a GET to "/plans". PlanResponseHandler stores
 * the background URL, turns each array entry into a Price through PlanItemParser, and passes a
 * non-empty list to bindPriceList. A tap reads the Price from the view's tag and starts
 * PayActivity with its id. mBgImg is cached so that setUserVisibleHint can reload the background
 * when the fragment is hosted in MainActivity.
 */
package com.obvovo.fragment

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obvovo.MainActivity
import com.obvovo.R
import com.obvovo.activity.PayActivity
import com.obvovo.activity.VipActivity
import com.obvovo.adapter.CommonAdapter
import com.obvovo.fragment.base.BaseFragment
import com.obvovo.http.Header
import com.obvovo.http.HttpApi
import com.obvovo.http.JsonHttpResponseHandler
import com.obvovo.session.UserManager
import com.obvovo.utils.ImageUtils
import com.obvovo.utils.JsonUtils
import com.obvovo.view.PriceImageView
import org.json.JSONObject

class VipFragment : BaseFragment() {

    lateinit var mHorizontalGridView: RecyclerView
    lateinit var mAdapter: Adapter
    lateinit var mUserHeader: ImageView
    lateinit var mUserName: TextView
    /**
     * Background URL from the last successful plans response, shared between the response handler
     * and setUserVisibleHint.
     */
    var mBgImg = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_vip
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mUserHeader = view.findViewById(R.id.user_header)
        mUserName = view.findViewById(R.id.user_name)
        // showUserInfo writes into mUserHeader and mUserName, so it must run after the two lookups
        // above.
        showUserInfo()
        mHorizontalGridView = view.findViewById(R.id.price_list)
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mHorizontalGridView.layoutManager = layoutManager
        // The adapter is attached before the request is sent, so bindPriceList always finds one to
        // fill.
        mAdapter = Adapter(activity)
        mHorizontalGridView.adapter = mAdapter
        sendHttpRequest()
    }

    private fun sendHttpRequest() {
        HttpApi.get("/plans", HttpApi.getParams(), PlanResponseHandler())
    }

    internal inner class PlanResponseHandler : JsonHttpResponseHandler() {

        override fun onSuccess(statusCode: Int, headers: Array<out Header>?, jsonObject: JSONObject?) {
            // A response without data stops here, and neither the background nor the list changes.
            val data = JsonUtils.getData(jsonObject) ?: return

            // The background is applied before the array is parsed, so it is set even when "array"
            // is missing.
            mBgImg = data.optString("bgimg")
            loadBackground(mBgImg)

            val jsonArray = data.optJSONArray("array") ?: return
            val prices = ArrayList<Price>()
            val parser = PlanItemParser(prices)
            JsonUtils.parseJsonArray(jsonArray, parser)
            // An empty list, or a missing or destroyed activity, skips binding, and the adapter
            // keeps its earlier items.
            if (prices.size > 0 && activity != null && !activity.isDestroyed) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed) {
                    return
                }
                if (isViewReady) {
                    bindPriceList(prices)
                }
            }
        }

        override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseBody: String?, error: Throwable?) {}

        internal inner class PlanItemParser(private val list: MutableList<Price>) : JsonUtils.ParserCallback<JSONObject> {

            /**
             * Missing keys fall back to optInt's 0 and optString's default, so each array entry
             * adds one Price.
             */
            override fun item(item: JSONObject) {
                val price = Price()
                price.id = item.optInt("id")
                price.price = item.optInt("price")
                price.normalUrl = item.optString("normal_img")
                price.focusUrl = item.optString("select_img")
                list.add(price)
            }
        }
    }

    private fun bindPriceList(list: List<Price>) {
        mAdapter.setData(list)
        mAdapter.notifyDataSetChanged()
        // Only a hosting VipActivity has a loading view to hide once prices arrive.
        if (activity is VipActivity) {
            (activity as VipActivity).mLoading.visibility = View.GONE
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Under MainActivity, every visibility change reloads the background from the cached URL.
        if (activity != null && activity is MainActivity) {
            loadBackground(mBgImg)
        }
    }

    fun showUserInfo() {
        if (UserManager.getInstance().user.isLogin) {
            val u = UserManager.getInstance().user
            ImageUtils.loadUrlDrawable(mUserHeader, u.headerImg, R.drawable.header)
            mUserName.text = u.name
        }
    }

    inner class Adapter(ctx: Context) : CommonAdapter<Price>(ctx, R.layout.price_image_layout), View.OnClickListener {

        override fun convert(holder: CommonAdapter.CommonViewHolder?, t: Price?) {
            if (holder == null || t == null) {
                return
            }
            // The cast throws unless R.id.image in price_image_layout is a PriceImageView.
            val imageView = holder.getView(R.id.image) as PriceImageView
            imageView.setOnClickListener(this)
            imageView.setImageUrls(t.normalUrl, t.focusUrl)
            // The tag carries the Price, so this one shared click listener can tell which plan was
            // tapped.
            imageView.tag = t
        }

        override fun onClick(v: View?) {
            val item = v?.tag
            if (item != null && item is Price) {
                // The PayActivity launch is wrapped in a callback and handed to loginHelper, which
                // decides when to run it.
                loginHelper.startLoginJumpTargetActivityForResult(object : LoginHelper.IStartActivityForResult {
                    override fun startActivityForResult() {
                        val intent = Intent(activity, PayActivity::class.java)
                        intent.putExtra("pid", item.id)
                        if (activity is VipActivity) {
                            val from = (activity as VipActivity).from
                            intent.putExtra("from", from)
                        }
                        // The activity starts PayActivity, so the result arrives in the activity's
                        // onActivityResult rather than the fragment's.
                        activity.startActivityForResult(intent, 272)
                    }
                })
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Holds one plan: id becomes the "pid" extra, and the two URLs feed the image's normal and
     * selected states.
     */
    inner class Price {
        var id: Int = 0
        var price: Int = 0
        var normalUrl = ""
        var focusUrl = ""
    }
}
