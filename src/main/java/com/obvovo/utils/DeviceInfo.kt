/*
 * Derives the mid by hashing, with MD5, a device id together with the eth0 and wlan0 MAC
 * addresses. The device id comes from the telephony service or, failing that, ANDROID_ID, both
 * read through MyApp.instance rather than a passed context. The mid and the device id are kept in
 * fields, and the device id is looked up again only while it is still empty.
 */
package com.obvovo.utils

import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.obvovo.MyApp
import java.net.NetworkInterface
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object DeviceInfo {

    private var mDeviceId: String = ""
    private var mMid: String = ""

    // MD5 of the device id followed by the eth0 and wlan0 MAC addresses, cached
    fun getMid(): String {
        if (!TextUtils.isEmpty(mMid)) {
            return mMid
        }
        // The order is device id, then eth0, then wlan0. A missing part adds nothing, so the hash
        // is still made from what was found.
        val id = getDeviceId() + getLocalEthernetMacAddress()
        // Even when every part is empty, the hash is a non-empty 32-character string and is
        // cached, so a later call won't retry once the ids become available.
        mMid = string2md5(id)
        return mMid
    }

    private fun getDeviceId(): String {
        if (!TextUtils.isEmpty(mDeviceId)) {
            return mDeviceId
        }

        // The telephony id comes first, and any exception leaves the id empty so the ANDROID_ID
        // fallback is tried.
        try {
            val tm = MyApp.instance.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // A null id fails Kotlin's null check on assignment and is caught like a
            // missing-permission error, so mDeviceId stays empty.
            mDeviceId = tm.deviceId
        } catch (e: Exception) {
        }

        if (TextUtils.isEmpty(mDeviceId)) {
            try {
                // A null result is caught in the same way, leaving the id empty.
                mDeviceId = Settings.Secure.getString(MyApp.instance.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) {
            }
        }

        // An empty result is not kept in the cache, so the next call tries both sources again.
        return mDeviceId
    }

    private fun getLocalEthernetMacAddress(): String {
        var eth0Mac = ""
        var wlan0Mac = ""

        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                val name = networkInterface.displayName ?: continue
                // Only these two names count; other interfaces are ignored, and if a name appears
                // twice the last one found wins.
                if (name == "eth0") {
                    // hardwareAddress is null when the interface has no address or it can't be
                    // read, and then that MAC stays empty.
                    val macBytes = networkInterface.hardwareAddress ?: continue
                    eth0Mac = convertToMac(macBytes)
                    eth0Mac = if (eth0Mac.startsWith("0:")) "0$eth0Mac" else eth0Mac
                } else if (name == "wlan0") {
                    val macBytes = networkInterface.hardwareAddress ?: continue
                    wlan0Mac = convertToMac(macBytes)
                    wlan0Mac = if (wlan0Mac.startsWith("0:")) "0$wlan0Mac" else wlan0Mac
                }
            }
        } catch (e: Exception) {
            // A failure while listing keeps whatever MACs were found before it.
            e.printStackTrace()
        }

        // Joined without a separator, eth0 first; with only Wi-Fi present this is just the wlan0
        // MAC.
        return eth0Mac + wlan0Mac
    }

    // Colon-separated hex form of the hardware address bytes
    private fun convertToMac(macBytes: ByteArray): String {
        val macStr = StringBuilder()
        for (i in macBytes.indices) {
            // Bytes 0 to 15 get a leading zero so every byte prints as two digits: 0x0a becomes
            // "0a".
            if (macBytes[i] in 0x0..0xf) {
                macStr.append("0").append(Integer.toHexString(macBytes[i].toInt()))
            } else if (macBytes[i] >= 0x10) {
                // Bytes 16 to 127 already print as two hex digits, e.g. 0x3c as "3c".
                macStr.append(Integer.toHexString(macBytes[i].toInt()))
            } else {
                // Negative bytes are shifted into 0..255, so -1 becomes 255 and prints as "ff".
                macStr.append(Integer.toHexString(0x100 + macBytes[i]))
            }

            // No colon after the last byte, so six bytes give 17 characters in the form
            // "0a:3c:ff:…".
            if (i != macBytes.size - 1) {
                macStr.append(":")
            }
        }
        return macStr.toString()
    }

    private fun string2md5(string: String): String {
        try {
            val binaryData = MessageDigest.getInstance("MD5").apply {
                // Kotlin's toByteArray defaults to UTF-8, so the hash doesn't depend on the
                // platform charset.
                update(string.toByteArray())
            }.digest()
            return StringBuilder().apply {
                for (byte in binaryData) {
                    // Each digest byte becomes two lowercase hex digits, which gives 32 characters
                    // for the 16-byte MD5.
                    append(String.format("%02x", byte))
                }
            }.toString()
        } catch (e: NoSuchAlgorithmException) {

        }
        // Reached only when MD5 is unavailable.
        return ""
    }
}
