package velnoVik.nudnik.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Base of the phone-provider stand-ins: an in-memory SQLite database whose tables are written
 * through insert, delete and update, the table being chosen from the URI.
 */
public abstract class SqliteProviderStub extends ContentProvider {

    protected SQLiteDatabase db;

    /** The table a URI of this provider names. */
    protected abstract String table(Uri uri);

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
