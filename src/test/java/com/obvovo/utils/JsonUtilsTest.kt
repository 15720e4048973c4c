/*
 * One test runs JsonUtils' envelope readers over the shapes the server's replies take: object
 * data, array data, a string status and no reply at all.
 */
package com.obvovo.utils

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The server's envelope {"status":{"code","msg"},"data":…} as the jobs read it. */
@RunWith(RobolectricTestRunner::class)
class JsonUtilsTest {
    @Test
    fun readsDataAndStatusOfTheEnvelope() {
        val order = JSONObject("""{"status":{"code":227,"msg":"未支付"},"data":{"orderid":"7"}}""")
        assertEquals("7", JsonUtils.getData(order)!!.getString("orderid"))
        // Data is an object here, so the array reader gives null rather than throwing.
        assertNull(JsonUtils.getDataArray(order))
        // The code is read even when it is not 0.
        assertEquals(227, JsonUtils.parseResponseResult(order)!!.code)

        val list = JSONObject("""{"status":{"msg":""},"data":[{"id":1},2,{"id":3}]}""")
        // The data is an array, so the object reader gives null.
        assertNull(JsonUtils.getData(list))
        assertEquals(-1, JsonUtils.parseResponseResult(list)!!.code) // no code is no success
        val ids = mutableListOf<Int>()
        // The callback gets each object item in order; the bare 2 is skipped.
        JsonUtils.parseJsonArray(JsonUtils.getDataArray(list), object : JsonUtils.ParserCallback<JSONObject> {
            override fun item(item: JSONObject) { ids += item.getInt("id") }
        })
        assertEquals(listOf(1, 3), ids) // objects only

        assertNull(JsonUtils.parseResponseResult(JSONObject("""{"status":"success","data":[]}"""))) // the partner's shape
        assertNull(JsonUtils.parseResponseResult(null))
    }
}
