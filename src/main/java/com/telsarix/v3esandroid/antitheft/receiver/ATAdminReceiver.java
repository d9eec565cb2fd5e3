package com.telsarix.v3esandroid.antitheft.receiver;

import android.app.admin.DeviceAdminReceiver;

/** The app's device admin (policies in res/xml/at_device_admin.xml): remote lock and wipe. */
public class ATAdminReceiver extends DeviceAdminReceiver {
}
