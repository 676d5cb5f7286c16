// Stand-in for the terminal device: NOT library code. The program that listens on a loopback port
// and plays one terminal (see Terminal for its state and settings).
package com.alnolix.stubs;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the terminal device: binds 127.0.0.1 on the setting "standin.port" (0 or absent = a
 * free port) and serves the connections one after the other on a daemon thread, each over the link
 * named by "standin.link": "ldp" (default, {@link LdpLink}), "apw" ({@link ApwLink}) or "ingestore"
 * ({@link IngeStoreLink}). The terminal state lives on across connections; a connection's end
 * closes the terminal's session.
 *
 * <p>Run it with {@code java -Dstandin.port=2000 ... com.alnolix.stubs.TerminalStandIn}: the
 * settings are the system properties.
 */
public class TerminalStandIn implements Closeable {

    private static final Logger logger = Logger.getLogger("stubs.TerminalStandIn");

    private final Terminal terminal;
    private final String link;
    private final ServerSocket server;
    private final Thread thread;
    private volatile Socket current;
    private volatile boolean closed;

    private TerminalStandIn(Properties settings) throws IOException {
        terminal = new Terminal(settings);
        link = settings.getProperty("standin.link", "ldp");
        if (!link.equals("ldp") && !link.equals("apw") && !link.equals("ingestore")) {
            throw new IllegalArgumentException("standin.link must be ldp, apw or ingestore: " + link);
        }
        server = new ServerSocket(Integer.parseInt(settings.getProperty("standin.port", "0")), 50,
                InetAddress.getByName("127.0.0.1"));
        thread = new Thread(new Runnable() {
            public void run() {
                serve();
            }
        }, "terminal-stand-in");
        thread.setDaemon(true);
    }

    public static TerminalStandIn start(Properties settings) throws IOException {
        TerminalStandIn standIn = new TerminalStandIn(settings == null ? new Properties() : settings);
        standIn.thread.start();
        return standIn;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public Terminal getTerminal() {
        return terminal;
    }

    public void close() {
        closed = true;
        try {
            server.close();
            Socket s = current;
            if (s != null) {
                s.close();
            }
        }
        catch (IOException e) {
            logger.log(Level.FINE, "close", e);
        }
    }

    private void serve() {
        while (!closed) {
            try {
                Socket s = server.accept();
                current = s;
                try {
                    s.setTcpNoDelay(true);
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    if (link.equals("apw")) {
                        new ApwLink(terminal, in, out).run();
                    }
                    else if (link.equals("ingestore")) {
                        new IngeStoreLink(terminal, in, out).run();
                    }
                    else {
                        new LdpLink(terminal, in, out).run();
                    }
                }
                finally {
                    terminal.closeSession();
                    current = null;
                    s.close();
                }
            }
            catch (IOException e) {
                if (!closed) {
                    logger.log(Level.INFO, "Link ended: " + e);
                }
            }
            catch (RuntimeException e) {
                logger.log(Level.WARNING, "Stand-in failure", e);
            }
        }
    }

    public static void main(String[] args) {
        Properties settings = new Properties();
        for (String key : System.getProperties().stringPropertyNames()) {
            settings.setProperty(key, System.getProperty(key));
        }
        try {
            TerminalStandIn standIn = start(settings);
            System.out.println("Terminal stand-in (" + standIn.link + ") listening on 127.0.0.1:" + standIn.getPort());
            standIn.thread.join();
        }
        catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }
}
