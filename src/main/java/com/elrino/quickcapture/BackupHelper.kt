package com.elrino.quickcapture

import android.util.Base64
import com.google.gson.JsonParser
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * 备份：笔记转成带标记的 JSON 文本，可选用密码加密（PBKDF2 密钥 + AES-GCM，随机盐和 IV）。
 * An encrypted backup is "QCBAK1:" followed by Base64 of salt, IV and ciphertext.
 */
object BackupHelper {
    private const val PREFIX = "QCBAK1:"
    private const val FORMAT = "quickcapture-backup"
    private const val SALT_LEN = 16
    private const val IV_LEN = 12

    fun buildPlainText(notes: List<Note>): String =
        ApiClient.gson.toJson(mapOf("format" to FORMAT, "notes" to notes))

    /** Text that isn't a backup gives an empty list. */
    fun parsePlainText(text: String): List<Note> = try {
        val root = JsonParser.parseString(text).asJsonObject
        if (root.get("format")?.asString != FORMAT) emptyList()
        else ApiClient.gson.fromJson(root.get("notes"), Array<Note>::class.java)
            // Gson leaves fields missing from the file null, whatever their Kotlin type says.
            .filter { @Suppress("SENSELESS_COMPARISON") (it.content != null && it.tag != null) }
    } catch (_: Exception) {
        emptyList()
    }

    private fun key(password: String, salt: ByteArray): SecretKeySpec {
        val spec = PBEKeySpec(password.toCharArray(), salt, 20000, 256)
        val bytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded
        return SecretKeySpec(bytes, "AES")
    }

    fun encrypt(plain: String, password: String): String {
        val random = SecureRandom()
        val salt = ByteArray(SALT_LEN).also { random.nextBytes(it) }
        val iv = ByteArray(IV_LEN).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key(password, salt), GCMParameterSpec(128, iv))
        val sealed = salt + iv + cipher.doFinal(plain.toByteArray(Charsets.UTF_8))
        return PREFIX + Base64.encodeToString(sealed, Base64.NO_WRAP)
    }

    /** Gives (plain text, null), or (null, error message) for a wrong password or a damaged file. */
    fun decrypt(text: String, password: String): Pair<String?, String?> = try {
        val sealed = Base64.decode(text.trim().removePrefix(PREFIX), Base64.DEFAULT)
        if (sealed.size <= SALT_LEN + IV_LEN) throw IllegalArgumentException()
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key(password, sealed.copyOf(SALT_LEN)),
            GCMParameterSpec(128, sealed.copyOfRange(SALT_LEN, SALT_LEN + IV_LEN)))
        val plain = cipher.doFinal(sealed, SALT_LEN + IV_LEN, sealed.size - SALT_LEN - IV_LEN)
        Pair(String(plain, Charsets.UTF_8), null)
    } catch (_: Exception) {
        Pair(null, "密码错误或备份文件已损坏")
    }
}
