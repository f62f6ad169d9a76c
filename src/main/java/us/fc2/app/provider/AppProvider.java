/*
 * Exposes four SQLite tables (apps, categories, comments, informations) through content URIs, each
 * with a collection URI and a row URI that ends in a numeric id. getTableName turns a matched URI
 * into its table, so query, insert and bulkInsert share one lookup, while delete, update and
 * getType switch on the match code themselves. Every operation reaches the database through the
 * helper built in onCreate. Inserts replace any row that conflicts on a key. After each write the
 * resolver is notified on the URI, which reaches the cursors that query registered for change
 * notification.
 */
package us.fc2.app.provider;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import us.fc2.app.database.AppDatabaseHelper;

public class AppProvider extends ContentProvider {

  /**
   * Built once in onCreate; each operation gets its readable or writable database through it.
   */
  private AppDatabaseHelper dbHelper;

  public static final Uri appsUri = Uri.parse("content://us.fc2.app.provider.AppProvider/apps");
  public static final Uri categoriesUri = Uri.parse("content://us.fc2.app.provider.AppProvider/categories");
  public static final Uri commentsUri = Uri.parse("content://us.fc2.app.provider.AppProvider/comments");
  public static final Uri informationsUri = Uri.parse("content://us.fc2.app.provider.AppProvider/informations");
  /**
   * Match codes come in pairs: an even code is a whole table and the next odd code is one row of
   * that table by id ("#" matches digits only). getTableName and the odd-code check in query both
   * rely on this pairing.
   */
  private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
  static {
    uriMatcher.addURI("us.fc2.app.provider.AppProvider", "apps", 0);
    uriMatcher.addURI("us.fc2.app.provider.AppProvider", "apps/#", 1);
    uriMatcher.addURI("us.fc2.app.provider.AppProvider", "categories", 2);
    uriMatcher.addURI("us.fc2.app.provider.AppProvider", "categories/#", 3);
    uriMatcher.addURI("us.fc2.app.provider.AppProvider", "comments", 4);
    uriMatcher.addURI("us.fc2.app.provider.AppProvider", "comments/#", 5);
    uriMatcher.addURI("us.fc2.app.provider.AppProvider", "informations", 6);
    uriMatcher.addURI("us.fc2.app.provider.AppProvider", "informations/#", 7);
  }

  @Override
  public boolean onCreate() {
    Log.v("TheProvider", "+ onCreate()");

    // The database file name and version 7 are fixed here; the operations below open the database
    // only through this helper.
    dbHelper = new AppDatabaseHelper(getContext(), "apps.db", null, 7);

    return false;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    Log.v("TheProvider", "+ query(Uri, String[], String, String[] String, String)");
    Log.v("TheProvider", "Uri : " + uri.toString());
    Log.v("TheProvider", "Selection : " + selection);
    Log.v("TheProvider", "Sort Order : " + sortOrder);

    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
    // Both the collection code and the row code resolve to the same table; getTableName itself
    // throws for a URI that matches no pattern.
    String tableName = getTableName(uri);
    if (TextUtils.isEmpty(tableName)) {
      throw new RuntimeException("Unknown URI: " + uri);
    }
    queryBuilder.setTables(tableName);
    // A row URI (odd match code) reads only the row with the id in its path, as delete and update
    // do.
    if (uriMatcher.match(uri) % 2 == 1) {
      queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
    }

    // Options ride on the URI, for example …/apps?limit=20&distinct=true; without a limit
    // parameter the value is null and no LIMIT is applied.
    String limit = uri.getQueryParameter("limit");
    String distinct = uri.getQueryParameter("distinct");
    // Only the string "true" turns DISTINCT on; any other value turns it off, and a missing
    // parameter leaves the builder's default.
    if (distinct != null) {
      queryBuilder.setDistinct("true".equals(distinct));
    }
    Cursor cursor = queryBuilder.query(
        dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder,
        limit);
    // The cursor watches this URI and its descendants, so the notifyChange calls in the write
    // methods reach it.
    cursor.setNotificationUri(getContext().getContentResolver(), uri);

    return cursor;
  }

  @Override
  public String getType(Uri uri) {
    Log.v("TheProvider", "+ getType(Uri)");

    // Even codes return a "dir" type for a set of rows, odd codes an "item" type for a single row.
    switch (uriMatcher.match(uri)) {
      case 0:
        return "vnd.android.cursor.dir/vnd.us.fc2.app.provider.AppProvider.apps";
      case 1:
        return "vnd.android.cursor.item/vnd.us.fc2.app.provider.AppProvider.apps";
      case 2:
        return "vnd.android.cursor.dir/vnd.us.fc2.app.provider.AppProvider.categories";
      case 3:
        return "vnd.android.cursor.item/vnd.us.fc2.app.provider.AppProvider.categories";
      case 4:
        return "vnd.android.cursor.dir/vnd.us.fc2.app.provider.AppProvider.comments";
      case 5:
          return "vnd.android.cursor.item/vnd.us.fc2.app.provider.AppProvider.comments";
      case 6:
        return "vnd.android.cursor.dir/vnd.us.fc2.app.provider.AppProvider.informations";
      case 7:
          return "vnd.android.cursor.item/vnd.us.fc2.app.provider.AppProvider.informations";
      default:
        throw new RuntimeException("Unknown URI: " + uri);
    }
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    Log.v("TheProvider", "+ insert(Uri, ContentValues)");

    ContentValues cv;
    // Writing into a copy leaves the caller's object as it was; a null argument becomes an empty
    // set of values.
    if (values != null) {
      cv = new ContentValues(values);
    } else {
      cv = new ContentValues();
    }

    String tableName = getTableName(uri);

    if (TextUtils.isEmpty(tableName)) {
      throw new RuntimeException("Unknown URI: " + uri);
    }

    Log.v("TheProvider", "  insert : " + tableName);

    long rowId = 0;
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    try {
      // With CONFLICT_REPLACE a row that clashes on a unique or primary key is deleted and
      // replaced, so inserting an app whose _id already exists overwrites it.
      rowId = db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    } catch (SQLiteException e) {
      e.printStackTrace();
    }

    // rowId stays 0 when the insert threw, and any result that is not positive is reported to the
    // caller as an SQLException.
    if (rowId <= 0) {
      throw new SQLException("Failed to insert row into " + uri);
    }

    // For example, inserting into …/apps with row id 42 returns and notifies …/apps/42, which also
    // reaches cursors watching …/apps.
    Uri insertUri = ContentUris.withAppendedId(uri, rowId);
    getContext().getContentResolver().notifyChange(insertUri, null);
    return insertUri;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  @Override
  public int bulkInsert(Uri uri, @NonNull ContentValues[] values) {
    Log.v("TheProvider", "+ bulkInsert(Uri, ContentValues[])");

    String tableName = getTableName(uri);
    if (TextUtils.isEmpty(tableName)) {
      throw new RuntimeException("Unknown URI: " + uri);
    }

    Log.v("TheProvider", "  bulk insert : " + tableName);

    int count = 0;
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    // WAL is switched on only from API 16, where isWriteAheadLoggingEnabled is available for the
    // log line.
    if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
      db.enableWriteAheadLogging();
      Log.d("TheProvider", "  WAL :" + db.isWriteAheadLoggingEnabled());
    }
    // All rows go into one transaction and are committed together. A row whose insert throws
    // SQLiteException is skipped and not counted, and the rows after it are still inserted.
    try {
      db.beginTransaction();
      for (ContentValues value : values) {
        try {
          db.insertWithOnConflict(tableName, null, value, SQLiteDatabase.CONFLICT_REPLACE);
          count++;
        } catch (SQLiteException e) {
          e.printStackTrace();
        }
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    // A single notification on the collection URI covers the whole batch.
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    Log.v("TheProvider", "+ delete(Uri, String, String[])");

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int count = 0;
    // Row codes AND "_id=<id>" with any caller selection, for example …/apps/5 with
    // "is_purchased=0" gives "(_id=5) AND (is_purchased=0)". A collection code with a null
    // selection deletes every row, which CategoryRequestService uses to clear its table.
    switch (uriMatcher.match(uri)) {
      case 0: // app
        count = db.delete("apps", selection, selectionArgs);
        break;
      case 1: // app
        count = db.delete(
            "apps", DatabaseUtils.concatenateWhere("_id=" + uri.getPathSegments().get(1),
                selection), selectionArgs);
        break;

      case 2: // category
        count = db.delete("categories", selection, selectionArgs);
        break;

      case 3: // category
        count = db.delete(
            "categories", DatabaseUtils.concatenateWhere("_id=" + uri.getPathSegments().get(1),
                selection), selectionArgs);
        break;

      case 4: // comment
        count = db.delete("comments", selection, selectionArgs);
        break;
      case 5: // comment
          count = db.delete(
                  "comments", DatabaseUtils.concatenateWhere("_id=" + uri.getPathSegments().get(1),
                  selection), selectionArgs);
          break;

      case 6: // information
        count = db.delete("informations", selection, selectionArgs);
        break;
      case 7: // information
            count = db.delete(
                    "informations", DatabaseUtils.concatenateWhere("_id=" + uri.getPathSegments().get(1),
                            selection), selectionArgs);
            break;

      default:
        throw new RuntimeException("Unknown URI: " + uri);
    }

    // Observers are notified even when no row was removed.
    getContext().getContentResolver().notifyChange(uri, null);

    Log.v("TheProvider", "  delete : " + count);

    return count;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    Log.v("TheProvider", "+ update(Uri, ContentValues, String, String[])");

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int count = 0;
    // Follows the same code-to-table and _id rules as delete. The returned count of changed rows
    // lets AppRequestService choose between updating and inserting.
    switch (uriMatcher.match(uri)) {
      case 0:
        count = db.update("apps", values, selection, selectionArgs);
        break;
      case 1:
        count = db.update("apps", values,
            DatabaseUtils.concatenateWhere("_id=" + uri.getPathSegments().get(1), selection),
            selectionArgs);
        break;

      case 2:
        count = db.update("categories", values, selection, selectionArgs);
        break;
      case 3:
        count = db.update("categories", values,
            DatabaseUtils.concatenateWhere("_id=" + uri.getPathSegments().get(1), selection),
            selectionArgs);
        break;

      case 4:
        count = db.update("comments", values, selection, selectionArgs);
        break;
      case 5:
        count = db.update("comments", values,
            DatabaseUtils.concatenateWhere("_id=" + uri.getPathSegments().get(1), selection),
            selectionArgs);
        break;

      case 6:
        count = db.update("informations", values, selection, selectionArgs);
        break;
      case 7:
        count = db.update("informations", values,
                DatabaseUtils.concatenateWhere("_id=" + uri.getPathSegments().get(1), selection),
                selectionArgs);
        break;

      default:
        throw new RuntimeException("Unknown URI: " + uri);
    }

    getContext().getContentResolver().notifyChange(uri, null);

    Log.v("TheProvider", "  update : " + count);

    return count;
  }

  /**
   * Pairs of codes map to one table name; an unmatched URI throws here, so the result is never
   * null or empty.
   */
  private String getTableName(Uri uri) {

    String tableName;

    switch (uriMatcher.match(uri)) {
      case 0:
      case 1: // app
        tableName = "apps";
        break;
      case 2:
      case 3: // category
        tableName = "categories";
        break;
      case 4:
      case 5: // comment
        tableName = "comments";
        break;
      case 6:
      case 7: // informations
          tableName = "informations";
          break;
      default:
        throw new RuntimeException("Unknown URI: " + uri);
    }
    return tableName;
  }
}
