/*
 * Each test instance gets a loopback echo server. startServer configures an SSH server with a new
 * EdDSA host key and a password user but leaves it inactive, so each test chooses whether client
 * forwarding is allowed before forward activates it. forward waits for the listening callback to
 * report the server port, opens a local forwarding session whose first tunnel points at the echo
 * server, then polls until the tunnel has a bound local port. The callbacks are found by method
 * name through the event objects and store values in volatile fields that the test thread polls.
 * The key callback accepts every host key.
 */
package obnorix.SSH.Client;

import static org.junit.Assert.assertEquals;

import app.crypto.support.DestructibleObject;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.SSH.SBSSHKeyStorage;
import obnorix.SSH.TElSSHKey;
import obnorix.SSH.TElSSHMemoryKeyStorage;
import obnorix.SSH.TSSHKeyValidateEvent;
import obnorix.SSH.Server.TElSimpleSSHServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A local port forward through the library's SSH server to an echo server, and one the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class LocalPortForwardingTest {
    /**
     * JUnit 4 creates a new instance for each test, so each test gets its own echo server through
     * this initialiser.
     */
    private final ServerSocket echo = echoServer();
    private TElSimpleSSHServer server;
    private TElSSHLocalPortForwarding forwarding;
    /**
     * Written by library callbacks and read by the test thread, hence volatile.
     */
    private volatile int port;
    private volatile int connectionError;

    /** Echoes every connection's bytes back until it ends. */
    private static ServerSocket echoServer() {
        try {
            // Port 0 picks a free port; the backlog is 5 and only the loopback address is bound.
            ServerSocket echo = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
            new Thread(() -> {
                // The thread serves one accepted connection and then ends.
                try (Socket s = echo.accept()) {
                    // transferTo copies bytes back until the client's side ends.
                    s.getInputStream().transferTo(s.getOutputStream());
                } catch (Exception e) {
                    // the test has ended
                }
            }).start();
            return echo;
        } catch (Exception e) {
            // The checked exception is wrapped so the method can be used as a field initialiser.
            throw new IllegalStateException(e);
        }
    }

    public void listening(DestructibleObject sender, String address, int boundPort) {
        port = boundPort;
    }

    public void validateKey(DestructibleObject sender, TElSSHKey key, TSBBoolean validate) {
        // Copies true into the caller's out parameter, so every server key is accepted.
        TSBBoolean.assign(true).fpcDeepCopy(validate);
    }

    public void connectionError(DestructibleObject sender, TElSSHForwardedConnection connection, int errorCode) {
        connectionError = errorCode;
    }

    @Before
    public void startServer() throws Exception {
        TElSSHKey hostKey = new TElSSHKey();
        hostKey.generate(SBSSHKeyStorage.ALGORITHM_EDDSA, 256);
        TElSSHMemoryKeyStorage keys = new TElSSHMemoryKeyStorage();
        keys.add(hostKey);
        server = new TElSimpleSSHServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        // The event finds the method by the name "listening" and these parameter types, so
        // renaming the method or changing its signature stops the port from ever being set.
        server.setOnListeningStarted(new TSBTCPServerListeningStartedEvent(this, "listening", new Class[] {DestructibleObject.class, String.class, int.class}));
        server.setKeyStorage(keys);
        server.getUsers().addSSHUser("user", "secret", null);
    }

    @After
    public void stop() throws Exception {
        // The forwarding session is closed before the server is stopped.
        if (forwarding != null) forwarding.close(true);
        server.setActive(false);
        echo.close();
    }

    /** Starts the server and a forward of a free local port to the echo server; gives the local port. */
    private int forward(boolean allowed) throws Exception {
        // The forwarding permission is set before activation, since each test calls forward only
        // once.
        server.setAllowClientForwarding(allowed);
        // listening sets port once the server is bound, and the loop below waits with no timeout.
        server.setActive(true);
        while (port == 0) Thread.sleep(10);
        forwarding = new TElSSHLocalPortForwarding();
        forwarding.setAddress("127.0.0.1");
        forwarding.setPort(port);
        forwarding.setUsername("user");
        forwarding.setPassword("secret");
        forwarding.setOnKeyValidate(new TSSHKeyValidateEvent(this, "validateKey", new Class[] {DestructibleObject.class, TElSSHKey.class, TSBBoolean.class}));
        // The connection-error event is copied into the object that getOnConnectionError returns,
        // not passed to a setter.
        new TSBSSHConnectionErrorEvent(this, "connectionError", new Class[] {DestructibleObject.class, TElSSHForwardedConnection.class, int.class}).fpcDeepCopy(forwarding.getOnConnectionError());
        forwarding.setUseDynamicForwarding(false);
        // The session's first tunnel is set up as a local forward to the echo server's port.
        TElSSHForwardingTunnel tunnel = forwarding.getTunnels(0);
        tunnel.setForwardedHost("127.0.0.1");
        tunnel.setDestHost("127.0.0.1");
        tunnel.setDestPort(echo.getLocalPort());
        // The tunnel's local port is known only after opening; the loop below polls for it with no
        // timeout.
        forwarding.open();
        while (tunnel.getBoundPort() == 0) Thread.sleep(10);
        return tunnel.getBoundPort();
    }

    @Test
    public void bytesGoBothWaysThroughTheForward() throws Exception {
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), forward(true))) {
            // A 10-second read timeout makes a stuck forward fail the test instead of hanging it.
            s.setSoTimeout(10000);
            s.getOutputStream().write("hello through ssh".getBytes());
            // 17 is the length of "hello through ssh".
            byte[] answer = new byte[17];
            InputStream in = s.getInputStream();
            // A read may return fewer bytes than asked, so reading repeats until all 17 have
            // arrived.
            for (int n = 0; n < answer.length; ) n += in.read(answer, n, answer.length - n);
            assertEquals("hello through ssh", new String(answer));
        }
    }

    @Test
    public void aForwardTheServerRefusesEndsTheLocalConnection() throws Exception {
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), forward(false))) {
            s.setSoTimeout(10000);
            // Here -1 means the local connection was closed without any data arriving.
            assertEquals(-1, s.getInputStream().read());
            // By the time the end of stream is seen, the error callback must have recorded code 1.
            assertEquals(1, connectionError);
        }
    }
}
