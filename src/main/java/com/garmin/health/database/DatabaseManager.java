package com.garmin.health.database;

import android.content.Context;

import com.garmin.health.AbstractGarminHealth;

/**
 * Holds the library's database, opened with the application context the library was set up with.
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    private final Context context;
    private final GHDatabase database;

    private DatabaseManager(Context context) {
        this.context = context;
        this.database = new GHDatabase(context, "garmin_health.db");
    }

    /**
     * Opens the database on first use, and again when the library was set up with another context.
     */
    public static synchronized DatabaseManager getInstance() {
        Context context = AbstractGarminHealth.getContext();
        if (instance == null || instance.context != context) {
            if (instance != null) {
                instance.database.close();
            }
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    public GHDatabase getDatabase() {
        return database;
    }
}
