package belromex.permissionmanager.b4a;

import static belromex.permissionmanager.b4a.PermissionsManager.PermissionsManagerConstants.DANGEROUS_CAMERA;
import static belromex.permissionmanager.b4a.PermissionsManager.PermissionsManagerConstants.DANGEROUS_READ_CONTACTS;
import static belromex.permissionmanager.b4a.PermissionsManager.PermissionsManagerConstants.SPECIAL_APP_NOTIFICATION;
import static belromex.permissionmanager.b4a.PermissionsManager.PermissionsManagerConstants.SPECIAL_IGNORE_BACKGROUND_DATA_RESTRICTIONS;
import static belromex.permissionmanager.b4a.PermissionsManager.PermissionsManagerConstants.SPECIAL_SYSTEM_ALERT_WINDOW;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.IntentWrapper;

import com.cyderen.app.main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** PermissionsManager called with main's BA, as the app calls it. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final main activity = Robolectric.buildActivity(main.class).setup().get();
	private final BA ba = main.processBA;
	private final PermissionsManager pm = new PermissionsManager();

	private static long logged(String message) {
		return ShadowLog.getLogsForTag("B4A").stream().filter(item -> item.msg.equals(message)).count();
	}

	/** Runs what the request batch posted, 200 ms on. */
	private static void afterRequestDelay() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void checkPermissionOfEachKind() throws Exception {
		assertFalse(pm.CheckPermission(DANGEROUS_READ_CONTACTS));
		shadowOf(app).grantPermissions(DANGEROUS_READ_CONTACTS);
		assertTrue(pm.CheckPermission(DANGEROUS_READ_CONTACTS));

		assertFalse(pm.CheckPermission(SPECIAL_SYSTEM_ALERT_WINDOW));
		ShadowSettings.setCanDrawOverlays(true);
		assertTrue(pm.CheckPermission(SPECIAL_SYSTEM_ALERT_WINDOW));

		// Before any request has handed this object a BA.
		shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
		assertFalse(pm.CheckPermission(SPECIAL_APP_NOTIFICATION));

		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED);
		assertTrue(pm.CheckPermission(SPECIAL_IGNORE_BACKGROUND_DATA_RESTRICTIONS));
		shadowOf(cm).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
		assertFalse(pm.CheckPermission(SPECIAL_IGNORE_BACKGROUND_DATA_RESTRICTIONS));
	}

	@Test
	public void runtimeRequestsWithinTheDelayGoOutAsOneAndAreAnsweredInMain() throws Exception {
		pm.CheckAndRequestPermission(ba, DANGEROUS_READ_CONTACTS);
		pm.CheckAndRequestPermission(ba, DANGEROUS_CAMERA);
		afterRequestDelay();
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[] {DANGEROUS_READ_CONTACTS, DANGEROUS_CAMERA}, request.requestedPermissions);

		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		assertEquals(1, logged("activity_permissionresult: android.permission.READ_CONTACTS true"));
		assertEquals(1, logged("activity_permissionresult: android.permission.CAMERA false"));
	}

	@Test
	public void grantedRuntimePermissionIsReportedWithoutARequest() throws Exception {
		shadowOf(app).grantPermissions(DANGEROUS_READ_CONTACTS);
		pm.CheckAndRequestPermission(ba, DANGEROUS_READ_CONTACTS);
		afterRequestDelay();
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertEquals(1, logged("activity_permissionresult: android.permission.READ_CONTACTS true"));
	}

	@Test
	public void specialPermissionOpensItsSettingsAndIsCheckedAgainOnReturn() throws Exception {
		pm.CheckAndRequestPermission(ba, SPECIAL_SYSTEM_ALERT_WINDOW);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", started.intent.getAction());
		assertEquals("package:com.cyderen.app", started.intent.getDataString());

		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(activity).receiveResult(started.intent, android.app.Activity.RESULT_CANCELED, null);
		assertEquals(1, logged("activity_permissionresult: android.permission.SYSTEM_ALERT_WINDOW true"));
	}

	@Test
	public void settingsKeySendsItsPrebuiltIntent() throws Exception {
		shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
		pm.CheckAndRequestPermission(ba, SPECIAL_APP_NOTIFICATION);
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(SPECIAL_APP_NOTIFICATION, started.getAction());
		assertEquals("com.cyderen.app", started.getStringExtra("android.provider.extra.APP_PACKAGE"));
		// A new task would answer the request at once, cancelled, while the screen is still open.
		assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void dialogButtonGoesOnToTheRequest() throws Exception {
		pm.CheckAndRequestPermission2(ba, DANGEROUS_READ_CONTACTS, "To name callers", "Contacts", "OK");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(activity).getLastRequestedPermission());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		afterRequestDelay();
		assertArrayEquals(new String[] {DANGEROUS_READ_CONTACTS},
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void manifestPermissions() {
		List<Object> permissions = pm.getAllPermissionsInManifestFile().getObject();
		assertTrue(permissions.contains(DANGEROUS_READ_CONTACTS));
		assertTrue(permissions.contains(com.cyderen.app.Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION));
	}

	@Test
	public void safeExternalDirs() {
		String dir = app.getExternalFilesDir("docs").toString();
		assertEquals(List.of(dir), pm.GetAllSafeDirsExternal("docs").getObject());
		assertEquals(dir, pm.GetSafeDirDefaultExternal("docs"));
	}

	@Test
	public void deviceSdk() {
		assertEquals(35, pm.getDeviceSDK());
	}

	@Test
	public void resumeAllowedRaisesItsEventOnlyOnAChangeToTrue() throws Exception {
		shadowOf(app).grantPermissions(DANGEROUS_READ_CONTACTS);
		pm.CheckAndRequestPermission(ba, DANGEROUS_READ_CONTACTS);
		pm.setApplicationResumeAllowed(true);
		pm.setApplicationResumeAllowed(false);
		assertFalse(pm.getApplicationResumeAllowed());
		pm.setApplicationResumeAllowed(true);
		pm.setApplicationResumeAllowed(true);
		assertEquals(1, logged("permissionsmanager_applicationresumeallowed"));
	}

	@Test
	public void sharedFileGetsAReadableContentUri() throws Exception {
		PermissionsManager.PermissionsManagerFileProvider provider = pm.getFileProvider();
		Files.write(new File(provider.SharedFolder, "note.txt").toPath(), "hello".getBytes());
		Uri uri = (Uri) provider.GetFileUri("note.txt");
		assertEquals("content://com.cyderen.app.provider/shared/note.txt", uri.toString());
		try (InputStream in = app.getContentResolver().openInputStream(uri)) {
			assertEquals("hello", new String(in.readAllBytes()));
		}

		IntentWrapper iw = new IntentWrapper();
		iw.setObject(new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		provider.SetFileUriAsIntentData(iw, "note.txt");
		assertEquals(uri, iw.getObject().getData());
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, iw.getObject().getFlags());
	}
}
