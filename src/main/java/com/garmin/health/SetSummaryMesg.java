/*
 * Typed view over FIT message 295, a per-set summary. The static PROFILE lists its nine fields,
 * and each getter or setter forwards to the inherited field access keyed by the field id, always
 * at value index 0. Enum fields are stored as their numeric code and turned back into BikePosition
 * or BikeEquipment on read. The timestamp is stored as a raw value and converted to a DateTime on
 * read.
 */
package com.garmin.health;

public class SetSummaryMesg extends FitMessage {

    public static final int TIMESTAMP_FIELD = 253;
    public static final int MESSAGE_INDEX_FIELD = 0;
    public static final int SET_NUMBER_FIELD = 1;
    public static final int BIKE_POSITION_FIELD = 2;
    public static final int BIKE_EQUIPMENT_FIELD = 3;
    public static final int CDA_FIELD = 4;
    public static final int ERROR_FIELD = 5;
    public static final int CHECKSUM_FIELD = 252;
    public static final int PAD_FIELD = 251;
    /**
     * Shared by all instances and filled once by the static block below when the class loads.
     */
    protected static final FitMessage PROFILE = new FitMessage("set_summary", 295);
    static {
        PROFILE.addField(new FieldDefinition("time_stamp", TIMESTAMP_FIELD, 134, 1.0, 0.0, "", false, FitTypes.BaseType.DATE_TIME));
        PROFILE.addField(new FieldDefinition("message_index", MESSAGE_INDEX_FIELD, 132, 1.0, 0.0, "", false, FitTypes.BaseType.MESSAGE_INDEX));
        PROFILE.addField(new FieldDefinition("set_number", SET_NUMBER_FIELD, 132, 1.0, 0.0, "", false, FitTypes.BaseType.UINT16));
        PROFILE.addField(new FieldDefinition("bike_position", BIKE_POSITION_FIELD, 0, 1.0, 0.0, "", false, FitTypes.BaseType.BIKE_POSITION));
        PROFILE.addField(new FieldDefinition("bike_equipment", BIKE_EQUIPMENT_FIELD, 0, 1.0, 0.0, "", false, FitTypes.BaseType.BIKE_EQUIPMENT));
        // cda and error both carry a scale of 1000.0 and the unit m^2 in their definitions,
        // whereas the other numeric fields use a scale of 1.0.
        PROFILE.addField(new FieldDefinition("cda", CDA_FIELD, 132, 1000.0, 0.0, "m^2", false, FitTypes.BaseType.UINT16));
        PROFILE.addField(new FieldDefinition("error", ERROR_FIELD, 132, 1000.0, 0.0, "m^2", false, FitTypes.BaseType.UINT16));
        PROFILE.addField(new FieldDefinition("checksum", CHECKSUM_FIELD, 2, 1.0, 0.0, "", false, FitTypes.BaseType.CHECKSUM));
        PROFILE.addField(new FieldDefinition("pad", PAD_FIELD, 13, 1.0, 0.0, "", false, FitTypes.BaseType.BYTE));
    }

    public SetSummaryMesg() {
        super(MesgNum.createMesg(295));
    }

    public SetSummaryMesg(FitMessage source) {
        super(source);
    }

    /**
     * @param message_index
     */
    public void setMessageIndex(Integer message_index) {
        setFieldValue(MESSAGE_INDEX_FIELD, 0, message_index, 65535);
    }

    /**
     * @param time_stamp
     */
    public void setTimestamp(DateTime time_stamp) {
        // time_stamp must not be null, because its raw timestamp is read before it is stored;
        // getTimestamp converts the value back.
        setFieldValue(TIMESTAMP_FIELD, 0, time_stamp.getTimestamp(), 65535);
    }


    /**
     * @return bike_equipment, or null if the field is not set
     */
    public BikeEquipment getBikeEquipment() {

        // A missing field gives a null code, which is returned as null; otherwise fromCode maps
        // the code to a BikeEquipment constant.
        Short code = getFieldShortValue(BIKE_EQUIPMENT_FIELD, 0, 65535);
        if (code == null) {
            return null;
        } else {
            return BikeEquipment.fromCode(code);
        }
    }


    /**
     * @return bike_position, or null if the field is not set
     */
    public BikePosition getBikePosition() {

        // Same null handling as getBikeEquipment: an unset field yields null rather than a
        // constant.
        Short code = getFieldShortValue(BIKE_POSITION_FIELD, 0, 65535);
        if (code == null) {
            return null;
        } else {
            return BikePosition.fromCode(code);
        }
    }




    public Float getCda() {
        return getFieldFloatValue(CDA_FIELD, 0, 65535);
    }


    /**
     * @return checksum
     */
    public Short getChecksum() {
        return getFieldShortValue(CHECKSUM_FIELD, 0, 65535);
    }


    /**
     * @return error
     */
    public Float getError() {
        return getFieldFloatValue(ERROR_FIELD, 0, 65535);
    }


    /**
     * @return message_index
     */
    public Integer getMessageIndex() {
        return getFieldIntegerValue(MESSAGE_INDEX_FIELD, 0, 65535);
    }


    /**
     * @return pad
     */
    public Byte getPad() {
        return getFieldByteValue(PAD_FIELD, 0, 65535);
    }


    /**
     * @return set_number
     */
    public Integer getSetNumber() {
        return getFieldIntegerValue(SET_NUMBER_FIELD, 0, 65535);
    }


    /**
     * @return time_stamp
     */
    public DateTime getTimestamp() {
        // The raw timestamp is read as a Long and turned into a DateTime by the inherited
        // timestampToDateTime.
        return timestampToDateTime(getFieldLongValue(TIMESTAMP_FIELD, 0, 65535));
    }

    /**
     * @param bike_position
     */
    public void setBikePosition(BikePosition bike_position) {
        // Stores the enum's numeric code; a null bike_position fails when its code is read.
        setFieldValue(BIKE_POSITION_FIELD, 0, bike_position.code, 65535);
    }

    /**
     * @param set_number
     */
    public void setSetNumber(Integer set_number) {
        setFieldValue(SET_NUMBER_FIELD, 0, set_number, 65535);
    }

    /**
     * @param bike_equipment
     */
    public void setBikeEquipment(BikeEquipment bike_equipment) {
        // Likewise stores the code, so bike_equipment must not be null.
        setFieldValue(BIKE_EQUIPMENT_FIELD, 0, bike_equipment.code, 65535);
    }

    /**
     * @param error
     */
    public void setError(Float error) {
        // error and cda are passed in as Float, while their profile base type is UINT16.
        setFieldValue(ERROR_FIELD, 0, error, 65535);
    }

    /**
     * @param cda
     */
    public void setCda(Float cda) {
        setFieldValue(CDA_FIELD, 0, cda, 65535);
    }

    /**
     * @param checksum
     */
    public void setChecksum(Short checksum) {
        setFieldValue(CHECKSUM_FIELD, 0, checksum, 65535);
    }

    /**
     * @param pad
     */
    public void setPad(Byte pad) {
        setFieldValue(PAD_FIELD, 0, pad, 65535);
    }
}
