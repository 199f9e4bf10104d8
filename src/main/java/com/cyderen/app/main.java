package com.cyderen.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.lang.ref.WeakReference;

/** The launcher activity: shows the layout named by the starting intent's "layout" extra. */
public class main extends Activity {
	public static BA processBA;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		processBA = new BA(this, main.class);
		processBA.processBA = processBA;
		processBA.sharedProcessBA.activityBA = new WeakReference<>(processBA);
		String layout = getIntent().getStringExtra("layout");
		try {
			LayoutBuilder.LoadLayout(processBA, findViewById(android.R.id.content), layout == null ? "test" : layout);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		processBA.onActivityResult(resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (int i = 0; i < permissions.length; i++) {
			processBA.raiseEvent(null, "activity_permissionresult", permissions[i],
					grantResults[i] == PackageManager.PERMISSION_GRANTED);
		}
	}

	public static String _activity_permissionresult(String _permission, boolean _result) {
		BA.Log("activity_permissionresult: " + _permission + " " + _result);
		return "";
	}

	public static String _permissionsmanager_applicationresumeallowed() {
		BA.Log("permissionsmanager_applicationresumeallowed");
		return "";
	}
}
