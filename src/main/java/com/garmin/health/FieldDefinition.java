package com.garmin.health;

import java.util.ArrayList;
import java.util.List;

/**
 * One field of a FIT message profile: name, field number, FIT base type number, scale, offset,
 * units, whether values accumulate, the profile type, and the subfields that can stand for it.
 */
public class FieldDefinition {

    final String name;
    final int num;
    final int type;
    final double scale;
    final double offset;
    final String units;
    final boolean accumulated;
    final FitTypes.BaseType profileType;
    final List<SubFieldDefinition> subFields = new ArrayList<>();

    public FieldDefinition(String name, int num, int type, double scale, double offset,
            String units, boolean accumulated, FitTypes.BaseType profileType) {
        this.name = name;
        this.num = num;
        this.type = type;
        this.scale = scale;
        this.offset = offset;
        this.units = units;
        this.accumulated = accumulated;
        this.profileType = profileType;
    }
}
