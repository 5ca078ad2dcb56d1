/*
 * Builds a connected device session over an input and output stream and can later tear it down.
 * connect wraps the streams in a reader and writer, and createDevice wires the connection-state,
 * handshake and auth handlers to one dispatcher, then runs the handshake. Only after the handshake
 * succeeds are profile handlers and services attached to one ProtobufHandler and one extension
 * registry. A failed handshake shuts the dispatcher down and disconnects the handlers built so far
 * before the exception propagates. The finished object keeps the dispatcher and both lists, so
 * stop can release them and findHandler can look handlers up by type.
 */
package com.garmin.health

import com.google.protobuf.ExtensionRegistryLite
import kotlin.coroutines.coroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.withTimeoutOrNull
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.InputStream
import java.io.OutputStream

/**
 * Instances come only from the factory, because the constructor is private.
 */
class GfdiDevice2 private constructor(
    val deviceInfo: DeviceInfo,
    private val dispatcher: GfdiDispatcher,
    private val protobufHandler: ProtobufHandler,
    private val dataHandlers: List<GfdiMessageHandler>,
    private val protobufHandlers: List<MessageHandler2>
) {

    companion object GfdiDeviceFactory {
        /**
         * Limit on waiting for the first status after the dispatcher starts: 15000 ms, or 15
         * seconds.
         */
        private const val connectTimeoutMillis = 15000L
        /**
         * Limit on waiting for the handshake result once auth has finished: 30000 ms, or 30
         * seconds.
         */
        private const val handshakeTimeoutMillis = 30000L

        private val logger: Logger = LoggerFactory.getLogger("GFDI#GfdiDevice")

        suspend fun connect(
            input: InputStream,
            output: OutputStream,
            connectionId: String,
            hostConfig: DeviceInfoProvider,
            gfdiConfig: GfdiConfig = GfdiConfig.defaultConfig(),
        ): GfdiDevice2 {
            val reader = MessageReader(input)
            val writer = MessageWriter(output)
            return createDevice(
                connectionId = connectionId,
                dispatcher = GfdiDispatcher(
                    messageReader = reader,
                    messageWriter = writer,
                    connectionId = connectionId,
                    config = gfdiConfig
                ),
                hostConfig
            )
        }

        private suspend fun createDevice(
            connectionId: String,
            dispatcher: GfdiDispatcher,
            hostConfig: DeviceInfoProvider,
        ): GfdiDevice2 {

            val deviceInfo = CachingDeviceInfoProvider(hostConfig)
            val connectionStateHandler =
                ConnectionStateHandler(dispatcher)
            val handshakeHandler =
                HandshakeStateHandler(connectionId, dispatcher, connectionStateHandler, deviceInfo)

            val dataHandlers = mutableListOf<GfdiMessageHandler>(connectionStateHandler, handshakeHandler)
            val connection = hostConfig.getConnection(connectionId)
            // The auth handler is chosen per connection: ConnectionAuthHandler when requiresAuth
            // returns true, otherwise NoAuthHandler on the same dispatcher.
            val authHandler: AuthHandler = if (connection.requiresAuth(connectionId)) {
                ConnectionAuthHandler(connectionId, dispatcher, connection)
            } else {
                NoAuthHandler(dispatcher)
            }
            dataHandlers.add(authHandler)

            val initResult = try {
                runHandshake(
                    dispatcher,
                    authHandler,
                    handshakeHandler.awaitHandshake()
                )
            } catch (ex: Exception) {
                // On any failure the dispatcher is stopped and every handler built so far,
                // including the auth handler, gets disconnect before the original exception is
                // rethrown.
                dispatcher.shutdown()
                dataHandlers.forEach { sub -> sub.disconnect(connectionId) }
                throw ex
            }

            val connectionInfo = initResult.first
            val authKey = initResult.second
            // The same registry instance goes to ProtobufHandler, every ProtobufAware handler and
            // every service.
            val extensionRegistry = ExtensionRegistryLite.newInstance()
            val protobufHandler = ProtobufHandler(
                connectionId,
                dispatcher,
                extensionRegistry
            )

            // Profiles are looked up only after the handshake, because getProfiles takes the
            // ConnectedDeviceInfo that the handshake returned.
            val protobufHandlers = deviceInfo.getProfiles(connectionInfo).toMutableList()
            val supportedDataHandler = SupportedMessagesHandler(hostConfig.getCapabilityIds(connectionInfo))
            protobufHandlers.add(supportedDataHandler)

            if (connectionInfo.isDualBluetoothConnection()) {
                protobufHandlers.add(DualBluetoothHandler(hostConfig.getConnection(connectionId)))
            }

            // Pass the connect session to all handlers
            protobufHandlers.forEach {
                if (it is SessionAware) {
                    it.attachSession(connectionStateHandler)
                }

                // A null auth key skips this step, so RawBytesReceiver handlers get bytes only
                // when auth produced a key.
                if (authKey != null && it is RawBytesReceiver) {
                    it.onRawBytes(authKey)
                }

                if (it is ProtobufAware) {
                    supportedDataHandler.register(it)
                    it.attachProtobuf(protobufHandler, extensionRegistry)
                }

                // onConnected is called last for each handler, after the session, the key and the
                // protobuf wiring.
                it.onConnected(connectionInfo, dispatcher)
            }
            // Profile handlers join dataHandlers, and the constructor's protobufHandlers parameter
            // receives the services instead.
            dataHandlers.addAll(protobufHandlers)

           // The pairwise check is quadratic and logs only the first handler whose class occurs
           // twice; for handlers [A, B, A2] of classes X, Y, X it logs X once, and nothing is
           // removed.
           dataHandlers.firstOrNull { first ->
                dataHandlers.any { second ->
                    first != second && first::class == second::class
                }
            }?.let { firstDuplicate ->
                logger.warn("Detected multiple gfdi handler instances of ${firstDuplicate::class}")
            }

            val services = deviceInfo.getServices(connectionInfo)
            for (svc in services) {
                // Each service that shares its class with another logs its own warning, so two of
                // a class log twice; all are still initialized.
                if (services.any { other -> svc != other && svc::class == other::class }) {
                    logger.warn("Detected multiple protobuf handler instances of ${svc::class}")
                }

                svc.initialize(connectionInfo, protobufHandler, extensionRegistry)
            }

            return GfdiDevice2(
                connectionInfo,
                dispatcher,
                protobufHandler,
                dataHandlers,
                services
            )
        }

        private suspend fun runHandshake(
            dispatcher: GfdiDispatcher,
            authHandler: AuthHandler,
            handshakeComplete: CompletableDeferred<ConnectedDeviceInfo>
        ): Pair<ConnectedDeviceInfo, ByteArray?> {

            // The deferred is a child of the caller's Job, so cancelling the caller also cancels
            // this wait.
            val messageIdReceived = CompletableDeferred<Unit>(coroutineContext[Job])
            // The listener is installed before dispatcher.start so a status arriving right after
            // start reaches it.
            dispatcher.setStatusListener(statusListener = {
                messageIdReceived.complete(Unit)
                // this status makes the auth handler start over
                if (it == MessageTypes2.MessageType.DEVICE_INFORMATION.id) {
                    authHandler.reset()
                }
            })

            dispatcher.start()

            try {
                try {
                    // withTimeoutOrNull yields null after 15 seconds, and that null becomes a
                    // GfdiException.
                    withTimeoutOrNull(connectTimeoutMillis) { messageIdReceived.await() }
                        ?: throw GfdiException("Device failed to start sending messages")

                    // The auth wait has no timeout of its own here.
                    val authResult = authHandler.getAuthResult().await()
                    // Encryption is switched on only when key, iv and mac are all non-null.
                    if (authResult.key != null && authResult.iv != null && authResult.mac != null) {
                        dispatcher.setEncryption(authResult.key, authResult.iv, authResult.mac)
                    }
                    val connectionInfo =
                        withTimeoutOrNull(handshakeTimeoutMillis) { handshakeComplete.await() }
                            ?: throw GfdiException("GFDI Handshake timed out")
                    return Pair(connectionInfo, authResult.key)
                } catch (ex: Exception) {
                    // GfdiExceptions, including both timeouts, pass through unchanged, while any
                    // other exception is wrapped with its cause.
                    when (ex) {
                        is GfdiException -> throw ex
                        else -> throw GfdiException("GFDI initialization failed", ex)
                    }
                }
            } finally {
                // The listener is cleared on every exit, so later statuses no longer complete the
                // deferred or reset auth.
                dispatcher.setStatusListener(statusListener = null)
            }
        }
    }

    /**
     * Shuts down the dispatcher, resets the protobuf handler, then disconnects each handler and
     * service using the device's connectionId.
     */
    fun stop() {
        dispatcher.shutdown()
        protobufHandler.reset()
        dataHandlers.forEach { it.disconnect(deviceInfo.connectionId) }
        protobufHandlers.forEach { it.disconnect(deviceInfo.connectionId) }
    }

    /**
     * Delegates to the Class overload through the Java class.
     */
    fun <T : Any> findHandler(impl: KClass<T>): T? {
        return findHandler(impl.java)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> findHandler(impl: Class<T>): T? {
        // dataHandlers is searched first and the first instance match wins, so a type present in
        // both lists resolves to the data handler; null means no match anywhere.
        dataHandlers.forEach { if (impl.isInstance(it)) return it as T }
        protobufHandlers.forEach { if (impl.isInstance(it)) return it as T }
        return null
    }
}
