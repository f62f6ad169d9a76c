/*
 * Contract for model objects that turn themselves into ContentValues, the column-to-value map
 * Android uses for SQLite inserts and updates.
 */
package us.fc2.app.model;

import android.content.ContentValues;

public interface SQLiteInterface {
    ContentValues toContentValues();
}
