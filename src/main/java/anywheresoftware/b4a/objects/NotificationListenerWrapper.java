package anywheresoftware.b4a.objects;

import android.content.Intent;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.util.HashMap;

public class NotificationListenerWrapper extends NotificationListenerService {
	public static int index;
	/**
	 * Static and shared by all callers; an entry stays until getSbnFromIntent reads its id once.
	 */
	private static final HashMap<Integer, StatusBarNotification> sbns = new HashMap<>();
	public NotificationListener nl;
	
	public static void addSbnToIntent(StatusBarNotification sbn, Intent in) {
		// Pre-increment makes the first id 1, so the -1 default in getSbnFromIntent never matches
		// a stored entry.
		in.putExtra("sbn", ++index);
		sbns.put(index, sbn);
	}
	private Intent createIntent(String event, StatusBarNotification sbn) throws ClassNotFoundException {
		Intent in = new Intent(this, Class.forName(getPackageName() + ".notificationservice"));
		in.setAction("b4a_notificationlistener");
		addSbnToIntent(sbn, in);
		in.putExtra("event", event);
		return in;
	}
	/**
	 * Reads and removes the entry, so a second read of the same intent, or one without "sbn",
	 * returns null.
	 */
	public static StatusBarNotification getSbnFromIntent(Intent in) {
		int sbnId = in.getIntExtra("sbn", -1);
		StatusBarNotification sbn = sbns.get(sbnId);
		sbns.remove(sbnId);
		return sbn;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		BA.Log("Notification internal service created");
		try {
			Class.forName(getPackageName() + ".notificationservice");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			BA.LogError("NotificationService not found.");
		}
	}
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		try {
			startService(createIntent("posted", sbn));
		} catch (ClassNotFoundException e) {
			BA.printException(e, true);
		}
	}
	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		try {
			startService(createIntent("removed", sbn));
		} catch (ClassNotFoundException e) {
			BA.printException(e, true);
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Checked first, so an intent carrying both flags only cancels everything.
		if (intent.hasExtra("b4a_cancel_all")) {
			cancelAllNotifications();
		}
		else if (intent.hasExtra("b4a_cancel")) {
			StatusBarNotification sbn = getSbnFromIntent(intent);
			// API 21 and later cancel by key through reflection; a reflection failure is rethrown
			// unchecked.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					String key = (String)sbn.getClass().getMethod("getKey").invoke(sbn);
					this.getClass().getMethod("cancelNotification", String.class).invoke(this, key);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			} else {
				cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
			}
		}
		else if (intent.hasExtra("b4a_getactive")) {
			// Active notifications are replayed as "posted" events, indistinguishable from new
			// posts.
			StatusBarNotification[] active = getActiveNotifications();
			if (active != null) {
				for (StatusBarNotification sbn : active) {
					try {
						this.startService(createIntent("posted", sbn));
					} catch (ClassNotFoundException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
		return START_NOT_STICKY;
	}
	@BA.ShortName("StatusBarNotification")
	public static class StatusBarNotificationWrapper extends AbsObjectWrapper<StatusBarNotification> {
		public String getPackageName() {
			return getObject().getPackageName();
		}
		public int getId() {
			return getObject().getId();
		}
		public String getTickerText() {
			CharSequence cs = getObject().getNotification().tickerText;
            // A null ticker text is returned as an empty string.
            if (cs == null)
                return "";
            else
                return cs.toString();
		}
		public NotificationWrapper getNotification() {
			NotificationWrapper n = new NotificationWrapper();
			n.setObject(getObject().getNotification());
			return n;
		}
	}
	@BA.ShortName("NotificationListener")
	@BA.Version(1.1f)
	public static class NotificationListener {
		@BA.Hide
		public String eventName;
		@BA.Hide
		public BA ba;
		public boolean HandleIntent(IntentWrapper iw) {
			if (iw.IsInitialized() == false)
				return false;
			if (iw.getAction().equals("b4a_notificationlistener")) {
				String event = (String)iw.GetExtra("event");
				// The stored notification is consumed before the event check, even for an unknown
				// event.
				StatusBarNotification sbn = getSbnFromIntent(iw.getObject());
				if (event.equals("posted")) {
					ba.raiseEvent(this, eventName + "_notificationposted", AbsObjectWrapper.ConvertToWrapper(new StatusBarNotificationWrapper(), sbn));
				}
				else if (event.equals("removed")) {
					ba.raiseEvent(this, eventName + "_notificationremoved", AbsObjectWrapper.ConvertToWrapper(new StatusBarNotificationWrapper(), sbn));
				}
				// Any intent with this action counts as handled, whatever its event.
				return true;
			}
			return false;
		}
		public void Initialize(BA ba, String EventName) {
			this.ba = ba;
			// Lowercased so it matches the lowercase suffixes appended in HandleIntent.
			eventName = EventName.toLowerCase(BA.cul);
		}
		// Fully qualified below: the framework's NotificationListenerService has a hidden member
		// class of the same simple name, which would otherwise be the one meant here.
		public void ClearAll() {
			Intent i = new Intent(BA.applicationContext, anywheresoftware.b4a.objects.NotificationListenerWrapper.class);
			i.putExtra("b4a_cancel_all", true);
			BA.applicationContext.startService(i);
		}
		public void GetActiveNotifications() {
			Intent i = new Intent(BA.applicationContext, anywheresoftware.b4a.objects.NotificationListenerWrapper.class);
			i.putExtra("b4a_getactive", true);
			BA.applicationContext.startService(i);
		}
		public void ClearNotification(StatusBarNotificationWrapper sbn) {
			Intent i = new Intent(BA.applicationContext, anywheresoftware.b4a.objects.NotificationListenerWrapper.class);
			i.putExtra("b4a_cancel", true);
			// The notification goes into the static map, and the service's cancel branch reads it
			// back.
			addSbnToIntent(sbn.getObject(), i);
			BA.applicationContext.startService(i);
		}
	}

}
