/*
 * Manages keys and X.509 certificates for a Key Vault crypto provider, forwarding listing, lookup,
 * deletion and import to TElKeyVaultCryptoProvider. Adding a key is a two-step sequence.
 * addKeyPair validates an exportable private key, picks or checks a key id, and keeps the exported
 * key material as a temporary entry in FTempKeys under that id. A later addObject call with an
 * X.509 certificate and the same id pairs the certificate with that entry. It packs both as PFX,
 * removes the entry and passes the result to the provider's internalImport. Most generation,
 * removal and container-management operations throw EElKeyVaultCryptoProviderError instead of
 * acting.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCriticalSection;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoObject;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBKeyContainerAccessMode;
import obnorix.Base.TSBString;

/**
 * Container that can only open under an empty name; its state is the access mode, the read-only
 * flag, a lock and the pending temporary keys.
 */
class TElKeyVaultCryptoKeyContainer extends TElCustomCryptoKeyContainer {
    /**
     * Access mode recorded by open and reset to kcamDefault by close and the provider-taking
     * constructor.
     */
    protected TSBKeyContainerAccessMode FAccessMode;
    /**
     * Lock used by lock and unlock; only the constructor that takes a provider creates it, and
     * Destroy frees it.
     */
    protected TElCriticalSection FLock;
    /**
     * Read-only flag as passed to open; close and the provider-taking constructor set it back to
     * false.
     */
    protected boolean FReadOnly;
    /**
     * Case-insensitive list mapping key id strings to TElKeyVaultTempKey objects awaiting a
     * certificate; it is null until the first addTempKey and is set back to null by clearTempKeys.
     */
    protected TElStringList FTempKeys;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElKeyVaultCryptoKeyContainer() {
    }

    /**
     * Stores RSA key material of the given bit size under the id and returns the list index from
     * addObject; the id bytes become the lookup string through SBUtils.stringOfBytes.
     */
    public final int addTempKey(int bits, byte[] id, byte[] secret) {
        int Result;
        // The list is created lazily and made case-insensitive, so ids differing only in letter
        // case match the same entry in indexOf.
        if (FTempKeys == null) {
            FTempKeys = new TElStringList();
            FTempKeys.setCaseSensitive(false);
        }

        String idStr;
        // The string form of the id is the key used by acquireKey, addObject and checkKeyID, so
        // all of them must convert ids the same way.
        idStr = SBUtils.stringOfBytes(id);
        Result = FTempKeys.addObject(idStr, new TElKeyVaultTempKey(bits, secret));
        String[] idRef = new String[1];
        ArrayHelper.initStringElement(idRef, 0);
        idRef[0] = idStr;
        SBUtils.releaseString(idRef);
        return Result;
    }

    /**
     * Same as the RSA overload, but the temporary key records a curve name such as P-384 instead
     * of a bit size.
     */
    public final int addTempKey(String curve, byte[] id, byte[] secret) {
        int Result;
        if (FTempKeys == null) {
            FTempKeys = new TElStringList();
            FTempKeys.setCaseSensitive(false);
        }

        String idStr;
        idStr = SBUtils.stringOfBytes(id);
        Result = FTempKeys.addObject(idStr, new TElKeyVaultTempKey(curve, secret));
        String[] idRef = new String[1];
        ArrayHelper.initStringElement(idRef, 0);
        idRef[0] = idStr;
        SBUtils.releaseString(idRef);
        return Result;
    }

    /**
     * The container always reports itself as persistent, even though keys are stored remotely by
     * the provider.
     */
    @Override
    public boolean getIsPersistent() {
        return true;
    }

    /**
     * Single keys cannot be added; callers must use addKeyPair, and this always throws.
     */
    @Override
    public String addKey(TElCustomCryptoKey key, TElCPParameters param) {
        // this container supports only key pair adding
        throw new EElKeyVaultCryptoProviderError(88103, "Secret key not found");
    }
    /**
     * Validates the private key, resolves its id and parks its exported material in FTempKeys; the
     * key only reaches Key Vault once addObject supplies a certificate with the same id. On
     * success the id used, including a generated one, is copied into the id output parameter;
     * publicKey and name are not read.
     */
    @Override
    public void addKeyPair(TElCustomCryptoKey publicKey, TElCustomCryptoKey privateKey, TSBString name, TSBString id, TElCPParameters param) {
        KeyVaultProviderScopeA nestedVars = new KeyVaultProviderScopeA();
        byte[] keyID;
        byte[] keyData;
        String keyCurve;
        int keyAlgo;
        int keyBits;
        // The private half must exist, be secret and be exportable, because its raw material is
        // exported below; a missing or non-exportable key fails with 88070.
        if ((privateKey == null) || (!privateKey.getIsSecret() || !privateKey.getIsExportable()))
            throw new EElKeyVaultCryptoProviderError(88070, "Invalid key material");

        keyCurve = SBStrUtils.EmptyString;
        keyAlgo = privateKey.getAlgorithm();
        // Only two algorithm codes are accepted: 29697, limited to 2048, 3072 or 4096 bits, and
        // 29701, which needs a curve that getECKeyCurve can name. Any other code fails with 88081
        // and the code in the message.
        switch (keyAlgo) {
        case 29697:
            if ((privateKey.getBits() != 2048) && (privateKey.getBits() != 3072) && (privateKey.getBits() != 4096))
                throw new EElKeyVaultCryptoProviderError(88066, "Key Vault supports RSA keys of " 
                    + "2048, 3072 and 4096 bits size");

            keyBits = privateKey.getBits();
            break;
        case 29701:
            // An empty curve name means the key's curve is not one of the four recognised names,
            // and the key is rejected.
            keyCurve = getECKeyCurve(nestedVars, privateKey);
            if (SBStrUtils.stringIsEmpty(keyCurve))
                throw new EElKeyVaultCryptoProviderError(88066, "Key Vault supports EC keys with " 
                    + "P-256, P-256K, P-384 and P-521 curves");

            // Curve keys carry no bit size; keyBits is set only so the variable is assigned on
            // both paths.
            keyBits = 0;
            break;
        default: throw new EElKeyVaultCryptoProviderError(88081, "Unsupported algorithm (%d)", privateKey.getAlgorithm());
        }

        // Determine key id
        keyID = getKeyID(param);
        // A caller-supplied id is validated by checkKeyID; without one, a fresh GUID-based id is
        // generated and not checked against existing names.
        if ((keyID == null) || (keyID.length == 0))
            keyID = generateKeyID();
        else
            checkKeyID(keyID);

        // Extract key material
        keyData = getKeyData(nestedVars, privateKey);
        // An export yielding no bytes is treated the same as unusable key material.
        if ((keyData == null) || (keyData.length == 0))
            throw new EElKeyVaultCryptoProviderError(88070, "Invalid key material");

        // The overload is chosen by algorithm: 29697 stores keyBits, everything else, which here
        // can only be 29701, stores keyCurve.
        if (privateKey.getAlgorithm() != 29697)
            addTempKey(keyCurve, keyID, keyData);
        else
            addTempKey(keyBits, keyID, keyData);

        // Writes the final id back to the caller through the TSBString deep copy, so a generated
        // id becomes visible to the caller.
        TSBString.assign(SBUtils.stringOfBytes(keyID)).fpcDeepCopy(id);
        byte[][] keyIDRef = new byte[1][];
        ArrayHelper.initByteArrayElement(keyIDRef, 0);
        keyIDRef[0] = keyID;
        SBUtils.releaseArray(keyIDRef);
        byte[][] keyDataRef = new byte[1][];
        ArrayHelper.initByteArrayElement(keyDataRef, 0);
        keyDataRef[0] = keyData;
        SBUtils.releaseArray(keyDataRef);
    }
    /**
     * Maps a key's curve to a Key Vault curve name, or returns an empty string when it cannot. It
     * first tries the integer curve property, then the OID curve property; errors reading either
     * are swallowed and treated as absent.
     */
    public static final String getECKeyCurve(KeyVaultProviderScopeA nestedVars, TElCustomCryptoKey key) {
        String Result;
        byte[] cBuffer;
        int curve;
        Result = SBStrUtils.EmptyString;
        // Any exception from getKeyProp is caught so that a key lacking the property falls through
        // to the next lookup rather than aborting.
        try {
            cBuffer = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), SBUtils.emptyArray());
        } catch (Throwable ignored) {
            cBuffer = SBUtils.emptyArray();
        }

        if ((cBuffer != null) && (cBuffer.length != 0)) {
            curve = SBCryptoProvUtils.getIntegerPropFromBuffer(cBuffer, 0);
            // Integer codes 25100 to 25103 map by offset, for example 25102 gives offset 2 and the
            // name P-384; other values leave Result empty and the OID lookup is tried.
            if (curve >= 25100)
                switch (curve - 25100) {
                case 0:
                    Result = "P-256K";
                    break;
                case 1:
                    Result = "P-256";
                    break;
                case 2:
                    Result = "P-384";
                    break;
                case 3:
                    Result = "P-521";
                    break;
                }

            if (!SBStrUtils.stringIsEmpty(Result))
                return Result;
        }

        // Second attempt using the curve OID bytes, reached only when the integer property was
        // missing or unmatched.
        try {
            cBuffer = key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE), SBUtils.emptyArray());
        } catch (Throwable ignored) {
            cBuffer = SBUtils.emptyArray();
        }

        // The OID must match one of the four SB_OID_EC constants byte for byte; anything else
        // leaves Result empty.
        if ((cBuffer != null) && (cBuffer.length != 0)) {
            if (SBBufferUtils.compareContent(cBuffer, SBConstants.SB_OID_EC_SECP256R1))
                Result = "P-256";
            else
                if (SBBufferUtils.compareContent(cBuffer, SBConstants.SB_OID_EC_SECP256K1))
                    Result = "P-256K";
                else
                    if (SBBufferUtils.compareContent(cBuffer, SBConstants.SB_OID_EC_SECP384R1))
                        Result = "P-384";
                    else
                        if (SBBufferUtils.compareContent(cBuffer, SBConstants.SB_OID_EC_SECP521R1))
                            Result = "P-521";

            SBStrUtils.stringIsEmpty(Result);
        }

        // Returns an empty string when neither property yields a match, which addKeyPair turns
        // into error 88066.
        return Result;
    }

    /**
     * Exports a key's secret material with the two-call size pattern: probe for the length,
     * allocate, export, then trim to the length actually written. Returns an empty array for a
     * null key.
     */
    public static final byte[] getKeyData(KeyVaultProviderScopeA nestedVars, TElCustomCryptoKey key) {
        byte[] Result;
        Result = SBUtils.emptyArray();
        if (key == null)
            return Result;

        byte[] exp;
        // first call only queries the required size
        byte[][] expRef = new byte[1][];
        ArrayHelper.initByteArrayElement(expRef, 0);
        expRef[0] = Result;
        int[] expSize = new int[1];
        // probeSize starts at 0, so this call writes nothing and only reports the needed length
        // through probeSize.
        int[] probeSize = {0};
        key.exportSecret(expRef, 0, probeSize, null);

        exp = expRef[0];
        expSize[0] = probeSize[0];
        // Allocates a buffer of the probed length; expSize carries that capacity into the second
        // call, which updates it with the bytes written.
        exp = (byte[]) ArrayHelper.setLength(exp, new byte[probeSize[0]], false, true);
        expRef = new byte[1][];
        ArrayHelper.initByteArrayElement(expRef, 0);
        expRef[0] = exp;
        key.exportSecret(expRef, 0, expSize, null);

        // Trims the buffer to the final expSize, so a second call that writes fewer bytes than
        // probed returns no trailing zeros.
        Result = (byte[]) ArrayHelper.setLength(expRef[0], new byte[expSize[0]], false, true);
        return Result;
    }

    /**
     * Neither overload of removeKey is supported and both always throw 88067.
     */
    @Override
    public void removeKey(String name, TElCPParameters param) {
        throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
    }

    @Override
    public void removeKey(TElCustomCryptoKey key, TElCPParameters param) {
        throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
    }

    /**
     * Keys cannot be cleared from this container; the call always throws.
     */
    @Override
    public void clearKeys() {
        throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
    }


    /**
     * Adding an already-built crypto object is not supported; only the raw-buffer and stream
     * overloads of addObject work.
     */
    @Override
    public String addObject(TElCustomCryptoObject obj, TElCPParameters param) {
        throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
    }
    /**
     * Completes the addKeyPair sequence. It requires an X.509 certificate type and a key id in
     * param that names a pending temporary key. It combines certificate and key into a PFX, hands
     * it to internalImport and returns the provider's result.
     */
    @Override
    public String addObject(byte[] type, byte[] buffer, int offset, int size, TElCPParameters param) {
        String Result;
        TElX509Certificate cert;
        byte[] cBuffer;
        int cLength;
        String keyID;
        int keyIdx;
        byte[] keyData;
        int keyAlgo;
        int keyBits;
        String keyCurve;
        int importResult;
        // Any object type other than an X.509 certificate is rejected with 88123.
        if (!SBBufferUtils.compareContent(type, SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE))
            throw new EElKeyVaultCryptoProviderError(88123, "Unsupported object type");

        // Determine key id
        cBuffer = getKeyID(param);
        // Fails with 88098 when no id is given or no temporary keys exist yet, since the
        // certificate has nothing to pair with.
        if ((cBuffer == null) || (cBuffer.length == 0) || (FTempKeys == null))
            throw new EElKeyVaultCryptoProviderError(88098, "No key with the provided handle found");

        keyID = SBUtils.stringOfBytes(cBuffer);
        // The lookup is case-insensitive because FTempKeys was created with case sensitivity off.
        keyIdx = FTempKeys.indexOf(keyID);
        // checking for associated key
        if (keyIdx < 0)
            throw new EElKeyVaultCryptoProviderError(88098, "No key with the provided handle found");

        // Algorithm, bits and curve are read now because the temporary key object is freed before
        // internalImport needs them.
        TElKeyVaultTempKey keyObj = (TElKeyVaultTempKey) FTempKeys.getObject(keyIdx);
        keyAlgo = keyObj.getAlgorithm();
        keyBits = keyObj.getBits();
        keyCurve = keyObj.getCurve();

        // A certificate and its key are both loaded into one TElX509Certificate so they can be
        // written out together as PFX.
        cert = new TElX509Certificate(null);
        try {
            // Loading certificate data
            cert.loadFromBuffer(buffer, offset, size);
            keyData = keyObj.getData();
            // A null data array is passed with length 0 rather than dereferenced.
            cert.loadKeyFromBuffer(keyData, 0, (keyData != null) ? keyData.length : 0);
        } catch (Throwable ignored) {
            // Any load failure frees the certificate and reports 88110; the temporary key stays in
            // the list in that case.
            Object[] certRef = {cert};
            SBUtils.freeAndNil(certRef);
            throw new EElKeyVaultCryptoProviderError(88110, "Cannot load a certificate");
        }

        // clearing
        FTempKeys.removeAt(keyIdx);
        // From here the temporary key is gone, so a failure below cannot be retried without
        // calling addKeyPair again.
        Object[] keyObjRef = {keyObj};
        SBUtils.freeAndNil(keyObjRef);
        keyObj = (TElKeyVaultTempKey) keyObjRef[0];

        // first call only queries the required buffer size
        cBuffer = SBUtils.emptyArray();
        byte[][] bufferRef = new byte[1][];
        ArrayHelper.initByteArrayElement(bufferRef, 0);
        bufferRef[0] = cBuffer;
        int[] lengthRef = {0};
        // PFX is written with an empty password; the first call passes a zero-length buffer to
        // learn the required size in lengthRef.
        importResult = cert.saveToBufferPFX(bufferRef, 0, lengthRef, SBStrUtils.EmptyString);
        cBuffer = bufferRef[0];
        cLength = lengthRef[0];
        // The size probe must return exactly 7956; any other result, including 0, frees the
        // certificate and fails with 88133.
        if (importResult != 7956) {
            Object[] certRef = {cert};
            SBUtils.freeAndNil(certRef);
            throw new EElKeyVaultCryptoProviderError(88133, "Cannot import a certificate");
        }

        // Allocates exactly cLength bytes and repeats the save, which must now return 0 for
        // success.
        cBuffer = (byte[]) ArrayHelper.setLength(cBuffer, new byte[cLength], false, true);
        bufferRef = new byte[1][];
        ArrayHelper.initByteArrayElement(bufferRef, 0);
        bufferRef[0] = cBuffer;
        importResult = cert.saveToBufferPFX(bufferRef, 0, new int[]{cLength}, SBStrUtils.EmptyString);
        cBuffer = bufferRef[0];
        if (importResult != 0) {
            Object[] certRef = {cert};
            SBUtils.freeAndNil(certRef);
            throw new EElKeyVaultCryptoProviderError(88133, "Cannot import a certificate");
        }

        // External importing
        Result = ((TElKeyVaultCryptoProvider)FCryptoProvider).internalImport(keyID, keyAlgo, keyBits, keyCurve, cBuffer);
        // The PFX buffer and curve string are handed to the SBUtils release helpers through
        // one-element holders once the provider import has returned.
        bufferRef = new byte[1][];
        ArrayHelper.initByteArrayElement(bufferRef, 0);
        bufferRef[0] = cBuffer;
        SBUtils.releaseArray(bufferRef);
        String[] curveRef = new String[1];
        ArrayHelper.initStringElement(curveRef, 0);
        curveRef[0] = keyCurve;
        SBUtils.releaseString(curveRef);

        return Result;
    }
    /**
     * Reads size bytes from the stream into a buffer and delegates to the buffer overload, so the
     * same type and key-id rules apply.
     */
    @Override
    public String addObject(byte[] type, TElStream stream, long size, TElCPParameters param) {
        String Result;
        byte[] cBuffer;
        cBuffer = new byte[0];
        // size is cast to int for allocation and reading, so values beyond the int range do not
        // survive the cast.
        cBuffer = (byte[]) ArrayHelper.setLength(cBuffer, new byte[(int) (size)], false, true);
        stream.read(cBuffer, 0, (int) (size));
        // The buffer is passed with offset 0 and the same int-cast size that was read.
        Result = addObject(type, cBuffer, 0, (int) (size), param);
        byte[][] bufferRef = new byte[1][];
        ArrayHelper.initByteArrayElement(bufferRef, 0);
        bufferRef[0] = cBuffer;
        SBUtils.releaseArray(bufferRef);
        return Result;
    }
    /**
     * Adding an object from type alone is not supported and always throws.
     */
    @Override
    public String addObject(byte[] type, TElCPParameters param) {
        throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");

    }
    /**
     * Lists keys through the provider's internalListKeys and returns its result; from must be
     * non-negative and count at least -1.
     */
    @Override
    public int listKeys(TElStringList list, String query, int from, int count, TElCPParameters param) {
        int Result;
        Result = 0;
        // -1 is the one negative count allowed; the shorter overload passes it together with from
        // 0.
        if ((from < 0) || (count < -1))
            throw new EElKeyVaultCryptoProviderError(88150, "Bad parameter");

        // A count of 0 returns 0 without querying the provider.
        if (count != 0)
            Result = ((TElKeyVaultCryptoProvider)FCryptoProvider).internalListKeys(query, list, from, count);

        return Result;
    }

    @Override
    public int listKeys(TElStringList list, String query, TElCPParameters param) {
        return listKeys(list, query, 0, -1, param);
    }

    /**
     * Lists certificates through internalListObjects; any other type returns 0 without contacting
     * the provider, and from and count are passed on unchecked.
     */
    @Override
    public int listObjects(TElStringList list, byte[] type, String query, int from, int count, TElCPParameters param) {
        int Result;
        Result = 0;
        // this container supports only X.509 certificates
        if (!SBBufferUtils.compareContent(type, SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE))
            return Result;

        Result = ((TElKeyVaultCryptoProvider)FCryptoProvider).internalListObjects(query, list, from, count);

        return Result;
    }

    /**
     * Shorthand that lists from position 0 with count -1.
     */
    @Override
    public int listObjects(TElStringList list, byte[] type, String query, TElCPParameters param) {
        return listObjects(list, type, query, 0, -1, param);
    }

    /**
     * Deletes by name through the provider's internalDeleteObject; the object's type is not
     * checked here.
     */
    @Override
    public void removeObject(String name, TElCPParameters param) {
        ((TElKeyVaultCryptoProvider)FCryptoProvider).internalDeleteObject(name);
    }

    /**
     * Deletes an acquired object by handing it to the provider's generic deleteObject in a
     * one-element array.
     */
    @Override
    public void removeObject(TElCustomCryptoObject obj, TElCPParameters param) {
        FCryptoProvider.deleteObject(new TElCustomCryptoObject[]{obj});
    }

    @Override
    public void clearObjects() {
        throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
    }

    /**
     * Builds an invoker for the create__fpcvirtualclassmethod__ factory found on cls with the
     * (Class, TElCustomCryptoProvider) signature, then calls it with the provider. The method
     * found on cls decides which container is built.
     */
    public static TElKeyVaultCryptoKeyContainer create(Class cls, TElCustomCryptoProvider FCryptoProvider) {
        VirtualClassMethodInvocation virtualClassMethodInvocation = new VirtualClassMethodInvocation();
        new VirtualClassMethodInvocation(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(virtualClassMethodInvocation);
        return virtualClassMethodInvocation.invoke(FCryptoProvider);
    }
    public static void fpc_init_typed_consts_helper() {

    }
    /**
     * Temporary keys are freed first, then the lock, and only then the inherited teardown.
     */
    @Override
    public void Destroy() {
        clearTempKeys();
        Object[] lockRef = {FLock};
        SBUtils.freeAndNil(lockRef);
        FLock = (TElCriticalSection) lockRef[0];
        super.Destroy();
    }
    /**
     * Resolves a key by name, checking pending temporary keys before asking the provider.
     */
    @Override
    public TElCustomCryptoKey acquireKey(String name, TElCPParameters param) {
        TElCustomCryptoKey Result;
        TElKeyVaultTempKey kObj;
        int kIdx;
        // checking for temporary keys
        if (FTempKeys != null) {
            // A pending temporary key yields a lightweight key object carrying only algorithm,
            // name and the FTempKey flag; its material stays in FTempKeys.
            kIdx = FTempKeys.indexOf(name);
            if (kIdx >= 0) {
                kObj = (TElKeyVaultTempKey) FTempKeys.getObject(kIdx);
                Result = new TElKeyVaultCryptoKey(FCryptoProvider);
                ((TElKeyVaultCryptoKey)Result).FAlgorithm = kObj.getAlgorithm();
                ((TElKeyVaultCryptoKey)Result).FName = name;
                ((TElKeyVaultCryptoKey)Result).FTempKey = true;
                return Result;
            }
        }

        // Keys from the provider are tied to this container so that releaseKey accepts them later.
        Result = ((TElKeyVaultCryptoProvider)FCryptoProvider).internalAcquireKey(name);
        ((TElKeyVaultCryptoKey)Result).setKeyContainer(this);
        return Result;
    }
    /**
     * Fetches an object through the provider and tags it with this container, which releaseObject
     * later checks.
     */
    @Override
    public TElCustomCryptoObject acquireObject(String name, TElCPParameters param) {
        TElCustomCryptoObject Result;
        Result = ((TElKeyVaultCryptoProvider)FCryptoProvider).internalAcquireObject(name);
        ((TElKeyVaultCryptoObject)Result).setKeyContainer(this);
        return Result;
    }

    /**
     * Rejects a caller-supplied key id with 88069 when it is not a valid Key Vault name, is
     * already pending in FTempKeys, or already exists in the vault according to the provider.
     */
    public final void checkKeyID(byte[] id) {
        Class<TElKeyVaultUtils> utilsClass = TElKeyVaultUtils.class;
        String idStr = SBUtils.stringOfBytes(id);
        if (!TElKeyVaultUtils.isNameValid(utilsClass, idStr))
            throw new EElKeyVaultCryptoProviderError(88069, "Invalid key property");

        // This check is case-insensitive because of how FTempKeys was created, whereas the name
        // and existence checks depend on the utility and provider.
        if ((FTempKeys != null) && (FTempKeys.indexOf(idStr) >= 0))
            throw new EElKeyVaultCryptoProviderError(88069, "Invalid key property");

        if (((TElKeyVaultCryptoProvider)FCryptoProvider).internalObjectExists(idStr))
            throw new EElKeyVaultCryptoProviderError(88069, "Invalid key property");

        String[] idRef = new String[1];
        ArrayHelper.initStringElement(idRef, 0);
        idRef[0] = idStr;
        SBUtils.releaseString(idRef);
    }

    /**
     * Frees every pending temporary key and the list itself, leaving FTempKeys null so a later
     * addTempKey starts a new list.
     */
    public final void clearTempKeys() {
        TElKeyVaultTempKey kObj;
        int i;

        if (FTempKeys != null) {
            for(i = 0; i <= (FTempKeys.getCount() - 1); i++) {
                kObj = (TElKeyVaultTempKey) FTempKeys.getObject(i);
                // The list slot is cleared before the object is freed so the list never holds a
                // reference to a freed key.
                FTempKeys.setObject(i, null);
                Object[] kObjRef = {kObj};
                SBUtils.freeAndNil(kObjRef);
            }


            // Entries are removed and the list freed; freeAndNil's null result is written back
            // into FTempKeys.
            FTempKeys.clear();
            Object[] listRef = {FTempKeys};
            SBUtils.freeAndNil(listRef);
            FTempKeys = (TElStringList) listRef[0];
        }
    }
    /**
     * Cloning is not supported and always throws 88122.
     */
    @Override
    public TElCustomCryptoKeyContainer clone(TElCPParameters param) {
        throw new EElKeyVaultCryptoProviderError(88122, "Cannot clone this container");
    }
    /**
     * Closing only resets the access mode and read-only flag; temporary keys survive until
     * Destroy.
     */
    @Override
    public void close(TElCPParameters param) {
        FAccessMode = TSBKeyContainerAccessMode.kcamDefault;
        FReadOnly = false;
    }
    @Override
    public void commit(TElCPParameters param) {

    }
    /**
     * Containers cannot be created, deleted or asked to generate keys; each of these calls throws.
     */
    @Override
    public void createNew(boolean overwrite, String password, TSBKeyContainerAccessMode AccessMode, TElCPParameters param) {
        throw new EElKeyVaultCryptoProviderError(88066, "Feature not available");
    }
    @Override
    public void delete(TElCPParameters param) {
        throw new EElKeyVaultCryptoProviderError(88066, "Feature not available");
    }
    @Override
    public String generateKey(int algorithm, int param, TElCPParameters params) {
        throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
    }

    /**
     * Makes a new key id from a GUID string without its outer characters, for example a
     * 38-character GUID yields the 36 characters starting at position 2.
     */
    public final byte[] generateKeyID() {
        byte[] Result;
        String keyID;
        String temp;
        keyID = SBUtils.generateGUID();

        // strip the surrounding braces of the GUID
        temp = SBStrUtils.stringSubstring(keyID, 2, ((keyID == null) ? 0 : keyID.length()) - 2);
        Result = SBUtils.bytesOfString(temp);
        return Result;
    }    

    @Override
    public void generateKeyPair(int algorithm, int param, TSBString name, TSBString id, TElCPParameters params) {
        throw new EElKeyVaultCryptoProviderError(88067, "Unsupported operation");
    }
    /**
     * Returns the mode stored by open, or kcamDefault after construction or close.
     */
    @Override
    public TSBKeyContainerAccessMode getAccessMode() {
        TSBKeyContainerAccessMode Result;
        Result = TSBKeyContainerAccessMode.kcamDefault;
        Result = FAccessMode;
        return Result;
    }
    /**
     * Container attributes and properties are not stored; the getters return the supplied default
     * and the setters do nothing.
     */
    @Override
    public byte[] getContainerAttribute(byte[] id, TSBBoolean critical, byte[] defaultValue) {
        byte[] Result;
        Result = defaultValue;
        return Result;
    }
    @Override
    public byte[] getContainerProp(byte[] id, byte[] defaultValue) {
        byte[] Result;
        Result = defaultValue;
        return Result;
    }
    /**
     * The container has no identifier and reports an empty string.
     */
    @Override
    public String getID() {
        String Result;
        Result = SBStrUtils.EmptyString;
        return Result;
    }

    @Override
    public boolean getIsReadOnly() {
        return FReadOnly;
    }

    /**
     * Reads the caller's key id from the first SB_KEYPROP_ID value in the parameters; callers
     * treat a null or empty result as "no id given".
     */
    public final byte[] getKeyID(TElCPParameters params) {
        byte[] Result;
        if (params != null)
            Result = params.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID));
        else
            Result = SBUtils.emptyArray();
        return Result;
    }
    /**
     * lock and unlock delegate to FLock, so they must be called in pairs on a container built with
     * a provider.
     */
    @Override
    public void lock() {
        FLock.acquire();
    }
    /**
     * Only the unnamed default container exists; any non-empty name fails with 88114.
     */
    @Override
    public void open(String name, TSBKeyContainerAccessMode AccessMode, boolean readOnly, TElCPParameters param) {
        if (!SBStrUtils.stringIsEmpty(name))
            throw new EElKeyVaultCryptoProviderError(88114, "Key container not found");

        // The mode is checked before any state changes, so a rejected open leaves the previous
        // mode and flag intact.
        if (!supportsAccessMode(AccessMode))
            throw new EElKeyVaultCryptoProviderError(88115, "Unsupported key container access mode");

        FAccessMode = AccessMode;
        FReadOnly = readOnly;
    }
    @Override
    public void persistentiate(TElCPParameters param) {
        // nothing
    }
    /**
     * Only keys whose container is this object are released; others fail with 88118 before
     * reaching the provider.
     */
    @Override
    public void releaseKey(TElCustomCryptoKey[] key) {
        if (!(key[0] instanceof TElKeyVaultCryptoKey) || (((TElKeyVaultCryptoKey)key[0]).getKeyContainer() != this))
            throw new EElKeyVaultCryptoProviderError(88118, "Key does not originate from this key container object");

        FCryptoProvider.releaseKey(key);
    }
    /**
     * Same ownership check for objects, failing with 88121 for foreign or non-Key Vault objects.
     */
    @Override
    public void releaseObject(TElCustomCryptoObject[] obj) {
        if (!(obj[0] instanceof TElKeyVaultCryptoObject) || (((TElKeyVaultCryptoObject)obj[0]).getKeyContainer() != this))
            throw new EElKeyVaultCryptoProviderError(88121, "Object was not acquired from this container");

        FCryptoProvider.releaseObject(obj);
    }
    @Override
    public void setContainerAttribute(byte[] id, byte[] value, boolean critical) {
        // nothing
    }
    @Override
    public void setContainerProp(byte[] id, byte[] value) {
        // nothing
    }
    /**
     * Only the access modes with ordinals 0 and 2 are supported; open rejects the rest.
     */
    @Override
    public boolean supportsAccessMode(TSBKeyContainerAccessMode value) {
        boolean Result;
        Result = (value.fpcOrdinal() == 0) || (value.fpcOrdinal() == 2);
        return Result;
    }

    @Override
    public void unlock() {
        FLock.release();
    }
    /**
     * Asks the provider to refresh its view of the vault; nothing held by this container changes.
     */
    @Override
    public void update(TElCPParameters param) {
        ((TElKeyVaultCryptoProvider)FCryptoProvider).internalRefresh();
    }
    /**
     * Main constructor: it creates the lock and leaves FTempKeys null until a key pair is added.
     */
    public TElKeyVaultCryptoKeyContainer(TElCustomCryptoProvider FCryptoProvider) {
        super(FCryptoProvider);

        FAccessMode = TSBKeyContainerAccessMode.kcamDefault;
        FLock = new TElCriticalSection();
        FReadOnly = false;
        FTempKeys = null;
    }

    /**
     * Factory target reached through create; it always returns a plain
     * TElKeyVaultCryptoKeyContainer for the provider.
     */
    public static TElKeyVaultCryptoKeyContainer create__fpcvirtualclassmethod__(Class cls, TElCustomCryptoProvider AProvider) {
        TElKeyVaultCryptoKeyContainer Result;
        Result = new TElKeyVaultCryptoKeyContainer(AProvider);
        return Result;
    }
    /**
     * Invoker wrapper that exposes the virtual class factory as a typed call returning this
     * container type.
     */
    public static final class VirtualClassMethodInvocation extends VirtualClassMethodInvoker {
        public VirtualClassMethodInvocation(MethodRecord o) {
            super(o);
        }

        public VirtualClassMethodInvocation(Object object, String methodName, Class[] declaredParamTypes) {
            super(object, methodName, declaredParamTypes);
        }

        public VirtualClassMethodInvocation() {
        }

        /**
         * Passes only the provider as the argument array and casts the invoker's result back to
         * the container type.
         */
        public final TElKeyVaultCryptoKeyContainer invoke(TElCustomCryptoProvider AProvider) {
            return (TElKeyVaultCryptoKeyContainer) invokeObjectFunc(new Object[]{AProvider});
        }
    }

}
