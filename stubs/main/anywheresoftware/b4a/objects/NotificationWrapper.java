// Stands in for the B4A runtime's Notification wrapper.
package anywheresoftware.b4a.objects;

import android.app.Notification;

import anywheresoftware.b4a.AbsObjectWrapper;

public class NotificationWrapper extends AbsObjectWrapper<Notification> {
}
