package velnoVik.nudnik.stubs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import java.util.List;
import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's contacts provider, over SQLite: contacts (_id, lookup, display_name,
 * has_phone_number, photo) read by id ("contacts/ID"), by lookup key ("contacts/lookup/KEY[/ID]")
 * and their photo ("contacts/ID/photo", as Contacts.openContactPhotoInputStream reads it), and
 * phone numbers ("data/phones": contact_id, data1). Filled with insert() on "contacts" and
 * "data/phones".
 */
public class ContactsProviderStub extends SqliteProviderStub {

    public static ContactsProviderStub install() {
        return Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT, display_name TEXT,"
                + " has_phone_number INTEGER DEFAULT 0, photo BLOB)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("data")) {
            return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
        }
        boolean byLookup = path.get(1).equals("lookup");
        String key = byLookup ? path.get(2) : path.get(1);
        String table = "contacts";
        if (path.get(path.size() - 1).equals(ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)) {
            table = "(SELECT _id, lookup, photo AS " + ContactsContract.Contacts.Photo.PHOTO + " FROM contacts)";
        }
        return db.query(table, projection, (byLookup ? "lookup" : "_id") + " = ?", new String[] {key}, null, null,
                sortOrder);
    }

    @Override
    protected String table(Uri uri) {
        return uri.getPathSegments().get(0).equals("data") ? "phones" : "contacts";
    }
}
