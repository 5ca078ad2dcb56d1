/*
 * Tests that CachingDeviceInfoProvider asks its delegate once per kind of lookup and then serves
 * the same objects again. The stub delegate counts each call to its capability, profile and
 * service getters in calls.
 */
package com.garmin.health

import com.google.protobuf.ExtensionRegistryLite
import java.util.function.IntConsumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric: coroutines touch android.os.Build, which only its sandbox can load
@RunWith(RobolectricTestRunner::class)
class CachingDeviceInfoProviderTest {
    private val info = ConnectedDeviceInfo("F0:00:00:00:00:01", 1, 9047, 1L, 1, 512, false, "watch")
    private var calls = 0

    private val profile = object : DeviceSessionHandler {
        override fun attach(deviceInfo: DeviceInfo, messenger: GfdiMessenger) {}
        override fun detach(connectionId: String) {}
        // The profile declares id 5, which the delegate already reports, and the service below
        // declares 7, which it does not.
        override fun supportedMessageTypes() = setOf(5)
    }

    private val service = object : MessageHandler2 {
        override val supportedMessageIds = setOf(7)
        override fun initialize(deviceInfo: DeviceInfo, messenger: DeviceMessenger, extensionRegistry: ExtensionRegistryLite) {}
        override fun disconnect(connectionId: String) {}
    }

    private val delegate = object : DeviceInfoProvider {
        override val version = 1
        override val providerName = "phone"
        override fun getCapabilityIds(deviceInfo: DeviceInfo) = setOf(1, 5).also { calls++ }
        override fun getConnection(connectionIdentifier: String) = object : ConnectionHandle {
            override fun requiresAuth(connectionId: String) = false
            override fun requestPasskey(connectionId: String, onPasskey: IntConsumer) {}
        }
        override fun getProfiles(deviceInfo: DeviceInfo) = listOf(profile).also { calls++ }
        override fun getServices(deviceInfo: DeviceInfo) = listOf<MessageHandler2>(service).also { calls++ }
    }

    @Test
    fun cachesAndAppendsDefaultProfile() {
        val caching = CachingDeviceInfoProvider(delegate)

        val profiles = caching.getProfiles(info)
        assertEquals(2, profiles.size)
        assertSame(profile, profiles[0])
        // The delegate's one profile comes first and a DefaultProfile is appended after it.
        assertTrue(profiles[1] is DefaultProfile)
        // The delegate's 1 and 5 come first, then the service's 7; the profile's 5 does not appear
        // twice.
        assertEquals(listOf(1, 5, 7), caching.getCapabilityIds(info).toList())

        assertSame(profiles, caching.getProfiles(info))
        assertSame(caching.getCapabilityIds(info), caching.getCapabilityIds(info))
        // Three calls in all, though profiles and capability ids were asked for again: the repeats
        // come from the cache as the very same objects.
        assertEquals(3, calls)
    }
}
