/*
 * Typed view over FIT message number 252. A static PROFILE lists its four fields with their ids,
 * names and base types, and every accessor forwards to the inherited field getters and setters
 * keyed by those ids. Temperature and offset hold several values each: they can be read whole as
 * arrays, counted, or read and written one value at a time by a zero-based index. Checksum and pad
 * hold one value at index 0.
 */
package com.garmin.health;

public class AccelTempCalMesg extends FitMessage {

    public static final int TEMPERATURE_FIELD = 0;
    public static final int OFFSET_FIELD = 1;
    public static final int CHECKSUM_FIELD = 252;
    public static final int PAD_FIELD = 251;
    /**
     * Shared by all instances and filled once by the static block below when the class first
     * loads.
     */
    protected static final FitMessage PROFILE = new FitMessage("accel_temp_cal_convergence", 252);
    static {
        PROFILE.addField(new FieldDefinition("temperature", TEMPERATURE_FIELD, 132, 1.0, 0.0, "", false, FitTypes.BaseType.UINT16));
        PROFILE.addField(new FieldDefinition("offset", OFFSET_FIELD, 131, 1.0, 0.0, "", false, FitTypes.BaseType.SINT16));
        PROFILE.addField(new FieldDefinition("checksum", CHECKSUM_FIELD, 2, 1.0, 0.0, "", false, FitTypes.BaseType.CHECKSUM));
        PROFILE.addField(new FieldDefinition("pad", PAD_FIELD, 13, 1.0, 0.0, "", false, FitTypes.BaseType.BYTE));
    }

    public AccelTempCalMesg() {
        super(MesgNum.createMesg(252));
    }

    public AccelTempCalMesg(FitMessage source) {
        super(source);
    }

    /**
     * @param temperature
     */
    public void setTemperature(int subfield_index, Integer temperature) {
        // Writes one temperature value at the given zero-based index, so a caller fills the array
        // by calling this once per index.
        setFieldValue(TEMPERATURE_FIELD, subfield_index, temperature, 65535);
    }

    /**
     * @param checksum
     */
    public void setChecksum(Short checksum) {
        setFieldValue(CHECKSUM_FIELD, 0, checksum, 65535);
    }

    /**
     * @return checksum
     */
    public Short getChecksum() {
        return getFieldShortValue(CHECKSUM_FIELD, 0, 65535);
    }

    /**
     * Returns how many values the offset field (id 1) holds, not an offset value; getOffsetAt and
     * getOffsetArray return the values themselves.
     */
    public int getOffset() {
        return getNumFieldValues(1, 65535);
    }


    /**
     * Likewise returns the number of values in the temperature field (id 0), not a temperature.
     */
    public int getTemperature() {
        return getNumFieldValues(0, 65535);
    }


    /**
     * @return offset
     */
    public Short[] getOffsetArray() {
        return getFieldShortValues(OFFSET_FIELD, 65535);
    }


    /**
     * @return pad
     */
    public Byte getPad() {
        return getFieldByteValue(PAD_FIELD, 0, 65535);
    }


    /**
     * @return temperature
     */
    public Integer[] getTemperatureArray() {
        return getFieldIntegerValues(TEMPERATURE_FIELD, 65535);
    }


    /**
     * @param subfield_index 0 based
     * @return offset
     */
    public Short getOffsetAt(int subfield_index) {
        return getFieldShortValue(OFFSET_FIELD, subfield_index, 65535);
    }

    /**
     * @param subfield_index 0 based
     * @return temperature
     */
    public Integer getTemperatureAt(int subfield_index) {
        return getFieldIntegerValue(TEMPERATURE_FIELD, subfield_index, 65535);
    }


    /**
     * @param subfield_index 0 based
     * @param offset
     */
    public void setOffset(int subfield_index, Short offset) {
        setFieldValue(OFFSET_FIELD, subfield_index, offset, 65535);
    }


    /**
     * @param pad
     */
    public void setPad(Byte pad) {
        setFieldValue(PAD_FIELD, 0, pad, 65535);
    }

}
