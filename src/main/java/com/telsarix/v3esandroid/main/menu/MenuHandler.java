/*
 * Turns a drawer menu choice into an action. handleMenuClick closes the drawer if it is open, then
 * hands off to dispatchMenu, which can also be called directly. Both scan entries check storage
 * permission first: they either start a scan or show the permission request dialog with a one-item
 * list. The other entries go straight to an update or to a screen.
 */
package com.telsarix.v3esandroid.main.menu;

import android.app.Activity;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.telsarix.v3esandroid.main.ActivityLauncher;
import com.telsarix.v3esandroid.main.MainActivity;
import com.telsarix.v3esandroid.main.ScreenNavigator;
import com.telsarix.v3esandroid.permission.PermissionChecker;
import com.telsarix.v3esandroid.permission.PermissionDialog;
import com.telsarix.v3esandroid.permission.PermissionType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MenuHandler {
    public static void handleMenuClick(final Activity context, DrawerLayout drawer, ListView listView, MenuType menuType) {
        if (drawer.isDrawerOpen(listView)) {
            drawer.closeDrawer(listView);
        }

        dispatchMenu(context, menuType);
    }

    public static void dispatchMenu(final Activity context, MenuType menuType) {
        // The weak reference is read back at once while the parameter still holds the activity, so
        // get returns it unchanged; the null check only keeps a null activity from reaching the
        // launches below.
        WeakReference<Activity> activityReference = new WeakReference<>(context);
        Activity activity = activityReference.get();
        if (activity == null) {
            return;
        }

        // Filled only on the scan branches, and only with STORAGE, so the dialog asks for that
        // single permission.
        ArrayList<PermissionType> permissionList = new ArrayList<>();
        switch (menuType) {
            case MENU_ALL_SCAN:
                if (PermissionChecker.isPermissionGranted(activity, PermissionType.STORAGE)) {
                    // Differs from MENU_SCAN only in the code passed to startScan; context and
                    // activity are the same object here.
                    ActivityLauncher.startScan(context, 13);
                } else {
                    permissionList.add(PermissionType.STORAGE);
                    PermissionDialog.INSTANCE.showPermissionRequestDialog(activity, null, permissionList);
                }
                break;

            case MENU_SCAN:
                if (PermissionChecker.isPermissionGranted(activity, PermissionType.STORAGE)) {
                    ActivityLauncher.startScan(activity, 15);
                } else {
                    permissionList.add(PermissionType.STORAGE);
                    PermissionDialog.INSTANCE.showPermissionRequestDialog(activity, null, permissionList);
                }
                break;

            case MENU_UPDATE:
                MainActivity.startUpdate(activity, 1);
                break;

            case MENU_LOG:
                ScreenNavigator.openLogScan(activity);
                break;

            case MENU_APP_CHECKER:
                ScreenNavigator.openCategoryList(activity);
                break;

            case MENU_ANTI_THEFT:
                ScreenNavigator.openAntiTheft(activity);
                break;

            case MENU_SETTING:
                ScreenNavigator.openSettings(activity);
                break;

            case MENU_HELP:
                ScreenNavigator.openHelp(activity);
                break;

            // Every current constant has its own case, so this branch is reached only if a
            // constant is added without one.
            default:
                break;
        }
    }

    /**
     * Declaration order is the row order MenuAdapter uses when it maps a position to
     * values()[position], so position 0 is MENU_ALL_SCAN. Reordering or inserting constants
     * changes which title and icon each action gets.
     */
    public enum MenuType {
        MENU_ALL_SCAN,
        MENU_SCAN,
        MENU_UPDATE,
        MENU_LOG,
        MENU_APP_CHECKER,
        MENU_ANTI_THEFT,
        MENU_SETTING,
        MENU_HELP
    }
}
