package com.telsarix.v3esandroid.webfiltering;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.telsarix.mobileurldetection.MobileUrlDetector;

import java.util.LinkedHashSet;
import java.util.Set;

import detection.BrowserType;

/**
 * The accessibility service that reads browser address bars: it hands every event to the URL
 * detection SDK (MobileUrlDetector.accessibilityController.notifier), which finds the URL, has it
 * checked and blocks it. Settings in res/xml/web_accessibility_service.xml.
 */
public class WebAccessibilityService extends AccessibilityService {

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // listen to every browser and SNS app the SDK knows
        Set<String> packageNames = new LinkedHashSet<>();
        for (BrowserType type : BrowserType.values()) {
            if (type != BrowserType.OTHER) {
                packageNames.add(type.getPackageName());
            }
        }
        MobileUrlDetector.getInstance().getAccessibilityController().getNotifier().activate(this, packageNames);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        MobileUrlDetector.getInstance().getAccessibilityController().getNotifier().onAccessibilityEvent(this, event);
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        MobileUrlDetector.getInstance().getAccessibilityController().getNotifier().deactivate();
        return super.onUnbind(intent);
    }
}
