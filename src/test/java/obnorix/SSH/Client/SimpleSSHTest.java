/*
 * Before each test, an SSH server starts on a free loopback port with an EdDSA host key, a
 * password user and a public-key user; setup blocks until the listening callback reports the port.
 * Its command handler answers with the command text and closes with exit status 7. client builds a
 * client for that port whose host key check compares SHA-1 fingerprints with trustedKey, which a
 * test can replace to make the host untrusted. The last three tests call SBSSHClient.trimValueEx
 * on mpint bytes and TElSSHPublicKeyClient.remove with a new key directly, with no server
 * involved.
 */
package obnorix.SSH.Client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import app.crypto.support.DestructibleObject;
import java.math.BigInteger;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.SSH.EElSSHPublicKeyError;
import obnorix.SSH.SBSSHKeyStorage;
import obnorix.SSH.TElSSHKey;
import obnorix.SSH.TElSSHMemoryKeyStorage;
import obnorix.SSH.TElSSHTunnelConnection;
import obnorix.SSH.TSSHKeyValidateEvent;
import obnorix.SSH.Server.TElSimpleSSHServer;
import obnorix.SSH.Server.TSSHOpenCommandEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The library's simple SSH server and client on loopback: logins, a command, refusals. */
@RunWith(RobolectricTestRunner.class)
public class SimpleSSHTest {
    /**
     * A new instance per test means new host and user keys for every test.
     */
    private final TElSSHKey hostKey = key();
    private final TElSSHKey userKey = key();
    /**
     * At first the client trusts exactly the server's host key.
     */
    private TElSSHKey trustedKey = hostKey;
    private TElSimpleSSHServer server;
    private volatile int port;

    private static TElSSHKey key() {
        TElSSHKey key = new TElSSHKey();
        key.generate(SBSSHKeyStorage.ALGORITHM_EDDSA, 256);
        return key;
    }

    private static TElSSHMemoryKeyStorage storage(TElSSHKey key) {
        TElSSHMemoryKeyStorage storage = new TElSSHMemoryKeyStorage();
        storage.add(key);
        return storage;
    }

    /** The server's command handler: answers with the command and ends with exit status 7. */
    public void openCommand(DestructibleObject sender, TElSSHTunnelConnection connection, String command) {
        // For "uname -a" the client gets back "ran uname -a".
        byte[] answer = ("ran " + command).getBytes();
        connection.sendData(answer, 0, answer.length);
        // The 7 passed here is the exit status the password test expects.
        connection.close(7, true);
    }

    /** The client trusts the server's key only when it is the trusted key. */
    /** The server listens on a free port and tells which. */
    public void listening(DestructibleObject sender, String address, int boundPort) {
        port = boundPort;
    }

    public void validateKey(DestructibleObject sender, TElSSHKey key, TSBBoolean validate) {
        // trustedKey is read on each call, so replacing it affects every later connection.
        TSBBoolean.assign(key.getFingerprintSHA1String().equals(trustedKey.getFingerprintSHA1String())).fpcDeepCopy(validate);
    }

    @Before
    public void startServer() throws Exception {
        server = new TElSimpleSSHServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setOnListeningStarted(new TSBTCPServerListeningStartedEvent(this, "listening", new Class[] {DestructibleObject.class, String.class, int.class}));
        server.setKeyStorage(storage(hostKey));
        server.getUsers().addSSHUser("user", "secret", null);
        // This user logs in with userKey, which the key test gives the client through its key
        // storage.
        server.getUsers().addSSHUser("keyuser", "", userKey);
        server.setOnOpenCommand(new TSSHOpenCommandEvent(this, "openCommand", new Class[] {DestructibleObject.class, TElSSHTunnelConnection.class, String.class}));
        // Activation returns before the port is known; the loop below waits for listening, with no
        // timeout.
        server.setActive(true);
        while (port == 0) Thread.sleep(10);
    }

    @After
    public void stopServer() {
        server.setActive(false);
    }

    private TElSimpleSSHClient client(String user) throws Exception {
        TElSimpleSSHClient client = new TElSimpleSSHClient();
        client.setAddress("127.0.0.1");
        client.setPort(port);
        client.setUsername(user);
        client.setOnKeyValidate(new TSSHKeyValidateEvent(this, "validateKey", new Class[] {DestructibleObject.class, TElSSHKey.class, TSBBoolean.class}));
        return client;
    }

    @Test
    public void passwordLoginRunsACommand() throws Exception {
        TElSimpleSSHClient client = client("user");
        client.setPassword("secret");
        // executeCommand returns the bytes the server's command handler sent.
        assertEquals("ran uname -a", new String(client.executeCommand("uname -a")));
        assertEquals(7, client.getExitStatus());
    }

    @Test
    public void publicKeyLoginRunsACommand() throws Exception {
        TElSimpleSSHClient client = client("keyuser");
        // No password is set, so login has only the key storage to go on.
        client.setKeyStorage(storage(userKey));
        assertEquals("ran ls", new String(client.executeCommand("ls")));
    }

    @Test
    public void aWrongPasswordAnUnknownKeyAndAnUntrustedHostAreRefused() throws Exception {
        TElSimpleSSHClient wrongPassword = client("user");
        wrongPassword.setPassword("guess");
        TElSimpleSSHClient unknownKey = client("keyuser");
        // The storage holds a new key that is not registered for keyuser.
        unknownKey.setKeyStorage(storage(key()));
        // Both refusals must raise EElSimpleSSHClientError with error code 10.
        for (TElSimpleSSHClient client : new TElSimpleSSHClient[] {wrongPassword, unknownKey})
            assertEquals(10, assertThrows(EElSimpleSSHClientError.class, () -> client.executeCommand("ls")).getErrorCode());

        // With a new trusted key the server's fingerprint no longer matches, so validateKey
        // rejects the host even though the password is right.
        trustedKey = key();
        TElSimpleSSHClient untrusting = client("user");
        untrusting.setPassword("secret");
        assertThrows(EElSimpleSSHClientError.class, () -> untrusting.executeCommand("ls"));
    }

    /** RFC 4251 section 5 stores the mpint zero as a string of no bytes. */
    @Test
    public void anAllZeroValueTrimsToTheEmptyMpint() {
        byte[][] value = {{0, 0, 0}};
        // trimValueEx replaces value[0] with the trimmed array, which is why the value is wrapped
        // in an outer array.
        SBSSHClient.trimValueEx(value, false, 3);
        assertArrayEquals(new byte[0], value[0]);
    }

    /** A value whose top bit is set keeps one leading zero byte, as BigInteger writes 0x80. */
    @Test
    public void aTrimmedValueWithItsTopBitSetStaysPositive() {
        byte[][] value = {{0, 0, (byte) 0x80}};
        SBSSHClient.trimValueEx(value, false, 3);
        // BigInteger writes 0x80 as {0x00, 0x80}, so one of the two leading zeros must be dropped
        // and one kept.
        assertArrayEquals(BigInteger.valueOf(0x80).toByteArray(), value[0]);
    }

    /** A key that cannot be sent is refused each time, and does not leave the client busy. */
    @Test
    public void removingAnInvalidKeyLeavesThePublicKeyClientFree() {
        TElSSHPublicKeyClient client = new TElSSHPublicKeyClient();
        for (int i = 0; i < 2; i++)
            assertEquals("Invalid public key", assertThrows(EElSSHPublicKeyError.class, () -> client.remove(new TElSSHKey())).getMessage());
    }
}
