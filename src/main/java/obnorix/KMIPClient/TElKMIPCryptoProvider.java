/*
 * Provides cryptographic operations by forwarding them to a session object, FKMIPSession, which
 * carries the server host, port, encoder, transport, protocol version and credentials set through
 * setProviderProp. init must run first: it builds FLock, the four registries and the session, and
 * deinit frees every registered item before it frees the lists, the lock and the session. While
 * the StoreKeys option is on, keys, objects and contexts are recorded in their registries under
 * FLock's write side, and the release and delete methods unregister and free them. Each operation
 * follows an Init, Update, Final order: type 1 contexts stream each update to the session under a
 * correlation value obtained at Init, while type 2 contexts spool input in FSpool and send it once
 * at Final. Results for encryption, decryption, signing and verification are cached on the
 * context, and support checks combine option flags, algorithm mappings and the object and
 * operation lists the session reports.
 */
package obnorix.KMIPClient;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.ArrayList;
import obnorix.Base.EElCryptoProviderError;
import obnorix.Base.ProgressFuncCopier;
import obnorix.Base.ProgressFuncHandler;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvManager;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoContext;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoKeyContainer;
import obnorix.Base.TElCustomCryptoObject;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomCryptoProviderOptions;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBKeyContainerAccessMode;
import obnorix.Base.TSBProgressFunc;
import obnorix.KMIPCommon.SBKMIPCommon;

/**
 * Extends TElCustomCryptoProvider. The support checks cast FOptions to
 * TElKMIPCryptoProviderOptions, so the options must be of that type, which createOptions supplies.
 */
public class TElKMIPCryptoProvider extends TElCustomCryptoProvider
{
    /**
     * Key containers opened by openKeyContainer. Each one is registered whatever the StoreKeys
     * option says, and clearContainers or releaseKeyContainer closes and then frees it.
     */
    ArrayList FContainers;
    /**
     * Contexts created by the Init methods while StoreKeys is on. releaseCryptoContext removes
     * entries one at a time, and clearContexts frees all that remain.
     */
    ArrayList FContexts;
    /**
     * Every server request, property read or write and random call goes through this session. init
     * creates it, deinit frees it last, and clone_2 copies its settings into a new provider
     * through assign.
     */
    protected TElKMIPSession FKMIPSession;
    /**
     * Keys from createKey and cloneKey while StoreKeys is on. releaseKey and deleteKey remove
     * entries, and clearKeys frees whatever is left.
     */
    ArrayList FKeys;
    /**
     * Guards the four registries. Every add, remove and bulk clear takes its write side and
     * releases it with done() in a finally block, so an exception cannot leave it held.
     */
    TElSharedResource FLock;
    /**
     * Objects from createObject and cloneObject while StoreKeys is on.
     */
    ArrayList FObjects;

    /**
     * Closes and frees each registered container under the write lock, then empties the list. Each
     * entry is cast to TElKMIPCryptoKeyContainer before close is called, which holds because
     * openKeyContainer is the only method here that adds to FContainers.
     */
    public final void clearContainers()
    {
        FLock.waitToWrite();
        try
        {
            int lastIndex = FContainers.getCount() - 1;
            int i = 0;
            // A do-while runs its body once even on an empty list, so this guard is needed: with a
            // count of 0, lastIndex is -1 and getItem(0) would otherwise be reached.
            if (lastIndex >= 0)
            {
                do
                {
                    ((TElKMIPCryptoKeyContainer)FContainers.getItem(i)).close(null);
                    ((TElCustomCryptoKeyContainer)FContainers.getItem(i)).Free();
                    i++;
                }
                while (!(i > lastIndex));
            }

            // The list is cleared after the loop so that it holds no references to the items just
            // freed.
            FContainers.clear();
        }
        finally
        {
            FLock.done();
        }

    }

    /**
     * Frees every registered context under the write lock and empties FContexts. Only Free is
     * called on each context; the class and provider checks that releaseCryptoContext makes are
     * skipped.
     */
    public final void clearContexts()
    {
        FLock.waitToWrite();
        try
        {
            int lastIndex = FContexts.getCount() - 1;
            int i = 0;
            if (lastIndex >= 0)
            {
                do
                {
                    ((TElCustomCryptoContext)FContexts.getItem(i)).Free();
                    i++;
                }
                while (!(i > lastIndex));
            }

            FContexts.clear();
        }
        finally
        {
            FLock.done();
        }

    }

    /**
     * Frees the registered keys without calling destroyKey, so each entry is treated as releaseKey
     * treats it, not as deleteKey does.
     */
    public final void clearKeys()
    {
        FLock.waitToWrite();
        try
        {
            int lastIndex = FKeys.getCount() - 1;
            int i = 0;
            if (lastIndex >= 0)
            {
                do
                {
                    ((TElCustomCryptoKey)FKeys.getItem(i)).Free();
                    i++;
                }
                while (!(i > lastIndex));
            }

            FKeys.clear();
        }
        finally
        {
            FLock.done();
        }

    }

    /**
     * Frees the registered objects without calling destroyObject, in the same way that
     * releaseObject handles a single object.
     */
    public final void clearObjects()
    {
        FLock.waitToWrite();
        try
        {
            int lastIndex = FObjects.getCount() - 1;
            int i = 0;
            if (lastIndex >= 0)
            {
                do
                {
                    ((TElCustomCryptoObject)FObjects.getItem(i)).Free();
                    i++;
                }
                while (!(i > lastIndex));
            }

            FObjects.clear();
        }
        finally
        {
            FLock.done();
        }

    }


    /**
     * Builds a fresh provider and copies this one's options and session settings into it. The
     * registries are not copied, so keys and contexts created through this instance stay owned by
     * it. result.FKMIPSession must already exist when assign runs; in this class init is what
     * creates it.
     */
    @Override
    public TElCustomCryptoProvider clone_2()
    {
        TElKMIPCryptoProvider result = null;
        result = new TElKMIPCryptoProvider();
        result.getOptions().assign(this.getOptions());
        result.FKMIPSession.assign(FKMIPSession);
        return result;
    }

    /**
     * Only objects owned by this provider can be cloned; any other object raises 88070. The copy
     * is registered while StoreKeys is on, and the indexOf check keeps the list free of duplicates
     * if clone returned an instance that is already present.
     */
    @Override
    public TElCustomCryptoObject cloneObject(TElCustomCryptoObject obj)
    {
        if (!ownsObject(obj))
            throw new EElKMIPCryptoProviderError((88070), ("Invalid key material"));
        TElCustomCryptoObject result = obj.clone(null);
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                if (FObjects.indexOf(result) < 0)
                    FObjects.add_2(result);
            }
            finally
            {
                FLock.done();
            }
        }

        return result;
    }

    /**
     * Follows the same rules as cloneObject: an unowned key raises 88070, and the copy is added to
     * FKeys once, only while StoreKeys is on.
     */
    @Override
    public TElCustomCryptoKey cloneKey(TElCustomCryptoKey key)
    {
        if (!ownsObject(key))
            throw new EElKMIPCryptoProviderError((88070), ("Invalid key material"));
        TElCustomCryptoKey result = key.clone(null);
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                if (FKeys.indexOf(result) < 0)
                    FKeys.add_2(result);
            }
            finally
            {
                FLock.done();
            }
        }

        return result;
    }

    /**
     * Key unwrapping is not offered by this provider. Every call ends in the 88066 error, whatever
     * the arguments are.
     */
    @Override
    public TElCustomCryptoKey decryptKey(byte[] key, int keyOffset, int keyLength, byte[] algorithmOID, byte[] parametersOID, TElCustomCryptoKey encryptionKey, byte[] iv, byte[] aad, TElCPParameters parameters, TSBProgressFunc progressFunc, EventSender progressSender)
    {
        TSBProgressFunc __progressFunc = new TSBProgressFunc();
        progressFunc.fpcDeepCopy(__progressFunc);
        throw new EElKMIPCryptoProviderError((88066), ("Feature not available"));
    }

    /**
     * Clears the registries first, while the lists and FLock still exist, because each clear
     * method takes FLock. Only after that are the lists, then the lock and finally the session
     * freed. Each freeAndNil receives the field wrapped in a one-element array, and the finally
     * block writes the slot back, so the field ends up holding whatever freeAndNil left there.
     */
    @Override
    public void deinit()
    {
        clearKeys();
        clearContainers();
        clearContexts();
        clearObjects();
        Object[] FKeys__obj = { FKeys };
        SBUtils.freeAndNil(FKeys__obj);
        try
        {
        }
        finally
        {
            FKeys = (ArrayList)FKeys__obj[0];
        }

        Object[] FContainers__obj = { FContainers };
        SBUtils.freeAndNil(FContainers__obj);
        try
        {
        }
        finally
        {
            FContainers = (ArrayList)FContainers__obj[0];
        }

        Object[] FContexts__obj = { FContexts };
        SBUtils.freeAndNil(FContexts__obj);
        try
        {
        }
        finally
        {
            FContexts = (ArrayList)FContexts__obj[0];
        }

        Object[] FObjects__obj = { FObjects };
        SBUtils.freeAndNil(FObjects__obj);
        try
        {
        }
        finally
        {
            FObjects = (ArrayList)FObjects__obj[0];
        }

        Object[] FLock__obj = { FLock };
        SBUtils.freeAndNil(FLock__obj);
        try
        {
        }
        finally
        {
            FLock = (TElSharedResource)FLock__obj[0];
        }

        Object[] FKMIPSession__obj = { FKMIPSession };
        SBUtils.freeAndNil(FKMIPSession__obj);
        try
        {
        }
        finally
        {
            FKMIPSession = (TElKMIPSession)FKMIPSession__obj[0];
        }

    }

    /**
     * Unlike releaseKey, calls destroyKey on the key before freeing it. A key this provider does
     * not own is left alone without an error. The key is unregistered first, under the lock, so a
     * later clearKeys cannot free it a second time.
     */
    @Override
    public void deleteKey(TElCustomCryptoKey[] key)
    {
        if (ownsObject(key[0]))
        {
            FLock.waitToWrite();
            try
            {
                int idx = FKeys.indexOf(key[0]);
                if (idx >= 0)
                    FKeys.removeAt(idx);
            }
            finally
            {
                FLock.done();
            }
            ((TElKMIPCryptoKey)key[0]).destroyKey();
            // Writing the slot back lets the caller's array see the value that freeAndNil left in
            // key[0].
            Object[] key__obj = { key[0] };
            SBUtils.freeAndNil(key__obj);
            try
            {
            }
            finally
            {
                key[0] = (TElCustomCryptoKey)key__obj[0];
            }

        }

    }

    /**
     * Always fails with 88066. Containers can only be closed through releaseKeyContainer or
     * clearContainers.
     */
    @Override
    public void deleteKeyContainer(TElCustomCryptoKeyContainer[] container)
    {
        throw new EElKMIPCryptoProviderError((88066), ("Feature not available"));
    }

    /**
     * Uses the same order as deleteKey: unregister under the lock, call destroyObject, then free
     * and write the slot back. An unowned object is ignored.
     */
    @Override
    public void deleteObject(TElCustomCryptoObject[] obj)
    {
        if (ownsObject(obj[0]))
        {
            FLock.waitToWrite();
            try
            {
                int idx = FObjects.indexOf(obj[0]);
                if (idx >= 0)
                    FObjects.removeAt(idx);
            }
            finally
            {
                FLock.done();
            }
            ((TElKMIPCryptoObject)obj[0]).destroyObject();
            Object[] obj__obj = { obj[0] };
            SBUtils.freeAndNil(obj__obj);
            try
            {
            }
            finally
            {
                obj[0] = (TElCustomCryptoObject)obj__obj[0];
            }

        }

    }

    /**
     * Returns 3 for algorithms this provider accepts in mode 0, and otherwise asks the provider
     * manager, so for an unsupported algorithm the answer comes from the manager. The support
     * check can query the server, as isAlgorithmSupported shows.
     */
    @Override
    public int getAlgorithmClass(int algorithm)
    {
        int result = 0;
        if (!isAlgorithmSupported(algorithm, (0)))
            result = returnCryptoProviderManager().getAlgorithmClass(algorithm);
        else
            result = (3);
        return result;
    }

    /**
     * Works like the integer overload, with the support check resolving the OID through
     * isAlgorithmSupported(byte[], byte[], int).
     */
    @Override
    public int getAlgorithmClass(byte[] algorithmOID, byte[] parametersOID)
    {
        int result = 0;
        if (!isAlgorithmSupported(algorithmOID, parametersOID, (0)))
            result = returnCryptoProviderManager().getAlgorithmClass(algorithmOID, parametersOID);
        else
            result = (3);
        return result;
    }

    /**
     * Algorithm and mode pairs that are not supported go to the manager. For supported pairs only
     * the default key size and the block size are answered, both read from
     * getDefaultKeyAndBlockLengths. Any other property name returns the empty array.
     */
    @Override
    public byte[] getAlgorithmProperty(int algorithm, int mode, byte[] name)
    {
        byte[] result = SBUtils.emptyArray();
        if (!isAlgorithmSupported(algorithm, mode))
        {
            result = returnCryptoProviderManager().getAlgorithmProperty(algorithm, mode, name);
            return result;
        }

        int id = 0;
        if (SBUtils.compareContent(name, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)))
        {
            // Each query passes a throwaway array for the length it does not need. For example, if
            // the reported default key length is 16, id becomes 16 and the result is
            // getBufferFromInteger(16).
            int[] keyLength = { 0 };
            SBCryptoProvKMIP.getDefaultKeyAndBlockLengths(algorithm, keyLength, new int[] {0});
            id = keyLength[0];
        }
        else if (SBUtils.compareContent(name, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)))
        {
            int[] blockLength = { 0 };
            SBCryptoProvKMIP.getDefaultKeyAndBlockLengths(algorithm, new int[] {0}, blockLength);
            id = blockLength[0];
        }
        else
            return result;
        result = SBCryptoProvUtils.getBufferFromInteger(id);
        return result;
    }

    /**
     * Resolves the OID with getAlgorithmByOID(oid, true). The value 32767 is treated as no match
     * and raises 88081 with the OID as text. parametersOID is not used.
     */
    @Override
    public byte[] getAlgorithmProperty(byte[] algorithmOID, byte[] parametersOID, int mode, byte[] name)
    {
        byte[] result = SBUtils.emptyArray();
        int alg = SBConstants.getAlgorithmByOID(algorithmOID, true);
        if (alg == 32767)
            throw new EElCryptoProviderError((88081), ("Unsupported algorithm (%s)"), SBStrUtils.oidToStr(algorithmOID));
        result = getAlgorithmProperty(alg, mode, name);
        return result;
    }

    /**
     * Returns the shared instance from SBCryptoProvKMIP, not this object.
     */
    @Override
    public TElCustomCryptoProvider getDefaultInstance()
    {
        return SBCryptoProvKMIP.kmipCryptoProvider();
    }

    /**
     * Text properties (host, user name and password) fall through to the UTF-8 encoding at the
     * end, while numeric ones return early as getBufferFromInteger buffers. Encoder and transport
     * types are reported as enum ordinals. An unknown name raises 88082 with the name as text.
     */
    @Override
    public byte[] getProviderProp(byte[] name, byte[] additionalParams)
    {
        byte[] result = SBUtils.emptyArray();
        int id = 0;
        String str = "";
        if (SBUtils.compareContent(name, TByteArrayConst.assign(SBCryptoProv.SB_PROVPROP_HOST)))
            str = FKMIPSession.getServerHost();
        else if (SBUtils.compareContent(name, TByteArrayConst.assign(SBCryptoProv.SB_PROVPROP_PORT)))
        {
            id = FKMIPSession.getServerPort();
            result = SBCryptoProvUtils.getBufferFromInteger(id);
            return result;
        }
        else if (SBUtils.compareContent(name, TByteArrayConst.assign(SBCryptoProv.SB_PROVPROP_ENCODER_TYPE)))
        {
            // The ordinal is reported as it is; setProviderProp maps its input through its own
            // codes, 1 and 2, not by ordinal.
            id = FKMIPSession.getEncoderType().fpcOrdinal();
            result = SBCryptoProvUtils.getBufferFromInteger(id);
            return result;
        }
        else if (SBUtils.compareContent(name, TByteArrayConst.assign(SBCryptoProv.SB_PROVPROP_TRANSPORT_TYPE)))
        {
            id = FKMIPSession.getTransportType().fpcOrdinal();
            result = SBCryptoProvUtils.getBufferFromInteger(id);
            return result;
        }
        else if (SBUtils.compareContent(name, TByteArrayConst.assign(SBCryptoProv.SB_PROVPROP_MAJOR_PROTOCOL_VERSION)))
        {
            id = FKMIPSession.getMajorProtocolVersion();
            result = SBCryptoProvUtils.getBufferFromInteger(id);
            return result;
        }
        else if (SBUtils.compareContent(name, TByteArrayConst.assign(SBCryptoProv.SB_PROVPROP_MINOR_PROTOCOL_VERSION)))
        {
            id = FKMIPSession.getMinorProtocolVersion();
            result = SBCryptoProvUtils.getBufferFromInteger(id);
            return result;
        }
        else if (SBUtils.compareContent(name, TByteArrayConst.assign(SBCryptoProv.SB_PROVPROP_USERNAME)))
            str = FKMIPSession.getUserName();
        else if (SBUtils.compareContent(name, TByteArrayConst.assign(SBCryptoProv.SB_PROVPROP_PASSWORD)))
            str = FKMIPSession.getPassword();
        else
            throw new EElKMIPCryptoProviderError((88082), ("Unsupported property (%s)"), SBUtils.binaryToString(name));
        // Reached only from the host, user name and password branches, because every other branch
        // returns or throws.
        result = SBStrUtils.strToUTF8(str);
        return result;
    }

    /**
     * Creates the lock, the four registries and the session. Any method that touches FLock, a
     * registry or FKMIPSession needs this to have run first.
     */
    @Override
    public void init()
    {
        FLock = new TElSharedResource();
        FKeys = new ArrayList();
        FContainers = new ArrayList();
        FContexts = new ArrayList();
        FObjects = new ArrayList();
        FKMIPSession = new TElKMIPSession();
    }

    /**
     * Normalizes the constant, then passes it through three option gates, one each for symmetric,
     * hash or MAC, and public-key algorithms. It then maps the algorithm through SBKMIPCommon,
     * where -1 means there is no mapping. The mode argument is not read.
     */
    @Override
    public boolean isAlgorithmSupported(int algorithm, int mode)
    {
        boolean result = false;
        algorithm = SBConstants.normalizeAlgorithmConstant(algorithm);
        TElKMIPCryptoProviderOptions options = (TElKMIPCryptoProviderOptions)(FOptions);
        // A gate blocks only its own family: a symmetric algorithm needs
        // FUseForSymmetricKeyOperations, a hash or MAC needs FUseForHashingOperations, and a
        // public-key algorithm needs FUseForPublicKeyOperations.
        if (!SBConstants.isSymmetricKeyAlgorithm(algorithm) || options.FUseForSymmetricKeyOperations)
        {
            if ((!SBConstants.isHashAlgorithm(algorithm) && !SBConstants.isMACAlgorithm(algorithm)) || options.FUseForHashingOperations)
            {
                if (!SBConstants.isPublicKeyAlgorithm(algorithm) || options.FUseForPublicKeyOperations)
                {
                    boolean supported = false, prop = false;
                    // The MAC test comes before the symmetric test, so an algorithm classed as
                    // both is mapped with kmiphmacAlgorithm.
                    if (SBConstants.isMACAlgorithm(algorithm))
                        supported = (SBKMIPCommon.kmiphmacAlgorithm(algorithm) != -1);
                    else if (SBConstants.isSymmetricKeyAlgorithm(algorithm))
                        supported = (SBKMIPCommon.kmipSymmetricKeyAlgorithm(algorithm) != -1);
                    else if (SBConstants.isPublicKeyAlgorithm(algorithm))
                        supported = (SBKMIPCommon.kmipPublicKeyAlgorithm(algorithm) != -1);
                    else if (SBConstants.isHashAlgorithm(algorithm))
                        supported = (SBKMIPCommon.kmipHashAlgorithm(algorithm) != -1);
                    result = supported;
                    if (supported && !SBConstants.isHashAlgorithm(algorithm))
                    {
                        // The server must also support the matching object type
                        int[] supportedObjects = FKMIPSession.readSupportedObjects(options.getAlwaysCheckServer());
                        // A null list leaves the loop empty and prop false, so the algorithm
                        // counts as unsupported. Example: for a symmetric algorithm with the
                        // server reporting {3, 2}, the loop matches 2 at i = 1 and the result is
                        // true; a list of {3, 4} gives false.
                        for (int i = 0; i <= (supportedObjects != null ? supportedObjects.length : 0) - 1; i++)
                        {
                            if (SBConstants.isSymmetricKeyAlgorithm(algorithm))
                            {
                                if (supportedObjects[i] == 2)
                                {
                                    prop = true;
                                    break;
                                }
                            }
                            else if (SBConstants.isPublicKeyAlgorithm(algorithm))
                            {
                                if (supportedObjects[i] == 3 || supportedObjects[i] == 4)
                                {
                                    prop = true;
                                    break;
                                }
                            }
                            else if (SBConstants.isMACAlgorithm(algorithm) && supportedObjects[i] == 8)
                            {
                                prop = true;
                                break;
                            }
                        }
                        // Hash algorithms skip this object check and keep the result of the
                        // mapping.
                        result = prop;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public boolean isAlgorithmSupported(byte[] algorithmOID, byte[] parametersOID, int mode)
    {
        boolean result = false;
        result = isAlgorithmSupported(SBConstants.getAlgorithmByOID(algorithmOID, true), mode);
        return result;
    }

    /**
     * Uses the same three option gates as isAlgorithmSupported, plus a fourth: for public-key
     * algorithms, operations 1, 5 and 6 also need FUseForNonPrivateOperations. The algorithm is
     * used as passed, with no normalization. A true answer needs the server to list a matching
     * operation code and, for some operations, a KMIP key of the right kind. mode and parameters
     * are not read.
     */
    @Override
    public boolean isOperationSupported(int operation, int algorithm, int mode, TElCustomCryptoKey key, TElCPParameters parameters)
    {
        boolean result = false;
        TElKMIPCryptoProviderOptions options = (TElKMIPCryptoProviderOptions)(FOptions);
        if (!SBConstants.isSymmetricKeyAlgorithm(algorithm) || options.FUseForSymmetricKeyOperations)
        {
            if ((!SBConstants.isHashAlgorithm(algorithm) && !SBConstants.isMACAlgorithm(algorithm)) || options.FUseForHashingOperations)
            {
                if (!SBConstants.isPublicKeyAlgorithm(algorithm) || options.FUseForPublicKeyOperations)
                {
                    if (!SBConstants.isPublicKeyAlgorithm(algorithm) || !(operation == (1) || operation == (5) || operation == (6)) || options.FUseForNonPrivateOperations)
                    {
                        boolean supported = false;
                        // Operations 11 and 12 need no server check, operation 9 is never supported
                        if (operation == (11) || operation == (12))
                            supported = true;
                        else if (operation != (9))
                        {
                            // The table pairs each requested operation with a server code: 1 with
                            // 31, 2 with 32, 3 or 4 with 33, 5 or 6 with 34, 7 with 39 and 10 with
                            // 37. Operation 8 pairs with 1 for symmetric or MAC algorithms and
                            // with 2 for public-key ones. A null list leaves supported false.
                            int[] supportedOperations = FKMIPSession.readSupportedOperations(options.getAlwaysCheckServer());
                            for (int i = 0; i <= (supportedOperations != null ? supportedOperations.length : 0) - 1; i++)
                            {
                                if ((operation == (1) && supportedOperations[i] == 31) || (operation == (2) && supportedOperations[i] == 32) || ((operation == (3) || operation == (4)) && supportedOperations[i] == 33) || ((operation == (5) || operation == (6)) && supportedOperations[i] == 34) || (operation == (7) && supportedOperations[i] == 39) || (operation == (8) && (SBConstants.isSymmetricKeyAlgorithm(algorithm) || SBConstants.isMACAlgorithm(algorithm)) && supportedOperations[i] == 1) || (operation == (8) && SBConstants.isPublicKeyAlgorithm(algorithm) && supportedOperations[i] == 2) || (operation == (10) && supportedOperations[i] == 37))
                                {
                                    supported = true;
                                    break;
                                }
                            }
                            // Key checks run only after a server match. Operations 1 to 6 need a
                            // TElKMIPCryptoKey, so a null key fails. Operation 7 needs a secret
                            // KMIP key only for MAC algorithms, and every other operation keeps
                            // the server result.
                            if (supported)
                            {
                                switch (operation)
                                {
                                    case 1:
                                        // Operation 1 accepts a secret key for symmetric
                                        // algorithms, or a public key for the single algorithm
                                        // 29697.
                                        supported = (key instanceof TElKMIPCryptoKey && ((SBConstants.isSymmetricKeyAlgorithm(algorithm) && ((TElKMIPCryptoKey)key).getIsSecret()) || (algorithm == (29697) && ((TElKMIPCryptoKey)key).getIsPublic())));
                                        break;
                                    case 2:
                                        supported = (key instanceof TElKMIPCryptoKey && ((TElKMIPCryptoKey)key).getIsSecret());
                                        break;
                                    case 7:
                                        if (SBConstants.isMACAlgorithm(algorithm))
                                            supported = (key instanceof TElKMIPCryptoKey && ((TElKMIPCryptoKey)key).getIsSecret());
                                        break;
                                    case 5:
                                    case 6:
                                        supported = (key instanceof TElKMIPCryptoKey && ((TElKMIPCryptoKey)key).getIsPublic());
                                        break;
                                    case 3:
                                    case 4:
                                        supported = (key instanceof TElKMIPCryptoKey && ((TElKMIPCryptoKey)key).getIsSecret());
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // This last check rejects keys of other classes even for operations 11 and
                        // 12. Example: hashInit with a plain hash algorithm and a null key
                        // succeeds when hashing is enabled and the server lists 39, because case 7
                        // leaves supported true and a null key is allowed here.
                        result = supported && (key == null || key instanceof TElKMIPCryptoKey);
                    }
                }
            }
        }

        return result;
    }

    /**
     * mode is replaced by 0 and parametersOID is ignored; the OID is resolved with
     * getAlgorithmByOID(oid, true).
     */
    @Override
    public boolean isOperationSupported(int operation, byte[] algorithmOID, byte[] parametersOID, int mode, TElCustomCryptoKey key, TElCPParameters parameters)
    {
        boolean result = false;
        result = isOperationSupported(operation, SBConstants.getAlgorithmByOID(algorithmOID, true), (0), key, parameters);
        return result;
    }

    /**
     * Supplies the options subclass whose flags the support checks read through a cast.
     */
    @Override
    public TElCustomCryptoProviderOptions createOptions()
    {
        return new TElKMIPCryptoProviderOptions();
    }

    /**
     * Creates a TElKMIPCryptoKey bound to this provider and records the algorithm resolved with
     * getAlgorithmByOID(oid, false); parameters is not used. The key goes into FKeys only while
     * StoreKeys is on; otherwise only the caller holds it.
     */
    @Override
    public TElCustomCryptoKey createKey(byte[] algorithmOID, byte[] parametersOID, TElCPParameters parameters)
    {
        TElCustomCryptoKey result = null;
        if (!isAlgorithmSupported(algorithmOID, parametersOID, (0)))
            throw new EElKMIPCryptoProviderError((88081), ("Unsupported algorithm (%s)"), SBStrUtils.oidToStr(algorithmOID));
        result = new TElKMIPCryptoKey(this);
        ((TElKMIPCryptoKey)result).FAlgorithm = SBConstants.getAlgorithmByOID(algorithmOID, false);
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FKeys.add_2(result);
            }
            finally
            {
                FLock.done();
            }
        }

        return result;
    }

    /**
     * Normalizes the constant before both the support check and the stored FAlgorithm, so the key
     * records the normalized value. An unsupported value raises 88081 with the number.
     */
    @Override
    public TElCustomCryptoKey createKey(int algorithm, int mode, TElCPParameters parameters)
    {
        TElCustomCryptoKey result = null;
        algorithm = SBConstants.normalizeAlgorithmConstant(algorithm);
        if (!isAlgorithmSupported(algorithm, mode))
            throw new EElKMIPCryptoProviderError((88081), (algorithm), ("Unsupported algorithm (%d)"), algorithm);
        result = new TElKMIPCryptoKey(this);
        ((TElKMIPCryptoKey)result).FAlgorithm = algorithm;
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FKeys.add_2(result);
            }
            finally
            {
                FLock.done();
            }
        }

        return result;
    }

    /**
     * Creating containers is not offered; every call raises 88066.
     */
    @Override
    public TElCustomCryptoKeyContainer createKeyContainer(boolean anonymous, String name, TSBKeyContainerAccessMode accessMode, TElCPParameters parameters)
    {
        throw new EElKMIPCryptoProviderError((88066), ("Feature not available"));
    }

    /**
     * Makes no support check. The object is registered only while StoreKeys is on.
     */
    @Override
    public TElCustomCryptoObject createObject(TElCPParameters parameters)
    {
        TElCustomCryptoObject result = null;
        result = new TElKMIPCryptoObject(this);
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FObjects.add_2(result);
            }
            finally
            {
                FLock.done();
            }
        }

        return result;
    }

    /**
     * Copies count bytes from FKMIPSession.randomGenerate(count) into buffer[0], starting at
     * offset. A null or empty buffer, or a count of zero or less, makes the call do nothing.
     * offset plus count must fit within buffer[0], because no bounds check happens here.
     */
    @Override
    public void randomGenerate(byte[][] buffer, int offset, int count)
    {
        if ((buffer[0] != null ? buffer[0].length : 0) != 0 && count > 0)
            SBUtils.sbMove(FKMIPSession.randomGenerate(count), 0, buffer[0], offset, count);
    }

    /**
     * The single-value form is not offered; it always raises 88067.
     */
    @Override
    public int randomGenerate(int count)
    {
        throw new EElKMIPCryptoProviderError((88067), ("Unsupported operation"));
    }

    /**
     * Uses the flags slice as seed material and ignores parameters.
     */
    @Override
    public void randomInit(byte[] flags, int flagsOffset, int flagsLength, TElCPParameters parameters)
    {
        randomSeed(flags, flagsOffset, flagsLength);
    }

    /**
     * Copies the slice first, so the session receives an array of exactly seedLength bytes.
     */
    @Override
    public void randomSeed(byte[] seed, int seedOffset, int seedLength)
    {
        byte[] _seed = SBUtils.cloneArray(seed, seedOffset, seedLength);
        FKMIPSession.randomSeed(_seed);
    }

    /**
     * Reports one container with an empty name, which matches openKeyContainer accepting only an
     * empty or null name. A null list still returns the count 1.
     */
    @Override
    public int listKeyContainers(TElStringList containers, TElCPParameters parameters)
    {
        int result = 0;
        if (containers != null)
            containers.add("");
        result = (1);
        return result;
    }

    /**
     * Lists the container only when options is 0 and optionsLength is positive; otherwise it
     * returns 0 and leaves the list untouched.
     */
    @Override
    public int listKeyContainers(TElStringList containers, int options, int optionsLength, TElCPParameters parameters)
    {
        int result = 0;
        if (options == 0 && optionsLength > 0)
        {
            if (containers != null)
                containers.add("");
            result = (1);
        }

        return result;
    }

    /**
     * Accepts only an empty or null name, raising 88114 for any other, and only access-mode
     * ordinals 0 and 2, raising 88115 for the rest. The container is opened before it is
     * registered: if open throws, the container is freed and the exception is rethrown, so nothing
     * is registered. On success it is added to FContainers whatever StoreKeys says.
     */
    @Override
    public TElCustomCryptoKeyContainer openKeyContainer(String name, TSBKeyContainerAccessMode accessMode, boolean createNew, TElCPParameters parameters)
    {
        TElKMIPCryptoKeyContainer result = null;
        if ((name != null ? name.length() : 0) != 0)
            throw new EElKMIPCryptoProviderError((88114), ("Key container not found"));
        switch (accessMode.fpcOrdinal())
        {
            case 0:
                break;
            case 2:
                break;
            default:
                throw new EElKMIPCryptoProviderError((88115), ("Unsupported key container access mode"));
        }

        result = new TElKMIPCryptoKeyContainer(this);
        try
        {
            result.open(name, accessMode, createNew, parameters);
        }
        catch (Exception e)
        {
            Object[] result__obj = { result };
            SBUtils.freeAndNil(result__obj);
            try
            {
            }
            finally
            {
                result = (TElKMIPCryptoKeyContainer)result__obj[0];
            }

            throw e;
        }

        FLock.waitToWrite();
        try
        {
            FContainers.add_2(result);
        }
        finally
        {
            FLock.done();
        }

        return result;
    }

    /**
     * Raises 88074 for a context of another class or another provider, where the key and object
     * release methods ignore such input. Removing an unregistered context, as when StoreKeys is
     * off, does nothing, but the context is freed either way and context[0] receives the freed
     * slot's value.
     */
    @Override
    public void releaseCryptoContext(TElCustomCryptoContext[] context)
    {
        TElCustomCryptoContext con = context[0];
        if (!(con instanceof TElKMIPCryptoContext) || con.getCryptoProvider() != this)
            throw new EElKMIPCryptoProviderError((88074), ("Invalid context"));
        FLock.waitToWrite();
        try
        {
            int idx = FContexts.indexOf(context[0]);
            if (idx >= 0)
                FContexts.removeAt(idx);
        }
        finally
        {
            FLock.done();
        }
        Object[] context__obj = { context[0] };
        SBUtils.freeAndNil(context__obj);
        try
        {
        }
        finally
        {
            context[0] = (TElCustomCryptoContext)context__obj[0];
        }

    }

    /**
     * Unregisters and frees an owned key without calling destroyKey. A key from elsewhere is left
     * alone without an error.
     */
    @Override
    public void releaseKey(TElCustomCryptoKey[] key)
    {
        if (ownsObject(key[0]))
        {
            FLock.waitToWrite();
            try
            {
                int idx = FKeys.indexOf(key[0]);
                if (idx >= 0)
                    FKeys.removeAt(idx);
            }
            finally
            {
                FLock.done();
            }
            Object[] key__obj = { key[0] };
            SBUtils.freeAndNil(key__obj);
            try
            {
            }
            finally
            {
                key[0] = (TElCustomCryptoKey)key__obj[0];
            }

        }

    }

    /**
     * The container is closed after it leaves the list and before it is freed, the same order
     * clearContainers uses.
     */
    @Override
    public void releaseKeyContainer(TElCustomCryptoKeyContainer[] container)
    {
        if (ownsObject(container[0]))
        {
            FLock.waitToWrite();
            try
            {
                int idx = FContainers.indexOf(container[0]);
                if (idx >= 0)
                    FContainers.removeAt(idx);
            }
            finally
            {
                FLock.done();
            }
            ((TElKMIPCryptoKeyContainer)container[0]).close(null);
            Object[] container__obj = { container[0] };
            SBUtils.freeAndNil(container__obj);
            try
            {
            }
            finally
            {
                container[0] = (TElCustomCryptoKeyContainer)container__obj[0];
            }

        }

    }

    /**
     * Unregisters and frees an owned object without calling destroyObject. Other objects are
     * ignored.
     */
    @Override
    public void releaseObject(TElCustomCryptoObject[] value)
    {
        if (ownsObject(value[0]))
        {
            FLock.waitToWrite();
            try
            {
                int idx = FObjects.indexOf(value[0]);
                if (idx >= 0)
                    FObjects.removeAt(idx);
            }
            finally
            {
                FLock.done();
            }
            Object[] value__obj = { value[0] };
            SBUtils.freeAndNil(value__obj);
            try
            {
            }
            finally
            {
                value[0] = (TElCustomCryptoObject)value__obj[0];
            }

        }

    }

    /**
     * Falls back to the default manager when none is set, so the delegation in getAlgorithmClass
     * and getAlgorithmProperty always has a target.
     */
    public final TElCustomCryptoProviderManager returnCryptoProviderManager()
    {
        TElCustomCryptoProviderManager manager = FCryptoProviderManager;
        return manager == null ? SBCryptoProvManager.defaultCryptoProviderManager() : manager;
    }

    /**
     * Mirrors getProviderProp: text values are decoded from UTF-8, numbers are read with
     * getIntegerPropFromBuffer at offset 0, and unknown names raise 88082. For the transport type
     * the value is not read and HTTP is always set. Every change goes straight into the session.
     */
    @Override
    public void setProviderProp(byte[] name, byte[] value)
    {
        if (SBUtils.compareContent(name, TByteArrayConst.assign(SBCryptoProv.SB_PROVPROP_HOST)))
            FKMIPSession.setServerHost(SBStrUtils.utf8ToStr(value));
        else if (SBUtils.compareContent(name, TByteArrayConst.assign(SBCryptoProv.SB_PROVPROP_PORT)))
            FKMIPSession.setServerPort(SBCryptoProvUtils.getIntegerPropFromBuffer(value, 0));
        else if (SBUtils.compareContent(name, TByteArrayConst.assign(SBCryptoProv.SB_PROVPROP_ENCODER_TYPE)))
        {
            int encoderType = SBCryptoProvUtils.getIntegerPropFromBuffer(value, 0);
            // The encoder codes are 1 for XML and 2 for JSON; any other value, such as 0 or 7,
            // selects TTLV.
            if (encoderType == 1)
                FKMIPSession.setEncoderType(TSBKMIPCryptoEncoderType.kcetXML);
            else if (encoderType == 2)
                FKMIPSession.setEncoderType(TSBKMIPCryptoEncoderType.kcetJSON);
            else
                FKMIPSession.setEncoderType(TSBKMIPCryptoEncoderType.kcetTTLV);
        }
        else if (SBUtils.compareContent(name, TByteArrayConst.assign(SBCryptoProv.SB_PROVPROP_TRANSPORT_TYPE)))
            FKMIPSession.setTransportType(TSBKMIPCryptoTransportType.kcttHTTP);
        else if (SBUtils.compareContent(name, TByteArrayConst.assign(SBCryptoProv.SB_PROVPROP_MAJOR_PROTOCOL_VERSION)))
            FKMIPSession.setMajorProtocolVersion(SBCryptoProvUtils.getIntegerPropFromBuffer(value, 0));
        else if (SBUtils.compareContent(name, TByteArrayConst.assign(SBCryptoProv.SB_PROVPROP_MINOR_PROTOCOL_VERSION)))
            FKMIPSession.setMinorProtocolVersion(SBCryptoProvUtils.getIntegerPropFromBuffer(value, 0));
        else if (SBUtils.compareContent(name, TByteArrayConst.assign(SBCryptoProv.SB_PROVPROP_USERNAME)))
            FKMIPSession.setUserName(SBStrUtils.utf8ToStr(value));
        else if (SBUtils.compareContent(name, TByteArrayConst.assign(SBCryptoProv.SB_PROVPROP_PASSWORD)))
            FKMIPSession.setPassword(SBStrUtils.utf8ToStr(value));
        else
            throw new EElKMIPCryptoProviderError((88082), ("Unsupported property (%s)"), SBUtils.binaryToString(name));
    }

    /**
     * Sends the input slice to the session together with the context's unique identifier, its
     * algorithm and the correlation value from hashInit; nothing is buffered locally. A non-KMIP
     * context, or one of another type, raises 88074.
     */
    @Override
    public void hashUpdate(TElCustomCryptoContext context, byte[] input, int inputOffset, int inputLength, TElCPParameters parameters, TSBProgressFunc progressFunc, EventSender progressSender)
    {
        ProgressFuncHandler.prepare(progressFunc);
        if (!(context instanceof TElKMIPCryptoContext))
            throw new EElKMIPCryptoProviderError((88074), ("Invalid context"));
        TElKMIPCryptoContext ctx = (TElKMIPCryptoContext)(context);
        // Only context types 3 and 4 accept hash data
        if (ctx.FContextType.fpcOrdinal() != 3 && ctx.FContextType.fpcOrdinal() != 4)
            throw new EElKMIPCryptoProviderError((88074), ("Invalid context"));
        byte[] data = SBUtils.cloneArray(input, inputOffset, inputLength);
        FKMIPSession.hashUpdate(ctx.FActualUniqueIdentifier, ctx.getAlgorithm(), data, ctx.FCorrelationValue);
    }

    /**
     * Returns the session's result directly, with no caching in FData, so each call sends a new
     * hashFinal to the session.
     */
    @Override
    public byte[] hashFinal(TElCustomCryptoContext context, TElCPParameters parameters, TSBProgressFunc progressFunc, EventSender progressSender)
    {
        ProgressFuncHandler.prepare(progressFunc);
        if (!(context instanceof TElKMIPCryptoContext))
            throw new EElKMIPCryptoProviderError((88074), ("Invalid context"));
        TElKMIPCryptoContext ctx = (TElKMIPCryptoContext)(context);
        if (ctx.FContextType.fpcOrdinal() != 3 && ctx.FContextType.fpcOrdinal() != 4)
            throw new EElKMIPCryptoProviderError((88074), ("Invalid context"));
        return FKMIPSession.hashFinal(ctx.FActualUniqueIdentifier, ctx.getAlgorithm(), ctx.FCorrelationValue);
    }

    /**
     * An empty output buffer is treated as a size query: outputLength is set to 1 and the input is
     * not consumed, so callers must pass a non-empty buffer for data to be processed. No
     * ciphertext is produced before encryptFinal, which is why outputLength is 0 at the end.
     * Context types other than 1 and 2 drop the input.
     */
    @Override
    public void encryptUpdate(TElCustomCryptoContext context, byte[] input, int inputOffset, int inputLength, byte[][] output, int outputOffset, int[] outputLength, TElCPParameters parameters, TSBProgressFunc progressFunc, EventSender progressSender)
    {
        ProgressFuncHandler.prepare(progressFunc);
        if (!(context instanceof TElKMIPCryptoContext))
            throw new EElKMIPCryptoProviderError((88074), ("Invalid context"));
        TElKMIPCryptoContext ctx = (TElKMIPCryptoContext)(context);
        if ((output[0] != null ? output[0].length : 0) == 0)
        {
            outputLength[0] = (1);
            return;
        }

        if (ctx.FContextType.fpcOrdinal() == 1)
        {
            // Streamed context: data goes to the server right away
            byte[] data = SBUtils.cloneArray(input, inputOffset, inputLength);
            FKMIPSession.encryptUpdate(ctx.FActualUniqueIdentifier, data, ctx.FCorrelationValue);
        }
        else if (ctx.FContextType.fpcOrdinal() == 2)
        {
            // Single-shot context: data is collected until the final call
            int spoolLength = (ctx.FSpool != null ? ctx.FSpool.length : 0);
            // Example: a 10-byte spool and a 6-byte input give a 16-byte array, with the new bytes
            // copied in from index 10.
            ctx.FSpool = (byte[])ArrayHelper.resize(ctx.FSpool, new byte[spoolLength + inputLength], false, true);
            SBUtils.sbMove(input, inputOffset, ctx.FSpool, spoolLength, inputLength);
        }

        outputLength[0] = 0;
    }

    /**
     * A non-KMIP context returns without touching the outputs. The result is computed once and
     * kept in FData, so a size query with an empty buffer followed by the real call reaches the
     * server only once; an empty result is fetched again on the next call. A type 1 context
     * finishes its stream, while a type 2 context encrypts its whole spool in one request.
     */
    @Override
    public void encryptFinal(TElCustomCryptoContext context, byte[][] output, int outputOffset, int[] outputLength, TElCPParameters parameters, TSBProgressFunc progressFunc, EventSender progressSender)
    {
        ProgressFuncHandler.prepare(progressFunc);
        if (!(context instanceof TElKMIPCryptoContext))
            return;
        TElKMIPCryptoContext ctx = (TElKMIPCryptoContext)(context);
        if ((ctx.FData != null ? ctx.FData.length : 0) == 0)
        {
            if (ctx.FContextType.fpcOrdinal() == 1)
                ctx.FData = SBUtils.cloneArray(FKMIPSession.encryptFinal(ctx.FActualUniqueIdentifier, ctx.FCorrelationValue));
            else if (ctx.FContextType.fpcOrdinal() == 2)
                ctx.FData = SBUtils.cloneArray(FKMIPSession.encrypt(ctx.FActualUniqueIdentifier, ctx.FSpool));
        }

        int dataLength = (ctx.FData != null ? ctx.FData.length : 0);
        // When a buffer is given, outputLength[0] is read as its capacity. Example: a 32-byte
        // result with a capacity of 16 raises 88080; with a capacity of 64 it copies 32 bytes at
        // outputOffset and sets outputLength to 32.
        if ((output[0] != null ? output[0].length : 0) != 0)
        {
            if (outputLength[0] < dataLength)
                throw new EElKMIPCryptoProviderError((88080), ("Buffer too small"));
            outputLength[0] = dataLength;
            SBUtils.sbMove(ctx.FData, 0, output[0], outputOffset, dataLength);
        }
        else
        {
            // With no buffer the needed size is reported, as 1 when the result is empty, so a
            // following call with a buffer of that size takes the copy branch.
            outputLength[0] = dataLength;
            if (dataLength == 0)
                outputLength[0] = (1);
        }
    }

    /**
     * Follows the same contract as encryptUpdate: an empty output is a size query that consumes no
     * input, type 1 streams through the session's decryptUpdate, type 2 appends to FSpool, and
     * outputLength is 0 on return.
     */
    @Override
    public void decryptUpdate(TElCustomCryptoContext context, byte[] input, int inputOffset, int inputLength, byte[][] output, int outputOffset, int[] outputLength, TElCPParameters parameters, TSBProgressFunc progressFunc, EventSender progressSender)
    {
        ProgressFuncHandler.prepare(progressFunc);
        if (!(context instanceof TElKMIPCryptoContext))
            throw new EElKMIPCryptoProviderError((88074), ("Invalid context"));
        TElKMIPCryptoContext ctx = (TElKMIPCryptoContext)(context);
        if ((output[0] != null ? output[0].length : 0) == 0)
        {
            outputLength[0] = (1);
            return;
        }

        if (ctx.FContextType.fpcOrdinal() == 1)
        {
            byte[] data = SBUtils.cloneArray(input, inputOffset, inputLength);
            FKMIPSession.decryptUpdate(ctx.FActualUniqueIdentifier, data, ctx.FCorrelationValue);
        }
        else if (ctx.FContextType.fpcOrdinal() == 2)
        {
            int spoolLength = (ctx.FSpool != null ? ctx.FSpool.length : 0);
            ctx.FSpool = (byte[])ArrayHelper.resize(ctx.FSpool, new byte[spoolLength + inputLength], false, true);
            SBUtils.sbMove(input, inputOffset, ctx.FSpool, spoolLength, inputLength);
        }

        outputLength[0] = 0;
    }

    /**
     * Uses the same caching and capacity rules as encryptFinal; a type 2 context sends its whole
     * spool to the session's decrypt.
     */
    @Override
    public void decryptFinal(TElCustomCryptoContext context, byte[][] output, int outputOffset, int[] outputLength, TElCPParameters parameters, TSBProgressFunc progressFunc, EventSender progressSender)
    {
        ProgressFuncHandler.prepare(progressFunc);
        if (!(context instanceof TElKMIPCryptoContext))
            return;
        TElKMIPCryptoContext ctx = (TElKMIPCryptoContext)(context);
        if ((ctx.FData != null ? ctx.FData.length : 0) == 0)
        {
            if (ctx.FContextType.fpcOrdinal() == 1)
                ctx.FData = SBUtils.cloneArray(FKMIPSession.decryptFinal(ctx.FActualUniqueIdentifier, ctx.FCorrelationValue));
            else if (ctx.FContextType.fpcOrdinal() == 2)
                ctx.FData = SBUtils.cloneArray(FKMIPSession.decrypt(ctx.FActualUniqueIdentifier, ctx.FSpool));
        }

        int dataLength = (ctx.FData != null ? ctx.FData.length : 0);
        if ((output[0] != null ? output[0].length : 0) != 0)
        {
            if (outputLength[0] < dataLength)
                throw new EElKMIPCryptoProviderError((88080), ("Buffer too small"));
            outputLength[0] = dataLength;
            SBUtils.sbMove(ctx.FData, 0, output[0], outputOffset, dataLength);
        }
        else
        {
            outputLength[0] = dataLength;
            if (dataLength == 0)
                outputLength[0] = (1);
        }
    }

    /**
     * Acts only on type 2 contexts; for any other type nothing is sent and the outputs are left
     * untouched. Each call sends its input to the server with the correlation value from signInit
     * instead of spooling it.
     */
    @Override
    public void signUpdate(TElCustomCryptoContext context, byte[] input, int inputOffset, int inputLength, byte[][] output, int outputOffset, int[] outputLength, TElCPParameters parameters, TSBProgressFunc progressFunc, EventSender progressSender)
    {
        ProgressFuncHandler.prepare(progressFunc);
        if (!(context instanceof TElKMIPCryptoContext))
            throw new EElKMIPCryptoProviderError((88074), ("Invalid context"));
        TElKMIPCryptoContext ctx = (TElKMIPCryptoContext)(context);
        if (ctx.FContextType.fpcOrdinal() == 2)
        {
            if ((output[0] != null ? output[0].length : 0) == 0)
            {
                outputLength[0] = (1);
                return;
            }

            byte[] data = SBUtils.cloneArray(input, inputOffset, inputLength);
            FKMIPSession.signUpdate(ctx.FActualUniqueIdentifier, data, ctx.FCorrelationValue);
            outputLength[0] = 0;
        }

    }

    /**
     * Only type 2 contexts produce output. The signature is fetched once into FData and then
     * copied under the same capacity rules as encryptFinal.
     */
    @Override
    public void signFinal(TElCustomCryptoContext context, byte[][] output, int outputOffset, int[] outputLength, TElCPParameters parameters, TSBProgressFunc progressFunc, EventSender progressSender)
    {
        ProgressFuncHandler.prepare(progressFunc);
        if (!(context instanceof TElKMIPCryptoContext))
            throw new EElKMIPCryptoProviderError((88074), ("Invalid context"));
        TElKMIPCryptoContext ctx = (TElKMIPCryptoContext)(context);
        if (ctx.FContextType.fpcOrdinal() == 2)
        {
            if ((ctx.FData != null ? ctx.FData.length : 0) == 0)
            {
                ctx.FData = SBUtils.cloneArray(FKMIPSession.signFinal(ctx.FActualUniqueIdentifier, ctx.FCorrelationValue));
            }

            int dataLength = (ctx.FData != null ? ctx.FData.length : 0);
            if ((output[0] != null ? output[0].length : 0) != 0)
            {
                if (outputLength[0] < dataLength)
                    throw new EElKMIPCryptoProviderError((88080), ("Buffer too small"));
                outputLength[0] = dataLength;
                SBUtils.sbMove(ctx.FData, 0, output[0], outputOffset, dataLength);
            }
            else
            {
                outputLength[0] = dataLength;
                if (dataLength == 0)
                    outputLength[0] = (1);
            }
        }

    }

    /**
     * Only type 2 contexts spool input, since verification needs all the data at once. An empty
     * output gives the usual size answer of 1 without consuming input.
     */
    @Override
    public void verifyUpdate(TElCustomCryptoContext context, byte[] input, int inputOffset, int inputLength, byte[][] output, int outputOffset, int[] outputLength, TElCPParameters parameters, TSBProgressFunc progressFunc, EventSender progressSender)
    {
        ProgressFuncHandler.prepare(progressFunc);
        if (!(context instanceof TElKMIPCryptoContext))
            throw new EElKMIPCryptoProviderError((88074), ("Invalid context"));
        TElKMIPCryptoContext ctx = (TElKMIPCryptoContext)(context);
        if (ctx.FContextType.fpcOrdinal() == 2)
        {
            if ((output[0] != null ? output[0].length : 0) == 0)
            {
                outputLength[0] = (1);
                return;
            }

            // Signed data is collected and verified in one call at the end
            int spoolLength = (ctx.FSpool != null ? ctx.FSpool.length : 0);
            ctx.FSpool = (byte[])ArrayHelper.resize(ctx.FSpool, new byte[spoolLength + inputLength], false, true);
            SBUtils.sbMove(input, inputOffset, ctx.FSpool, spoolLength, inputLength);
            outputLength[0] = 0;
        }

    }

    /**
     * The verification runs once: the session receives the spooled data, the signature copied in
     * verifyInit and the hash algorithm. The outcome is stored in FOperationResult, so later calls
     * return it without a new request. A context not of type 2 raises 88074 on its first call. The
     * output arguments are not used; the result is the return value.
     */
    @Override
    public int verifyFinal(TElCustomCryptoContext context, byte[][] output, int outputOffset, int[] outputLength, TElCPParameters parameters, TSBProgressFunc progressFunc, EventSender progressSender)
    {
        int result = 0;
        ProgressFuncHandler.prepare(progressFunc);
        if (!(context instanceof TElKMIPCryptoContext))
            throw new EElKMIPCryptoProviderError((88074), ("Invalid context"));
        TElKMIPCryptoContext ctx = (TElKMIPCryptoContext)(context);
        if (!ctx.FOperationDone)
        {
            if (ctx.FContextType.fpcOrdinal() != 2)
                throw new EElKMIPCryptoProviderError((88074), ("Invalid context"));
            result = FKMIPSession.verify(ctx.FActualUniqueIdentifier, ctx.getAlgorithm(), ctx.FHashAlgorithm, ctx.FSpool, ctx.FSignature);
            ctx.FOperationDone = true;
            ctx.FOperationResult = result;
        }
        else
            result = ctx.FOperationResult;
        return result;
    }

    /**
     * Copies the progress callback and resolves the OID with getAlgorithmByOID(oid, false) before
     * calling the integer overload; parametersOID is not used.
     */
    @Override
    public TElCustomCryptoContext encryptInit(byte[] algorithmOID, byte[] parametersOID, int mode, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, EventSender progressSender)
    {
        TSBProgressFunc __progressFunc = ProgressFuncCopier.copy(progressFunc);
        return encryptInit(SBConstants.getAlgorithmByOID(algorithmOID, false), mode, key, parameters, __progressFunc, progressSender);
    }

    /**
     * Checks operation code 1, builds an encrypting context and, under the write lock, registers
     * it while StoreKeys is on. Only type 1 contexts open a stream on the server at this point,
     * and its correlation value is kept for encryptUpdate and encryptFinal. Type 2 contexts make
     * no request until encryptFinal.
     */
    @Override
    public TElCustomCryptoContext encryptInit(int algorithm, int mode, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, EventSender progressSender)
    {
        ProgressFuncHandler.prepare(progressFunc);
        if (!isOperationSupported((1), algorithm, mode, key, parameters))
            throw new EElKMIPCryptoProviderError((88067), ("Unsupported operation"));
        TElCustomCryptoContext result = new TElKMIPCryptoContext(algorithm, mode, key, TSBKMIPCryptoContextOperation.ccoEncrypt, this, parameters);
        FLock.waitToWrite();
        try
        {
            if (FOptions.getStoreKeys())
                FContexts.add_2(result);
            // If the server call fails, the context is unregistered and freed through
            // releaseCryptoContext before the error is rethrown, so no half-set-up context stays
            // in FContexts.
            try
            {
                if (((TElKMIPCryptoContext)result).FContextType.fpcOrdinal() == 1)
                    ((TElKMIPCryptoContext)result).FCorrelationValue = SBUtils.cloneArray(FKMIPSession.encryptInit(((TElKMIPCryptoContext)result).FActualUniqueIdentifier, ((TElKMIPCryptoContext)result).getMode(), ((TElKMIPCryptoContext)result).getPadding(), ((TElKMIPCryptoContext)result).FNonce, ((TElKMIPCryptoContext)result).FTagSize));
            }
            catch (Throwable e)
            {
                TElCustomCryptoContext tempresult = result;
                releaseCryptoContext(new TElCustomCryptoContext[] { tempresult });
                throw e;
            }

        }
        finally
        {
            FLock.done();
        }

        return result;
    }

    /**
     * Copies the progress callback and resolves the OID with getAlgorithmByOID(oid, false) for the
     * integer overload.
     */
    @Override
    public TElCustomCryptoContext decryptInit(byte[] algorithmOID, byte[] parametersOID, int mode, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, EventSender progressSender)
    {
        TSBProgressFunc __progressFunc = ProgressFuncCopier.copy(progressFunc);
        return decryptInit(SBConstants.getAlgorithmByOID(algorithmOID, false), mode, key, parameters, __progressFunc, progressSender);
    }

    /**
     * Mirrors encryptInit with operation code 2 and a decrypting context. Only type 1 contexts
     * open a server stream here, and a failure releases the context before rethrowing.
     */
    @Override
    public TElCustomCryptoContext decryptInit(int algorithm, int mode, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, EventSender progressSender)
    {
        ProgressFuncHandler.prepare(progressFunc);
        if (!isOperationSupported((2), algorithm, mode, key, parameters))
            throw new EElKMIPCryptoProviderError((88067), ("Unsupported operation"));
        TElCustomCryptoContext result = new TElKMIPCryptoContext(algorithm, mode, key, TSBKMIPCryptoContextOperation.ccoDecrypt, this, parameters);
        FLock.waitToWrite();
        try
        {
            if (FOptions.getStoreKeys())
                FContexts.add_2(result);
            try
            {
                if (((TElKMIPCryptoContext)result).FContextType.fpcOrdinal() == 1)
                    ((TElKMIPCryptoContext)result).FCorrelationValue = SBUtils.cloneArray(FKMIPSession.decryptInit(((TElKMIPCryptoContext)result).FActualUniqueIdentifier, ((TElKMIPCryptoContext)result).getMode(), ((TElKMIPCryptoContext)result).getPadding(), ((TElKMIPCryptoContext)result).FNonce, ((TElKMIPCryptoContext)result).FTagSize));
            }
            catch (Throwable e)
            {
                TElCustomCryptoContext tempresult = result;
                releaseCryptoContext(new TElCustomCryptoContext[] { tempresult });
                throw e;
            }

        }
        finally
        {
            FLock.done();
        }

        return result;
    }

    /**
     * Copies the progress callback and resolves the OID before delegating; parametersOID is not
     * used.
     */
    @Override
    public TElCustomCryptoContext signInit(byte[] algorithmOID, byte[] parametersOID, TElCustomCryptoKey key, boolean detached, TElCPParameters parameters, TSBProgressFunc progressFunc, EventSender progressSender)
    {
        TSBProgressFunc __progressFunc = ProgressFuncCopier.copy(progressFunc);
        return signInit(SBConstants.getAlgorithmByOID(algorithmOID, false), key, detached, parameters, __progressFunc, progressSender);
    }

    /**
     * Requires operation code 4 with mode 0. Only detached signing is offered, so a non-detached
     * request raises 88066. Unlike encryptInit, it opens the server stream for every context,
     * passing the context's algorithm and FHashAlgorithm, and on failure releases the context
     * before rethrowing.
     */
    @Override
    public TElCustomCryptoContext signInit(int algorithm, TElCustomCryptoKey key, boolean detached, TElCPParameters parameters, TSBProgressFunc progressFunc, EventSender progressSender)
    {
        ProgressFuncHandler.prepare(progressFunc);
        if (!(isOperationSupported((4), algorithm, (0), key, parameters)))
            throw new EElKMIPCryptoProviderError((88067), ("Unsupported operation"));
        if (!detached)
            throw new EElKMIPCryptoProviderError((88066), ("Feature not available"));
        TElCustomCryptoContext result = new TElKMIPCryptoContext(algorithm, (0), key, TSBKMIPCryptoContextOperation.ccoSignDetached, this, parameters);
        FLock.waitToWrite();
        try
        {
            if (FOptions.getStoreKeys())
                FContexts.add_2(result);
            try
            {
                ((TElKMIPCryptoContext)result).FCorrelationValue = SBUtils.cloneArray(FKMIPSession.signInit(((TElKMIPCryptoContext)result).FActualUniqueIdentifier, ((TElKMIPCryptoContext)result).getAlgorithm(), ((TElKMIPCryptoContext)result).FHashAlgorithm));
            }
            catch (Throwable e)
            {
                TElCustomCryptoContext tempresult = result;
                releaseCryptoContext(new TElCustomCryptoContext[] { tempresult });
                throw e;
            }

        }
        finally
        {
            FLock.done();
        }

        return result;
    }

    /**
     * Copies the progress callback and resolves the OID with getAlgorithmByOID(oid, false) before
     * delegating.
     */
    @Override
    public TElCustomCryptoContext verifyInit(byte[] algorithmOID, byte[] parametersOID, TElCustomCryptoKey key, byte[] signature, int signatureOffset, int signatureLength, TElCPParameters parameters, TSBProgressFunc progressFunc, EventSender progressSender)
    {
        TSBProgressFunc __progressFunc = ProgressFuncCopier.copy(progressFunc);
        return verifyInit(SBConstants.getAlgorithmByOID(algorithmOID, false), key, signature, signatureOffset, signatureLength, parameters, __progressFunc, progressSender);
    }

    /**
     * Checks operation code 6 and keeps a copy of the signature slice in the context for
     * verifyFinal. No server call is made here, and the lock is taken only when StoreKeys asks for
     * registration.
     */
    @Override
    public TElCustomCryptoContext verifyInit(int algorithm, TElCustomCryptoKey key, byte[] signature, int signatureOffset, int signatureLength, TElCPParameters parameters, TSBProgressFunc progressFunc, EventSender progressSender)
    {
        ProgressFuncHandler.prepare(progressFunc);
        if (!(isOperationSupported((6), algorithm, (0), key, parameters)))
            throw new EElKMIPCryptoProviderError((88067), ("Unsupported operation"));
        TElCustomCryptoContext result = new TElKMIPCryptoContext(algorithm, (0), key, TSBKMIPCryptoContextOperation.ccoVerifyDetached, this, parameters);
        ((TElKMIPCryptoContext)result).FSignature = SBUtils.cloneArray(signature, signatureOffset, signatureLength);
        if (FOptions.getStoreKeys())
        {
            FLock.waitToWrite();
            try
            {
                FContexts.add_2(result);
            }
            finally
            {
                FLock.done();
            }
        }

        return result;
    }

    /**
     * Resolves the OID with getHashAlgorithmByOID rather than getAlgorithmByOID, then delegates.
     */
    @Override
    public TElCustomCryptoContext hashInit(byte[] algorithmOID, byte[] parametersOID, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, EventSender progressSender)
    {
        TSBProgressFunc __progressFunc = ProgressFuncCopier.copy(progressFunc);
        return hashInit(SBConstants.getHashAlgorithmByOID(algorithmOID), key, parameters, __progressFunc, progressSender);
    }

    /**
     * Checks operation code 7, then opens the hash on the server for every context and keeps the
     * correlation value that hashUpdate and hashFinal send back. A failed request releases the
     * context before the error is rethrown.
     */
    @Override
    public TElCustomCryptoContext hashInit(int algorithm, TElCustomCryptoKey key, TElCPParameters parameters, TSBProgressFunc progressFunc, EventSender progressSender)
    {
        ProgressFuncHandler.prepare(progressFunc);
        if (!(isOperationSupported((7), algorithm, (0), key, parameters)))
            throw new EElKMIPCryptoProviderError((88067), ("Unsupported operation"));
        TElCustomCryptoContext result = new TElKMIPCryptoContext(algorithm, (0), key, TSBKMIPCryptoContextOperation.ccoHash, this, parameters);
        FLock.waitToWrite();
        try
        {
            if (FOptions.getStoreKeys())
                FContexts.add_2(result);
            try
            {
                ((TElKMIPCryptoContext)result).FCorrelationValue = SBUtils.cloneArray(FKMIPSession.hashInit(((TElKMIPCryptoContext)result).FActualUniqueIdentifier, ((TElKMIPCryptoContext)result).getAlgorithm()));
            }
            catch (Throwable e)
            {
                TElCustomCryptoContext tempresult = result;
                releaseCryptoContext(new TElCustomCryptoContext[] { tempresult });
                throw e;
            }

        }
        finally
        {
            FLock.done();
        }

        return result;
    }

    /**
     * Leaves all setup to the base class constructor.
     */
    public TElKMIPCryptoProvider()
    {
        super();
    }

    /**
     * Passes the given options to the base class constructor.
     */
    public TElKMIPCryptoProvider(TElCustomCryptoProviderOptions options)
    {
        super(options);
    }

    /**
     * Builds a CreateMethodPointer that names create__fpcvirtualclassmethod__ with one Class
     * parameter against _self, deep-copies it into create and invokes it. The result is cast to
     * TElKMIPCryptoProvider, so the method reached must return that type or a subclass of it.
     */
    public static TElKMIPCryptoProvider create(Class _self)
    {
        TElKMIPCryptoProvider.CreateMethodPointer create = new TElKMIPCryptoProvider.CreateMethodPointer();
        new TElKMIPCryptoProvider.CreateMethodPointer(_self, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(create);
        return create.invoke();
    }

    /**
     * Works like create(Class), but the pointer names the two-argument
     * create__fpcvirtualclassmethod__ and options is passed through invoke.
     */
    public static TElKMIPCryptoProvider create(Class _self, TElCustomCryptoProviderOptions options)
    {
        TElKMIPCryptoProvider.CreateWithOptionsMethodPointer createFromOptions = new TElKMIPCryptoProvider.CreateWithOptionsMethodPointer();
        new TElKMIPCryptoProvider.CreateWithOptionsMethodPointer(_self, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, TElCustomCryptoProviderOptions.class}).fpcDeepCopy(createFromOptions);
        return createFromOptions.invoke(options);
    }

    /**
     * Called through the method pointer built in create; returns a new provider whatever _self is.
     */
    public static TElKMIPCryptoProvider create__fpcvirtualclassmethod__(Class _self)
    {
        return new TElKMIPCryptoProvider();
    }

    /**
     * Called through the method pointer built in create(Class, options); builds a provider with
     * the given options.
     */
    public static TElKMIPCryptoProvider create__fpcvirtualclassmethod__(Class _self, TElCustomCryptoProviderOptions options)
    {
        return new TElKMIPCryptoProvider(options);
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Hands the given class to the base class's setAsDefault.
     */
    public static void setAsDefault(Class _self)
    {
        TElCustomCryptoProvider.setAsDefault(_self);
    }

    /**
     * Registers TElKMIPCryptoProvider itself through doSetAsDefault, whatever _self is.
     */
    public static void setAsDefault__fpcvirtualclassmethod__(Class _self)
    {
        TElCustomCryptoProvider.doSetAsDefault(_self, TElKMIPCryptoProvider.class);
    }

    /**
     * Method pointer whose invoke calls its target with no arguments and casts the result to
     * TElKMIPCryptoProvider; a target returning any other type fails with a ClassCastException.
     */
    public static final class CreateMethodPointer extends MethodPointer
    {
        public CreateMethodPointer()
        {
            super();
        }

        public CreateMethodPointer(Object data, String name, Class<?>[] args)
        {
            super(data, name, args);
        }

        public CreateMethodPointer(ClassTypeDescriptor name)
        {
            super(name);
        }

        public final TElKMIPCryptoProvider invoke()
        {
            return (TElKMIPCryptoProvider)this.invokeObjectFunc(new Object[0]);
        }
    }
    /**
     * Works like CreateMethodPointer, but passes the options as the single argument to its target.
     */
    public static final class CreateWithOptionsMethodPointer extends MethodPointer
    {
        public CreateWithOptionsMethodPointer()
        {
            super();
        }

        public CreateWithOptionsMethodPointer(Object data, String name, Class<?>[] args)
        {
            super(data, name, args);
        }

        public CreateWithOptionsMethodPointer(ClassTypeDescriptor name)
        {
            super(name);
        }

        public final TElKMIPCryptoProvider invoke(TElCustomCryptoProviderOptions options)
        {
            return (TElKMIPCryptoProvider)this.invokeObjectFunc(new Object[]{options});
        }
    }
    public static void fpc_init_typed_consts_helper() {
    
    }


}
