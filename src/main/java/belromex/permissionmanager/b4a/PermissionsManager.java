/*
 * Checks and requests Android permissions for a BA host app, sorting each name into one of three
 * groups. The first is special permissions, granted on a system settings screen opened with this
 * app's package URI. The second is settings-page permissions, opened with a prebuilt intent. The
 * third is ordinary runtime permissions, requested through the activity. CheckPermission reads the
 * current state: for the first two groups it calls, by reflection, a private check method named
 * after the text following the last dot; for the rest it uses checkSelfPermission. The
 * CheckAndRequestPermission methods store the caller's BA, check, then route to one of three
 * request methods. Settings screens report back through activityResult as a synthetic
 * onRequestPermissionsResult, while runtime requests are batched and sent 200 ms later.
 */
package belromex.permissionmanager.b4a;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.IOnActivityResult;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.collections.List;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@BA.Author("Example Author")
@BA.ShortName("PermissionsManager")
@BA.Version(1.2f)
public class PermissionsManager {

    /**
     * The caller's BA, replaced on each CheckAndRequestPermission call; request paths, result
     * forwarding and the resume event all go through it, so it is null until the first such call.
     */
    private BA ba;
    /**
     * Keyed by permission name; the key set both routes requests to requestSpecialPermission and
     * tells CheckPermission to use a reflective check method.
     */
    private Map<String, SpecialPermission> specialPermissions = new HashMap<>();
    /**
     * Keyed by the settings action name, with a ready-built intent per entry instead of an action
     * plus package URI.
     */
    private Map<String, SettingsPermission> settingsPermissions = new HashMap<>();
    /**
     * Read once when the instance is built, before the initializer blocks below run; it is an
     * empty list if reading the package info failed.
     */
    private List manifestPermissions = getManifestPermissions();
    /**
     * Name of the permission whose settings screen is open; the empty string means nothing is
     * pending.
     */
    private String lastPermission = "";
    private Boolean mApplicationResumeAllowed = true;
    /**
     * Built with this instance, so the shared folder is chosen and created at construction.
     */
    private PermissionsManagerFileProvider mFileProvider = new PermissionsManagerFileProvider();
    /**
     * Settings screens return no grant result, so the result code and data are ignored and the
     * state is re-read with CheckPermission instead.
     */
    private IOnActivityResult activityResult = new IOnActivityResult() {
        @Override
        public void ResultArrived(int result, Intent data) {
            // Nothing is pending, for example when no settings screen was started, so no result is
            // forwarded.
            if (lastPermission != null && lastPermission != "") {
                Boolean b = false;
                try {
                    // Any reflective failure during the recheck is reported as denied rather than
                    // thrown out of the callback.
                    b = CheckPermission(lastPermission);
                } catch (NoSuchMethodException | SecurityException | IllegalAccessException
                         | IllegalArgumentException | InvocationTargetException ex) {
                    b = false;
                }
                callOnPermissionResultForSpecialPermissions(lastPermission, b);
                // Cleared after forwarding so a later activity result cannot report the same
                // permission again.
                lastPermission = "";//Invalidate
            }
        }
    };

    //Set the SpecialPermissions
    {
        // Each entry pairs a permission with the settings action that grants it and the SDK level
        // from which that action is used; below that level a request only reports the current
        // state.
        specialPermissions.put(
                PermissionsManagerConstants.SPECIAL_MANAGE_EXTERNAL_STORAGE,
                new SpecialPermission(
                        Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Build.VERSION_CODES.R
                )
        );

        specialPermissions.put(
                PermissionsManagerConstants.SPECIAL_MANAGE_MEDIA,
                new SpecialPermission(
                        Settings.ACTION_REQUEST_MANAGE_MEDIA,
                        Build.VERSION_CODES.S
                )
        );

        specialPermissions.put(
                PermissionsManagerConstants.SPECIAL_PACKAGE_USAGE_STATS,
                new SpecialPermission(
                        Settings.ACTION_USAGE_ACCESS_SETTINGS,
                        Build.VERSION_CODES.M
                )
        );

        specialPermissions.put(
                PermissionsManagerConstants.SPECIAL_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                new SpecialPermission(
                        Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Build.VERSION_CODES.M
                )
        );

        specialPermissions.put(
                PermissionsManagerConstants.SPECIAL_REQUEST_INSTALL_PACKAGES,
                new SpecialPermission(
                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES ,
                        Build.VERSION_CODES.O
                )
        );

        specialPermissions.put(
                PermissionsManagerConstants.SPECIAL_SCHEDULE_EXACT_ALARM,
                new SpecialPermission(
                        Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                        Build.VERSION_CODES.S
                )
        );

        // These two actions are given as literal action strings rather than Settings constants.
        specialPermissions.put(
                PermissionsManagerConstants.SPECIAL_SYSTEM_ALERT_WINDOW,
                new SpecialPermission(
                        "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Build.VERSION_CODES.M
                )
        );

        specialPermissions.put(
                PermissionsManagerConstants.SPECIAL_WRITE_SETTINGS,
                new SpecialPermission(
                        "android.settings.action.MANAGE_WRITE_SETTINGS",
                        Build.VERSION_CODES.M
                )
        );

    }

    //Set the SettingsPermissions
    {
        // The key is itself a settings action name, so its text after the last dot,
        // APP_NOTIFICATION_SETTINGS, names the check method checkAPP_NOTIFICATION_SETTINGS. The
        // intent targets this app through the package extra and is built now, so
        // BA.applicationContext must already be set.
        settingsPermissions.put(
                PermissionsManagerConstants.SPECIAL_APP_NOTIFICATION,
                new SettingsPermission(
                        Build.VERSION_CODES.O,
                        new Intent().setAction("android.settings.APP_NOTIFICATION_SETTINGS")
                                .putExtra("android.provider.extra.APP_PACKAGE", BA.applicationContext.getPackageName())
                )
        );

        settingsPermissions.put(
                PermissionsManagerConstants.SPECIAL_APP_NOTIFICATION_BUBBLE,
                new SettingsPermission(
                        Build.VERSION_CODES.Q,
                        new Intent().setAction("android.settings.APP_NOTIFICATION_BUBBLE_SETTINGS")
                                .putExtra("android.provider.extra.APP_PACKAGE", BA.applicationContext.getPackageName())
                )
        );

        // Unlike the two notification entries, this intent names the app with a package: data URI
        // instead of an extra.
        settingsPermissions.put(
                PermissionsManagerConstants.SPECIAL_IGNORE_BACKGROUND_DATA_RESTRICTIONS,
                new SettingsPermission(
                        Build.VERSION_CODES.N,
                        new Intent().setAction("android.settings.IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS")
                                .setData(Uri.parse("package:" + BA.applicationContext.getPackageName()))
                )
        );

    }

    public PermissionsManager() {}

    /**
     * Wraps one permission in one-element arrays and hands them to the current activity's
     * onRequestPermissionsResult with request code 0, so settings-granted permissions arrive at
     * the same handler as runtime ones.
     */
    private void callOnPermissionResultForSpecialPermissions(String permission, Boolean isGranted) {

        String[] permissions = new String[1];
        permissions[0] = permission;
        int[] grantResults = new int[1];
        if (isGranted) grantResults[0] = PackageManager.PERMISSION_GRANTED;
        else grantResults[0] = PackageManager.PERMISSION_DENIED;

        ba.sharedProcessBA.activityBA.get().activity.onRequestPermissionsResult(0,permissions, grantResults);

    }

    /**
     * Only called with keys present in specialPermissions; any other key gives a null sp here.
     */
    private void requestSpecialPermission(String permission, Boolean isGranted) throws Exception {

        SpecialPermission sp = specialPermissions.get(permission);

        // The screen opens only when the device supports the action and the permission is missing.
        // Example: SCHEDULE_EXACT_ALARM has minSDK 31; on SDK 30 its check returns false, so
        // denied is reported at once with no screen.
        if (Build.VERSION.SDK_INT >= sp.minSDK && isGranted == false) {

            // Set before starting the screen so activityResult knows which permission to recheck
            // when it returns.
            lastPermission = permission;
            Intent intent = new Intent();
            intent.setAction(sp.permissionSettings);
            // The package: URI opens the page for this app rather than a general list.
            intent.setData(Uri.parse("package:" + BA.applicationContext.getPackageName()));
            ba.startActivityForResult(activityResult, intent);

        } else {
            callOnPermissionResultForSpecialPermissions(permission, isGranted);
        }

    }

    /**
     * Same flow as requestSpecialPermission, but the stored intent is started unchanged; keys must
     * be present in settingsPermissions.
     */
    private void requestSettingsPermission(String permission, Boolean isGranted) throws Exception {

        SettingsPermission sp = settingsPermissions.get(permission);

        if (Build.VERSION.SDK_INT >= sp.minSDK && isGranted == false) {

            lastPermission = permission;
            ba.startActivityForResult(activityResult, sp.intent);

        } else {
            callOnPermissionResultForSpecialPermissions(permission, isGranted);
        }

    }

    /**
     * Denied permissions join a pending batch for one requestPermissions call; granted ones raise
     * activity_permissionresult straight away with the permission and true.
     */
    private void requestDangerousPermission(String permission, Boolean isGranted) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {

        final BA current = ba.sharedProcessBA.activityBA.get();

        if(isGranted == false) {
            // A new batch starts when none exists, when the last one already ran (run clears aba),
            // or when it belongs to another activity. Otherwise the permission joins the waiting
            // batch, so CAMERA and then RECORD_AUDIO requested within 200 ms go out in one call.
            // The same name asked twice is added twice.
            if (reqHandler == null || reqHandler.aba == null || reqHandler.aba != current) {
                reqHandler = new RequestHandler(current);
                // The delay gives further requests from the same code path time to join this batch
                // before it is sent.
                BA.handler.postDelayed(reqHandler, 200);
            }
            reqHandler.permissions.add(permission);
        }
        else {
            current.processBA.raiseEventFromDifferentThread(null, null, 0, "activity_permissionresult", true, new Object[]{permission, isGranted});
        }

    }

    /**
     * Returns the permissions requested in this app's manifest, in manifest order.
     */
    private List getManifestPermissions() {

        try {

            PackageInfo pi;

            // From Tiramisu the flags go through the PackageInfoFlags overload; older devices use
            // the int overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                pi = BA.applicationContext.getPackageManager().getPackageInfo(BA.applicationContext.getPackageName(), PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS));

            } else {

                pi = BA.applicationContext.getPackageManager().getPackageInfo(BA.applicationContext.getPackageName(), PackageManager.GET_PERMISSIONS);

            }

            List permissions = new List();
            // requestedPermissions is null when the app requests no permissions; Arrays.asList
            // then throws and the catch below returns an empty list.
            permissions.setObject(Arrays.asList((Object[]) pi.requestedPermissions));
            return permissions;

        } catch (Exception Ex) {

            // On failure the list is empty, so CheckPermission logs the manifest hint for every
            // name that is not a settings entry.
            BA.LogError("Error reading permissions in Manifest file. Add permissions requests manualy");
            List permissions = new List();
            permissions.Initialize();
            return permissions; //The list is empty
        }

    }

    public Boolean getApplicationResumeAllowed() {

        return mApplicationResumeAllowed;

    }

    /**
     * Each check method is found by CheckPermission through its exact name, so renaming one makes
     * CheckPermission throw NoSuchMethodException. This one reports false below R.
     */
    private Boolean checkMANAGE_EXTERNAL_STORAGE() throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {

        Boolean b;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            b = Boolean.valueOf(Environment.isExternalStorageManager());

        } else {

            b = false;

        }

        return b;

    }

    /**
     * Reports false below S, where MediaStore.canManageMedia does not exist.
     */
    private Boolean checkMANAGE_MEDIA() throws Exception {

        Boolean b;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            b = Boolean.valueOf(MediaStore.canManageMedia(BA.applicationContext));

        } else {

            b = false;

        }

        return b;

    }

    /**
     * Usage access is an app-op rather than a runtime grant, so the app-op mode is read; only
     * MODE_ALLOWED counts, and MODE_DEFAULT or MODE_IGNORED counts as denied.
     */
    private Boolean checkPACKAGE_USAGE_STATS() throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {

        Boolean b;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            AppOpsManager appOps = (AppOpsManager) BA.applicationContext.getSystemService(Context.APP_OPS_SERVICE);
            int result;

            // From Q the non-deprecated unsafeCheckOpNoThrow is used; earlier devices use
            // checkOpNoThrow with the same arguments.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                result = appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), BA.applicationContext.getPackageName());

            } else {

                result = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), BA.applicationContext.getPackageName());

            }
            b = Boolean.valueOf(result == AppOpsManager.MODE_ALLOWED);

        } else {

            b = BA.applicationContext.checkSelfPermission(PermissionsManagerConstants.SPECIAL_PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED;

        }

        return b;

    }

    /**
     * Granted means this package is on the battery optimization whitelist.
     */
    private Boolean checkREQUEST_IGNORE_BATTERY_OPTIMIZATIONS() {

        Boolean b;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            PowerManager powerManager = (PowerManager) BA.applicationContext.getSystemService(Context.POWER_SERVICE);
            b = powerManager.isIgnoringBatteryOptimizations(BA.applicationContext.getPackageName());

        } else {

            b = BA.applicationContext.checkSelfPermission(PermissionsManagerConstants.SPECIAL_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) == PackageManager.PERMISSION_GRANTED;

        }

        return b;

    }

    /**
     * From O the per-app install-sources grant is read; before that the global
     * INSTALL_NON_MARKET_APPS secure setting is read, with 0 as default when it is absent, and
     * only 1 means allowed.
     */
    private Boolean checkREQUEST_INSTALL_PACKAGES() {

        Boolean b;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            b = BA.applicationContext.getPackageManager().canRequestPackageInstalls();

        } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {

            b = Settings.Secure.getInt(BA.applicationContext.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;

        } else {

            b = Settings.Secure.getInt(BA.applicationContext.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;

        }

        return b;

    }

    /**
     * Reports false below S; from S it asks AlarmManager whether exact alarms may be scheduled.
     */
    private Boolean checkSCHEDULE_EXACT_ALARM() throws Exception {

        Boolean b;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            AlarmManager am = (AlarmManager) BA.applicationContext.getSystemService(Context.ALARM_SERVICE);
            b = am.canScheduleExactAlarms();

        } else {

            b = false;

        }

        return b;

    }

    private Boolean checkSYSTEM_ALERT_WINDOW() {

        Boolean b;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            b = Settings.canDrawOverlays(BA.applicationContext);

        } else {

            b = BA.applicationContext.checkSelfPermission(PermissionsManagerConstants.SPECIAL_SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED;

        }

        return b;

    }

    /**
     * Granted when Data Saver is off (DISABLED) or this app is whitelisted; ENABLED means
     * background data is restricted. Before N there is no such restriction, so it reports true.
     */
    private Boolean checkIGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS() {

        Boolean b;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            ConnectivityManager manager = (ConnectivityManager) BA.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            b = manager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED || manager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED;

        } else {

            b = true; //There are no background restrictions

        }

        return b;

    }

    /**
     * Uses Settings.System.canWrite, the grant behind the write-settings screen.
     */
    private Boolean checkWRITE_SETTINGS() {

        Boolean b;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            b = Settings.System.canWrite(BA.applicationContext);

        } else {

            b = BA.applicationContext.checkSelfPermission(PermissionsManagerConstants.SPECIAL_WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;

        }

        return b;

    }

    /**
     * Reads whether notifications are enabled for this app; below O it reports false.
     */
    private Boolean checkAPP_NOTIFICATION_SETTINGS() throws Exception {

        Boolean b;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager manager = (NotificationManager) BA.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
            b = manager.areNotificationsEnabled();

        } else {

            b = false;

        }

        return b;

    }

    /**
     * Requires both the global bubbles switch and this app's bubble preference. From S any
     * preference other than NONE counts; on Q and R areBubblesAllowed decides; below Q it reports
     * false.
     */
    private Boolean checkAPP_NOTIFICATION_BUBBLE_SETTINGS() throws Exception {

        Boolean b;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            NotificationManager manager = (NotificationManager) BA.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);

            Boolean bSetting;
            try {
                // getInt without a default throws when the setting is absent, and that case counts
                // as switched on.
                bSetting = Settings.Secure.getInt(BA.applicationContext.getContentResolver(), "notification_bubbles") == 1;
            } catch (Exception ex) {
                //The setting does not exist
                bSetting = true;
            }
            Boolean bManager;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                bManager = manager.getBubblePreference() != NotificationManager.BUBBLE_PREFERENCE_NONE;
            } else {
                bManager = manager.areBubblesAllowed();
            }

            if (bSetting && bManager) b = true;
            else b = false;

        } else {

            b = false;

        }

        return b;

    }

    /**
     * Logs a manifest hint for names that are neither in the manifest nor settings entries;
     * special permissions are still looked up in the manifest. Below M it returns true. Otherwise
     * special and settings names go to a reflective check and the rest to checkSelfPermission.
     * Reflective failures propagate to the caller.
     */
    public Boolean CheckPermission(String Permission) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {

        // IndexOf returns -1 when the name is absent; this branch only decides logging and never
        // stops the check.
        if (manifestPermissions.IndexOf(Permission) > -1 ||
                (settingsPermissions.containsKey(Permission)))
        {
            //The permission request is implemented
        }
        else
        {
            BA.LogInfo("Permission " + Permission +" is not in Manifest. Add next line to Manifest:");
            BA.LogInfo("AddPermission(" + Permission + ")");
            BA.LogInfo("If the permission is in the manifest then ignore this Log.");
        }

        // The default true covers devices below M, where every group skips the checks.
        Boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (specialPermissions.containsKey(Permission) ||
                    settingsPermissions.containsKey(Permission)) {

                // Example: for android.permission.WRITE_SETTINGS the last dot precedes
                // WRITE_SETTINGS, so the method called is checkWRITE_SETTINGS.
                int st = Permission.lastIndexOf(".");
                String methodName = "check" + Permission.substring(st + 1);
                // getDeclaredMethod finds private methods declared on this class; a name with no
                // matching check method throws NoSuchMethodException.
                Method method = this.getClass().getDeclaredMethod(methodName);
                result = (Boolean) method.invoke(this);

            } else {
                // Ordinary runtime permission, answered directly by the package manager.
                result = BA.applicationContext.checkSelfPermission(Permission) == PackageManager.PERMISSION_GRANTED;
            }

        }

        return result;

    }

    /**
     * Granted permissions still go through the request methods, so the caller gets a result either
     * as a synthetic onRequestPermissionsResult or as the activity_permissionresult event.
     */
    public void CheckAndRequestPermission(BA fba, String Permission) throws Exception {

        ba = fba;
        Boolean b = CheckPermission(Permission);

        if (specialPermissions.containsKey(Permission)) {

            requestSpecialPermission(Permission, b);

        } else if (settingsPermissions.containsKey(Permission)) {

            requestSettingsPermission(Permission, b);

        } else {

            requestDangerousPermission(Permission, b);

        }

    }

    /**
     * Like CheckAndRequestPermission, but a missing permission that can be requested first shows a
     * dialog, and the request starts only from its single button. Granted permissions, or those
     * below their minSDK, are routed at once with no dialog.
     */
    public void CheckAndRequestPermission2(BA fba, String Permission, String dialogMessage, String dialogTitle, String dialogNeutral) throws Exception {

        ba = fba;
        Boolean b = CheckPermission(Permission);
        // Only special permissions have their own minSDK here; settings and runtime names use the
        // placeholder's minSDK of M (23).
        int minSDK = specialPermissions.getOrDefault(Permission, new SpecialPermission("", Build.VERSION_CODES.M)).minSDK;

        if ((b == false) && (Build.VERSION.SDK_INT >= minSDK)) {

            // The dialog is built on the current activity's context, so an activity must be
            // showing.
            AlertDialog.Builder builder = new AlertDialog.Builder(ba.sharedProcessBA.activityBA.get().context);
            // Not cancelable: if the button is never pressed, no request is made and no result
            // arrives.
            builder.setCancelable(false);
            builder.setTitle(dialogTitle);
            builder.setMessage(dialogMessage);

            // The handler reuses the b checked before the dialog; it does not check again on
            // click.
            builder.setPositiveButton(dialogNeutral, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface d, int i) {

                    if (specialPermissions.containsKey(Permission)) {

                        try {
                            requestSpecialPermission(Permission, b);
                        } catch (Exception ex) {
                            // onClick cannot throw checked exceptions, so request failures are
                            // rethrown unchecked.
                            throw new RuntimeException(ex);
                        }

                    } else if (settingsPermissions.containsKey(Permission)) {

                        try {
                            requestSettingsPermission(Permission, b);
                        } catch (Exception ex) {
                            throw new RuntimeException(ex);
                        }

                    } else {

                        try {
                            requestDangerousPermission(Permission, b);
                        } catch (NoSuchMethodException | SecurityException | IllegalAccessException
                                 | IllegalArgumentException | InvocationTargetException ex) {
                            throw new RuntimeException(ex);
                        }

                    }

                }
            });

            builder.create().show();

        } else {

            // Already granted, or below the special permission's minSDK: routed without a dialog
            // so a result is still reported.
            if (specialPermissions.containsKey(Permission)) {

                requestSpecialPermission(Permission, b);

            } else if (settingsPermissions.containsKey(Permission)) {

                requestSettingsPermission(Permission, b);

            } else {

                requestDangerousPermission(Permission, b);

            }

        }

    }

    /**
     * Returns the list read at construction, not a fresh read of the manifest.
     */
    public List getAllPermissionsInManifestFile() {

        return manifestPermissions;

    }

    /**
     * getExternalFilesDirs gives one entry per storage volume, with null for volumes that are not
     * available. Nulls are skipped, so the list can be shorter than the number of volumes, and it
     * is empty when none exist.
     */
    public List GetAllSafeDirsExternal(String Dir) {

        File[] dirs = BA.applicationContext.getExternalFilesDirs(Dir);

        if (dirs == null || dirs.length == 0) {

            List result = new List();
            result.Initialize();
            return result; //Empty list

        } else {

            List result = new List();
            result.Initialize();

            for (int i = 0; i < dirs.length; i++) {

                File f = dirs[i];
                if (f != null) result.Add(f.toString());

            }

            return result;

        }

    }

    /**
     * The first entry is the primary external storage. When it is missing the result falls back to
     * the internal dir, e.g. Dir "shared" gives File.Combine(DirInternal, "shared").
     */
    public String GetSafeDirDefaultExternal(String Dir) {

        File[] dirs = BA.applicationContext.getExternalFilesDirs(Dir);

        if (dirs == null || dirs.length == 0 || dirs[0] == null) {

            return anywheresoftware.b4a.objects.streams.File.Combine(anywheresoftware.b4a.objects.streams.File.getDirInternal(), Dir);

        } else {

            return dirs[0].toString();

        }

    }

    public int getDeviceSDK() {

        return Build.VERSION.SDK_INT;

    }

    /**
     * False is stored quietly with no event. A true that differs from the stored value is stored
     * and raises permissionsmanager_applicationresumeallowed, but only if ba is set and the
     * handler sub exists.
     */
    public void setApplicationResumeAllowed(Boolean value)
            throws IllegalArgumentException, SecurityException, ClassNotFoundException, IllegalAccessException, NoSuchFieldException {

        if (value == false) {

            mApplicationResumeAllowed = value;
            return;

        }

        if (mApplicationResumeAllowed != value) {

            mApplicationResumeAllowed = value;

            // ba is the BA from the last CheckAndRequestPermission call, so the event goes to that
            // caller's module.
            if (ba != null && ba.subExists("permissionsmanager_applicationresumeallowed")) {

                try {
                    ba.raiseEvent(null, "permissionsmanager_applicationresumeallowed");
                } catch (Exception Ex) {
                    throw new RuntimeException(Ex);
                }

            }

        }

    }

    public PermissionsManagerFileProvider getFileProvider() {

        return mFileProvider;

    }

    @BA.ShortName("PermissionsManagerFileProvider")
    public static final class PermissionsManagerFileProvider {

        public Boolean UseFileProvider;
        public String SharedFolder;

        /**
         * The provider path is chosen from N onward, or when external storage is not writable;
         * otherwise the folder is the primary external files dir named "shared".
         */
        public PermissionsManagerFileProvider() {

            //This class converts safely file:// to content://
            // The content:// is allowed in Android Nougat or newer

            //Check if the file provider is needed
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ||
                    anywheresoftware.b4a.objects.streams.File.getExternalWritable() != true)) {

                UseFileProvider = true;
                SharedFolder = anywheresoftware.b4a.objects.streams.File.Combine(anywheresoftware.b4a.objects.streams.File.getDirInternal(), "shared");
                // The empty parent makes MakeDir take SharedFolder as a full path, so the shared
                // folder exists before any URI is built.
                anywheresoftware.b4a.objects.streams.File.MakeDir("", SharedFolder);

            } else {

                UseFileProvider = false;
                SharedFolder = getSafeDirDefaultExternal("shared");

            }

        }

        //Private method for obtaining a directory that is safe to store temp files
        private String getSafeDirDefaultExternal(String Dir) {

            // Same fallback as the outer GetSafeDirDefaultExternal: the first external files dir,
            // or the internal dir combined with Dir.
            File[] dirs = BA.applicationContext.getExternalFilesDirs(Dir);

            if (dirs == null || dirs.length == 0 || dirs[0] == null) {
                return anywheresoftware.b4a.objects.streams.File.Combine(anywheresoftware.b4a.objects.streams.File.getDirInternal(), Dir);
            } else {
                return dirs[0].toString();
            }

        }

        /**
         * ShortFileName is resolved inside SharedFolder. The Uri is returned as Object, so callers
         * such as SetFileUriAsIntentData cast it back.
         */
        public Object GetFileUri(String ShortFileName) {

            //ShortFileName is a short name of the file for eg: picture-1.jpg
            Uri uFile;

            if (UseFileProvider == false) {

                uFile = Uri.parse("file://" + anywheresoftware.b4a.objects.streams.File.Combine(SharedFolder, ShortFileName));

            } else {

                //With the file path and file name we can get the content://
                File fl = new File(SharedFolder, ShortFileName);
                // The authority is the package name plus .provider, so the manifest must declare a
                // provider with that authority and with grantUriPermissions enabled.
                uFile = PMFileProvider.getUriForFile(BA.applicationContext, BA.applicationContext.getPackageName() + ".provider", fl);

                //Make sure that android:grantUriPermissions="true" is present in the manifest
            }

            return uFile;

        }

        public void SetFileUriAsIntentData(IntentWrapper iw, String ShortFileName) {

            Uri uFile = (Uri) GetFileUri(ShortFileName);
            iw.getObject().setData(uFile);
            // setFlags replaces any flags already on the intent with only the read-grant flag, so
            // the receiver can open the content URI.
            iw.getObject().setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        }

    }

    /**
     * Holds one batch of runtime permission names for one activity and sends them in a single
     * request when posted.
     */
    static class RequestHandler implements Runnable {
        public ArrayList<String> permissions = new ArrayList<>();
        public BA aba;

        public RequestHandler(BA aba) {
            this.aba = aba;
        }

        @Override
        public void run() {
            // Request code 0 is the same code the synthetic results use. Clearing aba afterwards
            // marks the batch as sent, so the next denied permission starts a new one.
            aba.activity.requestPermissions(permissions.toArray(new String[permissions.size()]), 0);
            aba = null;
        }
    }

    /**
     * The current or last batch; null until the first denied runtime permission.
     */
    private RequestHandler reqHandler;

    /**
     * Settings action plus the lowest SDK level at which requestSpecialPermission opens it.
     */
    class SpecialPermission {

        public String permissionSettings;
        public int minSDK;

        public SpecialPermission(String perm, int sdk) {
            this.permissionSettings = perm;
            this.minSDK = sdk;
        }
    }

    /**
     * Ready intent plus the lowest SDK level at which requestSettingsPermission starts it.
     */
    class SettingsPermission {

        public int minSDK;
        public Intent intent;

        public SettingsPermission(int minApiLevel, Intent i) {
            this.minSDK = minApiLevel;
            this.intent = i;
        }
    }

    /**
     * Names compared against the maps and the manifest. For special and settings constants, the
     * text after the last dot must match a check method name. The SPECIAL_ and DANGEROUS_ prefixes
     * do not affect routing; map membership does.
     */
    @BA.ShortName("PermissionsManagerConstants")
    public static final class PermissionsManagerConstants {

        public static final String SPECIAL_PACKAGE_USAGE_STATS = "android.permission.PACKAGE_USAGE_STATS";
        public static final String DANGEROUS_BLUETOOTH_SCAN = "android.permission.BLUETOOTH_SCAN";
        public static final String DANGEROUS_BLUETOOTH_CONNECT = "android.permission.BLUETOOTH_CONNECT";
        public static final String DANGEROUS_BLUETOOTH_ADVERTISE = "android.permission.BLUETOOTH_ADVERTISE";
        public static final String SPECIAL_SCHEDULE_EXACT_ALARM = "android.permission.SCHEDULE_EXACT_ALARM";
        public static final String DANGEROUS_POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
        public static final String SPECIAL_APP_NOTIFICATION_BUBBLE = "android.settings.APP_NOTIFICATION_BUBBLE_SETTINGS";
        public static final String DANGEROUS_READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES";
        public static final String DANGEROUS_READ_MEDIA_VIDEO = "android.permission.READ_MEDIA_VIDEO";
        public static final String DANGEROUS_READ_MEDIA_AUDIO = "android.permission.READ_MEDIA_AUDIO";
        public static final String DANGEROUS_ACCESS_MEDIA_LOCATION = "android.permission.ACCESS_MEDIA_LOCATION";
        public static final String SPECIAL_MANAGE_MEDIA = "android.permission.MANAGE_MEDIA";
        public static final String DANGEROUS_UWB_RANGING = "android.permission.UWB_RANGING";
        public static final String DANGEROUS_NEARBY_WIFI_DEVICES = "android.permission.NEARBY_WIFI_DEVICES";
        public static final String SPECIAL_MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";
        public static final String DANGEROUS_ACTIVITY_RECOGNITION = "android.permission.ACTIVITY_RECOGNITION";
        public static final String DANGEROUS_BODY_SENSORS_BACKGROUND = "android.permission.BODY_SENSORS_BACKGROUND";
        public static final String DANGEROUS_ANSWER_PHONE_CALLS = "android.permission.ANSWER_PHONE_CALLS";
        public static final String DANGEROUS_ACCEPT_HANDOVER = "android.permission.ACCEPT_HANDOVER";
        public static final String DANGEROUS_ACCESS_BACKGROUND_LOCATION = "android.permission.ACCESS_BACKGROUND_LOCATION";
        public static final String DANGEROUS_ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
        public static final String SPECIAL_APP_NOTIFICATION = "android.settings.APP_NOTIFICATION_SETTINGS";
        public static final String SPECIAL_REQUEST_INSTALL_PACKAGES = "android.permission.REQUEST_INSTALL_PACKAGES";
        public static final String SPECIAL_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS";
        public static final String SPECIAL_IGNORE_BACKGROUND_DATA_RESTRICTIONS = "android.settings.IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS";
        public static final String DANGEROUS_RECEIVE_MMS = "android.permission.RECEIVE_MMS";
        public static final String DANGEROUS_ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
        public static final String DANGEROUS_READ_SMS = "android.permission.READ_SMS";
        public static final String SPECIAL_WRITE_SETTINGS = "android.permission.WRITE_SETTINGS";
        public static final String DANGEROUS_USE_SIP = "android.permission.USE_SIP";
        public static final String DANGEROUS_RECORD_AUDIO = "android.permission.RECORD_AUDIO";
        public static final String DANGEROUS_RECEIVE_WAP_PUSH = "android.permission.RECEIVE_WAP_PUSH";
        public static final String DANGEROUS_READ_PHONE_NUMBERS = "android.permission.READ_PHONE_NUMBERS";
        public static final String DANGEROUS_RECEIVE_SMS = "android.permission.RECEIVE_SMS";
        public static final String DANGEROUS_CALL_PHONE = "android.permission.CALL_PHONE";
        public static final String DANGEROUS_CAMERA = "android.permission.CAMERA";
        public static final String DANGEROUS_READ_CALL_LOG = "android.permission.READ_CALL_LOG";
        public static final String DANGEROUS_SEND_SMS = "android.permission.SEND_SMS";
        public static final String DANGEROUS_WRITE_CONTACTS = "android.permission.WRITE_CONTACTS";
        public static final String DANGEROUS_PROCESS_OUTGOING_CALLS = "android.permission.PROCESS_OUTGOING_CALLS";
        public static final String DANGEROUS_ADD_VOICEMAIL = "com.android.voicemail.permission.ADD_VOICEMAIL";
        public static final String DANGEROUS_READ_CALENDAR = "android.permission.READ_CALENDAR";
        public static final String DANGEROUS_READ_CONTACTS = "android.permission.READ_CONTACTS";
        public static final String DANGEROUS_WRITE_CALENDAR = "android.permission.WRITE_CALENDAR";
        public static final String DANGEROUS_GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";
        public static final String DANGEROUS_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
        public static final String DANGEROUS_WRITE_CALL_LOG = "android.permission.WRITE_CALL_LOG";
        public static final String SPECIAL_SYSTEM_ALERT_WINDOW = "android.permission.SYSTEM_ALERT_WINDOW";
        public static final String DANGEROUS_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
        public static final String DANGEROUS_BODY_SENSORS = "android.permission.BODY_SENSORS";
        public static final String DANGEROUS_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";

    }

    /**
     * A static instance so BA code can reach the constants through a field.
     */
    public static final PermissionsManagerConstants Constants = new PermissionsManagerConstants();

}
