package com.garmin.health;

import java.util.ArrayList;
import java.util.List;

/**
 * Another reading of a field, with its own type, scale, offset and units. It applies while one of
 * its maps holds: the referenced field's first value equals the mapped value.
 */
public class SubFieldDefinition {

    final String name;
    final int type;
    final double scale;
    final double offset;
    final String units;
    private final List<long[]> maps = new ArrayList<>();

    public SubFieldDefinition(String name, int type, double scale, double offset, String units) {
        this.name = name;
        this.type = type;
        this.scale = scale;
        this.offset = offset;
        this.units = units;
    }

    public void addMap(int refFieldNum, long refFieldValue) {
        maps.add(new long[] {refFieldNum, refFieldValue});
    }

    boolean appliesTo(FitMessage mesg) {
        for (long[] map : maps) {
            Long value = mesg.getFieldLongValue((int) map[0], 0, 65535);
            if (value != null && value == map[1]) {
                return true;
            }
        }
        return false;
    }
}
