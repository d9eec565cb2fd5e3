/*
 * Fills the shared string table ST.n with the runtime names of several SDK classes, their fields
 * and selected methods, each at a fixed index. For fields, it builds a sample instance whose
 * fields hold distinct marker values, walks the declared fields by reflection, and maps a field to
 * its index by matching the value it reads back. For methods, it reads NumericConstants.Index
 * annotations on anonymous overrides or on the class itself. Every write goes through
 * registerSymbol, which requires ST.n to exist and refuses to overwrite a slot, so registerSymbols
 * can succeed only once per table.
 */
package com.telsarix.enginesdk.av;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.telsarix.enginesdk.DefaultUpdateElement;
import com.telsarix.enginesdk.FileUtils;
import com.telsarix.enginesdk.NumericConstants;
import com.telsarix.enginesdk.ST;
import com.telsarix.enginesdk.mdti.DetectedHashRegistry;
import com.telsarix.enginesdk.mdti.MalwareAppInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * The registry for symbols.
 */
public class SymbolRegistry {

    /**
     * Registers the names of classes, fields and methods into {@link ST#n} by index.
     *
     * @throws InstantiationException if the fields of a class cannot be enumerated.
     */
    public static void registerSymbols() throws InstantiationException {

        // ScanRequest2
        {
            // This class-name call sits outside the try below, so a failure here reaches the
            // caller as the raw exception rather than as InstantiationException.
            registerSymbol(0, ScanRequest2.class.getName());
            ScanRequest2 scanElement = new ScanRequest2();
            scanElement.context = new DefaultUpdateElement();
            // Each int marker gets its own number from 100 upward, and the two booleans get
            // opposite values, so each boxed value read back identifies exactly one field.
            scanElement.scanScope = 100;
            scanElement.rScan = true;
            scanElement.cloudScanType = 101;
            // Any non-null Handler would do; the handler field is matched by reference, so only
            // the field holding this exact object matches.
            scanElement.handler = new Handler(Looper.getMainLooper());
            scanElement.cloudExtraOn = false;
            scanElement.scanMode = 102;
            scanElement.sessionId = 103;
            scanElement.scanStart = 104;
            scanElement.scanEnd = 105;
            scanElement.scanTimeout = 106;
            // The String marker is matched by reference, not by text.
            scanElement.originalRequestor = FileUtils.getTestString(10);
            scanElement.blindPurpose = 107;
            scanElement.rescanCloud = 108;
            scanElement.serviceNumber = 109;
            scanElement.multiDexScanOn = 110;

            try {
                // getDeclaredFields includes private fields, which is why setAccessible must come
                // before get.
                for (Field field : ScanRequest2.class.getDeclaredFields()) {
                    field.setAccessible(true);
                    // Field.get boxes primitives: an int field holding 100 comes back as Integer
                    // 100, and a boolean as Boolean.
                    Object value = field.get(scanElement);
                    if (value == scanElement.context) {
                        registerSymbol(1, field.getName());
                    } else if (Integer.valueOf(scanElement.scanScope).equals(value)) {
                        registerSymbol(2, field.getName());
                    } else if (Boolean.valueOf(scanElement.rScan).equals(value)) {
                        registerSymbol(3, field.getName());
                    } else if (Integer.valueOf(scanElement.multiDexScanOn).equals(value)) {
                        registerSymbol(245, field.getName());
                    } else if (Integer.valueOf(scanElement.cloudScanType).equals(value)) {
                        registerSymbol(4, field.getName());
                    } else if (value == scanElement.handler) {
                        registerSymbol(5, field.getName());
                    } else if (Boolean.valueOf(scanElement.cloudExtraOn).equals(value)) {
                        registerSymbol(6, field.getName());
                    } else if (Integer.valueOf(scanElement.scanMode).equals(value)) {
                        registerSymbol(148, field.getName());
                    } else if (Integer.valueOf(scanElement.sessionId).equals(value)) {
                        registerSymbol(178, field.getName());
                    } else if (Integer.valueOf(scanElement.scanStart).equals(value)) {
                        registerSymbol(183, field.getName());
                    } else if (Integer.valueOf(scanElement.scanEnd).equals(value)) {
                        registerSymbol(184, field.getName());
                    } else if (Integer.valueOf(scanElement.scanTimeout).equals(value)) {
                        registerSymbol(228, field.getName());
                    } else if (value == scanElement.originalRequestor) {
                        registerSymbol(189, field.getName());
                    } else if (Integer.valueOf(scanElement.blindPurpose).equals(value)) {
                        registerSymbol(197, field.getName());
                    } else if (Integer.valueOf(scanElement.rescanCloud).equals(value)) {
                        registerSymbol(223, field.getName());
                    } else if (Integer.valueOf(scanElement.serviceNumber).equals(value)) {
                        registerSymbol(229, field.getName());
                    } else if (Integer.valueOf(scanElement.multiDexScanOn).equals(value)) {
                        registerSymbol(245, field.getName());
                    }
                }
            } catch (Throwable e) {
                // Any failure in the loop, including IllegalStateException or
                // IllegalArgumentException from registerSymbol, surfaces as InstantiationException
                // carrying the original text; names registered before the failure stay in ST.n.
                throw new InstantiationException(
                        "Cannot get symbol of ScanElement, " + e.toString());
            }
        }

        // ScanRequest
        {
            registerSymbol(7, ScanRequest.class.getName());
            // Same value-matching scheme for the list request, with int markers 100 to 103 kept
            // distinct from one another.
            ScanRequest listScanElement = new ScanRequest();
            listScanElement.applicationScope = 100;
            listScanElement.targetPath = FileUtils.getTestString(10);
            // EngineFdCallback does not override equals, so the equals test below matches only the
            // field holding this exact instance.
            listScanElement.mdtiObserver = new EngineFdCallback();
            // An empty array still works as a marker because array equals compares references, not
            // contents.
            listScanElement.targetUris = new Uri[0];
            listScanElement.uriFilter = new urifilter.ScanHandler();
            listScanElement.mdtiOption = 101;
            listScanElement.scanMalware = 102;
            listScanElement.mdtiScanDownDir = 103;

            try {
                for (Field field : ScanRequest.class.getDeclaredFields()) {
                    field.setAccessible(true);
                    Object value = field.get(listScanElement);
                    if (Integer.valueOf(listScanElement.applicationScope).equals(value)) {
                        registerSymbol(8, field.getName());
                    } else if (value == listScanElement.targetPath) {
                        registerSymbol(9, field.getName());
                    } else if (listScanElement.mdtiObserver.equals(value)) {
                        registerSymbol(150, field.getName());
                    } else if (listScanElement.targetUris.equals(value)) {
                        registerSymbol(151, field.getName());
                    } else if (listScanElement.uriFilter.equals(value)) {
                        registerSymbol(147, field.getName());
                    } else if (Integer.valueOf(listScanElement.mdtiOption).equals(value)) {
                        registerSymbol(160, field.getName());
                    } else if (Integer.valueOf(listScanElement.scanMalware).equals(value)) {
                        registerSymbol(161, field.getName());
                    } else if (Integer.valueOf(listScanElement.mdtiScanDownDir).equals(value)) {
                        registerSymbol(190, field.getName());
                    }
                }
            } catch (Throwable e) {
                throw new InstantiationException(
                        "Cannot get symbol of ListScanElement, " + e.toString());
            }
        }

        // ScanTarget
        {
            registerSymbol(10, ScanTarget.class.getName());
            // path and uri are distinct objects matched by reference; installed boxes to
            // Boolean.FALSE and fd to Integer 1, which never equal each other because the box
            // types differ.
            ScanTarget singleScanElement = new ScanTarget();
            singleScanElement.path = FileUtils.getTestString(10);
            singleScanElement.uri = Uri.parse(FileUtils.getTestString(11));
            singleScanElement.installed = false;
            singleScanElement.fd = 1;

            try {
                for (Field field : ScanTarget.class.getDeclaredFields()) {
                    field.setAccessible(true);
                    Object value = field.get(singleScanElement);
                    if (value == singleScanElement.path) {
                        registerSymbol(11, field.getName());
                    } else if (value == singleScanElement.uri) {
                        registerSymbol(12, field.getName());
                    } else if (Boolean.valueOf(singleScanElement.installed).equals(value)) {
                        registerSymbol(13, field.getName());
                    } else if (Integer.valueOf(singleScanElement.fd).equals(value)) {
                        registerSymbol(153, field.getName());
                    }
                }
            } catch (Throwable e) {
                throw new InstantiationException(
                        "Cannot get symbol of SingleScanElement, " + e.toString());
            }
        }

        // ListScanResult
        {
            registerSymbol(14, ListScanResult.class.getName());
            ArrayList<DetectedItem> detectedItems = new ArrayList<>();
            // The list contents do not affect matching; threats is compared by reference below.
            detectedItems.add(new DetectedItem());

            ListScanResult listScanResult = new ListScanResult();
            listScanResult.threats = detectedItems;
            listScanResult.totalCount = 100;
            listScanResult.completedCount = 101;
            listScanResult.detectedCount = 102;
            listScanResult.mdtiDetectCount = 103;
            // Counts use markers 100 to 104, none shared, so each count field maps to one index.
            listScanResult.mdtiReportCount = 104;

            ArrayList<MalwareAppInfo> appInfos = new ArrayList<>();
            appInfos.add(
                    new MalwareAppInfo());
            listScanResult.appInfos = appInfos;

            try {
                for (Field field : ListScanResult.class.getDeclaredFields()) {
                    field.setAccessible(true);
                    Object value = field.get(listScanResult);
                    // The two lists are matched with == rather than List.equals, so even lists
                    // with equal contents are told apart.
                    if (value == listScanResult.threats) {
                        registerSymbol(18, field.getName());
                    } else if (Integer.valueOf(listScanResult.totalCount).equals(value)) {
                        registerSymbol(15, field.getName());
                    } else if (Integer.valueOf(listScanResult.completedCount).equals(value)) {
                        registerSymbol(16, field.getName());
                    } else if (Integer.valueOf(listScanResult.detectedCount).equals(value)) {
                        registerSymbol(17, field.getName());
                    } else if (Integer.valueOf(listScanResult.mdtiDetectCount).equals(value)) {
                        registerSymbol(162, field.getName());
                    } else if (Integer.valueOf(listScanResult.mdtiReportCount).equals(value)) {
                        registerSymbol(163, field.getName());
                    } else if (value == listScanResult.appInfos) {
                        registerSymbol(164, field.getName());
                    }
                }
            } catch (Throwable e) {
                throw new InstantiationException(
                        "Cannot get symbol of ListScanResult, " + e.toString());
            }
        }

        // DetectedItem
        {
            registerSymbol(19, DetectedItem.class.getName());
            // Markers here mix int and long fields, and the test type matters as well as the
            // number.
            DetectedItem malwareInfo = new DetectedItem();
            malwareInfo.id = 100;
            malwareInfo.name = FileUtils.getTestString(10);
            malwareInfo.timestamp = 101;
            malwareInfo.priority = 102;
            malwareInfo.threatLevel = 103;
            malwareInfo.category = 104;
            malwareInfo.description = FileUtils.getTestString(11);
            malwareInfo.signature = FileUtils.getTestString(12);
            malwareInfo.flags = 105;
            malwareInfo.status = 106;
            malwareInfo.checksum = FileUtils.getTestString(13);
            malwareInfo.fileSize = 107;
            malwareInfo.sourceType = 108;
            malwareInfo.sourceName = FileUtils.getTestString(14);
            malwareInfo.modifiedTime = 110;
            malwareInfo.extra = FileUtils.getTestString(15);

            try {
                for (Field field : DetectedItem.class.getDeclaredFields()) {
                    field.setAccessible(true);
                    Object value = field.get(malwareInfo);
                    if (Integer.valueOf(malwareInfo.id).equals(value)) {
                        registerSymbol(20, field.getName());
                    } else if (value == malwareInfo.name) {
                        registerSymbol(21, field.getName());
                    } else if (Long.valueOf(malwareInfo.timestamp).equals(value)) {
                        registerSymbol(22, field.getName());
                    } else if (Integer.valueOf(malwareInfo.priority).equals(value)) {
                        registerSymbol(23, field.getName());
                    } else if (Integer.valueOf(malwareInfo.threatLevel).equals(value)) {
                        registerSymbol(24, field.getName());
                    } else if (Integer.valueOf(malwareInfo.category).equals(value)) {
                        registerSymbol(25, field.getName());
                    } else if (value == malwareInfo.description) {
                        registerSymbol(26, field.getName());
                    } else if (value == malwareInfo.signature) {
                        registerSymbol(27, field.getName());
                    } else if (Integer.valueOf(malwareInfo.flags).equals(value)) {
                        registerSymbol(28, field.getName());
                    } else if (Integer.valueOf(malwareInfo.status).equals(value)) {
                        registerSymbol(29, field.getName());
                    } else if (value == malwareInfo.checksum) {
                        registerSymbol(249, field.getName());
                    } else if (Long.valueOf(malwareInfo.fileSize).equals(value)) {
                        registerSymbol(250, field.getName());
                    } else if (Integer.valueOf(malwareInfo.sourceType).equals(value)) {
                        registerSymbol(251, field.getName());
                    } else if (String.valueOf(malwareInfo.sourceName).equals(value)) {
                        registerSymbol(252, field.getName());
                    } else if (Long.valueOf(malwareInfo.modifiedTime).equals(value)) {
                        registerSymbol(253, field.getName());
                    } else if (String.valueOf(malwareInfo.extra).equals(value)) {
                        registerSymbol(254, field.getName());
                    }
                }
            } catch (Throwable e) {
                // As above, failures are wrapped with the original text, and earlier registrations
                // remain.
                throw new InstantiationException(
                        "Cannot get symbol of MalwareInfo, " + e.toString());
            }
        }

        // ScanItem
        {
            registerSymbol(30, ScanItem.class.getName());
            registerSymbol(31, ScanItem.ScanItemBuilder.class.getName());
            // This anonymous subclass gives each overridden builder method an Index annotation, so
            // the loop below can pair the method's runtime name with its index. The bodies do
            // nothing, and build returns null.
            ScanItem.ScanItemBuilder builder = new ScanItem.ScanItemBuilder() {
                @NumericConstants.Index(index = 37)
                @Override
                public ScanItem build() {
                    return null;
                }

                @NumericConstants.Index(index = 32)
                @Override
                public ScanItem.ScanItemBuilder setPath(String s) {
                    return this;
                }

                @NumericConstants.Index(index = 34)
                @Override
                public ScanItem.ScanItemBuilder setFileType(int i) {
                    return this;
                }

                @NumericConstants.Index(index = 35)
                @Override
                public ScanItem.ScanItemBuilder setScanResult(int i) {
                    return this;
                }

                @NumericConstants.Index(index = 33)
                @Override
                public ScanItem.ScanItemBuilder setDepth(int i) {
                    return this;
                }

                @NumericConstants.Index(index = 36)
                @Override
                public ScanItem.ScanItemBuilder setTaskResult(int i) {
                    return this;
                }
            };
            // Each override is invoked once with arbitrary arguments; the returned builder and
            // build's null result are ignored.
            builder.setPath(FileUtils.getTestString(10));
            builder.setFileType(100);
            builder.setScanResult(101);
            builder.setDepth(102);
            builder.setTaskResult(103);

            builder.build();

            // Methods of the builder above
            for (Method method : builder.getClass().getDeclaredMethods()) {
                method.setAccessible(true);
                // getDeclaredMethods on the anonymous class sees only the overrides declared here,
                // and methods without the annotation are skipped.
                NumericConstants.Index annotation = method.getAnnotation(NumericConstants.Index.class);
                if (annotation != null) {
                    // This loop has no try, so a duplicate index throws IllegalArgumentException
                    // directly to the caller.
                    registerSymbol(annotation.index(), method.getName());
                }
            }
        }

        // SendingFileProperties
        {
            registerSymbol(38, SendingFileProperties.class
                    .getName());
            // Two markers: a reference-matched String and the int 100.
            SendingFileProperties sendingFileProperties = new SendingFileProperties();
            sendingFileProperties.filePath = FileUtils.getTestString(10);
            sendingFileProperties.fileType = 100;

            try {
                for (Field field : SendingFileProperties.class.getDeclaredFields()) {
                    field.setAccessible(true);
                    Object value =
                            field.get(sendingFileProperties);
                    if (value == sendingFileProperties.filePath) {
                        registerSymbol(39, field.getName());
                    } else if (Integer.valueOf(sendingFileProperties.fileType).equals(value)) {
                        registerSymbol(40, field.getName());
                    }
                }
            } catch (Throwable e) {
                throw new InstantiationException(
                        "Cannot get symbol of SendingFileProperties, " + e.toString());
            }
        }
        // ScanHandler
        {
            registerSymbol(142, urifilter.ScanHandler.class.getName());
            // Same annotation pattern as the builder, for indexes 143 to 146; the overrides ignore
            // their arguments.
            urifilter.ScanHandler scanHandler = new urifilter.ScanHandler() {

                @Override
                @NumericConstants.Index(index = 143)
                public int prepare(@NonNull Uri uri, @NonNull urifilter.StateCallback listener) {
                    return 0;
                }

                @NumericConstants.Index(index = 146)
                @Override
                public long getSize(Uri uri) {
                    return 0;
                }

                @NumericConstants.Index(index = 145)
                @Override
                public void start() {

                }

                @NumericConstants.Index(index = 144)
                @Override
                public void stop() {

                }
            };

            // prepare gets a fixed Uri and a callback that returns 0; the override ignores both
            // and returns 0.
            scanHandler.prepare(Uri.parse("/sdcard"), new urifilter.StateCallback() {
                @Override
                public int onState(int state, Object target) {
                    return 0;
                }
            });
            // Passing null is harmless here because the override returns 0 without reading the
            // Uri.
            scanHandler.getSize(null);
            scanHandler.start();
            scanHandler.stop();

            // Methods of the handler above
            for (Method method : scanHandler.getClass().getDeclaredMethods()) {
                method.setAccessible(true);
                NumericConstants.Index annotation = method.getAnnotation(NumericConstants.Index.class);
                if (annotation != null) {
                    registerSymbol(annotation.index(), method.getName());
                }
            }
        }

        // EngineFdCallback
        {
            // Only the class names of these two types are recorded; none of their members are
            // scanned.
            registerSymbol(149, EngineFdCallback.class.getName());
        }
        // StateCallback
        {
            registerSymbol(152, urifilter.StateCallback.class.getName());
        }

        // DetectedHashRegistry
        {
            registerSymbol(157, DetectedHashRegistry.class.getName());
            // add and clear are each invoked once, with a sample key and value, before the class's
            // methods are scanned.
            DetectedHashRegistry.add(1L, FileUtils.getTestString(10));
            DetectedHashRegistry.clear();
        }

        // DetectedHashRegistry
        for (Method method : DetectedHashRegistry.class.getDeclaredMethods()) {
            method.setAccessible(true);
            // This loop scans DetectedHashRegistry's own declared methods, so only methods
            // annotated in that class are registered.
            NumericConstants.Index annotation = method.getAnnotation(NumericConstants.Index.class);
            if (annotation != null) {
                registerSymbol(annotation.index(), method.getName());
            }
        }

        // ThreatAppInfo
        {
            registerSymbol(165, MalwareAppInfo.class.getName());
            // Ints and longs may reuse a number without clashing, because Integer and Long never
            // equal each other. For example, Integer 104 does not equal Long 104.
            MalwareAppInfo threatAppInfo = new MalwareAppInfo();
            threatAppInfo.packageName = FileUtils.getTestString(5);
            threatAppInfo.category = 100;
            threatAppInfo.versionCode = 101;
            threatAppInfo.installer = FileUtils.getTestString(6);
            threatAppInfo.detectType = 102;

            int[] permissionList = new int[1];
            permissionList[0] = 103;
            // permissionList is matched by array reference, so its element 103 cannot collide with
            // appType, which is also 103 but boxes to an Integer.
            threatAppInfo.permissionList = permissionList;
            threatAppInfo.appType = 103;
            threatAppInfo.apkPath = FileUtils.getTestString(7);
            threatAppInfo.certHash = 104;
            threatAppInfo.severity = 105;
            threatAppInfo.certSha1 = FileUtils.getTestString(8);
            threatAppInfo.certSha256 = FileUtils.getTestString(9);
            threatAppInfo.lastUpdateTime = 106;
            threatAppInfo.firstInstallTime = 107;
            threatAppInfo.label = FileUtils.getTestString(10);
            threatAppInfo.ruleId = 108;
            threatAppInfo.digest = 109;
            threatAppInfo.detectedTime = 110;
            threatAppInfo.note = FileUtils.getTestString(11);

            try {
                for (Field field : MalwareAppInfo.class.getDeclaredFields()) {
                    field.setAccessible(true);
                    // Branch order decides ties: the first test that matches a field's value wins,
                    // and later tests are not tried for that field.
                    Object value = field.get(threatAppInfo);
                    if (value == threatAppInfo.packageName) {
                        registerSymbol(166, field.getName());
                    } else if (Integer.valueOf(threatAppInfo.category).equals(value)) {
                        registerSymbol(167, field.getName());
                    } else if (Integer.valueOf(threatAppInfo.versionCode).equals(value)) {
                        registerSymbol(168, field.getName());
                    } else if (value == threatAppInfo.installer) {
                        registerSymbol(169, field.getName());
                    } else if (Integer.valueOf(threatAppInfo.detectType).equals(value)) {
                        registerSymbol(170, field.getName());
                    } else if (value == threatAppInfo.permissionList) {
                        registerSymbol(171, field.getName());
                    } else if (Integer.valueOf(threatAppInfo.appType).equals(value)) {
                        registerSymbol(172, field.getName());
                    } else if (value == threatAppInfo.apkPath) {
                        registerSymbol(173, field.getName());
                    } else if (Long.valueOf(threatAppInfo.certHash).equals(value)) {
                        // Each Long test matches only when the field's boxed value is a Long. An
                        // int field with the same number would box to Integer and fall through.
                        registerSymbol(179, field.getName());
                    } else if (Long.valueOf(threatAppInfo.digest).equals(value)) {
                        registerSymbol(239, field.getName());
                    } else if (Integer.valueOf(threatAppInfo.severity).equals(value)) {
                        registerSymbol(180, field.getName());
                    } else if (value == threatAppInfo.certSha1) {
                        registerSymbol(191, field.getName());
                    } else if (value == threatAppInfo.certSha256) {
                        registerSymbol(192, field.getName());
                    } else if (Long.valueOf(threatAppInfo.lastUpdateTime).equals(value)) {
                        registerSymbol(221, field.getName());
                    } else if (Long.valueOf(threatAppInfo.firstInstallTime).equals(value)) {
                        registerSymbol(222, field.getName());
                    } else if (value == threatAppInfo.label) {
                        registerSymbol(224, field.getName());
                    } else if (Long.valueOf(threatAppInfo.ruleId).equals(value)) {
                        registerSymbol(230, field.getName());
                    } else if (Long.valueOf(threatAppInfo.detectedTime).equals(value)) {
                        registerSymbol(244, field.getName());
                    } else if (value == threatAppInfo.note) {
                        registerSymbol(255, field.getName());
                    }
                }
            } catch (Throwable e) {
                // Failures are wrapped the same way as for the earlier classes.
                throw new InstantiationException(
                        "Cannot get symbol of ThreatAppInfo, " + e.toString());
            }
        }
    }

    /**
     * Stores value at ST.n[index]. The null check comes first so the slot lookup cannot throw
     * NullPointerException. An index past the array's end throws ArrayIndexOutOfBoundsException.
     */
    private static void registerSymbol(int index, String value) {
        String[] symbols = ST.n;

        if (symbols == null) {
            throw new IllegalStateException("ST.n was not created ");
        }

        // A non-null slot means a repeat registration. For example, a second run of
        // registerSymbols on the same table fails at index 0.
        if (symbols[index] != null) {
            throw new IllegalArgumentException(
                    "Symbol Index [" + index + "] " + value + " is already used.");
        }

        symbols[index] = value;
    }
}
