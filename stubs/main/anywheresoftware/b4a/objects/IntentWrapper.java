// Stands in for the B4A runtime's Intent wrapper.
package anywheresoftware.b4a.objects;

import android.content.Intent;

import anywheresoftware.b4a.AbsObjectWrapper;

public class IntentWrapper extends AbsObjectWrapper<Intent> {
	/** "" when the intent has no action. */
	public String getAction() {
		String action = getObject().getAction();
		return action == null ? "" : action;
	}
	public Object GetExtra(String name) {
		return getObject().getExtras().get(name);
	}
}
