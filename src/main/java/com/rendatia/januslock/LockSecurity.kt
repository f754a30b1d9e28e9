package com.rendatia.januslock

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import kotlin.math.min

/**
 * secretKeyBytes 由 8Bytes 的 hardwareHexStr 轉換而來
 */
class LockSecurity(hardwareHexStr: String) {

    private val secretKeyBytes: ByteArray

    init {
        // 將所傳入的 8Bytes 字元，轉換為 Bytes 並塞入 secretKeyBytes
        val keyBytes = hexStringToBytes(hardwareHexStr)
        secretKeyBytes = if (keyBytes.size != 8) ByteArray(8) else keyBytes
    }

    /**
     * AES-128 ECB 加密
     */
    private fun aes128ECBEncrypt(data: ByteArray, keyData: ByteArray): ByteArray {
        val cipher = Cipher.getInstance("AES/ECB/NoPadding")
        val key = SecretKeySpec(keyData, "AES")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return cipher.doFinal(data)
    }

    /**
     * 產生 16Bytes 的 AES Key
     */
    private fun generate16ByteAESKey(): ByteArray {
        // AES key size = 16 bytes
        val key = ByteArray(16)
        // 將 0 ~ 7 放入 0 ~ 7，其他為 0
        val size = min(8, secretKeyBytes.size)
        System.arraycopy(secretKeyBytes, 0, key, 0, size)
        return key
    }

    /**
     * 將 Hex String 轉換為 Bytes Array
     */
    private fun hexStringToBytes(hexString: String): ByteArray {
        var newHexString = hexString

        newHexString = newHexString.replace("0x", "")
        newHexString = newHexString.replace(" ", "")

        if (newHexString.length % 2 != 0) {
            newHexString = "0$newHexString"
        }
        val result = ByteArray(newHexString.length / 2)
        // 每兩位 hex 轉成一個 byte
        for (i in result.indices) {
            // 以 2 分割
            val temp = newHexString.substring(i * 2, i * 2 + 2)
            result[i] = temp.toInt(16).toByte()
        }
        return result
    }

    /**
     * @param from 4 Byte tmp word，長度不為 4 時回傳 null
     */
    fun calculateHash(from: ByteArray): ByteArray? {
        if (from.size != 4) {
            return null
        }
        val tempValue = ByteArray(16)
        System.arraycopy(from, 0, tempValue, 0, 4)
        try {
            val aesKey = generate16ByteAESKey()
            val result = aes128ECBEncrypt(tempValue, aesKey)
            return result.copyOfRange(0, 4)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

}
