/*
 * Reads contact data through a ContentResolver: one contact's photo as a bitmap, and one contact's
 * id, display name and first phone number into a ContactInfo. loadContact first queries the
 * contact row. It queries the phone data table, filtered by that row's id, only when the row
 * reports having a phone number.
 */
package velnoVik.nudnik.full.tools;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;

import java.io.IOException;
import java.io.InputStream;

public class ContactAccessor {
	
	/**
	 * Returns null when the contact has no photo stream; otherwise the whole stream is decoded
	 * into a bitmap and closed.
	 */
	public static Bitmap loadContactPhoto(ContentResolver cr, long id) {
		// The photo is looked up by a content URI built from the numeric id, so the id must be a
		// Contacts row id.
		Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
		InputStream input = Contacts.openContactPhotoInputStream(cr, uri);
		if (input == null)
			return null;
		try {
			return BitmapFactory.decodeStream(input);
		} finally {
			try { input.close(); } catch (IOException e) { }
		}
	}

	public static ContactInfo loadContact(ContentResolver contentResolver,
			Uri contactUri) {
		ContactInfo contactInfo = new ContactInfo();
		Cursor cursor = contentResolver
				.query(
						contactUri,
						new String[] { Contacts._ID, Contacts.DISPLAY_NAME,
								Contacts.HAS_PHONE_NUMBER },
						null,
						null,
						null);
		try {
			// Only the first row is read. If the query returns no rows, the ContactInfo is
			// returned without any setter having been called.
			if (cursor.moveToFirst()) {
				contactInfo.setLookupURI(contactUri.toString());
				contactInfo.setId(cursor.getLong(cursor
						.getColumnIndexOrThrow(Contacts._ID)));
				contactInfo.setDisplayName(cursor.getString(cursor
						.getColumnIndexOrThrow(Contacts.DISPLAY_NAME)));

				// HAS_PHONE_NUMBER is read as a string and parsed, so any value above zero
				// triggers the second query.
				if (Integer
						.parseInt(
								cursor
										.getString(cursor
												.getColumnIndex(Contacts.HAS_PHONE_NUMBER)))
						> 0) {

					String contactId = String.valueOf(contactInfo.getId());

					Cursor pCur = contentResolver
							.query(
									CommonDataKinds.Phone.CONTENT_URI,
									null,
									CommonDataKinds.Phone.CONTACT_ID + " = ?",
									new String[] { contactId },
									null);
					// The loop stores the first phone row's number and then breaks. With several
					// numbers, only the first one the query returns is kept.
					while (pCur.moveToNext()) {

						contactInfo
								.setPhoneNumber(pCur
										.getString(pCur
												.getColumnIndex(CommonDataKinds.Phone.NUMBER)));
						break;
					}
					pCur.close();

				}
			}
		} finally {
			cursor.close();
		}
		return contactInfo;
	}
}
