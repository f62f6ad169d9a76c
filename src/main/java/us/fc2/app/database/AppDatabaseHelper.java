/*
 * Opens the app's SQLite database and defines four tables: apps, categories, comments and
 * informations. onCreate runs the create helpers for a new database file. onUpgrade drops some
 * tables and calls onCreate again, so the rows in the dropped tables are lost when the version
 * rises. Every create statement uses IF NOT EXISTS and is echoed to the debug log.
 */
package us.fc2.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

public class AppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * name and version go straight to SQLiteOpenHelper, and raising version is what triggers
     * onUpgrade.
     */
    public AppDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // Write-ahead logging is on from the open. AppProvider.bulkInsert asks for it again, and
        // switching it on there throws while a loader on another thread is reading.
        if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
            setWriteAheadLoggingEnabled(true);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAppsTable(db);
        createCategoriesTable(db);
        createCommentsTable(db);
        createInformationsTable(db);
    }

    /**
     * Only apps, official_apps and comments are dropped. categories and informations keep their
     * rows and their existing schema, because the CREATE TABLE IF NOT EXISTS statements in
     * onCreate skip tables that already exist. Dropping a table also drops its indexes, so the
     * index statements build them again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("AppDatabaseOpenHelper", "+ onUpgrade(SQLiteDatabase, int, int)");
        db.execSQL("DROP TABLE IF EXISTS apps;");
        db.execSQL("DROP TABLE IF EXISTS official_apps;");
        db.execSQL("DROP TABLE IF EXISTS comments;");
        onCreate(db);
    }

    //*********************************************************************************************
    //
    // Create tables
    //
    // *********************************************************************************************

    private void createAppsTable(SQLiteDatabase db) {
        // The apps table has 28 columns, three more than AppHelper.columns projects. Declaring _id
        // as INTEGER PRIMARY KEY makes it the rowid.
        db.execSQL("CREATE TABLE IF NOT EXISTS apps (_id INTEGER PRIMARY KEY, title TEXT, publisher TEXT, " +
                "publisher_id INTEGER, description TEXT, update_info TEXT, package_name TEXT, version_name TEXT, " +
                "version_code INTEGER, local_version_code INTEGER, icon_url TEXT, screen_shots TEXT, is_adult INTEGER, " +
                "category_id INTEGER, price INTEGER, is_installed INTEGER, rating REAL, is_purchased INTEGER, " +
                "is_comment_wrote INTEGER, download_url TEXT, update_date INTEGER, download_count INTEGER, " +
                "min_sdk_version TEXT, sort_index INTEGER, link_url TEXT, google_play_url TEXT, is_ad_app INTEGER, priority INTEGER);");

        // The descending indexes on download_count and update_date serve queries that order apps
        // by those columns, largest or newest first.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_apps_popular ON apps (download_count DESC);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_apps_new ON apps (update_date DESC);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_apps_id ON apps (_id);");

        // These log calls repeat the SQL text literally, so changing the schema means editing both
        // copies to keep the log accurate.
        Log.d("AppDatabaseOpenHelper", "CREATE TABLE IF NOT EXISTS apps (_id INTEGER PRIMARY KEY, title TEXT, publisher TEXT, " +
                "publisher_id INTEGER, description TEXT, update_info TEXT, package_name TEXT, version_name TEXT, " +
                "version_code INTEGER, local_version_code INTEGER, icon_url TEXT, screen_shots TEXT, is_adult INTEGER, " +
                "category_id INTEGER, price INTEGER, is_installed INTEGER, rating REAL, is_purchased INTEGER, " +
                "is_comment_wrote INTEGER, download_url TEXT, update_date INTEGER, download_count INTEGER, " +
                "min_sdk_version TEXT, sort_index INTEGER, link_url TEXT, google_play_url TEXT, is_ad_app INTEGER, priority INTEGER);");
        Log.d("AppDatabaseOpenHelper", "CREATE INDEX IF NOT EXISTS idx_apps_popular ON apps (download_count DESC);");
        Log.d("AppDatabaseOpenHelper", "CREATE INDEX IF NOT EXISTS idx_apps_new ON apps (update_date DESC);");
        Log.d("AppDatabaseOpenHelper", "CREATE INDEX IF NOT EXISTS idx_apps_id ON apps (_id);");
    }

    private void createCategoriesTable(SQLiteDatabase db) {
        String SQL = "CREATE TABLE IF NOT EXISTS categories (_id INTEGER PRIMARY KEY, " +
                "category_name INTEGER, is_adult INTEGER);";

        db.execSQL(SQL);

        Log.d("AppDatabaseOpenHelper", SQL);
    }

    private void createCommentsTable(SQLiteDatabase db) {
        // is_developer_comment is NOT NULL, so every insert into comments must supply it.
        String SQL = "CREATE TABLE IF NOT EXISTS comments (_id INTEGER PRIMARY KEY, " +
                "app_id INTEGER, fc2_id TEXT, nick_name TEXT, rate INTEGER, comment TEXT, " +
                "is_developer_comment INTEGER NOT NULL," +
                "created_at INTEGER);";

        db.execSQL(SQL);

        // This index on app_id backs the app_id = ? filter used when loading one app's comments.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_comments_id ON comments (app_id);");

        Log.d("AppDatabaseOpenHelper", SQL);
        Log.d("AppDatabaseOpenHelper", "CREATE INDEX IF NOT EXISTS idx_comments_id ON comments (app_id);");
    }

    private void createInformationsTable(SQLiteDatabase db) {
        // read_date defaults to 0, so a row inserted without it starts with 0 in that column.
        String SQL = "CREATE TABLE IF NOT EXISTS informations (_id INTEGER PRIMARY KEY, " +
                "create_date INTEGER, language TEXT, url TEXT, read_date INTEGER DEFAULT 0, message TEXT );";

        db.execSQL(SQL);

        Log.d("AppDatabaseOpenHelper", SQL);
    }
}
