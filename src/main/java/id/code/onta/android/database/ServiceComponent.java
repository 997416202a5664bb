/*
 * Opens the app's SQLite database at schema version 3 and brings its single chatOutbox table up to
 * that version.
 */
package id.code.onta.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ServiceComponent extends SQLiteOpenHelper {

    public ServiceComponent(Context context) {
        super(context, "onta.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Fresh installs get the full version 3 table, including userId and mediaType.
        db.execSQL("CREATE TABLE chatOutbox (" +
                "id INTEGER PRIMARY KEY, " +
                "partnerId INTEGER NOT NULL, " +
                "userId INTEGER DEFAULT 0," +
                "message TEXT not null, " +
                "messageDate INTEGER NOT NULL, " +
                "mediaType INTEGER DEFAULT 0" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion) {
            return;
        }
        // Version 1 lacked both columns and version 2 lacked only mediaType; each branch adds what
        // is missing and sets existing rows to 0.
        if (oldVersion == 1) {
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", "chatOutbox", "userId"));
            db.execSQL(String.format("UPDATE %s SET %s=0", "chatOutbox", "userId"));

            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", "chatOutbox", "mediaType"));
            db.execSQL(String.format("UPDATE %s SET %s=0", "chatOutbox", "mediaType"));
        } else if (oldVersion == 2) {
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", "chatOutbox", "mediaType"));
            db.execSQL(String.format("UPDATE %s SET %s=0", "chatOutbox", "mediaType"));
        }
    }

    /**
     * Deletes the database file, then closes the helper's open connection.
     */
    public void release(Context context) {
        context.deleteDatabase(getDatabaseName());
        close();
    }

}
