package com.telsarix.msgclient

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ClientInfoProviderTest {
    @Test
    fun buildClientInfo_encryptsTheDeviceWithTheRequestNumber() {
        val (rn, md) = ClientInfoProvider().buildClientInfo(RuntimeEnvironment.getApplication(), "45005")!!
        // 40 key characters with the 4-character "yyMM" time woven in after the 4th and 8th.
        assertEquals(44, rn.length)
        assertEquals(AppUtils.formatNow("yyMM"), rn.substring(4, 6) + rn.substring(10, 12))
        val device = JSONObject(StandInMsgServer.decrypt(rn, md))
        assertEquals("45005", device.getString("CA"))
        assertEquals(android.os.Build.MODEL, device.getString("MN"))
    }
}
