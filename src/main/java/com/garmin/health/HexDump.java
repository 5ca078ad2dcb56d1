/*
 * Turns byte arrays into text for logging. hexDumpRange builds a multi-line dump with 16 bytes per
 * row, a four-digit hex offset label, a space before each group of four bytes, and a trailing
 * column of printable characters. formatBytes gives a single bracketed line of uppercase hex
 * pairs. hexDump passes the whole array to hexDumpRange.
 */
package com.garmin.health;

import android.text.TextUtils;

/**
 * Class containing *hopefully* helpful hexdump methods.
 *
 */
public class HexDump {

    public static String hexDumpRange(byte[] buffer, int offset, int length) {
        StringBuilder str = new StringBuilder();
        StringBuilder chars = new StringBuilder();
        int index;
        /*
         * Saftey measures.
         */
        if(buffer == null) {
            buffer = new byte[0];
        }
        if(length < 0) {
            length = 0;
        }
        if(offset < 0) {
            index = 0;
        }
        else {
            index = offset;
        }
        // Out-of-range starts are clamped rather than rejected. For example, with a 10-byte
        // buffer, offset 12 and length 4, index becomes 9, and the check below cuts length to 1,
        // so only the last byte is dumped.
        if(index >= buffer.length) {
            if(buffer.length > 0) {
                index = buffer.length - 1;
            }
        }
         
        if(index + length > buffer.length) {
            if(buffer.length - index < 0) {
                length = 0;
            }
            else {
                length = buffer.length - index;
            }
        }
        // length counts bytes from the start index
        int end = index + length;
        // offset advances with index, so row labels and four-byte group breaks follow the caller's
        // offset rather than the array position. If offset is not a multiple of 16, no label
        // appears until the next multiple.
        for( ; index < end; index++, offset++) {
            if((offset) % 16 == 0) {
                // Before the new row's label, the finished row's character column is written and
                // then cleared.
                if( offset > 0)
                {
                    str.append("     " + chars.toString());
                    str.append(String.format("\n%1$04x ", offset));
                    chars.setLength(0);
                }
                else {
                    str.append(String.format("%1$04x ", offset));
                }
            }
            if((offset) % 4 == 0) {
                str.append(String.format("%1$s", " "));
            }

            str.append(String.format("%1$x", (buffer[index]&0xF0) >> 4));
            str.append(String.format("%1$x", buffer[index]&0xf));
            // Bytes that are neither graphic nor a space show as '.' in the character column.
            if(TextUtils.isGraphic((char)buffer[index]) ||
                buffer[index] == ' ') {
                chars.append((char)buffer[index]);
            }
            else  {
                chars.append('.');
            }
        }
        // The last row's character column is written here, since no following row label flushes
        // it.
        if(chars.length() > 0) {
            str.append("     " + chars.toString() );
        }

        return str.toString();
    }
    
    /**
     * Given a byte buffer, dump it out in a dosbox-like hex dump style.
     */
    public static String hexDump(byte[] buffer) {
        return hexDumpRange(buffer, 0, buffer.length);
    }
    
    /**
     * @param bytes : array of bytes to populate a string with
     * @return formatted string representation the hex bytes passed in
     */
    public static String formatBytes(byte[] bytes) {
        // Null or empty input gives "[None]". Otherwise, for example, {0x0A, 0xFF} gives "[ 0A FF
        // ]".
        if (null == bytes || bytes.length <= 0) {
            return ("[None]");
        }
        StringBuffer buf = new StringBuffer("[ ");
        for (int i = 0; i < bytes.length; i++) {
            buf.append(String.format("%02X", bytes[i]));
            buf.append(" ");
        }
        buf.append("]");
        return buf.toString();
    }
}
