package com.cyderen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.NotificationListenerWrapper;
import anywheresoftware.b4a.objects.NotificationListenerWrapper.StatusBarNotificationWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationListenerWrapper listener = Robolectric.buildService(NotificationListenerWrapper.class).create().get();
	private final notificationservice service = Robolectric.buildService(notificationservice.class).create().get();

	/** Hands each started intent on to its service, as the host would. */
	private void deliver() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(NotificationListenerWrapper.class.getName()))
				listener.onStartCommand(intent, 0, 1);
			else
				service.onStartCommand(intent, 0, 1);
		}
	}

	private static StatusBarNotification notification(int id, String ticker) {
		Notification n = new Notification();
		n.tickerText = ticker;
		return new StatusBarNotification("com.example.chat", "com.example.chat", id, null, 0, 0, n,
				Process.myUserHandle(), null, 0);
	}

	private static List<String> logs() {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("B4A"))
			out.add(item.msg);
		return out;
	}

	@Test
	public void postedAndRemovedReachTheSubs() {
		listener.onNotificationPosted(notification(7, "Hello"));
		listener.onNotificationRemoved(notification(8, null));
		deliver();
		assertEquals(true, logs().contains("notification posted: com.example.chat 7 Hello"));
		assertEquals(true, logs().contains("notification removed: com.example.chat 8 "));
	}

	@Test
	public void getActiveNotificationsReplaysThemAsPosted() {
		shadowOf(listener).addActiveNotification(notification(1, "one"));
		shadowOf(listener).addActiveNotification(notification(2, "two"));
		notificationservice._listener.GetActiveNotifications();
		deliver();
		assertEquals(true, logs().contains("notification posted: com.example.chat 1 one"));
		assertEquals(true, logs().contains("notification posted: com.example.chat 2 two"));
	}

	@Test
	public void clearAllCancelsEveryNotification() {
		shadowOf(listener).addActiveNotification(notification(1, "one"));
		shadowOf(listener).addActiveNotification(notification(2, "two"));
		notificationservice._listener.ClearAll();
		deliver();
		assertEquals(0, listener.getActiveNotifications().length);
	}

	@Test
	public void clearNotificationCancelsOnlyThatOne() {
		StatusBarNotification first = notification(1, "one");
		shadowOf(listener).addActiveNotification(first);
		shadowOf(listener).addActiveNotification(notification(2, "two"));
		StatusBarNotificationWrapper wrapper = new StatusBarNotificationWrapper();
		wrapper.setObject(first);
		notificationservice._listener.ClearNotification(wrapper);
		deliver();
		StatusBarNotification[] left = listener.getActiveNotifications();
		assertEquals(1, left.length);
		assertEquals(2, left[0].getId());
	}

	@Test
	public void handleIntentRefusesWhatIsNotANotification() {
		assertFalse(notificationservice._listener.HandleIntent(new IntentWrapper()));
		IntentWrapper other = new IntentWrapper();
		other.setObject(new Intent("some.other.action"));
		assertFalse(notificationservice._listener.HandleIntent(other));
	}
}
