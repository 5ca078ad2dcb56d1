/*
 * Lap trigger kinds, each tied to a short code from 0 to 21, with 255 as INVALID. fromValue maps a
 * code back to its constant, and getValue returns the code.
 */
package com.garmin.health;

public enum LapTrigger {
    MANUAL((short)0),
    TIME((short)1),
    DISTANCE((short)2),
    POSITION_START((short)3),
    POSITION_LAP((short)4),
    POSITION_WAYPOINT((short)5),
    POSITION_MARKED((short)6),
    SESSION_END((short)7),
    FITNESS_EQUIPMENT((short)8),
    HEART_RATE((short)9),
    POWER((short)10),
    CALORIES((short)11),
    PAUSE((short)12),
    DOWNHILL_RUN((short)13),
    REP_COUNTING_START((short)14),
    REP_COUNTING_STOP((short)15),
    WORKOUT_STEP_MANUAL_RESTART((short)16),
    SET_STOP((short)17),
    REP_STOP((short)18),
    POLYLINE((short)19),
    EXIT_CURRENT_REPEAT((short)20),
    WORKOUT_STEP_PREVIOUS((short)21),
    INVALID((short)255);

    protected short value;

    private LapTrigger(short value) {
        this.value = value;
    }
    
    public static LapTrigger fromValue(Short value) {
        for (LapTrigger trigger : LapTrigger.values()) {
            // The Short argument is unboxed and compared with each constant's code in declaration
            // order. For example, 9 returns HEART_RATE, while 30 matches nothing and falls through
            // to INVALID.
            if (value == trigger.value) {
                return trigger;
            }
        }
        return LapTrigger.INVALID;
    }
    
    public static String nameOf(LapTrigger value) {
        return value.name();
    }
    
    public short getValue() {
        return this.value;
    }
}
