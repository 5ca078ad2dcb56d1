/*
 * Turns the logging files stored for one device into logging results and later deletes them. parse
 * runs toResult on each file. toResult inflates the data if the file is flagged as compressed,
 * decodes it into FIT messages with decode, and keeps only the logging-data messages. Raw ECG
 * samples go through a RawEcgLogTask, and every other type goes into the result's list for that
 * type. Ids given to markProcessed stay in this object's set, and nothing is deleted from the
 * database until finish is called.
 */
package com.garmin.health;

import com.garmin.health.customlog.LoggingResult;
import com.garmin.health.database.DatabaseManager;
import com.garmin.health.database.dtos.FitFile;
import com.garmin.health.database.dtos.LoggingData;
import com.garmin.health.licensing.LicenseChecker;
import com.garmin.health.sync.SyncProcessor;
import com.garmin.internal.util.GarminTime;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;

/**
 * Reads the logging files downloaded from one device into logging results. A logging file is a FIT
 * file (gzip-compressed or not) whose logging_data messages each carry a logging type number
 * (HSAFitLogConfig.LoggingType, or LoggingResult.RAW_ECG), a timestamp and the logged values.
 */
public class LoggingFileParser {

    /**
     * toResult skips every message whose number differs from this one.
     */
    public static final int LOGGING_DATA_MESG_NUM = 0xFF10;
    private static final int TYPE_FIELD = 0;
    private static final int VALUES_FIELD = 1;
    private static final int TIMESTAMP_FIELD = 253;

    /**
     * Passed as the last argument to every field get and set in this class.
     */
    private static final int MAIN_FIELD = 65535;
    /** Bytes per value of each FIT base type, by base type number. */
    private static final int[] BASE_TYPE_SIZES = {1, 1, 1, 2, 2, 4, 4, 1, 4, 8, 1, 2, 4, 1, 8, 8, 8};

    private final String address;
    private final SyncProcessor processor;
    /**
     * The set keeps each id once, in the order it was marked, until finish consumes it.
     */
    private final Set<Long> processed = new LinkedHashSet<>();

    public LoggingFileParser(String address, SyncProcessor processor) {
        this.address = address;
        this.processor = processor;
    }

    /**
     * Checks the two leading bytes of the gzip format, and an array shorter than 2 bytes counts as
     * uncompressed. toResult goes by the file's stored flag instead of this check.
     */
    public static boolean isCompressed(byte[] data) {
        return data.length >= 2 && data[0] == (byte) 0x1f && data[1] == (byte) 0x8b;
    }

    /**
     * One result per readable file, keyed by the file's id; progress goes to 100 as files are read.
     * A file that cannot be read is recorded as a FILE_ERROR step and left out.
     */
    public Map<Long, LoggingResult> parse(List<FitFile> files, Consumer<Integer> progress) {
        // The map keeps the input order. If two files share an id, the later file's result
        // replaces the earlier one.
        Map<Long, LoggingResult> results = new LinkedHashMap<>();
        for (int i = 0; i < files.size(); i++) {
            FitFile file = files.get(i);
            try {
                results.put(file.getId(), toResult(file));
            } catch (IOException | RuntimeException e) {
                processor.record(SyncProcessor.SyncStep.FILE_ERROR.withError(e)
                        .withMessage(String.format("UID=%d", file.getId())));
            }
            // For example, three files report 33, 67 and 100. An empty list reports nothing and
            // returns an empty map.
            progress.accept(Math.round((i + 1) * 100f / files.size()));
        }
        return results;
    }

    private LoggingResult toResult(FitFile file) throws IOException {
        LoggingResult result = new LoggingResult();
        // There is one ECG task per file, and it gathers all of that file's raw ECG samples.
        RawEcgLogTask ecgTask = new RawEcgLogTask("logging-" + file.getId(), LicenseChecker.getInstance());
        byte[] data = file.getIsCompressed() == 1
                ? ByteStreams.toByteArray(new GZIPInputStream(new ByteArrayInputStream(file.getData())))
                : file.getData();
        for (FitMessage message : decode(data)) {
            if (message.num != LOGGING_DATA_MESG_NUM) {
                continue;
            }
            // Every field is read at index 0 except the values field, which is read as a whole
            // array.
            int type = message.getFieldIntegerValue(TYPE_FIELD, 0, MAIN_FIELD);
            // The timestamp field holds seconds on GarminTime's clock, and GarminTime converts it
            // to Unix milliseconds.
            long timestamp = GarminTime.toUnixTime(message.getFieldLongValue(TIMESTAMP_FIELD, 0, MAIN_FIELD),
                    TimeUnit.SECONDS, TimeUnit.MILLISECONDS);
            Integer[] boxed = message.getFieldIntegerValues(VALUES_FIELD, MAIN_FIELD);
            int[] values = new int[boxed.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = boxed[i];
            }
            // listFor gives null for a type that has no list, and those messages are dropped. Raw
            // ECG takes its own branch whether or not a list exists.
            List<LoggingData> list = result.listFor(type);
            if (type == LoggingResult.RAW_ECG) {
                ecgTask.addSamples(address, timestamp, values);
            } else if (list != null) {
                list.add(new LoggingData(address, timestamp, values));
            }
        }
        // The ECG task is applied once, after every message has been read, so samples from the
        // whole file are combined.
        ecgTask.applyToResult(result);
        return result;
    }

    /**
     * Reads the data messages of a FIT file, each as a message of its number from MesgNum with the
     * values stored in the file.
     */
    static List<FitMessage> decode(byte[] file) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        // The first byte holds the header size, and bytes 4-7 hold the little-endian size of the
        // record data.
        int headerSize = in.get(0) & 0xFF;
        if (file.length < 12 || in.get(8) != '.' || in.get(9) != 'F' || in.get(10) != 'I' || in.get(11) != 'T') {
            throw new IOException("Not a FIT file");
        }
        // Records are read from the end of the header up to the end of the data, and the bytes
        // after that are not read. For example, a 14-byte header and a data size of 1000 give
        // records from 14 to 1014.
        int end = headerSize + in.getInt(4);
        in.position(headerSize);
        Map<Integer, int[]> definitions = new HashMap<>();
        List<FitMessage> messages = new ArrayList<>();
        while (in.position() < end) {
            int header = in.get() & 0xFF;
            // A compressed-timestamp header keeps its local type in bits 5-6.
            int local = (header & 0x80) != 0 ? (header >> 5) & 0x03 : header & 0x0F;
            // A definition has bit 6 set and bit 7 clear, so compressed-timestamp headers always
            // go down the data path.
            if ((header & 0xC0) == 0x40) {
                // Skips the reserved byte.
                in.get();
                int architecture = in.get();
                // This byte order covers the message number read next and, at the data step, every
                // data message of this definition.
                in.order(architecture == 0 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
                // The field count is read ahead, past the 2-byte message number, so the array can
                // be sized before that number is read.
                int fieldCount = in.get(in.position() + 2) & 0xFF;
                // definition: architecture, message number, developer-data size, then (number, size, base type) per field
                int[] definition = new int[3 + 3 * fieldCount];
                definition[0] = architecture;
                definition[1] = in.getShort() & 0xFFFF;
                // Skips the field-count byte that was already read ahead.
                in.get();
                for (int i = 3; i < definition.length; i++) {
                    definition[i] = in.get() & 0xFF;
                }
                // Bit 5 means developer fields follow. Only their sizes are kept, summed into
                // definition[2], so that data messages can skip those bytes.
                if ((header & 0x20) != 0) {
                    for (int i = in.get() & 0xFF; i > 0; i--) {
                        // The size is the middle byte of each 3-byte developer field entry.
                        definition[2] += in.get(in.position() + 1) & 0xFF;
                        in.position(in.position() + 3);
                    }
                }
                // A later definition for the same local type replaces the earlier one.
                definitions.put(local, definition);
                continue;
            }
            int[] definition = definitions.get(local);
            if (definition == null) {
                throw new IOException("Data message without definition");
            }
            in.order(definition[0] == 0 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
            // A message number without a registered profile gives a message with no fields.
            FitMessage message = MesgNum.createMesg(definition[1]);
            for (int i = 3; i < definition.length; i += 3) {
                int baseType = definition[i + 2] & 0x1F;
                // The number of values is the field size divided by the base type's size. For
                // example, a 6-byte field of a 2-byte base type gives 3 values, stored at indexes
                // 0-2.
                int count = definition[i + 1] / BASE_TYPE_SIZES[baseType];
                if (baseType == 7) {
                    // Base type 7 is read as a single UTF-8 string and cut at the first NUL byte.
                    byte[] text = new byte[definition[i + 1]];
                    in.get(text);
                    message.setFieldValue(definition[i], 0, new String(text, "UTF-8").split("\0", 2)[0], MAIN_FIELD);
                    continue;
                }
                for (int index = 0; index < count; index++) {
                    message.setFieldValue(definition[i], index, readValue(in, baseType), MAIN_FIELD);
                }
            }
            // Skips the developer data that the definition counted.
            in.position(in.position() + definition[2]);
            messages.add(message);
        }
        return messages;
    }

    /**
     * Cases 1, 3 and 5 are read as signed values. Cases 4, 6, 11 and 12 are read as unsigned,
     * widened so they never turn negative. Any case not listed reads one unsigned byte.
     */
    private static Object readValue(ByteBuffer in, int baseType) {
        switch (baseType) {
            case 1: return (int) in.get();
            case 3: return (int) in.getShort();
            case 4:
            case 11: return in.getShort() & 0xFFFF;
            case 5: return in.getInt();
            case 6:
            case 12: return in.getInt() & 0xFFFFFFFFL;
            case 8: return in.getFloat();
            case 9: return in.getDouble();
            case 14:
            case 15:
            case 16: return in.getLong();
            default: return in.get() & 0xFF;
        }
    }

    public void markProcessed(long fileId) {
        processed.add(fileId);
    }

    /**
     * Removes the files marked processed from the database.
     */
    public void finish() {
        for (long fileId : processed) {
            // Each marked id gets its own delete call.
            DatabaseManager.getInstance().getDatabase().fitFileDao().delete(fileId);
        }
        // Clearing the set means a later finish deletes only the ids marked after this call.
        processed.clear();
    }
}
