/*
 * Starts a TElKMIPSimpleServer without TLS on a loopback port before each test, backed by a fresh
 * store file, and stops it afterwards. The authentication handler accepts a request only when it
 * carries exactly one password credential for alice with password secret. Tests use a
 * TElKMIPSession to create, read, encrypt with, sign with, verify with and destroy objects,
 * counting the stored objects with refreshObjectList. Other tests edit the store directly through
 * a TElKMIPBuiltInServer, encode Long Integers as TTLV and decode JSON values, and start a server
 * that was never initialised.
 */
package obnorix.KMIP.Client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import obnorix.KMIP.EElKMIPError;
import obnorix.KMIP.TElKMIPJSONEncoder;
import obnorix.KMIP.TElKMIPNode;
import obnorix.KMIP.TElKMIPPasswordCredential;
import obnorix.KMIP.TElKMIPSymmetricKeyObject;
import obnorix.KMIP.TElKMIPTTLVEncoder;
import obnorix.KMIP.Server.TElKMIPBuiltInServer;
import obnorix.KMIP.Server.TElKMIPSimpleServer;
import obnorix.KMIP.Server.TSBKMIPAuthenticationValidateEvent;
import obnorix.KMIP.Server.TSBKMIPOperationAttemptEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's built-in KMIP server (TTLV over TCP on loopback) and its client session: keys made,
 * read, located, used and destroyed on the server; a request without the right credentials fails.
 */
@RunWith(RobolectricTestRunner.class)
public class KMIPLoopbackTest {
    private TElKMIPSimpleServer server;
    /**
     * This file is the server's store; the test that removes a usage mask opens it a second time.
     */
    private File store;

    @Before
    public void startServer() throws Exception {
        server = new TElKMIPSimpleServer();
        server.setUseTLS(false);
        // Creating and then deleting a temp file gives a unique path with no file at it, which
        // initServer then uses for its own store.
        store = File.createTempFile("kmip", ".store");
        store.delete();
        server.initServer(store.getPath(), 1, 3, null);
        server.setOnAuthenticationValidate(new TSBKMIPAuthenticationValidateEvent((sender, id, credentials, valid) -> {
            // A request with no credentials, more than one credential, or a credential for another
            // user or password fails validation.
            TElKMIPPasswordCredential user = credentials.getCount() == 1 ? (TElKMIPPasswordCredential) credentials.getItem(0) : null;
            valid.value = user != null && user.getUsername().equals("alice") && user.getPassword().equals("secret");
        }));
        // start(0) binds a free port, which is then polled for up to 100 times at 20 ms each, so
        // about two seconds, until getBoundPort is no longer 0.
        server.start(0);
        for (int i = 0; i < 100 && server.getBoundPort() == 0; i++)
            Thread.sleep(20);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The password is always secret, so the user name alone decides whether the server accepts the
     * session.
     */
    private TElKMIPSession session(String user) {
        TElKMIPSession session = new TElKMIPSession();
        session.setServerBaseURL("localhost:" + server.getBoundPort());
        session.setUserName(user);
        session.setPassword("secret");
        return session;
    }

    @Test
    public void keysLiveAndWorkOnTheServer() {
        TElKMIPSession session = session("alice");
        // Each one-slot array receives an object id from the call; it starts as "" so the
        // assertion below can see that an id was written.
        String[] aes = {""};
        session.createKey(0x7005, 128, aes);
        assertNotEquals("", aes[0]);
        assertTrue(session.readKey(aes[0], 0x7005, false) instanceof TElKMIPSymmetricKeyObject);
        byte[] plain = "sixteen byte msg".getBytes();
        byte[] sealed = session.encrypt(aes[0], plain);
        // Encryption must change the bytes, and decrypting must give back exactly the original
        // sixteen bytes.
        assertFalse(java.util.Arrays.equals(plain, sealed));
        assertArrayEquals(plain, session.decrypt(aes[0], sealed));

        String[] priv = {""}, pub = {""};
        session.createKeyPair(0x7401, 1024, 0, priv, pub);
        // Three objects are stored: the symmetric key plus the private and public keys of the
        // pair.
        assertEquals(3, session.refreshObjectList(null));
        // signInit returns a correlation value that ties signUpdate and signFinal into one signing
        // operation.
        byte[] correlation = session.signInit(priv[0], 0x7401, 0x7104);
        session.signUpdate(priv[0], plain, correlation);
        byte[] signature = session.signFinal(priv[0], correlation);
        // verify returns 0 for a signature that matches the message and 1 for a different message.
        assertEquals(0, session.verify(pub[0], 0x7401, 0x7104, plain, signature));
        assertEquals(1, session.verify(pub[0], 0x7401, 0x7104, "another message".getBytes(), signature));

        // The key is deactivated before destroyObject, and after that one fewer object is stored,
        // so 2.
        session.deactivateObjectIfActive(aes[0]);
        session.destroyObject(aes[0]);
        assertEquals(2, session.refreshObjectList(null));
        try {
            session.readObject(aes[0]);
            fail("a destroyed key is still served");
        } catch (EElKMIPCryptoProviderError expected) {
        }
    }

    @Test
    public void aVerifyThatGetsNoAnswerDoesNotReportTheEarlierResult() {
        TElKMIPSession session = session("alice");
        String[] priv = {""}, pub = {""};
        session.createKeyPair(0x7401, 1024, 0, priv, pub);
        byte[] plain = "sixteen byte msg".getBytes();
        byte[] correlation = session.signInit(priv[0], 0x7401, 0x7104);
        session.signUpdate(priv[0], plain, correlation);
        byte[] signature = session.signFinal(priv[0], correlation);
        assertEquals(0, session.verify(pub[0], 0x7401, 0x7104, plain, signature));
        // the server is gone: no verdict, not the valid one from before
        server.stop();
        // With the server stopped, verify gets no answer and returns 3, not the 0 from the
        // previous call.
        assertEquals(3, session.verify(pub[0], 0x7401, 0x7104, "another message".getBytes(), signature));
    }

    @Test
    public void unauthenticatedAndRejectedRequestsAreRefused() {
        String[] id = {""};
        try {
            // An empty user name fails the authentication handler, so createKey throws.
            session("").createKey(0x7005, 128, id);
            fail("the server served a request without credentials");
        } catch (EElKMIPCryptoProviderError expected) {
        }
        // the operation-attempt handler rejects by setting its flag; operations it leaves alone run
        server.setOnOperationAttempt(new TSBKMIPOperationAttemptEvent((sender, connection, operation, credentials, reject) ->
                reject.value = operation == 0x14));
        // With the handler set to reject only operation 0x14, create and deactivate still run but
        // destroyObject throws, so the key remains as the only stored object.
        TElKMIPSession session = session("alice");
        session.createKey(0x7005, 128, id);
        session.deactivateObjectIfActive(id[0]);
        try {
            session.destroyObject(id[0]);
            fail("a rejected destroy ran");
        } catch (EElKMIPCryptoProviderError expected) {
        }
        assertEquals(1, session.refreshObjectList(null));
    }

    @Test
    public void aKeyWithoutAUsageMaskIsNotUsed() {
        TElKMIPSession session = session("alice");
        String[] aes = {""};
        session.createKey(0x7005, 128, aes);
        // a stored key that carries no Cryptographic Usage Mask may be used for nothing
        TElKMIPBuiltInServer storage = new TElKMIPBuiltInServer();
        storage.initServer(store.getPath(), 1, 3, null);
        storage.doStartProcess();
        short[] kind = {0};
        // findObject returns the object's index and writes its kind into kind[0], and both are
        // then used to address the attribute.
        int index = storage.findObject(aes[0], kind, new boolean[1]);
        // The usage mask is set to an empty value, so encrypting with this key must fail.
        storage.setAttributeValue(kind[0], index, "Cryptographic Usage Mask", 0, new byte[0]);
        storage.doFinishProcess(0);
        try {
            session.encrypt(aes[0], "sixteen byte msg".getBytes());
            fail("a key without a usage mask encrypted");
        } catch (EElKMIPCryptoProviderError expected) {
        }
    }

    @Test
    public void aLongIntegerIsEncodedWithAllItsBits() {
        // the TTLV example of the KMIP 1.0 specification, section 9.1.2: Long Integer 123456789000000000
        byte[] ttlv = new TElKMIPTTLVEncoder().encode(new TElKMIPNode(new byte[]{0x42, 0x00, 0x20}, 3, 123456789000000000L));
        assertArrayEquals(new byte[]{0x42, 0x00, 0x20, 0x03, 0, 0, 0, 0x08,
                0x01, (byte) 0xB6, (byte) 0x9B, 0x4B, (byte) 0xA5, 0x74, (byte) 0x92, 0x00}, ttlv);
    }

    @Test
    public void longIntegersAndDateTimesPast32BitsComeBackFromJSON() {
        // the KMIP JSON profile writes long integers as numbers or as "0x" and sixteen hex digits,
        // date-times as ISO 8601 or as hex Unix time
        TElKMIPNode node = new TElKMIPNode();
        new TElKMIPJSONEncoder().decode("{\"tag\":\"0x420020\",\"type\":\"LongInteger\",\"value\":\"0x01B69B4BA5749200\"}".getBytes(), node);
        // The hex form 0x01B69B4BA5749200 is the same value as the TTLV example, so it must decode
        // to the full 64-bit number.
        assertEquals(Long.parseLong("01B69B4BA5749200", 16), node.getValueAsInt64());
        new TElKMIPJSONEncoder().decode("{\"tag\":\"0x420020\",\"type\":\"LongInteger\",\"value\":\"4294967296\"}".getBytes(), node);
        // 4294967296 is 2^32, the smallest value that does not fit in 32 unsigned bits.
        assertEquals(Long.parseLong("4294967296"), node.getValueAsInt64());
        new TElKMIPJSONEncoder().decode("{\"tag\":\"0x420001\",\"type\":\"DateTime\",\"value\":\"0x0000000080000000\"}".getBytes(), node);
        // 0x80000000 seconds after the Unix epoch is 2147483648 seconds, one past the largest
        // signed 32-bit value, which is 2038-01-19T03:14:08Z.
        assertEquals(java.time.Instant.parse("2038-01-19T03:14:08Z").toEpochMilli(), node.getValueAsDateTime().getTime());
    }

    @Test(expected = EElKMIPError.class)
    public void anUninitialisedServerDoesNotStart() {
        // start on a server that has no initServer call throws EElKMIPError.
        new TElKMIPSimpleServer().start(0);
    }
}
