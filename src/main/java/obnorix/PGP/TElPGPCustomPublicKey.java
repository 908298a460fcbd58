/*
 * Represents one OpenPGP public key or subkey as a packet entity (FKey), together with a cached
 * key ID and fingerprint, a trust record and an owned list of signatures, and converts between
 * packet fields and key material objects in both directions. Every signature check follows the
 * same path: a public verify overload checks the signature class, signer ID and version, then
 * builds the preimage. It does this by pointing an entity's OnWrite at writePacketData, so that
 * save() appends the entity's bytes to the shared FPacketData buffer, and it hashes that buffer.
 * It then releases the lock and passes the hash to verify(TElHashFunction, TElPGPSignature), which
 * adds the signature's own fields and trailer and runs the public-key check. encrypt wraps a
 * session key for this key with RSA, ElGamal, or a key agreement followed by an AES key wrap.
 * FLock guards FPacketData, the signature list and the cached material, and key data must be
 * loaded (FReadOnly true) before any verify overload will run.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElAESSymmetricCrypto;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDHPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElEdDSAPublicKeyCrypto;
import obnorix.Base.TElElGamalKeyMaterial;
import obnorix.Base.TElElGamalPublicKeyCrypto;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBEdDSAAlgorithmVariant;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

public class TElPGPCustomPublicKey extends DestructibleObject {
    /**
     * Set by prepareForEncryption: true after an asynchronous preparation and false after a
     * synchronous one. The ElGamal branch of encrypt reads it to decide whether FPreparedKM is
     * freed after a single use or kept for later calls.
     */
    protected boolean FDestroyPreparedKM;
    /**
     * Fingerprint filled by calculateKeyID, and emptied there for key versions it does not handle;
     * assign makes this field refer to the same array as the source key instead of copying it.
     */
    protected byte[] FKeyFP;
    /**
     * Scratch buffer shared by calculateKeyID and every verify path. Each routine resets it to
     * empty, lets entity saves append to it through writePacketData, and then hashes it, so it
     * must only be read or reset while FLock is held.
     */
    byte[] FPacketData;
    /**
     * Mirrors the old-packet flag that setUseOldPackets also pushes into FKey.
     */
    boolean FUseOldPackets;
    /**
     * Always 8 bytes. It is meaningful only after calculateKeyID has set FKeyIDCalculated, and it
     * stays all zero for unknown key versions.
     */
    protected byte[] FKeyID = new byte[8];
    /**
     * Packet entity holding version, timestamp, expiry, algorithm and the public values; owned by
     * this object and freed in Destroy.
     */
    protected TElPGPPublicKeyEntity FKey = new TElPGPPublicKeyEntity();
    /**
     * Holds TElPGPSignature objects created by addSignature; Destroy and clearSignatures free each
     * entry before dropping the list.
     */
    protected ArrayList FSignatures = new ArrayList();
    protected TElPGPTrust FTrust = new TElPGPTrust();
    /**
     * Cache flag for FKeyID and FKeyFP. keyID() and keyFP() recompute only while it is false, and
     * calculateKeyID leaves it false for unknown versions, so those versions are recomputed on
     * every call.
     */
    protected boolean FKeyIDCalculated = false;
    /**
     * Every verify overload throws "Key data not set" while this is false; the four-argument
     * importKeyMaterial sets it once it has written the packet fields, and assign copies it from
     * the source.
     */
    protected boolean FReadOnly = false;
    TElPGPCustomSecretKey FSecretKey = null;
    /**
     * Key material built ahead of time by prepareForEncryption for the ElGamal algorithms; encrypt
     * uses it instead of exporting fresh material, and cancelPreparation or Destroy frees it.
     */
    protected TElPublicKeyMaterial FPreparedKM = null;
    /**
     * Only stored and returned by getEnabled and setEnabled; assign copies it.
     */
    boolean FEnabled = true;
    /**
     * -1 means no explicit choice, in which case getKeyHashAlgorithm derives a value from the key
     * itself and exportKeyMaterial leaves the DSA material's own default in place.
     */
    int FKeyHashAlgorithm = -1;
    /**
     * Key material owned by this object, always a clone of what the caller passed in; it is freed
     * before replacement and in Destroy.
     */
    protected TElPublicKeyMaterial FKeyMaterial = null;
    // Allows the concurrent access to the instance.
    protected TElSharedResource FLock = new TElSharedResource();
    /**
     * Creation time of the signature whose key expiration was applied last;
     * refreshKeyExpirationTime uses it so that only newer signatures change the expiry.
     */
    protected Date FLastCreationTime = null;

    /**
     * Replaces only the cached key material and does not touch the packet fields, version,
     * timestamp or FReadOnly; unlike the four-argument overload it takes no lock. The type test
     * runs before anything is freed, so an unsupported material throws and leaves the previous
     * FKeyMaterial in place.
     */
    public final void importKeyMaterial(TElPublicKeyMaterial AKeyMaterial) {
        boolean lSupported;
        lSupported =
                (AKeyMaterial instanceof TElRSAKeyMaterial)
                        || (AKeyMaterial instanceof TElDSAKeyMaterial)
                        || (AKeyMaterial instanceof TElElGamalKeyMaterial)
                        || (AKeyMaterial instanceof TElECKeyMaterial)
                        || (AKeyMaterial instanceof TElEdDSAKeyMaterial);
        if (!lSupported) {
            throw new EElPGPKeyException("Unsupported key material");
        }
        // freeAndNil takes a one-slot array so that it can clear the reference; slot 0 is read
        // back into the field before the new clone is stored.
        if (FKeyMaterial != null) {
            Object[] km_ref = {FKeyMaterial};
            SBUtils.freeAndNil(km_ref);
            FKeyMaterial = (TElPublicKeyMaterial) km_ref[0];
        }
        // Stores the object returned by clone() rather than AKeyMaterial itself, so the caller
        // keeps its own reference.
        FKeyMaterial = (TElPublicKeyMaterial) AKeyMaterial.clone();
    }

    /**
     * Removes by position without taking the lock; the object-based overload takes the lock and
     * then calls this one.
     */
    public final boolean removeSignature(int AIndex) {
        boolean result;
        // Valid indexes run from 0 to count-1. With 3 signatures, indexes 0 to 2 remove an entry
        // and return true, while 3 or -1 return false and change nothing.
        result = ((AIndex >= 0) && (FSignatures.getCount() > AIndex));
        if (result) {
            FSignatures.removeAt(AIndex);
        }
        return result;
    }

    /**
     * Checks a class 48 signature issued by this key over ARevocationKey and a user ID or user
     * attribute. The preimage is ARevocationKey's key packet followed by the user's packet, with
     * the salt first for version 6. The check itself uses this key's own material inside
     * verify(TElHashFunction, TElPGPSignature).
     */
    public final boolean revocationVerify(TElPGPCustomPublicKey ARevocationKey, TElPGPCustomUser AUser, TElPGPSignature ASignature) {
        boolean result;
        TElHashFunction hash;
        TSBPGPWriteEvent flushEvent;
        TSBPGPWriteEvent onWrite;
        byte[] signerKeyID;
        TElPGPEntity entity;

        // Receives a deep copy of each entity's current OnWrite handler so that the handler can be
        // put back right after the redirected save.
        flushEvent = new TSBPGPWriteEvent();
        signerKeyID = new byte[8];
        byte[] keyID2 = new byte[8];
        // These preconditions run before the lock is taken and throw instead of returning false,
        // so a caller gets false only from the cryptographic check itself.
        if (!FReadOnly) {
            throw new EElPGPKeyException("Key data not set");
        }
        if (!ASignature.FReadOnly) {
            throw new EElPGPInvalidSignatureException("Signature isn't filled properly");
        }
        // Only the low 8 bits of the class are compared; any value other than 48 is refused before
        // any hashing starts.
        if (((int) ASignature.FSignature.getSignatureClass() & 0xff) != 48) {
            throw new EElPGPInvalidSignatureException("Invalid signature type");
        }
        // Both IDs are copied into fixed 8-byte buffers before comparing; keyID() may first
        // compute and cache this key's ID.
        ArrayHelper.copyArray(ASignature.signerKeyID(), signerKeyID);
        ArrayHelper.copyArray(keyID(), keyID2);
        if (!SBPGPUtils.compareKeyID(signerKeyID, keyID2)) {
            throw new EElPGPUserException("Key does not match signature");
        }
        // The lock is held from here until the preimage has been hashed, because writePacketData
        // appends to the shared FPacketData during each save.
        acquireLock();
        try {
            // Versions 4, 5 and 6 take the second branch. Anything else must be version 3 or 2 or
            // the method throws. The old branch saves the user packet with write flags 1 where the
            // new branch uses flags 3, and only version 6 gets the salt prepended.
            if ((
                    (ASignature.getVersion() & 0xff) != 4
            ) && (
                    (ASignature.getVersion() & 0xff) != 5
            ) && (
                    (ASignature.getVersion() & 0xff) != 6
            )) {
                if (
                        ((int) ASignature.FSignature.getVersion() & 0xff) != 3
                ) {
                    if (((int) ASignature.FSignature.getVersion() & 0xff) != 2) {
                        throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
                    }
                }
                // mdInitialize returns the new hash object through a one-slot array; the algorithm
                // comes from the signature, not from the key.
                TElHashFunction[] hash_ref = new TElHashFunction[1];
                SBPGPMD.mdInitialize(hash_ref, ASignature.getHashAlgorithm());
                hash = hash_ref[0];
                // Cleared so that leftovers from an earlier call on this key never become part of
                // this preimage.
                FPacketData = new byte[
                        0
                        ];
                entity = ARevocationKey.FKey;
                // The redirect sequence is: keep the old handler, route writes to writePacketData,
                // save with write flags 3, reset the flags to 0, restore the handler. Leaving out
                // the restore would make every later save of that entity keep writing into this
                // key's buffer.
                onWrite = entity.getOnWrite();
                onWrite.fpcDeepCopy(flushEvent);
                entity.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));
                entity.setWriteFlags(3);
                entity.save(null, null);
                entity.setWriteFlags(0);
                entity.setOnWrite(flushEvent);
                // Only TElPGPUserID and TElPGPUserAttr supply a packet; any other user type throws
                // "Invalid parameter" while the lock is held, and the finally block still releases
                // it.
                if (!(AUser instanceof TElPGPUserID)) {
                    if (AUser instanceof TElPGPUserAttr) {
                        entity = ((TElPGPUserAttr) (AUser)).FPacket;
                    } else {
                        throw new EElPGPUserException("Invalid parameter");
                    }
                } else {
                    entity = ((TElPGPUserID) (AUser)).FPacket;
                }
                onWrite = entity.getOnWrite();
                onWrite.fpcDeepCopy(flushEvent);
                entity.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));
                // Write flags 1 are used for the user packet only in this version 2 and 3 branch;
                // the matching step in the version 4 to 6 branch uses 3.
                entity.setWriteFlags(1);
                entity.save(null, null);
                entity.setWriteFlags(0);
                entity.setOnWrite(flushEvent);
                // The key and user bytes go into the hash as one update; the signature's hashed
                // fields and trailer are added later inside verify.
                hash.update(FPacketData, 0, FPacketData != null ? FPacketData.length : 0);

            } else {
                TElHashFunction[] hash_ref = new TElHashFunction[1];
                SBPGPMD.mdInitialize(hash_ref, ASignature.getHashAlgorithm());
                hash = hash_ref[0];
                FPacketData = new byte[
                        0
                        ];
                // Unlike the class check, the version here is read through ASignature.getVersion
                // rather than FSignature.
                if (((int) ASignature.getVersion() & 0xff) == 6) {
                    // For version 6 the buffer starts as a copy of the salt, so the packets saved
                    // next are appended after it and the salt is hashed first. A null salt yields
                    // a zero-length buffer.
                    FPacketData = (byte[]) ArrayHelper.resizeArray(FPacketData, new byte[ASignature.getSalt() != null ? ASignature.getSalt().length : 0], false, true);
                    SBBufferUtils.sbMove(ASignature.getSalt(), 0, (byte[]) FPacketData, 0, ASignature.getSalt() != null ? ASignature.getSalt().length : 0);
                }
                // The key packet saved here belongs to ARevocationKey, not to this key, even
                // though the signature is checked with this key's material.
                entity = ARevocationKey.FKey;
                onWrite = entity.getOnWrite();
                onWrite.fpcDeepCopy(flushEvent);
                entity.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));
                entity.setWriteFlags(3);
                entity.save(null, null);
                entity.setWriteFlags(0);
                entity.setOnWrite(flushEvent);
                if (!(AUser instanceof TElPGPUserID)) {
                    if (AUser instanceof TElPGPUserAttr) {
                        entity = ((TElPGPUserAttr) (AUser)).FPacket;
                    } else {
                        throw new EElPGPUserException("Invalid parameter");
                    }
                } else {
                    entity = ((TElPGPUserID) (AUser)).FPacket;
                }
                onWrite = entity.getOnWrite();
                onWrite.fpcDeepCopy(flushEvent);
                entity.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));
                entity.setWriteFlags(3);
                entity.save(null, null);
                entity.setWriteFlags(0);
                entity.setOnWrite(flushEvent);
                hash.update(FPacketData, 0, FPacketData != null ? FPacketData.length : 0);

            }
        } finally {
            // The lock is released before verify is called; verify takes it again and reuses
            // FPacketData for the signature's own fields.
            releaseLock();
        }
        // Any exception from the crypto step propagates. A false result means either a mismatch of
        // the left 16 bits or a failed check.
        result = verify(hash, ASignature);
        return result;
    }

    /**
     * Core check shared by every overload: it appends the signature's hashed part (write flags 9)
     * to AData and adds the trailer for versions 4 to 6. It then finalizes the digest, compares
     * its first two bytes with the stored left bits, and verifies the signature values with a
     * crypto object built from this key's exported material. The outcome is recorded through
     * setValidated, except when a malformed EdDSA length leaves the block early.
     */
    public final boolean verify(TElHashFunction AData, TElPGPSignature ASignature) {
        boolean result;
        byte[] decryptedHash;
        byte[] keyHash = new byte[0];
        byte[] wTrailer = new byte[0];
        byte[] wR;
        byte[] wS;
        int wResLen;
        int rLen;
        int sLen;
        TElECDSAPublicKeyCrypto ecdsaCrypto;
        TElEdDSAPublicKeyCrypto eddsaCrypto;
        TElDSAPublicKeyCrypto dsaCrypto;
        TElElGamalPublicKeyCrypto elgamalCrypto;
        TElRSAPublicKeyCrypto rsaCrypto;
        TElPublicKeyMaterial km;
        TSBPGPSignatureMaterial sm;
        TSBPGPWriteEvent flushEvent;

        result = false;
        flushEvent = new TSBPGPWriteEvent();

        acquireLock();
        try {
            // AData already holds the caller's preimage, so the buffer is emptied to gather only
            // the signature's own hashed fields.
            FPacketData = new byte[
                    0
                    ];
            // The same save-and-restore redirect as in the other overloads, applied here to the
            // signature packet itself.
            ASignature.FSignature.getOnWrite().fpcDeepCopy(flushEvent);
            ASignature.FSignature.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));
            // Write flags 9 select which parts of the signature packet are emitted for hashing;
            // the flags go back to 0 before the handler is restored.
            ASignature.FSignature.setWriteFlags(9);
            ASignature.FSignature.save(null, null);
            ASignature.FSignature.setWriteFlags(0);
            ASignature.FSignature.setOnWrite(flushEvent);
            // The hash now contains the preimage followed by the signature's hashed fields, in
            // that order.
            AData.update(FPacketData, 0, FPacketData != null ? FPacketData.length : 0);

            // Versions 2 and 3 get no trailer; their hashed part is whatever the flags-9 save
            // produced.
            if (((int) ASignature.FSignature.getVersion() & 0xff) == 4 || ((int) ASignature.FSignature.getVersion() & 0xff) == 5 || ((int) ASignature.FSignature.getVersion() & 0xff) == 6) {
                wTrailer = (byte[]) ArrayHelper.resizeArray(wTrailer, new byte[6], false, true);
                // The length must be read before the buffer is cleared, and it counts only the
                // signature bytes saved above. For example, 300 bytes in a version 4 signature
                // give the trailer 04 FF 00 00 01 2C.
                int packetDataLen = FPacketData != null ? FPacketData.length : 0;
                FPacketData = new byte[
                        0
                        ];

                int sigVersion = (int) ASignature.FSignature.getVersion() & 0xff;
                if (sigVersion == 4) {
                    wTrailer[0] = 4;
                } else if (sigVersion == 5) {
                    wTrailer[0] = 5;
                } else {
                    wTrailer[0] = 6;
                }
                // -1 as a signed byte is 0xFF, the fixed marker that sits between the version byte
                // and the length.
                wTrailer[1] = -1;

                // The length is written big-endian into bytes 2 to 5. Example: a length of 70000
                // gives 00 01 11 70.
                wTrailer[2] = (byte)((packetDataLen >>> 24) & 0xFF);
                wTrailer[3] = (byte)((packetDataLen >>> 16) & 0xFF);
                wTrailer[4] = (byte)((packetDataLen >>> 8) & 0xFF);
                wTrailer[5] = (byte)((packetDataLen) & 0xFF);

                AData.update(wTrailer, 0, 6);

                // The trailer is handed to releaseArray in a one-slot array once it has been
                // hashed.
                byte[][] byte_array_ref = new byte[1][];
                ArrayHelper.initSlot(byte_array_ref, 0);
                byte_array_ref[0] = wTrailer;
                SBUtils.releaseArray(byte_array_ref);

            }
            // Emptied again so that the shared buffer does not keep signature bytes after this
            // point.
            FPacketData = new byte[
                    0
                    ];
            // mdFinalize takes the hash in a one-element array and returns the digest bytes used
            // by every branch below.
            decryptedHash = SBPGPMD.mdFinalize(new TElHashFunction[]{AData});
            try {
                validate:
                {
                    // The signature material is deep-copied twice; the first copy gives Value0 as
                    // wR (the single RSA value, or R), and the second gives Value1 as wS.
                    sm = new TSBPGPSignatureMaterial();
                    ASignature.FSignature.getSignatureMaterial().fpcDeepCopy(sm);
                    wR = sm.Value0;
                    sm = new TSBPGPSignatureMaterial();
                    ASignature.FSignature.getSignatureMaterial().fpcDeepCopy(sm);
                    wS = sm.Value1;
                    // Only the low 16 bits of getLeftBits are kept for the quick check against the
                    // digest.
                    wResLen = (int) (ASignature.FSignature.getLeftBits() & 0xFFFF);
                    // Example: a digest that begins 0x12 0x34 passes only when the stored value is
                    // 4660; any other value skips all public-key work and gives false.
                    if ((((int) decryptedHash[0] & 0xff) << 8) + ((int) decryptedHash[1] & 0xff) == wResLen) {
                        // Algorithms 1 and 3 get the PKCS#1 digest prefix added here, because the
                        // RSA object is set up below to treat its input as a hash and not to add a
                        // prefix itself.
                        if ((FKey.getPublicKeyAlgorithm() & 0xff) == 1 || (FKey.getPublicKeyAlgorithm() & 0xff) == 3) {
                            decryptedHash = SBPGPUtils.addPKCS1Prefix(decryptedHash, ASignature.getHashAlgorithm());
                        }
                        // The algorithm comes from the packet's algorithm byte, masked to 0 to
                        // 255.
                        switch (getPublicKeyAlgorithm()) {
                            case 1:
                            case 3:
                                km = exportKeyMaterial();
                                rsaCrypto = new TElRSAPublicKeyCrypto(0, null);
                                rsaCrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                                rsaCrypto.setUseAlgorithmPrefix(false);
                                rsaCrypto.setInputIsHash(true);
                                rsaCrypto.setKeyMaterial(km);
                                try {
                                    // wR is an MPI with a 2-byte length prefix. The code treats
                                    // mpIntSize minus 2 as the magnitude length and reads that
                                    // many bytes from offset 2; a 258-byte MPI, for example, gives
                                    // 256 bytes of signature.
                                    rLen = SBPGPUtils.mpIntSize(wR, 0, wR != null ? wR.length : 0) - 2;
                                    result = (rsaCrypto.verifyDetached(decryptedHash, 0, decryptedHash != null ? decryptedHash.length : 0, wR, 2, rLen).fpcOrdinal() == 0);
                                } finally {
                                    Object[] crypto_ref = {rsaCrypto};
                                    SBUtils.freeAndNil(crypto_ref);
                                    Object[] km_ref = {km};
                                    SBUtils.freeAndNil(km_ref);
                                }
                                break;
                            case 17:
                                // Each branch exports a fresh key material object and frees it
                                // together with the crypto object in its finally block, even when
                                // verification throws.
                                km = exportKeyMaterial();
                                dsaCrypto = new TElDSAPublicKeyCrypto(4, null);
                                dsaCrypto.setInputIsHash(true);
                                dsaCrypto.setKeyMaterial(km);
                                try {
                                    rLen = SBPGPUtils.mpIntSize(wR, 0, wR != null ? wR.length : 0) - 2;
                                    sLen = SBPGPUtils.mpIntSize(wS, 0, wS != null ? wS.length : 0) - 2;
                                    byte[][] byte_array_ref = new byte[1][];
                                    ArrayHelper.initSlot(byte_array_ref, 0);
                                    byte_array_ref[0] = keyHash;
                                    int[] int_ref = new int[1];
                                    int_ref[0] = 0;
                                    // encodeSignature is called twice: first with a zero length so
                                    // that int_ref returns the size it needs, then again into a
                                    // buffer resized to that size.
                                    dsaCrypto.encodeSignature(wR, 2, rLen, wS, 2, sLen, byte_array_ref, 0, int_ref);
                                    keyHash = byte_array_ref[0];
                                    int keyHash_len = int_ref[0];
                                    // This resize sets keyHash to exactly the size reported by the
                                    // first encodeSignature call.
                                    keyHash = (byte[]) ArrayHelper.resizeArray(keyHash, new byte[keyHash_len], false, true);
                                    byte_array_ref = new byte[1][];
                                    ArrayHelper.initSlot(byte_array_ref, 0);
                                    byte_array_ref[0] = keyHash;
                                    int_ref = new int[1];
                                    int_ref[0] = keyHash_len;
                                    // After this second call int_ref holds the length actually
                                    // written, and that length, not the array size, bounds the
                                    // input to verifyDetached.
                                    dsaCrypto.encodeSignature(wR, 2, rLen, wS, 2, sLen, byte_array_ref, 0, int_ref);
                                    keyHash = byte_array_ref[0];

                                    // fpcOrdinal 0 is the only result counted as success.
                                    result = (dsaCrypto.verifyDetached(decryptedHash, 0, decryptedHash != null ? decryptedHash.length : 0, keyHash, 0, int_ref[0]).fpcOrdinal() == 0);
                                } finally {
                                    Object[] crypto_ref = {dsaCrypto};
                                    SBUtils.freeAndNil(crypto_ref);
                                    Object[] km_ref = {km};
                                    SBUtils.freeAndNil(km_ref);
                                }
                                break;
                            case 19:
                                km = exportKeyMaterial();
                                // The ECDSA branch follows the same two-pass encoding as DSA, with
                                // R and S taken from the two MPIs.
                                ecdsaCrypto = new TElECDSAPublicKeyCrypto(15, null);
                                ecdsaCrypto.setInputIsHash(true);
                                ecdsaCrypto.setKeyMaterial(km);
                                try {
                                    rLen = SBPGPUtils.mpIntSize(wR, 0, wR != null ? wR.length : 0) - 2;
                                    sLen = SBPGPUtils.mpIntSize(wS, 0, wS != null ? wS.length : 0) - 2;
                                    byte[][] byte_array_ref = new byte[1][];
                                    ArrayHelper.initSlot(byte_array_ref, 0);
                                    byte_array_ref[0] = keyHash;
                                    int[] int_ref = new int[1];
                                    int_ref[0] = 0;
                                    ecdsaCrypto.encodeSignature(wR, 2, rLen, wS, 2, sLen, byte_array_ref, 0, int_ref);
                                    keyHash = byte_array_ref[0];
                                    int keyHash_len = int_ref[0];
                                    keyHash = (byte[]) ArrayHelper.resizeArray(keyHash, new byte[keyHash_len], false, true);
                                    byte_array_ref = new byte[1][];
                                    ArrayHelper.initSlot(byte_array_ref, 0);
                                    byte_array_ref[0] = keyHash;
                                    int_ref = new int[1];
                                    int_ref[0] = keyHash_len;
                                    ecdsaCrypto.encodeSignature(wR, 2, rLen, wS, 2, sLen, byte_array_ref, 0, int_ref);
                                    keyHash = byte_array_ref[0];

                                    result = ecdsaCrypto.verifyDetached(decryptedHash, 0, decryptedHash != null ? decryptedHash.length : 0, keyHash, 0, int_ref[0]).fpcOrdinal() == 0;
                                } finally {
                                    Object[] crypto_ref = {ecdsaCrypto};
                                    SBUtils.freeAndNil(crypto_ref);
                                    Object[] km_ref = {km};
                                    SBUtils.freeAndNil(km_ref);
                                }
                                break;
                            case 20:
                                km = exportKeyMaterial();
                                // The ElGamal branch encodes R and S with encodeResult instead of
                                // encodeSignature, using the same query-then-fill pattern.
                                elgamalCrypto = new TElElGamalPublicKeyCrypto(14, null);
                                elgamalCrypto.setInputIsHash(true);
                                elgamalCrypto.setKeyMaterial(km);
                                try {
                                    rLen = SBPGPUtils.mpIntSize(wR, 0, wR != null ? wR.length : 0) - 2;
                                    sLen = SBPGPUtils.mpIntSize(wS, 0, wS != null ? wS.length : 0) - 2;
                                    byte[][] byte_array_ref = new byte[1][];
                                    ArrayHelper.initSlot(byte_array_ref, 0);
                                    byte_array_ref[0] = keyHash;
                                    int[] int_ref = new int[1];
                                    int_ref[0] = 0;
                                    // The zero-length first call only reports the size needed.
                                    elgamalCrypto.encodeResult(wR, 2, rLen, wS, 2, sLen, byte_array_ref, 0, int_ref);
                                    keyHash = byte_array_ref[0];
                                    int keyHash_len = int_ref[0];
                                    keyHash = (byte[]) ArrayHelper.resizeArray(keyHash, new byte[keyHash_len], false, true);
                                    byte_array_ref = new byte[1][];
                                    ArrayHelper.initSlot(byte_array_ref, 0);
                                    byte_array_ref[0] = keyHash;
                                    int_ref = new int[1];
                                    int_ref[0] = keyHash_len;
                                    elgamalCrypto.encodeResult(wR, 2, rLen, wS, 2, sLen, byte_array_ref, 0, int_ref);
                                    keyHash = byte_array_ref[0];

                                    result = elgamalCrypto.verifyDetached(decryptedHash, 0, decryptedHash != null ? decryptedHash.length : 0, keyHash, 0, int_ref[0]).fpcOrdinal() == 0;
                                } finally {
                                    Object[] crypto_ref = {elgamalCrypto};
                                    SBUtils.freeAndNil(crypto_ref);
                                    Object[] km_ref = {km};
                                    SBUtils.freeAndNil(km_ref);
                                }
                                break;
                            case 22:
                                km = exportKeyMaterial();
                                eddsaCrypto = new TElEdDSAPublicKeyCrypto();
                                eddsaCrypto.setKeyMaterial(km);
                                try {
                                    // For algorithm 22 both values are MPIs, so any leading zero
                                    // bytes that the MPI encoding drops have to be restored by
                                    // placement.
                                    rLen = SBPGPUtils.mpIntSize(wR, 0, wR != null ? wR.length : 0) - 2;
                                    sLen = SBPGPUtils.mpIntSize(wS, 0, wS != null ? wS.length : 0) - 2;
                                    if (rLen > 32 || sLen > 32) {
                                        // malformed signature: rejected without marking it as validated
                                        result = false;
                                        break validate;
                                    }
                                    // R and S are right-aligned into a 64-byte raw signature
                                    keyHash = (byte[]) ArrayHelper.resizeArray(keyHash, new byte[64], false, true);
                                    // The whole 64-byte buffer is zero-filled first so that any
                                    // gap left in front of a short R or S reads as zero.
                                    SBBufferUtils.fillChar(keyHash, 0, (byte) 64, 0);
                                    // Example: a 31-byte R is copied to offsets 1 to 31, and a
                                    // 32-byte S to offsets 32 to 63.
                                    SBBufferUtils.sbMove(wR, 2, keyHash, 32 - rLen, rLen);
                                    SBBufferUtils.sbMove(wS, 2, keyHash, 64 - sLen, sLen);
                                    result = (eddsaCrypto.verifyDetached(decryptedHash, 0, decryptedHash != null ? decryptedHash.length : 0, keyHash, 0, keyHash != null ? keyHash.length : 0).fpcOrdinal() == 0);
                                } finally {
                                    Object[] crypto_ref = {eddsaCrypto};
                                    SBUtils.freeAndNil(crypto_ref);
                                    Object[] km_ref = {km};
                                    SBUtils.freeAndNil(km_ref);
                                }
                                break;
                            case 27:
                                // Algorithm 27 carries the raw signature in Value0 with no MPI
                                // prefix, so it is passed whole from offset 0, and any length
                                // other than 64 is refused.
                                km = exportKeyMaterial();
                                eddsaCrypto = new TElEdDSAPublicKeyCrypto();
                                eddsaCrypto.setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
                                eddsaCrypto.setKeyMaterial(km);
                                try {
                                    if ((wR != null) && wR.length == 64) {
                                        result = (eddsaCrypto.verifyDetached((byte[]) decryptedHash, 0, decryptedHash != null ? decryptedHash.length : 0, wR, 0, wR != null ? wR.length : 0).fpcOrdinal() == 0);
                                    } else {
                                        result = false;
                                        break validate;
                                    }
                                } finally {
                                    Object[] crypto_ref = {eddsaCrypto};
                                    SBUtils.freeAndNil(crypto_ref);
                                    Object[] km_ref = {km};
                                    SBUtils.freeAndNil(km_ref);
                                }
                                break;
                            case 28:
                                km = exportKeyMaterial();
                                // Algorithm 28 builds its crypto object from the curve OID and
                                // requires the raw signature to be exactly 114 bytes.
                                eddsaCrypto = new TElEdDSAPublicKeyCrypto(TByteArrayConst.assign_2(SBConstants.SB_OID_EDDSA_ED448), null);
                                eddsaCrypto.setVariant(TSBEdDSAAlgorithmVariant.edvEd448);
                                eddsaCrypto.setKeyMaterial(km);
                                try {
                                    if (((wR != null) && wR.length == 114)) {
                                        result = eddsaCrypto.verifyDetached((byte[]) decryptedHash, 0, decryptedHash != null ? decryptedHash.length : 0, wR, 0, wR != null ? wR.length : 0).fpcOrdinal() == 0;
                                    } else {
                                        result = false;
                                        break validate;
                                    }
                                } finally {
                                    Object[] crypto_ref = {eddsaCrypto};
                                    SBUtils.freeAndNil(crypto_ref);
                                    Object[] km_ref = {km};
                                    SBUtils.freeAndNil(km_ref);
                                }
                                break;
                            // These algorithm numbers are known but are not accepted for
                            // signatures; both throws leave the validated state unchanged.
                            case 2:
                            case 16:
                            case 18:
                                throw new EElPGPUnsupportedAlgorithmException("Invalid signing algorithm");
                            // Any algorithm number not listed above ends up here.
                            default:
                                throw new EElPGPUnsupportedAlgorithmException("Unknown Public Key algorithm");
                        }
                    } else {
                        // A mismatch of the left bits is reported as false and recorded as not
                        // validated, without any public-key work.
                        result = false;
                    }
                    // Reached only when a branch finished normally or the left bits did not match.
                    if (!result) {
                        ASignature.setValidated(false);
                    } else {
                        ASignature.setValidated(true);
                    }
                }
            } finally {
                // The digest and the encoded signature buffer are released on every exit,
                // including throws and the early break out of the validate block.
                byte[][] hash_ref = new byte[1][];
                ArrayHelper.initSlot(hash_ref, 0);
                hash_ref[0] = decryptedHash;
                byte[][] keyHash_ref = new byte[1][];
                ArrayHelper.initSlot(keyHash_ref, 0);
                keyHash_ref[0] = keyHash;
                SBUtils.releaseArrays(hash_ref, keyHash_ref);
            }
        } finally {
            releaseLock();
        }
        return result;
    }

    /**
     * TSBPGPWriteEvent callback, found by name and parameter types, that appends Size bytes of
     * AData from Offset to the end of FPacketData; Sender and ASignature are not used. Example: a
     * 10-byte buffer and a 6-byte write give 16 bytes, with the new data at 10 to 15. It runs
     * inside entity.save calls that the calling method makes while it holds FLock.
     */
    public final void writePacketData(DestructibleObject Sender, DestructibleObject ASignature, byte[] AData, int Offset, int Size) {
        acquireLock();
        try {
            // A null buffer counts as length 0, so the first write starts at offset 0.
            int preimage_len = FPacketData != null ? FPacketData.length : 0;
            // The buffer is regrown on every call; the existing bytes are kept at the front and
            // the new data goes after them.
            FPacketData = (byte[]) ArrayHelper.resizeArray(FPacketData, new byte[preimage_len + Size], false, true);
            SBBufferUtils.sbMove(AData, Offset, (byte[]) FPacketData, preimage_len, Size);
        } finally {
            releaseLock();
        }
    }

    /**
     * Stores a clone of the material and, unless AKeyVersion is -2, rewrites the packet fields and
     * marks the key as loaded. The algorithm number comes from the material's class: RSA gives 1,
     * DSA 17, ElGamal 20, EC 19 (25 or 26 for two curves at version 6), and EdDSA 22 (27 or 28 at
     * version 6). Unsupported material throws before the lock is taken.
     */
    public final void importKeyMaterial(TElPublicKeyMaterial AKeyMaterial, Date ACreationTime, int AKeyVersion, int AExpires) {
        int lAlgorithmID;
        boolean lUpdatePacket;
        KeyImportState lState;

        // KeyImportState carries the material, version and this object into the static
        // adjustKeyMaterialValues.
        lState = new KeyImportState();
        lState.KeyMaterial = AKeyMaterial;
        lState.KeyVersion = AKeyVersion;
        lState.self = this;

        // The instanceof chain is checked in order, so a material class that matches several tests
        // takes the first one.
        if (AKeyMaterial instanceof TElRSAKeyMaterial) {
            lAlgorithmID = 1;
        } else if (AKeyMaterial instanceof TElDSAKeyMaterial) {
            lAlgorithmID = 17;
        } else if (AKeyMaterial instanceof TElElGamalKeyMaterial) {
            lAlgorithmID = 20;
        } else if (AKeyMaterial instanceof TElECKeyMaterial) {
            // Example: version 6 with curve 25167 gives 25, while version 4 with the same curve
            // gives 19.
            if ((AKeyVersion == 6) && (((TElECKeyMaterial) AKeyMaterial).getCurve() == 25167)) {
                lAlgorithmID = 25;
            } else if ((lState.KeyVersion == 6) && (((TElECKeyMaterial) lState.KeyMaterial).getCurve() == 25168)) {
                lAlgorithmID = 26;
            } else {
                lAlgorithmID = 19;
            }
        } else if (AKeyMaterial instanceof TElEdDSAKeyMaterial) {
            // At version 6 a variant ordinal of 1 selects 28 and any other ordinal 27; every other
            // version uses 22.
            if (AKeyVersion == 6) {
                if (((TElEdDSAKeyMaterial) AKeyMaterial).getVariant().fpcOrdinal() == 1) {
                    lAlgorithmID = 28;
                } else {
                    lAlgorithmID = 27;
                }
            } else {
                lAlgorithmID = 22;
            }
        } else {
            throw new EElPGPKeyException("Unsupported key material");
        }
        // -2 means "material only": the packet, timestamp and FReadOnly stay as they were.
        lUpdatePacket = lState.KeyVersion != -2;
        lState.self.acquireLock();
        try {
            // The old material is freed before the new clone is stored, while the lock is held.
            if (lState.self.FKeyMaterial != null) {
                Object[] km_ref = {lState.self.FKeyMaterial};
                SBUtils.freeAndNil(km_ref);
                lState.self.FKeyMaterial = (TElPublicKeyMaterial) km_ref[0];
            }
            // The clone has to be in place before adjustKeyMaterialValues runs, because that
            // method picks its branch from FKeyMaterial's class.
            lState.self.FKeyMaterial = (TElPublicKeyMaterial) lState.KeyMaterial.clone();

            if (lUpdatePacket) {
                // -1 asks for the default packet version, which is written as 6.
                if (lState.KeyVersion == -1) {
                    lState.self.FKey.setVersion(6);
                } else {
                    lState.self.FKey.setVersion(lState.KeyVersion);
                }
                // A creation time equal to OLE date zero stands for "now", and the current UTC
                // time is written instead.
                if (SBDateUtils.dateTimeFromOADate(0.0).equals(ACreationTime)) {
                    lState.self.FKey.setTimestamp(SBDateUtils.utcNow());
                } else {
                    lState.self.FKey.setTimestamp(ACreationTime);
                }
                // AExpires is written as given, without conversion.
                lState.self.FKey.setExpires(AExpires);
                lState.self.FKey.setPublicKeyAlgorithm((byte) (lAlgorithmID & 0xff));

                // Fills the algorithm-specific public fields of FKey from the import state.
                adjustKeyMaterialValues(lState);

                // Setting this lets the verify overloads run on this key.
                lState.self.FReadOnly = true;
            }

        } finally {
            lState.self.releaseLock();
        }
    }

    /**
     * Removes by reference while the lock is held; the signature object itself is left for the
     * caller.
     */
    public final boolean removeSignature(TElPGPSignature ASignature) {
        boolean result;
        acquireLock();
        try {
            // indexOf gives -1 for a signature that is not in the list, and the index overload
            // turns that into false.
            result = removeSignature(FSignatures.indexOf(ASignature));
        } finally {
            releaseLock();
        }
        return result;
    }

    /**
     * Checks a revocation issued by this key over either a primary key or a subkey. The required
     * class follows from the runtime type of ARevocationKey: 32 for TElPGPPublicKey and 40 for
     * TElPGPPublicSubkey. Any other type throws before the class is checked.
     */
    public final boolean revocationVerify(TElPGPCustomPublicKey ARevocationKey, TElPGPSignature ASignature) {
        boolean result;
        TElHashFunction hash;
        TSBPGPWriteEvent flushEvent;
        TSBPGPWriteEvent onWrite;
        byte[] signerKeyID;
        TElPGPEntity entity;

        flushEvent = new TSBPGPWriteEvent();
        signerKeyID = new byte[8];
        byte[] keyID2 = new byte[8];
        if (!FReadOnly) {
            throw new EElPGPKeyException("Key data not set");
        }
        if (!ASignature.FReadOnly) {
            throw new EElPGPInvalidSignatureException("Signature isn't filled properly");
        }

        // The required class is chosen from the runtime type of ARevocationKey.
        int sig_type;
        // The order of these tests matters only if one object passes both instanceof checks; the
        // first match wins.
        if (ARevocationKey instanceof TElPGPPublicKey) {
            sig_type = 32;
        } else if (ARevocationKey instanceof TElPGPPublicSubkey) {
            sig_type = 40;
        } else {
            throw new EElPGPUserException("Invalid parameter");
        }

        if (((int) ASignature.FSignature.getSignatureClass() & 0xff) != sig_type) {
            throw new EElPGPInvalidSignatureException("Invalid signature type");
        }
        acquireLock();
        try {
            // Unlike the three-argument overload, the signer ID check here runs while the lock is
            // already held.
            ArrayHelper.copyArray(ASignature.signerKeyID(), signerKeyID);
            ArrayHelper.copyArray(keyID(), keyID2);
            if (!SBPGPUtils.compareKeyID(signerKeyID, keyID2)) {
                throw new EElPGPUserException("Key does not match signature");
            }

            // Only the version 4 to 6 path hashes the primary key in front of a subkey; versions 2
            // and 3 hash ARevocationKey's packet alone.
            if ((
                    (ASignature.getVersion() & 0xff) != 4
            ) && (
                    (ASignature.getVersion() & 0xff) != 5
            ) && (
                    (ASignature.getVersion() & 0xff) != 6
            )
                    ) {
                if (
                        ((int) ASignature.FSignature.getVersion() & 0xff) != 3
                ) {
                    if (((int) ASignature.FSignature.getVersion() & 0xff) != 2) {
                        throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
                    }
                }
                TElHashFunction[] hash_ref = new TElHashFunction[1];
                SBPGPMD.mdInitialize(hash_ref, ASignature.getHashAlgorithm());
                hash = hash_ref[0];
                FPacketData = new byte[
                        0
                        ];
                entity = ARevocationKey.FKey;
                onWrite = entity.getOnWrite();
                onWrite.fpcDeepCopy(flushEvent);
                entity.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));
                entity.setWriteFlags(3);
                entity.save(null, null);
                entity.setWriteFlags(0);

                entity.setOnWrite(flushEvent);


                hash.update(FPacketData, 0, FPacketData != null ? FPacketData.length : 0);

            } else {
                TElHashFunction[] hash_ref = new TElHashFunction[1];
                SBPGPMD.mdInitialize(hash_ref, ASignature.getHashAlgorithm());
                hash = hash_ref[0];
                FPacketData = new byte[
                        0
                        ];
                // The version 6 salt is copied to the front of the buffer before any packet bytes.
                if (((int) ASignature.FSignature.getVersion() & 0xff) == 6) {
                    FPacketData = (byte[]) ArrayHelper.resizeArray(FPacketData, new byte[ASignature.getSalt() != null ? ASignature.getSalt().length : 0], false, true);
                    SBBufferUtils.sbMove(ASignature.getSalt(), 0, (byte[]) FPacketData, 0, ASignature.getSalt() != null ? ASignature.getSalt().length : 0);
                }
                // For a subkey, the primary key packet from getSupkey() is saved first, so the
                // hash covers the primary key and then the subkey.
                if (ARevocationKey instanceof TElPGPPublicSubkey) {
                    entity = ((TElPGPPublicSubkey) ARevocationKey).getSupkey().FKey;
                    onWrite = entity.getOnWrite();
                    onWrite.fpcDeepCopy(flushEvent);
                    entity.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));
                    entity.setWriteFlags(3);
                    entity.save(null, null);
                    entity.setWriteFlags(0);
                    entity.setOnWrite(flushEvent);
                }
                // The packet of ARevocationKey itself always comes last in this preimage.
                entity = ARevocationKey.FKey;
                onWrite = entity.getOnWrite();
                onWrite.fpcDeepCopy(flushEvent);
                entity.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));
                entity.setWriteFlags(3);
                entity.save(null, null);
                entity.setWriteFlags(0);
                entity.setOnWrite(flushEvent);
                // The salt, any primary key packet and the revoked key's packet go into the hash
                // as one update.
                hash.update(FPacketData, 0, FPacketData != null ? FPacketData.length : 0);

            }
        } finally {
            releaseLock();
        }
        result = verify(hash, ASignature);
        return result;
    }

    /**
     * Checks a signature of class 16 to 19 issued by this key over ASigningKey's packet and a user
     * ID or attribute. The key packet is hashed first and the user packet second.
     */
    public final boolean verify(TElPGPCustomPublicKey ASigningKey, TElPGPCustomUser AUser, TElPGPSignature ASignature) {
        boolean result;
        TElHashFunction hash;
        TSBPGPWriteEvent flushEvent;
        TSBPGPWriteEvent onWrite;
        byte[] signerKeyID;
        TElPGPEntity entity;

        flushEvent = new TSBPGPWriteEvent();
        signerKeyID = new byte[8];
        byte[] keyID2 = new byte[8];
        if (!FReadOnly) {
            throw new EElPGPKeyException("Key data not set");
        }
        if (!ASignature.FReadOnly) {
            throw new EElPGPInvalidSignatureException("Signature isn't filled properly");
        }
        // The four accepted classes are compared as an inclusive range. Example: 19 passes and 20
        // throws.
        int sigClass = (int) ASignature.FSignature.getSignatureClass() & 0xff;
        if (sigClass < 16 || sigClass > 19) {
            throw new EElPGPInvalidSignatureException("Invalid signature type");
        }
        ArrayHelper.copyArray(ASignature.signerKeyID(), signerKeyID);
        ArrayHelper.copyArray(keyID(), keyID2);
        if (!SBPGPUtils.compareKeyID(signerKeyID, keyID2)) {
            throw new EElPGPUserException("Key does not match signature");
        }
        acquireLock();
        try {
            // Versions 2 and 3 save the user packet with write flags 1; versions 4 to 6 use 3, and
            // version 6 puts the salt first.
            if ((
                    (ASignature.getVersion() & 0xff) != 4
            ) && (
                    (ASignature.getVersion() & 0xff) != 5
            ) && (
                    (ASignature.getVersion() & 0xff) != 6
            )
                    ) {
                if (
                        ((int) ASignature.FSignature.getVersion() & 0xff) != 3
                ) {
                    if (((int) ASignature.FSignature.getVersion() & 0xff) != 2) {
                        throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
                    }
                }
                TElHashFunction[] hash_ref = new TElHashFunction[1];
                SBPGPMD.mdInitialize(hash_ref, ASignature.getHashAlgorithm());
                hash = hash_ref[0];
                FPacketData = new byte[
                        0
                        ];
                entity = ASigningKey.FKey;
                onWrite = entity.getOnWrite();
                onWrite.fpcDeepCopy(flushEvent);
                entity.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));
                entity.setWriteFlags(3);
                entity.save(null, null);
                entity.setWriteFlags(0);
                entity.setOnWrite(flushEvent);

                if (!(AUser instanceof TElPGPUserID)) {
                    if (AUser instanceof TElPGPUserAttr) {
                        entity = ((TElPGPUserAttr) (AUser)).FPacket;
                    } else {
                        throw new EElPGPUserException("Invalid parameter");
                    }
                } else {
                    entity = ((TElPGPUserID) (AUser)).FPacket;
                }
                onWrite = entity.getOnWrite();
                onWrite.fpcDeepCopy(flushEvent);
                entity.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));
                // Write flags 1 apply to the user packet only in the version 2 and 3 path.
                entity.setWriteFlags(1);
                entity.save(null, null);
                entity.setWriteFlags(0);
                entity.setOnWrite(flushEvent);

                hash.update(FPacketData, 0, FPacketData != null ? FPacketData.length : 0);

            } else {
                TElHashFunction[] hash_ref = new TElHashFunction[1];
                SBPGPMD.mdInitialize(hash_ref, ASignature.getHashAlgorithm());
                hash = hash_ref[0];
                FPacketData = new byte[
                        0
                        ];
                // The salt goes in front of the key packet and is hashed together with it in the
                // first update.
                if (((int) ASignature.getVersion() & 0xff) == 6) {
                    FPacketData = (byte[]) ArrayHelper.resizeArray(FPacketData, new byte[ASignature.getSalt() != null ? ASignature.getSalt().length : 0], false, true);
                    SBBufferUtils.sbMove(ASignature.getSalt(), 0, (byte[]) FPacketData, 0, ASignature.getSalt() != null ? ASignature.getSalt().length : 0);
                }
                entity = ASigningKey.FKey;
                onWrite = entity.getOnWrite();
                onWrite.fpcDeepCopy(flushEvent);
                entity.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));
                entity.setWriteFlags(3);
                entity.save(null, null);
                entity.setWriteFlags(0);
                entity.setOnWrite(flushEvent);

                hash.update(FPacketData, 0, FPacketData != null ? FPacketData.length : 0);

                // The buffer is emptied between the key and the user packet, so each is hashed in
                // its own update; the digest is the same as for one update over both.
                FPacketData = new byte[
                        0
                        ];
                // A user that is neither TElPGPUserID nor TElPGPUserAttr throws at this point,
                // after the key packet has already gone into the hash.
                if (!(AUser instanceof TElPGPUserID)) {
                    if (AUser instanceof TElPGPUserAttr) {
                        entity = ((TElPGPUserAttr) (AUser)).FPacket;
                    } else {
                        throw new EElPGPUserException("Invalid parameter");
                    }
                } else {
                    entity = ((TElPGPUserID) (AUser)).FPacket;
                }
                onWrite = entity.getOnWrite();
                onWrite.fpcDeepCopy(flushEvent);
                entity.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));
                // In this path the user packet uses the same write flags 3 as the key packet.
                entity.setWriteFlags(3);
                entity.save(null, null);
                entity.setWriteFlags(0);
                entity.setOnWrite(flushEvent);

                hash.update(FPacketData, 0, FPacketData != null ? FPacketData.length : 0);

            }
        } finally {
            releaseLock();
        }
        result = verify(hash, ASignature);
        return result;
    }

    /**
     * Checks a signature of class 24 or 25 whose signer key ID is this key's ID. There is no
     * version check, and the hash covers the primary key's packet first, then the subkey's: this
     * key's packet first for class 24 and ASigningKey's for class 25, with the salt first for
     * version 6.
     */
    public final boolean verify(TElPGPCustomPublicKey ASigningKey, TElPGPSignature ASignature) {
        boolean result;
        TElHashFunction hash;
        TSBPGPWriteEvent flushEvent;
        TSBPGPWriteEvent onWrite;
        byte[] signerKeyID;
        TElPGPEntity entity;

        flushEvent = new TSBPGPWriteEvent();
        signerKeyID = new byte[8];
        byte[] keyID2 = new byte[8];
        if (!FReadOnly) {
            throw new EElPGPKeyException("Key data not set");
        }
        if (!ASignature.FReadOnly) {
            throw new EElPGPInvalidSignatureException("Signature isn't filled properly");
        }
        // Classes 24 and 25 are accepted as an inclusive range, and any other value throws.
        int sigClass = (int) ASignature.FSignature.getSignatureClass() & 0xff;
        if (sigClass < 24 || sigClass > 25) {
            throw new EElPGPInvalidSignatureException("Invalid signature type");
        }
        // The signer ID is compared with this key's ID whichever of the two classes is being
        // checked.
        ArrayHelper.copyArray(ASignature.signerKeyID(), signerKeyID);
        ArrayHelper.copyArray(keyID(), keyID2);
        if (!SBPGPUtils.compareKeyID(signerKeyID, keyID2)) {
            throw new EElPGPUserException("Key does not match signature");
        }
        acquireLock();
        try {
            TElHashFunction[] hash_ref = new TElHashFunction[1];
            SBPGPMD.mdInitialize(hash_ref, ASignature.getHashAlgorithm());
            hash = hash_ref[0];
            FPacketData = new byte[
                    0
                    ];
            // The salt leads the preimage for version 6; every other version starts with an empty
            // buffer.
            if (((int) ASignature.getVersion() & 0xff) == 6) {
                FPacketData = (byte[]) ArrayHelper.resizeArray(FPacketData, new byte[ASignature.getSalt() != null ? ASignature.getSalt().length : 0], false, true);
                SBBufferUtils.sbMove(ASignature.getSalt(), 0, (byte[]) FPacketData, 0, ASignature.getSalt() != null ? ASignature.getSalt().length : 0);
            }
            // Chooses which key's packet is saved first according to the class.
            entity = (sigClass == 25) ? ASigningKey.FKey : FKey;
            onWrite = entity.getOnWrite();
            onWrite.fpcDeepCopy(flushEvent);
            entity.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));
            entity.setWriteFlags(3);
            entity.save(null, null);
            entity.setWriteFlags(0);
            entity.setOnWrite(flushEvent);

            // The second save uses whichever of the two packets was not saved first.
            entity = (sigClass == 25) ? FKey : ASigningKey.FKey;
            onWrite = entity.getOnWrite();
            onWrite.fpcDeepCopy(flushEvent);
            entity.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));
            entity.setWriteFlags(3);
            entity.save(null, null);
            entity.setWriteFlags(0);
            entity.setOnWrite(flushEvent);

            // Both packets collect in FPacketData and are hashed in a single update.
            hash.update(FPacketData, 0, FPacketData != null ? FPacketData.length : 0);

        } finally {
            releaseLock();
        }
        result = verify(hash, ASignature);
        return result;
    }

    /**
     * Checks a class 64 signature issued by this key. The hash starts empty, so only the
     * signature's own hashed fields and trailer are digested. This overload takes no lock itself;
     * verify(TElHashFunction, TElPGPSignature) does.
     */
    public final boolean verify(TElPGPSignature ASignature) {
        boolean result;
        TElHashFunction hash;
        byte[] signerKeyID;

        signerKeyID = new byte[8];
        byte[] keyID2 = new byte[8];
        if (!FReadOnly) {
            throw new EElPGPKeyException("Key data not set");
        }
        if (!ASignature.FReadOnly) {
            throw new EElPGPInvalidSignatureException("Signature isn't filled properly");
        }
        if (((int) ASignature.FSignature.getSignatureClass() & 0xff) != 64) {
            throw new EElPGPInvalidSignatureException("Invalid signature type");
        }
        ArrayHelper.copyArray(ASignature.signerKeyID(), signerKeyID);
        ArrayHelper.copyArray(keyID(), keyID2);
        if (!SBPGPUtils.compareKeyID(signerKeyID, keyID2)) {
            throw new EElPGPUserException("Key does not match signature");
        }
        // Versions 2 to 6 are accepted inclusive. Example: 7 throws and 2 passes.
        int sigVersion = (int) ASignature.FSignature.getVersion() & 0xff;
        if (sigVersion < 2 || sigVersion > 6) {
            throw new EElPGPInvalidSignatureException("Unknown PGP signature version");
        }
        // The hash is created fresh and handed over unfed, since this class of signature covers no
        // key or user packet.
        TElHashFunction[] hash_ref = new TElHashFunction[1];
        SBPGPMD.mdInitialize(hash_ref, ASignature.getHashAlgorithm());
        hash = hash_ref[0];
        result = verify(hash, ASignature);
        return result;
    }

    /**
     * Checks a class 80 signature, ASubkeyBinding, issued by this key over another signature,
     * ASubkey. The preimage is ASubkey's signature packet, followed inside verify by
     * ASubkeyBinding's own fields.
     */
    public final boolean verify(TElPGPSignature ASubkey, TElPGPSignature ASubkeyBinding) throws ClassNotFoundException {
        boolean result;
        TElHashFunction hash;
        TSBPGPWriteEvent flushEvent;
        byte[] signerKeyID;

        flushEvent = new TSBPGPWriteEvent();
        signerKeyID = new byte[8];
        byte[] keyID2 = new byte[8];
        if (!FReadOnly) {
            throw new EElPGPKeyException("Key data not set");
        }
        if (!ASubkeyBinding.FReadOnly) {
            throw new EElPGPInvalidSignatureException("Signature isn't filled properly");
        }
        // The class is read from the binding signature, not from ASubkey.
        if (((int) ASubkeyBinding.FSignature.getSignatureClass() & 0xff) != 80) {
            throw new EElPGPInvalidSignatureException("Invalid signature type");
        }
        ArrayHelper.copyArray(ASubkeyBinding.signerKeyID(), signerKeyID);
        ArrayHelper.copyArray(keyID(), keyID2);
        if (!SBPGPUtils.compareKeyID(signerKeyID, keyID2)) {
            throw new EElPGPUserException("Key does not match signature");
        }
        acquireLock();
        try {
            // hash is given a value only inside the version branches below.
            hash = null;
            if (
                    ((ASubkeyBinding.getVersion() & 0xff) != 4
                    ) && (
                            (ASubkeyBinding.getVersion() & 0xff) != 5
                    ) && (
                            (ASubkeyBinding.getVersion() & 0xff) != 6
                    )
                    ) {
                // For versions 2 and 3, ASubkey's signature is saved with write flags 3 and
                // hashed.
                if (((int) ASubkeyBinding.FSignature.getVersion() & 0xff) == 3
                        || ((int) ASubkeyBinding.FSignature.getVersion() & 0xff) == 2) {
                    TElHashFunction[] hash_ref = new TElHashFunction[1];
                    SBPGPMD.mdInitialize(hash_ref, ASubkeyBinding.getHashAlgorithm());
                    hash = hash_ref[0];
                    FPacketData = new byte[
                            0
                            ];
                    ASubkey.FSignature.getOnWrite().fpcDeepCopy(flushEvent);
                    ASubkey.FSignature.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));
                    // Write flags 3 are used for versions 2 and 3; the version 4 to 6 path below
                    // uses 7.
                    ASubkey.FSignature.setWriteFlags(3);
                    ASubkey.FSignature.save(null, null);
                    ASubkey.FSignature.setWriteFlags(0);
                    ASubkey.FSignature.setOnWrite(flushEvent);
                    hash.update(FPacketData, 0, FPacketData != null ? FPacketData.length : 0);
                }
            } else {
                TElHashFunction[] hash_ref = new TElHashFunction[1];
                SBPGPMD.mdInitialize(hash_ref, ASubkeyBinding.getHashAlgorithm());
                hash = hash_ref[0];
                FPacketData = new byte[
                        0
                ];
                // The salt of the binding signature, not of ASubkey, goes in front for version 6.
                if (((int) ASubkeyBinding.getVersion() & 0xff) == 6) {
                    FPacketData = (byte[]) ArrayHelper.resizeArray(FPacketData, new byte[ASubkeyBinding.getSalt() != null ? ASubkeyBinding.getSalt().length : 0], false, true);
                    SBBufferUtils.sbMove(ASubkeyBinding.getSalt(), 0, (byte[]) FPacketData, 0, ASubkeyBinding.getSalt() != null ? ASubkeyBinding.getSalt().length : 0);
                }
                ASubkey.FSignature.getOnWrite().fpcDeepCopy(flushEvent);
                ASubkey.FSignature.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));
                // Write flags 7 decide which parts of ASubkey's signature packet are emitted for
                // this newer format.
                ASubkey.FSignature.setWriteFlags(7);

                ASubkey.FSignature.save(null, null);
                ASubkey.FSignature.setWriteFlags(0);

                ASubkey.FSignature.setOnWrite(flushEvent);
                hash.update(FPacketData, 0, FPacketData != null ? FPacketData.length : 0);

            }
        } finally {
            releaseLock();
        }
        result = verify(hash, ASubkeyBinding);
        return result;
    }

    /**
     * Copies the public values from the import state into FKey's packet fields. RSA, DSA and
     * ElGamal numbers are wrapped as MPIs by writeMPInt2, while EC and EdDSA values depend on the
     * version. The branch is picked from self.FKeyMaterial but the values are read from
     * KeyMaterial, so the caller must store the clone first, as importKeyMaterial does. Material
     * of any other class leaves FKey unchanged.
     */
    public final static void adjustKeyMaterialValues(KeyImportState APrivateState) {
        if (APrivateState.self.FKeyMaterial instanceof TElRSAKeyMaterial) {
            // RSA needs two MPIs, the modulus and the exponent, in the order the packet fields
            // expect.
            APrivateState.self.FKey.setRSAPublicModulus(SBPGPUtils.writeMPInt2(((TElRSAKeyMaterial) (APrivateState.self.FKeyMaterial)).getPublicModulus()));
            APrivateState.self.FKey.setRSAPublicExponent(SBPGPUtils.writeMPInt2(((TElRSAKeyMaterial) (APrivateState.self.FKeyMaterial)).getPublicExponent()));
        } else if (APrivateState.self.FKeyMaterial instanceof TElDSAKeyMaterial) {
            APrivateState.self.FKey.setDSAPublicPrime(SBPGPUtils.writeMPInt2(((TElDSAKeyMaterial) (APrivateState.self.FKeyMaterial)).getP()));
            APrivateState.self.FKey.setDSAPublicGroupOrder(SBPGPUtils.writeMPInt2(((TElDSAKeyMaterial) (APrivateState.self.FKeyMaterial)).getQ()));
            APrivateState.self.FKey.setDSAPublicGroupGenerator(SBPGPUtils.writeMPInt2(((TElDSAKeyMaterial) (APrivateState.self.FKeyMaterial)).getG()));
            APrivateState.self.FKey.setDSAPublicKeyValue(SBPGPUtils.writeMPInt2(((TElDSAKeyMaterial) (APrivateState.self.FKeyMaterial)).getY()));
        } else if (APrivateState.self.FKeyMaterial instanceof TElElGamalKeyMaterial) {
            APrivateState.self.FKey.setElGamalPrime(SBPGPUtils.writeMPInt2(((TElElGamalKeyMaterial) (APrivateState.self.FKeyMaterial)).getP()));
            APrivateState.self.FKey.setElGamalGroupGenerator(SBPGPUtils.writeMPInt2(((TElElGamalKeyMaterial) (APrivateState.self.FKeyMaterial)).getG()));
            APrivateState.self.FKey.setElGamalPublicKeyValue(SBPGPUtils.writeMPInt2(((TElElGamalKeyMaterial) (APrivateState.self.FKeyMaterial)).getY()));
        } else if (APrivateState.self.FKeyMaterial instanceof TElECKeyMaterial) {
            // Version 6 keys on curves 25167 and 25168 store Q raw and set no curve OID; every
            // other EC key gets Q as an MPI together with the OID.
            if ((APrivateState.KeyVersion == 6) && (
                    (
                            (TElECKeyMaterial) (
                                    APrivateState.KeyMaterial
                            )
                    ).getCurve() == 25167) || (APrivateState.KeyVersion == 6) && (
                    (
                            (TElECKeyMaterial) (
                                    APrivateState.KeyMaterial
                            )
                    ).getCurve() == 25168)) {
                APrivateState.self.FKey.setECPublicKey(((TElECKeyMaterial) (APrivateState.KeyMaterial)).getQ());
            } else {
                APrivateState.self.FKey.setECPublicKey(SBPGPUtils.writeMPInt2(((TElECKeyMaterial) (APrivateState.KeyMaterial)).getQ()));
                APrivateState.self.FKey.setCurveOID(((TElECKeyMaterial) (APrivateState.KeyMaterial)).getCurveOID());
            }
        } else if (APrivateState.self.FKeyMaterial instanceof TElEdDSAKeyMaterial) {
            // EdDSA keys below version 6 wrap the public share as an MPI, while version 6 stores
            // it raw, which matches how exportKeyMaterial reads algorithms 22 and 27/28 back.
            if (APrivateState.KeyVersion != 6) {
                APrivateState.self.FKey.setEDDSAPublicKey(SBPGPUtils.writeMPInt2(((TElEdDSAKeyMaterial) (APrivateState.KeyMaterial)).getPublicShare()));
            } else {
                APrivateState.self.FKey.setEDDSAPublicKey(((TElEdDSAKeyMaterial) (APrivateState.KeyMaterial)).getPublicShare());
            }
        }
    }

    /**
     * Asks VirtualClassMethodInvoker to call the method named create__fpcvirtualclassmethod__ for
     * cls and casts the result.
     */
    public static TElPGPCustomPublicKey create(Class cls) {
        TElPGPCustomPublicKey.ClassMethodCall call = new TElPGPCustomPublicKey.ClassMethodCall();
        // The invoker is built from cls, the method name and its parameter types, then deep-copied
        // into call before invoke runs it.
        new TElPGPCustomPublicKey.ClassMethodCall(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(call);
        return call.invoke();
    }

    /**
     * Target of the dispatch in create; here it simply builds a plain instance.
     */
    static public TElPGPCustomPublicKey create__fpcvirtualclassmethod__(Class cls) {
        return new TElPGPCustomPublicKey();
    }

    static {
        // Runs the static helper once, when the class is initialized.
        fpc_init_typed_consts_helper();
    }

    /**
     * The body is empty here, so class initialization has no further effect.
     */
    static public void fpc_init_typed_consts_helper() {
    }

    /**
     * Frees every stored signature and then the list, packet entity, trust record, prepared and
     * cached key material, and the scratch buffer, then the lock, and finally calls the parent.
     * FLock is null afterwards, so no method that takes the lock may run once Destroy has been
     * called.
     */
    @Override
    public void Destroy() {
        int i;

        // The do-while needs the i >= 0 guard because its body always runs once. With 3
        // signatures, j runs 0, 1, 2 and stops when j equals i.
        i = FSignatures.getCount() - 1;
        if (i >= 0) {
            int j = -1;
            do {
                j++;
                if (FSignatures.getItem(j) != null) {
                    ((TElPGPSignature) FSignatures.getItem(j)).Free();
                }
            } while (!(i == j));
        }
        // The list object is freed only after each of its entries has been freed by the loop
        // above.
        Object[] signatures_ref = {FSignatures};
        SBUtils.freeAndNil(signatures_ref);
        FSignatures = (ArrayList) signatures_ref[0];
        Object[] key_ref = {FKey};
        SBUtils.freeAndNil(key_ref);
        FKey = (TElPGPPublicKeyEntity) key_ref[0];
        Object[] trust_ref = {FTrust};
        SBUtils.freeAndNil(trust_ref);
        FTrust = (TElPGPTrust) trust_ref[0];
        if (FPreparedKM != null) {
            Object[] km_ref = {FPreparedKM};
            SBUtils.freeAndNil(km_ref);
            FPreparedKM = (TElPublicKeyMaterial) km_ref[0];
        }
        if (FKeyMaterial != null) {
            Object[] km_ref = {FKeyMaterial};
            SBUtils.freeAndNil(km_ref);
            FKeyMaterial = (TElPublicKeyMaterial) km_ref[0];
        }

        // The scratch buffer is handed to releaseArray in a one-slot array, and whatever that call
        // leaves in the slot is stored back.
        byte[][] byte_array_ref = new byte[1][];
        ArrayHelper.initSlot(byte_array_ref, 0);
        byte_array_ref[0] = FPacketData;
        SBUtils.releaseArray(byte_array_ref);
        FPacketData = byte_array_ref[0];
        // The lock is freed last so that everything before it could still have used it.
        Object[] lock_ref = {FLock};
        SBUtils.freeAndNil(lock_ref);
        FLock = (TElSharedResource) lock_ref[0];
        super.Destroy();
    }

    /**
     * waitToWrite gives exclusive access. Each call here is paired with releaseLock in a finally
     * block, and the verify overloads let go of it before calling the core verify, which takes it
     * again.
     */
    public final void acquireLock() {
        FLock.waitToWrite();
    }

    /**
     * Merges ASignature into the list and returns its index. An entry that compares equal is
     * updated in place and its index returned; otherwise a new TElPGPSignature, filled by assign
     * from ASignature, is appended. Returns -1 when isValidSignature rejects the signature, and
     * the caller keeps its own ASignature in every case.
     */
    public final int addSignature(TElPGPSignature ASignature) {
        int result;

        result = -1;

        acquireLock();
        try {
            // The whole merge runs while the lock is held, so a concurrent addSignature cannot
            // append a duplicate between the search and the append.
            if (isValidSignature(ASignature)) {
                // With no stored signatures i is -1 and the search is skipped.
                int i = FSignatures.getCount() - 1;
                if (i >= 0) {
                    int j = -1;
                    do {
                        j++;
                        if (ASignature.compare(getSignatures(j))) {
                            getSignatures(j).update(ASignature);
                            result = j;
                            // Returning from inside try still runs the finally block, so the lock
                            // is released on this path too.
                            return result;
                        }
                    } while (!(i == j));
                }
                // The list keeps its own copy; later changes to ASignature do not reach the stored
                // entry unless addSignature is called again.
                TElPGPSignature sig = new TElPGPSignature();
                sig.assign(ASignature);
                result = FSignatures.add_2(sig);
            }
        } finally {
            releaseLock();
        }
        return result;
    }

    /**
     * Copies the packet, the key ID cache, trust, FReadOnly, the hash setting and the enabled flag
     * from Source, and replaces FKeyMaterial with a clone of Source's. Signatures, prepared
     * material, FLastCreationTime and FUseOldPackets keep their current values. No lock is taken.
     */
    public void assign(TElPGPCustomPublicKey Source) {
        // Because Source already has this type, the check rejects only null.
        if (!(Source instanceof TElPGPCustomPublicKey)) {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }

        FKey.assign(Source.FKey);
        FKeyIDCalculated = Source.FKeyIDCalculated;
        ArrayHelper.copyArray(Source.FKeyID, FKeyID);
        // Array assignment, so both keys refer to the same fingerprint array after this.
        FKeyFP = Source.FKeyFP;
        FTrust.assign(Source.FTrust);
        FReadOnly = Source.FReadOnly;
        FKeyHashAlgorithm = Source.FKeyHashAlgorithm;
        FEnabled = Source.FEnabled;
        // The old material is freed whether or not Source has any; a Source without material
        // leaves this key with none.
        if (FKeyMaterial != null) {
            Object[] km_ref = {FKeyMaterial};
            SBUtils.freeAndNil(km_ref);
            FKeyMaterial = (TElPublicKeyMaterial) km_ref[0];
        }
        if (Source.FKeyMaterial != null) {
            FKeyMaterial = (TElPublicKeyMaterial) Source.FKeyMaterial.clone();
        }
    }

    /**
     * Delegates to Dest.assign, so the same fields are copied and the same ones left alone, in the
     * opposite direction.
     */
    public void assignTo(TElPGPCustomPublicKey Dest) {
        if (!(Dest instanceof TElPGPCustomPublicKey)) {
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        }
        Dest.assign(this);
    }

    /**
     * False when nothing has been prepared; otherwise it reports whether the prepared material has
     * finished its background work.
     */
    public boolean asyncOperationFinished() {
        return (FPreparedKM != null) && FPreparedKM.getAsyncOperationFinished();
    }

    /**
     * Computes the key ID and fingerprint from the packet, under the lock. Versions 2 and 3 derive
     * them from the key MPIs, while versions 4 to 6 hash the saved key packet. Other versions get
     * a zero ID and an empty fingerprint and stay uncached.
     */
    public final void calculateKeyID() {

        TElHashFunction hash;
        byte[] preimage;
        TSBPGPWriteEvent flushEvent;
        int substr_len;

        preimage = new byte[
                0
                ];
        flushEvent = new TSBPGPWriteEvent();
        acquireLock();
        try {
            // preimage holds the digest so that the finally block can release it on every path.
            preimage = SBUtils.emptyArray();
            // Versions 2 and 3 take the ID directly from the first key MPI instead of from a
            // digest.
            if ((FKey.getVersion() == 3) || (FKey.getVersion() == 2)) {
                substr_len = SBPGPUtils.mpIntSize(FKey.getKeyMaterial(0), 0, FKey.getKeyMaterial(0) != null ? FKey.getKeyMaterial(0).length : 0);
                // The size counts the 2-byte prefix, as elsewhere in this class; anything under 64
                // throws. Example: a size of 66 passes.
                if (substr_len < 64) {
                    throw new EElPGPInvalidKeyException("Invalid PGP key data");
                }
                // The ID is the last 8 bytes of the first MPI. Example: a size of 130 copies bytes
                // 122 to 129.
                SBBufferUtils.sbMove(FKey.getKeyMaterial(0), substr_len - 8, FKeyID, 0, 8);

                TElHashFunction[] hash_ref = new TElHashFunction[1];
                SBPGPMD.mdInitialize(hash_ref, 1);
                hash = hash_ref[0];
                // The loop runs for j = 0 and 1 only, hashing the magnitude (from offset 2) of
                // each of the first two key MPIs.
                int j = -1;
                do {
                    j++;
                    hash.update(FKey.getKeyMaterial(j), 2, SBPGPUtils.mpIntSize(FKey.getKeyMaterial(j), 0, FKey.getKeyMaterial(j) != null ? FKey.getKeyMaterial(j).length : 0) - 2);
                } while (j < 1);

                // The whole digest becomes the fingerprint, copied into a buffer of matching
                // length.
                preimage = SBPGPMD.mdFinalize(new TElHashFunction[]{hash});
                FKeyFP = (byte[]) ArrayHelper.resizeArray(FKeyFP, new byte[preimage != null ? preimage.length : 0], false, true);
                SBBufferUtils.sbMove(preimage, 0, FKeyFP, 0, preimage != null ? preimage.length : 0);

            } else if ((FKey.getVersion() == 4) || (FKey.getVersion() == 5) || (FKey.getVersion() == 6)) {
                // For versions 4 to 6 the fingerprint input is the key packet as saved with write
                // flags 3 through the same redirect used by the verify overloads.
                FPacketData = new byte[
                        0
                        ];
                FKey.getOnWrite().fpcDeepCopy(flushEvent);
                FKey.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));

                // The flags are reset to 0 right after the save so that later saves of FKey are
                // not affected.
                FKey.setWriteFlags(3);
                FKey.save(null, null);
                FKey.setWriteFlags(0);

                FKey.setOnWrite(flushEvent);
                // The hash is chosen by key version: algorithm 8 for versions 5 and 6 and
                // algorithm 2 for version 4.
                if ((FKey.getVersion() == 5) || (FKey.getVersion() == 6)) {
                    TElHashFunction[] hash_ref = new TElHashFunction[1];
                    SBPGPMD.mdInitialize(hash_ref, 8);
                    hash = hash_ref[0];
                } else {
                    TElHashFunction[] hash_ref = new TElHashFunction[1];
                    SBPGPMD.mdInitialize(hash_ref, 2);
                    hash = hash_ref[0];
                }
                hash.update(FPacketData, 0, FPacketData != null ? FPacketData.length : 0);

                preimage = SBPGPMD.mdFinalize(new TElHashFunction[]{hash});
                FKeyFP = (byte[]) ArrayHelper.resizeArray(FKeyFP, new byte[preimage != null ? preimage.length : 0], false, true);
                SBBufferUtils.sbMove(preimage, 0, FKeyFP, 0, preimage != null ? preimage.length : 0);
                // Versions 5 and 6 take the ID from the start of the fingerprint, while version 4
                // takes fingerprint bytes 12 to 19.
                if ((FKey.getVersion() == 5) || (FKey.getVersion() == 6)) {
                    SBBufferUtils.sbMove(FKeyFP, 0, FKeyID, 0, 8);
                } else {
                    SBBufferUtils.sbMove(FKeyFP, 12, FKeyID, 0, 8);
                }
            } else {
                // Unknown versions get an all-zero 8-byte ID and an empty fingerprint.
                ArrayHelper.fillArray(FKeyID, 8, (byte) 0);
                FKeyFP = new byte[
                        0
                        ];
                // Returning here skips setting FKeyIDCalculated, so each later keyID() or keyFP()
                // call computes again.
                return;
            }
            // Reached only by versions 2 to 6, after both the ID and the fingerprint are filled.
            FKeyIDCalculated = true;
        } finally {
            // The lock is released first, then the digest buffer is released.
            releaseLock();

            // The one-slot wrapper lets releaseArray work on the digest buffer, which is never
            // read again.
            byte[][] byte_array_ref = new byte[1][];
            ArrayHelper.initSlot(byte_array_ref, 0);
            byte_array_ref[0] = preimage;
            SBUtils.releaseArray(byte_array_ref);

        }
    }

    /**
     * Stops any background preparation and frees the prepared material, so encrypt goes back to
     * exporting fresh material; it does nothing when nothing was prepared.
     */
    public void cancelPreparation() throws InterruptedException {
        if (FPreparedKM != null) {
            FPreparedKM.cancelAsyncOperation();
            Object[] km_ref = {FPreparedKM};
            SBUtils.freeAndNil(km_ref);
            FPreparedKM = (TElPublicKeyMaterial) km_ref[0];
        }
    }

    /**
     * Only the signature list exists at this level, so clearing the lists means clearing the
     * signatures.
     */
    public void clearLists() {
        clearSignatures();
    }

    /**
     * Frees each stored signature under the lock and then empties the list, so indexes from
     * earlier calls become invalid.
     */
    public final void clearSignatures() {
        int i;

        acquireLock();
        try {
            i = FSignatures.getCount() - 1;
            if (i >= 0) {
                int j = -1;
                do {
                    j++;
                    if (FSignatures.getItem(j) != null) {
                        ((TElPGPSignature) FSignatures.getItem(j)).Free();
                    }
                } while (!(i == j));
            }
            // clear() runs after the loop because the loop reads entries by index.
            FSignatures.clear();
        } finally {
            releaseLock();
        }
    }

    /**
     * Reports whether AKey describes the same public key. The runtime class name, algorithm, key
     * ID and fingerprint must match; for algorithms 18 and 19 the curve OID must match too, and
     * then every public MPI must match byte for byte. Null gives false.
     */
    public final boolean compare(TElPGPCustomPublicKey AKey) {
        byte[] AKeyID;
        byte[] wKeyID;
        int i;
        int len;
        boolean result;

        AKeyID = new byte[8];
        wKeyID = new byte[8];
        result = false;

        // A different runtime class or algorithm gives false without computing either key's ID.
        if (
                (AKey != null) &&
                        AKey.getClass().getName() == getClass().getName() &&
                        (AKey.getPublicKeyAlgorithm() == getPublicKeyAlgorithm())
                ) {
            ArrayHelper.copyArray(keyID(), AKeyID);
            ArrayHelper.copyArray(AKey.keyID(), wKeyID);
            // keyID() and keyFP() may compute and cache the values on either key as a side effect.
            result = (SBPGPUtils.compareKeyID(AKeyID, wKeyID) && SBPGPUtils.compareKeyFP(keyFP(), AKey.keyFP()));
            if (result) {
                // Only the two algorithms that keep a curve OID in the packet compare OIDs.
                if ((getPublicKeyAlgorithm() == 18) || (getPublicKeyAlgorithm() == 19)) {
                    result = SBBufferUtils.compareMem(FKey.getCurveOID(), AKey.FKey.getCurveOID());
                }
            }

            if (result) {
                // The number of public MPIs comes from the algorithm; if it is 2, for example, j
                // runs over 0 and 1.
                i = SBPGPUtils.algorithmMPIntsPublic(getPublicKeyAlgorithm()) - 1;
                if (i >= 0) {
                    int j = -1;
                    do {
                        j++;
                        // A length difference, or different bytes at the same length, gives false
                        // at once; two null or empty values count as equal.
                        len = FKey.getKeyMaterial(j) != null ? FKey.getKeyMaterial(j).length : 0;
                        if (

                                (
                                        (
                                                AKey.FKey.getKeyMaterial(j) != null ? AKey.FKey.getKeyMaterial(j).length : 0
                                        ) != len
                                ) || (

                                        (len > 0) && !SBBufferUtils.compareMem(FKey.getKeyMaterial(j), 0, AKey.FKey.getKeyMaterial(j), 0, len)
                                )
                                ) {
                            result = false;
                            return result;
                        }
                    } while (!(i == j));
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Checks a signature of class 48 and version 4 to 6 issued by this key, where the preimage is
     * only ASigningKey's key packet with the version 6 salt in front. Versions outside 4 to 6
     * throw EElPGPInvalidArgException.
     */
    public final boolean directRevocationVerify(TElPGPCustomPublicKey ASigningKey, TElPGPSignature ASignature) {
        boolean result;
        TElHashFunction hash;
        TSBPGPWriteEvent onWrite;
        byte[] signerKeyID;

        onWrite = new TSBPGPWriteEvent();
        signerKeyID = new byte[8];
        byte[] keyID2 = new byte[8];
        if (!FReadOnly) {
            throw new EElPGPKeyException("Key data not set");
        }
        if (!ASignature.FReadOnly) {
            throw new EElPGPInvalidSignatureException("Signature isn't filled properly");
        }
        if (((int) ASignature.FSignature.getSignatureClass() & 0xff) != 48) {
            throw new EElPGPInvalidSignatureException("Invalid signature type");
        }
        acquireLock();
        try {
            ArrayHelper.copyArray(ASignature.signerKeyID(), signerKeyID);
            ArrayHelper.copyArray(keyID(), keyID2);
            if (!SBPGPUtils.compareKeyID(signerKeyID, keyID2)) {
                throw new EElPGPUserException("Key does not match signature");
            }
            // Versions outside 4 to 6 are rejected here, after the signer ID has matched.
            if (((int) ASignature.getVersion() & 0xff) < 4 || ((int) ASignature.getVersion() & 0xff) > 6) {
                throw new EElPGPInvalidArgException("Invalid parameter");
            }
            TElHashFunction[] hash_ref = new TElHashFunction[1];
            SBPGPMD.mdInitialize(hash_ref, ASignature.getHashAlgorithm());
            hash = hash_ref[0];
            FPacketData = new byte[
                    0
                    ];
            if (((int) ASignature.getVersion() & 0xff) == 6) {
                FPacketData = (byte[]) ArrayHelper.resizeArray(FPacketData, new byte[ASignature.getSalt() != null ? ASignature.getSalt().length : 0], false, true);
                SBBufferUtils.sbMove(ASignature.getSalt(), 0, (byte[]) FPacketData, 0, ASignature.getSalt() != null ? ASignature.getSalt().length : 0);
            }
            // The same redirect as elsewhere, with the old handler kept in onWrite and put back
            // after the save.
            ASigningKey.FKey.getOnWrite().fpcDeepCopy(onWrite);
            ASigningKey.FKey.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));
            ASigningKey.FKey.setWriteFlags(3);
            ASigningKey.FKey.save(null, null);
            ASigningKey.FKey.setWriteFlags(0);

            ASigningKey.FKey.setOnWrite(onWrite);
            hash.update(FPacketData, 0, FPacketData != null ? FPacketData.length : 0);

        } finally {
            releaseLock();
        }
        result = verify(hash, ASignature);
        return result;
    }

    /**
     * Checks a class 31 signature of version 4 to 6 issued by this key; the hash covers the salt
     * for version 6 and then ASigningKey's key packet.
     */
    public final boolean directVerify(TElPGPCustomPublicKey ASigningKey, TElPGPSignature ASignature) {
        boolean result;
        TElHashFunction hash;
        TSBPGPWriteEvent onWrite;
        byte[] signerKeyID;

        onWrite = new TSBPGPWriteEvent();
        signerKeyID = new byte[8];
        byte[] keyID2 = new byte[8];
        if (!FReadOnly) {
            throw new EElPGPKeyException("Key data not set");
        }
        if (!ASignature.FReadOnly) {
            throw new EElPGPInvalidSignatureException("Signature isn't filled properly");
        }
        // Any class other than 31 throws before the lock is taken.
        if (((int) ASignature.FSignature.getSignatureClass() & 0xff) != 31) {
            throw new EElPGPInvalidSignatureException("Invalid signature type");
        }
        acquireLock();
        try {
            ArrayHelper.copyArray(ASignature.signerKeyID(), signerKeyID);
            ArrayHelper.copyArray(keyID(), keyID2);
            if (!SBPGPUtils.compareKeyID(signerKeyID, keyID2)) {
                throw new EElPGPUserException("Key does not match signature");
            }
            if (((int) ASignature.getVersion() & 0xff) < 4 || ((int) ASignature.getVersion() & 0xff) > 6) {
                throw new EElPGPInvalidArgException("Invalid parameter");
            }
            TElHashFunction[] hash_ref = new TElHashFunction[1];
            SBPGPMD.mdInitialize(hash_ref, ASignature.getHashAlgorithm());
            hash = hash_ref[0];
            FPacketData = new byte[
                    0
                    ];
            // The salt is copied from FSignature, while its length is read through
            // ASignature.getSalt.
            if (((int) ASignature.getVersion() & 0xff) == 6) {
                FPacketData = (byte[]) ArrayHelper.resizeArray(FPacketData, new byte[ASignature.getSalt() != null ? ASignature.getSalt().length : 0], false, true);
                SBBufferUtils.sbMove(ASignature.FSignature.getSalt(), 0, (byte[]) FPacketData, 0, ASignature.getSalt() != null ? ASignature.getSalt().length : 0);
            }
            ASigningKey.FKey.getOnWrite().fpcDeepCopy(onWrite);
            ASigningKey.FKey.setOnWrite(new TSBPGPWriteEvent(this, "writePacketData", new Class[]{DestructibleObject.class, DestructibleObject.class, byte[].class, int.class, int.class}));
            ASigningKey.FKey.setWriteFlags(3);
            ASigningKey.FKey.save(null, null);
            ASigningKey.FKey.setWriteFlags(0);

            ASigningKey.FKey.setOnWrite(onWrite);
            hash.update(FPacketData, 0, FPacketData != null ? FPacketData.length : 0);

        } finally {
            releaseLock();
        }
        result = verify(hash, ASignature);
        return result;
    }

    /**
     * Wraps ASymmetricKey for this key and returns the pieces in Value0 and Value1. Algorithms 16
     * and 20 use ElGamal over a PKCS#1 type 2 block, 1 and 2 use RSA PKCS#1, and 25 and 26 derive
     * a key-encryption key with HKDF and AES-wrap the session key. Algorithm 18 derives it with a
     * hash over the key-agreement output and wraps a padded key. Signing-only and unknown
     * algorithms throw, and every scratch array is released in the outer finally block.
     */
    public final TSBPGPEncryptedSymmetricKey encrypt(byte[] ASymmetricKey) {
        TSBPGPEncryptedSymmetricKey result;
        TElSymmetricKeyMaterial symkey;
        TElPublicKeyMaterial km;
        TElSymmetricCrypto symmetricCrypto;
        byte[] padding2 = new byte[0];
        byte[] x;
        byte[] M = new byte[0];
        byte[] Ma = new byte[0];
        byte[] ofb = new byte[0];
        byte[] iv = new byte[0];
        byte[] block;
        byte[] input;
        int keyLen;
        int res1;
        int mBlocks;
        int IPBlocks;
        int round;
        int wKeySize;
        byte[][] byte_array_ref;
        byte[][] byte_array_ref2;

        result = new TSBPGPEncryptedSymmetricKey();
        SBUtils.emptyArray();
        x = SBUtils.emptyArray();
        // A null session key counts as length 0.
        keyLen = ASymmetricKey != null ? ASymmetricKey.length : 0;

        try {
            switch (getPublicKeyAlgorithm()) {
                case 16:
                case 20: {
                    byte[] elGamalPrime = FKey.getElGamalPrime();
                    // The prime's magnitude, with its 2-byte MPI prefix removed, is passed to
                    // formatPKCS1 together with the key to build a type 2 block.
                    padding2 = SBStrUtils.copy(elGamalPrime, 2, SBPGPUtils.mpIntSize(elGamalPrime, 0, elGamalPrime != null ? elGamalPrime.length : 0) - 2);
                    x = SBPGPUtils.formatPKCS1(padding2, ASymmetricKey, (byte) 2);
                    // Material made by prepareForEncryption is used when it exists; otherwise
                    // fresh material is exported for this call only.
                    if (FPreparedKM != null) {
                        km = FPreparedKM;
                    } else {
                        km = exportKeyMaterial();
                    }
                    TElElGamalPublicKeyCrypto elgamalCrypto = new TElElGamalPublicKeyCrypto(14, null);
                    elgamalCrypto.setKeyMaterial(km);
                    try {
                        // The first encrypt call, with a zero output length, only reports the size
                        // needed; the second fills a buffer of that size.
                        res1 = elgamalCrypto.encrypt(x, 0, x != null ? x.length : 0, padding2, 0, 0);
                        padding2 = (byte[]) ArrayHelper.resizeArray(padding2, new byte[res1], false, true);
                        res1 = elgamalCrypto.encrypt(x, 0, x != null ? x.length : 0, padding2, 0, res1);
                        padding2 = (byte[]) ArrayHelper.resizeArray(padding2, new byte[res1], false, true);

                        byte_array_ref = new byte[1][];
                        ArrayHelper.initSlot(byte_array_ref, 0);
                        byte_array_ref[0] = M;
                        int[] M_len = {0};
                        byte_array_ref2 = new byte[1][];
                        ArrayHelper.initSlot(byte_array_ref2, 0);
                        byte_array_ref2[0] = Ma;
                        int[] Ma_len = {0};
                        // decodeResult splits the ciphertext into its two parts, and is also
                        // called twice: first for the lengths, then into buffers of those lengths.
                        elgamalCrypto.decodeResult(padding2, 0, res1, byte_array_ref, 0, M_len, byte_array_ref2, 0, Ma_len);
                        M = byte_array_ref[0];
                        Ma = byte_array_ref2[0];

                        M = (byte[]) ArrayHelper.resizeArray(M, new byte[M_len[0]], false, true);
                        Ma = (byte[]) ArrayHelper.resizeArray(Ma, new byte[Ma_len[0]], false, true);

                        byte_array_ref = new byte[1][];
                        ArrayHelper.initSlot(byte_array_ref, 0);
                        byte_array_ref[0] = M;
                        byte_array_ref2 = new byte[1][];
                        ArrayHelper.initSlot(byte_array_ref2, 0);
                        byte_array_ref2[0] = Ma;
                        // Fresh one-element length arrays carry the sizes from the first pass into
                        // the second.
                        elgamalCrypto.decodeResult(padding2, 0, res1, byte_array_ref, 0, new int[]{M_len[0]}, byte_array_ref2, 0, new int[]{Ma_len[0]});
                        M = byte_array_ref[0];
                        Ma = byte_array_ref2[0];

                        // Each ciphertext part is stored as an MPI.
                        result.Value0 = SBPGPUtils.writeMPInt2(M);
                        result.Value1 = SBPGPUtils.writeMPInt2(Ma);
                    } finally {
                        Object[] crypto_ref = {elgamalCrypto};
                        SBUtils.freeAndNil(crypto_ref);
                        // Prepared material is freed here only when it was prepared
                        // asynchronously; synchronously prepared material stays for later calls,
                        // and exported material is always freed.
                        if (FPreparedKM != null && FDestroyPreparedKM) {
                            Object[] km_ref = {FPreparedKM};
                            SBUtils.freeAndNil(km_ref);
                            FPreparedKM = (TElPublicKeyMaterial) km_ref[0];
                        } else if (FPreparedKM == null) {
                            Object[] km_ref = {km};
                            SBUtils.freeAndNil(km_ref);
                        }
                    }
                    break;
                }
                case 1:
                case 2: {
                    // RSA always exports fresh material and ignores FPreparedKM.
                    km = exportKeyMaterial();
                    TElRSAPublicKeyCrypto rsaCrypto = new TElRSAPublicKeyCrypto(0, null);
                    rsaCrypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                    // Unlike the RSA setup in verify, the algorithm prefix is turned on here.
                    rsaCrypto.setUseAlgorithmPrefix(true);
                    rsaCrypto.setKeyMaterial(km);
                    try {
                        // The same size query followed by a fill as in the ElGamal branch; the
                        // result is stored as a single MPI in Value0.
                        res1 = rsaCrypto.encrypt(ASymmetricKey, 0, keyLen, x, 0, 0);
                        x = (byte[]) ArrayHelper.resizeArray(x, new byte[res1], false, true);
                        res1 = rsaCrypto.encrypt(ASymmetricKey, 0, keyLen, x, 0, res1);
                        x = (byte[]) ArrayHelper.resizeArray(x, new byte[res1], false, true);
                        result.Value0 = SBPGPUtils.writeMPInt2(x);
                    } finally {
                        Object[] crypto_ref = {rsaCrypto};
                        SBUtils.freeAndNil(crypto_ref);
                        Object[] km_ref = {km};
                        SBUtils.freeAndNil(km_ref);
                    }
                    break;
                }
                case 25: {
                    km = exportKeyMaterial();
                    try {
                        byte_array_ref = new byte[1][];
                        ArrayHelper.initSlot(byte_array_ref, 0);
                        byte_array_ref[0] = padding2;
                        byte_array_ref2 = new byte[1][];
                        ArrayHelper.initSlot(byte_array_ref2, 0);
                        byte_array_ref2[0] = x;
                        // The helper returns two values through one-slot arrays; the existing
                        // layout comment below places padding2 first and x last in Ma.
                        SBPGPKeys.pgpc25519Encrypt((TElECKeyMaterial) km, byte_array_ref, byte_array_ref2);
                        padding2 = byte_array_ref[0];
                        x = byte_array_ref2[0];

                        // The ephemeral value is stored raw, with no MPI prefix.
                        result.Value0 = SBBufferUtils.cloneArray(padding2);
                        // This label is passed to hkdf together with Ma.
                        M = SBUtils.bytesOfString("OpenPGP X25519");
                        // ephemeral public || recipient public || shared secret
                        Ma = (byte[]) ArrayHelper.resizeArray(Ma, new byte[96], false, true);
                        SBBufferUtils.sbMove(padding2, 0, Ma, 0, 32);
                        SBBufferUtils.sbMove(((TElECKeyMaterial) km).getQ(), 0, Ma, 32, 32);
                        SBBufferUtils.sbMove(x, 0, Ma, 64, 32);
                    } finally {
                        Object[] km_ref = {km};
                        SBUtils.freeAndNil(km_ref);
                    }
                    // hkdf derives wKeySize bytes (the key size of symmetric algorithm 7) from Ma,
                    // the label and an empty array.
                    wKeySize = SBPGPUtils.skGetKeySize(7);
                    M = SBPGPUtils.hkdf(Ma, M, SBUtils.emptyArray(), wKeySize);
                    symkey = new TElSymmetricKeyMaterial(null);
                    // ECB with no padding, because the wrap loop below feeds exactly one 16-byte
                    // block per call and does its own chaining.
                    symmetricCrypto = new TElAESSymmetricCrypto(SBPGPUtils.translateSKAlgorithmFromPGP(7), TSBSymmetricCryptoMode.cmECB, null);
                    symmetricCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
                    try {
                        symkey.setKey(M);
                        symmetricCrypto.setKeyMaterial(symkey);
                        symmetricCrypto.initializeEncryption();

                        // AES key wrap
                        mBlocks = keyLen >>> 3;
                        M = (byte[]) ArrayHelper.resizeArray(M, new byte[keyLen + 8], false, true);
                        // The eight 0xA6 bytes fill the first 8-byte block of M as the key-wrap
                        // initial value, ahead of the session key.
                        for (int j = 0; j <= 7; j++) {
                            M[j] = (byte) 0xA6;
                        }
                        SBBufferUtils.sbMove(ASymmetricKey, 0, M, 8, keyLen);
                        block = (byte[]) ArrayHelper.resizeArray(ofb, new byte[16], false, true);
                        input = (byte[]) ArrayHelper.resizeArray(iv, new byte[16], false, true);
                        // Six passes, with round from 0 to 5, each over blocks 1 to mBlocks, for 6
                        // × mBlocks block encryptions in total.
                        round = -1;
                        do {
                            round++;
                            for (int j = 1; j <= mBlocks; j++) {
                                // Each step encrypts the current first 8 bytes of M followed by
                                // block j.
                                SBBufferUtils.sbMove(M, 0, input, 0, 8);
                                SBBufferUtils.sbMove(M, j << 3, input, 8, 8);

                                byte_array_ref = new byte[1][];
                                ArrayHelper.initSlot(byte_array_ref, 0);
                                byte_array_ref[0] = block;
                                symmetricCrypto.encrypt(input, 0, 16, byte_array_ref, 0, 16);
                                block = byte_array_ref[0];

                                // The step counter t = mBlocks × round + j is XORed big-endian
                                // into bytes 4 to 7. Example: with mBlocks 4, round 2 and j 3, t
                                // is 11.
                                IPBlocks = mBlocks * round + j;
                                block[4] = (byte) ((block[4] & 0xFF) ^ ((IPBlocks >>> 24) & 0xFF));
                                block[5] = (byte) ((block[5] & 0xFF) ^ ((IPBlocks >>> 16) & 0xFF));
                                block[6] = (byte) ((block[6] & 0xFF) ^ ((IPBlocks >>> 8) & 0xFF));
                                block[7] = (byte) ((block[7] & 0xFF) ^ ((IPBlocks) & 0xFF));
                                // The left half of the output becomes the new first block and the
                                // right half replaces block j.
                                SBBufferUtils.sbMove(block, 0, M, 0, 8);
                                SBBufferUtils.sbMove(block, 8, M, j << 3, 8);
                            }
                        } while (round < 5);

                        byte_array_ref = new byte[1][];
                        ArrayHelper.initSlot(byte_array_ref, 0);
                        byte_array_ref[0] = block;
                        // finalizeEncryption is called with a zero-length output, as the wrap
                        // itself produced no stream output.
                        symmetricCrypto.finalizeEncryption(byte_array_ref, 0, 0);
                    } finally {
                        Object[] symkey_ref = {symkey};
                        SBUtils.freeAndNil(symkey_ref);
                        Object[] crypto_ref = {symmetricCrypto};
                        SBUtils.freeAndNil(crypto_ref);
                    }
                    // Value1 holds the wrapped key: the final first block followed by the mBlocks
                    // wrapped blocks.
                    result.Value1 = SBBufferUtils.cloneArray(M);
                    break;
                }
                // The same scheme as algorithm 25, with 56-byte values, a 168-byte Ma, symmetric
                // algorithm 9 and a longer hkdf call.
                case 26: {
                    km = exportKeyMaterial();
                    try {
                        byte_array_ref = new byte[1][];
                        ArrayHelper.initSlot(byte_array_ref, 0);
                        byte_array_ref[0] = padding2;
                        byte_array_ref2 = new byte[1][];
                        ArrayHelper.initSlot(byte_array_ref2, 0);
                        byte_array_ref2[0] = x;
                        SBPGPKeys.pgpc448Encrypt((TElECKeyMaterial) km, byte_array_ref, byte_array_ref2);
                        padding2 = byte_array_ref[0];
                        x = byte_array_ref2[0];

                        result.Value0 = SBBufferUtils.cloneArray(padding2);
                        // This label goes into hkdf in the same role as the X25519 label.
                        M = SBUtils.bytesOfString("OpenPGP X448");
                        // ephemeral public || recipient public || shared secret
                        Ma = (byte[]) ArrayHelper.resizeArray(Ma, new byte[168], false, true);
                        SBBufferUtils.sbMove(padding2, 0, Ma, 0, 56);
                        SBBufferUtils.sbMove(((TElECKeyMaterial) km).getQ(), 0, Ma, 56, 56);
                        SBBufferUtils.sbMove(x, 0, Ma, 112, 56);
                    } finally {
                        Object[] km_ref = {km};
                        SBUtils.freeAndNil(km_ref);
                    }
                    // The wrap key size comes from symmetric algorithm 9 instead of 7.
                    wKeySize = SBPGPUtils.skGetKeySize(9);
                    // This hkdf overload takes an extra leading argument, 29445, that the X25519
                    // branch does not pass.
                    M = SBPGPUtils.hkdf(29445, Ma, M, SBUtils.emptyArray(), wKeySize);
                    symkey = new TElSymmetricKeyMaterial(null);
                    symmetricCrypto = new TElAESSymmetricCrypto(SBPGPUtils.translateSKAlgorithmFromPGP(9), TSBSymmetricCryptoMode.cmECB, null);
                    symmetricCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
                    try {
                        symkey.setKey(M);
                        symmetricCrypto.setKeyMaterial(symkey);
                        symmetricCrypto.initializeEncryption();

                        // AES key wrap
                        mBlocks = keyLen >>> 3;
                        M = (byte[]) ArrayHelper.resizeArray(M, new byte[keyLen + 8], false, true);
                        for (int j = 0; j <= 7; j++) {
                            M[j] = (byte) 0xA6;
                        }
                        SBBufferUtils.sbMove(ASymmetricKey, 0, M, 8, keyLen);
                        block = (byte[]) ArrayHelper.resizeArray(ofb, new byte[16], false, true);
                        input = (byte[]) ArrayHelper.resizeArray(iv, new byte[16], false, true);
                        round = -1;
                        do {
                            round++;
                            for (int j = 1; j <= mBlocks; j++) {
                                SBBufferUtils.sbMove(M, 0, input, 0, 8);
                                SBBufferUtils.sbMove(M, j << 3, input, 8, 8);

                                byte_array_ref = new byte[1][];
                                ArrayHelper.initSlot(byte_array_ref, 0);
                                byte_array_ref[0] = block;
                                symmetricCrypto.encrypt(input, 0, 16, byte_array_ref, 0, 16);
                                block = byte_array_ref[0];

                                IPBlocks = mBlocks * round + j;
                                block[4] = (byte) ((block[4] & 0xFF) ^ ((IPBlocks >>> 24) & 0xFF));
                                block[5] = (byte) ((block[5] & 0xFF) ^ ((IPBlocks >>> 16) & 0xFF));
                                block[6] = (byte) ((block[6] & 0xFF) ^ ((IPBlocks >>> 8) & 0xFF));
                                block[7] = (byte) ((block[7] & 0xFF) ^ ((IPBlocks) & 0xFF));

                                SBBufferUtils.sbMove(block, 0, M, 0, 8);
                                SBBufferUtils.sbMove(block, 8, M, j << 3, 8);
                            }
                        } while (round < 5);

                        byte_array_ref = new byte[1][];
                        ArrayHelper.initSlot(byte_array_ref, 0);
                        byte_array_ref[0] = block;
                        symmetricCrypto.finalizeEncryption(byte_array_ref, 0, 0);
                    } finally {
                        Object[] symkey_ref = {symkey};
                        SBUtils.freeAndNil(symkey_ref);
                        Object[] crypto_ref = {symmetricCrypto};
                        SBUtils.freeAndNil(crypto_ref);
                    }
                    result.Value1 = SBBufferUtils.cloneArray(M);
                    break;
                }
                // Algorithm 18 produces an ephemeral public value in Value0 and a shared value in
                // x, then derives the wrap key from x and the packet's KDF settings.
                case 18: {
                    km = exportKeyMaterial();
                    try {
                        // Curve 5 takes the pgpc25519Encrypt route and stores the ephemeral value
                        // as an MPI.
                        if (getCurve() == 5) {
                            byte_array_ref = new byte[1][];
                            ArrayHelper.initSlot(byte_array_ref, 0);
                            byte_array_ref[0] = padding2;

                            byte_array_ref2 = new byte[1][];
                            ArrayHelper.initSlot(byte_array_ref2, 0);
                            byte_array_ref2[0] = x;
                            SBPGPKeys.pgpc25519Encrypt((TElECKeyMaterial) km, byte_array_ref, byte_array_ref2);
                            padding2 = byte_array_ref[0];
                            x = byte_array_ref2[0];

                            result.Value0 = SBPGPUtils.writeMPInt2(padding2);
                        } else {
                            // Other curves generate a fresh EC key on this key's curve OID; its
                            // public point becomes Value0.
                            TElECKeyMaterial ecKeyMaterial = new TElECKeyMaterial();
                            ecKeyMaterial.setCurveOID(FKey.getCurveOID());
                            ecKeyMaterial.generate();
                            padding2 = ((TElECKeyMaterial) km).getQ();
                            TElECDHPublicKeyCrypto ecdhCrypto = new TElECDHPublicKeyCrypto(29705, null);
                            ecdhCrypto.setKeyMaterial(ecKeyMaterial);
                            try {
                                // ecdhCrypto.decrypt runs with this key's Q as input and x as
                                // output, first as a size query and then as a fill.
                                res1 = ecdhCrypto.decrypt(padding2, 0, padding2 != null ? padding2.length : 0, x, 0, 0);
                                x = (byte[]) ArrayHelper.resizeArray(x, new byte[res1], false, true);
                                res1 = ecdhCrypto.decrypt(padding2, 0, padding2 != null ? padding2.length : 0, x, 0, res1);
                                x = (byte[]) ArrayHelper.resizeArray(x, new byte[res1], false, true);
                                // The fresh key's public point is stored as an MPI, and both the
                                // crypto object and the fresh key are freed.
                                result.Value0 = SBPGPUtils.writeMPInt2(ecKeyMaterial.getQ());
                            } finally {
                                Object[] crypto_ref = {ecdhCrypto};
                                SBUtils.freeAndNil(crypto_ref);
                                Object[] ec_ref = {ecKeyMaterial};
                                SBUtils.freeAndNil(ec_ref);
                            }
                        }
                    } finally {
                        Object[] km_ref = {km};
                        SBUtils.freeAndNil(km_ref);
                    }

                    // KDF parameters: OID, algorithm, KDF fields, sender label, recipient fingerprint
                    byte[] curveOID = FKey.getCurveOID();
                    // The parameter block is oidLen + 46 bytes. Example: an 8-byte OID gives 54
                    // bytes, with the OID at 1 to 8, the algorithm at 9, the fixed bytes 3 and 1
                    // at 10 and 11, the KDF hash at 12, the KEK algorithm at 13, the label at 14
                    // to 33 and the fingerprint at 34 to 53.
                    int oidLen = curveOID != null ? curveOID.length : 0;
                    M = (byte[]) ArrayHelper.resizeArray(M, new byte[oidLen + 46], false, true);
                    // The OID length takes a single byte, so only its low 8 bits are kept.
                    M[0] = (byte) (oidLen & 0xFF);
                    SBBufferUtils.sbMove(FKey.getCurveOID(), 0, M, 1, oidLen);
                    M[oidLen + 1] = (byte) (FKey.getPublicKeyAlgorithm() & 0xFF);
                    M[oidLen + 2] = 3;
                    M[oidLen + 3] = 1;
                    M[oidLen + 4] = (byte) (FKey.getKDFHashAlgorithm() & 0xFF);
                    M[oidLen + 5] = (byte) (FKey.getKEKSymmetricAlgorithm() & 0xFF);

                    // The 20-character label, with trailing spaces, fills exactly 20 bytes of the
                    // block.
                    Ma = SBUtils.bytesOfString("Anonymous Sender    ");
                    SBBufferUtils.sbMove(Ma, 0, M, oidLen + 6, 20);
                    // Only the first 20 bytes of this key's fingerprint are copied.
                    SBBufferUtils.sbMove(keyFP(), 0, M, oidLen + 26, 20);

                    // Ma is reused as a 4-byte counter, 00 00 00 01, which is hashed first.
                    Ma = (byte[]) ArrayHelper.resizeArray(Ma, new byte[4], false, true);
                    Ma[0] = 0;
                    Ma[1] = 0;
                    Ma[2] = 0;
                    Ma[3] = 1;

                    // The digest covers the counter, then the shared value x, then the parameter
                    // block, using the KDF hash named in the key packet.
                    TElHashFunction[] hash_ref = new TElHashFunction[1];
                    SBPGPMD.mdInitialize(hash_ref, FKey.getKDFHashAlgorithm() & 0xFF);
                    TElHashFunction hash = hash_ref[0];
                    hash.update(Ma, 0, 4);
                    hash.update(x, 0, x != null ? x.length : 0);
                    hash.update(M, 0, M.length);
                    M = SBPGPMD.mdFinalize(new TElHashFunction[]{hash});
                    // The digest is resized to the key size of the KEK algorithm named in the
                    // packet.
                    M = (byte[]) ArrayHelper.resizeArray(M, new byte[SBPGPUtils.skGetKeySize(FKey.getKEKSymmetricAlgorithm() & 0xFF)], false, true);

                    symkey = new TElSymmetricKeyMaterial(null);
                    symmetricCrypto = new TElAESSymmetricCrypto(SBPGPUtils.translateSKAlgorithmFromPGP(FKey.getKEKSymmetricAlgorithm() & 0xFF), TSBSymmetricCryptoMode.cmECB, null);
                    symmetricCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
                    try {
                        symkey.setKey(M);
                        symmetricCrypto.setKeyMaterial(symkey);
                        symmetricCrypto.initializeEncryption();

                        // pad the session key to a multiple of 8 bytes, then AES key wrap
                        wKeySize = 8 - (keyLen & 7);
                        mBlocks = (keyLen + wKeySize) >>> 3;
                        M = (byte[]) ArrayHelper.resizeArray(M, new byte[(mBlocks + 1) << 3], false, true);

                        // The pad bytes are written at the end first; the initial value and the
                        // key copied next do not overlap them, since 8 + keyLen + pad fills M
                        // exactly.
                        for (int j = 1; j <= wKeySize; j++) {
                            M[M.length - j] = (byte) (wKeySize & 0xFF);
                        }
                        for (int j = 0; j <= 7; j++) {
                            M[j] = (byte) 0xA6;
                        }
                        // The key sits right after the 8-byte initial value, ahead of the padding.
                        SBBufferUtils.sbMove(ASymmetricKey, 0, M, 8, keyLen);
                        block = (byte[]) ArrayHelper.resizeArray(ofb, new byte[16], false, true);
                        input = (byte[]) ArrayHelper.resizeArray(iv, new byte[16], false, true);
                        round = -1;
                        do {
                            round++;
                            for (int j = 1; j <= mBlocks; j++) {
                                SBBufferUtils.sbMove(M, 0, input, 0, 8);
                                SBBufferUtils.sbMove(M, j << 3, input, 8, 8);

                                byte_array_ref = new byte[1][];
                                ArrayHelper.initSlot(byte_array_ref, 0);
                                byte_array_ref[0] = block;
                                symmetricCrypto.encrypt(input, 0, 16, byte_array_ref, 0, 16);
                                block = byte_array_ref[0];

                                // The counter scheme matches the other wraps, with mBlocks here
                                // counting the padded length.
                                IPBlocks = mBlocks * round + j;
                                block[4] = (byte) ((block[4] & 0xFF) ^ ((IPBlocks >>> 24) & 0xFF));
                                block[5] = (byte) ((block[5] & 0xFF) ^ ((IPBlocks >>> 16) & 0xFF));
                                block[6] = (byte) ((block[6] & 0xFF) ^ ((IPBlocks >>> 8) & 0xFF));
                                block[7] = (byte) ((block[7] & 0xFF) ^ ((IPBlocks) & 0xFF));

                                SBBufferUtils.sbMove(block, 0, M, 0, 8);
                                SBBufferUtils.sbMove(block, 8, M, j << 3, 8);
                            }
                        } while (round < 5);

                        byte_array_ref = new byte[1][];
                        ArrayHelper.initSlot(byte_array_ref, 0);
                        byte_array_ref[0] = block;
                        symmetricCrypto.finalizeEncryption(byte_array_ref, 0, 0);
                    } finally {
                        Object[] symkey_ref = {symkey};
                        SBUtils.freeAndNil(symkey_ref);
                        Object[] crypto_ref = {symmetricCrypto};
                        SBUtils.freeAndNil(crypto_ref);
                    }
                    // Value1 is the wrapped, padded key; Value0 was set in the key-agreement step
                    // above.
                    result.Value1 = SBBufferUtils.cloneArray(M);
                    break;
                }
                // These algorithms are known but can only sign, so they are refused for
                // encryption.
                case 3:
                case 17:
                case 19:
                case 22:
                case 27:
                case 28:
                    throw new EElPGPUnsupportedAlgorithmException("Invalid encryption algorithm");
                // Any unlisted algorithm throws a different message.
                default:
                    throw new EElPGPUnsupportedAlgorithmException("Unknown Public Key algorithm");
            }
        } finally {
            // Every scratch buffer is released on every exit, whichever branch ran.
            byte[][] x_ref = new byte[1][];
            ArrayHelper.initSlot(x_ref, 0);
            x_ref[0] = x;
            byte[][] padding2_ref = new byte[1][];
            ArrayHelper.initSlot(padding2_ref, 0);
            padding2_ref[0] = padding2;
            byte[][] M_ref = new byte[1][];
            ArrayHelper.initSlot(M_ref, 0);
            M_ref[0] = M;
            byte[][] Ma_ref = new byte[1][];
            ArrayHelper.initSlot(Ma_ref, 0);
            Ma_ref[0] = Ma;
            SBUtils.releaseArrays(x_ref, padding2_ref, M_ref, Ma_ref);
        }
        return result;
    }

    /**
     * Rebuilds a key material object from FKey's packet fields, and the caller must free the
     * result. MPI fields have their 2-byte prefix stripped, while algorithms 25 to 28 use the
     * stored bytes raw. Any algorithm not listed gives null.
     */
    public final TElPublicKeyMaterial exportKeyMaterial() {
        TElPublicKeyMaterial result;
        byte[] n;
        byte[] e;
        byte[] p;

        byte[] g;
        byte[] y;
        byte[] q;

        TElECKeyMaterial ecResult;
        TElEdDSAKeyMaterial eddsaResult;
        TElDSAKeyMaterial dsaResult;
        int wLen;

        n = new byte[0];
        e = new byte[0];
        p = new byte[0];
        g = new byte[0];
        y = new byte[0];
        q = new byte[0];

        try {
            // The algorithm byte is masked to 0 to 255 before the switch.
            switch (FKey.getPublicKeyAlgorithm() & 0xff) {
                case 1:
                case 2:
                case 3:
                    // Example: a 258-byte modulus MPI gives wLen 256, and bytes 2 to 257 are
                    // copied into n.
                    wLen = SBPGPUtils.mpIntSize(FKey.getRSAPublicModulus(), 0, FKey.getRSAPublicModulus() != null ? FKey.getRSAPublicModulus().length : 0) - 2;
                    n = (byte[]) ArrayHelper.resizeArray(n, new byte[wLen], false, true);
                    SBBufferUtils.sbMove(FKey.getRSAPublicModulus(), 2, n, 0, wLen);

                    wLen = SBPGPUtils.mpIntSize(FKey.getRSAPublicExponent(), 0, FKey.getRSAPublicExponent() != null ? FKey.getRSAPublicExponent().length : 0) - 2;
                    e = (byte[]) ArrayHelper.resizeArray(e, new byte[wLen], false, true);
                    SBBufferUtils.sbMove(FKey.getRSAPublicExponent(), 2, e, 0, wLen);
                    result = new TElRSAKeyMaterial();
                    ((TElRSAKeyMaterial) result).loadPublic(n, 0, n != null ? n.length : 0, e, 0, e != null ? e.length : 0);
                    break;
                case 17:
                    wLen = SBPGPUtils.mpIntSize(FKey.getDSAPublicPrime(), 0, FKey.getDSAPublicPrime() != null ? FKey.getDSAPublicPrime().length : 0) - 2;
                    p = (byte[]) ArrayHelper.resizeArray(p, new byte[wLen], false, true);
                    SBBufferUtils.sbMove(FKey.getDSAPublicPrime(), 2, (byte[]) p, 0, wLen);

                    wLen = SBPGPUtils.mpIntSize(FKey.getDSAPublicGroupOrder(), 0, FKey.getDSAPublicGroupOrder() != null ? FKey.getDSAPublicGroupOrder().length : 0) - 2;
                    q = (byte[]) ArrayHelper.resizeArray(q, new byte[wLen], false, true);
                    SBBufferUtils.sbMove(FKey.getDSAPublicGroupOrder(), 2, q, 0, wLen);

                    wLen = SBPGPUtils.mpIntSize(FKey.getDSAPublicGroupGenerator(), 0, FKey.getDSAPublicGroupGenerator() != null ? FKey.getDSAPublicGroupGenerator().length : 0) - 2;
                    g = (byte[]) ArrayHelper.resizeArray(g, new byte[wLen], false, true);
                    SBBufferUtils.sbMove(FKey.getDSAPublicGroupGenerator(), 2, (byte[]) g, 0, wLen);

                    wLen = SBPGPUtils.mpIntSize(FKey.getDSAPublicKeyValue(), 0, FKey.getDSAPublicKeyValue() != null ? FKey.getDSAPublicKeyValue().length : 0) - 2;
                    y = (byte[]) ArrayHelper.resizeArray(y, new byte[wLen], false, true);
                    SBBufferUtils.sbMove(FKey.getDSAPublicKeyValue(), 2, y, 0, wLen);

                    dsaResult = new TElDSAKeyMaterial();
                    // result is set before the import, so a DSA object is returned even if the
                    // hash setting below is skipped.
                    result = dsaResult;
                    dsaResult.importPublicKey(p, 0, p != null ? p.length : 0, q, 0, q != null ? q.length : 0, g, 0, g != null ? g.length : 0, y, 0, y != null ? y.length : 0);
                    // A hash algorithm is applied only when one has been set explicitly; -1 keeps
                    // the material's own default.
                    if (FKeyHashAlgorithm != -1) {
                        dsaResult.setHashAlgorithm(SBPGPUtils.translateMDAlgorithmFromPGP(FKeyHashAlgorithm));
                    }
                    break;
                case 16:
                case 20:
                    wLen = SBPGPUtils.mpIntSize(FKey.getElGamalPrime(), 0, FKey.getElGamalPrime() != null ? FKey.getElGamalPrime().length : 0) - 2;
                    p = (byte[]) ArrayHelper.resizeArray(p, new byte[wLen], false, true);
                    SBBufferUtils.sbMove(FKey.getElGamalPrime(), 2, (byte[]) p, 0, wLen);

                    wLen = SBPGPUtils.mpIntSize(FKey.getElGamalGroupGenerator(), 0, FKey.getElGamalGroupGenerator() != null ? FKey.getElGamalGroupGenerator().length : 0) - 2;
                    g = (byte[]) ArrayHelper.resizeArray(g, new byte[wLen], false, true);
                    SBBufferUtils.sbMove(FKey.getElGamalGroupGenerator(), 2, (byte[]) g, 0, wLen);

                    wLen = SBPGPUtils.mpIntSize(FKey.getElGamalPublicKeyValue(), 0, FKey.getElGamalPublicKeyValue() != null ? FKey.getElGamalPublicKeyValue().length : 0) - 2;
                    y = (byte[]) ArrayHelper.resizeArray(y, new byte[wLen], false, true);
                    SBBufferUtils.sbMove(FKey.getElGamalPublicKeyValue(), 2, (byte[]) y, 0, wLen);

                    result = new TElElGamalKeyMaterial();
                    ((TElElGamalKeyMaterial) result).loadPublic(p, 0, p != null ? p.length : 0, g, 0, g != null ? g.length : 0, y, 0, y != null ? y.length : 0);
                    break;
                case 18:
                case 19:
                    // Algorithms 18 and 19 both get EC material with the packet's curve OID.
                    ecResult = new TElECKeyMaterial();
                    result = ecResult;
                    ecResult.setCurveOID(FKey.getCurveOID());
                    byte[] keyMaterial = FKey.getKeyMaterial(0);
                    // Curve 5 is marked as using raw points before Q is set.
                    if (getCurve() == 5) {
                        ecResult.setRawPoints(true);
                    }
                    // extractPoint is called with false for the point stored in the first key
                    // field.
                    ecResult.setQ(SBPGPUtils.extractPoint(keyMaterial, false));
                    break;
                case 22:
                    eddsaResult = new TElEdDSAKeyMaterial();
                    result = eddsaResult;
                    eddsaResult.setPublicShare(SBPGPUtils.extractPoint(FKey.getKeyMaterial(0), false));
                    break;
                // Algorithms 25 and 26 store the raw public value and set their curve by number
                // instead of by OID.
                case 25:
                    ecResult = new TElECKeyMaterial();
                    result = ecResult;
                    ecResult.setRawPoints(true);
                    ecResult.setCurve(25167);
                    ecResult.setQ(FKey.getKeyMaterial(0));
                    break;
                case 26:
                    ecResult = new TElECKeyMaterial();
                    result = ecResult;
                    ecResult.setRawPoints(true);
                    ecResult.setCurve(25168);
                    ecResult.setQ(FKey.getKeyMaterial(0));
                    break;
                // Algorithms 27 and 28 set the EdDSA variant explicitly and pass the public share
                // through unchanged.
                case 27:
                    eddsaResult = new TElEdDSAKeyMaterial();
                    result = eddsaResult;
                    eddsaResult.setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
                    eddsaResult.setPublicShare(FKey.getKeyMaterial(0));
                    break;
                case 28:
                    eddsaResult = new TElEdDSAKeyMaterial();
                    result = eddsaResult;
                    eddsaResult.setVariant(TSBEdDSAAlgorithmVariant.edvEd448);
                    eddsaResult.setPublicShare(FKey.getKeyMaterial(0));
                    break;
                // Returning null instead of throwing leaves it to the caller to cope with
                // unsupported algorithms.
                default:
                    result = null;
                    break;

            }
        } finally {
            byte[][] n_ref = new byte[1][];
            ArrayHelper.initSlot(n_ref, 0);
            n_ref[0] = n;
            byte[][] e_ref = new byte[1][];
            ArrayHelper.initSlot(e_ref, 0);
            e_ref[0] = e;
            byte[][] p_ref = new byte[1][];
            ArrayHelper.initSlot(p_ref, 0);
            p_ref[0] = p;
            byte[][] q_ref = new byte[1][];
            ArrayHelper.initSlot(q_ref, 0);
            q_ref[0] = q;
            byte[][] g_ref = new byte[1][];
            ArrayHelper.initSlot(g_ref, 0);
            g_ref[0] = g;
            byte[][] y_ref = new byte[1][];
            ArrayHelper.initSlot(y_ref, 0);
            y_ref[0] = y;
            SBUtils.releaseArrays(n_ref, e_ref, p_ref, q_ref, g_ref, y_ref);
        }
        return result;
    }

    /**
     * The RSA, DSA and ElGamal algorithms count the bits of the first key MPI; curve algorithms
     * ask bitsInPGPCurve about getCurve(). Any other algorithm throws
     * EElPGPNotImplementedException.
     */
    public final int getBitsInKey() {
        int result;
        switch (FKey.getPublicKeyAlgorithm() & 0xff) {
            case 1:
            case 2:
            case 3:
                result = SBPGPUtils.mpIntBitCount(FKey.getKeyMaterial(0));
                break;
            case 17:
                result = SBPGPUtils.mpIntBitCount(FKey.getKeyMaterial(0));
                break;
            case 16:
            case 20:
                result = SBPGPUtils.mpIntBitCount(FKey.getKeyMaterial(0));
                break;
            case 18:
            case 19:
                // For 18 and 19 the curve number comes from the OID lookup in getCurve.
                result = SBPGPUtils.bitsInPGPCurve(getCurve());
                break;
            case 22:
            case 25:
            case 26:
            case 27:
            case 28:
                result = SBPGPUtils.bitsInPGPCurve(getCurve());
                break;
            default:
                throw new EElPGPNotImplementedException("Not implemented");

        }
        return result;
    }

    /**
     * Algorithms 18 and 19 look the curve up from the OID, 22, 25 and 27 map to 4, 26 and 28 map
     * to 8, and everything else gives 0.
     */
    public int getCurve() {
        int result;
        // getPublicKeyAlgorithm already masks the byte, so these comparisons use values from 0 to
        // 255.
        if ((getPublicKeyAlgorithm() == 19) || (getPublicKeyAlgorithm() == 18)) {
            result = SBPGPUtils.pgpCurveByOID(FKey.getCurveOID());
        } else if ((getPublicKeyAlgorithm() == 22) || (getPublicKeyAlgorithm() == 27) || (getPublicKeyAlgorithm() == 25)) {
            result = 4;
        } else if ((getPublicKeyAlgorithm() == 28) || (getPublicKeyAlgorithm() == 26)) {
            result = 8;
        } else {
            result = 0;
        }
        return result;
    }

    public boolean getEnabled() {
        return FEnabled;
    }

    public final int getExpires() {
        return FKey.getExpires();
    }

    /**
     * Returns the explicit setting when there is one; otherwise it derives a value from the key.
     * DSA keys map by the byte length of q, algorithm 19 maps through its curve, 22, 25 and 27
     * give 10, and 26 and 28 give 12. Any other case stays -1.
     */
    public final int getKeyHashAlgorithm() {
        int result;
        result = FKeyHashAlgorithm;
        // Only the -1 sentinel triggers derivation, so any explicit value, however unusual, is
        // returned unchanged.
        if (result == -1) {
            int alg = FKey.getPublicKeyAlgorithm() & 0xff;
            if (alg == 17) {
                int qLen = FKey.getDSAPublicGroupOrder() != null ? FKey.getDSAPublicGroupOrder().length : 0;
                int qSize = SBPGPUtils.mpIntSize(FKey.getDSAPublicGroupOrder(), 0, qLen) - 2;
                // Example: q of 20 bytes gives 2, 21 to 28 give 11, 29 to 32 give 8, up to 48 give
                // 9, up to 64 give 10, and a larger q leaves -1.
                if (qSize == 20) {
                    result = 2;
                } else if (qSize <= 28) {
                    result = 11;
                } else if (qSize <= 32) {
                    result = 8;
                } else if (qSize <= 48) {
                    result = 9;
                } else if (qSize <= 64) {
                    result = 10;
                }
            } else if (alg == 19) {
                // The curve is found from the OID first, and its hash is then looked up by curve
                // number.
                result = SBPGPUtils.hashAlgorithmByPGPCurve(SBPGPUtils.pgpCurveByOID(FKey.getCurveOID()));
            } else if (alg == 22 || alg == 27 || alg == 25) {
                result = 10;
            } else if (alg == 28 || alg == 26) {
                result = 12;
            }
        }
        return result;
    }

    /**
     * Masked so that algorithm bytes read as 0 to 255 rather than as negative numbers.
     */
    public final int getPublicKeyAlgorithm() {
        return (int) FKey.getPublicKeyAlgorithm() & 0xFF;
    }

    /**
     * Non-zero only for algorithm 17, where it is the bit count of q.
     */
    public final int getQBits() {
        int result;
        result = 0;
        if (getPublicKeyAlgorithm() == 17) {
            result = SBPGPUtils.mpIntBitCount(FKey.getDSAPublicGroupOrder());
        }
        return result;
    }

    /**
     * True as soon as one stored signature is a key or subkey revocation; the signature is not
     * verified here, and an empty list gives false.
     */
    public boolean getRevoked() {
        boolean lResult;
        int i;

        lResult = false;
        i = getSignatureCount() - 1;
        if (i >= 0) {
            int j = -1;
            do {
                j++;
                // The loop stops at the first match, and the do-while with the i >= 0 guard visits
                // indexes 0 to i.
                if (getSignatures(j).isKeyRevocation() || getSignatures(j).isSubkeyRevocation()) {
                    lResult = true;
                    break;
                }
            } while (i > j);
        }
        return lResult;
    }

    /**
     * An index outside 0 to count-1 gives null instead of throwing.
     */
    public final TElPGPSignature getSignature(int Index) {
        TElPGPSignature result;
        result = null;
        if ((FSignatures.getCount() > Index) && (Index >= 0)) {
            result = (TElPGPSignature) FSignatures.getItem(Index);
        }
        return result;
    }

    public final int getSignatureCount() {
        return FSignatures.getCount();
    }

    /**
     * Alias of getSignature, with the same null for an out-of-range index.
     */
    public final TElPGPSignature getSignatures(int Index) {
        return getSignature(Index);
    }

    public final Date getTimeStamp() {
        return FKey.getTimestamp();
    }

    public boolean getUseOldPackets() {
        return FUseOldPackets;
    }

    public final int getVersion() {
        return FKey.getVersion();
    }

    /**
     * True when this key's own algorithm can encrypt. When it cannot, and ACheckSubkeys is set on
     * a TElPGPPublicKey, the subkeys are searched for one that can.
     */
    public final boolean isEncryptingKey(boolean ACheckSubkeys) {
        boolean result;
        int i;

        result = SBPGPUtils.isPublicKeyEncryptionAlgorithm(getPublicKeyAlgorithm());
        if (!result) {
            // do-while(false) only provides a block that break can leave early.
            do {
                if (!((this instanceof TElPGPPublicKey) && ACheckSubkeys)) {
                    result = false;
                    break;
                }
                // With no subkeys i is -1 and the search is skipped, so the result stays false.
                i = ((TElPGPPublicKey) this).getSubkeyCount() - 1;
                if (i >= 0) {
                    int j = -1;
                    do {
                        j++;
                        if (SBPGPUtils.isPublicKeyEncryptionAlgorithm(((TElPGPPublicKey) this).getSubkey(j).getPublicKeyAlgorithm())) {
                            result = true;
                            break;
                        }
                    } while (!(i == j));
                }
            } while (false);
        }
        return result;
    }

    /**
     * Same shape as isEncryptingKey, but it tests for signing algorithms.
     */
    public final boolean isSigningKey(boolean ACheckSubkeys) {
        boolean result;
        int i;

        result = SBPGPUtils.isPublicKeySigningAlgorithm(getPublicKeyAlgorithm());
        if (!result) {
            do {
                if (!((this instanceof TElPGPPublicKey) && ACheckSubkeys)) {
                    result = false;
                    break;
                }
                i = ((TElPGPPublicKey) this).getSubkeyCount() - 1;
                if (i >= 0) {
                    int j = -1;
                    do {
                        j++;
                        if (SBPGPUtils.isPublicKeySigningAlgorithm(((TElPGPPublicKey) this).getSubkey(j).getPublicKeyAlgorithm())) {
                            result = true;
                            break;
                        }
                    } while (!(i == j));
                }
            } while (false);
        }
        return result;
    }

    public final boolean isValidSignature(TElPGPSignature ASignature) {
        boolean result;
        result = true;
        return result;
    }

    /**
     * Computes and caches the fingerprint on first use and returns a fresh copy, so changing the
     * returned array does not touch the cache.
     */
    public final byte[] keyFP() {
        byte[] result = new byte[0];
        // For an unknown key version calculateKeyID leaves the cache flag unset, so the
        // fingerprint is empty and recomputed on every call.
        if (!FKeyIDCalculated) {
            calculateKeyID();
        }
        // The copy has the fingerprint's exact length, which is zero when none is known.
        result = (byte[]) ArrayHelper.resizeArray(result, new byte[FKeyFP != null ? FKeyFP.length : 0], false, true);
        SBBufferUtils.sbMove(FKeyFP, 0, result, 0, result != null ? result.length : 0);
        return result;
    }

    /**
     * Computes the ID on first use and returns an 8-byte copy; unknown key versions give all zero
     * bytes.
     */
    public final byte[] keyID() {
        byte[] result = new byte[8];
        if (!FKeyIDCalculated) {
            calculateKeyID();
        }
        SBBufferUtils.sbMove(FKeyID, 0, result, 0, 8);
        return result;
    }

    /**
     * Builds key material ahead of time for the ElGamal algorithms (16 and 20) so that encrypt can
     * skip exporting it. Other algorithms, and keys that cannot encrypt, are ignored.
     */
    public void prepareForEncryption(boolean synchronous) {
        if (isEncryptingKey(false)) {
            switch (getPublicKeyAlgorithm()) {
                case 16:
                case 20:
                    // Preparing twice without encrypting or cancelling in between throws.
                    if (FPreparedKM != null) {
                        throw new EElPGPInvalidOperationException("Key is already prepared for the cryptographic operation");
                    }
                    FPreparedKM = exportKeyMaterial();
                    FPreparedKM.prepareForEncryption(synchronous);
                    // Asynchronous preparation marks the material for freeing after one encrypt,
                    // while synchronous preparation keeps it.
                    if (!synchronous) {
                        FDestroyPreparedKM = true;
                    } else {
                        FDestroyPreparedKM = false;
                    }
                    break;
            }
        }
    }

    /**
     * Applies a signature's key expiration, converted from seconds to days, only when the
     * signature is newer than the last one applied and its expiration is non-zero. Example: a
     * first signature with an expiration of 86400 seconds sets the expiry, through
     * convertSecondsToDays, and records its creation time.
     */
    public final void refreshKeyExpirationTime(TElPGPSignature s) {
        if ((FLastCreationTime == null) || (SBDateUtils.dateTimeCompare(FLastCreationTime, s.getCreationTime()) < 0)) {
            // A zero expiration is skipped without recording the creation time, so an older
            // non-zero signature can still be applied later.
            if (s.getKeyExpirationTime() != 0) {
                setExpires(SBPGPUtils.convertSecondsToDays(s.getKeyExpirationTime()));
                FLastCreationTime = s.getCreationTime();
            }
        }
    }

    /**
     * Ends the exclusive access taken by acquireLock; every acquireLock in this class is matched
     * by one call here in a finally block.
     */
    public final void releaseLock() {
        FLock.done();
    }

    public void setEnabled(boolean Value) {
        FEnabled = Value;
    }

    public final void setExpires(int Value) {
        FKey.setExpires(Value);
    }

    public void setKeyHashAlgorithm(int Value) {
        FKeyHashAlgorithm = Value;
    }

    public final void setTimeStamp(Date Value) {
        FKey.setTimestamp(Value);
    }

    /**
     * The flag and the packet entity's old-packet setting are kept in step.
     */
    public final void setUseOldPackets(boolean Value) {
        FUseOldPackets = Value;
        FKey.setOldPacket(Value);
    }

    /**
     * Merges ASource into this key: a non-zero expiry is copied, every source signature goes
     * through addSignature, and trust is copied when its flags are non-zero.
     */
    public void update(TElPGPCustomPublicKey ASource) {
        int i;
        i = 0;

        // A zero expiry in the source leaves the current expiry as it is.
        if (ASource.getExpires() != 0) {
            setExpires(ASource.getExpires());
        }
        // Example: 3 source signatures give ito 2, and i runs 0, 1, 2 until i - 1 equals ito. With
        // none, ito is -1 and the loop is skipped.
        int rtemp = ASource.getSignatureCount() - 1;
        int ifrom = 0;
        int ito = rtemp;
        if (ifrom <= ito) {
            do {
                addSignature(ASource.getSignatures(i));
                ++i;
            } while (!(ito == i - 1));
        }
        // Trust whose flags are all zero leaves the current trust record as it is.
        if ((ASource.FTrust.FTrust.getFlags() & 0xff) != 0) {
            FTrust.assign(ASource.FTrust);
        }
    }

    /**
     * Invoker used by create to call the named method for a given class and return its result as
     * this type.
     */
    public static final class ClassMethodCall extends VirtualClassMethodInvoker {
        public ClassMethodCall(MethodRecord aPtr) {
            super(aPtr);
        }

        public ClassMethodCall(Object aObj, String aMethodName, Class[] aParamTypes) {
            super(aObj, aMethodName, aParamTypes);
        }

        public ClassMethodCall() {
        }

        /**
         * Calls the stored method with no arguments and casts the returned object.
         */
        public final TElPGPCustomPublicKey invoke() {
            return (TElPGPCustomPublicKey) invokeObjectFunc(new Object[0]);
        }
    }
}
