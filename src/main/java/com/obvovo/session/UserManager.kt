/*
 * Keeps one process-wide logged-in user. The profile is saved as a JSON string, and the token is
 * saved under its own preference key. User loads both when it is built. Server JSON passes through
 * a staging step: parser fills the tmp fields, a comparison against the live fields decides
 * whether anything changed, and notifyInfo copies the staged values into the public ones before
 * saving. clean wipes memory and preferences, and login needs a non-empty uid, token and cToken.
 */
package com.obvovo.session

import android.text.TextUtils
import com.obvovo.MyApp
import com.obvovo.utils.PreferenceHelper
import org.json.JSONArray
import org.json.JSONObject

class UserManager {
    var user = User()

    companion object {
        // Built on the first getInstance call while holding a lock, so User and its preference
        // reads run once per process unless user is reassigned.
        private val sInstance: UserManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            UserManager()
        }

        fun getInstance() = sInstance
    }

    fun isLogin(): Boolean {
        return user.isLogin
    }

    class User {
        private var tmpHeaderImg: String
        private var tmpName: String
        private var tmpUid: String
        var vip: Boolean = false
        private var tmpVip : Boolean = false
        var headerImg: String = ""
        var name: String = ""
        var token: String = ""
        var uid: String = ""
        val characters = arrayListOf<String>()
        val tmpCharacters = arrayListOf<String>()
        var finishCount: String = ""
        var calorieCount: String = ""
        var cToken : String = ""

        var timeCount: String = ""
        var vipExpires: String = ""
        private var tmpCToken : String

        init {
            // The token has its own preference key outside the user JSON, so it is read first and
            // isLogin can check it after parsing.
            token = PreferenceHelper.get(MyApp.instance, PreferenceHelper.tokenKey(), "") as String
            // An empty string means no saved profile, so the block is skipped and the public
            // fields keep their defaults; malformed stored text makes the JSONObject constructor
            // throw out of init.
            val json = PreferenceHelper.get(MyApp.instance, PreferenceHelper.userJsonKey(), "") as String
            if (!TextUtils.isEmpty(json)) {
                val user = JSONObject(json)
                parser(user)
                /// 比较
                notifyInfo()
                // A saved profile missing any of uid, token or cToken counts as logged out, and
                // clean erases it along with the token read above.
                if (!isLogin) {
                    clean()
                }
            }
            // The staging strings end empty after construction; parserToDiffToNotifyToSave refills
            // them through parser before it compares.
            tmpHeaderImg = ""
            tmpName = ""
            tmpUid = ""
            tmpCToken = ""
        }

        fun parser(jsonObject: JSONObject?) {
            /// 转化
            if (jsonObject != null) {
                tmpHeaderImg = jsonObject.optString("headimgurl")
                tmpName = jsonObject.optString("nickname")
                // Anything but the integer 1, including a missing key, stages vip as false, and
                // the saved JSON uses the same 1/0 form.
                tmpVip = jsonObject.optInt("is_vip", 0) == 1
                tmpUid = jsonObject.optString("uid")
                tmpCToken = jsonObject.optString("ctoken")
                parseCharacters(jsonObject)
            }
        }

        fun parseCharacters(jsonObject: JSONObject?) {
            /// 转化
            if (jsonObject == null) return
            // A missing array leaves tmpCharacters untouched, so the list staged earlier stays in
            // place.
            val jsonArray = jsonObject.optJSONArray("characters") ?: return
            tmpCharacters.clear()
            val len = jsonArray.length()
            for (index in 0 until len) {
                val temp = jsonArray.optString(index)
                tmpCharacters.add(temp)
            }
        }

        // True when the parsed values match the stored ones
        private val isDiff: Boolean
            get() = tmpHeaderImg == headerImg && tmpName == name && tmpVip == vip && tmpUid == uid && tmpCToken == cToken && tmpCharacters.toTypedArray().contentEquals(characters.toTypedArray())

        fun notifyInfo () {
            headerImg = tmpHeaderImg
            name = tmpName
            vip = tmpVip
            uid = tmpUid
            cToken = tmpCToken
            notifyCharacters()
        }

        fun notifyCharacters() {
            // An empty staged list never clears the live one, so a response without characters
            // keeps the earlier list.
            if (tmpCharacters.size == 0) return
            characters.clear()
            characters.addAll(tmpCharacters)
        }

        /**
         * Returns true only when the parsed values differed and the live fields were updated and
         * persisted; token takes no part in the comparison or in the saved JSON.
         */
        fun parserToDiffToNotifyToSave(jsonObject: JSONObject?): Boolean {
            /// 1. 转化
            parser(jsonObject)
            /// 2. 比较
            if (!isDiff) {
                // Reached when any staged value differs from the live one. The list check is
                // order-sensitive: staged [b, a] against live [a, b] counts as a change.
                notifyInfo()
                val json = JSONObject()
                json.put("headimgurl", headerImg)
                json.put("nickname", name)
                json.put("is_vip", if (vip) 1 else 0)
                json.put("uid", uid)
                json.put("ctoken", cToken)
                val array = JSONArray()
                if (characters.size > 0) {
                    for (index in characters) {
                        array.put(index)
                    }
                }
                json.put("characters", array)
                PreferenceHelper.put(MyApp.instance, PreferenceHelper.userJsonKey(), json.toString())
                return true
            }
            return false
        }

        /// 保存到偏好设置
        private fun save() {
            val json = JSONObject()
            json.put("headimgurl", headerImg)
            json.put("nickname", name)
            json.put("is_vip", if (vip) 1 else 0)
            json.put("uid", uid)
            json.put("ctoken", cToken)
            val array = JSONArray()
            if (characters.size > 0) {
                for (index in characters) {
                    array.put(index)
                }
            }
            json.put("characters", array)
            PreferenceHelper.put(MyApp.instance, PreferenceHelper.userJsonKey(), json.toString())
        }

        /**
         * Writes the token under its own preference key, apart from the profile JSON that
         * parserToDiffToNotifyToSave saves.
         */
        fun saveToken(t: String) {
            token = t
            PreferenceHelper.put(MyApp.instance, PreferenceHelper.tokenKey(), token)
        }

        /**
         * Resets the live fields and blanks the profile, token and per-field preference keys; tmp
         * values, finishCount, calorieCount, timeCount and vipExpires keep their contents.
         */
        fun clean() {
            headerImg = ""
            name = ""
            token = ""
            uid = ""
            vip = false
            cToken = ""
            characters.clear()
            PreferenceHelper.put(MyApp.instance, PreferenceHelper.userJsonKey(), "")
            PreferenceHelper.put(MyApp.instance, PreferenceHelper.tokenKey(), "")
            PreferenceHelper.put(MyApp.instance, PreferenceHelper.headerImgKey(), "")
            PreferenceHelper.put(MyApp.instance, PreferenceHelper.uidKey(), "")
            PreferenceHelper.put(MyApp.instance, PreferenceHelper.nameKey(), "")
            PreferenceHelper.put(MyApp.instance, PreferenceHelper.cTokenKey(), "")
        }

        /**
         * Example: uid "42" with a non-empty token but an empty cToken gives false.
         */
        val isLogin: Boolean
            get() = !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(cToken)
    }
}
