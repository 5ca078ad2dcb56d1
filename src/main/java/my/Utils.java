/*
 * Decodes a GATT characteristic's raw value bytes into a String using the platform default
 * charset.
 */
package my;

import android.bluetooth.BluetoothGattCharacteristic;

public class Utils {
    public static String getValueAsString(BluetoothGattCharacteristic characteristic) {
        return new String(characteristic.getValue());
    }
}
