/*
 * Represents an OpenPGP packet of type 3, which carries a session key protected by a
 * passphrase-derived key, in versions 4, 5 and 6. bodyLoaded parses FBuffer into the version,
 * symmetric algorithm, AEAD algorithm, S2K specifier, nonce and encrypted key, and beforeSave
 * writes those fields back into FInternalBuffer in the same layout. encryptSessionKey and
 * decryptSessionKey both derive a key from the passphrase through the shared FS2K object. Versions
 * 5 and 6 then use AEAD, while every other version uses a plain block cipher with a zero-filled
 * IV. The version, algorithms, S2K parameters and (for AEAD) the IV must be set before encrypting
 * or saving.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TSBInteger;

public class TElPGPSymmetricKeyEncryptedSessionKeyEntity extends TElPGPEntity
{
    /**
     * AEAD algorithm id, read and written only for versions 5 and 6. It sets the nonce and tag
     * sizes and is the fourth byte of the associated data.
     */
    protected byte FAEADAlgorithm;
    /**
     * For version 4, the encrypted form of one algorithm byte followed by the session key. For
     * versions 5 and 6, the AEAD ciphertext with its tag appended. When it is empty,
     * decryptSessionKey returns the S2K output itself as the session key.
     */
    protected byte[] FEncryptedKey;
    /**
     * AEAD nonce; bodyLoaded sizes it with aeadGetNonceSize for the current AEAD algorithm.
     */
    protected byte[] FIV;
    protected int FSymmetricAlgorithm;
    /**
     * Created in the constructor and freed in Destroy. Parsing, serialising and key derivation all
     * go through this one instance.
     */
    protected TElPGPS2K FS2K;
    protected byte FVersion;
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    @Override
    public void assign(DestructibleObject Source)
    {
        // Base fields are copied first, so they are already overwritten if the type check below
        // throws.
        super.assign(Source);
        if (!(Source instanceof TElPGPSymmetricKeyEncryptedSessionKeyEntity))
            throw new EElPGPInvalidTypeCastException("Invalid type cast"  );
        
        FVersion = (byte)((TElPGPSymmetricKeyEncryptedSessionKeyEntity)Source).FVersion;
        FSymmetricAlgorithm = ((TElPGPSymmetricKeyEncryptedSessionKeyEntity)Source).FSymmetricAlgorithm;
        FAEADAlgorithm = (byte)((TElPGPSymmetricKeyEncryptedSessionKeyEntity)Source).FAEADAlgorithm;
        // The encrypted key and FBuffer are resized to the source's lengths (0 when null) and
        // filled with sbMove, so each length matches the source exactly.
        this.FIV = SBBufferUtils.cloneArray(((TElPGPSymmetricKeyEncryptedSessionKeyEntity)Source).FIV);
        this.FEncryptedKey = (byte[])ArrayHelper.setLength(this.FEncryptedKey,
            new byte[(((TElPGPSymmetricKeyEncryptedSessionKeyEntity)Source).FEncryptedKey != null) ? ((TElPGPSymmetricKeyEncryptedSessionKeyEntity)Source).FEncryptedKey.length : 0], false, true);
        SBBufferUtils.sbMove(((TElPGPSymmetricKeyEncryptedSessionKeyEntity)Source).FEncryptedKey, 0,
            this.FEncryptedKey, 0, (this.FEncryptedKey != null) ? this.FEncryptedKey.length : 0);
        this.FBuffer = (byte[])ArrayHelper.setLength(this.FBuffer,
            new byte[(((TElPGPSymmetricKeyEncryptedSessionKeyEntity)Source).FBuffer != null) ? ((TElPGPSymmetricKeyEncryptedSessionKeyEntity)Source).FBuffer.length : 0], false, true);
        SBBufferUtils.sbMove(((TElPGPSymmetricKeyEncryptedSessionKeyEntity)Source).FBuffer, 0,
            this.FBuffer, 0, (this.FBuffer != null) ? this.FBuffer.length : 0);
        // Assigns into the existing FS2K object rather than taking the source's reference, so each
        // entity keeps its own S2K instance.
        this.FS2K.assign(((TElPGPSymmetricKeyEncryptedSessionKeyEntity)Source).FS2K);
    }
    
    @Override
    public void assignTo(DestructibleObject Target)
    {
        // Delegates to the target's assign, so all copying logic lives in one place.
        if (!(Target instanceof TElPGPSymmetricKeyEncryptedSessionKeyEntity))
            throw new EElPGPInvalidTypeCastException("Invalid type cast"  );
        
        ((TElPGPSymmetricKeyEncryptedSessionKeyEntity)Target).assign(this);
    }
    
    public TElPGPSymmetricKeyEncryptedSessionKeyEntity()
    {
        this.FS2K = new TElPGPS2K();
        
        // Packet type 3 with version 4 and AEAD algorithm 0 are the defaults until setters or
        // bodyLoaded change them.
        FPacketType = 3;
        this.FAEADAlgorithm = 0;
        this.FVersion = 4;
    }

    /**
     * Builds an invoker bound to create__fpcvirtualclassmethod__ (taking a Class) on clazz, copies
     * it into a fresh invoker with fpcDeepCopy, and invokes it. This lets the creation method be
     * chosen through the class passed in.
     */
    public static TElPGPSymmetricKeyEncryptedSessionKeyEntity create(Class clazz)
    {
        TElPGPSymmetricKeyEncryptedSessionKeyEntity.CreateInvoker invoker = new TElPGPSymmetricKeyEncryptedSessionKeyEntity.CreateInvoker();
        (new TElPGPSymmetricKeyEncryptedSessionKeyEntity.CreateInvoker(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(invoker);
        return invoker.invoke();
    }
    /**
     * Base implementation; it ignores clazz and always builds this exact type.
     */
    public static TElPGPSymmetricKeyEncryptedSessionKeyEntity create__fpcvirtualclassmethod__(Class clazz)
    {
        return new TElPGPSymmetricKeyEncryptedSessionKeyEntity();
    }
    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        // freeAndNil works on an array slot, so the cleared value is read back into the field
        // afterwards.
        Object[] localObjects = new Object[]{this.FS2K};
        SBUtils.freeAndNil(localObjects);
        this.FS2K = (TElPGPS2K)localObjects[0];
        
        byte[][] localByteArrays = new byte[][]{this.FEncryptedKey};
        SBUtils.releaseArray(localByteArrays);
        this.FEncryptedKey = localByteArrays[0];
        
        super.Destroy();
    }
    
    @Override
    public void beforeSave()
    {
        // Starts as an empty array so the finally block has something to release even if
        // FS2K.write throws.
        byte[] s2KData = new byte[]{};
        try
        {
            s2KData = FS2K.write();
            int s2KDataLength = (s2KData != null) ? s2KData.length : 0;
            int encryptedKeyLength = (FEncryptedKey != null) ? FEncryptedKey.length : 0;
            int prefixLength;
            int outLength;
            int packetLength;
            int nonceSize = 0;
            int position;
            // Picks the fixed prefix for the version. Any version other than 5 or 6 gets the
            // two-byte layout: version, then algorithm.
            switch (FVersion & 0xFF)
            {
                default:
                    prefixLength = 2;
                    // For example, an 11-byte S2K and a 17-byte encrypted key give 2 + 11 + 17 =
                    // 30 bytes.
                    outLength = encryptedKeyLength + s2KDataLength + prefixLength;
                    FInternalBuffer = (byte[])ArrayHelper.setLength(FInternalBuffer, new byte[outLength], false, true);
                    FInternalBuffer[0] = (byte)(FVersion & 0xFF);
                    FInternalBuffer[1] = (byte)(FSymmetricAlgorithm & 0xFF);
                    break;

                case 5:
                    // Version 5 adds the AEAD byte to the prefix and reserves nonceSize bytes
                    // between the S2K data and the key, with no length bytes.
                    nonceSize = SBPGPUtils.aeadGetNonceSize((int)FAEADAlgorithm & 0xFF);
                    prefixLength = 3;
                    outLength = encryptedKeyLength + s2KDataLength + prefixLength + nonceSize;
                    FInternalBuffer = (byte[])ArrayHelper.setLength(FInternalBuffer, new byte[outLength], false, true);
                    FInternalBuffer[0] = (byte)(FVersion & 0xFF);
                    FInternalBuffer[1] = (byte)(FSymmetricAlgorithm & 0xFF);
                    FInternalBuffer[2] = (byte)(FAEADAlgorithm & 0xFF);
                    break;

                case 6:
                    nonceSize = SBPGPUtils.aeadGetNonceSize((int)FAEADAlgorithm & 0xFF);
                    prefixLength = 5;
                    // The v6 count byte covers the prefix after the version and count bytes, the
                    // S2K data and the nonce, but not the encrypted key. For example, a 20-byte
                    // S2K and a 12-byte nonce give 35, and with a 48-byte key 85 bytes in total.
                    // Only the low 8 bits are stored.
                    packetLength = prefixLength + s2KDataLength + nonceSize;
                    outLength = packetLength + encryptedKeyLength;
                    FInternalBuffer = (byte[])ArrayHelper.setLength(FInternalBuffer, new byte[outLength], false, true);
                    FInternalBuffer[0] = (byte)(FVersion & 0xFF);
                    FInternalBuffer[1] = (byte)((packetLength - 2) & 0xFF);
                    FInternalBuffer[2] = (byte)(FSymmetricAlgorithm & 0xFF);
                    FInternalBuffer[3] = (byte)(FAEADAlgorithm & 0xFF);
                    // Length of the S2K data, stored so a reader can check it against what the S2K
                    // parser consumes.
                    FInternalBuffer[4] = (byte)(s2KDataLength & 0xFF);
                    break;
            }

            // S2K data always follows the prefix, whatever the version.
            position = prefixLength;
            SBBufferUtils.sbMove(s2KData, 0, FInternalBuffer, position, s2KDataLength);
            position += s2KDataLength;

            // Only versions 5 and 6 write the nonce, and FIV must hold at least nonceSize bytes.
            // For other versions nonceSize is still 0, so nothing was reserved for it.
            switch (FVersion & 0xFF)
            {
                case 6:
                case 5:
                    SBBufferUtils.sbMove(FIV, 0, FInternalBuffer, position, nonceSize);
                    position += nonceSize;
                    break;

                case 4:
                    break;
            }
            // The encrypted key always fills the tail of the buffer.
            SBBufferUtils.sbMove(FEncryptedKey, 0, FInternalBuffer, position, encryptedKeyLength);
        }
        finally
        {
            // Releases the serialised S2K bytes even if a copy above fails.
            byte[][] localByteArrays = new byte[][]{s2KData};
            SBUtils.releaseArray(localByteArrays);
            s2KData = localByteArrays[0];
        }
    }
    
    @Override
    public void bodyLoaded()
    {
        // len counts the bytes left after pos, and every read below is preceded by a check on len.
        int len = (FBuffer != null) ? FBuffer.length : 0;
        if (len < 1)
            throw new EElPGPInvalidPacketException("Invalid PGP packet"  );
        
        FVersion = (byte)(FBuffer[0] & 0xFF);
        int pos = 1;
        len -= 1;
        // Only versions 4, 5 and 6 are accepted; any other first byte fails with an
        // unknown-version exception.
        switch (FVersion & 0xFF)
        {
            case 4:
            case 5:
                break;
                
            case 6:
                if (len < 1)
                    throw new EElPGPInvalidPacketException("Invalid PGP packet"  );
                
                // The version 6 count byte is checked only against the bytes remaining. Parsing
                // then goes on field by field.
                int v6size = FBuffer[pos] & 0xFF;
                pos += 1;
                len -= 1;
                if (v6size > len)
                    throw new EElPGPInvalidPacketException("Invalid PGP packet"  );
                
                break;
                
            default:
                throw new EElPGPInvalidPacketException("Unknown PGP packet version"  );
        }
        
        
        // The symmetric algorithm byte is required for every version.
        if (len < 1)
            throw new EElPGPInvalidPacketException("Invalid PGP packet"  );
        
        FSymmetricAlgorithm = FBuffer[pos] & 0xFF;
        pos += 1;
        len -= 1;
        
        switch (FVersion & 0xFF)
        {
            case 6:
                // Version 6 needs two bytes here: the AEAD algorithm and the declared S2K length.
                if (len < 2)
                    throw new EElPGPInvalidPacketException("Invalid PGP packet"  );
                this.FAEADAlgorithm = (byte)(FBuffer[pos] & 0xFF);
                final int ivSz = FBuffer[pos + 1] & 0xFF;
                pos += 2;
                len -= 2;
                
                // load returns the number of bytes the S2K specifier took, which must equal the
                // declared length byte.
                int s2KSize = FS2K.load(FBuffer, pos);
                pos += s2KSize;
                len -= s2KSize;
                if ((FVersion & 0xFF) == 6 && ivSz != s2KSize)
                    throw new EElPGPInvalidPacketException("Invalid PGP packet"  );
                // The nonce size depends on the AEAD algorithm just read, and the nonce must fit
                // in what remains.
                int ivLen = SBPGPUtils.aeadGetNonceSize(this.FAEADAlgorithm & 0xFF);
                if (ivLen > len)
                    throw new EElPGPInvalidPacketException("Invalid PGP packet"  );

                this.FIV = (byte[])ArrayHelper.setLength(this.FIV, new byte[ivLen], false, true);
                SBBufferUtils.sbMove(FBuffer, pos, FIV, 0, ivLen);
                pos += ivLen;
                len -= ivLen;
                break;

            // Version 5 has the AEAD byte but no S2K length byte, so the S2K length comes only
            // from load.
            case 5:
                if (len < 1)
                    throw new EElPGPInvalidPacketException("Invalid PGP packet"  );
                this.FAEADAlgorithm = (byte)(FBuffer[pos] & 0xFF);
                pos += 1;
                len -= 1;
                int s2KSizeV5 = FS2K.load(FBuffer, pos);
                pos += s2KSizeV5;
                len -= s2KSizeV5;
                int ivLen_v4 = SBPGPUtils.aeadGetNonceSize(this.FAEADAlgorithm & 0xFF);
                if (ivLen_v4 > len)
                    throw new EElPGPInvalidPacketException("Invalid PGP packet"  );
                this.FIV = (byte[])ArrayHelper.setLength(this.FIV, new byte[ivLen_v4], false, true);
                SBBufferUtils.sbMove(FBuffer, pos, FIV, 0, ivLen_v4);
                pos += ivLen_v4;
                len -= ivLen_v4;
                break;

            case 4:
                int s2KSizeV4 = FS2K.load(FBuffer, pos);
                pos += s2KSizeV4;
                len -= s2KSizeV4;
                break;
        }
        // len turns negative when load consumed more bytes than were left.
        if (len < 0)
            throw new EElPGPInvalidPacketException("Invalid PGP packet"  );
        // Every remaining byte becomes the encrypted key, which may be empty. For example, a
        // 30-byte version 4 body with an 11-byte S2K leaves pos 13 and a 17-byte key.
        FEncryptedKey = (byte[])ArrayHelper.setLength(FEncryptedKey, new byte[len], false, true);
        SBBufferUtils.sbMove(FBuffer, pos, FEncryptedKey, 0, len);
    }
    
    public final byte[] decryptSessionKey(String passphrase,  TSBInteger algorithm)
    {
        byte[] hkdfInfo = new byte[]{};
        byte[] additionalData = new byte[]{};
        byte[] output = new byte[]{};
        byte[] symm = new byte[]{};
        // The caller's algorithm is set to the packet's cipher first. Only the non-AEAD path
        // replaces it with the decrypted first byte.
        algorithm.value = FSymmetricAlgorithm;
        int keyLength = SBPGPUtils.skGetKeySize(algorithm.value);
        // Derives as many key bytes as the cipher's key size needs.
        byte[] buf =  FS2K.getSymmetricKey(passphrase, keyLength);
        // With no encrypted key, the S2K-derived key is the session key itself, and algorithm
        // keeps FSymmetricAlgorithm.
        if((FEncryptedKey == null) || (FEncryptedKey.length == 0))
            return SBBufferUtils.cloneArray(buf);
        TElSymmetricCrypto crypt = null;
        try
        {
            switch (FVersion & 0xFF)
            {
                case 6:
                case 5:
                    if (((FVersion & 0xFF) == 6))
                    {
                        // HKDF info is the packet header byte (packet type OR 0xC0, so 0xC3 for
                        // type 3), then version, cipher and AEAD ids. The result replaces buf,
                        // with an empty salt.
                        hkdfInfo = (byte[])ArrayHelper.setLength(hkdfInfo, new byte[4], false, true);
                        hkdfInfo[0] = (byte)(((byte)(FPacketType & 0xFF) | 0xC0) & 0xFF);
                        hkdfInfo[1] = (byte)(FVersion & 0xFF);
                        hkdfInfo[2] = (byte)(FSymmetricAlgorithm & 0xFF);
                        hkdfInfo[3] = (byte)(FAEADAlgorithm & 0xFF);
                        keyLength = SBPGPUtils.skGetKeySize(FSymmetricAlgorithm);
                        buf = SBPGPUtils.hkdf(buf, hkdfInfo, SBUtils.emptyArray(), keyLength);
                    }
                    // The same four bytes serve as AEAD associated data for both version 5 and
                    // version 6, matching encryptSessionKey.
                    additionalData = (byte[])ArrayHelper.setLength(additionalData, new byte[4], false, true);
                    additionalData[0] = (byte)(((byte)(FPacketType & 0xFF) | 0xC0) & 0xFF);
                    additionalData[1] = (byte)(FVersion & 0xFF);
                    additionalData[2] = (byte)(FSymmetricAlgorithm & 0xFF);
                    additionalData[3] = (byte)(FAEADAlgorithm & 0xFF);
                    // The tag is stripped from the length. For example, a 48-byte encrypted key
                    // with a 16-byte tag gives a 32-byte session key, and anything shorter than
                    // the tag is rejected.
                    int tagLength = SBPGPUtils.aeadGetTagSize(FAEADAlgorithm & 0xFF);
                    int ciphertextLength = ((FEncryptedKey != null) ? FEncryptedKey.length : 0) - tagLength;
                    if (ciphertextLength < 0)
                        throw new EElPGPInvalidPacketException("Invalid PGP packet"  );
                    output = (byte[])ArrayHelper.setLength(output, new byte[ciphertextLength], false, true);
                    TElSymmetricCrypto[] localcrypt = new TElSymmetricCrypto[]{crypt};
                    SBPGPUtils.symmetricInitialize(FSymmetricAlgorithm, FAEADAlgorithm & 0xFF, localcrypt, buf, FIV);
                    crypt = localcrypt[0];
                    byte[][] localoutput = new byte[][]{output};
                    crypt.decryptAEAD(additionalData, 0, additionalData.length, FEncryptedKey, 0, (FEncryptedKey != null) ? FEncryptedKey.length : 0, localoutput, 0, ciphertextLength);
                    output = localoutput[0];
                    SBPGPUtils.symmetricFinalize(new TElSymmetricCrypto[]{crypt});
                    return output;

                default:
                    // The block cipher is initialised with a zero-filled IV one block long.
                    int blockLength = SBPGPUtils.skGetBlockSize(FSymmetricAlgorithm);
                    symm = (byte[])ArrayHelper.setLength(symm, new byte[blockLength], false, true);
                    SBBufferUtils.fillByteArray(symm, (byte)0);
                    localcrypt = new TElSymmetricCrypto[]{crypt};
                    SBPGPUtils.symmetricInitialize(FSymmetricAlgorithm, localcrypt, buf, symm);
                    crypt = localcrypt[0];
                    // An uninitialised cipher yields an empty result instead of an exception.
                    if (crypt == null)
                        return SBUtils.emptyArray();
                    output = (byte[])ArrayHelper.setLength(output, new byte[(FEncryptedKey != null) ? FEncryptedKey.length : 0], false, true);
                    localoutput = new byte[][]{output};
                    crypt.decrypt(FEncryptedKey, 0, (FEncryptedKey != null) ? FEncryptedKey.length : 0, localoutput, 0, (FEncryptedKey != null) ? FEncryptedKey.length : 0);
                    output = localoutput[0];
                    SBPGPUtils.symmetricFinalize(new TElSymmetricCrypto[]{crypt});
                    if((output == null) || (output.length < 1))
                        return output;
                    
                    // the first decrypted byte holds the session key algorithm
                    algorithm.value = output[0] & 0xFF;
                    // Shifts the key bytes left over the algorithm byte and trims one byte. For
                    // example, 33 decrypted bytes give algorithm output[0] and a 32-byte key.
                    SBBufferUtils.sbMove(output, 1, output, 0, output.length - 1);
                    output = (byte[])ArrayHelper.setLength(output, new byte[output.length - 1], false, true);
                    return output;
            }
        }
        catch(Exception E)
        {
            // The default handler decides whether the exception propagates; otherwise an empty
            // array is returned.
            if (SBBaseClasses.defaultExceptionHandler(E, ""))
                throw E;
            return SBUtils.emptyArray();
        }
        finally
        {
            // Only the temporary arrays are released; buf and the returned output are not.
            SBUtils.releaseArrays(new byte[][]{hkdfInfo}, new byte[][]{additionalData});
            SBUtils.releaseArray(new byte[][]{symm});
        }
    }
    
    /**
     * algorithm is used only on the non-AEAD path, as the first plaintext byte. For versions 5 and
     * 6 only buffer is encrypted, with FIV as the nonce, so FIV must be set beforehand.
     */
    public final void encryptSessionKey(String passphrase, int algorithm, byte[] buffer)
    {
        byte[] expandedKey = new byte[]{};
        byte[] additionalData = new byte[]{};
        byte[] dataBuffer = new byte[]{};
        byte[] symm = new byte[]{};
        int keySize = SBPGPUtils.skGetKeySize(FSymmetricAlgorithm);
        // Must use the same S2K and key size as decryptSessionKey, or the two will not round-trip.
        final byte[] buf = FS2K.getSymmetricKey(passphrase, keySize);
        TElSymmetricCrypto crypt = null;
        try
        {
            int blockLength;
            byte[] localbuf;
            switch (FVersion & 0xFF)
            {
                case 6:
                case 5:

                    // For version 6 these bytes are also the HKDF info, matching the info
                    // decryptSessionKey builds.
                    additionalData = (byte[])ArrayHelper.setLength(additionalData, new byte[4], false, true);
                    additionalData[0] = (byte)(((byte)(FPacketType & 0xFF) | 0xC0) & 0xFF);
                    additionalData[1] = (byte)(FVersion & 0xFF);
                    additionalData[2] = (byte)(FSymmetricAlgorithm & 0xFF);
                    additionalData[3] = (byte)(FAEADAlgorithm & 0xFF);

                    keySize = SBPGPUtils.skGetKeySize(FSymmetricAlgorithm);
                    // only v6 derives the key with HKDF, as decryptSessionKey expects
                    if ((FVersion & 0xFF) == 6)
                        localbuf =  SBPGPUtils.hkdf(buf, additionalData, SBUtils.emptyArray(), keySize);
                    else
                        localbuf = buf;

                    // Holds the same four header bytes again and is passed as the AEAD associated
                    // data.
                    expandedKey = (byte[])ArrayHelper.setLength(expandedKey, new byte[4], false, true);
                    expandedKey[0] = (byte)(((byte)(FPacketType & 0xFF) | 0xC0) & 0xFF);
                    expandedKey[1] = (byte)(FVersion & 0xFF);
                    expandedKey[2] = (byte)(FSymmetricAlgorithm & 0xFF);
                    expandedKey[3] = (byte)(FAEADAlgorithm & 0xFF);

                    final int tagLength = SBPGPUtils.aeadGetTagSize((int)FAEADAlgorithm & 0xFF);
                    // Ciphertext length is the plaintext plus the tag. For example, 32 + 16 = 48,
                    // which decryptSessionKey reduces back to 32.
                    final int outLength = ((buffer != null) ? buffer.length : 0) + tagLength;
                    FEncryptedKey = (byte[])ArrayHelper.setLength(FEncryptedKey, new byte[outLength], false, true);
                    TElSymmetricCrypto[] localcrypt = new TElSymmetricCrypto[]{crypt};
                    SBPGPUtils.symmetricInitialize(FSymmetricAlgorithm, FAEADAlgorithm & 0xFF, localcrypt, localbuf, FIV);
                    crypt = localcrypt[0];
                    byte[][] localencryptedKey = new byte[][]{FEncryptedKey};
                    final int inLength = (buffer != null) ? buffer.length : 0;
                    crypt.encryptAEAD(expandedKey, 0, expandedKey.length, buffer, 0, inLength, localencryptedKey, 0, outLength);
                    FEncryptedKey = localencryptedKey[0];
                    SBPGPUtils.symmetricFinalize(new TElSymmetricCrypto[]{crypt});
                    return;

                default:
                    // Plaintext is the algorithm byte followed by the key, encrypted with a
                    // zero-filled IV, so the output has the same length. For example, a 32-byte
                    // key gives 33 bytes.
                    blockLength = SBPGPUtils.skGetBlockSize(FSymmetricAlgorithm);

                    symm = (byte[])ArrayHelper.setLength(symm, new byte[blockLength], false, true);
                    SBBufferUtils.fillByteArray(symm, (byte)0);
                    dataBuffer = (byte[])ArrayHelper.setLength(dataBuffer, new byte[((buffer != null) ? buffer.length : 0) + 1], false, true);
                    dataBuffer[0] = (byte)(algorithm & 0xFF);

                    SBBufferUtils.sbMove(buffer, 0, dataBuffer, 1, (buffer != null) ? buffer.length : 0);

                    final int outputLength = dataBuffer.length;
                    FEncryptedKey = (byte[])ArrayHelper.setLength(FEncryptedKey, new byte[outputLength], false, true);
                    TElSymmetricCrypto[] localcrypt_1 = new TElSymmetricCrypto[]{crypt};
                    // Uses buf directly; no HKDF step applies on this path.
                    SBPGPUtils.symmetricInitialize(FSymmetricAlgorithm, localcrypt_1, buf, symm);
                    crypt = localcrypt_1[0];
                    byte[][] localencryptedKey_1 = new byte[][]{FEncryptedKey};

                    crypt.encrypt(dataBuffer, 0, dataBuffer.length, localencryptedKey_1, 0, outputLength);
                    FEncryptedKey = localencryptedKey_1[0];
                    SBPGPUtils.symmetricFinalize(new TElSymmetricCrypto[]{crypt});
                    return;
            }
        }
        finally
        {
            // Releases only the temporary arrays; the S2K-derived key buf is not released here.
            SBUtils.releaseArrays(new byte[][]{additionalData}, new byte[][]{expandedKey});
            SBUtils.releaseArrays(new byte[][]{dataBuffer}, new byte[][]{symm});
        }
    }
    
    public byte getAEADAlgorithm()
    {
        return (byte)(FAEADAlgorithm & 0xFF);
    }
    
    public byte[] getEncryptedKey()
    {
        // Returns the field's own array, so changes by the caller alter this entity.
        return FEncryptedKey;
    }
    
    public byte[] getIV()
    {
        return FIV;
    }
    
    public TElPGPS2K getS2K()
    {
        return FS2K;
    }
    
    public int getSymmetricAlgorithm()
    {
        return FSymmetricAlgorithm;
    }
    
    public byte getVersion()
    {
        return (byte)(FVersion & 0xFF);
    }
    
    @Override
    public boolean isValidType(byte Version)
    {
        // Accepts only value 3, the packet type the constructor stores in FPacketType.
        return (Version & 0xFF) == 3;
    }
    
    public void setAEADAlgorithm(byte aeadAlgorithm)
    {
        this.FAEADAlgorithm = (byte)(aeadAlgorithm & 0xFF);
    }
    
    public final void setEncryptedKey(byte[] encryptedKey)
    {
        // Stores the array returned by cloneArray rather than the caller's reference.
        this.FEncryptedKey = SBBufferUtils.cloneArray(encryptedKey);
    }
    
    public final void setIV(byte[] iv)
    {
        this.FIV = SBBufferUtils.cloneArray(iv);
    }
    
    public void setSymmetricAlgorithm(int symmetricAlgorithm)
    {
        this.FSymmetricAlgorithm = symmetricAlgorithm;
    }
    
    public void setVersion(byte version)
    {
        // The version selects the layout used by bodyLoaded, beforeSave and both key methods, so
        // set it before saving or encrypting.
        this.FVersion = (byte)(version & 0xFF);
    }

    /**
     * Typed wrapper whose invoke calls the bound method with no extra arguments and casts the
     * result to this entity type.
     */
    final public static class CreateInvoker extends VirtualClassMethodInvoker 
    {
        public CreateInvoker(MethodRecord rec) {
            super(rec);
        }
        
        public CreateInvoker(Object object, String methodName, Class[] argTypes) {
            super(object, methodName, argTypes);
        }
        
        public CreateInvoker() {
            super();
        }
        
        public TElPGPSymmetricKeyEncryptedSessionKeyEntity invoke() {
            return (TElPGPSymmetricKeyEncryptedSessionKeyEntity)invokeObjectFunc(new Object[]{});
        }
    }
}
