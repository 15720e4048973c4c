/*
 * First-run guide. onCreate requests the guide options through getMainCustom with a
 * GuideRequestHandler that holds this activity, and navigation swaps fragment classes from pages
 * into content_fragment. showPage also points items at the option list the new page displays, so a
 * fragment reads activity.items after the switch. currentPage works out the index from the
 * fragment on screen instead of storing one. The companion's showSixth submits the answers saved
 * in preferences and passes the JSON reply to a callback.
 */
package com.obvovo.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.obvovo.MainActivity
import com.obvovo.R
import com.obvovo.fragment.GuideFifthFragment
import com.obvovo.fragment.GuideFirstFragment
import com.obvovo.fragment.GuideFourthFragment
import com.obvovo.fragment.GuideSecondFragment
import com.obvovo.fragment.GuideSixthFragment
import com.obvovo.fragment.GuideThirdFragment
import com.obvovo.fragment.base.BaseFragment
import com.obvovo.http.HttpApi
import com.obvovo.http.JsonHttpResponseHandler
import com.obvovo.utils.PreferenceHelper
import org.json.JSONObject

/**
 * 首次打开的引导页：加载引导选项后依次显示六页（开始、性别、年龄、性格、文化、定制结果）
 *
 */
class GuideActivity : BaseActivity() {

    /** 引导选项 {id, name} */
    class Item(val id: Int, val name: String)

    companion object {
        /**
         * 提交已保存的答案（性别、年龄、文化、性格），把返回的第六页内容交给 callback
         */
        fun showSixth(context: Context, callback: (JSONObject?) -> Unit) {
            // The answers come from preferences, not from the sex, age, character and culture
            // fields, and they are passed in the order sex, age, culture, character.
            HttpApi.guide(answer(context, PreferenceHelper.getSexKey()),
                    answer(context, PreferenceHelper.getAgeKey()),
                    answer(context, PreferenceHelper.getCultureKey()),
                    answer(context, PreferenceHelper.getCharacterKey()),
                    object : JsonHttpResponseHandler() {
                        override fun handleJsonObject(jsonObject: JSONObject?) {
                            callback(jsonObject)
                        }
                    })
        }

        /**
         * Returns the stored value for key, or an empty string by default. The cast throws
         * ClassCastException if the stored value is not a String.
         */
        private fun answer(context: Context, key: String) = PreferenceHelper.get(context, key, "") as String
    }

    lateinit var mLoadingLayout: View

    // 服务器返回的四组选项：性别、年龄、性格、文化
    val firstList = ArrayList<Item>()
    val secondList = ArrayList<Item>()
    val thirdList = ArrayList<Item>()
    val fourthList = ArrayList<Item>()

    var isFirstOpen = false

    /** 当前页的选项 */
    var items: List<Item> = firstList

    // 答案
    var sex = ""
    var age = ""
    var character = ""
    var culture = ""

    /** 第一页到第六页 */
    private val pages: List<Class<out BaseFragment>> = listOf(GuideFirstFragment::class.java, GuideSecondFragment::class.java,
            GuideThirdFragment::class.java, GuideFourthFragment::class.java,
            GuideFifthFragment::class.java, GuideSixthFragment::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        mLoadingLayout = findViewById(R.id.loading)
        HttpApi.getMainCustom(GuideRequestHandler(this))
    }

    fun showGuide() = showPage(0)

    fun goNext() = showPage(currentPage() + 1)

    fun goBack() = showPage(currentPage() - 1)

    fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish takes the guide off the back stack, so Back from MainActivity does not return
        // here.
        finish()
    }

    // The page on screen, so the sixth page (shown by SixthFragmentLauncher) goes back to the fifth.
    private fun currentPage(): Int {
        val fragment = fragmentManager.findFragmentById(R.id.content_fragment)
        // Gives -1 when no page class matches, for example while the container is empty; goNext
        // then computes 0 and shows the first page.
        return pages.indexOfFirst { it.isInstance(fragment) }
    }

    /**
     * Pages 0 and 1 both get firstList, and pages 2 to 4 get secondList through fourthList. Only
     * indexes 0 to 4 can pass through here, because index 5 falls outside the five-entry list and
     * throws IndexOutOfBoundsException.
     */
    private fun showPage(page: Int) {
        // 第二页到第五页依次显示四组选项
        items = listOf(firstList, firstList, secondList, thirdList, fourthList)[page]
        // commitAllowingStateLoss lets the swap run even after onSaveInstanceState, for example
        // when a network reply arrives while the screen is in the background. State saved before
        // the swap does not include the new fragment.
        fragmentManager.beginTransaction()
                .replace(R.id.content_fragment, pages[page].newInstance())
                .commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        val fragment = fragmentManager.findFragmentById(R.id.content_fragment)
        // A BaseFragment whose onBackPressed returns true consumes the key; otherwise the default
        // back handling finishes the activity.
        if (fragment is BaseFragment && fragment.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }
}
