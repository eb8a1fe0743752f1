package com.pelronix.reilcrm.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC/PKCS5Padding with a 16-character key; the key's bytes are also the IV. The cipher text is
 * Base64 with line breaks (Base64.DEFAULT), which some callers strip before sending it.
 */
class Crypto {

    fun encrypt(text: String?, key: String): String {
        val cipher = cipher(Cipher.ENCRYPT_MODE, key)
        return Base64.encodeToString(cipher.doFinal((text ?: "").toByteArray(Charsets.UTF_8)), Base64.DEFAULT)
    }

    fun decrypt(text: String, key: String): String {
        val cipher = cipher(Cipher.DECRYPT_MODE, key)
        return String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), Charsets.UTF_8)
    }

    private fun cipher(mode: Int, key: String): Cipher {
        val keyBytes = key.toByteArray(Charsets.UTF_8)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(mode, SecretKeySpec(keyBytes, "AES"), IvParameterSpec(keyBytes))
        return cipher
    }
}
