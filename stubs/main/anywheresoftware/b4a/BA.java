// Stands in for the B4A runtime's BA class (not served by any registry): only the members that the
// app's modules and its libraries call.
package anywheresoftware.b4a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class BA {
	public @interface ShortName {
		String value();
	}
	public @interface Version {
		float value();
	}
	public @interface Author {
		String value();
	}
	public @interface Hide {
	}

	public static class SharedProcessBA {
		public WeakReference<BA> activityBA;
	}

	public static Context applicationContext;
	public static Handler handler;
	public static final Locale cul = Locale.US;
	private static final String TAG = "B4A";

	public final Context context;
	/** The activity of this module, or null for a service. */
	public final Activity activity;
	public BA processBA;
	public final SharedProcessBA sharedProcessBA = new SharedProcessBA();
	/** The module whose static _<event> subs handle this BA's events. */
	private final Class<?> module;
	private IOnActivityResult pendingResult;

	public BA(Context context, Class<?> module) {
		this.context = context;
		this.module = module;
		activity = context instanceof Activity ? (Activity) context : null;
		applicationContext = context.getApplicationContext();
		handler = new Handler(Looper.getMainLooper());
	}

	public static void Log(String message) {
		Log.i(TAG, message);
	}
	public static void LogInfo(String message) {
		Log.i(TAG, message);
	}
	public static void LogError(String message) {
		Log.e(TAG, message);
	}
	public static void printException(Throwable e, boolean fullTrace) {
		Log.e(TAG, e.toString(), fullTrace ? e : null);
	}

	private Method findSub(String event) {
		String name = "_" + event.toLowerCase(cul);
		for (Method m : module.getMethods()) {
			if (m.getName().equals(name))
				return m;
		}
		return null;
	}
	public boolean subExists(String sub) {
		return findSub(sub) != null;
	}
	/** Calls the module's sub _<event> with params; a missing sub is skipped and gives null. */
	public Object raiseEvent(Object sender, String event, Object... params) {
		Method sub = findSub(event);
		if (sub == null)
			return null;
		try {
			return sub.invoke(null, params);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	public void raiseEventFromDifferentThread(Object sender, Object container, int taskId, String event,
			boolean throwErrorIfMissingSub, Object[] params) {
		handler.post(() -> raiseEvent(sender, event, params));
	}

	public void startActivityForResult(IOnActivityResult callback, Intent intent) {
		pendingResult = callback;
		activity.startActivityForResult(intent, 1);
	}
	/** The activity hands its onActivityResult here; the result goes to the waiting callback once. */
	public void onActivityResult(int resultCode, Intent data) {
		IOnActivityResult callback = pendingResult;
		pendingResult = null;
		if (callback != null)
			callback.ResultArrived(resultCode, data);
	}
}
