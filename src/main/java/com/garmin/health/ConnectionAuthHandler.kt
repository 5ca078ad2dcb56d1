package com.garmin.health

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.spec.X509EncodedKeySpec
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * Authenticates a device the phone has no bond with. The device sends its X25519 public key
 * (X.509-encoded) and shows a passkey; the user enters the passkey through the connection handle.
 * Both sides derive the session keys from the shared secret, the passkey and both public keys.
 * The answer carries the phone's public key and a confirmation the device checks; it is sent
 * after encryption is on, and leaves unencrypted as every answer to 5111 does.
 */
class ConnectionAuthHandler(
    private val connectionId: String,
    private val dispatcher: GfdiDispatcher,
    private val connection: ConnectionHandle,
) : AuthHandler {

    @Volatile
    private var result = CompletableDeferred<AuthHandler.AuthResult>()
    @Volatile
    private var restart = false
    private val handler = MessageHandler { onAuthRequest(it) }

    init {
        dispatcher.registerHandler(MessageTypes2.MessageType.AUTH_NEGOTIATION.id, handler)
        dispatcher.addCloseListener { cause ->
            result.completeExceptionally(cause ?: GfdiException("Connection closed during authentication"))
        }
    }

    override fun getAuthResult(): Deferred<AuthHandler.AuthResult> = result

    /** A finished result stays readable until the device starts its new authentication. */
    @Synchronized
    override fun reset() {
        restart = result.isCompleted
    }

    private fun onAuthRequest(message: Message) {
        val target = synchronized(this) {
            if (restart) {
                restart = false
                result = CompletableDeferred()
            }
            result
        }
        val keyPair = try {
            KeyPairGenerator.getInstance(KEY_ALGORITHM).generateKeyPair()
        } catch (e: GeneralSecurityException) {
            dispatcher.sendResponse(message, ResponseStatus.NACK, ByteArray(0))
            return
        }
        val secret = try {
            SessionKeys.agree(keyPair.private, message.payload)
        } catch (e: GeneralSecurityException) {
            dispatcher.sendResponse(message, ResponseStatus.NACK, ByteArray(0))
            return
        }
        val hostPublic = keyPair.public.encoded
        connection.requestPasskey(connectionId) { passkey ->
            val keys = SessionKeys.derive(secret, passkey, message.payload, hostPublic)
            dispatcher.setEncryption(keys.key, keys.iv, keys.mac)
            val authResult = AuthHandler.AuthResult(keys.key, keys.iv, keys.mac)
            target.complete(authResult)
            connection.onAuthenticated(connectionId, authResult)
            dispatcher.sendResponse(message, ResponseStatus.ACK, hostPublic + keys.confirm)
        }
    }

    override fun disconnect(connectionId: String) {
        dispatcher.unregisterHandler(MessageTypes2.MessageType.AUTH_NEGOTIATION.id, handler)
        result.cancel()
    }

    companion object {
        internal const val KEY_ALGORITHM = "X25519"
    }
}

/**
 * The keys both sides derive after authentication: AES key, IV and MAC key for the frames, and
 * the confirmation value the phone sends back.
 */
internal class SessionKeys(val key: ByteArray, val iv: ByteArray, val mac: ByteArray, val confirm: ByteArray) {
    companion object {
        @Throws(GeneralSecurityException::class)
        fun agree(privateKey: java.security.PrivateKey, peerPublic: ByteArray): ByteArray =
            KeyAgreement.getInstance(ConnectionAuthHandler.KEY_ALGORITHM).run {
                init(privateKey)
                // the peer key comes from the agreement's own provider, which accepts only its own keys
                doPhase(KeyFactory.getInstance(ConnectionAuthHandler.KEY_ALGORITHM, provider).generatePublic(X509EncodedKeySpec(peerPublic)), true)
                generateSecret()
            }

        fun derive(secret: ByteArray, passkey: Int, devicePublic: ByteArray, hostPublic: ByteArray): SessionKeys {
            val passkeyBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(passkey).array()
            val material = hmac(secret, passkeyBytes + devicePublic + hostPublic)
            return SessionKeys(
                key = hmac(material, byteArrayOf(1)).copyOf(16),
                iv = hmac(material, byteArrayOf(2)).copyOf(16),
                mac = hmac(material, byteArrayOf(3)),
                confirm = hmac(material, byteArrayOf(4)).copyOf(16),
            )
        }

        private fun hmac(key: ByteArray, data: ByteArray) =
            Mac.getInstance("HmacSHA256").run {
                init(SecretKeySpec(key, "HmacSHA256"))
                doFinal(data)
            }
    }
}
