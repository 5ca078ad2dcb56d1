/*
 * Two-way lookup between integer swing type constants and their names, backed by a static map
 * filled when the class loads. An unknown key gives an empty name, and an unknown name gives
 * INVALID.
 */
package com.garmin.health;

import java.util.HashMap;
import java.util.Map;

public class SwingType {
    /**
     * equiv to int 0
     */
    public static final int LATERAL_SWING = 0;
    /**
     * equiv to int 1
     */
    public static final int HAMMER_SLAM = 1;
    /**
     * invalid value
     */
    public static final int INVALID = FitConstants.INVALID_INTEGER;
    private static final Map<Integer, String> valueNames = new HashMap<Integer, String>();
    public static String toName(Integer key) {
        if (valueNames.containsKey(key)) {
            return valueNames.get(key);
        }

        return "";
    }
  
    /**
     * Linear search over the map's entries. INVALID has no entry of its own, so
     * fromName("INVALID") also returns INVALID by falling through.
     */
    public static Integer fromName(String name)
    {
        for (Map.Entry<Integer, String> entry : valueNames.entrySet())
        {
            if (entry.getValue().equals(name))
            {
                return entry.getKey();
            }
        }
        return INVALID;
    }

    static {
        valueNames.put(LATERAL_SWING, "LATERAL_SWING");
        valueNames.put(HAMMER_SLAM, "HAMMER_SLAM");
    }
}
