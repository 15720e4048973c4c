/*
 * Shows one book's details and decides what its play and look buttons do. Each launch or new
 * intent reads "vid", closes the screen when it is 0, and otherwise starts the bottom fragment's
 * load and a request to "/courses/detail". CourseDetailHandler fills the text views and stores a
 * BTN_STATUS value in each button's tag. The value depends on the course's vip flag, the user's
 * login and VIP state, and the trial page count. onClick reads those tags to open login, the VIP
 * screen, the player or the reader. onResume continues a login started from a locked button and
 * unlocks both buttons for VIP users.
 */
package com.obvovo.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import androidx.core.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanbezo.ui.ScreenScaler
import com.obvovo.MainActivity
import com.obvovo.R
import com.obvovo.fragment.DetailBottomFragment
import com.obvovo.fragment.dialog.NetErrorDialog
import com.obvovo.http.HttpApi
import com.obvovo.http.JsonHttpResponseHandler
import com.obvovo.session.UserManager
import com.obvovo.utils.DrawableUtils
import com.obvovo.utils.ImageUtils
import com.obvovo.utils.JsonUtils
import kotlin.jvm.JvmField
import org.json.JSONObject

@Route(path = "/activity/DetailActivity")
class DetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * onNewIntent reads this again from the intent with a default of 0, so a value left by
     * injection does not stop a missing extra from closing the screen.
     */
    @Autowired
    @JvmField
    var vid: Int = 0
    /**
     * Comes from the course's "vid" in the reply and is the id given to the player; it stays 0
     * until a reply is parsed.
     */
    private var mBookId: Int = 0

    private lateinit var mBookImage: ImageView
    private lateinit var mBookName: TextView
    private lateinit var mBookAuthor: TextView
    private lateinit var mBookPress: TextView
    private lateinit var mBookIllustration: TextView
    private lateinit var mBookPageCount: TextView
    lateinit var mBookDesc: TextView

    lateinit var mBookPlay: TextView
    lateinit var mBookLook: TextView
    /**
     * Taken from the layout in onCreate before any code zeroes it, so the locked look button can
     * get its original spacing around the lock icon back.
     */
    private var mLookBtnDrawablePadding: Int = 0

    private lateinit var mBottomFragment: DetailBottomFragment
    lateinit var mLoadingLayout: View
    lateinit var mContentLayout: View
    /**
     * Is -1 until a reply arrives; a course "vip" of 0 unlocks both buttons for every user, and
     * the value is passed on to the player and reader.
     */
    private var vip = -1

    @Autowired
    @JvmField
    var from: String? = ""

    /**
     * Comes from "tpages" and is 0 when that is missing, in which case a non-VIP user keeps a
     * locked look button.
     */
    private var trySeePage: Int = 0

    @Autowired
    @JvmField
    var backMain = false

    /**
     * Stays true after a locked button sends the user to login, so onResume can send a logged-in
     * non-VIP user on to the VIP screen.
     */
    private var isClickLogin = false

    /**
     * LOCK asks for login, then VIP. TRY opens the content. NORMAL is used on the look button only
     * and opens the book as a trial of trySeePage pages.
     */
    private val BTN_STATUS_LOCK = 1 //不能看书
    private val BTN_STATUS_NORMAL = 2
    private val BTN_STATUS_TRY = 3

    /**
     * Each button's tag holds one of the BTN_STATUS values. A null or non-Int tag, as before the
     * first reply, makes the click do nothing.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.play_book -> {
                    val playBtnObj = v.tag
                    if (playBtnObj != null && playBtnObj is Int) {
                        // A locked button does nothing for a user who is logged in and already
                        // VIP.
                        if (playBtnObj == BTN_STATUS_LOCK) {
                            if (!UserManager.getInstance().user.isLogin)  {
                                isClickLogin = true

                                val intentLogin = Intent(this, LoginActivity::class.java)
                                startActivity(intentLogin)
                            } else if (!UserManager.getInstance().user.vip) {
                                startVipActivity()
                            }
                        } else if (playBtnObj == BTN_STATUS_TRY) {
                            // The player gets the id parsed from the reply, not the vid from the
                            // intent.
                            PlayerActivity.start(this, mBookId, vip)
                        }
                    }
                }
                R.id.look_book -> {
                    val lookBookObj = v.tag
                    if (lookBookObj != null && lookBookObj is Int) {
                        if (lookBookObj == BTN_STATUS_LOCK) {
                            if (!UserManager.getInstance().user.isLogin)  {
                                isClickLogin = true

                                val intentLogin = Intent(this, LoginActivity::class.java)
                                startActivity(intentLogin)
                            } else if (!UserManager.getInstance().user.vip) {
                                startVipActivity()
                            }
                        } else if (lookBookObj == BTN_STATUS_TRY) {
                            // Page 0 opens the whole book, while the trial state below passes
                            // trySeePage, the number of pages the trial shows.
                            PlayBookActivity.start(this, vid, 0,vip=vip)
                        } else if (lookBookObj == BTN_STATUS_NORMAL) {
                            // For example, "tpages" of 10 opens the reader with 10.
                            PlayBookActivity.start(this, vid, trySeePage,vip=vip)
                        }
                    }
                }
            }
        }
    }

    /**
     * The views must be bound before the final onNewIntent call, because the load it starts writes
     * to them.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        mBookImage = findViewById(R.id.image)
        mBookName = findViewById(R.id.book_name)
        mBookName.isSelected = true
        mBookAuthor = findViewById(R.id.author)
        mBookPress = findViewById(R.id.press)
        mBookIllustration = findViewById(R.id.illustration)
        mBookPageCount = findViewById(R.id.page_count)
        mBookDesc = findViewById(R.id.desc)

        mBookPlay = findViewById(R.id.play_book)
        mBookLook = findViewById(R.id.look_book)
        mBookPlay.setOnClickListener(this)
        mBookLook.setOnClickListener(this)

        mContentLayout = findViewById(R.id.content_layout)
        mLoadingLayout = findViewById(R.id.loading_parent_layout)
        mBottomFragment = fragmentManager.findFragmentById(R.id.detail_bottom_fragment) as DetailBottomFragment

        // mutate() gives this drawable its own state, so changing its corner radius does not alter
        // other uses of the same resource.
        val lookBtnN = ContextCompat.getDrawable(this, R.drawable.ff20255c_shape)?.mutate()
        if (lookBtnN is GradientDrawable) {
            val radius = ScreenScaler.scale(35)
            lookBtnN.cornerRadius = radius.toFloat()
        }
        // This one drawable instance goes into both buttons' state lists.
        val playBtnS = ContextCompat.getDrawable(this, R.drawable.fffa50_shape)?.mutate()
        if (playBtnS is GradientDrawable) {
            val radius = ScreenScaler.scale(35)
            val strokeWidth = ScreenScaler.scale(4)
            playBtnS.cornerRadius = radius.toFloat()
            playBtnS.setStroke(strokeWidth,  Color.WHITE)
        }
        mBookLook.background = DrawableUtils.createStateListDrawable(lookBtnN!!, ColorDrawable(Color.TRANSPARENT), playBtnS, ColorDrawable(Color.TRANSPARENT))
        // This is a separate mutated copy, so the play button's normal background does not share
        // state with the look button's.
        val playBtnN = ContextCompat.getDrawable(this, R.drawable.ff20255c_shape)?.mutate()
        if (playBtnN is GradientDrawable) {
            val radius = ScreenScaler.scale(35)
            playBtnN.cornerRadius = radius.toFloat()
        }
        mBookPlay.background = DrawableUtils.createStateListDrawable(playBtnN!!, ColorDrawable(Color.TRANSPARENT), playBtnS, ColorDrawable(Color.TRANSPARENT))

        mBookImage.setImageDrawable(resources.getDrawable(R.drawable.image_loading_normal_selector))
        mLookBtnDrawablePadding = mBookLook.compoundDrawablePadding
        // The first launch goes through the same vid check and loading path as later intents.
        onNewIntent(intent)
    }

    /**
     * Every intent with a non-zero vid reloads the bottom fragment and the details, and each
     * reload sends a new request.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            vid = intent.getIntExtra("vid", 0)
            if (vid == 0) {
                finish()
            } else {
                mBottomFragment.tryLoadData(vid)
                sendHttpRequest(vid)
            }
        }
    }

    private fun showLoading() {
        mLoadingLayout.visibility = View.VISIBLE
    }

    private inner class CourseDetailHandler : JsonHttpResponseHandler() {
        @SuppressLint("SetTextI18n")
        override fun onSuccess(jsonObject: JSONObject?) {
            hideLoading()
            // When the reply has no data, the handler returns here, leaving the buttons untouched
            // and not moving focus.
            val data = JsonUtils.getData(jsonObject)
                    ?: return
            // An empty "ctoken" leaves the shared value unchanged.
            val ctoken = data.optString("ctoken")
            if (!TextUtils.isEmpty(ctoken)) {
                Companion.ctoken = ctoken
            }
            if (data != null) {
                val course = data.optJSONObject("course")
                if (course != null) {
                    mBookId = course.optInt("vid", 0)
                    mBookName.text = course.optString("name")
                    mBookAuthor.text = course.optString("author")
                    mBookIllustration.text = course.optString("illustratedby")
                    mBookPress.text = course.optString("publisher")
                    // The description label comes first and the abstract is appended after it.
                    mBookDesc.text = resources.getString(R.string.course_desc)
                    mBookDesc.append(course.optString("abstractnote"))
                    mBookPageCount.text = course.optString("pages")

                    val img = course.optString("img")
                    ImageUtils.loadUrlDrawable(mBookImage,img, R.drawable.image_loading_normal_selector)

                    trySeePage = course.optInt("tpages")

                    // For vip 1, a non-VIP user and "tpages" 5: both buttons are locked, then the
                    // look button turns NORMAL with the trial label while play stays locked.
                    vip = course.optInt("vip", -1)
                    if (0 == vip) {
                        showContent()
                        mBookPlay.requestFocus()
                        return
                    } else {
                        mBookPlay.tag = BTN_STATUS_LOCK
                        mBookLook.tag = BTN_STATUS_LOCK
                        // The padding is restored because an earlier showContent, for example
                        // before a retry, may have set it to 0.
                        mBookLook.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_selector, 0, 0, 0)
                        mBookLook.compoundDrawablePadding=mLookBtnDrawablePadding
                        mBookLook.text = resources.getString(R.string.book_mode)
                        if (UserManager.getInstance().user.isLogin) {
                            if (UserManager.getInstance().user.vip) {
                                //用户登录 & 用户是会员
                                showContent()
                                mBookPlay.requestFocus()
                                return
                            }
                        }
                        // Non-VIP users with trial pages get a NORMAL look button with no lock
                        // icon, opening a trial of trySeePage pages.
                        if (trySeePage > 0) {
                            mBookLook.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                            mBookLook.compoundDrawablePadding=0
                            mBookLook.text = resources.getString(R.string.book_mode) + resources.getString(R.string.try_look)
                            mBookLook.tag = BTN_STATUS_NORMAL
                        }
                    }
                }
            }
            // Focus moves to play on every path that reaches the end of parsing.
            mBookPlay.requestFocus()
        }

        override fun onFailure() {
            // The reply failed: reload asks again, back closes the screen.
            hideLoading()
            // The retry handler sends the request again with the current vid.
            NetErrorDialog.showDialogForHttpRequestError(fragmentManager,
                    View.OnClickListener { sendHttpRequest(vid) }, View.OnClickListener { finish() })
        }
    }

    fun hideLoading() {
        mLoadingLayout.visibility = View.GONE
    }

    /**
     * Each call shows the loading layout and uses a new handler, so each reply is handled by its
     * own handler instance.
     */
    private fun sendHttpRequest(id: Int) {
        showLoading()
        val handler = CourseDetailHandler()
        val params = HttpApi.getParams()
        params.put("vid", id)

        HttpApi.get("/courses/detail", params, handler)
    }

    override fun onResume() {
        super.onResume()
        // This also hides the loading layout shown by the request sent from onCreate, even while
        // that request is still in flight.
        hideLoading()
        if(isClickLogin){
            if (UserManager.getInstance().user.isLogin){
                // The flag is cleared only when the VIP screen is opened.
                if (!UserManager.getInstance().user.vip){
                    isClickLogin = false
                    startVipActivity()
                }
            }
        }
        // This runs on every resume without checking the course data, so a user who has become VIP
        // finds both buttons unlocked.
        if (UserManager.getInstance().user.isLogin) {
            if (UserManager.getInstance().user.vip) {
                showContent()
            }
        }
    }

    /**
     * Puts both buttons in TRY state with no icon and 0 padding, so clicks open the player or the
     * whole book (page 0).
     */
    fun showContent() {
        mBookPlay.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        mBookPlay.compoundDrawablePadding = 0
        mBookPlay.text = resources.getString(R.string.play_book)
        mBookPlay.tag = BTN_STATUS_TRY
        mBookLook.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        mBookLook.compoundDrawablePadding = 0
        mBookLook.text = resources.getString(R.string.look_book)
        mBookLook.tag = BTN_STATUS_TRY
    }

    override fun onBackPressed() {
        // The parent class handles back first; MainActivity is then started only when backMain is
        // true.
        super.onBackPressed()
        if (backMain) {
            val intent = Intent()
            intent.setClass(this, MainActivity::class.java)
            startActivity(intent)
        }
    }

    private fun startVipActivity() {
        val vipIntent = Intent(this, VipActivity::class.java)
        // The screen is opened with VipActivity.FROM_USER as its "from" extra.
        vipIntent.putExtra("from", VipActivity.FROM_USER)
        startActivity(vipIntent)
    }

    companion object {
        /**
         * It lives in the companion, so it is shared by every DetailActivity and is replaced by
         * any non-empty "ctoken" in a reply.
         */
        var ctoken = "CTOKEN_PLACEHOLDER"
    }
}
