package com.brideno.library;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import anywheresoftware.b4a.BA;

@BA.ShortName("Technis")
@BA.Version(1.0f)
@BA.Author("Sample Author")
public class Technis{
	
	
	/*
	 * @return Contact ID associated with the number, or an empty string if none matches
	 */
	private String GetContactID(String phoneNum)
	{
		
		// The number is appended as a path segment, so it is encoded first; a "#" or "/" in it
		// would otherwise change the lookup URI.
		Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNum));
		try (Cursor c = BA.applicationContext.getContentResolver().query(phoneUri, null, null, null, null)) {
		   // Only the first matching row is read, so when several contacts share the number,
		   // whichever the provider returns first wins.
		   if(c.moveToFirst()){
		        return c.getString(c.getColumnIndex(ContactsContract.PhoneLookup._ID));
		   }
		   return "";
		}
		
	}
	
	/*
	 * @return Name of the Contact associated with the number, or an empty string if none matches
	 */
	private String GetContactbyPhone(String phoneNum) {
		Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNum));
		try (Cursor c = BA.applicationContext.getContentResolver().query(phoneUri, null, null, null, null)) {
		   if(c.moveToFirst()){
		        return c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		   }
		   return "";
		}
	}
	
	public String GetContactIDbyPhone(String phoneNum)
	{
		return GetContactID(phoneNum);
	}
	
	public String GetContactNamebyPhone(String phoneNum)
	{
		return GetContactbyPhone(phoneNum);
	}

}
