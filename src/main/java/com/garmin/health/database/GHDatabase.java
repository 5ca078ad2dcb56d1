/*
 * Keeps downloaded FIT files, files that failed, and logged records in one SQLite database at
 * schema version 1. The DAOs are inner classes, so each one opens connections through this
 * helper's getWritableDatabase or getReadableDatabase. LoggingDaos holds one LoggingDao per type
 * number from 0 to RAW_ECG. Each LoggingDao writes its rows into logging_data tagged with its type
 * and with the values packed as little-endian ints. GHLoggingDatabaseManager reads those rows back
 * and unpacks them the same way.
 */
package com.garmin.health.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garmin.health.database.dtos.FailedFitFile;
import com.garmin.health.database.dtos.FitFile;
import com.garmin.health.database.dtos.LoggingData;
import com.garmin.health.customlog.LoggingResult;
import com.garmin.proto.generated.GDIHSAData.HSAFitLogConfig.LoggingType;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * The library's SQLite database: downloaded FIT files, files that could not be kept, and logged
 * data (one row per record, with its logging type number).
 */
public class GHDatabase extends SQLiteOpenHelper {

    /**
     * Created once per helper and shared by all callers.
     */
    private final FitFileDao fitFileDao = new FitFileDao();
    private final FailedFitFileDao failedFitFileDao = new FailedFitFileDao();
    private final LoggingDaos loggingDaos = new LoggingDaos();

    GHDatabase(Context context, String name) {
        // onUpgrade is empty, so raising this version number leaves existing tables as they are.
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE fit_file (id INTEGER PRIMARY KEY AUTOINCREMENT, unit_id INTEGER,"
                + " data BLOB, is_logging_file INTEGER, is_compressed INTEGER)");
        db.execSQL("CREATE TABLE failed_fit_file (id INTEGER PRIMARY KEY AUTOINCREMENT, unit_id INTEGER,"
                + " data BLOB, reason TEXT, is_logging_file INTEGER, is_compressed INTEGER)");
        // The table has no key, so inserting the same record twice stores two rows. vals holds 4
        // bytes per value.
        db.execSQL("CREATE TABLE logging_data (type INTEGER, address TEXT, timestamp INTEGER, vals BLOB)");
        // The index on (address, timestamp) serves the range queries in GHLoggingDatabaseManager.
        db.execSQL("CREATE INDEX logging_data_time ON logging_data (address, timestamp)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public FitFileDao fitFileDao() {
        return fitFileDao;
    }

    public FailedFitFileDao failedFitFileDao() {
        return failedFitFileDao;
    }

    public LoggingDaos loggingDaos() {
        return loggingDaos;
    }

    public class FitFileDao {
        /**
         * Stores the file and sets its id. The future holds the id, or the insert's failure.
         */
        public ListenableFuture<Long> insert(FitFile file) {
            ContentValues values = new ContentValues();
            values.put("unit_id", file.getUnitId());
            values.put("data", file.getData());
            values.put("is_logging_file", file.getIsLoggingFile());
            values.put("is_compressed", file.getIsCompressed());
            try {
                // insertOrThrow throws on failure, which is turned into a failed future. The
                // insert itself runs on the calling thread, so the returned future is already
                // complete. The row id is set on the file before the future is returned.
                file.setId(getWritableDatabase().insertOrThrow("fit_file", null, values));
                return Futures.immediateFuture(file.getId());
            } catch (RuntimeException e) {
                return Futures.immediateFailedFuture(e);
            }
        }

        /**
         * The stored logging files of a device, oldest first.
         */
        public List<FitFile> getLoggingFiles(long unitId) {
            List<FitFile> files = new ArrayList<>();
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id, data, is_compressed FROM fit_file"
                    + " WHERE unit_id = ? AND is_logging_file = 1 ORDER BY id", new String[] {Long.toString(unitId)})) {
                while (cursor.moveToNext()) {
                    // Column indexes follow the SELECT list: id, data, is_compressed.
                    files.add(new FitFile(cursor.getLong(0), unitId, cursor.getBlob(1), 1, cursor.getInt(2)));
                }
            }
            return files;
        }

        public void delete(long id) {
            // Deleting an id that is not stored removes nothing.
            getWritableDatabase().delete("fit_file", "id = ?", new String[] {Long.toString(id)});
        }
    }

    public class FailedFitFileDao {
        public long insert(FailedFitFile file) {
            ContentValues values = new ContentValues();
            values.put("unit_id", file.getUnitId());
            values.put("data", file.getData());
            values.put("reason", file.getReason());
            values.put("is_logging_file", file.isLoggingFile() ? 1 : 0);
            values.put("is_compressed", file.isCompressed() ? 1 : 0);
            // Unlike insertOrThrow, insert returns -1 on failure instead of throwing. The booleans
            // are stored as 0 and 1, as in fit_file.
            return getWritableDatabase().insert("failed_fit_file", null, values);
        }
    }

    /**
     * Stores the records of one logging type.
     */
    public class LoggingDao {
        /**
         * Written into every row so reads can tell the types apart.
         */
        private final int type;

        LoggingDao(int type) {
            this.type = type;
        }

        public void insert(List<? extends LoggingData> records) {
            SQLiteDatabase db = getWritableDatabase();
            // All records of one call are committed together. If any insert throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
            // An empty list commits nothing.
            db.beginTransaction();
            try {
                for (LoggingData record : records) {
                    ContentValues values = new ContentValues();
                    values.put("type", type);
                    values.put("address", record.getAddress());
                    values.put("timestamp", record.getTimestamp());
                    // The byte order is set before asIntBuffer because the view takes the buffer's
                    // order when it is created. The view writes into the buffer's backing array,
                    // so {1, 256} becomes the bytes 01 00 00 00 00 01 00 00.
                    ByteBuffer buffer = ByteBuffer.allocate(4 * record.getValues().length).order(ByteOrder.LITTLE_ENDIAN);
                    buffer.asIntBuffer().put(record.getValues());
                    values.put("vals", buffer.array());
                    db.insertOrThrow("logging_data", null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    public class LoggingDaos {
        /**
         * The array holds RAW_ECG + 1 = 10 entries, indexed by type number. dao throws
         * ArrayIndexOutOfBoundsException for any LoggingType number of 10 or more.
         */
        private final LoggingDao[] daos = new LoggingDao[LoggingResult.RAW_ECG + 1];

        LoggingDaos() {
            // Every index from 0 to 9 gets a dao, including numbers that no accessor below uses.
            for (int type = 0; type < daos.length; type++) {
                daos[type] = new LoggingDao(type);
            }
        }

        private LoggingDao dao(LoggingType type) {
            return daos[type.getNumber()];
        }

        public LoggingDao zeroCrossingDao() {
            return dao(LoggingType.ZERO_CROSSING);
        }

        public LoggingDao heartRateDao() {
            return dao(LoggingType.HEART_RATE);
        }

        public LoggingDao hrvDao() {
            return dao(LoggingType.HRV);
        }

        public LoggingDao pulseOxDao() {
            return dao(LoggingType.SPO2);
        }

        public LoggingDao respirationDao() {
            return dao(LoggingType.RESPIRATION);
        }

        public LoggingDao stepDao() {
            return dao(LoggingType.STEPS);
        }

        public LoggingDao stressDao() {
            return dao(LoggingType.STRESS);
        }

        public LoggingDao rawPpgDao() {
            return dao(LoggingType.RAW_PPG);
        }

        public LoggingDao accelerometerDao() {
            return dao(LoggingType.RAW_ACCEL);
        }

        public LoggingDao rawEcgDao() {
            return daos[LoggingResult.RAW_ECG];
        }
    }
}
