/*
 * Stores FIT field values by field number and index, encoding scaled floating values on write and
 * decoding them in getFieldFloatValue. The value getters all go through value, which hides a
 * field's values whenever readable says the requested subfield does not apply. scaleOffset uses
 * the subfield's scale and offset when the index names one, else the field's, else 1 and 0 for an
 * unknown field.
 */
package com.garmin.health;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A FIT message: the field definitions of its profile and, per field number, the values stored
 * under it (index 0 for a single value). Whole numbers are kept as stored in a FIT file; Float and
 * Double values are turned into stored integers with the field's scale and offset, and the float
 * getters turn them back. A subfield index other than 65535 reads a field through that subfield,
 * which gives a value only while the field it refers to holds the mapped value.
 */
public class FitMessage {

    /**
     * Subfield index meaning the field itself, read without any subfield check.
     */
    private static final int MAIN_FIELD = 65535;

    private final String name;
    final int num;
    protected final List<FieldDefinition> fields;
    /**
     * The key is the field number and the list position is the value index; gaps left by
     * setFieldValue hold null.
     */
    private final Map<Integer, List<Object>> values = new HashMap<>();

    /**
     * Builds the profile of message num; addField fills in its fields.
     */
    public FitMessage(String name, int num) {
        this.name = name;
        this.num = num;
        this.fields = new ArrayList<>();
    }

    /**
     * Takes the fields and a copy of the values of another message.
     */
    public FitMessage(FitMessage source) {
        this.name = source.name;
        this.num = source.num;
        // The field definitions are shared, but each value list is copied, so setting values on
        // the copy leaves the source unchanged.
        this.fields = new ArrayList<>(source.fields);
        for (Map.Entry<Integer, List<Object>> entry : source.values.entrySet()) {
            values.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
    }

    public String getName() {
        return name;
    }

    public void addField(FieldDefinition field) {
        fields.add(field);
    }

    /**
     * The subfield index only chooses the scale and offset; the value is stored under fieldNum
     * whether or not that subfield applies.
     */
    public void setFieldValue(int fieldNum, int index, Object value, int subFieldIndex) {
        double[] scaleOffset = scaleOffset(fieldNum, subFieldIndex);
        if ((value instanceof Float || value instanceof Double)
                && (scaleOffset[0] != 1.0 || scaleOffset[1] != 0.0)) {
            // Encodes as round((v + offset) * scale), giving a Long: with scale 5 and offset 500,
            // 10.3 becomes round(2551.5) = 2552, which getFieldFloatValue reads back as 10.4. With
            // scale 1 and offset 0, the Float or Double is stored as given.
            value = Math.round((((Number) value).doubleValue() + scaleOffset[1]) * scaleOffset[0]);
        }
        List<Object> list = values.get(fieldNum);
        if (list == null) {
            list = new ArrayList<>();
            values.put(fieldNum, list);
        }
        // Setting index 3 in an empty list gives [null, null, null, value], and getNumFieldValues
        // then reports 4.
        while (list.size() <= index) {
            list.add(null);
        }
        list.set(index, value);
    }

    public int getNumFieldValues(int fieldNum, int subFieldIndex) {
        List<Object> list = values.get(fieldNum);
        // Stored values still count as 0 when the requested subfield does not apply.
        return list == null || !readable(fieldNum, subFieldIndex) ? 0 : list.size();
    }

    public Byte getFieldByteValue(int fieldNum, int index, int subFieldIndex) {
        Number value = number(fieldNum, index, subFieldIndex);
        // Narrowing follows Java's Number conversions, so a stored 300 reads as byte 44.
        return value == null ? null : value.byteValue();
    }

    public Short getFieldShortValue(int fieldNum, int index, int subFieldIndex) {
        Number value = number(fieldNum, index, subFieldIndex);
        return value == null ? null : value.shortValue();
    }

    public Integer getFieldIntegerValue(int fieldNum, int index, int subFieldIndex) {
        Number value = number(fieldNum, index, subFieldIndex);
        return value == null ? null : value.intValue();
    }

    public Long getFieldLongValue(int fieldNum, int index, int subFieldIndex) {
        Number value = number(fieldNum, index, subFieldIndex);
        return value == null ? null : value.longValue();
    }

    public Float getFieldFloatValue(int fieldNum, int index, int subFieldIndex) {
        Number value = number(fieldNum, index, subFieldIndex);
        if (value == null) {
            return null;
        }
        double[] scaleOffset = scaleOffset(fieldNum, subFieldIndex);
        // The inverse of the encoding in setFieldValue, using the same scale and offset lookup.
        return (float) (value.doubleValue() / scaleOffset[0] - scaleOffset[1]);
    }

    public String getFieldStringValue(int fieldNum, int index, int subFieldIndex) {
        Object value = value(fieldNum, index, subFieldIndex);
        // Any stored object is returned through toString without scaling, so a stored 2552 reads
        // as "2552".
        return value == null ? null : value.toString();
    }

    public Byte[] getFieldByteValues(int fieldNum, int subFieldIndex) {
        // The length comes from getNumFieldValues, so an inapplicable subfield gives an empty
        // array; null gaps and non-numbers give null entries.
        Byte[] result = new Byte[getNumFieldValues(fieldNum, subFieldIndex)];
        for (int i = 0; i < result.length; i++) {
            result[i] = getFieldByteValue(fieldNum, i, subFieldIndex);
        }
        return result;
    }

    public Short[] getFieldShortValues(int fieldNum, int subFieldIndex) {
        Short[] result = new Short[getNumFieldValues(fieldNum, subFieldIndex)];
        for (int i = 0; i < result.length; i++) {
            result[i] = getFieldShortValue(fieldNum, i, subFieldIndex);
        }
        return result;
    }

    public Integer[] getFieldIntegerValues(int fieldNum, int subFieldIndex) {
        Integer[] result = new Integer[getNumFieldValues(fieldNum, subFieldIndex)];
        for (int i = 0; i < result.length; i++) {
            result[i] = getFieldIntegerValue(fieldNum, i, subFieldIndex);
        }
        return result;
    }

    public Float[] getFieldFloatValues(int fieldNum, int subFieldIndex) {
        Float[] result = new Float[getNumFieldValues(fieldNum, subFieldIndex)];
        for (int i = 0; i < result.length; i++) {
            result[i] = getFieldFloatValue(fieldNum, i, subFieldIndex);
        }
        return result;
    }

    /**
     * Null gives null; otherwise the number is handed to DateTime unchanged.
     */
    public static DateTime timestampToDateTime(Long timestamp) {
        return timestamp == null ? null : new DateTime(timestamp);
    }

    private FieldDefinition field(int fieldNum) {
        for (FieldDefinition field : fields) {
            if (field.num == fieldNum) {
                return field;
            }
        }
        return null;
    }

    private SubFieldDefinition subField(int fieldNum, int subFieldIndex) {
        FieldDefinition field = field(fieldNum);
        // An index outside the field's subfield list, such as MAIN_FIELD for a field with fewer
        // subfields, gives null, so scaleOffset falls back to the field.
        if (field == null || subFieldIndex < 0 || subFieldIndex >= field.subFields.size()) {
            return null;
        }
        return field.subFields.get(subFieldIndex);
    }

    private boolean readable(int fieldNum, int subFieldIndex) {
        if (subFieldIndex == MAIN_FIELD) {
            return true;
        }
        SubFieldDefinition subField = subField(fieldNum, subFieldIndex);
        return subField != null && subField.appliesTo(this);
    }

    private double[] scaleOffset(int fieldNum, int subFieldIndex) {
        SubFieldDefinition subField = subField(fieldNum, subFieldIndex);
        if (subField != null) {
            return new double[] {subField.scale, subField.offset};
        }
        FieldDefinition field = field(fieldNum);
        // An unknown field gets scale 1 and offset 0, so writes and float reads pass values
        // through unchanged.
        return field == null ? new double[] {1.0, 0.0} : new double[] {field.scale, field.offset};
    }

    private Object value(int fieldNum, int index, int subFieldIndex) {
        List<Object> list = values.get(fieldNum);
        if (list == null || index < 0 || index >= list.size()
                || !readable(fieldNum, subFieldIndex)) {
            return null;
        }
        return list.get(index);
    }

    private Number number(int fieldNum, int index, int subFieldIndex) {
        Object value = value(fieldNum, index, subFieldIndex);
        // A non-numeric stored value, such as a String, makes every numeric getter return null.
        return value instanceof Number ? (Number) value : null;
    }
}
