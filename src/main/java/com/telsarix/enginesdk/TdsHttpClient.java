/*
 * Sends a form-encoded body over HTTPS, trusting only one CA certificate read from a file. The
 * client retries once and enforces an overall deadline. buildRequestBody produces the URL-encoded
 * body. sendRequestWithTimeout runs up to two sendHttpsRequest attempts on a single-thread
 * executor and waits at most taskTimeoutMs. While that wait is pending, cancelTask can interrupt
 * it from another thread through the shared task field. Outcomes are reported as integer codes, 0
 * for success and negative for failure. buildRequestBody is the exception: it rethrows.
 */
package com.telsarix.enginesdk;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

class TdsHttpClient {
    private static final String TAG = "TDSClient";
    private static final int connectTimeoutMs = 30000;
    private static final int readTimeoutMs = 30000;
    /**
     * The whole call, including the retry, must finish within this. It covers the connect and
     * read timeouts of both attempts, so a slow first attempt still leaves room for the retry.
     */
    private static final int taskTimeoutMs = 2 * (connectTimeoutMs + readTimeoutMs);
    /**
     * Future of the in-flight request. sendRequestWithTimeout sets it and clears it in its
     * finally, so cancelTask only has something to cancel while that call is waiting.
     */
    private Future task = null;
    /**
     * Read inside the request task to build the command-history path; this class does not assign
     * it.
     */
    Context context = null;

    /**
     * Makes one request attempt and appends the response text to response. Returns 0 on success,
     * or -15 for a null url, body or response, -4 on socket timeout, -19 on connect failure, -231
     * for a malformed URL and -1 for anything else. certPath is not null-checked here; a null path
     * fails in FileInputStream and maps to -1.
     */
    private int sendHttpsRequest(final String url, final String certPath, String body, StringBuffer response) {
        int nRet = 0;

        if ((url == null) || (body == null) || (response == null)) {
            return -15;
        }

        HttpsURLConnection connection = null;

        try {
            URL tdurl = new URL(url);
            connection = (HttpsURLConnection) tdurl.openConnection();
            if (connection == null) {
                throw new ConnectException("Cannot connect server.");
            }

            // The SSL context is rebuilt from the certificate file on every attempt, so a replaced
            // certificate file is picked up by the next request.
            SSLContext sslContext = createSslContext("Amazon", certPath);
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            // All configuration comes before the body is written, because an HttpsURLConnection
            // rejects request-property changes once it has connected.
            connection.setRequestProperty("content-type",
                    "application/x-www-form-urlencoded");
            SDKLogger.debugLog(TAG, "request: " + body);
            FileUtils.writeRequestBody(connection, body);

            // Get the response
            String resVal = FileUtils.readResponse(connection);
            SDKLogger.debugLog(TAG, "response: " + resVal);
            response.append(resVal);
            SDKLogger.debugLog(TAG, "sendHttpsRequest done.");
        } catch (SocketTimeoutException se) {
            SDKLogger.infoLog(TAG, "sendHttpsRequest error. " + se.toString());
            nRet = -4;
        } catch (ConnectException e) {
            SDKLogger.infoLog(TAG, "sendHttpsRequest error. " + e.toString());
            nRet = -19;
        } catch (MalformedURLException e) {
            SDKLogger.infoLog(TAG, "sendHttpsRequest error. " + e.toString());
            nRet = -231;
        } catch (Throwable t) {
            SDKLogger.infoLog(TAG, "sendHttpsRequest error. " + t.toString());
            nRet = -1;
        } finally {
            // Runs on success and failure alike so each attempt releases its connection.
            if (connection != null)
                connection.disconnect();
        }

        return nRet;
    }

    /**
     * <p>
     * build http request strings
     * </p>
     *
     * @param keys
     *            : key name array
     * @param values
     *            : value string array
     * @return request strings
     */
    String buildRequestBody(String[] keys, String[] values) throws UnsupportedEncodingException {
        // Example: keys {"id","q"} with values {"a b", null} give "id=a+b&q=". URLEncoder turns
        // the space into '+', and a null value leaves the key with nothing after '='.
        StringBuilder builder = new StringBuilder();
        SDKLogger.debugLog(TAG, "buildRequest start.");

        try {
            // Null arrays, arrays of different lengths or empty arrays are rejected; the exception
            // is logged and rethrown by the catch below.
            if ((keys == null) || (values == null) || (keys.length != values.length) || (keys.length == 0)) {
                throw new IllegalArgumentException("Cannot build requests - invalid key or value.");
            }

            for (int ii = 0; ii < keys.length; ii++) {
                builder.append(URLEncoder.encode(keys[ii], "UTF-8"));
                builder.append("=");

                if (values[ii] == null) {
                    builder.append(URLEncoder.encode("", "UTF-8"));
                } else {
                    builder.append(URLEncoder.encode(values[ii], "UTF-8"));
                }

                // '&' goes only between pairs, so the body never ends with a separator.
                if (ii < keys.length - 1) {
                    builder.append("&");
                }
            }
        } catch (Throwable t) {
            SDKLogger.debugLog(TAG, "buildRequest error. " + t.toString());
            // Rethrowing the caught Throwable compiles with only UnsupportedEncodingException
            // declared, because Java's precise rethrow knows the try block can only throw that
            // checked type.
            throw t;
        }

        return builder.toString();
    }

    /**
     * Returns 0 when no request is pending or the cancel succeeded. Returns 2 when Future.cancel
     * refuses, which happens if the task already completed or was cancelled. A successful cancel
     * makes the waiting get throw CancellationException, which sendRequestWithTimeout turns into
     * -100.
     */
    int cancelTask() {
        int nRet = 0;

        if (task != null) {
            if (task.cancel(true) == false) {
                nRet = 2;
            }
        }

        return nRet;
    }

    /**
     * Unlike sendHttpsRequest, this also rejects a null certPath with -15 before any thread is
     * started.
     */
    int sendRequestWithTimeout(final String url, final String certPath, final String body, final StringBuffer response) {
        int nRet = 0;

        if ((url == null) || (certPath == null) || (body == null) || (response == null)) {
            return -15;
        }

        Callable<Integer> callable = new Callable<Integer>() {
            @Override
            public Integer call() {
                int nRet = 0;
                // A command-history entry with code 47 exists for the duration of both attempts
                // and is deleted once they finish.
                CommandHistory.CommandFile crypgen = CommandHistory.createCommand(47, RootCheckEngine.getRcPath(context));

                // Example: a first attempt returning -4 followed by a successful retry yields 0.
                // Only the retry's code is kept.
                nRet = sendHttpsRequest(url, certPath, body, response);
                if (nRet != 0) {
                    // Retry once on failure; the retry's result is returned.
                    nRet = sendHttpsRequest(url, certPath, body, response);
                }

                CommandHistory.deleteCommand(crypgen);
                return nRet;
            }
        };

        ExecutorService service = null;
        try {
            service = Executors.newSingleThreadExecutor();
            task = service.submit(callable);
            // taskTimeoutMs is 2 * (30000 + 30000) = 120000 ms.
            int retVal = (int) task.get(taskTimeoutMs, TimeUnit.MILLISECONDS);
            nRet = retVal;
        } catch (InterruptedException e) {
            nRet = -100;
        } catch (CancellationException ce) {
            nRet = -100;
        } catch (TimeoutException e) {
            nRet = -4;
            e.printStackTrace();
        } catch (Throwable t) {
            SDKLogger.debugLog(TAG, "sendHttpsRequest error. " + t.toString());
            nRet = -1;
        } finally {
            if (service != null) {
                // shutdown() does not interrupt a running task, so an attempt still in progress
                // after a timeout finishes in the background.
                service.shutdown();
            }

            // Cleared so that a later cancelTask finds nothing pending and returns 0.
            task = null;
        }

        return nRet;
    }

    /**
     * Builds a TLS context whose trust store holds only the single X.509 certificate from
     * certPath, stored under alias ca_name. No key managers are passed, so no client certificate
     * is offered. Read and parse errors propagate to the caller, and the stream is closed either
     * way.
     */
    private SSLContext createSslContext(String ca_name, String certPath) throws CertificateException,
            NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException {
        SSLContext sslContext = null;
        InputStream inputStream = null;

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            inputStream = new BufferedInputStream(new FileInputStream(certPath));
            Certificate ca = cf.generateCertificate(inputStream);

            // Create a KeyStore containing our trusted CAs
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store, which must happen before an entry can
            // be set.
            ks.load(null, null);
            ks.setCertificateEntry(ca_name, ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            TrustManagerFactory kmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            kmf.init(ks);

            // Create an SSLContext that uses our TrustManager
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, kmf.getTrustManagers(), null);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }

        return sslContext;
    }
}
