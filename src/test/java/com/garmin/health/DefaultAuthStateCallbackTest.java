package com.garmin.health;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DefaultAuthStateCallbackTest {
    @Test
    public void broadcastsPasskeyRequestAndAuthenticationWithExtras() {
        Context context = RuntimeEnvironment.getApplication();
        List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter("com.garmin.android.gdi.ACTION_PAIRING_PASSKEY_REQUIRED");
        filter.addAction("com.garmin.android.gdi.ACTION_DEVICE_AUTHENTICATED");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);

        DefaultAuthStateCallback callback = new DefaultAuthStateCallback(context);
        callback.requestPasskey("AA:BB", 30);
        shadowOf(Looper.getMainLooper()).idle();
        callback.onAuthenticated("AA:BB", new byte[]{1}, new byte[]{2}, new byte[]{3});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, received.size());
        Intent passkey = received.get(0);
        assertEquals("com.garmin.android.gdi.ACTION_PAIRING_PASSKEY_REQUIRED", passkey.getAction());
        assertEquals(30, passkey.getIntExtra("com.garmin.android.gdi.EXTRA_PAIRING_PASSKEY_TIMEOUT", 0));
        assertEquals("AA:BB", passkey.getStringExtra("com.garmin.android.gdi.EXTRA_REMOTE_DEVICE_MAC_ADDRESS"));
        Intent auth = received.get(1);
        assertEquals("com.garmin.android.gdi.ACTION_DEVICE_AUTHENTICATED", auth.getAction());
        assertEquals("AA:BB", auth.getStringExtra("com.garmin.android.gdi.EXTRA_REMOTE_DEVICE_MAC_ADDRESS"));
        assertArrayEquals(new byte[]{1}, auth.getByteArrayExtra("com.garmin.android.gdi.EXTRA_ENCRYPTED_DIVERSIFIER"));
        assertArrayEquals(new byte[]{2}, auth.getByteArrayExtra("com.garmin.android.gdi.EXTRA_RANDOM_NUMBER"));
        assertArrayEquals(new byte[]{3}, auth.getByteArrayExtra("com.garmin.android.gdi.EXTRA_LONG_TERM_KEY"));
    }
}
