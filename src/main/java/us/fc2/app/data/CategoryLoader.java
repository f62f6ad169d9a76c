/*
 * Loads one category row by id from the content provider and maps it to a Category. When the id
 * has no row, the caller gets a default-constructed Category instead of null.
 */
package us.fc2.app.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import us.fc2.app.model.Category;
import us.fc2.app.provider.AppProvider;

public class CategoryLoader implements Category.Columns {

    /**
     * The projection must contain all three names, because readCategory looks each one up by name.
     */
    private static final String[] columns = {"_id", "category_name", "is_adult"};

    public static Category getCategory(Context context, long categoryId) {
        Category category = new Category();
        ContentResolver cr = context.getContentResolver();
        String where = "_id = ?";
        String[] parameters = {Long.toString(categoryId)};
        Cursor cursor = null;
        try {
            cursor = cr.query(AppProvider.categoriesUri, columns, where, parameters, null);
            if (cursor.moveToFirst()) {
                category = readCategory(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return category;
    }

    /**
     * Maps the cursor's current row. is_adult is kept as the stored integer, not converted to a
     * boolean.
     */
    private static Category readCategory(Cursor cursor) {
        Category category = new Category();
        category.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        category.setName(cursor.getString(cursor.getColumnIndex("category_name")));
        category.setIsAdult(cursor.getInt(cursor.getColumnIndex("is_adult")));
        return category;
    }
}
