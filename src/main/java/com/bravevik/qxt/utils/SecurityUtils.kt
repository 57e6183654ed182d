package com.bravevik.qxt.utils

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID

object SecurityUtils {
    private val random = SecureRandom()

    private const val PASSWORD_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789"

    /**
     * MD5 of the text's UTF-8 bytes.
     */
    @JvmStatic
    fun md5(text: String): ByteArray? {
        return MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
    }

    /**
     * Lower-case hex, two digits a byte, as passwords are sent to the server.
     */
    @JvmStatic
    fun byteArray2String(bytes: ByteArray?): String? {
        return bytes?.joinToString("") { "%02x".format(it) }
    }

    /**
     * 32 hex digits, unique enough to keep file names apart.
     */
    @JvmStatic
    fun randomFileName(): String {
        return UUID.randomUUID().toString().replace("-", "")
    }

    @JvmStatic
    fun randomInt(bound: Int): Int {
        return random.nextInt(bound)
    }

    /**
     * Eight letters and digits, leaving out those that read alike (0/O, 1/l/I).
     */
    @JvmStatic
    fun randomPassword(): String {
        return (1..8).map { PASSWORD_CHARS[random.nextInt(PASSWORD_CHARS.length)] }.joinToString("")
    }
}
