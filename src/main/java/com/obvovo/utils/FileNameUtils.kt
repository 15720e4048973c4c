/*
 * Turns a url into a 32-character lowercase hex MD5 name, the same on every call for the same url,
 * using its UTF-8 bytes.
 */
package com.obvovo.utils

import java.security.MessageDigest

object FileNameUtils {
    /**
     * 缓存文件名: the MD5 of the url in hex, so each url has its own file.
     */
    fun getFileName(url: String): String {
        return MessageDigest.getInstance("MD5").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
