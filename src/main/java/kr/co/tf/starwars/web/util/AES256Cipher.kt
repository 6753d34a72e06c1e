/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text. Both methods use the same fixed IV held in the companion. A string
 * produced by aes_encode_custom therefore decodes with aes_decode only when the same key string is
 * given.
 */
package kr.co.tf.starwars.web.util

import android.util.Base64
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class AES256Cipher {
    companion object {
        /**
         * 암호화
         * @param str    : 암호화할 문자열
         * @param key    : 암호 키
         * @return Base64.NO_WRAP
         */

        @Throws(
            InvalidAlgorithmParameterException::class,
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            NoSuchPaddingException::class
        )
        /**
         * The UTF-8 bytes of the key string are used directly as the AES key, so they must be 16,
         * 24 or 32 bytes long. A 32-character ASCII key gives 32 bytes and AES-256; any other
         * length makes init throw InvalidKeyException.
         */
        fun aes_encode_custom(str: String, key: String): String {
            val textBytes: ByteArray = str.toByteArray()
            val ivSpec = IvParameterSpec(ivBytes)
            val newKey = SecretKeySpec(key.toByteArray(), "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec)
            // NO_WRAP keeps the Base64 output on one line. aes_decode reads it with DEFAULT, which
            // also accepts line-wrapped input.
            return Base64.encodeToString(cipher.doFinal(textBytes), Base64.NO_WRAP)
        }


        @Throws(
            InvalidAlgorithmParameterException::class,
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            NoSuchPaddingException::class
        )
        fun aes_decode(str: String, key: String): String {
            val decodedBytes = Base64.decode(str, Base64.DEFAULT)
            val ivSpec = IvParameterSpec(ivBytes)
            val newKey = SecretKeySpec(key.toByteArray(Charset.forName("UTF-8")), "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec)
            return String(cipher.doFinal(decodedBytes), Charset.forName("UTF-8"))
        }

        val ivBytes = byteArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
    }
}
