// Stands in for the B4A runtime's File keywords.
package anywheresoftware.b4a.objects.streams;

import android.os.Environment;

import anywheresoftware.b4a.BA;

public class File {
	public static String Combine(String dir, String fileName) {
		return new java.io.File(dir, fileName).toString();
	}
	public static String getDirInternal() {
		return BA.applicationContext.getFilesDir().toString();
	}
	public static void MakeDir(String parent, String dir) {
		new java.io.File(parent, dir).mkdirs();
	}
	public static boolean getExternalWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
