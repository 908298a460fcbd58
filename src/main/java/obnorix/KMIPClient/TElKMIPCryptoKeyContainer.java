/*
 * Key container backed by the KMIP session of the owning TElKMIPCryptoProvider, where keys and
 * objects are addressed by string handles carrying their unique identifiers. Key and object
 * operations first call checkOpened, so open must run before them, and operations that add or
 * generate keys also call checkNotReadOnly. Adding a key works by exporting the caller's key
 * material and importing it into a fresh provider key built with a parameter set collected here;
 * the resulting identifier is read back as the handle and the temporary key is released. Listing
 * asks the session for the current object contexts, runs each through one of two predicate methods
 * bound by name into a TSBKMIPConditionalListFunc, and frees every context afterwards. Keys and
 * objects returned by acquireKey and acquireObject are tagged with this container, and releaseKey
 * and releaseObject accept only items carrying that tag.
 */
package obnorix.KMIPClient;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.ArrayList;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBStrUtils;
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

class TElKMIPCryptoKeyContainer extends TElCustomCryptoKeyContainer {
    /**
     * Set to true by open and back to false by close; checkOpened throws error 88116 while it is
     * false.
     */
    protected boolean FOpened;
    /**
     * Holds the readOnly flag given to open; checkNotReadOnly throws error 88148 while it is set.
     */
    protected boolean FReadOnly;
    /**
     * Created by the provider constructor, taken exclusively by lock and released by unlock, and
     * freed in Destroy.
     */
    protected TElSharedResource FLock;

    /**
     * Builds the server's object list and counts the contexts the condition accepts, appending the
     * unique identifiers of those reported to list if list is non-null. The return value is the
     * number reported, not the number matched. Example: with 10 matches, startIndex 2 and maxCount
     * 3, matches 0 and 1 are skipped, matches 2, 3 and 4 are added, the rest are only counted, and
     * 3 is returned. A condition with no bound method matches nothing, so the result is 0.
     */
    public final int conditionallyListObjects(TElStringList list, byte[] objectType, String keyId, int startIndex, int maxCount, TSBKMIPConditionalListFunc condition, TElCPParameters parameters) {
        TSBKMIPConditionalListFunc conditionCopy = new TSBKMIPConditionalListFunc();
        condition.fpcDeepCopy(conditionCopy);
        this.checkOpened();
        // The session belongs to the provider. If it is missing, the call fails with 88104 before
        // any context list is built.
        TElKMIPSession session = ((TElKMIPCryptoProvider) this.FCryptoProvider).FKMIPSession;
        if (session == null) {
            throw new EElKMIPCryptoProviderError(88104, "KMIP session not found");
        }
        ArrayList contexts = new ArrayList();
        int added;
        try {
            // The contexts placed in this list are owned here. The finally block frees each one,
            // even when a condition or attribute lookup throws.
            session.refreshObjectList(contexts);
            // A non-empty keyId is taken as a handle and turned into that object's SB_OBJPROP_ID
            // attribute value, which is what the condition receives as its key id. An empty keyId
            // passes "" on, which the conditions read as no key filter.
            String objectId = !SBStrUtils.stringIsEmpty(keyId)
                    ? SBUtils.stringOfBytes(session.getAttributeValue(keyId, TByteArrayConst.assign_2(SBCryptoProv.SB_OBJPROP_ID), SBUtils.emptyArray()))
                    : "";
            int last = contexts.getCount() - 1;
            added = 0;
            int matched = 0;
            for (int index = 0; index <= last; index++) {
                // Each condition call gets a fresh TSBObject wrapping null as its data argument,
                // and both predicates in this class overwrite it first.
                if (conditionCopy.method.method != null && conditionCopy.invoke(this, (TElKMIPCryptoKeyContainerObjectContext) contexts.getItem(index), objectType, objectId, TSBObject.assign((Object) null), parameters)) {
                    // only matches from startIndex on are reported, at most maxCount of them (negative means no limit)
                    if (startIndex <= matched && (maxCount > added || maxCount < 0)) {
                        if (list != null) {
                            list.add(((TElKMIPCryptoKeyContainerObjectContext) contexts.getItem(index)).getUniqueIdentifier());
                        }
                        ++added;
                    }
                    ++matched;
                }
            }
        } finally {
            // Cleanup runs whether or not the loop completed, and the list is cleared after
            // freeing so no freed context stays reachable through it.
            int last = contexts.getCount() - 1;
            for (int index = 0; index <= last; index++) {
                ((TElKMIPCryptoKeyContainerObjectContext) contexts.getItem(index)).Free();
            }
            contexts.clear();
        }
        return added;
    }

    /**
     * Stores certificate bytes as a new provider object and returns its handle. The optional
     * SB_KEYPROP_ID parameter becomes the object's FKeyID, or an empty array if it is absent. The
     * object itself is released in the finally block, because only the handle string outlives the
     * call.
     */
    public final String createCertificateObject(byte[] data, int offset, int length, TElCPParameters parameters) {
        this.checkOpened();
        this.checkNotReadOnly();
        TElKMIPCryptoProvider provider = (TElKMIPCryptoProvider) this.FCryptoProvider;
        TElCustomCryptoObject object = provider.createObject(parameters);

        try {
            ((TElKMIPCryptoObject) object).FObjectClass = TSBKMIPCryptoObjectType.cotCert;
            ((TElKMIPCryptoObject) object).FKeyID = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
            // The class and key id are set before putData, so the stored object carries them when
            // the data is written.
            object.putData(data, offset, length);
            return object.getObjectHandle();
        } finally {
            provider.releaseObject(new TElCustomCryptoObject[]{object});
        }
    }

    public final String createDataObject(byte[] data, int offset, int length, TElCPParameters parameters) {
        // Data objects are not supported, so this always throws 88066. That makes addObject with
        // the SB_OBJTYPE_DATA type fail as well.
        throw new EElKMIPCryptoProviderError(88066, "Feature not available");
    }

    /**
     * Generates a key pair through a new provider key and reports both identifiers via the output
     * strings.
     */
    public final void generatePublicKeyPair(int algorithm, int bits, TSBString publicKeyHandle, TSBString privateKeyHandle, TElCPParameters parameters) {
        this.checkOpened();
        this.checkNotReadOnly();
        // Both output handles are emptied first, so they stay empty if creation or generation
        // throws.
        TSBString.assign("").fpcDeepCopy(publicKeyHandle);
        TSBString.assign("").fpcDeepCopy(privateKeyHandle);
        TElKMIPCryptoProvider provider = (TElKMIPCryptoProvider) this.FCryptoProvider;
        // Unlike generateSymmetricKey, the key is created with null parameters; the caller's
        // parameters reach only generate.
        TElCustomCryptoKey key = provider.createKey(algorithm, 0, null);

        try {
            key.generate(bits, parameters, new TSBProgressFunc(), null);
            // The private handle comes from the key's FUniqueIdentifier and the public handle from
            // FPublicUniqueIdentifier, both read before the key is released.
            TSBString.assign(((TElKMIPCryptoKey) key).FUniqueIdentifier).fpcDeepCopy(privateKeyHandle);
            TSBString.assign(((TElKMIPCryptoKey) key).FPublicUniqueIdentifier).fpcDeepCopy(publicKeyHandle);
        } finally {
            provider.releaseKey(new TElCustomCryptoKey[]{key});
        }
    }

    /**
     * The caller's parameters go to both createKey and generate. The handle is read inside the try
     * block, before the finally releases the temporary key.
     */
    public final String generateSymmetricKey(int algorithm, int bits, TElCPParameters parameters) {
        this.checkOpened();
        this.checkNotReadOnly();
        TElKMIPCryptoProvider provider = (TElKMIPCryptoProvider) this.FCryptoProvider;
        TElCustomCryptoKey key = provider.createKey(algorithm, 0, parameters);

        try {
            key.generate(bits, parameters, new TSBProgressFunc(), null);
            return key.getKeyHandle();
        } finally {
            provider.releaseKey(new TElCustomCryptoKey[]{key});
        }
    }

    /**
     * Predicate used by listKeys. It accepts only when objectType is null or empty, so any
     * non-empty type yields false. Among key objects, the optional SB_KEYPROP_ID and
     * SB_KEYPROP_SUBJECT parameters must equal the context's key id and subject. A non-empty keyId
     * then also requires the context's SB_OBJPROP_ID attribute to equal it, or keyId to appear
     * among the context's links.
     */
    public final boolean keyObjectConditionFunc(EventSender sender, TElKMIPCryptoKeyContainerObjectContext context, byte[] objectType, String keyId, TSBObject data, TElCPParameters parameters) {
        // The data output is always reset to an empty object, whether or not the context matches.
        data.fpcDeepCopy(new TSBObject());
        boolean result = false;
        if ((objectType != null ? objectType.length : 0) <= 0) {
            boolean matches = context.isKeyObject();
            if (matches && parameters != null) {
                // A missing or empty parameter imposes no constraint, so the context is compared
                // only when a non-empty value was given. The subject check below follows the same
                // rule.
                byte[] id = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), SBUtils.emptyArray());
                if ((id != null ? id.length : 0) > 0) {
                    matches = SBUtils.compareContent(context.getKeyID(), id);
                }

                if (matches) {
                    byte[] subject = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SUBJECT), SBUtils.emptyArray());
                    if ((subject != null ? subject.length : 0) > 0) {
                        matches = SBUtils.compareContent(context.getSubject(), subject);
                    }
                }
            }

            // With no match so far, or no keyId to check, the result is the filter outcome. The
            // session is looked up only when a keyId comparison is actually needed.
            if (!matches || SBStrUtils.stringIsEmpty(keyId)) {
                result = matches;
            } else {
                TElKMIPSession session = ((TElKMIPCryptoProvider) this.FCryptoProvider).FKMIPSession;
                if (session == null) {
                    throw new EElKMIPCryptoProviderError(88104, "KMIP session not found");
                }

                // The attribute value is fetched from the server for each candidate context, so a
                // keyId filter costs one lookup per matching key.
                if (SBStrUtils.stringEquals(SBUtils.stringOfBytes(session.getAttributeValue(context.getUniqueIdentifier(), TByteArrayConst.assign_2(SBCryptoProv.SB_OBJPROP_ID), SBUtils.emptyArray())), keyId) || context.getLinks().indexOf(keyId) > -1) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Predicate used by listObjects; it accepts only non-key objects. An empty objectType accepts
     * any of them, the X.509 certificate type accepts certificates, the data type accepts data
     * objects, and any other type accepts none. For certificates, the optional SB_OBJPROP_ID,
     * SB_KEYPROP_SUBJECT and SB_KEYPROP_ISSUER parameters must match in turn.
     */
    public final boolean nonKeyObjectConditionFunc(EventSender sender, TElKMIPCryptoKeyContainerObjectContext context, byte[] objectType, String keyId, TSBObject data, TElCPParameters parameters) {
        data.fpcDeepCopy(new TSBObject());
        boolean matches = context.isKeyObject();
        matches = !matches;
        if (matches && (objectType != null ? objectType.length : 0) > 0) {
            if (!SBUtils.compareContent(objectType, TByteArrayConst.assign(SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE))) {
                matches = SBUtils.compareContent(objectType, TByteArrayConst.assign(SBCryptoProv.SB_OBJTYPE_DATA)) ? context.isDataObject() : false;
            } else {
                matches = context.isCertificateObject();
            }
        }

        if (matches && context.isCertificateObject() && parameters != null) {
            // The id filter here reads SB_OBJPROP_ID, while keyObjectConditionFunc reads
            // SB_KEYPROP_ID, so the two listings respond to different parameter keys.
            byte[] id = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_OBJPROP_ID), SBUtils.emptyArray());
            if ((id != null ? id.length : 0) > 0) {
                matches = SBUtils.compareContent(context.getKeyID(), id);
            }

            if (matches) {
                byte[] subject = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SUBJECT), SBUtils.emptyArray());
                if ((subject != null ? subject.length : 0) > 0) {
                    matches = SBUtils.compareContent(context.getSubject(), subject);
                }

                if (matches) {
                    byte[] issuer = SBCryptoProvUtils.getBufferTypeParameter(parameters, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ISSUER), SBUtils.emptyArray());
                    if ((issuer != null ? issuer.length : 0) > 0) {
                        matches = SBUtils.compareContent(context.getIssuer(), issuer);
                    }
                }
            }
        }

        // A non-empty keyId keeps a match only when it equals the context's unique identifier, or,
        // for a certificate only, when it appears among the context's links. An empty keyId leaves
        // matches unchanged.
        matches = matches && !SBStrUtils.stringIsEmpty(keyId) ? (SBStrUtils.stringEquals(context.getUniqueIdentifier(), keyId) ? true : context.isCertificateObject() && context.getLinks().indexOf(keyId) > -1) : matches;
        return matches;
    }

    /** Returns the property from the first key, falling back to the second key when it is empty. */
    public static final byte[] getKeyPairProp($SBCryptoProvKMIP$$_fpc_nestedvars$481 nestedVars, TElCustomCryptoKey key, TElCustomCryptoKey fallbackKey, byte[] propId) {
        byte[] value = SBUtils.emptyArray();
        if (key != null) {
            value = key.getKeyProp(propId, null);
        }

        // A null property from key counts as empty, so the fallback is used. If both keys are
        // null, the empty array from the first line is returned.
        return (value != null ? value.length : 0) == 0 && fallbackKey != null ? fallbackKey.getKeyProp(propId, null) : value;
    }

    /**
     * Guard called by every operation that adds, generates or removes keys.
     */
    public final void checkNotReadOnly() {
        if (this.FReadOnly) {
            throw new EElKMIPCryptoProviderError(88148, "Container is read-only");
        }
    }

    /**
     * Guard that nearly every other operation calls first.
     */
    public final void checkOpened() {
        if (!this.FOpened) {
            throw new EElKMIPCryptoProviderError(88116, "Container not opened");
        }
    }

    /**
     * Copies one asymmetric key into the container and returns the new handle. For a secret key,
     * the handle is the new key's handle. For a public-only key, the handle is the new key's KMIP
     * public unique identifier property, which may be empty if that property was not set.
     */
    public final String addPublicKey(TElCustomCryptoKey key, TElCPParameters parameters) {
        // The Throwable catch together with sneakyRethrow lets checked exceptions from the called
        // code propagate unchanged without a throws clause.
        try {
            byte[] param1 = new byte[0];
            byte[] param2 = new byte[0];
            byte[] param3 = new byte[0];
            byte[] keyData = new byte[0];
            byte[] publicId = new byte[0];
            this.checkOpened();
            this.checkNotReadOnly();
            TElKMIPCryptoProvider provider = (TElKMIPCryptoProvider) this.FCryptoProvider;
            TElCPParameters keyParameters = new TElCPParameters();

            String keyHandle;
            try {
                // Whether a public key object is created alongside is taken from the provider
                // options and passed to the import as a boolean-encoded parameter.
                keyParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KMIP_CREATE_PUBLIC), SBCryptoProvUtils.getBufferFromBool(((TElKMIPCryptoProviderOptions) provider.getOptions()).getCreatePublicKeyObjects()), (byte) 0);
                // Only SB_KEYPROP_ID and SB_KEYPROP_SUBJECT are copied from the caller's
                // parameters, and only when non-empty; any other entries are ignored.
                if (parameters != null) {
                    byte[] id = parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID));
                    if ((id != null ? id.length : 0) > 0) {
                        keyParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), id, (byte) 0);
                    }

                    byte[] subject = parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SUBJECT));
                    if ((subject != null ? subject.length : 0) > 0) {
                        keyParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SUBJECT), subject, (byte) 0);
                    }
                }

                // Domain parameters are copied from the source key into keyParameters: P and G for
                // algorithm 29703, P, Q and G for 29698, and the integer curve for 29701, 29702
                // and 29705. Other algorithms add nothing here.
                if (key.getAlgorithm() == 29703) {
                    param1 = SBUtils.cloneArray(key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_P), null));
                    param2 = SBUtils.cloneArray(key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_G), null));
                    keyParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_P), param1, (byte) 0);
                    keyParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_G), param2, (byte) 0);
                } else if (key.getAlgorithm() == 29698) {
                    param1 = SBUtils.cloneArray(key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P), null));
                    param2 = SBUtils.cloneArray(key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q), null));
                    param3 = SBUtils.cloneArray(key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G), null));
                    keyParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P), param1, (byte) 0);
                    keyParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q), param2, (byte) 0);
                    keyParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G), param3, (byte) 0);
                } else if (key.getAlgorithm() == 29701 || key.getAlgorithm() == 29702 || key.getAlgorithm() == 29705) {
                    param1 = SBUtils.cloneArray(key.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null));
                    keyParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), param1, (byte) 0);
                }

                // two-pass export: the first call reports the required size, the second fills the buffer
                int length;
                // getIsSecret chooses between exporting the public part and the secret part, and
                // the same flag later chooses the matching import.
                if (!key.getIsSecret()) {
                    byte[][] holder = new byte[1][];
                    ArrayHelper.initElement(holder, 0);
                    holder[0] = keyData;
                    int[] size = {0};
                    key.exportPublic(holder, 0, size, null);
                    keyData = holder[0];
                    int requiredSize = size[0];
                    // The buffer is grown to the reported size before the second call. After the
                    // second call it is trimmed to the length actually written; for example, a
                    // reported 300 bytes with 294 written leaves a 294-byte array.
                    keyData = (byte[]) ArrayHelper.copyArray(keyData, new byte[requiredSize], false, true);
                    byte[][] holder2 = new byte[1][];
                    ArrayHelper.initElement(holder2, 0);
                    holder2[0] = keyData;
                    int[] size2 = {requiredSize};
                    key.exportPublic(holder2, 0, size2, null);
                    keyData = holder2[0];
                    length = size2[0];
                    keyData = (byte[]) ArrayHelper.copyArray(keyData, new byte[length], false, true);
                } else {
                    byte[][] holder = new byte[1][];
                    ArrayHelper.initElement(holder, 0);
                    holder[0] = keyData;
                    int[] size = {0};
                    key.exportSecret(holder, 0, size, null);
                    keyData = holder[0];
                    int requiredSize = size[0];
                    keyData = (byte[]) ArrayHelper.copyArray(keyData, new byte[requiredSize], false, true);
                    byte[][] holder2 = new byte[1][];
                    ArrayHelper.initElement(holder2, 0);
                    holder2[0] = keyData;
                    int[] size2 = {requiredSize};
                    key.exportSecret(holder2, 0, size2, null);
                    keyData = holder2[0];
                    length = size2[0];
                    keyData = (byte[]) ArrayHelper.copyArray(keyData, new byte[length], false, true);
                }

                // The new key is created with mode 0 and no parameters, so keyParameters takes
                // effect only through the import call.
                TElCustomCryptoKey newKey = provider.createKey(key.getAlgorithm(), 0, null);

                try {
                    if (key.getIsSecret()) {
                        newKey.importSecret(keyData, 0, length, keyParameters);
                        keyHandle = newKey.getKeyHandle();
                    } else {
                        newKey.importPublic(keyData, 0, length, keyParameters);
                        // A public-only import has no private handle, so its KMIP public unique
                        // identifier property serves as the handle.
                        byte[] keyProp = newKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KMIP_PUBLIC_UNIQUEIDENIFIER), SBUtils.emptyArray());
                        publicId = keyProp;
                        keyHandle = SBUtils.stringOfBytes(keyProp);
                    }
                } finally {
                    provider.releaseKey(new TElCustomCryptoKey[]{newKey});
                }
            } finally {
                // Runs on success and on failure. It frees keyParameters and hands every temporary
                // byte buffer to releaseArrays.
                Object[] objects = {keyParameters};
                SBUtils.freeAndNil(objects);
                byte[][] keyDataHolder = new byte[1][];
                ArrayHelper.initElement(keyDataHolder, 0);
                keyDataHolder[0] = keyData;
                byte[][] publicIdHolder = new byte[1][];
                ArrayHelper.initElement(publicIdHolder, 0);
                publicIdHolder[0] = publicId;
                byte[][] param1Holder = new byte[1][];
                ArrayHelper.initElement(param1Holder, 0);
                param1Holder[0] = param1;
                byte[][] param2Holder = new byte[1][];
                ArrayHelper.initElement(param2Holder, 0);
                param2Holder[0] = param2;
                byte[][] param3Holder = new byte[1][];
                ArrayHelper.initElement(param3Holder, 0);
                param3Holder[0] = param3;
                SBUtils.releaseArrays(keyDataHolder, publicIdHolder, param1Holder, param2Holder, param3Holder);
            }

            return keyHandle;
        } catch (Throwable e) {
            throw sneakyRethrow(e);
        }
    }

    /**
     * Copies a key pair and writes the two resulting identifiers into the output strings. The
     * private key is required (88070). The public source is publicKey when given, otherwise
     * privateKey if it carries a public part, otherwise null. The private part is imported first.
     * The public part is imported separately only when that first import yields no public
     * identifier.
     */
    public final void addPublicKeyPair(TElCustomCryptoKey publicKey, TElCustomCryptoKey privateKey, TSBString publicKeyHandle, TSBString privateKeyHandle, TElCPParameters parameters) {
        try {
            $SBCryptoProvKMIP$$_fpc_nestedvars$481 nestedVars = new $SBCryptoProvKMIP$$_fpc_nestedvars$481();
            byte[] param1 = new byte[0];
            byte[] param2 = new byte[0];
            byte[] keyData = new byte[0];
            byte[] publicId = new byte[0];
            this.checkOpened();
            this.checkNotReadOnly();
            // The outputs are cleared first, so a failure leaves both handles empty.
            TSBString.assign("").fpcDeepCopy(publicKeyHandle);
            TSBString.assign("").fpcDeepCopy(privateKeyHandle);
            TElKMIPCryptoProvider provider = (TElKMIPCryptoProvider) this.FCryptoProvider;
            if (privateKey == null) {
                throw new EElKMIPCryptoProviderError(88070, "Invalid key material");
            }

            TElCustomCryptoKey sourcePublicKey;
            // When publicKey is null and privateKey has no public part, sourcePublicKey ends up
            // null and no separate public import can happen.
            if (publicKey != null || !privateKey.getIsPublic()) {
                sourcePublicKey = publicKey;
            } else {
                sourcePublicKey = privateKey;
            }

            TElCPParameters keyParameters = new TElCPParameters();

            try {
                keyParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KMIP_CREATE_PUBLIC), SBCryptoProvUtils.getBufferFromBool(((TElKMIPCryptoProviderOptions) provider.getOptions()).getCreatePublicKeyObjects()), (byte) 0);
                if (parameters != null) {
                    byte[] id = parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID));
                    if ((id != null ? id.length : 0) > 0) {
                        keyParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), id, (byte) 0);
                    }

                    byte[] subject = parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SUBJECT));
                    if ((subject != null ? subject.length : 0) > 0) {
                        keyParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SUBJECT), subject, (byte) 0);
                    }
                }

                // Domain parameters are read from the public source first and fall back to the
                // private key when the public source lacks them or is null.
                if (privateKey.getAlgorithm() == 29703) {
                    param1 = SBUtils.cloneArray(getKeyPairProp(nestedVars, sourcePublicKey, privateKey, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_P)));
                    param2 = SBUtils.cloneArray(getKeyPairProp(nestedVars, sourcePublicKey, privateKey, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_G)));
                    keyParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_P), param1, (byte) 0);
                    keyParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DH_G), param2, (byte) 0);
                } else if (privateKey.getAlgorithm() == 29698) {
                    param1 = SBUtils.cloneArray(getKeyPairProp(nestedVars, sourcePublicKey, privateKey, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P)));
                    param2 = SBUtils.cloneArray(getKeyPairProp(nestedVars, sourcePublicKey, privateKey, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q)));
                    byte[] dsaG = SBUtils.cloneArray(getKeyPairProp(nestedVars, sourcePublicKey, privateKey, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G)));
                    keyParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_P), param1, (byte) 0);
                    keyParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_Q), param2, (byte) 0);
                    keyParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_DSA_G), dsaG, (byte) 0);
                } else if (privateKey.getAlgorithm() == 29701 || privateKey.getAlgorithm() == 29702 || privateKey.getAlgorithm() == 29705) {
                    byte[] curve = SBUtils.cloneArray(getKeyPairProp(nestedVars, sourcePublicKey, privateKey, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT)));
                    keyParameters.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), curve, (byte) 0);
                }

                // two-pass export: the first call reports the required size, the second fills the buffer
                byte[][] holder = new byte[1][];
                ArrayHelper.initElement(holder, 0);
                holder[0] = keyData;
                int[] size = {0};
                // Only the private key's secret export feeds the first import. The public key
                // material is used only in the fallback branch below.
                privateKey.exportSecret(holder, 0, size, null);
                keyData = holder[0];
                int requiredSize = size[0];
                keyData = (byte[]) ArrayHelper.copyArray(keyData, new byte[requiredSize], false, true);
                byte[][] holder2 = new byte[1][];
                ArrayHelper.initElement(holder2, 0);
                holder2[0] = keyData;
                int[] size2 = new int[]{requiredSize};
                privateKey.exportSecret(holder2, 0, size2, null);
                keyData = holder2[0];
                int length = size2[0];
                keyData = (byte[]) ArrayHelper.copyArray(keyData, new byte[length], false, true);

                TElCustomCryptoKey newKey = provider.createKey(privateKey.getAlgorithm(), 0, null);

                try {
                    newKey.importSecret(keyData, 0, length, keyParameters);
                    // The private handle is the new key's handle. The public handle is whatever
                    // public unique identifier the secret import produced, possibly empty.
                    TSBString.assign(newKey.getKeyHandle()).fpcDeepCopy(privateKeyHandle);
                    byte[] keyProp = newKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KMIP_PUBLIC_UNIQUEIDENIFIER), SBUtils.emptyArray());
                    publicId = keyProp;
                    TSBString.assign(SBUtils.stringOfBytes(keyProp)).fpcDeepCopy(publicKeyHandle);
                    // no public object was created along with the private one: import the public part explicitly
                    if (SBStrUtils.stringIsEmpty(TSBString.assign(publicKeyHandle)) && sourcePublicKey != null) {
                        byte[][] publicHolder = new byte[1][];
                        ArrayHelper.initElement(publicHolder, 0);
                        publicHolder[0] = keyData;
                        int[] publicSize = {0};
                        // keyData is reused to hold the exported public key. The public part is
                        // imported into the same newKey with the same keyParameters, and its
                        // identifier then replaces the empty public handle.
                        sourcePublicKey.exportPublic(publicHolder, 0, publicSize, null);
                        keyData = publicHolder[0];
                        int publicRequiredSize = publicSize[0];
                        keyData = (byte[]) ArrayHelper.copyArray(keyData, new byte[publicRequiredSize], false, true);
                        byte[][] publicHolder2 = new byte[1][];
                        ArrayHelper.initElement(publicHolder2, 0);
                        publicHolder2[0] = keyData;
                        int[] publicSize2 = new int[]{publicRequiredSize};
                        sourcePublicKey.exportPublic(publicHolder2, 0, publicSize2, null);
                        keyData = publicHolder2[0];
                        int publicLength = publicSize2[0];
                        keyData = (byte[]) ArrayHelper.copyArray(keyData, new byte[publicLength], false, true);
                        newKey.importPublic(keyData, 0, publicLength, keyParameters);
                        keyProp = newKey.getKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KMIP_PUBLIC_UNIQUEIDENIFIER), SBUtils.emptyArray());
                        publicId = keyProp;
                        TSBString.assign(SBUtils.stringOfBytes(keyProp)).fpcDeepCopy(publicKeyHandle);
                    }
                } finally {
                    provider.releaseKey(new TElCustomCryptoKey[]{newKey});
                }
            } finally {
                // Frees keyParameters and releases the temporary buffers whether the imports
                // succeeded or threw.
                Object[] objects = {keyParameters};
                SBUtils.freeAndNil(objects);
                byte[][] publicIdHolder = new byte[1][];
                ArrayHelper.initElement(publicIdHolder, 0);
                publicIdHolder[0] = publicId;
                byte[][] keyDataHolder = new byte[1][];
                ArrayHelper.initElement(keyDataHolder, 0);
                keyDataHolder[0] = keyData;
                byte[][] param1Holder = new byte[1][];
                ArrayHelper.initElement(param1Holder, 0);
                param1Holder[0] = param1;
                byte[][] param2Holder = new byte[1][];
                ArrayHelper.initElement(param2Holder, 0);
                param2Holder[0] = param2;
                SBUtils.releaseArrays(publicIdHolder, keyDataHolder, param1Holder, param2Holder);
            }
        } catch (Throwable e) {
            throw sneakyRethrow(e);
        }
    }

    /**
     * Copies a symmetric key by value into a new provider key with the same algorithm and mode.
     * Only a non-empty SB_KEYPROP_ID is taken from parameters, as a key property, and the new
     * key's handle is returned before it is released.
     */
    public final String addSymmetricKey(TElCustomCryptoKey key, TElCPParameters parameters) {
        this.checkOpened();
        this.checkNotReadOnly();
        TElKMIPCryptoProvider provider = (TElKMIPCryptoProvider) this.FCryptoProvider;
        TElCustomCryptoKey newKey = provider.createKey(key.getAlgorithm(), key.getMode(), null);

        try {
            newKey.setValue(key.getValue());
            if (parameters != null) {
                byte[] id = parameters.getFirstValueByOID(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID));
                if ((id != null ? id.length : 0) > 0) {
                    newKey.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ID), id);
                }
            }

            return newKey.getKeyHandle();
        } finally {
            provider.releaseKey(new TElCustomCryptoKey[]{newKey});
        }
    }

    @Override
    public boolean supportsAccessMode(TSBKeyContainerAccessMode mode) {
        int ordinal = mode.fpcOrdinal();
        return ordinal == 0 || ordinal == 2;
    }

    @Override
    public void open(String name, TSBKeyContainerAccessMode mode, boolean readOnly, TElCPParameters parameters) {
        if ((name == null ? 0 : name.length()) != 0) {
            throw new EElKMIPCryptoProviderError(88114, "Key container not found");
        }
        int ordinal = mode.fpcOrdinal();
        if (ordinal != 0 && ordinal != 2) {
            throw new EElKMIPCryptoProviderError(88115, "Unsupported key container access mode");
        }
        this.FOpened = true;
        this.FReadOnly = readOnly;
    }

    @Override
    public void createNew(boolean readOnly, String name, TSBKeyContainerAccessMode mode, TElCPParameters parameters) {
        throw new EElKMIPCryptoProviderError(88066, "Feature not available");
    }

    @Override
    public void update(TElCPParameters parameters) {
    }

    @Override
    public void commit(TElCPParameters parameters) {
    }

    @Override
    public void persistentiate(TElCPParameters parameters) {
    }

    @Override
    public void delete(TElCPParameters parameters) {
        throw new EElKMIPCryptoProviderError(88066, "Feature not available");
    }

    @Override
    public void close(TElCPParameters parameters) {
        this.checkOpened();
        this.FOpened = false;
    }

    @Override
    public void lock() {
        this.checkOpened();
        this.FLock.waitToWrite();
    }

    @Override
    public void unlock() {
        this.checkOpened();
        this.FLock.done();
    }

    @Override
    public TSBKeyContainerAccessMode getAccessMode() {
        // Always kcamInstant, whatever mode was passed to open.
        return TSBKeyContainerAccessMode.kcamInstant;
    }

    @Override
    public boolean getIsReadOnly() {
        return this.FReadOnly;
    }

    @Override
    public void setContainerProp(byte[] propId, byte[] value) {
    }

    @Override
    public byte[] getContainerProp(byte[] propId, byte[] defaultValue) {
        return defaultValue;
    }

    @Override
    public byte[] getContainerAttribute(byte[] name, TSBBoolean found, byte[] defaultValue) {
        TSBBoolean.assign(false).fpcDeepCopy(found);
        return defaultValue;
    }

    @Override
    public void setContainerAttribute(byte[] name, byte[] value, boolean protectedValue) {
    }

    @Override
    public String generateKey(int algorithm, int bits, TElCPParameters parameters) {
        this.checkOpened();
        this.checkNotReadOnly();
        if (!SBConstants.isSymmetricKeyAlgorithm(algorithm)) {
            throw new EElKMIPCryptoProviderError(88103, "Wrong key type");
        } else {
            return this.generateSymmetricKey(algorithm, bits, parameters);
        }
    }

    @Override
    public void generateKeyPair(int algorithm, int bits, TSBString publicKeyHandle, TSBString privateKeyHandle, TElCPParameters parameters) {
        this.checkOpened();
        this.checkNotReadOnly();
        if (!SBConstants.isPublicKeyAlgorithm(algorithm)) {
            throw new EElKMIPCryptoProviderError(88103, "Wrong key type");
        } else {
            this.generatePublicKeyPair(algorithm, bits, publicKeyHandle, privateKeyHandle, parameters);
        }
    }

    @Override
    public int listKeys(TElStringList list, String keyId, TElCPParameters parameters) {
        return this.listKeys(list, keyId, 0, -1, parameters);
    }

    @Override
    public int listKeys(TElStringList list, String keyId, int startIndex, int maxCount, TElCPParameters parameters) {
        try {
            return this.conditionallyListObjects(list, SBUtils.emptyArray(), keyId, startIndex, maxCount, new TSBKMIPConditionalListFunc(this, "keyObjectConditionFunc", new Class[]{EventSender.class, TElKMIPCryptoKeyContainerObjectContext.class, Class.forName("[B"), String.class, TSBObject.class, TElCPParameters.class}), parameters);
        } catch (Throwable e) {
            throw sneakyRethrow(e);
        }
    }

    @Override
    public String addKey(TElCustomCryptoKey key, TElCPParameters parameters) {
        this.checkOpened();
        this.checkNotReadOnly();
        String handle;
        if (SBConstants.isSymmetricKeyAlgorithm(key.getAlgorithm())) {
            handle = this.addSymmetricKey(key, parameters);
        } else {
            if (!SBConstants.isPublicKeyAlgorithm(key.getAlgorithm())) {
                throw new EElKMIPCryptoProviderError(88103, "Wrong key type");
            }

            handle = this.addPublicKey(key, parameters);
        }

        return handle;
    }

    @Override
    public void addKeyPair(TElCustomCryptoKey publicKey, TElCustomCryptoKey privateKey, TSBString publicKeyHandle, TSBString privateKeyHandle, TElCPParameters parameters) {
        this.checkOpened();
        this.checkNotReadOnly();
        this.addPublicKeyPair(publicKey, privateKey, publicKeyHandle, privateKeyHandle, parameters);
    }

    @Override
    public void removeKey(String handle, TElCPParameters parameters) {
        this.checkOpened();
        this.checkNotReadOnly();
        TElCustomCryptoKey key = this.acquireKey(handle, null);
        this.FCryptoProvider.deleteKey(new TElCustomCryptoKey[]{key});
    }

    @Override
    public void removeKey(TElCustomCryptoKey key, TElCPParameters parameters) {
        this.checkOpened();
        this.checkNotReadOnly();
        this.FCryptoProvider.deleteKey(new TElCustomCryptoKey[]{key});
    }

    @Override
    public int listObjects(TElStringList list, byte[] objectType, String keyId, int startIndex, int maxCount, TElCPParameters parameters) {
        try {
            return this.conditionallyListObjects(list, objectType, keyId, startIndex, maxCount, new TSBKMIPConditionalListFunc(this, "nonKeyObjectConditionFunc", new Class[]{EventSender.class, TElKMIPCryptoKeyContainerObjectContext.class, Class.forName("[B"), String.class, TSBObject.class, TElCPParameters.class}), parameters);
        } catch (Throwable e) {
            throw sneakyRethrow(e);
        }
    }

    @Override
    public int listObjects(TElStringList list, byte[] objectType, String keyId, TElCPParameters parameters) {
        return this.listObjects(list, objectType, keyId, 0, -1, parameters);
    }

    @Override
    public TElCustomCryptoObject acquireObject(String handle, TElCPParameters parameters) {
        this.checkOpened();
        TElCustomCryptoObject object = this.FCryptoProvider.createObject(parameters);

        try {
            object.setObjectProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KMIP_UNIQUEIDENIFIER), SBUtils.bytesOfString(handle));
            ((TElKMIPCryptoObject) object).setKeyContainer(this);
            return object;
        } catch (Throwable e) {
            this.FCryptoProvider.releaseObject(new TElCustomCryptoObject[]{object});
            throw e;
        }
    }

    @Override
    public void removeObject(String handle, TElCPParameters parameters) {
        this.checkOpened();
        TElCustomCryptoObject object = this.acquireObject(handle, null);
        this.FCryptoProvider.deleteObject(new TElCustomCryptoObject[]{object});
    }

    @Override
    public void removeObject(TElCustomCryptoObject object, TElCPParameters parameters) {
        this.checkOpened();
        this.FCryptoProvider.deleteObject(new TElCustomCryptoObject[]{object});
    }

    @Override
    public String addObject(TElCustomCryptoObject object, TElCPParameters parameters) {
        this.checkOpened();
        TElStream stream = new TElMemoryStream();
        try {
            object.getData(stream);
            stream.setPosition(0L);
            return this.addObject(object.getObjectType(), stream, stream.getSize(), parameters);
        } finally {
            Object[] objects = {stream};
            SBUtils.freeAndNil(objects);
        }
    }

    @Override
    public String addObject(byte[] objectType, TElCPParameters parameters) {
        this.checkOpened();
        return this.addObject(objectType, SBUtils.emptyArray(), 0, 0, parameters);
    }

    @Override
    public String addObject(byte[] objectType, TElStream stream, long count, TElCPParameters parameters) {
        byte[] empty = new byte[0];
        long length;
        if (count >= 0L) {
            long position = stream.getPosition();
            length = SBUtils.min(stream.getLength() - position, count);
        } else {
            long position = stream.getPosition();
            length = stream.getLength() - position;
        }
        byte[] data = (byte[]) ArrayHelper.copyArray(empty, new byte[(int) length], false, true);
        try {
            stream.read(data, 0, data != null ? data.length : 0);
            // The open check happens in the byte-array overload. The read buffer is released in
            // the finally block after that call returns or throws.
            return this.addObject(objectType, data, 0, data != null ? data.length : 0, parameters);
        } finally {
            byte[][] dataHolder = new byte[1][];
            ArrayHelper.initElement(dataHolder, 0);
            dataHolder[0] = data;
            SBUtils.releaseArray(dataHolder);
        }
    }

    @Override
    public String addObject(byte[] objectType, byte[] data, int offset, int length, TElCPParameters parameters) {
        this.checkOpened();
        String handle;
        if (!SBUtils.compareContent(objectType, TByteArrayConst.assign(SBCryptoProv.SB_OBJTYPE_X509CERTIFICATE))) {
            if (!SBUtils.compareContent(objectType, TByteArrayConst.assign(SBCryptoProv.SB_OBJTYPE_DATA))) {
                throw new EElKMIPCryptoProviderError(88123, "Unsupported object type");
            }
            handle = this.createDataObject(data, offset, length, parameters);
        } else {
            handle = this.createCertificateObject(data, offset, length, parameters);
        }
        return handle;
    }

    @Override
    public void clearKeys() {
        this.checkOpened();
        TElStringList list = new TElStringList();
        int count;
        try {
            this.listKeys(list, "", null);
            count = list.getCount();
        } catch (Throwable e) {
            Object[] objects = {list};
            SBUtils.freeAndNil(objects);
            throw e;
        }

        for (int index = 0; index < count; index++) {
            try {
                TElCustomCryptoKey key = this.acquireKey(list.getString(index), null);
                if (key != null) {
                    this.removeKey(key, null);
                }
            } catch (Throwable e) {
                // keys that cannot be acquired or removed are skipped
            }
        }

        Object[] objects = {list};
        SBUtils.freeAndNil(objects);
    }

    @Override
    public void clearObjects() {
        this.checkOpened();
        TElStringList list = new TElStringList();
        int count;
        try {
            this.listObjects(list, SBUtils.emptyArray(), "", null);
            count = list.getCount();
        } catch (Throwable e) {
            Object[] objects = {list};
            SBUtils.freeAndNil(objects);
            throw e;
        }

        for (int index = 0; index < count; index++) {
            try {
                TElCustomCryptoObject object = this.acquireObject(list.getString(index), null);
                if (object != null) {
                    this.removeObject(object, null);
                }
            } catch (Throwable e) {
                // objects that cannot be acquired or removed are skipped
            }
        }

        Object[] objects = {list};
        SBUtils.freeAndNil(objects);
    }

    @Override
    public boolean getIsPersistent() {
        return true;
    }

    @Override
    public String getID() {
        return "";
    }

    @Override
    public void releaseKey(TElCustomCryptoKey[] keys) {
        this.checkOpened();
        TElCustomCryptoKey key = keys[0];
        if (key instanceof TElKMIPCryptoKey) {
            TElKMIPCryptoKey kmipKey = (TElKMIPCryptoKey) key;
            if (kmipKey.FKeyContainer == this) {
                kmipKey.FKeyContainer = null;
                TElCustomCryptoProvider provider = this.FCryptoProvider;
                TElCustomCryptoKey[] released = {key};
                provider.releaseKey(released);
                keys[0] = released[0];
                return;
            }
        }

        throw new EElKMIPCryptoProviderError(88118, "Key does not originate from this key container object");
    }

    @Override
    public void releaseObject(TElCustomCryptoObject[] objects) {
        this.checkOpened();
        TElCustomCryptoObject object = objects[0];
        if (object instanceof TElKMIPCryptoObject && ((TElKMIPCryptoObject) object).getKeyContainer() == this) {
            ((TElKMIPCryptoObject) objects[0]).setKeyContainer(null);
            TElCustomCryptoProvider provider = this.FCryptoProvider;
            TElCustomCryptoObject[] released = {objects[0]};
            provider.releaseObject(released);
            objects[0] = released[0];
        } else {
            throw new EElKMIPCryptoProviderError(88121, "Object was not acquired from this container");
        }
    }

    @Override
    public TElCustomCryptoKeyContainer clone(TElCPParameters parameters) {
        throw new EElKMIPCryptoProviderError(88122, "Cannot clone this container");
    }

    /**
     * Looks up create__fpcvirtualclassmethod__ by name on containerClass through
     * __fpc_virtualclassmethod_pv_t and invokes it with the provider.
     */
    public static TElKMIPCryptoKeyContainer create(Class containerClass, TElCustomCryptoProvider provider) {
        __fpc_virtualclassmethod_pv_t method = new __fpc_virtualclassmethod_pv_t();
        new __fpc_virtualclassmethod_pv_t(containerClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(method);
        return method.invoke(provider);
    }

    public static TElKMIPCryptoKeyContainer create__fpcvirtualclassmethod__(Class containerClass, TElCustomCryptoProvider provider) {
        // Default factory that builds a closed, writable container bound to the provider.
        return new TElKMIPCryptoKeyContainer(provider);
    }

    @Override
    public void Destroy() {
        Object[] objects = {this.FLock};
        SBUtils.freeAndNil(objects);
        this.FLock = (TElSharedResource) objects[0];
        super.Destroy();
    }

    /**
     * Sets no fields, so FLock stays null here, unlike with the provider constructor.
     */
    public TElKMIPCryptoKeyContainer() {
    }

    /**
     * A new container starts closed and writable with its own lock, so open must be called before
     * use.
     */
    public TElKMIPCryptoKeyContainer(TElCustomCryptoProvider provider) {
        super(provider);
        this.FOpened = false;
        this.FReadOnly = false;
        this.FLock = new TElSharedResource();
    }

    /**
     * Empty initializer that the static block calls once when the class loads.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public TElCustomCryptoKey acquireKey(String handle, TElCPParameters parameters) {
        this.checkOpened();
        TElKMIPSession session = ((TElKMIPCryptoProvider) this.FCryptoProvider).FKMIPSession;
        if (session == null) {
            throw new EElKMIPCryptoProviderError(88104, "KMIP session not found");
        }
        int keyAlgorithm = session.getKeyAlgorithm(handle);
        if (keyAlgorithm == 32767) {
            throw new EElKMIPCryptoProviderError(88117, "No key with the provided handle found");
        }
        TElCustomCryptoKey key = this.FCryptoProvider.createKey(keyAlgorithm, 0, parameters);
        try {
            key.setKeyProp(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KMIP_UNIQUEIDENIFIER), SBUtils.bytesOfString(handle));
            ((TElKMIPCryptoKey) key).FKeyContainer = this;
            return key;
        } catch (Throwable e) {
            this.FCryptoProvider.releaseKey(new TElCustomCryptoKey[]{key});
            throw e;
        }
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        // Because the method is declared to return RuntimeException, callers can write throw
        // sneakyRethrow(e). The compiler then treats the call site as a throw, while the original
        // Throwable actually propagates.
        throw (T) thrown;
    }

    /**
     * MethodPointer whose invoke passes the provider as the only argument and casts the returned
     * value to this container type; create uses it.
     */
    public static final class __fpc_virtualclassmethod_pv_t extends MethodPointer {
        public __fpc_virtualclassmethod_pv_t() {
        }

        public __fpc_virtualclassmethod_pv_t(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t(ClassTypeDescriptor descriptor) {
            super(descriptor);
        }

        public final TElKMIPCryptoKeyContainer invoke(TElCustomCryptoProvider provider) {
            // The result of invokeObjectFunc is cast to this container type; a target returning
            // anything else causes a ClassCastException here.
            return (TElKMIPCryptoKeyContainer) this.invokeObjectFunc(new Object[]{provider});
        }
    }


    static {
        fpc_init_typed_consts_helper();
    }
}
