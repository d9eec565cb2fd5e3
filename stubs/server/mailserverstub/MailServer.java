package mailserverstub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the SMTP server the engine SDK mails problem reports through (the engine
 * configuration's smtp_server, mmsv.ini), which can't be had. A small SMTP server on loopback with
 * an ephemeral port; tests and the start driver start it and write address() as smtp_server. It
 * takes one session after another, answers each command the SDK sends (HELO, MAIL FROM, RCPT TO,
 * DATA, QUIT) and keeps each mail, its envelope lines and its text, in mails().
 */
public class MailServer {
    private final ServerSocket server;
    private final List<String> mails = new ArrayList<>();

    private MailServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::serve, "smtp-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public static MailServer start() throws IOException {
        return new MailServer();
    }

    /** host:port, the form of mmsv.ini's smtp_server. */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    public List<String> mails() {
        synchronized (mails) {
            return new ArrayList<>(mails);
        }
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                session(s);
            } catch (IOException e) {
                // closed, or the client left mid-session: wait for the next one
            }
        }
    }

    private void session(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = s.getOutputStream();
        // a greeting of two lines, as many servers send
        out.write("220-stand-in SMTP\r\n220 ready\r\n".getBytes(StandardCharsets.US_ASCII));
        StringBuilder mail = new StringBuilder();
        boolean data = false;
        for (String line; (line = in.readLine()) != null; ) {
            String reply;
            if (data) {
                if (!line.equals(".")) {
                    mail.append(line).append('\n');
                    continue;
                }
                data = false;
                synchronized (mails) {
                    mails.add(mail.toString());
                }
                mail.setLength(0);
                reply = "250 queued";
            } else if (line.startsWith("DATA")) {
                data = true;
                reply = "354 go on";
            } else if (line.startsWith("QUIT")) {
                out.write("221 bye\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            } else {
                mail.append(line).append('\n');
                reply = "250 ok";
            }
            out.write((reply + "\r\n").getBytes(StandardCharsets.US_ASCII));
        }
    }
}
