// A plain stand-in for the host's contacts provider (authority com.android.contacts), which
// Robolectric does not have; registered by the tests that need it. It holds the contacts inserted
// into it and answers phone_lookup queries.
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {
	private final List<ContentValues> contacts = new ArrayList<>();
	/** The cursor that the last query returned. */
	public Cursor lastCursor;

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Takes a display_name and a number; the contact gets the next _id. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues contact = new ContentValues(values);
		contact.put(PhoneLookup._ID, contacts.size() + 1);
		contacts.add(contact);
		return ContentUris.withAppendedId(uri, contacts.size());
	}

	/** phone_lookup/<number>: the _id and display_name of each contact whose number has the same digits. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String digits = digits(uri.getLastPathSegment());
		MatrixCursor cursor = new MatrixCursor(new String[] {PhoneLookup._ID, PhoneLookup.DISPLAY_NAME});
		for (ContentValues contact : contacts) {
			if (digits(contact.getAsString(PhoneLookup.NUMBER)).equals(digits))
				cursor.addRow(new Object[] {contact.get(PhoneLookup._ID), contact.get(PhoneLookup.DISPLAY_NAME)});
		}
		return lastCursor = cursor;
	}

	private static String digits(String number) {
		return number.replaceAll("\\D", "");
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, unlike the real contacts provider, which reports a MIME type
		// for its URIs.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes nothing and reports zero rows, as delete does below, unlike the real provider,
		// which changes or removes the rows it matches.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
