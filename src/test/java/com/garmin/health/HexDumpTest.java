/*
 * Checks HexDump's three formatters. hexDump prints rows of 16 bytes with a hex address, four-byte
 * hex groups and a character column. hexDumpRange clamps its start and length to the buffer.
 * formatBytes gives a bracketed uppercase form.
 */
package com.garmin.health;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HexDumpTest {

    @Test
    public void dumpsRowsOfSixteenWithAddressesAndCharacters() {
        byte[] bytes = "ABCDEFGHIJKLMNOPQR".getBytes();
        // 0x7F and 0x0A are not printable, so the character column shows them as dots.
        bytes[1] = 0x7F;
        bytes[2] = 0x0A;
        assertEquals("0000  417f0a44 45464748 494a4b4c 4d4e4f50     A..DEFGHIJKLMNOP\n"
                + "0010  5152     QR", HexDump.hexDump(bytes));
        assertEquals("0000  ab",
                HexDump.hexDumpRange(new byte[] {(byte) 0xAB}, 0, 1).substring(0, 8));
    }

    @Test
    public void rangesAreClampedToTheBuffer() {
        byte[] bytes = "0123456789".getBytes();
        assertEquals(" 34353637 3839     456789", HexDump.hexDumpRange(bytes, 4, 8));
        // A start past the end is clamped to the last byte and a negative start to zero; a null
        // buffer or a negative length gives an empty string.
        assertEquals(" 39     9", HexDump.hexDumpRange(bytes, 20, 5));
        assertEquals("30     0", HexDump.hexDumpRange(bytes, -3, 1));
        assertEquals("", HexDump.hexDumpRange(null, 0, 4));
        assertEquals("", HexDump.hexDumpRange(bytes, 2, -1));
    }

    @Test
    public void formatsBytesInBrackets() {
        assertEquals("[ 0A FF ]", HexDump.formatBytes(new byte[] {0x0A, (byte) 0xFF}));
        assertEquals("[None]", HexDump.formatBytes(null));
        assertEquals("[None]", HexDump.formatBytes(new byte[0]));
    }
}
