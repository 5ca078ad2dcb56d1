/*
 * Two-way lookup between short training mode codes and their names. A static map filled at class
 * load holds AUTO, STANDARD and ENDURANCE; toName returns an empty string for a code not in it,
 * and fromName returns INVALID for a name not in it.
 */
package com.garmin.health;

import java.util.HashMap;
import java.util.Map;

public class TrainingMode {
    /**
     * equiv to short 0
     */
    public static final short AUTO = 0;
    /**
     * equiv to short 1
     */
    public static final short STANDARD = 1;
    /**
     * equiv to short 2
     */
    public static final short ENDURANCE = 2;
    /**
     * invalid value
     */
    public static final short INVALID = FitConstants.INVALID_SHORT;
    private static final Map<Short, String> valueNames = new HashMap<Short, String>();
    public static String toName(Short key) {
        if (valueNames.containsKey(key)) {
            return valueNames.get(key);
        }

        return "";
    }
  
    /**
     * Names are matched exactly and case-sensitively through String.equals, so "auto" yields
     * INVALID.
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
        valueNames.put(AUTO, "AUTO");
        valueNames.put(STANDARD, "STANDARD");
        valueNames.put(ENDURANCE, "ENDURANCE");
    }
}
