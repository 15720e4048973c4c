/*
 * Each test writes login state through one User, or straight into preferences, then builds a new
 * User to read it. Only what was saved comes back, as on the next launch.
 */
package com.obvovo.session

import com.obvovo.MyApp
import com.obvovo.utils.PreferenceHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A User reads its login state back from the JSON and token it stored (the next launch). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class UserManagerTest {
    @Test
    fun storedVipUserIsReadBackLoggedIn() {
        UserManager.User().run {
            saveToken("token")
            parserToDiffToNotifyToSave(JSONObject("""{"uid":"1001","nickname":"小明爸爸","is_vip":1,"ctoken":"ct-1001"}"""))
        }
        // is_vip 1 reads back as vip true, and the nickname comes back as name.
        assertEquals("true true 小明爸爸", UserManager.User().run { "$isLogin $vip $name" })
    }

    @Test
    fun replyWithOnlyANewCtokenIsKept() {
        val reply = """{"uid":"1001","nickname":"小明爸爸","is_vip":1,"ctoken":"%s"}"""
        UserManager.User().run {
            saveToken("token")
            parserToDiffToNotifyToSave(JSONObject(reply.format("ct-1")))
            // The second reply differs only in ctoken, and that alone makes the call return true.
            assertTrue(parserToDiffToNotifyToSave(JSONObject(reply.format("ct-2"))))
        }
        // A fresh User, so the new ctoken was saved, not only kept in memory.
        assertEquals("ct-2", UserManager.User().cToken)
    }

    @Test
    fun storedUserWithoutUidIsCleaned() {
        PreferenceHelper.put(MyApp.instance, PreferenceHelper.tokenKey(), "token")
        // The stored JSON has no uid.
        PreferenceHelper.put(MyApp.instance, PreferenceHelper.userJsonKey(), """{"nickname":"小明爸爸","ctoken":"ct-1001"}""")
        // Reading such a user clears it: it is not logged in, and the token is empty.
        assertEquals("false ", UserManager.User().run { "$isLogin $token" })
        // The stored JSON reads back empty as well.
        assertEquals("", PreferenceHelper[MyApp.instance, PreferenceHelper.userJsonKey(), "?"])
    }
}
