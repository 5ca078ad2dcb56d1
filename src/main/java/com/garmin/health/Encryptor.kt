package com.garmin.health

import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts whole frames on the way out and decrypts them on the way in.
 */
interface Encryptor {
    fun encrypt(bytes: ByteArray): ByteArray

    @Throws(GeneralSecurityException::class)
    fun decrypt(bytes: ByteArray): ByteArray
}

class NoEncryptor : Encryptor {
    override fun encrypt(bytes: ByteArray) = bytes

    override fun decrypt(bytes: ByteArray) = bytes
}

/**
 * AES-CTR with an 8-byte HMAC-SHA256 tag. An encrypted frame is its 8-byte counter, the ciphertext
 * and the tag. The counter and the direction (0 phone to device, 1 device to phone) enter the CTR
 * block, so no key stream is used twice.
 */
class AesEncryptor(
    private val key: ByteArray,
    private val iv: ByteArray,
    private val mac: ByteArray,
    private val sendDirection: Int,
) : Encryptor {
    private val keySpec = SecretKeySpec(key, "AES")
    private val macSpec = SecretKeySpec(mac, "HmacSHA256")
    private val counter = AtomicLong()

    fun usesKeys(key: ByteArray, iv: ByteArray, mac: ByteArray) =
        this.key.contentEquals(key) && this.iv.contentEquals(iv) && this.mac.contentEquals(mac)

    override fun encrypt(bytes: ByteArray): ByteArray {
        val head = ByteBuffer.allocate(8).putLong(counter.getAndIncrement()).array()
        val body = head + crypt(Cipher.ENCRYPT_MODE, sendDirection, head, bytes)
        return body + tag(body)
    }

    override fun decrypt(bytes: ByteArray): ByteArray {
        if (bytes.size < 16) throw GeneralSecurityException("Encrypted frame too short")
        val body = bytes.copyOfRange(0, bytes.size - 8)
        if (!MessageDigest.isEqual(tag(body), bytes.copyOfRange(bytes.size - 8, bytes.size))) {
            throw GeneralSecurityException("Frame tag mismatch")
        }
        return crypt(Cipher.DECRYPT_MODE, 1 - sendDirection, body.copyOf(8), body.copyOfRange(8, body.size))
    }

    private fun crypt(mode: Int, direction: Int, head: ByteArray, data: ByteArray): ByteArray {
        val block = iv.copyOf(16)
        block[0] = (block[0].toInt() xor direction).toByte()
        for (i in 0 until 8) {
            block[4 + i] = (block[4 + i].toInt() xor head[i].toInt()).toByte()
        }
        return Cipher.getInstance("AES/CTR/NoPadding").run {
            init(mode, keySpec, IvParameterSpec(block))
            doFinal(data)
        }
    }

    private fun tag(data: ByteArray) =
        Mac.getInstance("HmacSHA256").run {
            init(macSpec)
            doFinal(data)
        }.copyOf(8)
}
