// Stand-in for the companion app's device-records content provider, from which partner apps read
// the companion app's records of its paired devices. Records are added with insert(); a query of
// devices/product_nbrs/<n,n,...> answers the records of those product numbers.
package companion;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceRecordsProvider extends ContentProvider {

    public static final String AUTHORITY = "com.garmin.android.apps.connectmobile.contentprovider.devices.sdk";
    /** Column order of the records, as partners read them by position. */
    public static final String[] COLUMNS = {"_id", "unit_id", "product_nbr", "software_version",
            "last_sync_time", "display_name", "model_name", "mac_address"};

    private final List<Object[]> records = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 3 || !"devices".equals(segments.get(0)) || !"product_nbrs".equals(segments.get(1))) {
            return null;
        }
        List<String> productNumbers = Arrays.asList(segments.get(2).split(","));
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Object[] record : records) {
            if (productNumbers.contains(String.valueOf(record[2]))) {
                cursor.addRow(record);
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Object[] record = new Object[COLUMNS.length];
        record[0] = (long) records.size() + 1;
        for (int i = 1; i < COLUMNS.length; i++) {
            record[i] = values.get(COLUMNS[i]);
        }
        records.add(record);
        return Uri.withAppendedPath(uri, String.valueOf(record[0]));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
