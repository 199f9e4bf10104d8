package com.brideno.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;

import com.cyderen.app.main;

import contacts.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TechnisTest {
	private static void addContact(ContentResolver resolver, String name, String number) {
		ContentValues values = new ContentValues();
		values.put(PhoneLookup.DISPLAY_NAME, name);
		values.put(PhoneLookup.NUMBER, number);
		resolver.insert(ContactsContract.Contacts.CONTENT_URI, values);
	}

	@Test
	public void findsTheContactOfANumberHoweverTyped() {
		Robolectric.buildActivity(main.class).setup();
		ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		addContact(resolver, "Ada", "+1 555-0100");
		addContact(resolver, "Bob", "020 7946 0958");
		Technis technis = new Technis();
		assertEquals("1", technis.GetContactIDbyPhone("+15550100"));
		assertTrue(contacts.lastCursor.isClosed());
		assertEquals("Ada", technis.GetContactNamebyPhone("1 (555) 0100"));
		assertTrue(contacts.lastCursor.isClosed());
		assertEquals("2", technis.GetContactIDbyPhone("020-7946-0958"));
		assertEquals("Bob", technis.GetContactNamebyPhone("02079460958"));
		assertEquals("", technis.GetContactIDbyPhone("555 0199"));
		assertEquals("", technis.GetContactNamebyPhone("555 0199"));
	}
}
