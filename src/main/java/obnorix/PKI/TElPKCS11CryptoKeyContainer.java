/*
 * Exposes the PKCS#11 session held by a TElPKCS11CryptoProvider as a key container, in which keys
 * and objects are named by their session handles written as strings. Listing goes through
 * conditionallyListObjects, which refreshes the session's object list and filters it with one of
 * two predicate methods that it looks up by name. Adding builds either a PKCS#11 attribute list
 * that goes to the session's addObject, or a parameter list that goes to a provider key's import
 * or generate call. Every operation except open first calls checkOpened, so open must succeed
 * before anything else works. FLock is shared only by the lock/unlock pair.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoObject;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBKeyContainerAccessMode;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBProgressFunc;
import obnorix.Base.TSBString;

/**
 * Holds no key material itself: every operation reads the provider's FModule and FSessionHandle at
 * call time, so it acts on whatever session the provider holds at that moment.
 */
class TElPKCS11CryptoKeyContainer extends TElCustomCryptoKeyContainer {
    /**
     * Set only by open and cleared only by close; checkOpened throws error 88116 while it is
     * false.
     */
    protected boolean FOpened;
    /**
     * Takes the ARawFormat argument given to open and is only reported back through getIsReadOnly.
     */
    protected boolean FReadOnly;
    /**
     * Write lock taken by lock and released by unlock; created by the provider constructor and
     * freed in Destroy.
     */
    protected TElSharedResource FLock;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * A new container starts closed and writable, so open must be called before any key or object
     * operation.
     */
    public TElPKCS11CryptoKeyContainer (TElCustomCryptoProvider AProvider) {
        super(AProvider);
        FOpened = false;
        FReadOnly = false;
        FLock = new TElSharedResource();
    }

    @Override
    public String addObject(TElCustomCryptoObject AObject, TElCPParameters AParameters) {
        String result = "";
        TElMemoryStream VStream = null;
        checkOpened();
        VStream = new TElMemoryStream();
        try {
            AObject.getData(VStream);
            // Rewinds the stream so that the stream overload, which reads from the current
            // position, gets every byte that getData wrote and not zero bytes.
            VStream.setPosition(0);
            result = addObject(AObject.getObjectType(),VStream,SBStreams.streamSize(VStream),AParameters);
        } finally {
            Object[] VStreamRef = { VStream };
            SBUtils.freeAndNil(VStreamRef);
            VStream = (TElMemoryStream)VStreamRef[0];
        }

        return result;
    }

    /**
     * Predicate for listKeys. An object is kept when it is a key object, its ID and subject match
     * any ID and subject given in AParameters, and, when a related object is given, it is that
     * same object or shares its key ID. AData is only reset. Returns false for any non-empty
     * AObjectType, so only the empty type that listKeys passes can select keys.
     */
    public final boolean keyObjectConditionFunc(DestructibleObject Sender, TElPKCS11Object AObject, byte[] AObjectType, TElPKCS11Object ASubObject, /* var */ TSBObject AData, TElCPParameters AParameters) {
        boolean result = false;
        // Copies an empty object into the out-parameter AData; neither predicate puts anything
        // else in it.
        AData.fpcDeepCopy(new TSBObject());
        result = false;
        if ((AObjectType == null) || (AObjectType.length <= 0)) {
            result = AObject instanceof TElPKCS11KeyObject;
            if (result && (AParameters != null)) {
                byte[] VParamKeyID = SBUtils.emptyArray();

                // An absent ID parameter comes back as the empty default, and an empty ID turns
                // the ID filter off instead of matching keys that have an empty ID.
                VParamKeyID = SBCryptoProvUtils.getBufferTypeParameter((TElCPParameters)AParameters,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID),SBUtils.emptyArray());
                if ((VParamKeyID != null) && (VParamKeyID.length > 0))
                    result = SBBufferUtils.compareContent(((TElPKCS11KeyObject)AObject).getKeyID(),VParamKeyID);

                if (result) {
                    // The subject filter applies only to public and private key objects; any other
                    // key object that passed the ID check is kept whatever subject was asked for.
                    if ((AObject instanceof TElPKCS11PublicKeyObject) || (AObject instanceof TElPKCS11PrivateKeyObject)) {
                        byte[] VParamSubject = SBUtils.emptyArray();

                        VParamSubject = SBCryptoProvUtils.getBufferTypeParameter((TElCPParameters)AParameters,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SUBJECT),SBUtils.emptyArray());
                        if ((VParamSubject != null) && (VParamSubject.length > 0)) {
                            if (AObject instanceof TElPKCS11PublicKeyObject)
                                result = SBBufferUtils.compareContent(((TElPKCS11PublicKeyObject)AObject).getSubject(),VParamSubject);
                            else if (AObject instanceof TElPKCS11PrivateKeyObject)
                                result = SBBufferUtils.compareContent(((TElPKCS11PrivateKeyObject)AObject).getSubject(),VParamSubject);

                        }

                    }

                }

            }

            // Relation filter, used when listing with a sub-key handle. An object whose handle
            // equals the sub-object's handle keeps its result. Any other object starts at false
            // and is kept only if both are public or private keys, or a certificate, with equal
            // key IDs. Example: a sub-object private key with ID {1,2} keeps a public key with ID
            // {1,2} and drops one with ID {1,3}.
            if (result && (ASubObject != null)) {
                if (ASubObject.getHandle() != AObject.getHandle()) {
                    result = false;
                    if ((AObject instanceof TElPKCS11PublicKeyObject) || (AObject instanceof TElPKCS11PrivateKeyObject)) {
                        if ((ASubObject instanceof TElPKCS11PublicKeyObject) || (ASubObject instanceof TElPKCS11PrivateKeyObject))
                            result = SBBufferUtils.compareContent(((TElPKCS11KeyObject)AObject).getKeyID(),((TElPKCS11KeyObject)ASubObject).getKeyID());
                        else if (ASubObject instanceof TElPKCS11X509CertificateObject)
                            result = SBBufferUtils.compareContent(((TElPKCS11KeyObject)AObject).getKeyID(),((TElPKCS11X509CertificateObject)ASubObject).getKeyID());

                    }

                }

            }

        }

        return result;
    }

    @Override
    public int listKeys(TElStringList AList, String ASubKey, int AOffset, int ACount, TElCPParameters AParameters) {
        // Starts at offset 0 and, because the count is negative, has no upper limit. The predicate
        // is bound by its name and its exact parameter types, so renaming keyObjectConditionFunc
        // or changing its signature breaks this lookup when it runs, not when it compiles.
        return conditionallyListObjects(AList,SBUtils.emptyArray(),ASubKey,AOffset,ACount,new TSBPKCS11ConditionalListFunc(this, "keyObjectConditionFunc", new Class[] { DestructibleObject.class, TElPKCS11Object.class, byte[].class, TElPKCS11Object.class, TSBObject.class, TElCPParameters.class }),AParameters);
    }

    /**
     * Lists every matching key: no offset, and a negative count for no limit.
     */
    @Override
    public int listKeys(TElStringList AList, String ASubKey, TElCPParameters AParameters) {
        return listKeys(AList,ASubKey,0,-1,AParameters);
    }

    @Override
    public int listObjects(TElStringList AList, byte[] AObjectType, String ASubKey, TElCPParameters AParameters) {
        // Lists with offset 0 and a negative count, so every match is added.
        return listObjects(AList,AObjectType,ASubKey,0,-1,AParameters);
    }

    @Override
    public int listObjects(TElStringList AList, byte[] AObjectType, String ASubKey, int AOffset, int ACount, TElCPParameters AParameters) {
        // Binds nonKeyObjectConditionFunc by name and by parameter types, in the same way listKeys
        // binds its predicate.
        return conditionallyListObjects(AList,AObjectType,ASubKey,AOffset,ACount,new TSBPKCS11ConditionalListFunc(this, "nonKeyObjectConditionFunc", new Class[] { DestructibleObject.class, TElPKCS11Object.class, byte[].class, TElPKCS11Object.class, TSBObject.class, TElCPParameters.class }),AParameters);
    }

    /**
     * Predicate for listObjects and clearObjects. Key objects never match. An empty type accepts
     * any other object. The certificate type accepts only certificates and the data type only data
     * objects, and every other type value matches nothing. Only certificates then go through the
     * ID, subject and issuer filters from AParameters, in that order, and the chain stops at the
     * first mismatch.
     */
    public final boolean nonKeyObjectConditionFunc(DestructibleObject Sender, TElPKCS11Object AObject, byte[] AObjectType, TElPKCS11Object ASubObject, /* var */ TSBObject AData, TElCPParameters AParameters) {
        boolean result = false;
        AData.fpcDeepCopy(new TSBObject());
        result = !(AObject instanceof TElPKCS11KeyObject);
        if (result) {
            if ((AObjectType != null) && (AObjectType.length > 0)) {
                if (SBBufferUtils.compareContent(AObjectType,SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE))
                    result = AObject instanceof TElPKCS11X509CertificateObject;
                else if (SBBufferUtils.compareContent(AObjectType,SBCryptoProv.SB_OBJTYPE_DATA))
                    result = AObject instanceof TElPKCS11DataObject;
                else
                    result = false;

            }

        }

        if (result) {
            if (AObject instanceof TElPKCS11X509CertificateObject) {
                if (AParameters != null) {
                    byte[] VParamKeyID = SBUtils.emptyArray();
                    byte[] VParamSubject = SBUtils.emptyArray();
                    byte[] VParamIssuer = SBUtils.emptyArray();

                    // Each filter runs only if the one before it passed and only when its
                    // parameter is non-empty. A certificate whose ID matches but whose issuer
                    // differs is dropped.
                    VParamKeyID = SBCryptoProvUtils.getBufferTypeParameter((TElCPParameters)AParameters,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID),SBUtils.emptyArray());
                    if ((VParamKeyID != null) && (VParamKeyID.length > 0))
                        result = SBBufferUtils.compareContent(((TElPKCS11X509CertificateObject)AObject).getKeyID(),VParamKeyID);

                    if (result) {
                        VParamSubject = SBCryptoProvUtils.getBufferTypeParameter((TElCPParameters)AParameters,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SUBJECT),SBUtils.emptyArray());
                        if ((VParamSubject != null) && (VParamSubject.length > 0))
                            result = SBBufferUtils.compareContent(((TElPKCS11X509CertificateObject)AObject).getSubject(),VParamSubject);

                    }

                    if (result) {
                        VParamIssuer = SBCryptoProvUtils.getBufferTypeParameter((TElCPParameters)AParameters,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ISSUER),SBUtils.emptyArray());
                        if ((VParamIssuer != null) && (VParamIssuer.length > 0))
                            result = SBBufferUtils.compareContent(((TElPKCS11X509CertificateObject)AObject).getIssuer(),VParamIssuer);

                    }

                }

            }

        }

        // When a different related object is given, objects that are not certificates are dropped.
        // A certificate is kept only if its key ID equals that of a key or certificate sub-object.
        // For a sub-object of any other kind, the certificate keeps its earlier result.
        if (result && (ASubObject != null)) {
            if (ASubObject.getHandle() != AObject.getHandle()) {
                if (AObject instanceof TElPKCS11X509CertificateObject) {
                    if ((ASubObject instanceof TElPKCS11PublicKeyObject) || (ASubObject instanceof TElPKCS11PrivateKeyObject))
                        result = SBBufferUtils.compareContent(((TElPKCS11X509CertificateObject)AObject).getKeyID(),((TElPKCS11KeyObject)ASubObject).getKeyID());
                    else if (ASubObject instanceof TElPKCS11X509CertificateObject)
                        result = SBBufferUtils.compareContent(((TElPKCS11X509CertificateObject)AObject).getKeyID(),((TElPKCS11X509CertificateObject)ASubObject).getKeyID());

                } else
                    result = false;

            }

        }

        return result;
    }

    @Override
    public void removeKey(TElCustomCryptoKey AKey, TElCPParameters AParameters) {
        // Deletion goes through the provider, which receives the key in a one-element array.
        checkOpened();
        FCryptoProvider.deleteKey(new TElCustomCryptoKey[] { AKey });
    }

    @Override
    public void removeKey(String AKeyID, TElCPParameters AParameters) {
        TElCustomCryptoKey VKey = null;
        checkOpened();
        VKey = acquireKey(AKeyID,null);
        FCryptoProvider.deleteKey(new TElCustomCryptoKey[] { VKey });
    }

    @Override
    public void removeObject(TElCustomCryptoObject AObject, TElCPParameters AParameters) {
        // Deletes through the provider in the same way removeKey does for keys.
        checkOpened();
        FCryptoProvider.deleteObject(new TElCustomCryptoObject[] { AObject });
    }

    @Override
    public void removeObject(String AObjectID, TElCPParameters AParameters) {
        TElCustomCryptoObject VObject = null;
        checkOpened();
        VObject = acquireObject(AObjectID,null);
        FCryptoProvider.deleteObject(new TElCustomCryptoObject[] { VObject });
    }

    @Override
    public String addObject(byte[] AObjectType, TElCPParameters AParameters) {
        String result = "";
        checkOpened();
        result = addObject(AObjectType,SBUtils.emptyArray(),0,0,AParameters);
        return result;
    }

    @Override
    public String addObject(byte[] AObjectType, TElStream AObjectData, long AObjectDataSize, TElCPParameters AParameters) {
        String result = "";
        byte[] VBuf = SBUtils.emptyArray();
        VBuf = (byte [])ArrayHelper.resizeArray(VBuf,new byte[(int)((AObjectDataSize >= 0 ) ? SBUtils.min(SBStreams.streamBytesRemaining(AObjectData),AObjectDataSize) : SBStreams.streamBytesRemaining(AObjectData))],false,true);
        try {
            // Reads into the whole buffer from offset 0, and the full buffer length is what gets
            // passed on as the object's size.
            AObjectData.read(VBuf,0,(VBuf != null) ? VBuf.length : 0);
            result = addObject(AObjectType,VBuf,0,(VBuf != null) ? VBuf.length : 0,AParameters);
        } finally {
            byte[][] VBufRef = new byte[1][];
            ArrayHelper.fillDefaults(VBufRef,0);
            VBufRef[0] = VBuf;
            SBUtils.releaseArray(VBufRef);
        }

        return result;
    }

    @Override
    public String addObject(byte[] AObjectType, byte[] AObjectData, int AObjectDataOffset, int AObjectDataSize, TElCPParameters AParameters) {
        String result = "";
        checkOpened();
        if (SBBufferUtils.compareContent(AObjectType,SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE))
            result = createCertificateObject(AObjectData,AObjectDataOffset,AObjectDataSize,AParameters);
        else if (SBBufferUtils.compareContent(AObjectType,SBCryptoProv.SB_OBJTYPE_DATA))
            result = createDataObject(AObjectData,AObjectDataOffset,AObjectDataSize,AParameters);
        else
            throw new EElPKCS11CryptoProviderError(88123, "Unsupported object type");

        return result;
    }

    /**
     * Reads a domain property for a key pair. The public key is asked first, and the private key
     * is asked only when the public key is null or returns a null or empty value. If both are null
     * the result stays the empty array.
     */
    public static final byte[] getKeypairProp(PKCS11BaseLocals nestedVars, TElCustomCryptoKey APubKey, TElCustomCryptoKey APrivKey, byte[] AProp) {
        byte[] result = SBUtils.emptyArray();
        if (APubKey != null)
            result = APubKey.getKeyProp(AProp,(byte [])null);

        if (((result == null) || (result.length == 0)) && (APrivKey != null))
            result = APrivKey.getKeyProp(AProp,(byte [])null);

        return result;
    }

    /**
     * Leaves every field at its Java default, so FLock stays null; only the provider constructor
     * creates the lock used by lock and unlock.
     */
    public TElPKCS11CryptoKeyContainer() {
    }

    /**
     * Virtual class constructor: looks up the static factory below on the class passed as cls,
     * using that name and parameter list, and calls it with AProvider. A subclass that declares a
     * static factory of the same name and signature is built through its own factory.
     */
    public static TElPKCS11CryptoKeyContainer create(Class cls, TElCustomCryptoProvider AProvider) {
        TElPKCS11CryptoKeyContainer.VirtualClassMethodPv method = new TElPKCS11CryptoKeyContainer.VirtualClassMethodPv();
        (new TElPKCS11CryptoKeyContainer.VirtualClassMethodPv(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElCustomCryptoProvider.class })).fpcDeepCopy(method);
        return method.invoke(AProvider);
    }

    public static TElPKCS11CryptoKeyContainer create__fpcvirtualclassmethod__(Class cls, TElCustomCryptoProvider AProvider) {
        // Default factory; it ignores cls and always builds this class.
        return new TElPKCS11CryptoKeyContainer(AProvider);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        Object[] VLockRef = { FLock };
        SBUtils.freeAndNil(VLockRef);
        FLock = (TElSharedResource)VLockRef[0];
        super.Destroy();
    }

    @Override
    public TElCustomCryptoKey acquireKey(String AKeyID, TElCPParameters AParameters) {
        TElCustomCryptoKey result = null;
        TElPKCS11CryptoKey VWrappedKey = null;
        checkOpened();
        long AKeyHandle = SBCryptoProvUtils.getInt64PropFromString(AKeyID, 0);
        byte[] VTmpObjectClass = SBUtils.emptyArray();
        VTmpObjectClass = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class,((TElPKCS11CryptoProvider)FCryptoProvider).FModule,((TElPKCS11CryptoProvider)FCryptoProvider).FSessionHandle,AKeyHandle,0,SBUtils.emptyArray());
        // An empty class attribute means no object answers to this handle in the session.
        if ((VTmpObjectClass == null) || (VTmpObjectClass.length == 0))
            throw new EElPKCS11CryptoProviderError(88117, "No key with the provided handle found");

        // the object class attribute is stored little-endian
        int VRawClass;
        // Four-byte case, least significant byte first. Example: bytes {3,0,0,0} give 3, and
        // {0,1,0,0} give 256.
        if ((VTmpObjectClass != null) && (VTmpObjectClass.length == 4)) {
            int VLowBytes = (VTmpObjectClass[1] & 0xff) << 8 | VTmpObjectClass[0] & 0xff | (VTmpObjectClass[2] & 0xff) << 16;
            VRawClass = (VTmpObjectClass[3] & 0xff) << 24 | VLowBytes;
        } else {
            int VLowBytes = (VTmpObjectClass[1] & 0xff) << 8 | VTmpObjectClass[0] & 0xff | (VTmpObjectClass[2] & 0xff) << 16;
            int VMidBytes = (VTmpObjectClass[3] & 0xff) << 24 | VLowBytes | VTmpObjectClass[4] & 0xff | (VTmpObjectClass[5] & 0xff) << 40 | (VTmpObjectClass[6] & 0xff) << 48;
            VRawClass = (VTmpObjectClass[7] & 0xff) << 56 | VMidBytes;
        }
        // The mask keeps the low 32 bits as an unsigned value, so the int cast in the switch sees
        // exactly those bits.
        long VObjectClass = 0xffffffffL & VRawClass;
        // Only the four listed class values are taken as keys. acquireObject rejects exactly these
        // four, so a handle can be acquired as a key or as an object but never as both.
        switch ((int)(VObjectClass)) {
            case 2 :
            case 3 :
            case 4 :
            case 6 :
                break;
            default:
                throw new EElPKCS11CryptoProviderError(88117, "No key with the provided handle found");
        }

        // Reads attribute 256 as an unsigned long with 0 as its default and maps it to the
        // library's key type, which decides the algorithm of the key created on the next line.
        long VKeyType = TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class,((TElPKCS11CryptoProvider)FCryptoProvider).FModule,((TElPKCS11CryptoProvider)FCryptoProvider).FSessionHandle,AKeyHandle,256L,0);
        VKeyType = TElPKCS11Utils.convertPKCS11KeyTypeToSBBKeyType(TElPKCS11Utils.class,(int)(VKeyType));
        result = FCryptoProvider.createKey((int)(VKeyType),0,null);
        try {
            result.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE),SBCryptoProvUtils.getBufferFromInt64(AKeyHandle));
            // For class value 2 the same handle is also stored under the public-key handle
            // property, so the key carries it under both names.
            if (VObjectClass == 2L)
                result.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE),SBCryptoProvUtils.getBufferFromInt64(AKeyHandle));

            VWrappedKey = (TElPKCS11CryptoKey)result;
            // This back-link is what releaseKey checks; a key without it is refused with 88118.
            VWrappedKey.FKeyContainer = this;
        } catch (java.lang.Throwable ex) { 
            // If tagging the key fails, the key is released before the error is passed on, so the
            // caller never gets a half-built key.
            FCryptoProvider.releaseKey(new TElCustomCryptoKey[] { result });
            throw ex;
        }

        return result;
    }

    @Override
    public TElCustomCryptoObject acquireObject(String AObjectID, TElCPParameters AParameters) {
        TElCustomCryptoObject result = null;
        TElPKCS11CryptoObject VWrappedObject = null;
        checkOpened();
        long AObjectHandle = SBCryptoProvUtils.getInt64PropFromString(AObjectID, 0);
        byte[] VTmpObjectClass = SBUtils.emptyArray();
        VTmpObjectClass = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class,((TElPKCS11CryptoProvider)FCryptoProvider).FModule,((TElPKCS11CryptoProvider)FCryptoProvider).FSessionHandle,AObjectHandle,0,SBUtils.emptyArray());
        if ((VTmpObjectClass == null) || (VTmpObjectClass.length == 0))
            throw new EElPKCS11CryptoProviderError(88119, "Object with the provided handle was not found");

        // the object class attribute is stored little-endian
        int VRawClass;
        if ((VTmpObjectClass != null) && (VTmpObjectClass.length == 4)) {
            int VLowBytes = (VTmpObjectClass[1] & 0xff) << 8 | VTmpObjectClass[0] & 0xff | (VTmpObjectClass[2] & 0xff) << 16;
            VRawClass = (VTmpObjectClass[3] & 0xff) << 24 | VLowBytes;
        } else {
            int VLowBytes = (VTmpObjectClass[1] & 0xff) << 8 | VTmpObjectClass[0] & 0xff | (VTmpObjectClass[2] & 0xff) << 16;
            int VMidBytes = (VTmpObjectClass[3] & 0xff) << 24 | VLowBytes | VTmpObjectClass[4] & 0xff | (VTmpObjectClass[5] & 0xff) << 40 | (VTmpObjectClass[6] & 0xff) << 48;
            VRawClass = (VTmpObjectClass[7] & 0xff) << 56 | VMidBytes;
        }
        long VObjectClass = 0xffffffffL & VRawClass;
        switch ((int)(VObjectClass)) {
            case 2 :
            case 3 :
            case 4 :
            case 6 :
                // Any of the four key class values is reported as "not found", with the same error
                // code as a missing handle.
                throw new EElPKCS11CryptoProviderError(88119, "Object with the provided handle was not found");
            default:
        }

        result = FCryptoProvider.createObject(null);
        try {
            result.setObjectProp(TByteArrayConst.assign_2(SBCryptoProv.SB_OBJPROP_PKCS11_OBJ_HANDLE),SBCryptoProvUtils.getBufferFromInt64(AObjectHandle));
            VWrappedObject = (TElPKCS11CryptoObject)result;
            VWrappedObject.setKeyContainer(this);
            // Keeps the decoded class value so the wrapped object knows what kind of token object
            // its handle names.
            VWrappedObject.FObjectClass = VObjectClass;
        } catch (java.lang.Throwable ex) { 
            FCryptoProvider.releaseObject(new TElCustomCryptoObject[] { result });
            throw ex;
        }

        return result;
    }

    @Override
    public String addKey(TElCustomCryptoKey AKey, TElCPParameters AParameters) {
        String result = "";
        checkOpened();
        if (SBConstants.isSymmetricKeyAlgorithm(AKey.getAlgorithm()))
            result = addSymmetricKey(AKey,AParameters);
        else if (SBConstants.isPublicKeyAlgorithm(AKey.getAlgorithm()))
            result = addPublicKey(AKey,AParameters);
        else
            throw new EElPKCS11CryptoProviderError(88103, "Wrong key type");

        return result;
    }

    @Override
    public void addKeyPair(TElCustomCryptoKey APublicKey, TElCustomCryptoKey APrivateKey, /* var */ TSBString APublicValueID, /* var */ TSBString APrivateValueID, TElCPParameters AParameters) {
        checkOpened();
        addPublicKeyPair(APublicKey,APrivateKey,APublicValueID,APrivateValueID,AParameters);
    }

    /**
     * Copies a public key onto the token by re-importing it. It builds a parameter list with the
     * persistent flag, ID, label, subject and algorithm domain parameters, and exports the key's
     * public blob. It then imports that blob into a fresh provider key of the same algorithm, with
     * those parameters. Returns the handle that the import recorded as a string, or "" if none.
     */
    public final String addPublicKey(TElCustomCryptoKey AKey, TElCPParameters AParameters) {
        String result = "";
        byte[] VParam1 = SBUtils.emptyArray();
        byte[] VParam2 = SBUtils.emptyArray();
        byte[] KeyID = SBUtils.emptyArray();
        byte[] FECPointV = SBUtils.emptyArray();
        checkOpened();
        TElPKCS11Module AModule = ((TElPKCS11CryptoProvider)FCryptoProvider).FModule;
        if (AModule == null)
            throw new EElPKCS11CryptoProviderError(88105, "PKCS#11 module not found");
        else {
            TElPKCS11SessionInfo ASession = AModule.getSessionByHandle(((TElPKCS11CryptoProvider)FCryptoProvider).FSessionHandle);
            if (ASession == null)
                throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");
            else {
                long PubKHandle = 0;
                TElCPParameters VParameters = new TElCPParameters();
                try {
                    VParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT),SBCryptoProvUtils.getBufferFromBool(true),(byte)0);
                    if (AParameters != null) {
                        byte[] VKeyID = SBUtils.emptyArray();

                        VKeyID = AParameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_ID));
                        // The PKCS#11-specific ID wins, and the generic ID is read only when that
                        // one is absent or empty.
                        if ((VKeyID == null) || (VKeyID.length == 0))
                            VKeyID = AParameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID));

                        // A random ID from the provider is used only when the caller gave no ID
                        // and the provider option asks for generated IDs; otherwise the key is
                        // stored without any ID parameter.
                        if (((VKeyID == null) || (VKeyID.length == 0)) && FCryptoProvider.getOptions().getAutoGenerateKeyIDs())
                            VKeyID = ((TElPKCS11CryptoProvider)FCryptoProvider).generateKeyID();

                        if ((VKeyID != null) && (VKeyID.length > 0))
                            VParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID),VKeyID,(byte)0);

                        byte[] VParam = SBUtils.emptyArray();

                        VParam = AParameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_LABEL));
                        if ((VParam != null) && (VParam.length > 0))
                            VParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_LABEL),VParam,(byte)0);

                        VParam = AParameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SUBJECT));
                        if ((VParam != null) && (VParam.length > 0))
                            VParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SUBJECT),VParam,(byte)0);

                    }

                    // Copies the domain parameters that the target import needs for the algorithm
                    // code being tested: P and G for 29703; P, Q and G for 29698; the curve for
                    // 29701, 29702 and 29705. Any other algorithm adds nothing.
                    if (AKey.getAlgorithm() == 29703) {
                        VParam1 = SBBufferUtils.cloneArray(AKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_P),(byte [])null));
                        VParam2 = SBBufferUtils.cloneArray(AKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_G),(byte [])null));
                        VParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_P),VParam1,(byte)0);
                        VParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_G),VParam2,(byte)0);
                    } else if (AKey.getAlgorithm() == 29698) {
                        VParam1 = SBBufferUtils.cloneArray(AKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P),(byte [])null));
                        VParam2 = SBBufferUtils.cloneArray(AKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q),(byte [])null));
                        byte[] VParam3 = SBUtils.emptyArray();

                        VParam3 = SBBufferUtils.cloneArray(AKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G),(byte [])null));
                        VParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P),VParam1,(byte)0);
                        VParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q),VParam2,(byte)0);
                        VParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G),VParam3,(byte)0);
                    } else if ((AKey.getAlgorithm() == 29701) || (AKey.getAlgorithm() == 29702) || (AKey.getAlgorithm() == 29705))
                        {
                            VParam1 = SBBufferUtils.cloneArray(AKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE),(byte [])null));
                            VParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE),VParam1,(byte)0);
                        }

                    // the first export call reports the required size, the second fills the buffer
                    int AKeyBufSize = 0;
                    byte[][] VBufRef = new byte[1][];
                    ArrayHelper.fillDefaults(VBufRef,0);
                    VBufRef[0] = FECPointV;
                    int[] VSizeRef = { 0 };

                    AKey.exportPublic(VBufRef,0,VSizeRef,(TElCPParameters)null);

                    FECPointV = VBufRef[0];
                    AKeyBufSize = VSizeRef[0];
                    // Grows the empty buffer to the size that the first call reported, so the
                    // second call has room to write.
                    FECPointV = (byte [])ArrayHelper.resizeArray(FECPointV,new byte[AKeyBufSize],false,true);
                    VBufRef = new byte[1][];
                    ArrayHelper.fillDefaults(VBufRef,0);
                    VBufRef[0] = FECPointV;
                    VSizeRef = new int[] { AKeyBufSize };

                    AKey.exportPublic(VBufRef,0,VSizeRef,(TElCPParameters)null);

                    FECPointV = VBufRef[0];
                    AKeyBufSize = VSizeRef[0];
                    // Trims the buffer to the size that the second call wrote, so a blob shorter
                    // than the first estimate reaches the import with no trailing zeros.
                    FECPointV = (byte [])ArrayHelper.resizeArray(FECPointV,new byte[AKeyBufSize],false,true);
                    TElCustomCryptoKey VKey = FCryptoProvider.createKey(AKey.getAlgorithm(),0,null);
                    try {
                        VKey.importPublic(FECPointV,0,AKeyBufSize,VParameters);
                        // The result comes from the imported key's properties: the general key
                        // handle first, then, if that is 0, the public-key handle. Both zero gives
                        // "".
                        KeyID = VKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE),SBUtils.emptyArray());
                        PubKHandle = SBCryptoProvUtils.getInt64PropFromBuffer(KeyID,0);
                        if (PubKHandle == 0) {
                            KeyID = VKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE),SBUtils.emptyArray());
                            PubKHandle = SBCryptoProvUtils.getInt64PropFromBuffer(KeyID,0);
                            result = (PubKHandle == 0) ? "" : SBCryptoProvUtils.getStringFromInt64(PubKHandle);
                        } else
                            result = SBCryptoProvUtils.getStringFromInt64(PubKHandle);

                    } finally {
                        // The temporary key is released whatever happens; only the handle string
                        // leaves this method.
                        FCryptoProvider.releaseKey(new TElCustomCryptoKey[] { VKey });
                    }

                } finally {
                    // Frees the parameter list and releases the export buffer, the handle buffer
                    // and the first two domain-parameter buffers through releaseArrays.
                    Object[] VParametersRef = { VParameters };
                    SBUtils.freeAndNil(VParametersRef);
                    VParameters = (TElCPParameters)VParametersRef[0];
                    byte[][] VPointRef = new byte[1][];
                    ArrayHelper.fillDefaults(VPointRef,0);
                    VPointRef[0] = FECPointV;
                    byte[][] VKeyIDRef = new byte[1][];
                    ArrayHelper.fillDefaults(VKeyIDRef,0);
                    VKeyIDRef[0] = KeyID;
                    byte[][] VParam1Ref = new byte[1][];
                    ArrayHelper.fillDefaults(VParam1Ref,0);
                    VParam1Ref[0] = VParam1;
                    byte[][] VParam2Ref = new byte[1][];
                    ArrayHelper.fillDefaults(VParam2Ref,0);
                    VParam2Ref[0] = VParam2;
                    SBUtils.releaseArrays(VPointRef,VKeyIDRef,VParam1Ref,VParam2Ref);
                }

            }

        }

        return result;
    }

    /**
     * Stores a key pair by exporting the private key's secret blob and importing it into a fresh
     * provider key. The flags for persistence and privacy and the provider's create-public option
     * travel with the import. The public key is optional and is only a source for domain
     * parameters through getKeypairProp. Both out-IDs are cleared first, so either one stays ""
     * unless the import reports a nonzero handle for it.
     */
    public final void addPublicKeyPair(TElCustomCryptoKey APublicKey, TElCustomCryptoKey APrivateKey, /* var */ TSBString APublicValueID, /* var */ TSBString APrivateValueID, TElCPParameters AParameters) {
        PKCS11BaseLocals nestedVars = new PKCS11BaseLocals();
        byte[] VParam1 = SBUtils.emptyArray();
        byte[] VParam2 = SBUtils.emptyArray();
        byte[] PrivKeyID = SBUtils.emptyArray();
        byte[] FECPointV = SBUtils.emptyArray();
        checkOpened();
        TSBString.assign("").fpcDeepCopy(APublicValueID);
        TSBString.assign("").fpcDeepCopy(APrivateValueID);
        TElPKCS11Module AModule = ((TElPKCS11CryptoProvider)FCryptoProvider).FModule;
        if (AModule == null)
            throw new EElPKCS11CryptoProviderError(88105, "PKCS#11 module not found");
        else {
            TElPKCS11SessionInfo ASession = AModule.getSessionByHandle(((TElPKCS11CryptoProvider)FCryptoProvider).FSessionHandle);
            if (ASession == null)
                throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");
            else {
                // A missing private key throws 88070 only after both out-IDs have been cleared.
                if (APrivateKey == null)
                    throw new EElPKCS11CryptoProviderError(88070, "Invalid key material");

                long PrivKHandle = 0;
                long PubKHandle = 0;
                TElCPParameters VParameters = new TElCPParameters();
                try {
                    VParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PERSISTENT),SBCryptoProvUtils.getBufferFromBool(true),(byte)0);
                    VParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PRIVATE),SBCryptoProvUtils.getBufferFromBool(true),(byte)0);
                    // Whether a public object is also asked for follows the provider option
                    // getCreatePublicKeyObjects at the moment of the call.
                    VParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_PUBLIC),SBCryptoProvUtils.getBufferFromBool(((TElPKCS11CryptoProviderOptions)FCryptoProvider.getOptions()).getCreatePublicKeyObjects()),(byte)0);
                    if (AParameters != null) {
                        byte[] VKeyID = SBUtils.emptyArray();

                        // The ID is resolved exactly as in addPublicKey: the PKCS#11 ID, then the
                        // generic ID, then a generated ID if the option allows it.
                        VKeyID = AParameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_ID));
                        if ((VKeyID == null) || (VKeyID.length == 0))
                            VKeyID = AParameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID));

                        if (((VKeyID == null) || (VKeyID.length == 0)) && FCryptoProvider.getOptions().getAutoGenerateKeyIDs())
                            VKeyID = ((TElPKCS11CryptoProvider)FCryptoProvider).generateKeyID();

                        if ((VKeyID != null) && (VKeyID.length > 0))
                            VParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID),VKeyID,(byte)0);

                        byte[] VParam = SBUtils.emptyArray();

                        VParam = AParameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_LABEL));
                        if ((VParam != null) && (VParam.length > 0))
                            VParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_LABEL),VParam,(byte)0);

                        VParam = AParameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SUBJECT));
                        if ((VParam != null) && (VParam.length > 0))
                            VParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SUBJECT),VParam,(byte)0);

                        // The sensitive setting is passed on only when the caller gave a non-empty
                        // value; otherwise the import gets no such parameter.
                        VParam = AParameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_SENSITIVE));
                        if ((VParam != null) && (VParam.length > 0))
                            VParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_SENSITIVE),VParam,(byte)0);

                    }

                    // Copies domain parameters as in addPublicKey, but this method has branches
                    // only for code 29703 and for the three curve codes. Each value comes from the
                    // public key when it has one, else from the private key.
                    if (APrivateKey.getAlgorithm() == 29703) {
                        VParam1 = SBBufferUtils.cloneArray(getKeypairProp(nestedVars,APublicKey,APrivateKey,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_P)));
                        VParam2 = SBBufferUtils.cloneArray(getKeypairProp(nestedVars,APublicKey,APrivateKey,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_G)));
                        VParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_P),VParam1,(byte)0);
                        VParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_G),VParam2,(byte)0);
                    } else if ((APrivateKey.getAlgorithm() == 29701) || (APrivateKey.getAlgorithm() == 29702) || (APrivateKey.getAlgorithm() == 29705))
                        {
                            VParam1 = SBBufferUtils.cloneArray(getKeypairProp(nestedVars,APublicKey,APrivateKey,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE)));
                            VParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE),VParam1,(byte)0);
                        }

                    // the first export call reports the required size, the second fills the buffer
                    int AKeyBufSize = 0;
                    byte[][] VBufRef = new byte[1][];
                    ArrayHelper.fillDefaults(VBufRef,0);
                    VBufRef[0] = FECPointV;
                    int[] VSizeRef = { 0 };

                    APrivateKey.exportSecret(VBufRef,0,VSizeRef,(TElCPParameters)null);

                    FECPointV = VBufRef[0];
                    AKeyBufSize = VSizeRef[0];
                    FECPointV = (byte [])ArrayHelper.resizeArray(FECPointV,new byte[AKeyBufSize],false,true);
                    VBufRef = new byte[1][];
                    ArrayHelper.fillDefaults(VBufRef,0);
                    VBufRef[0] = FECPointV;
                    VSizeRef = new int[] { AKeyBufSize };

                    APrivateKey.exportSecret(VBufRef,0,VSizeRef,(TElCPParameters)null);

                    FECPointV = VBufRef[0];
                    AKeyBufSize = VSizeRef[0];
                    FECPointV = (byte [])ArrayHelper.resizeArray(FECPointV,new byte[AKeyBufSize],false,true);
                    TElCustomCryptoKey VKey = FCryptoProvider.createKey(APrivateKey.getAlgorithm(),0,null);
                    try {
                        VKey.importSecret(FECPointV,0,AKeyBufSize,VParameters);
                        PrivKeyID = VKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_KEY_HANDLE),SBUtils.emptyArray());
                        PrivKHandle = SBCryptoProvUtils.getInt64PropFromBuffer(PrivKeyID,0);
                        // A zero private handle leaves APrivateValueID as the "" set at entry.
                        if (PrivKHandle != 0)
                            TSBString.assign(SBCryptoProvUtils.getStringFromInt64(PrivKHandle)).fpcDeepCopy(APrivateValueID);

                        PrivKeyID = VKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_PUBKEY_HANDLE),SBUtils.emptyArray());
                        PubKHandle = SBCryptoProvUtils.getInt64PropFromBuffer(PrivKeyID,0);
                        // The public ID is filled only when the import reports a nonzero
                        // public-key handle.
                        if (PubKHandle != 0)
                            TSBString.assign(SBCryptoProvUtils.getStringFromInt64(PubKHandle)).fpcDeepCopy(APublicValueID);

                    } finally {
                        FCryptoProvider.releaseKey(new TElCustomCryptoKey[] { VKey });
                    }

                } finally {
                    Object[] VParametersRef = { VParameters };
                    SBUtils.freeAndNil(VParametersRef);
                    VParameters = (TElCPParameters)VParametersRef[0];
                    byte[][] VKeyIDRef = new byte[1][];
                    ArrayHelper.fillDefaults(VKeyIDRef,0);
                    VKeyIDRef[0] = PrivKeyID;
                    byte[][] VPointRef = new byte[1][];
                    ArrayHelper.fillDefaults(VPointRef,0);
                    VPointRef[0] = FECPointV;
                    byte[][] VParam1Ref = new byte[1][];
                    ArrayHelper.fillDefaults(VParam1Ref,0);
                    VParam1Ref[0] = VParam1;
                    byte[][] VParam2Ref = new byte[1][];
                    ArrayHelper.fillDefaults(VParam2Ref,0);
                    VParam2Ref[0] = VParam2;
                    SBUtils.releaseArrays(VKeyIDRef,VPointRef,VParam1Ref,VParam2Ref);
                }

            }

        }

    }

    /**
     * Creates a secret-key object straight from the key's raw value. It fills an attribute list
     * with attribute 256 set to 16, the value bytes as attribute 17, and an optional label (3) and
     * subject (257). It lets the provider's attributes-prepared handler see the list, then adds
     * the object under the provider's critical section. Returns the new handle as a string, or ""
     * when the session gives back no object.
     */
    public final String addSymmetricKey(TElCustomCryptoKey AKey, TElCPParameters AParameters) {
        String result = "";
        TElPKCS11AttributeList AttributeList = null;
        checkOpened();
        TElPKCS11Module AModule = ((TElPKCS11CryptoProvider)FCryptoProvider).FModule;
        if (AModule == null)
            throw new EElPKCS11CryptoProviderError(88105, "PKCS#11 module not found");

        TElPKCS11SessionInfo ASession = AModule.getSessionByHandle(((TElPKCS11CryptoProvider)FCryptoProvider).FSessionHandle);
        if (ASession == null)
            throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");

        byte[] AKeyBuf = SBUtils.emptyArray();
        AKeyBuf = SBBufferUtils.cloneArray(AKey.getValue());
        // The attribute list is built with the module's alignment, pointer size, long size and
        // padding mode, so its encoding follows the figures the module reports.
        AttributeList = new TElPKCS11AttributeList(AModule.getPlatformAlignment(),AModule.getPlatformPointerSize(),AModule.getPlatformLongIntSize(),AModule.getAnsiCPaddingMode());
        try {
            AttributeList.add(256L,16L);
            AttributeList.add(17L,AKeyBuf);
            byte[] VParamLabel = SBUtils.emptyArray();
            byte[] VParamSubject = SBUtils.emptyArray();

            if (AParameters != null) {
                // Label and subject each prefer their PKCS#11-specific parameter and fall back to
                // the generic one; an empty result adds no attribute.
                VParamLabel = AParameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_LABEL));
                if ((VParamLabel == null) || (VParamLabel.length == 0))
                    VParamLabel = AParameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_LABEL));

                if ((VParamLabel != null) && (VParamLabel.length > 0))
                    AttributeList.add(3L,VParamLabel);

                VParamSubject = AParameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_SUBJECT));
                if ((VParamSubject == null) || (VParamSubject.length == 0))
                    VParamSubject = AParameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SUBJECT));

                if ((VParamSubject != null) && (VParamSubject.length > 0))
                    AttributeList.add(257L,VParamSubject);

            }

            TElPKCS11Object AObject = null;
            TSBPKCS11CryptoProviderAttributesPreparedEvent VEvent = ((TElPKCS11CryptoProvider)FCryptoProvider).FOnAttributesPrepared;
            // The handler runs only if one is assigned. It gets the list before the object is
            // created, so attributes it adds or changes reach the token.
            if (VEvent.method.method != null)
                VEvent.invoke(this,AKey,TSBPKCS11CryptoObjectOperation.pcooCreateSecretKey,AttributeList,(TElPKCS11AttributeList)null);
            ((TElPKCS11CryptoProvider)FCryptoProvider).enterCS();
            try {
                TElPKCS11Object[] VObjectRef = { null };
                ASession.addObject(TSBPKCS11ObjectType.otSecretKey,true,true,true,AttributeList,VObjectRef);
                AObject = VObjectRef[0];
                if (AObject != null) {
                    try {
                        result = SBCryptoProvUtils.getStringFromInt64(AObject.getHandle());
                    } finally {
                        // The session-side wrapper is released straight after its handle is read;
                        // only the handle string leaves the method.
                        ASession.releaseObject(new TElPKCS11Object[] { AObject });
                    }

                } else
                    result = "";

            } finally {
                ((TElPKCS11CryptoProvider)FCryptoProvider).leaveCS();
            }

        } finally {
            Object[] VListRef = { AttributeList };
            SBUtils.freeAndNil(VListRef);
            AttributeList = (TElPKCS11AttributeList)VListRef[0];
        }

        return result;
    }

    /**
     * Guard called at the start of the public operations; it fails with 88116 until open has
     * succeeded or after close.
     */
    public final void checkOpened() {
        if (!FOpened)
            throw new EElPKCS11CryptoProviderError(88116, "Container not opened");

    }

    @Override
    public void clearKeys() {
        TElStringList VKeys = null;
        checkOpened();
        VKeys = new TElStringList();
        try {
            listKeys(VKeys,"",(TElCPParameters)null);
            int tmp1_ = 0;
            // With n handles, the loop runs i from 0 to n-1. With none, the bound is -1 and the
            // body is skipped. Example: 3 handles give i = 0, 1, 2.
            int tmp2_ = VKeys.getCount() - 1;
            int tmp3_ = tmp1_;
            if (tmp2_ >= tmp1_) {
                int i = tmp3_ - 1;
                do {
                    i = i + 1;
                    // keys that cannot be acquired or removed are skipped
                    try {
                        TElCustomCryptoKey VKey = acquireKey(VKeys.getString(i),null);
                        if (VKey != null)
                            removeKey(VKey,null);

                    } catch (Throwable E) {
                    }

                } while (tmp2_ != i);
            }

        } finally {
            Object[] VKeysRef = { VKeys };
            SBUtils.freeAndNil(VKeysRef);
            VKeys = (TElStringList)VKeysRef[0];
        }

    }

    @Override
    public void clearObjects() {
        TElStringList VObjects = null;
        checkOpened();
        VObjects = new TElStringList();
        try {
            listObjects(VObjects,SBUtils.emptyArray(),"",(TElCPParameters)null);
            int tmp1_ = 0;
            int tmp2_ = VObjects.getCount() - 1;
            int tmp3_ = tmp1_;
            if (tmp2_ >= tmp1_) {
                int i = tmp3_ - 1;
                do {
                    i = i + 1;
                    // objects that cannot be acquired or removed are skipped
                    try {
                        TElCustomCryptoObject VObject = acquireObject(VObjects.getString(i),null);
                        if (VObject != null)
                            removeObject(VObject,null);

                    } catch (Throwable E) {
                    }

                } while (tmp2_ != i);
            }

        } finally {
            Object[] VObjectsRef = { VObjects };
            SBUtils.freeAndNil(VObjectsRef);
            VObjects = (TElStringList)VObjectsRef[0];
        }

    }

    @Override
    public TElCustomCryptoKeyContainer clone(TElCPParameters AParameters) {
        throw new EElPKCS11CryptoProviderError(88122, "Cannot clone this container");
    }

    @Override
    public void close(TElCPParameters AParameters) {
        checkOpened();
        FOpened = false;
    }

    @Override
    public void commit(TElCPParameters AParameters) {
    }

    /**
     * Refreshes the session's object list and runs the predicate on every object. Matches are
     * counted, the first AOffset matches are skipped, and at most ACount handles are added, or
     * every one if ACount is negative. Returns the number added, counted even when AList is null.
     * Example: with 5 matches, offset 1 and count 2, matches 1 and 2 are added and 2 is returned.
     */
    public final int conditionallyListObjects(TElStringList AList, byte[] AObjectType, String ASubKey, int AOffset, int ACount, TSBPKCS11ConditionalListFunc AFunc, TElCPParameters AParameters) {
        int result = 0;
        int VIndex = 0;
        TSBPKCS11ConditionalListFunc VFunc = new TSBPKCS11ConditionalListFunc();
        // Works on a copy of the callback record, so the caller's record is not used during the
        // loop.
        AFunc.fpcDeepCopy(VFunc);
        checkOpened();
        TElPKCS11CryptoProvider AProvider = null;
        TElPKCS11Module AModule = null;
        TElPKCS11SessionInfo ASession = null;
        AProvider = (TElPKCS11CryptoProvider)FCryptoProvider;
        AModule = AProvider.FModule;
        ASession = AModule.getSessionByHandle(AProvider.FSessionHandle);
        if (ASession == null)
            throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");

        ArrayList VList = new ArrayList();
        try {
            ASession.refreshObjectList(VList);
            int VCurIndex = 0;
            TElPKCS11Object AOlderObject = null;
            // An empty ASubKey means no related object, so both predicates skip their relation
            // filter.
            if ((ASubKey != null) && (ASubKey.length() > 0))
                AOlderObject = ASession.acquireObject(SBCryptoProvUtils.getInt64PropFromString(ASubKey,0));

            try {
                int tmp1_ = 0;
                int tmp2_ = VList.getCount() - 1;
                int tmp3_ = tmp1_;
                if (tmp2_ >= tmp1_) {
                    int i = tmp3_ - 1;
                    do {
                        i = i + 1;
                        // An unbound predicate matches nothing, so the result is 0.
                        if (VFunc.method.method != null) {
                            if (VFunc.invoke(this,(TElPKCS11Object)VList.getItem(i),AObjectType,AOlderObject,TSBObject.assign((Object)null),AParameters)) {
                                // skip the first AOffset matches and add at most ACount (all if negative)
                                if ((VCurIndex >= AOffset) && ((VIndex < ACount) || (ACount < 0))) {
                                    if (AList != null)
                                        AList.add(SBCryptoProvUtils.getStringFromInt64(((TElPKCS11Object)VList.getItem(i)).getHandle()));

                                    VIndex = VIndex + 1;
                                }

                                VCurIndex = VCurIndex + 1;
                            }

                        }

                    } while (tmp2_ != i);
                }

            } finally {
                ASession.releaseObject(new TElPKCS11Object[] { AOlderObject });
            }

        } finally {
            // Every object that the refresh produced is freed here, so the handle strings in AList
            // are the only output and no object instance may be kept past this call.
            int tmp3_ = 0;
            int tmp4_ = VList.getCount() - 1;
            int tmp5_ = tmp3_;
            if (tmp4_ >= tmp3_) {
                int i2 = tmp5_ - 1;
                do {
                    i2 = i2 + 1;
                    ((TElPKCS11Object)VList.getItem(i2)).Free();
                } while (tmp4_ != i2);
            }

            VList.clear();
        }

        result = VIndex;
        return result;
    }

    /**
     * Stores certificate bytes as a token object with an optional label (3), subject (257), issuer
     * (129), serial number (130) and key ID (258), plus the data slice as attribute 17. The
     * attributes-prepared handler can change the list before the session adds it. It has no open
     * check of its own; addObject checks before calling it.
     */
    public final String createCertificateObject(byte[] AObjectData, int AObjectDataOffset, int AObjectDataSize, TElCPParameters AParameters) {
        String result = "";
        TElPKCS11AttributeList AttributeList = null;
        TElPKCS11Module AModule = ((TElPKCS11CryptoProvider)FCryptoProvider).FModule;
        if (AModule == null)
            throw new EElPKCS11CryptoProviderError(88105, "PKCS#11 module not found");

        TElPKCS11SessionInfo ASession = AModule.getSessionByHandle(((TElPKCS11CryptoProvider)FCryptoProvider).FSessionHandle);
        if (ASession == null)
            throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");

        AttributeList = new TElPKCS11AttributeList(AModule.getPlatformAlignment(),AModule.getPlatformPointerSize(),AModule.getPlatformLongIntSize(),AModule.getAnsiCPaddingMode());
        try {
            byte[] LabelVal = SBUtils.emptyArray();
            byte[] SubjectVal = SBUtils.emptyArray();
            byte[] IssuerVal = SBUtils.emptyArray();
            byte[] SNVal = SBUtils.emptyArray();

            LabelVal = SBCryptoProvUtils.getBufferTypeParameter(AParameters,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_LABEL),SBUtils.emptyArray());
            if ((LabelVal != null) && (LabelVal.length > 0))
                AttributeList.add(3L,LabelVal);

            SubjectVal = SBCryptoProvUtils.getBufferTypeParameter(AParameters,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SUBJECT),SBUtils.emptyArray());
            if ((SubjectVal != null) && (SubjectVal.length > 0))
                AttributeList.add(257L,SubjectVal);

            IssuerVal = SBCryptoProvUtils.getBufferTypeParameter(AParameters,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ISSUER),SBUtils.emptyArray());
            if ((IssuerVal != null) && (IssuerVal.length > 0))
                AttributeList.add(129L,IssuerVal);

            SNVal = SBCryptoProvUtils.getBufferTypeParameter(AParameters,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SERIAL_NUMBER),SBUtils.emptyArray());
            if ((SNVal != null) && (SNVal.length > 0))
                AttributeList.add(130L,SNVal);

            byte[] VKeyID = SBUtils.emptyArray();

            VKeyID = SBCryptoProvUtils.getBufferTypeParameter(AParameters,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID),SBUtils.emptyArray());
            // A missing ID is replaced by a generated one only if the provider option is on;
            // otherwise the certificate gets no ID attribute.
            if (((VKeyID == null) || (VKeyID.length == 0)) && FCryptoProvider.getOptions().getAutoGenerateKeyIDs())
                VKeyID = ((TElPKCS11CryptoProvider)FCryptoProvider).generateKeyID();

            if ((VKeyID != null) && (VKeyID.length > 0))
                AttributeList.add(258L,VKeyID);

            // Copies only the slice that the offset and size select, so the caller's buffer can be
            // reused afterwards.
            AttributeList.add(17L,SBBufferUtils.cloneArray(AObjectData,AObjectDataOffset,AObjectDataSize));
            TSBPKCS11CryptoProviderAttributesPreparedEvent VEvent = ((TElPKCS11CryptoProvider)FCryptoProvider).FOnAttributesPrepared;
            if (VEvent.method.method != null)
                VEvent.invoke(this,(TElCustomCryptoKey)null,TSBPKCS11CryptoObjectOperation.pcooCreateCertificate,AttributeList,(TElPKCS11AttributeList)null);
            TElPKCS11Object[] VObjectRef = { null };
            ASession.addObject(TSBPKCS11ObjectType.otX509Certificate,true,false,true,AttributeList,VObjectRef);
            TElPKCS11Object AObject = VObjectRef[0];
            try {
                result = SBCryptoProvUtils.getStringFromInt64(AObject.getHandle());
            } finally {
                ASession.releaseObject(new TElPKCS11Object[] { AObject });
            }

        } finally {
            Object[] VListRef = { AttributeList };
            SBUtils.freeAndNil(VListRef);
            AttributeList = (TElPKCS11AttributeList)VListRef[0];
        }

        return result;
    }

    /**
     * Stores arbitrary bytes as a data object: an optional object ID as attribute 18, which can be
     * generated when the option allows, and the data slice as attribute 17. The list goes through
     * the same handler and session add as certificates. Returns the new handle as a string.
     */
    public final String createDataObject(byte[] AObjectData, int AObjectDataOffset, int AObjectDataSize, TElCPParameters AParameters) {
        String result = "";
        TElPKCS11AttributeList AttributeList = null;
        TElPKCS11Module AModule = ((TElPKCS11CryptoProvider)FCryptoProvider).FModule;
        if (AModule == null)
            throw new EElPKCS11CryptoProviderError(88105, "PKCS#11 module not found");

        TElPKCS11SessionInfo ASession = AModule.getSessionByHandle(((TElPKCS11CryptoProvider)FCryptoProvider).FSessionHandle);
        if (ASession == null)
            throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");

        AttributeList = new TElPKCS11AttributeList(AModule.getPlatformAlignment(),AModule.getPlatformPointerSize(),AModule.getPlatformLongIntSize(),AModule.getAnsiCPaddingMode());
        try {
            byte[] AttrValue = SBUtils.emptyArray();

            AttrValue = SBCryptoProvUtils.getBufferTypeParameter(AParameters,TByteArrayConst.assign_2(SBCryptoProv.SB_OBJPROP_ID),SBUtils.emptyArray());
            if (((AttrValue == null) || (AttrValue.length == 0)) && FCryptoProvider.getOptions().getAutoGenerateKeyIDs())
                AttrValue = ((TElPKCS11CryptoProvider)FCryptoProvider).generateKeyID();

            if ((AttrValue != null) && (AttrValue.length > 0))
                AttributeList.add(18L,AttrValue);

            AttributeList.add(17L,SBBufferUtils.cloneArray(AObjectData,AObjectDataOffset,AObjectDataSize));
            TSBPKCS11CryptoProviderAttributesPreparedEvent VEvent = ((TElPKCS11CryptoProvider)FCryptoProvider).FOnAttributesPrepared;
            if (VEvent.method.method != null)
                VEvent.invoke(this,(TElCustomCryptoKey)null,TSBPKCS11CryptoObjectOperation.pcooCreateData,AttributeList,(TElPKCS11AttributeList)null);
            TElPKCS11Object[] VObjectRef = { null };
            ASession.addObject(TSBPKCS11ObjectType.otData,true,false,true,AttributeList,VObjectRef);
            TElPKCS11Object AObject = VObjectRef[0];
            try {
                result = SBCryptoProvUtils.getStringFromInt64(AObject.getHandle());
            } finally {
                ASession.releaseObject(new TElPKCS11Object[] { AObject });
            }

        } finally {
            Object[] VListRef = { AttributeList };
            SBUtils.freeAndNil(VListRef);
            AttributeList = (TElPKCS11AttributeList)VListRef[0];
        }

        return result;
    }

    @Override
    public void createNew(boolean ARawFormat, String AStructFormat, TSBKeyContainerAccessMode AAccessMode, TElCPParameters AParameters) {
        throw new EElPKCS11CryptoProviderError(88066, "Feature not available");
    }

    @Override
    public void delete(TElCPParameters AParameters) {
        throw new EElPKCS11CryptoProviderError(88066, "Feature not available");
    }

    @Override
    public String generateKey(int AAlgorithm, int AKeySize, TElCPParameters AParameters) {
        String result = "";
        checkOpened();
        if (SBConstants.isSymmetricKeyAlgorithm(AAlgorithm))
            result = generateSymmetricKey(AAlgorithm,AKeySize,AParameters);
        else
            throw new EElPKCS11CryptoProviderError(88103, "Wrong key type");

        return result;
    }

    @Override
    public void generateKeyPair(int AAlgorithm, int AKeySize, /* var */ TSBString APublicValueID, /* var */ TSBString APrivateValueID, TElCPParameters AParameters) {
        checkOpened();
        if (SBConstants.isPublicKeyAlgorithm(AAlgorithm))
            generatePublicKeyPair(AAlgorithm,AKeySize,APublicValueID,APrivateValueID,AParameters);
        else
            throw new EElPKCS11CryptoProviderError(88103, "Wrong key type");

    }

    /**
     * Generates a key pair on the token through a provider key object. The ID is resolved as in
     * the add methods and set on the key before generation. The caller's parameters are copied and
     * get the create-free-object flag added. Afterwards the private ID is the key's FHandle. The
     * public ID is filled only when a separate public handle exists. The provider key is released
     * in finally; the token objects are named by the returned IDs.
     */
    public final void generatePublicKeyPair(int AAlgorithm, int AKeySize, /* var */ TSBString APublicValueID, /* var */ TSBString APrivateValueID, TElCPParameters AParameters) {
        checkOpened();
        TSBString.assign("").fpcDeepCopy(APublicValueID);
        TSBString.assign("").fpcDeepCopy(APrivateValueID);
        TElPKCS11Module AModule = ((TElPKCS11CryptoProvider)FCryptoProvider).FModule;
        if (AModule == null)
            throw new EElPKCS11CryptoProviderError(88105, "PKCS#11 module not found");
        else {
            TElPKCS11SessionInfo ASession = AModule.getSessionByHandle(((TElPKCS11CryptoProvider)FCryptoProvider).FSessionHandle);
            if (ASession == null)
                throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");
            else {
                TElCustomCryptoKey VKey = FCryptoProvider.createKey(AAlgorithm,0,null);
                try {
                    byte[] KeyID = SBCryptoProvUtils.getBufferTypeParameter(AParameters,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_ID),SBUtils.emptyArray());
                    if ((KeyID == null) || (KeyID.length == 0))
                        KeyID = SBCryptoProvUtils.getBufferTypeParameter(AParameters,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID),SBUtils.emptyArray());

                    if (((KeyID == null) || (KeyID.length == 0)) && FCryptoProvider.getOptions().getAutoGenerateKeyIDs())
                        KeyID = ((TElPKCS11CryptoProvider)FCryptoProvider).generateKeyID();

                    if ((KeyID != null) && (KeyID.length > 0))
                        VKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID),KeyID);

                    TElCPParameters VParameters = new TElCPParameters();
                    try {
                        // Copying keeps the flag added below out of the caller's own parameter
                        // list.
                        if (AParameters != null)
                            AParameters.copyTo(VParameters);

                        VParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_FREE_OBJECT),SBCryptoProvUtils.getBufferFromBool(true),(byte)0);
                        VKey.generate(AKeySize,VParameters,new TSBProgressFunc(),null);
                        TSBString.assign(SBCryptoProvUtils.getStringFromInt64(((TElPKCS11CryptoKey)VKey).FHandle)).fpcDeepCopy(APrivateValueID);
                        // A public handle of 0, or one equal to the private handle, leaves
                        // APublicValueID as "". Example: FHandle 7 with FPubHandle 7 gives no
                        // public ID, while FPubHandle 8 fills it.
                        if (((TElPKCS11CryptoKey)VKey).FPubHandle != 0) {
                            if (((TElPKCS11CryptoKey)VKey).FHandle != ((TElPKCS11CryptoKey)VKey).FPubHandle)
                                TSBString.assign(SBCryptoProvUtils.getStringFromInt64(((TElPKCS11CryptoKey)VKey).FPubHandle)).fpcDeepCopy(APublicValueID);

                        }

                    } finally {
                        Object[] VParametersRef = { VParameters };
                        SBUtils.freeAndNil(VParametersRef);
                        VParameters = (TElCPParameters)VParametersRef[0];
                    }

                } finally {
                    FCryptoProvider.releaseKey(new TElCustomCryptoKey[] { VKey });
                }

            }

        }

    }

    /**
     * Same flow as generatePublicKeyPair with a single key; returns the generated key's FHandle as
     * a string.
     */
    public final String generateSymmetricKey(int AAlgorithm, int AKeySize, TElCPParameters AParameters) {
        String result = "";
        checkOpened();
        TElPKCS11Module AModule = ((TElPKCS11CryptoProvider)FCryptoProvider).FModule;
        if (AModule == null)
            throw new EElPKCS11CryptoProviderError(88105, "PKCS#11 module not found");
        else {
            TElPKCS11SessionInfo ASession = AModule.getSessionByHandle(((TElPKCS11CryptoProvider)FCryptoProvider).FSessionHandle);
            if (ASession == null)
                throw new EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");
            else {
                TElCustomCryptoKey VKey = FCryptoProvider.createKey(AAlgorithm,0,null);
                try {
                    byte[] KeyID = SBCryptoProvUtils.getBufferTypeParameter(AParameters,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_ID),SBUtils.emptyArray());
                    if ((KeyID == null) || (KeyID.length == 0))
                        KeyID = SBCryptoProvUtils.getBufferTypeParameter(AParameters,TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID),SBUtils.emptyArray());

                    if (((KeyID == null) || (KeyID.length == 0)) && FCryptoProvider.getOptions().getAutoGenerateKeyIDs())
                        KeyID = ((TElPKCS11CryptoProvider)FCryptoProvider).generateKeyID();

                    if ((KeyID != null) && (KeyID.length > 0))
                        VKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID),KeyID);

                    TElCPParameters VParameters = new TElCPParameters();
                    try {
                        if (AParameters != null)
                            AParameters.copyTo(VParameters);

                        VParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_PKCS11_CREATE_FREE_OBJECT),SBCryptoProvUtils.getBufferFromBool(true),(byte)0);
                        VKey.generate(AKeySize,VParameters,new TSBProgressFunc(),null);
                        result = SBCryptoProvUtils.getStringFromInt64(((TElPKCS11CryptoKey)VKey).FHandle);
                    } finally {
                        Object[] VParametersRef = { VParameters };
                        SBUtils.freeAndNil(VParametersRef);
                        VParameters = (TElCPParameters)VParametersRef[0];
                    }

                } finally {
                    FCryptoProvider.releaseKey(new TElCustomCryptoKey[] { VKey });
                }

            }

        }

        return result;
    }

    @Override
    public TSBKeyContainerAccessMode getAccessMode() {
        TSBKeyContainerAccessMode result = TSBKeyContainerAccessMode.kcamInstant;
        return result;
    }

    @Override
    public byte[] getContainerAttribute(byte[] AAttributeOID, /* var */ TSBBoolean AData, byte[] ADefault) {
        byte[] result = SBUtils.emptyArray();
        TSBBoolean.assign(false).fpcDeepCopy(AData);
        result = ADefault;
        return result;
    }

    @Override
    public byte[] getContainerProp(byte[] APropOID, byte[] ADefault) {
        byte[] result = SBUtils.emptyArray();

        result = ADefault;
        return result;
    }

    @Override
    public String getID() {
        String result = "";
        return result;
    }

    @Override
    public boolean getIsPersistent() {
        boolean result = false;
        result = true;
        return result;
    }

    @Override
    public boolean getIsReadOnly() {
        boolean result = false;
        result = FReadOnly;
        return result;
    }

    @Override
    public void lock() {
        checkOpened();
        FLock.waitToWrite();
    }

    @Override
    public void open(String AID, TSBKeyContainerAccessMode AAccessMode, boolean ARawFormat, TElCPParameters AParameters) {
        if ((AID == null) || (AID.length() == 0)) {
            switch (AAccessMode.fpcOrdinal()) {
                case 0 :
                case 2 :
                    FOpened = true;
                    // ARawFormat is stored as the read-only flag that getIsReadOnly returns.
                    FReadOnly = ARawFormat;
                    break;
                default:
                    throw new EElPKCS11CryptoProviderError(88115, "Unsupported key container access mode");
            }

        } else
            throw new EElPKCS11CryptoProviderError(88114, "Key container not found");

    }

    @Override
    public void persistentiate(TElCPParameters AParameters) {
    }

    @Override
    public void releaseKey(TElCustomCryptoKey[] AKey) {
        checkOpened();
        TElCustomCryptoKey VKey = AKey[0];
        if (((VKey instanceof TElPKCS11CryptoKey)) && (((TElPKCS11CryptoKey)VKey).FKeyContainer == this)) {
            ((TElPKCS11CryptoKey)VKey).FKeyContainer = null;
            TElCustomCryptoKey[] VKeyRef = { VKey };
            FCryptoProvider.releaseKey(VKeyRef);
            AKey[0] = VKeyRef[0];
        } else
            throw new EElPKCS11CryptoProviderError(88118, "Key does not originate from this key container object");

    }

    @Override
    public void releaseObject(TElCustomCryptoObject[] AObject) {
        checkOpened();
        if (((AObject[0] instanceof TElPKCS11CryptoObject)) && (((TElPKCS11CryptoObject)AObject[0]).getKeyContainer() == this)) {
            ((TElPKCS11CryptoObject)AObject[0]).setKeyContainer(null);
            TElCustomCryptoObject[] VObjectRef = { AObject[0] };
            FCryptoProvider.releaseObject(VObjectRef);
            AObject[0] = VObjectRef[0];
        } else
            throw new EElPKCS11CryptoProviderError(88121, "Object was not acquired from this container");

    }

    @Override
    public void setContainerAttribute(byte[] AAttributeType, byte[] AAttributeValue, boolean ACritical) {
    }

    @Override
    public void setContainerProp(byte[] APropOID, byte[] AData) {
    }

    @Override
    public boolean supportsAccessMode(TSBKeyContainerAccessMode AAccessMode) {
        boolean result = false;
        switch (AAccessMode.fpcOrdinal()) {
            case 0 :
            case 2 :
                result = true;
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    @Override
    public void unlock() {
        checkOpened();
        FLock.done();
    }

    @Override
    public void update(TElCPParameters AParameters) {
    }

    /**
     * Typed wrapper around the reflective invoker that create uses to call the static factory it
     * looked up.
     */
    public static final class VirtualClassMethodPv extends VirtualClassMethodInvoker {
        public VirtualClassMethodPv(MethodRecord method) {
            super(method);
        }

        public VirtualClassMethodPv(Object obj, String name, Class[] paramTypes) {
            super(obj, name, paramTypes);
        }

        public VirtualClassMethodPv() {
        }

        public final TElPKCS11CryptoKeyContainer invoke(TElCustomCryptoProvider AProvider) {
            // Passes the provider as the only argument and casts the factory's result back to this
            // class.
            return (TElPKCS11CryptoKeyContainer)invokeObjectFunc(new Object[] { AProvider });
        }
    }

}
