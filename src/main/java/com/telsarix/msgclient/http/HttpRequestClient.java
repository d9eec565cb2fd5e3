package com.telsarix.msgclient.http;

import android.text.TextUtils;

import com.telsarix.msgclient.AppUtils;
import com.telsarix.msgclient.security.CryptoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 단말과 서버 간의 통신을 위한 HTTP 클라이언트 Java 클래스 <br>
 * HTTP 프로토콜 기반의 GET 또는 POST 통신을 지원한다 <br>
 */
@Deprecated
public class HttpRequestClient {
    private static final String USER_AGENT_HEADER = "User-Agent";
    private static final String CLIENT_HEADER = "client";
    private static final String ADAGREE_HEADER = "adagree";

    /** HTTP 커넥션의 기본 타임아웃 시간 (단위:초) */
    private static final int DEFAULT_TIMEOUT_MS = 10;

    /** HTTP 프로토콜 요청 시에 HTTP 헤더에 포함되는 Client ID 값 */
    private String clientId = null;

    /**
     * 생성자 <br>
     * <p/>
     * Client ID 값을 설정하지 않음 (client 헤더가 전송되지 않는다)
     */
    public HttpRequestClient() {
    }

    /**
     * 생성자 <br>
     * <p/>
     * Client ID 값을 암호화한 후 HEX 문자열로 변환하여 설정함 <br>
     * 변환에 실패하면 Client ID 값은 설정되지 않는다
     *
     * @param id Client ID 값
     */
    public HttpRequestClient(String id) {
        try {
            clientId = AppUtils.toHex(CryptoUtils.encrypt(id));
        } catch (Exception ex) {
            // Any failure leaves clientId null. Every POST method checks for that and then omits
            // the client header.
            clientId = null;
        }
    }


    /**
     * HTTP GET 방식으로 통신을 수행한다 <br>
     * <p/>
     * 참고: 파라미터 url, userAgent 둘 중에 하나라도 비어있거나 readLen, timeoutSec 가 0 인 경우는
     * 오류이므로 null을 반환함 <br>
     * <p/>
     *
     * @param urlBuf     HTTP 프로토콜 기반의 문자열 URL
     * @param userAgent  HTTP 프로토콜의 UserAgent 헤더에 실리는 문자열 값
     * @param readLen    가져올 데이터의 길이
     * @param timeoutSec HTTP 프로토콜의 커넥션 시간 (read, connection timeout 시간 값, 단위:초)
     * @return 가져온 데이터 값 (문자 배열 값, 오류 발생 시는 null 을 반환한다)
     */
    public char[] fetchChars(String urlBuf, String userAgent, int readLen, int timeoutSec) {
        URL url = null;
        HttpURLConnection conn = null;
        BufferedReader in = null;
        InputStream is = null;

        if (urlBuf == null || urlBuf.length() == 0) {
            return null;
        }

        if (userAgent == null || userAgent.length() == 0) {
            return null;
        }

        // Only zero is rejected here. A negative readLen passes and then fails when the array is
        // allocated, which also ends in null. A negative timeoutSec falls back to the default
        // timeout.
        if (readLen == 0 || timeoutSec == 0) {
            return null;
        }

        try {
            url = new URL(urlBuf);
            // A URL whose scheme does not yield an HttpURLConnection fails this cast; the
            // exception is caught and null is returned.
            conn = (HttpURLConnection) url.openConnection();

            if (conn == null) {
                return null;
            }

            if (timeoutSec > 0) {
                // timeoutSec is reused to hold milliseconds, so 5 becomes 5000. Values above about
                // 2,147,483 seconds overflow int and go negative; the setters then throw, and the
                // method returns null.
                timeoutSec = timeoutSec * 1000; // ms
                conn.setReadTimeout(timeoutSec);
                conn.setConnectTimeout(timeoutSec);
            } else {
                // DEFAULT_TIMEOUT_MS holds seconds despite its name, so 10 * 1000 gives a 10,000
                // ms timeout.
                conn.setReadTimeout(DEFAULT_TIMEOUT_MS * 1000);     // ms
                conn.setConnectTimeout(DEFAULT_TIMEOUT_MS * 1000);  // ms
            }

            // The GET request sends only User-Agent; the client and adagree headers are never set
            // here.
            conn.setRequestProperty(USER_AGENT_HEADER, userAgent);
            conn.connect();

            int retCode = conn.getResponseCode();
            // getInputStream would throw for error statuses anyway. A 3xx that is not followed
            // also returns null here.
            if (retCode < 200 || retCode >= 300) {
                conn.disconnect();
                conn = null;
                return null;
            }


            is = conn.getInputStream();
            in = new BufferedReader(new InputStreamReader(is));

            char[] buf = new char[readLen];
            int total = 0;
            int n;
            while (total < readLen && (n = in.read(buf, total, readLen - total)) != -1) {
                total += n;
            }
            if (total < readLen) {
                buf = Arrays.copyOf(buf, total);
            }

            in.close();
            in = null;

            is.close();
            is = null;

            conn.disconnect();
            conn = null;

            return buf;
        } catch (Exception e) {
        } finally {
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                }
            }
        }

        // Reached only after an exception, by which point the finally block has already released
        // the connection and streams.
        return null;
    }

    /**
     * HTTP POST 방식으로 통신을 수행한다 <br>
     * <p/>
     * 서버로부터 받은 HTTP 응답 헤더 Status Code 값을 반환함 <br>
     *
     * @param urlBuf     HTTP 프로토콜 기반의 문자열 URL
     * @param userAgent  HTTP 프로토콜의 UserAgent 헤더에 실리는 문자열 값
     * @param body       OutputStream 에 write 될 문자열 값
     * @param adagree    HTTP 프로토콜의 adagree 헤더에 실리는 문자열 값 (비어있으면 생략)
     * @param timeoutSec HTTP 프로토콜의 커넥션 시간 (read, connection timeout 시간 값, 단위:초)
     * @return 서버의 응답 Status Code 값 (단, 오류 발생 시는 -1 을 반환한다)
     */
    public int postForResponseCode(String urlBuf, String userAgent, String body, String adagree,
                                   int timeoutSec) {
        URL url = null;
        HttpURLConnection conn = null;
        OutputStreamWriter os = null;

        if (urlBuf == null || urlBuf.length() == 0) {
            return -1;
        }

        // A body is required here, unlike postForHeaders, which always sends an empty one.
        // User-Agent is optional for POST, unlike fetchChars.
        if (body == null || body.length() == 0) {
            return -1;
        }

        try {
            url = new URL(urlBuf);
            conn = (HttpURLConnection) url.openConnection();

            if (conn == null) {
                return -1;
            }

            if (timeoutSec > 0) {
                timeoutSec = timeoutSec * 1000; // ms
                conn.setReadTimeout(timeoutSec);
                conn.setConnectTimeout(timeoutSec);
            } else {
                conn.setReadTimeout(DEFAULT_TIMEOUT_MS * 1000);     // ms
                conn.setConnectTimeout(DEFAULT_TIMEOUT_MS * 1000);  // ms
            }

            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("ACCEPT_CHARSET", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            if (userAgent != null && userAgent.length() != 0) {
                conn.setRequestProperty(USER_AGENT_HEADER, userAgent);
            }

            if (clientId != null && clientId.length() != 0) {
                conn.setRequestProperty(CLIENT_HEADER, clientId);
            }

            if (adagree != null && adagree.length() != 0) {
                conn.setRequestProperty(ADAGREE_HEADER, adagree);
            }

            os = new OutputStreamWriter(conn.getOutputStream());

            os.write(body);
            os.flush();
            os.close();
            os = null;

            // Any status, 2xx or not, is returned as-is. -1 comes only from rejected input or a
            // caught exception.
            int retCode = conn.getResponseCode();

            conn.disconnect();
            conn = null;

            return retCode;
        } catch (Exception e) {
        } finally {
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
            if (os != null)
                try {
                    os.close();
                } catch (Exception e) {
                }
        }

        return -1;
    }

    /**
     * HTTP POST 방식으로 통신을 수행한다 <br>
     * <p/>
     * 서버로부터 받은 HTTP 응답 헤더 값을 반환함 <br>
     *
     * @param urlBuf     HTTP 프로토콜 기반의 문자열 URL
     * @param userAgent  HTTP 프로토콜의 UserAgent 헤더에 실리는 문자열 값
     * @param timeoutSec HTTP 프로토콜의 커넥션 시간 (read, connection timeout 시간 값, 단위:초)
     * @return 서버의 응답 헤더 값 (단, 오류 발생 시는 null 을 반환한다)
     */
    public Map<String, List<String>> postForHeaders(String urlBuf, String userAgent,
                                                    int timeoutSec) {
        URL url = null;
        HttpURLConnection conn = null;
        OutputStreamWriter os = null;

        if (TextUtils.isEmpty(urlBuf)) {
            return null;
        }

        try {
            url = new URL(urlBuf);
            conn = (HttpURLConnection) url.openConnection();

            if (conn == null) {
                return null;
            }

            if (timeoutSec > 0) {
                timeoutSec = timeoutSec * 1000; // ms
                conn.setReadTimeout(timeoutSec);
                conn.setConnectTimeout(timeoutSec);
            } else {
                conn.setReadTimeout(DEFAULT_TIMEOUT_MS * 1000);     // ms
                conn.setConnectTimeout(DEFAULT_TIMEOUT_MS * 1000);  // ms
            }

            // With redirects off, a 3xx response is returned itself, so its headers, including
            // Location, reach the caller instead of the target's.
            conn.setInstanceFollowRedirects(false);

            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("ACCEPT_CHARSET", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            if (userAgent != null && userAgent.length() != 0) {
                conn.setRequestProperty(USER_AGENT_HEADER, userAgent);
            }

            if (clientId != null && clientId.length() != 0) {
                conn.setRequestProperty(CLIENT_HEADER, clientId);
            }

            // 본문 없이 요청을 전송한다
            os = new OutputStreamWriter(conn.getOutputStream());

            os.flush();
            os.close();
            os = null;

            // No status check is made, so error and redirect responses also return their headers.
            // The status line appears under the null key.
            Map<String, List<String>> headers = conn.getHeaderFields();

            conn.disconnect();
            conn = null;

            return headers;
        } catch (Exception e) {
        } finally {
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }

            if (os != null)
                try {
                    os.close();
                } catch (Exception e) {
                }
        }

        return null;
    }

    /**
     * HTTP POST 방식으로 통신을 수행한다 <br>
     * <p/>
     * 서버로부터 받은 HTTP 응답 본문 값을 반환함 (2xx 응답 경우에 한하여 값을 리턴함) <br>
     *
     * @param urlBuf     HTTP 프로토콜 기반의 문자열 URL
     * @param userAgent  HTTP 프로토콜의 UserAgent 헤더에 실리는 문자열 값
     * @param body       OutputStream 에 write 될 문자열 값
     * @param timeoutSec HTTP 프로토콜의 커넥션 시간 (read, connection timeout 시간 값, 단위:초)
     * @return 서버의 응답 본문 값 (단, 오류 발생 시는 null 을 반환한다)
     */
    public String postForText(String urlBuf, String userAgent, String body, int timeoutSec) {
        URL url = null;
        HttpURLConnection conn = null;
        OutputStreamWriter os = null;
        BufferedReader in = null;
        StringBuilder value = new StringBuilder();

        if (urlBuf == null || urlBuf.length() == 0) {
            return null;
        }

        if (body == null || body.length() == 0) {
            return null;
        }

        try {
            url = new URL(urlBuf);
            conn = (HttpURLConnection) url.openConnection();

            if (conn == null) {
                return null;
            }

            if (timeoutSec > 0) {
                timeoutSec = timeoutSec * 1000; // ms
                conn.setReadTimeout(timeoutSec);
                conn.setConnectTimeout(timeoutSec);
            } else {
                conn.setReadTimeout(DEFAULT_TIMEOUT_MS * 1000);     // ms
                conn.setConnectTimeout(DEFAULT_TIMEOUT_MS * 1000);  // ms
            }

            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("ACCEPT_CHARSET", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            if (userAgent != null && userAgent.length() != 0) {
                conn.setRequestProperty(USER_AGENT_HEADER, userAgent);
            }

            if (clientId != null && clientId.length() != 0) {
                conn.setRequestProperty(CLIENT_HEADER, clientId);
            }

            os = new OutputStreamWriter(conn.getOutputStream());

            os.write(body);
            os.flush();
            os.close();
            os = null;

            int retCode = conn.getResponseCode();
            if (retCode < 200 || retCode >= 300) {
                conn.disconnect();
                conn = null;
                return null;
            }

            // This stream is not tracked separately; closing the BufferedReader closes it.
            InputStream is = conn.getInputStream();

            in = new BufferedReader(new InputStreamReader(is));

            String line;
            // readLine drops line terminators, so lines are joined without separators. For
            // example, "a\nb\n" becomes "ab", and the whole text is then trimmed.
            while ((line = in.readLine()) != null) {
                value.append(line);
            }

            in.close();
            in = null;

            conn.disconnect();
            conn = null;

            return value.toString().trim();
        } catch (Exception e) {
        } finally {
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
            if (os != null)
                try {
                    os.close();
                } catch (Exception e) {
                }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                }
            }
        }

        return null;
    }

    /**
     * HTTP POST 방식으로 통신을 수행한다 <br>
     * <p/>
     * 서버로부터 받은 HTTP 응답 본문 값을 반환함 <br>
     *
     * @param urlBuf     HTTP 프로토콜 기반의 문자열 URL
     * @param userAgent  HTTP 프로토콜의 UserAgent 헤더에 실리는 문자열 값
     * @param body       OutputStream 에 write 될 문자열 값
     * @param timeoutSec HTTP 프로토콜의 커넥션 시간 (read, connection timeout 시간 값, 단위:초)
     * @return 서버의 응답 본문 값 (단, 오류 발생 시 또는 응답 Status code 가 2xx 가 아닌
     * 경우에는 null 을 반환한다)
     */
    public byte[] postForBytes(String urlBuf, String userAgent, String body, int timeoutSec) {
        URL url = null;
        HttpURLConnection conn = null;
        OutputStreamWriter os = null;
        byte[] buf = null;
        ByteArrayOutputStream baos = null;
        BufferedInputStream in = null;

        if (urlBuf == null || urlBuf.length() == 0) {
            return null;
        }

        if (body == null || body.length() == 0) {
            return null;
        }

        try {
            url = new URL(urlBuf);
            conn = (HttpURLConnection) url.openConnection();

            if (conn == null) {
                return null;
            }

            if (timeoutSec > 0) {
                timeoutSec = timeoutSec * 1000; // ms
                conn.setReadTimeout(timeoutSec);
                conn.setConnectTimeout(timeoutSec);
            } else {
                conn.setReadTimeout(DEFAULT_TIMEOUT_MS * 1000);     // ms
                conn.setConnectTimeout(DEFAULT_TIMEOUT_MS * 1000);  // ms
            }

            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("ACCEPT_CHARSET", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            if (userAgent != null && userAgent.length() != 0) {
                conn.setRequestProperty(USER_AGENT_HEADER, userAgent);
            }

            if (clientId != null && clientId.length() != 0) {
                conn.setRequestProperty(CLIENT_HEADER, clientId);
            }

            os = new OutputStreamWriter(conn.getOutputStream());

            os.write(body);
            os.flush();
            os.close();
            os = null;

            int retCode = conn.getResponseCode();
            if (retCode < 200 || retCode >= 300) {
                conn.disconnect();
                conn = null;
                return null;
            }

            in = new BufferedInputStream(conn.getInputStream());
            baos = new ByteArrayOutputStream();

            int chBuf;
            // The byte-by-byte loop is served from BufferedInputStream's buffer, not one socket
            // read per byte.
            while ((chBuf = in.read()) != -1) {
                baos.write(chBuf);
            }

            // A 2xx response with an empty body yields a zero-length array, not null.
            buf = baos.toByteArray();

            conn.disconnect();
            conn = null;

            baos.close();
            baos = null;

            in.close();
            in = null;

            return buf;
        } catch (Exception e) {
        } finally {
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
            if (os != null)
                try {
                    os.close();
                } catch (Exception e) {
                }
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception ex) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                }
            }
        }

        return null;
    }
}
