package com.telsarix.enginesdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telsarix.enginesdk.av.DetectedItem;
import com.telsarix.enginesdk.av.ListScanResult;
import com.telsarix.enginesdk.av.ScanRequest;
import com.telsarix.enginesdk.av.ScanTarget;
import com.telsarix.enginesdk.exception.PatchRequiredException;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The SDK's front door. initialize fills the native symbol table, loads the configuration and the
 * engines (1 antivirus, 2 root check, 3 updater, whose load checks the licence), and keeps them
 * until unloadAll. restoreAll wipes the engine folder so the next initialize starts clean. It also
 * builds the diagnostic report and mails it (SMTP server from smtp_server=host:port in mmsv.ini).
 */
public class SDKManager {

    private static final String TAG = "SDKManager";
    static final String LIB_ENGINE_MANAGER = "libEngineManager.so";
    private static final String REPORT_DIR = "report";
    private static final String REPORT_ZIP = "report.zip";

    private static volatile SDKManager instance;
    private static boolean symbolsRegistered;

    private final Context context;

    private SDKManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The initialized manager; throws IllegalStateException before initialize. */
    public static SDKManager getInstance() throws IllegalStateException {
        SDKManager m = instance;
        if (m == null) {
            throw new IllegalStateException("SDKManager was not initialized.");
        }
        return m;
    }

    public static void initialize(@NonNull Context context, @NonNull String license)
            throws InstantiationException, SDKVerify.IntegrityException, IOException, PatchRequiredException {
        initializeWithRequest(context, license, null);
    }

    public static void init(@NonNull Context context, @NonNull String license)
            throws InstantiationException, SDKVerify.IntegrityException, IOException, PatchRequiredException {
        initializeWithRequest(context, license, null);
    }

    /**
     * Loads everything in order: symbols, configuration, metadata, error reporting, then the
     * antivirus and root-check engines and last the updater. The updater's licence check throws
     * IllegalArgumentException for a licence it refuses; the engines already loaded stay.
     */
    public static synchronized void initializeWithRequest(@NonNull Context context, @NonNull String license,
                                                         @Nullable SignatureRequest request)
            throws InstantiationException, SDKVerify.IntegrityException, IOException, PatchRequiredException {
        validateContext(context);
        if (license == null || license.isEmpty()) {
            throw new IllegalArgumentException("License cannot be empty.");
        }
        Context app = context.getApplicationContext();
        SignatureRequest.instance = request;
        SDKVerify.engineDir = app.getFilesDir().getAbsolutePath() + EngineBase.ENGINE_PATH;
        new File(SDKVerify.engineDir).mkdirs();
        try {
            registerSymbols();
            MmsvManager.initialize(app);
            DeviceBuild.init(app, license);
            EngineMetadata.init(app, license, 0);
            AHLOHAClient.initialize(license);
            PolicyCache.initialize(app);
            if (instance == null) {
                instance = new SDKManager(app);
            }
            ConnectivityChangeReceiver.register(app);
            AntiVirusEngine.initialize(app);
            RootCheckEngine.initialize(app);
        } catch (JSONException e) {
            throw new InstantiationException("Invalid engine metadata: " + e.getMessage());
        }
        try {
            EngineUpdater.initialize(app, license);
        } catch (JSONException e) {
            throw new InstantiationException("Invalid engine metadata: " + e.getMessage());
        }
    }

    private static void registerSymbols() throws InstantiationException, SDKVerify.IntegrityException, IOException, JSONException {
        if (symbolsRegistered) {
            return;
        }
        ST.n = new String[256];
        SymbolRegistry.registerAll();
        com.telsarix.enginesdk.av.SymbolRegistry.registerSymbols();
        com.telsarix.enginesdk.remotecheck.SymbolRegistry.registerSymbols();
        com.telsarix.enginesdk.up.SymbolChecker.checkSymbols();
        symbolsRegistered = true;
    }

    /** Called once from the symbol registration (symbol 97); nothing to prepare for null. */
    @NumericConstants.Index(index = 97)
    static int prepare(@Nullable Context context) {
        return context == null ? 0 : (validateContext(context) ? 0 : -1);
    }

    static boolean validateContext(Context context) {
        if (context == null || context.getApplicationContext() == null) {
            throw new IllegalArgumentException("Invalid Context.");
        }
        return true;
    }

    /** The engine manager library's version. */
    public static String getEngineVersion() {
        return com.telsarix.enginesdk.av.EngineManagerWrapper.getEngineVersion();
    }

    /** 1 antivirus, 2 root check, 3 updater; null when that engine is not loaded. */
    public EngineBase getEngine(int engineId) {
        switch (engineId) {
            case 1:
                return AntiVirusEngine.getInstance();
            case 2:
                return RootCheckEngine.getInstance();
            case 3:
                try {
                    return EngineUpdater.getInstance();
                } catch (IllegalStateException e) {
                    return null;
                }
            default:
                throw new IllegalArgumentException("Unknown engine " + engineId);
        }
    }

    /** Library name to version: the engine manager and each loaded engine library. */
    public Map<String, String> getLibraryVersions() {
        TreeMap<String, String> map = new TreeMap<>();
        map.put(LIB_ENGINE_MANAGER, getEngineVersion());
        for (int id = 1; id <= 3; id++) {
            Map<String, String> versions = EngineRegistry.getVersionMap(id);
            if (versions != null) {
                for (Map.Entry<String, String> e : versions.entrySet()) {
                    if (e.getKey().endsWith(".so")) {
                        map.put(e.getKey(), e.getValue());
                    }
                }
            }
        }
        return map;
    }

    /**
     * Unloads the updater, the root-check and the antivirus engines on a worker thread and gives
     * the first failure (or 0) to the callback. Returns 1 when started.
     */
    public int unloadAll(@NonNull final ResultCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null");
        }
        return new RequestRunner().runAsync(null, new RequestRunner.Callback() {
            @Override
            public int compute() {
                int result = 0;
                for (int id = 3; id >= 1; id--) {
                    EngineBase engine = getEngine(id);
                    if (engine != null) {
                        int r = engine.unload();
                        if (r < 0 && result == 0) {
                            result = r;
                        }
                    }
                }
                if (result == 0) {
                    synchronized (SDKManager.class) {
                        instance = null;
                    }
                    ConnectivityChangeReceiver.unregister(context);
                }
                return result;
            }

            @Override
            public void onComplete(int result) {
                callback.onResult(result);
            }
        }, null);
    }

    public int unloadEngine(@NonNull ResultCallback callback) {
        return unloadAll(callback);
    }

    /**
     * Deletes the engine folder after a failed load, so initialize copies every engine file
     * again. Refuses (-3) while the engines are loaded. Returns 0, or -1 when files stay.
     */
    public static synchronized int restoreAll(@NonNull Context context) {
        validateContext(context);
        if (instance != null && AntiVirusEngine.getInstance() != null) {
            return -3;
        }
        instance = null;
        File dir = new File(context.getApplicationContext().getFilesDir(), EngineBase.ENGINE_DIR);
        if (dir.exists()) {
            FileUtils.deleteRecursively(dir);
        }
        return dir.exists() ? -1 : 0;
    }

    /** Logs the list scan of a request that asked for reporting. */
    public void handleListScanResult(ScanRequest request, ListScanResult result) {
        logScanResult(request, result);
    }

    public void logScanResult(ScanRequest request, ListScanResult result) {
        SDKLogger.logToFile(logPath(), TAG, "list scan " + request.getScanName() + ": total "
                + result.getTotalCount() + ", detected " + result.getDetectedCount(), true);
    }

    /** Logs and reports (as an event) a detection of a single scan. */
    void reportDetection(ScanTarget target, DetectedItem detected) {
        SDKLogger.logToFile(logPath(), TAG, "detected " + detected.getMalwareName() + " in " + detected.getPath(), true);
        AHLOHAClient.reportEvent(1, 8, detected.getDetectedId());
    }

    private String logPath() {
        return context.getFilesDir().getAbsolutePath() + EngineBase.ENGINE_PATH + EngineBase.LOG_NORMAL_DIR + "sdk.log";
    }

    /**
     * Writes the diagnostic report (installed apps, device commands' output) and zips it with the
     * engine logs. The callback gets 0 or a negative code; the return is 1 when the file was made
     * (as AhnReportHelper reads it), else that negative code.
     */
    public static int makeReportFile(@NonNull Context context, @NonNull Function1<Integer, Unit> callback) {
        int result = buildReport(context.getApplicationContext(), null);
        callback.invoke(result);
        return result < 0 ? result : 1;
    }

    private static int buildReport(Context context, @Nullable ReportData data) {
        File dir = new File(context.getFilesDir(), EngineBase.ENGINE_DIR + REPORT_DIR);
        dir.mkdirs();
        String infoPath = new File(dir, "info.log").getAbsolutePath();
        // The information log is best effort: a command missing on the device cuts it short.
        int info = InfoLogger.collectInformation(context, infoPath);
        if (info < 0) {
            SDKLogger.writeLog(infoPath, TAG, "information log incomplete: " + info, true);
        }
        if (data != null) {
            SDKLogger.writeLog(infoPath, TAG, "title: " + data.getTitle(), true);
            SDKLogger.writeLog(infoPath, TAG, "detect: " + data.getDetectInfo(), true);
            SDKLogger.writeLog(infoPath, TAG, "report: " + data.getReportName(), true);
        }
        AttachmentMaker maker = new AttachmentMaker(context, new File(dir, REPORT_ZIP).getAbsolutePath());
        java.util.ArrayList<String> dirs = new java.util.ArrayList<>();
        dirs.add(dir.getAbsolutePath());
        dirs.add(new File(context.getFilesDir(), EngineBase.ENGINE_DIR + EngineBase.LOG_DIR).getAbsolutePath());
        maker.setBaseDirs(dirs);
        return maker.make() < 0 ? -2 : 0;
    }

    /**
     * Builds the report and mails it to email on a worker thread; the callback gets 0 or a
     * negative code. Returns 1 when started.
     */
    public static int sendReportMail(@NonNull final Context context, @NonNull final String email, final int type,
                                     @NonNull final Function1<Integer, Unit> callback) {
        return new RequestRunner().runAsync(null, new RequestRunner.Callback() {
            @Override
            public int compute() {
                int r = buildReport(context.getApplicationContext(), null);
                if (r < 0) {
                    return r;
                }
                return mail(context.getApplicationContext(), email, "Report " + type, "Diagnostic report");
            }

            @Override
            public void onComplete(int result) {
                callback.invoke(result);
            }
        }, null);
    }

    /** Builds the report with the given title and detection text and mails it; 0 or negative. */
    public static int sendReport(@NonNull Context context, @NonNull ReportData data, int scanMode) {
        Context app = context.getApplicationContext();
        int r = buildReport(app, data);
        if (r < 0) {
            return r;
        }
        MmsvManager mmsv = MmsvManager.getInstance();
        String to = mmsv == null ? null : mmsv.getReportRecipient();
        if (to == null) {
            return -15;
        }
        return mail(app, to, data.getTitle() + " (" + scanMode + ")", data.getDetectInfo());
    }

    /** Minimal SMTP: the report zip as a Base64 attachment. -15 without a server, -1 on failure. */
    private static int mail(Context context, String to, String subject, String text) {
        MmsvManager mmsv = MmsvManager.getInstance();
        String server = mmsv == null ? null : mmsv.getSmtpServer();
        if (server == null || !server.contains(":")) {
            return -15;
        }
        File zip = new File(context.getFilesDir(), EngineBase.ENGINE_DIR + REPORT_DIR + File.separator + REPORT_ZIP);
        String host = server.substring(0, server.lastIndexOf(':'));
        int port = Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
        try (Socket socket = new Socket(host, port)) {
            socket.setSoTimeout(10000);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String from = "report@" + context.getPackageName();
            if (!reply(in, "220")) return -1;
            if (!cmd(in, out, "HELO " + context.getPackageName(), "250")) return -1;
            if (!cmd(in, out, "MAIL FROM:<" + from + ">", "250")) return -1;
            if (!cmd(in, out, "RCPT TO:<" + to + ">", "250")) return -1;
            if (!cmd(in, out, "DATA", "354")) return -1;
            StringBuilder b = new StringBuilder();
            b.append("From: ").append(from).append("\r\nTo: ").append(to).append("\r\nSubject: ").append(subject)
                    .append("\r\nMIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=RPT\r\n\r\n")
                    .append("--RPT\r\nContent-Type: text/plain\r\n\r\n").append(text).append("\r\n");
            if (zip.exists()) {
                byte[] bytes = java.nio.file.Files.readAllBytes(zip.toPath());
                b.append("--RPT\r\nContent-Type: application/zip; name=").append(REPORT_ZIP)
                        .append("\r\nContent-Transfer-Encoding: base64\r\n\r\n")
                        .append(android.util.Base64.encodeToString(bytes, android.util.Base64.CRLF)).append("\r\n");
            }
            b.append("--RPT--\r\n.");
            if (!cmd(in, out, b.toString(), "250")) return -1;
            cmd(in, out, "QUIT", "221");
            return 0;
        } catch (IOException | NumberFormatException e) {
            SDKLogger.log(TAG, "mail failed: " + e);
            return -1;
        }
    }

    private static boolean cmd(InputStream in, OutputStream out, String line, String expect) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        return reply(in, expect);
    }

    /** Reads one reply: a '-' after the code marks a line that more lines of the reply follow. */
    private static boolean reply(InputStream in, String expect) throws IOException {
        StringBuilder b = new StringBuilder();
        do {
            b.setLength(0);
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                b.append((char) c);
            }
        } while (b.length() > 3 && b.charAt(3) == '-');
        return b.toString().startsWith(expect);
    }
}
