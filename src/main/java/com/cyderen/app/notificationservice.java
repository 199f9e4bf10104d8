package com.cyderen.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.NotificationListenerWrapper.NotificationListener;
import anywheresoftware.b4a.objects.NotificationListenerWrapper.StatusBarNotificationWrapper;

/** Receives the notifications that NotificationListenerWrapper hands on, as listener_ events. */
public class notificationservice extends Service {
	public static BA processBA;
	public static NotificationListener _listener;

	@Override
	public void onCreate() {
		super.onCreate();
		processBA = new BA(this, notificationservice.class);
		_listener = new NotificationListener();
		_listener.Initialize(processBA, "listener");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		IntentWrapper iw = new IntentWrapper();
		iw.setObject(intent);
		_listener.HandleIntent(iw);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static String _listener_notificationposted(StatusBarNotificationWrapper _sbn) {
		BA.Log("notification posted: " + _sbn.getPackageName() + " " + _sbn.getId() + " " + _sbn.getTickerText());
		return "";
	}

	public static String _listener_notificationremoved(StatusBarNotificationWrapper _sbn) {
		BA.Log("notification removed: " + _sbn.getPackageName() + " " + _sbn.getId() + " " + _sbn.getTickerText());
		return "";
	}
}
