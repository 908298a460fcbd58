/*
 * Tests DNSSEC record classes against RFC wire forms. NSEC and NSEC3 record data is read, its type
 * bitmap queried or set, then saved and compared as hex. A DS record built in code is prepared and
 * its whole wire form checked. A resolver is given an RSA zone key and two signed NSEC records and
 * must prove that a name has no A record. withLength and save frame record data as read expects
 * and write it into an exact-size buffer, and addSignedNsec signs each NSEC with the JDK so the
 * library only verifies.
 */
package obnorix.Base;

import static obnorix.Base.CryptoTestSupport.hex;
import static obnorix.Base.CryptoTestSupport.unhex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DNSSEC resource records read from and written to their wire form. */
@RunWith(RobolectricTestRunner.class)
public class DNSRecordTest {
    /** The record data as read takes it: a two-byte length, then the data. */
    private static byte[] withLength(String rdata) {
        // The length prefix is big-endian, high byte first: 300 bytes of data give the prefix
        // bytes 0x01 and 0x2C, and only lengths up to 65535 fit in the two bytes.
        byte[] data = unhex(rdata);
        byte[] b = new byte[data.length + 2];
        b[0] = (byte) (data.length >> 8);
        b[1] = (byte) data.length;
        System.arraycopy(data, 0, b, 2, data.length);
        return b;
    }

    private static String save(TElDNSResourceRecord record) {
        // calcRData sizes the buffer exactly; the one-element arrays are holders that saveRData
        // writes through for the buffer and the advancing offset.
        byte[][] buf = {new byte[record.calcRData()]};
        int[] offset = {0};
        record.saveRData(buf, offset);
        // The offset must end exactly at the computed size, so calcRData and saveRData have to
        // agree on every byte.
        assertEquals(buf[0].length, offset[0]);
        return hex(buf[0]);
    }

    @Test
    public void typeBitmapsOfNsecAndNsec3UseThe32ByteWindowsOfTheRfcs() {
        // RFC 4034 4.3: host.example.com. NSEC host.example.com. A MX RRSIG NSEC TYPE1234
        String nsec = "04686f7374076578616d706c6503636f6d00" + "0006400100000003" + "041b" + "00".repeat(26) + "20";
        // The bitmap is built by the rules of the RFC: types 1, 15, 46 and 47 fall in window 0,
        // the highest being byte 47 / 8 = 5, so that window's length is 6; type 1234 is window
        // 1234 / 256 = 4, bit 210, which is byte 26 at bit 2 from the top, hence 26 zero bytes and
        // then one byte.
        TElDNSNextSecureRecord record = new TElDNSNextSecureRecord();
        record.read(withLength(nsec), new int[] {0});
        for (int type : new int[] {1, 15, 46, 47, 1234})
            assertTrue("type " + type, record.getResourceByCode(type));
        // Saving must give back the input byte for byte, including the window with its run of zero
        // bytes.
        assertEquals(nsec, save(record));

        // NSEC3 1 1 12 aabbccdd with a 20-byte hash, types as written by the same rules (RFC 5155 3.2.1)
        String fixed = "0101000c04aabbccdd14" + "11".repeat(20);
        TElDNSNextSecure3Record nsec3 = new TElDNSNextSecure3Record();
        // The fixed NSEC3 part is read with no bitmap, so the types set afterwards make up the
        // whole bitmap.
        nsec3.read(withLength(fixed), new int[] {0});
        for (int type : new int[] {1, 46, 65, 257})
            nsec3.setResourceByCode(type, true);
        // Type 65 is byte 8 of window 0, which makes that window 9 bytes long, and type 257 is bit
        // 1 of window 1, a one-byte window.
        String written = fixed + "0009400000000002000040" + "010140";
        assertEquals(written, save(nsec3));
        TElDNSNextSecure3Record back = new TElDNSNextSecure3Record();
        back.read(withLength(written), new int[] {0});
        for (int type : new int[] {1, 46, 65, 257})
            assertTrue("type " + type, back.getResourceByCode(type));
        // Type 64 shares byte 8 with type 65 but must stay clear.
        assertFalse(back.getResourceByCode(64));
    }

    @Test
    public void aDelegationSignerMadeInCodeIsWrittenAsTypeDS() {
        // RFC 4034 5.4: dskey.example.com. 86400 IN DS 60485 5 1 2BB183AF5F22588179A53B0A98631FAD1A292118, DS being type 43 (5.1)
        TElDNSDelegationSignerRecord ds = new TElDNSDelegationSignerRecord();
        ds.setResourceClass(1);
        ds.setKeyTag(60485);
        ds.setAlgorithm((byte) 5);
        ds.setDigestType((byte) 1);
        ds.setDigest(unhex("2bb183af5f22588179a53b0a98631fad1a292118"));
        // The test expects getData after prepare to hold the whole record: owner, type, class,
        // TTL, data length and data.
        ds.prepare("dskey.example.com", 86400);
        // Owner labels carry their lengths 5, 7 and 3 and end in a zero byte; TTL 86400 is
        // 0x00015180; the data length 24 is 2 for the key tag, 1 each for algorithm and digest
        // type and 20 for the digest; key tag 60485 is 0xec45.
        assertEquals("05" + "64736b6579" + "07" + "6578616d706c65" + "03" + "636f6d" + "00" + "002b" + "0001" + "00015180" + "0018"
                + "ec45" + "05" + "01" + "2bb183af5f22588179a53b0a98631fad1a292118", hex(ds.getData()));
    }

    /** An NSEC record and its RSA/SHA-256 signature by the zone key of "example", signed with the JDK. */
    private static void addSignedNsec(TElDNSResourceRecordSet set, String owner, String next, PrivateKey zoneKey, int keyTag) throws Exception {
        TElDNSNextSecureRecord nsec = (TElDNSNextSecureRecord) set.add(TSBDNSResourceType.dnsNextSecure);
        nsec.setName(owner);
        nsec.setNextDomainName(next);
        // The NSEC lists only its own type, so its owner has no A record.
        nsec.setResourceByType(TSBDNSResourceType.dnsNextSecure, true);
        TElDNSSignatureRecord sig = (TElDNSSignatureRecord) set.add(TSBDNSResourceType.dnsSignature);
        sig.setName(owner);
        sig.setCoveredType(TSBDNSResourceType.dnsNextSecure);
        sig.setAlgorithm((byte) 8);
        sig.setLabels((byte) SBDNSSECUtils.labelCount(owner));
        sig.setOriginalTTL(3600);
        // An inception an hour back and an expiration an hour ahead keep the signature valid when
        // the resolver checks it at run time.
        sig.setInception(new Date(System.currentTimeMillis() - 3600000));
        sig.setExpiration(new Date(System.currentTimeMillis() + 3600000));
        sig.setKeyTag(keyTag);
        sig.setSigner("example");
        // RFC 4034 3.1.8.1: the RRSIG data without its signature, then the record it covers
        sig.prepare("example", 3600);
        // Both records must be prepared before getData is read, with the NSEC at the TTL given as
        // the signature's original TTL.
        nsec.prepare(owner, 3600);
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(zoneKey);
        signer.update(sig.getData());
        signer.update(nsec.getData());
        // The signature is set only after both updates, so it is never part of the signed bytes.
        sig.setSignature(signer.sign());
    }

    @Test
    public void noDataIsProvenByACoveringAndAWildcardNsec() throws Exception {
        KeyPair pair = X509CertificateTest.rsa();
        // toByteArray gives two's complement, so a modulus whose top bit is set starts with an
        // extra zero byte.
        byte[] modulus = ((RSAPublicKey) pair.getPublic()).getModulus().toByteArray();
        byte[] exponent = ((RSAPublicKey) pair.getPublic()).getPublicExponent().toByteArray();
        // RFC 3110 2: exponent length, exponent, modulus
        byte[] publicKey = new byte[1 + exponent.length + modulus.length - 1];
        // The modulus is copied from index 1 and one byte shorter, which drops that leading zero
        // byte; an exponent of 65537 is 3 bytes, giving a length byte of 3.
        publicKey[0] = (byte) exponent.length;
        System.arraycopy(exponent, 0, publicKey, 1, exponent.length);
        System.arraycopy(modulus, 1, publicKey, 1 + exponent.length, modulus.length - 1);
        TElDNSResolver resolver = new TElDNSResolver();
        resolver.FKeysCache = new TElDNSKeysCache();
        TElDNSPublicKeyRecord key = (TElDNSPublicKeyRecord) resolver.FKeysCache.add(TSBDNSResourceType.dnsPublicKey);
        key.setName("example");
        // Flags 256 mark a zone key and algorithm 8 is RSA/SHA-256, matching the SHA256withRSA
        // signatures made in addSignedNsec.
        key.setFlags(256);
        key.setAlgorithm((byte) 8);
        key.setPublicKey(publicKey);

        // b.example has no A record: a.example's NSEC covers the name, *.example's NSEC lists no A
        TElDNSMessage msg = new TElDNSMessage();
        // a.example to c.example covers b.example in canonical order, and the wildcard record
        // shows *.example has no A record either.
        addSignedNsec(msg.getAuthorities(), "a.example", "c.example", pair.getPrivate(), key.getKeyTag());
        addSignedNsec(msg.getAuthorities(), "*.example", "a.example", pair.getPrivate(), key.getKeyTag());
        // result starts at -1, so the assertion below shows that the call wrote 0.
        int[] result = {-1};
        assertTrue(resolver.verifyNonExistenceOfDataUsingNSEC(null, msg, "b.example", "example", TSBDNSResourceType.dnsIPv4Address, result));
        assertEquals(0, result[0]);
    }
}
