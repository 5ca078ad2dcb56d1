package com.garmin.health;

/**
 * Units of measure: training_settings pool_length_unit, target_units and
 * swim_pacing_alert_units, and the unit system setting. Codes fit a uint8; any code not listed
 * gives INVALID.
 */
public enum DisplayMeasure {
    METRIC((short) 0),
    STATUTE((short) 1),
    INVALID((short) 255);

    protected short value;

    DisplayMeasure(short value) {
        this.value = value;
    }

    public static DisplayMeasure getByValue(Short value) {
        for (DisplayMeasure item : values()) {
            if (value == item.value) return item;
        }
        return INVALID;
    }
}
