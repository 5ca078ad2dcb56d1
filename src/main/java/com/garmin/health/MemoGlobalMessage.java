package com.garmin.health;

/**
 * Accessors for message 145; field numbers match the *_FIELD_NUM constants.
 */
public class MemoGlobalMessage extends FitMessage {

	public static final int PART_INDEX_FIELD_NUM = 250;

	public static final int MEMO_FIELD_NUM = 0;

	public static final int MESSAGE_NUMBER_FIELD_NUM = 1;

	public static final int MESSAGE_INDEX_FIELD_NUM = 2;

	public static final int CHECKSUM_FIELD_NUM = 252;

	public static final int PAD_FIELD_NUM = 251;

	/**
	 * The field definitions are added once, in the static initializer below.
	 */
	static final protected FitMessage MEMO_GLOB_MESG = new FitMessage(
			"memo_glob", 145);

	static {

		// The argument order is name, field number, a type code, scale 1.0, offset 0.0, empty
		// units, false and a base type.
		MEMO_GLOB_MESG
				.addField(new FieldDefinition("part_index", PART_INDEX_FIELD_NUM, 134, 1.0, 0.0, "",
						false, FitTypes.BaseType.UINT32));
		MEMO_GLOB_MESG.addField(new FieldDefinition("memo", MEMO_FIELD_NUM, 13, 1.0, 0.0, "",
				false, FitTypes.BaseType.BYTE));
		MEMO_GLOB_MESG.addField(new FieldDefinition("message_number", MESSAGE_NUMBER_FIELD_NUM, 132, 1.0,
				0.0, "", false, FitTypes.BaseType.UINT16));
		MEMO_GLOB_MESG.addField(new FieldDefinition("message_index", MESSAGE_INDEX_FIELD_NUM, 132, 1.0, 0.0,
				"", false, FitTypes.BaseType.MESSAGE_INDEX));
		MEMO_GLOB_MESG
				.addField(new FieldDefinition("checksum", CHECKSUM_FIELD_NUM, 2, 1.0, 0.0, "", false,
						FitTypes.BaseType.CHECKSUM));
		MEMO_GLOB_MESG.addField(new FieldDefinition("pad", PAD_FIELD_NUM, 13, 1.0, 0.0, "",
				false, FitTypes.BaseType.BYTE));
	}

	public MemoGlobalMessage() {
		// Takes the definition registered under message number 145, the number given to
		// MEMO_GLOB_MESG.
		super(MesgNum.createMesg(145));
	}

	public MemoGlobalMessage(final FitMessage msg) {
		super(msg);
	}

	/**
	 * Set memo field
	 *
	 * @param index
	 *            0 to numMemo-1
	 * @param memo
	 */
	public void setMemo(final int index, final Byte memo) {
		// memo is the only field here written at a caller-chosen index; every other setter and
		// getter uses index 0.
		super.setFieldValue(MEMO_FIELD_NUM, index, memo, 65535);

	}

	/**
	 * Set part_index field
	 *
	 * @param partIndex
	 */
	public void setPartIndex(final Long partIndex) {
		super.setFieldValue(PART_INDEX_FIELD_NUM, 0, partIndex, 65535);

	}

	/**
	 * Get checksum field
	 *
	 * @return checksum
	 */
	public Short getChecksum() {
		return getFieldShortValue(CHECKSUM_FIELD_NUM, 0, 65535);
	}

	/**
	 * Get memo field
	 *
	 * @return memo
	 */
	public Byte[] getMemo() {
		// Returns every memo value; getMemoCount gives how many there are.
		return super.getFieldByteValues(MEMO_FIELD_NUM, 65535);

	}

	/**
	 * Get message_index field
	 *
	 * @return message_index
	 */
	public Integer getMessageIndex() {
		// message_index uses the MESSAGE_INDEX base type, while message_number is UINT16.
		return super.getFieldIntegerValue(MESSAGE_INDEX_FIELD_NUM, 0, 65535);
	}

	/**
	 * Get message_number field
	 *
	 * @return message_number
	 */
	public Integer getMessageNumber() {
		return super.getFieldIntegerValue(MESSAGE_NUMBER_FIELD_NUM, 0, 65535);
	}

	/**
	 * @return number of memo fields
	 */
	public int getMemoCount() {
		return super.getNumFieldValues(MEMO_FIELD_NUM, 65535);
	}

	/**
	 * Get pad field
	 *
	 * @return pad
	 */
	public Byte getPad() {
		return getFieldByteValue(PAD_FIELD_NUM, 0, 65535);
	}

	/**
	 * Get part_index field
	 *
	 * @return part_index
	 */
	public Long getPartIndex() {
		return getFieldLongValue(PART_INDEX_FIELD_NUM, 0, 65535);
	}

	/**
	 * Get memo field
	 *
	 * @param index
	 * @return memo
	 */
	public Byte getMemo(final int index) {
		// index should lie between 0 and getMemoCount() - 1.
		return getFieldByteValue(MEMO_FIELD_NUM, index, 65535);
	}

	/**
	 * Set message_index field
	 *
	 * @param messageIndex
	 */
	public void setMessageIndex(final Integer messageIndex) {
		super.setFieldValue(MESSAGE_INDEX_FIELD_NUM, 0, messageIndex, 65535);

	}

	/**
	 * Set message_number field
	 *
	 * @param messageNumber
	 */
	public void setMessageNumber(final Integer messageNumber) {
		super.setFieldValue(MESSAGE_NUMBER_FIELD_NUM, 0, messageNumber, 65535);

	}

	/**
	 * Set pad field
	 *
	 * @param pad
	 */
	public void setPad(final Byte pad) {
		super.setFieldValue(PAD_FIELD_NUM, 0, pad, 65535);

	}

	/**
	 * Set checksum field
	 *
	 * @param checksum
	 */
	public void setChecksum(final Short checksum) {
		super.setFieldValue(CHECKSUM_FIELD_NUM, 0, checksum, 65535);

	}

}
