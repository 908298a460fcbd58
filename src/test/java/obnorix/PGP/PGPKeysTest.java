package obnorix.PGP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.crypto.support.DestructibleObject;
import java.util.Base64;
import obnorix.Base.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OpenPGP keys, behind the licence gate: a gpg-made RSA key (passphrase "secret") with an encryption subkey. */
@RunWith(RobolectricTestRunner.class)
public class PGPKeysTest {
    static final byte[] GPG_SECRET_KEYRING = Base64.getDecoder().decode(
            "lQIGBGsgWJwBBADgtHt9LbD8bCw/qYqVXE4vdcxYaQvqc7TPx9C49M3JFAEDbXP1lwpNm//xvbDjeciPBKL/MZq+RmdbngZrXXYV" +
            "9T8HiSoRNelyIYgwqABwfB9p6lteDz9w5GuCxcKpf6M+riz2gZYHFtLOUMKmF12Z96fNIZuAvUfTs/TuLJie2QARAQAB/gcDArwM" +
            "jBWEubef/9MHxdDo50nzSJfEGTqVGJz6ILTdZ1r77c5eEycWpGArmSsv6yMftz37BbqG7Kn3k9ei5ttgyK6cERnD5NDV48m3rv1h" +
            "t27Mgt6uNmqCgeJHlUFZESnsuPgpGoHL2zYVJ4KUlXHHnqF0qJ+qMc7ChqQu+E9Fak13/U1Td9mGoI5cy5fExwMDIc/eumUDE6SG" +
            "+P++z+yzub6cegGmg3Zl7U4xSjCD01um765O16uRL4IeTRGjsKzyYgzdMsBVByDFvpPDswGVeLoxGZW/A61ZivqCyRN6+0lj90fk" +
            "ODYHUCLz0XzLZlAnAf7KjIEryERu4YnSUcE0ZgrJAj6rdlHtYfkmfT2zZCCtOpS93/E4YGSBDzPgz3EV0O8LSdizviD24JgF7sWq" +
            "dDNpCtAN1tzae6owcvTeUSs7qD8ynr15tIKc/hVdj0p3C5tdGVAxKdQDBeG5Yx/StqK2euU37MNrrPhymXl1qv5Hmgt3P+u0FFRl" +
            "c3QgPHRAZXhhbXBsZS5vcmc+iM4EEwEKADgWIQS81FeP6WcgJnHVegQ6ETlcmlnzCQUCayBYnAIbLwULCQgHAgYVCgkICwIEFgID" +
            "AQIeAQIXgAAKCRA6ETlcmlnzCR7jA/9JzCECZa6H/3W/Px/KHON3L5MPaT54e+V++sw+3mYErqZ1a/0eenh4TWt4FH2iu12ob576" +
            "kSbV1ebBs3w2ij4g2Z+XrERJ/O8K2M7cBtKFViri71VXYN0fPFL5xlGjIRCH7Q1Cui/fMOzfJ5xpHv2HRg647pOixEWfiZLiTNMI" +
            "VJ0CBgRrIFicAQQAyx+Hv97TDxXZ0m0cBwYnjeDJv3AWhZRLXcHsos6wzovbXmXMIdflHD0Qp5GQ26M8o3XBi0kUyZDn7ehtJcGe" +
            "cDDyN/3wwPaEbHaZc9rJ9kkMQKc56OJjGLumCfQLChjz7NHhAF3aCOYY6e+kcBnO47vX6k2z3XVFEzWFxkjg2I8AEQEAAf4HAwIa" +
            "IjkJ2E1XHv9wOpq1esSpkBshWD1FJzwWLWa7iejwfKsqRO4byIgDLZxPyNpEif95+SfFTray8WYwF7ReUhq3ulFbo+ZW81ctamRX" +
            "olESrg1TPxO5HdWedMMlKU4kya65KHPl3iwNU7GY2YiFv8YjgrWexm0k0UvlAszqOm+pNR4CGs8LzqRcqSiN0NaklvB3nwNjw+A7" +
            "zE8FexJDddHdvKgJvBjAPQbnRvIYnsO8kS1oCG6py2BpVPYqSHKs2qwH9ur4hqPzU8Hit28ECF+isHfFNva3sSwYc2UpeS9p1vpm" +
            "6xFGAm1Bw8hYvF7DURvAxyXzus/LP9U4xXycOdul89wceiz5lCk3lz17RaInNJEzHvIhpK0hS4k+DSCXChj9ps4bPMAbLaMhbfYf" +
            "Rg5Dlkm5CABAwkK/lD0zf7PTaIBYOuwF2wTScw3eChbJa9a2A3dUueq5Hkq1JN9buUyoAKkmIRhfGG6RRBPgkXzxDk2+q/AHiQFr" +
            "BBgBCgAgFiEEvNRXj+lnICZx1XoEOhE5XJpZ8wkFAmsgWJwCGy4AvwkQOhE5XJpZ8wm0IAQZAQoAHRYhBKynasschDYQH+XTsOP9" +
            "/fI6KOB9BQJrIFicAAoJEOP9/fI6KOB9rncEAJr66n5TwP1GmrK2pYVS69t2wapfGIrwFzvMiYVNb+NjRhpiQOfrTto8vWFRt1Uv" +
            "Wiq/H+ghJY/E0PUTVaDGlRMso1pVO8tYLIqiF6eQGIcBQa0uGT7SdzytibxoLOLJBrz5xwrXVJc2hDZGkVNw2xVgkAPTYOWScFoh" +
            "+fQW6S+As2YD/1LBXEKbNC583BuSY+UQptxxf2M0QrK7mm/Kgr1Ag+Kl4FotZ8hIGUcBszVWpiIvCGLDeuithb4md0SPDN4u+c4W" +
            "sDzDZwFLGL0EneE+L6A07Jooqsoa/bjN/E/crgR77EZPg4oQlObr/1jXPHoVForCtsNu1OAt/ZfkAyBhFaFL");

    static TElMemoryStream stream(byte[] data) {
        TElMemoryStream m = new TElMemoryStream();
        m.write(data, 0, data.length);
        m.seek(0, TSBSeekOrigin.soFromBeginning);
        return m;
    }

    static byte[] bytes(TElMemoryStream m) {
        byte[] b = new byte[(int) m.getSize()];
        m.seek(0, TSBSeekOrigin.soFromBeginning);
        m.read(b, 0, b.length);
        return b;
    }

    /** TElPGPKeyring.load(null, secret, true) after its licence check, binary branch of load(). */
    static TElPGPKeyring load(byte[] data) throws Exception {
        TElPGPKeyring k = new TElPGPKeyring();
        k.FActiveStream = stream(data);
        k.setOnRead(new TSBPGPReadEvent(k, "onSelfRead", new Class[] {DestructibleObject.class, DestructibleObject.class, byte[][].class, int.class, int[].class, TSBBoolean.class}));
        k.FProcessor.setOnRead(k.FOnRead);
        k.FProcessor.setAsyncMode(false);
        k.FProcessor.setOnPacket(new TSBPGPPacketEvent(k, "onPacket", new Class[] {DestructibleObject.class, byte.class, TElPGPEntity[].class, TSBBoolean.class}));
        k.FProcessor.process(null, null);
        if (k.FLastPublic != null) k.addPublicKey(k.FLastPublic);
        if (k.FLastSecret != null) k.addSecretKey(k.FLastSecret);
        return k;
    }

    /** TElPGPKeyring.save(null, secret, false) after its licence check. */
    private static byte[] saveSecret(TElPGPKeyring k) throws Exception {
        TElMemoryStream out = new TElMemoryStream();
        k.setOnWrite(new TSBPGPWriteEvent(k, "onSelfWrite", new Class[] {DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));
        k.FActiveStream = out;
        k.saveSecret(false);
        return bytes(out);
    }

    private static TElHashFunction sha256(byte[] data) {
        TElHashFunction[] h = new TElHashFunction[1];
        SBPGPMD.mdInitialize(h, 8);
        h[0].update(data, 0, data.length);
        return h[0];
    }

    @Test
    public void keyGenerationIsRefusedWithoutALicence() {
        assertThrows(RuntimeException.class, () -> new TElPGPSecretKey().generate("secret", 1024, 1, 1024, 1, "Test <t@example.org>", (byte) 4, 0));
    }

    @Test
    public void keyringLoadsAndSavesAGpgKey() throws Exception {
        TElPGPKeyring keyring = load(GPG_SECRET_KEYRING);
        assertEquals(1, keyring.getSecretCount());
        TElPGPSecretKey key = keyring.getSecretKeys(0);
        assertEquals("Test <t@example.org>", key.getPublicKey().getUserID(0).getName());
        assertEquals(1, key.getSubkeyCount());
        TElPGPKeyring reloaded = load(saveSecret(keyring));
        assertArrayEquals(key.keyID(), reloaded.getSecretKeys(0).keyID());
        assertEquals(1, reloaded.getSecretKeys(0).getSubkeyCount());
    }

    @Test
    public void aWrongPassphraseIsRefused() throws Exception {
        TElPGPSecretKey key = load(GPG_SECRET_KEYRING).getSecretKeys(0);
        key.setPassphrase("wrong");
        assertFalse(key.passphraseValid());
        key.setPassphrase("secret");
        assertTrue(key.passphraseValid());
    }

    @Test
    public void signsAndVerifiesAndATamperedMessageFails() throws Exception {
        TElPGPSecretKey key = load(GPG_SECRET_KEYRING).getSecretKeys(0);
        key.setPassphrase("secret");
        TElPGPSignature sig = new TElPGPSignature();
        sig.setHashAlgorithm(8);
        sig.setVersion((byte) 4);
        sig.setCreationTime(SBPGPUtils.utcTime());
        key.sign(sha256("hello\n".getBytes()), sig, 0);
        assertTrue(key.getPublicKey().verify(sha256("hello\n".getBytes()), sig));
        assertFalse(key.getPublicKey().verify(sha256("hellO\n".getBytes()), sig));
    }

    @Test
    public void encryptsToThePublicSubkeyAndDecrypts() throws Exception {
        TElPGPSecretSubkey sub = load(GPG_SECRET_KEYRING).getSecretKeys(0).getSubkey(0);
        sub.setPassphrase("secret");
        byte[] sessionKey = new byte[16];
        SBRandom.sbRndGenerate(sessionKey, 16);
        TSBPGPEncryptedSymmetricKey sealed = sub.getPublicKey().encrypt(sessionKey);
        assertArrayEquals(sessionKey, sub.decrypt(sealed));
    }

    @Test
    public void clearSignedTextVerifiesAndAnEditFails() throws Exception {
        TElPGPKeyring keyring = load(GPG_SECRET_KEYRING);
        keyring.getSecretKeys(0).setPassphrase("secret");
        TElPGPWriter writer = new TElPGPWriter();
        writer.setSigningKeys(keyring);
        writer.setHashAlgorithm(8);
        byte[] text = "hello world\n".getBytes();
        TElMemoryStream out = new TElMemoryStream();
        // clearTextSign(input, out, 0) after its licence check
        writer.FBytesLeft = text.length;
        writer.createStreamSequence(32);
        writer.processStreamSequence(stream(text), out);
        String signed = new String(bytes(out));
        assertTrue(signed.startsWith("-----BEGIN PGP SIGNED MESSAGE-----\r\nHash: SHA256\r\n\r\nhello world\r\n"));

        byte[] armored = signed.substring(signed.indexOf("-----BEGIN PGP SIGNATURE")).getBytes();
        TElMemoryStream packet = new TElMemoryStream();
        new TElPGPDearmoringStream().processStream(stream(armored), packet, armored.length);
        TElPGPSignatureEntity entity = new TElPGPSignatureEntity();
        entity.loadFromStream(stream(bytes(packet)));
        TElPGPSignature sig = new TElPGPSignature(entity);
        TElPGPPublicKey key = keyring.getSecretKeys(0).getPublicKey();
        assertTrue(key.verify(sha256("hello world\r\n".getBytes()), sig));
        assertFalse(key.verify(sha256("hello World\r\n".getBytes()), sig));
    }

    @Test
    public void subkeyBackSignaturesHashThePrimaryKeyFirst() throws Exception {
        TElPGPSecretKey key = load(GPG_SECRET_KEYRING).getSecretKeys(0);
        TElPGPSecretSubkey sub = key.getSubkey(0);
        TElPGPSignature binding = sub.getPublicKey().getSignatures(0);
        TElPGPSignature gpgBack = new TElPGPSignature(((TElPGPEmbeddedSignatureSignatureSubpacket) binding.getExtensionByType(TSBPGPSignatureExtension.seEmbeddedSig, 0)).getSignature());
        assertTrue(sub.getPublicKey().verify(key.getPublicKey(), gpgBack));
        sub.setPassphrase("secret");
        TElPGPSignature back = new TElPGPSignature();
        back.setHashAlgorithm(8);
        back.setCreationTime(SBPGPUtils.utcTime());
        sub.sign(key.getPublicKey(), back, null);
        assertTrue(sub.getPublicKey().verify(key.getPublicKey(), back));
    }
}
