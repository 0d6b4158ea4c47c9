package com.v2.method;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import com.dalsavel.data.ConnectionManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.robolectric.shadows.ShadowLooper;

/**
 * The IM tests' XMPP server: Debian's prosody run with stubs/prosody/prosody.cfg.lua on a free
 * port and a fresh data folder; plain Smack connections to it stand for the other users.
 */
final class Prosody {

    static final String HOST = "127.0.0.1";

    final int port;
    private final File data;
    private final Process process;

    private Prosody(int port, File data, Process process) {
        this.port = port;
        this.data = data;
        this.process = process;
    }

    static Prosody start() throws Exception {
        int port;
        // Port 0 makes the system pick a free port. The socket is closed at once so prosody can
        // bind that port itself.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        File data = Files.createTempDirectory("prosody").toFile();
        ProcessBuilder pb = new ProcessBuilder("prosody", "--config",
                new File("stubs/prosody/prosody.cfg.lua").getAbsolutePath(), "-F");
        pb.environment().put("PROSODY_PORT", String.valueOf(port));
        pb.environment().put("PROSODY_DATA", data.getAbsolutePath());
        // The log goes inside the data folder, so stop() removes it along with the accounts.
        pb.redirectErrorStream(true).redirectOutput(new File(data, "out.txt"));
        Prosody p = new Prosody(port, data, pb.start());
        // Polls every 100 ms for up to 15 s until a TCP connect succeeds. It gives up at once if
        // prosody has already exited, and stop() still removes the data folder.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            try (Socket s = new Socket(HOST, port)) {
                return p;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end || !p.process.isAlive()) {
                    p.stop();
                    throw new IllegalStateException("prosody did not start", e);
                }
                Thread.sleep(100);
            }
        }
    }

    void stop() throws InterruptedException {
        process.destroy();
        // destroy() only asks prosody to end. If it is still running after 5 s it is killed, and
        // the folder is deleted only after that.
        if (!process.waitFor(5, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        delete(data);
    }

    /**
     * Creates the account and logs in as it with a plain Smack connection (presence sent), under
     * the resource the IM library gives every client.
     */
    XMPPConnection peer(String user, String password) throws XMPPException {
        XMPPConnection c = new XMPPConnection(new ConnectionConfiguration(HOST, port));
        c.connect();
        // The account must not exist yet. Each start() gets a fresh data folder, so every user
        // name is free once per server.
        c.getAccountManager().createAccount(user, password);
        c.login(user, password, ConnectionManager.RESOURCE);
        return c;
    }

    /** Polls cond (idling the main looper between tries) until it is true, for at most 15 s. */
    static void await(String what, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /**
     * Deletes the children first, because a directory that still has entries cannot be deleted.
     * listFiles() is null for a plain file, which ends the recursion.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
