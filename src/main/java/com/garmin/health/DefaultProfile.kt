package com.garmin.health

import com.google.protobuf.ExtensionRegistryLite

/**
 * The profile every connection gets: it holds the connection's messenger, protobuf messenger,
 * session and authentication key, where the rest of the library finds them
 * (GfdiDevice2.findHandler(DefaultProfile::class)).
 */
class DefaultProfile : DeviceSessionHandler, SessionAware, RawBytesReceiver, ProtobufAware {
    @Volatile
    var messenger: GfdiMessenger? = null
        private set

    @Volatile
    var protobuf: ProtobufHandler? = null
        private set

    @Volatile
    var session: ConnectionStateHandler? = null
        private set

    @Volatile
    var authKey: ByteArray? = null
        private set

    override fun attach(deviceInfo: DeviceInfo, messenger: GfdiMessenger) {
        this.messenger = messenger
    }

    override fun detach(connectionId: String) {
        messenger = null
        protobuf = null
        session = null
    }

    override fun supportedMessageTypes(): Set<Int> = emptySet()

    override fun attachSession(session: ConnectionStateHandler) {
        this.session = session
    }

    override fun onRawBytes(bytes: ByteArray) {
        authKey = bytes
    }

    override fun attachProtobuf(handler: ProtobufHandler, extensionRegistry: ExtensionRegistryLite) {
        protobuf = handler
    }
}
