/*
 * Tests how PairingState takes a device's identity from a scan, then a device record, then device
 * info, each able to override the one before, and that the fields set here survive writing to a
 * Parcel and reading back through CREATOR.
 */
package com.garmin.device.pairing;

import static org.junit.Assert.*;

import android.os.Parcel;

import com.garmin.device.pairing.devices.BleScannedDevice;
import com.garmin.device.pairing.devices.DeviceInfoDTO;
import com.garmin.device.pairing.devices.DeviceRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PairingStateTest {
    /**
     * The type string "GFDI" gives the state DeviceType GFDI, and 7 is its device id until device
     * info replaces it.
     */
    private final BleScannedDevice scan = new BleScannedDevice("AA:BB:CC:DD:EE:01", "Scanned", "GFDI", 7);

    @Test
    public void identityComesFromInfoThenRecordThenScan() {
        PairingState state = new PairingState(scan);
        assertEquals(DeviceType.GFDI, state.getDeviceType());
        assertEquals(DeviceType.GFDI.handshakeOptions, state.getHandshakeOptions());
        assertEquals(7, state.getDeviceId());
        assertEquals("Scanned", state.getName());
        assertEquals("AA:BB:CC:DD:EE:01", state.getMacAddress());
        assertNull(state.getProductNumber());

        DeviceRecord record = new DeviceRecord("Recorded", 0, "006-B1");
        state.setDeviceRecord(record);
        // The record's name replaces the scanned one and its product number fills the scan's gap,
        // but its device id 0 leaves the scanned 7 in place.
        assertEquals("Recorded", state.getName());
        assertEquals(7, state.getDeviceId());
        assertEquals("006-B1", state.getProductNumber());

        state.setDeviceInfo(new DeviceInfoDTO(42, 1234));
        // Device info is written into the record itself, and the numeric product number 1234 reads
        // back as the string "1234".
        assertEquals(42, record.getDeviceId());
        assertEquals(42, state.getDeviceId());
        assertEquals("1234", state.getProductNumber());

        PairingState fromRecord = new PairingState(new DeviceRecord("", 5, ""), DeviceType.NONE);
        assertEquals(5, fromRecord.getDeviceId());
        // From a record alone, an empty name stays empty, an empty product number reads as null,
        // and with no scan there is no MAC address.
        assertEquals("", fromRecord.getName());
        assertNull(fromRecord.getProductNumber());
        assertNull(fromRecord.getMacAddress());
        assertEquals(DeviceType.NONE, new PairingState(new BleScannedDevice("m", "n", "unknown", 0)).getDeviceType());
        // An unknown type string gives DeviceType.NONE, and the scanned id 0 reads as -1.
        assertEquals(-1, new PairingState(new BleScannedDevice("m", "n", "unknown", 0)).getDeviceId());
    }

    @Test
    public void comesBackWholeFromParcel() {
        PairingState state = new PairingState(scan);
        state.setDeviceInfo(new DeviceInfoDTO(42, 1234));
        state.setLocalKey(new byte[]{1});
        state.setSessionKey(new byte[]{3, 4});
        state.setAuthToken(new byte[]{5});
        state.setCachedResult(false);
        state.setConnected(true);
        state.setBonded(true);
        state.setPaired(true);
        state.setTimestamp(99L);
        state.setReady(false);
        state.setEnabled(true);

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it is reset to 0 before the copy
        // reads.
        parcel.setDataPosition(0);
        PairingState copy = PairingState.CREATOR.createFromParcel(parcel);

        assertEquals(DeviceType.GFDI, copy.getDeviceType());
        assertEquals(state.getHandshakeOptions(), copy.getHandshakeOptions());
        assertEquals("AA:BB:CC:DD:EE:01", copy.getMacAddress());
        assertEquals("Scanned", copy.getName());
        assertEquals(42, copy.getDeviceId());
        assertEquals("1234", copy.getProductNumber());
        assertArrayEquals(new byte[]{1}, copy.getLocalKey());
        // The remote key, never set, must come back null, and the cached result must come back as
        // Boolean.FALSE rather than be lost.
        assertNull(copy.getRemoteKey());
        assertArrayEquals(new byte[]{3, 4}, copy.getSessionKey());
        assertArrayEquals(new byte[]{5}, copy.getAuthToken());
        assertEquals(Boolean.FALSE, copy.getCachedResult());
        assertTrue(copy.isConnected() && copy.isBonded() && copy.isPaired() && copy.isEnabled());
        assertFalse(copy.isVerified() || copy.isReady());
        assertEquals(99L, copy.getTimestamp());
    }
}
