package com.garmin.health;

import java.util.HashMap;
import java.util.Map;

/**
 * The codes step by 16, from 0 to 80. Only these six have names; INVALID and any other value map
 * to "".
 */
public class ChannelType {
    /**
     * bidirectional slave channel, equiv to short 0
     */
    public static final short BIDIRECTIONAL_SLAVE = 0;
    /**
     * bidirectional master channel, equiv to short 16
     */
    public static final short BIDIRECTIONAL_MASTER = 16;
    /**
     * shared bi-dir slave chan, equiv to short 32
     */
    public static final short SHARED_BIDIRECTIONAL_SLAVE = 32;
    /**
     * shared bi-dir master chan, equiv to short 48
     */
    public static final short SHARED_BIDIRECTIONAL_MASTER = 48;
    /**
     * Rx only slave channel, equiv to short 64
     */
    public static final short SLAVE_RECEIVE_ONLY = 64;
    /**
     * Tx only master channel, equiv to short 80
     */
    public static final short MASTER_TRANSMIT_ONLY = 80;
    /**
     * invalid value
     */
    public static final short INVALID = FitConstants.INVALID_SHORT;
    private static final Map<Short, String> valueNames = new HashMap<Short, String>();
    /**
     * Returns "" for null, INVALID or any value between the listed steps, such as 8.
     */
    public static String toName(Short key) {
        if (valueNames.containsKey(key)) {
            return valueNames.get(key);
        }

        return "";
    }
  
    /**
     * A null or unknown name returns INVALID.
     */
    public static Short fromName(String name)
    {
        for (Map.Entry<Short, String> entry : valueNames.entrySet())
        {
            if (entry.getValue().equals(name))
            {
                return entry.getKey();
            }
        }
        return INVALID;
    }

    static {
        valueNames.put(BIDIRECTIONAL_SLAVE, "BIDIRECTIONAL_SLAVE");
        valueNames.put(BIDIRECTIONAL_MASTER, "BIDIRECTIONAL_MASTER");
        valueNames.put(SHARED_BIDIRECTIONAL_SLAVE, "SHARED_BIDIRECTIONAL_SLAVE");
        valueNames.put(SHARED_BIDIRECTIONAL_MASTER, "SHARED_BIDIRECTIONAL_MASTER");
        valueNames.put(SLAVE_RECEIVE_ONLY, "SLAVE_RECEIVE_ONLY");
        valueNames.put(MASTER_TRANSMIT_ONLY, "MASTER_TRANSMIT_ONLY");
    }
}
