/*
 * Holds the static groundwork for a PKCS#11 (Cryptoki) layer: message templates, option bits,
 * token-property codes, and a module list and notify callback that are set up when the class
 * loads. It also has one thin wrapper per Cryptoki function that forwards to the JNI bridge. Every
 * c_ wrapper passes passthrAddr first and returns JNI's long status unchanged. Wrappers with
 * output values seed a fresh one-element array from the caller's slot 0, call JNI, then copy the
 * result back. pkcs11CheckError turns a nonzero status into an EElPKCS11Error named through
 * getPKCS11ErrorNameByCode and getPKCS11FunctionNameByCode. decodeErrorInfo reads driver error
 * details from an ASN.1 buffer using three byte constants filled at load time, and
 * internalFinalize releases the shared module list.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ByteArrayHelper;
import obnorix.Base.JNI;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElRelativeDistinguishedName;

/**
 * Final and made only of static members, so every field here is a single copy shared by all
 * callers within the class loader; nothing is per instance.
 */
public final class SBPKCS11Base {
    /**
     * Null until pkcs11AlgorithmConverter first creates it while holding the global lock; that
     * method is the way to read it, because reading the field directly can still give null.
     */
    static TElPKCS11AlgorithmConverter GlobalPKCS11AlgorithmConverter;
    /**
     * Created in internalInitialize while the class loads and released by internalFinalize;
     * getPKCS11ModuleList returns this same object. The field is public and not final, so code
     * that assigns it changes what getPKCS11ModuleList returns from then on.
     */
    public static TElPKCS11ModuleList ModuleList;
    /**
     * Set once in internalInitialize to a PKCS11NotifyCallback; its type is the same interface as
     * the Notify parameter of c_OpenSession, so it can be passed there as is.
     */
    static JNI.PKCS11NotifyProc PKCS11NotifyCallbackEvent;
    /**
     * Message texts for errors; those holding %d or %s are format templates whose placeholders
     * must be filled before the text reads correctly, for example the algorithm number in this
     * one.
     */
    public static final String SAlgorithmDoesNotSupportEncryption = "Certificate algorithm (%d) does not support encryption";
    public static final String SAlgorithmDoesNotSupportSigning = "Certificate algorithm (%d) does not support signing";
    public static final String SAlreadyLoggedIn = "Already logged in";
    public static final int SB_PKCS11_ON_DEMAND_SESSION_HANDLE_START = 251658241;
    /**
     * Process-access modes 0 to 3 are distinct codes rather than bit flags: GETPROCADDRESS is 3,
     * which equals AUTO_RELAXED | GETFUNCTIONLIST, so ORing two of them would yield a third mode
     * instead of a combination.
     */
    public static final byte SB_PROCACCESS_FLG_AUTO = 0;
    public static final byte SB_PROCACCESS_FLG_AUTO_RELAXED = 1;
    public static final byte SB_PROCACCESS_FLG_GETFUNCTIONLIST = 2;
    public static final byte SB_PROCACCESS_FLG_GETPROCADDRESS = 3;
    /**
     * Threading modes likewise form a small code range, 0 to 2, where TRY_SINGLE_THREADED (1) sits
     * numerically below ENFORCE_SINGLE_THREADED (2) even though it is declared after it.
     */
    public static final byte SB_THREADINGMODE_FLG_DEFAULT = 0;
    public static final byte SB_THREADINGMODE_FLG_ENFORCE_SINGLE_THREADED = 2;
    public static final byte SB_THREADINGMODE_FLG_TRY_SINGLE_THREADED = 1;
    /**
     * FIRST and LAST bound the token-property codes: the five named properties use 1 to 5, and
     * TOKEN_ATTR_UNSUPPORTED shares 0 with FIRST. A loop from FIRST to LAST inclusive therefore
     * visits six values, and adding a property means raising LAST with it.
     */
    public static final byte SB_TOKEN_PROP_FIRST = 0;
    public static final byte SB_TOKEN_PROP_LAST = 5;
    public static final byte SB_TOKEN_PROP_REQUIRES_EXTRACTABLE_FLAG_FOR_PRIVATE_KEY = 3;
    public static final byte SB_TOKEN_PROP_REQUIRES_KEYS_TO_BE_ADDED_PRIOR_TO_CERTS = 1;
    public static final byte SB_TOKEN_PROP_REQUIRES_PUBLIC_KEYS_TO_BE_ADDED_PRIOR_TO_PRIVATE_KEYS = 5;
    public static final byte SB_TOKEN_PROP_REQUIRES_SENSITIVE_FLAG_FOR_PRIVATE_KEY = 2;
    public static final byte SB_TOKEN_PROP_SUPPORTS_MODIFIABLE_FLAG_FOR_OBJECTS = 4;
    public static final byte SB_TOKEN_PROP_TOKEN_ATTR_UNSUPPORTED = 0;
    public static final String SBufferTooSmall = "Buffer is too small";
    public static final String SIndexOutOfBounds = "Index out of bounds";
    public static final String SInternalError = "Internal error";
    public static final String SInvalidAttributeValue = "Invalid object attribute value";
    public static final String SNoPKCS11ProviderSpecified = "No PKCS#11 provider DLL has been specified";
    public static final String SNotInOnDemandMode = "The session is running in non on-demand mode";
    public static final String SNotLoggedIn = "Not logged in";
    public static final String SNotPKCS11Certificate = "Not a PKCS#11 certificate";
    public static final String SNumberOfSlotsChanged = "Number of available slots changed";
    public static final String SObjectDoesNotBelongToSession = "Object does not belong to any PKCS #11 session";
    public static final String SObjectNotFound = "Object not found";
    public static final String SOnlyOneSessionAllowedInOnDemandMode = "Only one session is allowed in on-demand mode";
    public static final String SPKCS11AutoDetectFailed = "PKCS#11 structures alignment autodetection failed";
    public static final String SPKCS11Error = "PKCS#11 error";
    public static final String SPKCS11FunctionError = "PKCS#11 error in function #%d";
    public static final String SPKCS11FunctionErrorStr = "PKCS#11 error %s in function %s";
    public static final String SPKCS11ProviderError = "PKCS#11 provider DLL function returned fatal error";
    public static final String SPKCS11ProviderNoFunctions = "PKCS#11 provider DLL doesn't export all required functions";
    public static final String SPKCS11ProviderNotFound = "PKCS#11 provider DLL could not be found or loaded";
    public static final String SPKCS11ProviderNotOpened = "PKCS#11 storage is not opened";
    public static final String SReadOnlySessionsOnlyAllowedInOnDemandMode = "Read-only sessions are only allowed in on-demand mode";
    public static final String SUnsupportedObjectType = "Unsupported object type";
    public static final String SUpdateFailedObjectsChanged = "Update failed (one or more objects have been modified outside the application)";
    /**
     * Key-type codes RSA 0, DSA 1, DH 2 and EC 3 are declared long like Cryptoki values, and they
     * coincide with the Cryptoki key-type numbers for the same algorithms.
     */
    public static final long ktDH = 2L;
    public static final long ktDSA = 1L;
    public static final long ktEC = 3L;
    public static final long ktRSA = 0L;
    /**
     * Notification codes; PKCS11NotifyCallback returns the same answer for both, because its
     * callback returns 0 whatever event value it is given.
     */
    public static final long nfNone = 0L;
    public static final long nfSurrender = 1L;
    /**
     * Session states 0 to 4 match Cryptoki's session state numbering; declaration order differs
     * from numeric order, with RWUserFunctions at 3 and RWSOFunctions at 4.
     */
    public static final long stROPublicSession = 0L;
    public static final long stROUserFunctions = 1L;
    public static final long stRWPublicSession = 2L;
    public static final long stRWSOFunctions = 4L;
    public static final long stRWUserFunctions = 3L;
    /**
     * User types suited to the userType argument of c_Login: 0 for the security officer, 1 for the
     * normal user, matching Cryptoki's user type numbers.
     */
    public static final long utSecurityOfficer = 0L;
    public static final long utUser = 1L;
    /**
     * Cryptoki object class and attribute type codes read by the certificate object wrappers.
     */
    public static final long CKO_CERTIFICATE = 1L;
    /**
     * These hex codes are long so they can go straight into a TPKCS11Attribute's _type through the
     * attrib parameter of pkcs11AddAttribute; the start and end dates use the adjacent codes 0x110
     * and 0x111.
     */
    public static final long CKA_CERTIFICATE_TYPE = 0x80L;
    public static final long CKA_TRUSTED = 0x86L;
    public static final long CKA_CERTIFICATE_CATEGORY = 0x87L;
    public static final long CKA_CHECK_VALUE = 0x90L;
    public static final long CKA_START_DATE = 0x110L;
    public static final long CKA_END_DATE = 0x111L;
    /**
     * Filled in internalInitialize; decodeErrorInfo looks up the method, the text and the class of
     * a driver error by these three identifiers, so they must be set before that method can find
     * anything.
     */
    public static TByteArrayConst SB_OID_PKCS11_LASTERRORMTD;
    public static TByteArrayConst SB_OID_PKCS11_LASTERRORSTR;
    public static TByteArrayConst SB_OID_PKCS11_LASTERRORCLASS;
    /**
     * Package-private names for module-loading parameters, filled in the same internalInitialize
     * chain as the three error identifiers above.
     */
    static TByteArrayConst SB_LOADEXTMODULEPAR_NSS_PARAMS;
    static TByteArrayConst SB_LOADEXTMODULEPAR_NO_IMPLICIT_SLOTINFOUPDATES;
    static TByteArrayConst SB_LOADEXTMODULEPAR_USE_SYSTEM_PROC_ADDRESSES;
    static TByteArrayConst SB_LOADEXTMODULEPAR_ALIGNMENT;
    static TByteArrayConst SB_LOADEXTMODULEPAR_PTR_SIZE;
    static TByteArrayConst SB_LOADEXTMODULEPAR_LONGINT_SIZE;
    static TByteArrayConst SB_LOADEXTMODULEPAR_ANSIC_PADDING_MODE;
    static TByteArrayConst SB_LOADEXTMODULEPAR_THREADING_MODE;
    /**
     * Session option bits: each is a distinct power of two from 1 to 8192, so several can be ORed
     * into one value and tested with &. short holds them because 8192 is under 32767; one more bit
     * at 16384 would still fit, but 32768 would not.
     */
    public static short pcsoAutoRefreshSlotInfo;
    public static short pcsoCreatePublicKeyObjects;
    public static short pcsoOnDemandMode;
    public static short pcsoUniqueIDs;
    public static short pcsoNoSessionLevelNotifications;
    public static short pcsoWeakenedKeySearchCriteria;
    public static short pcsoNoImplicitSlotInfoUpdates;
    public static short pcsoInitTemplateForFind;
    public static short pcsoUseSystemProcAddresses;
    public static short pcsoAutoDetectStructAlignment;
    public static short pcsoNoUnauthenticatedObjList;
    public static short pcsoDeepPrivateKeyLookup;
    public static short pcsoRelaxedCryptokiAPI;
    public static short pcsoNoLogoutOnClosure;

    static {
        // The byte constants start empty and must exist before internalInitialize runs, because
        // its chain deep-copies into these existing objects rather than assigning new ones; a null
        // field here would break that chain.
        SB_OID_PKCS11_LASTERRORMTD = new TByteArrayConst();
        SB_OID_PKCS11_LASTERRORSTR = new TByteArrayConst();
        SB_OID_PKCS11_LASTERRORCLASS = new TByteArrayConst();
        SB_LOADEXTMODULEPAR_NSS_PARAMS = new TByteArrayConst();
        SB_LOADEXTMODULEPAR_NO_IMPLICIT_SLOTINFOUPDATES = new TByteArrayConst();
        SB_LOADEXTMODULEPAR_USE_SYSTEM_PROC_ADDRESSES = new TByteArrayConst();
        SB_LOADEXTMODULEPAR_ALIGNMENT = new TByteArrayConst();
        SB_LOADEXTMODULEPAR_PTR_SIZE = new TByteArrayConst();
        SB_LOADEXTMODULEPAR_LONGINT_SIZE = new TByteArrayConst();
        SB_LOADEXTMODULEPAR_ANSIC_PADDING_MODE = new TByteArrayConst();
        SB_LOADEXTMODULEPAR_THREADING_MODE = new TByteArrayConst();
        // The option bits get their values here rather than at declaration; as plain static fields
        // they read as 0 to any code that sees them before this block has finished.
        pcsoAutoRefreshSlotInfo = 1;
        pcsoCreatePublicKeyObjects = 2;
        pcsoOnDemandMode = 4;
        pcsoUniqueIDs = 8;
        pcsoNoSessionLevelNotifications = 16;
        pcsoWeakenedKeySearchCriteria = 32;
        pcsoNoImplicitSlotInfoUpdates = 64;
        pcsoInitTemplateForFind = 128;
        pcsoUseSystemProcAddresses = 256;
        pcsoAutoDetectStructAlignment = 512;
        pcsoNoUnauthenticatedObjList = 1024;
        pcsoDeepPrivateKeyLookup = 2048;
        pcsoRelaxedCryptokiAPI = 4096;
        pcsoNoLogoutOnClosure = 8192;

        // Runs last, after all the constants above exist, because it fills the byte constants and
        // builds the module list and callback.
        internalInitialize();
    }

    /**
     * Builds the module list, fills the eleven byte constants and creates the notify callback; the
     * static block calls it, so all three are in place once the class has loaded. Calling it again
     * assigns a new module list to ModuleList in place of the current one.
     */
    public static final void internalInitialize() {
        // After the list is made, the chain below fills eleven constants in order: each constant
        // receives the string written just before it in the chain, so the three error identifiers
        // come first and the threading-mode name is filled last through fpcDeepCopy.
        ModuleList = new TElPKCS11ModuleList();
        // each step deep-copies the previous value into the given constant and yields the next one
        ByteArrayHelper.deepCopyAndAssign(ByteArrayHelper.deepCopyAndAssign(ByteArrayHelper.deepCopyAndAssign(ByteArrayHelper.deepCopyAndAssign(ByteArrayHelper.deepCopyAndAssign(ByteArrayHelper.deepCopyAndAssign(ByteArrayHelper.deepCopyAndAssign(ByteArrayHelper.deepCopyAndAssign(ByteArrayHelper.deepCopyAndAssign(ByteArrayHelper.deepCopyAndAssign(TByteArrayConst.assign(SBUtils.bytesOfString("lastpkcs11drverrormtd@eldos.com")),
                SB_OID_PKCS11_LASTERRORMTD, "lastpkcs11drverror@eldos.com"), SB_OID_PKCS11_LASTERRORSTR,
                "lastpkcs11drverrorcls@eldos.com"), SB_OID_PKCS11_LASTERRORCLASS, "nss-params@eldos.com"),
                SB_LOADEXTMODULEPAR_NSS_PARAMS, "no-implicit-slotinfoupdates@eldos.com"),
                SB_LOADEXTMODULEPAR_NO_IMPLICIT_SLOTINFOUPDATES, "use-system-proc-addresses@eldos.com"),
                SB_LOADEXTMODULEPAR_USE_SYSTEM_PROC_ADDRESSES, "alignment@eldos.com"), SB_LOADEXTMODULEPAR_ALIGNMENT,
                "pointer-size@eldos.com"), SB_LOADEXTMODULEPAR_PTR_SIZE, "longint-size@eldos.com"),
                SB_LOADEXTMODULEPAR_LONGINT_SIZE, "ansic-padding-mode@eldos.com"),
                SB_LOADEXTMODULEPAR_ANSIC_PADDING_MODE, "threading-mode@eldos.com")
                .fpcDeepCopy(SB_LOADEXTMODULEPAR_THREADING_MODE);
        // A single instance is stored for reuse; the class has no fields, so sharing it across
        // sessions carries no state from one session to another.
        PKCS11NotifyCallbackEvent = new PKCS11NotifyCallback();
    }

    /**
     * Private and only delegates, so both this name and internalFinalize release ModuleList
     * through the same code.
     */
    private static final void finalizeStatics() {
        internalFinalize();
    }

    /**
     * No output values, so there is no array copy; in Cryptoki this call belongs to the legacy
     * parallel-function model, and tokens commonly answer it with CKR_FUNCTION_NOT_PARALLEL (81).
     */
    public static final long c_CancelFunction(long passthrAddr, long hSession) {
        return JNI.c_CancelFunction(passthrAddr, hSession);
    }

    /**
     * Takes a slot ID, not a session handle: in Cryptoki it closes every session the application
     * has open on that slot, so all session handles for the slot are invalid after a CKR_OK
     * return.
     */
    public static final long c_CloseAllSessions(long passthrAddr, long slotID) {
        return JNI.c_CloseAllSessions(passthrAddr, slotID);
    }

    /**
     * Closes one session by handle; after CKR_OK the handle is no longer valid for the other
     * wrappers, which would get CKR_SESSION_HANDLE_INVALID (179).
     */
    public static final long c_CloseSession(long passthrAddr, long session) {
        return JNI.c_CloseSession(passthrAddr, session);
    }

    /**
     * newObject needs at least one element: its slot 0 is read before the native call and receives
     * the new object's handle afterwards. The template is a native pointer to ulCount attributes
     * that override or add to the copied object's values.
     */
    public static final long c_CopyObject(long passthrAddr, long session, long object, JNI.Pointer pTemplate, long ulCount, long[] newObject) {
        // JNI receives a private one-element array seeded from the caller's slot 0; the caller's
        // array is not touched again until the copy-back after the call.
        long[] newObjectPar = new long[] { newObject[0] };
        long tempPar = JNI.c_CopyObject(
                passthrAddr,
                session,
                object,
                pTemplate,
                ulCount,
                newObjectPar);
        // The copy-back runs whatever the status code, so after a failure newObject[0] holds
        // whatever the private array held, which is the seeded value if nothing wrote to it.
        newObject[0] = newObjectPar[0];
        return tempPar;
    }

    /**
     * Creates an object from ulCount template attributes; the new handle arrives in newObject[0]
     * through the same seed, call and copy-back steps as c_CopyObject, so newObject must not be
     * empty.
     */
    public static final long c_CreateObject(long passthrAddr, long session, JNI.Pointer pTemplate, long ulCount, long[] newObject) {
        long[] newObjectPar = new long[] { newObject[0] };
        long tempPar = JNI.c_CreateObject(
                passthrAddr,
                session,
                pTemplate,
                ulCount,
                newObjectPar);
        newObject[0] = newObjectPar[0];
        return tempPar;
    }

    /**
     * Single-part decryption after c_DecryptInit. pulDataLen[0] carries a length both ways:
     * Cryptoki reads it as the capacity of pData and writes the plaintext length, so a caller that
     * gets CKR_BUFFER_TOO_SMALL (336) can read the needed size from it and try again.
     */
    public static final long c_Decrypt(long passthrAddr, long session, JNI.Pointer pEncryptedData, long ulEncryptedDataLen, JNI.Pointer pData, long[] pulDataLen) {
        long[] ulDataLenPar = new long[] { pulDataLen[0] };
        long tempPar = JNI.c_Decrypt(
                passthrAddr,
                session,
                pEncryptedData,
                ulEncryptedDataLen,
                pData,
                ulDataLenPar);
        // Copied back on every status code, including 336, which is what lets the caller size a
        // second attempt from the returned length.
        pulDataLen[0] = ulDataLenPar[0];
        return tempPar;
    }

    /**
     * Dual-function update: decrypts a part and feeds the recovered plaintext to the digest
     * running in the same session, so both c_DecryptInit and c_DigestInit must have been called
     * first; pulPartLen[0] is in/out as in c_Decrypt.
     */
    public static final long c_DecryptDigestUpdate(long passthrAddr, long session, JNI.Pointer pEncryptedPart, long ulEncryptedPartLen, JNI.Pointer pPart, long[] pulPartLen) {
        long[] ulPartLenPar = new long[] { pulPartLen[0] };
        long tempPar = JNI.c_DecryptDigestUpdate(
                passthrAddr,
                session,
                pEncryptedPart,
                ulEncryptedPartLen,
                pPart,
                ulPartLenPar);
        pulPartLen[0] = ulPartLenPar[0];
        return tempPar;
    }

    /**
     * Ends a multi-part decryption begun with c_DecryptInit and continued with c_DecryptUpdate;
     * pulLastPartLen[0] enters as the capacity of pLastPart and returns the length of the last
     * part, which can be 0.
     */
    public static final long c_DecryptFinal(long passthrAddr, long session, JNI.Pointer pLastPart, long[] pulLastPartLen) {
        long[] ulLastPartLenPar = new long[] { pulLastPartLen[0] };
        long tempPar = JNI.c_DecryptFinal(
                passthrAddr,
                session,
                pLastPart,
                ulLastPartLenPar);
        pulLastPartLen[0] = ulLastPartLenPar[0];
        return tempPar;
    }

    /**
     * mechanism points to a native mechanism structure and hKey names the key object. In Cryptoki
     * the decryption stays active in the session until c_Decrypt or c_DecryptFinal ends it, and
     * starting another before then gives CKR_OPERATION_ACTIVE (144).
     */
    public static final long c_DecryptInit(long passthrAddr, long session, JNI.Pointer mechanism, long hKey) {
        return JNI.c_DecryptInit(
                passthrAddr,
                session,
                mechanism,
                hKey);
    }

    /**
     * One step of a multi-part decryption; a mechanism that buffers input may write fewer bytes
     * than it received, even none, and pulPartLen[0] reports the count actually written.
     */
    public static final long c_DecryptUpdate(long passthrAddr, long session, JNI.Pointer pEncryptedPart, long ulEncryptedPartLen, JNI.Pointer pPart, long[] pulPartLen) {
        long[] ulPartLenPar = new long[] { pulPartLen[0] };
        long tempPar = JNI.c_DecryptUpdate(
                passthrAddr,
                session,
                pEncryptedPart,
                ulEncryptedPartLen,
                pPart,
                ulPartLenPar);
        pulPartLen[0] = ulPartLenPar[0];
        return tempPar;
    }

    /**
     * Decrypts a part and passes the recovered plaintext to the verification started with
     * c_VerifyInit, so c_DecryptInit and c_VerifyInit must both be active; the output length
     * returns through pulPartLen[0].
     */
    public static final long c_DecryptVerifyUpdate(long passthrAddr, long session, JNI.Pointer pEncryptedPart, long ulEncryptedPartLen, JNI.Pointer pPart, long[] pulPartLen) {
        long[] ulPartLenPar = new long[] { pulPartLen[0] };
        long tempPar = JNI.c_DecryptVerifyUpdate(
                passthrAddr,
                session,
                pEncryptedPart,
                ulEncryptedPartLen,
                pPart,
                ulPartLenPar);
        pulPartLen[0] = ulPartLenPar[0];
        return tempPar;
    }

    /**
     * Derives a new key from hBaseKey using the mechanism and ulAttributeCount template
     * attributes; hKey must have at least one element and receives the derived key's handle after
     * the copy-back.
     */
    public static final long c_DeriveKey(long passthrAddr, long session, JNI.Pointer mechanism, long hBaseKey, JNI.Pointer pTemplate, long ulAttributeCount, long[] hKey) {
        long[] hKeyPar = new long[] { hKey[0] };
        long tempPar = JNI.c_DeriveKey(
                passthrAddr,
                session,
                mechanism,
                hBaseKey,
                pTemplate,
                ulAttributeCount,
                hKeyPar);
        hKey[0] = hKeyPar[0];
        return tempPar;
    }

    /**
     * Removes the object by handle; after CKR_OK that handle is no longer valid, and later calls
     * with it get CKR_OBJECT_HANDLE_INVALID (130).
     */
    public static final long c_DestroyObject(long passthrAddr, long session, long object) {
        return JNI.c_DestroyObject(
                passthrAddr,
                session,
                object);
    }

    /**
     * Single-part digest after c_DigestInit; pulDigestLen[0] goes in as the size of pDigest and
     * comes back as the digest length, for example 32 for a SHA-256 mechanism.
     */
    public static final long c_Digest(long passthrAddr, long session, JNI.Pointer pData, long ulDataLen, JNI.Pointer pDigest, long[] pulDigestLen) {
        long[] ulDigestLenPar = new long[] { pulDigestLen[0] };
        long tempPar = JNI.c_Digest(
                passthrAddr,
                session,
                pData,
                ulDataLen,
                pDigest,
                ulDigestLenPar);
        pulDigestLen[0] = ulDigestLenPar[0];
        return tempPar;
    }

    /**
     * Feeds pPart both to the running digest and to the running encryption of this session; the
     * encrypted output lands at pEncryptedPart and its length in pulEncryptedPartLen[0].
     */
    public static final long c_DigestEncryptUpdate(long passthrAddr, long session, JNI.Pointer pPart, long ulPartLen, JNI.Pointer pEncryptedPart, long[] pulEncryptedPartLen) {
        long[] ulEncryptedPartLenPar = new long[] { pulEncryptedPartLen[0] };
        long tempPar = JNI.c_DigestEncryptUpdate(
                passthrAddr,
                session,
                pPart,
                ulPartLen,
                pEncryptedPart,
                ulEncryptedPartLenPar);
        pulEncryptedPartLen[0] = ulEncryptedPartLenPar[0];
        return tempPar;
    }

    /**
     * Closes a multi-part digest built with c_DigestUpdate and c_DigestKey; pulDigestLen[0]
     * follows the same capacity-in, length-out rule as c_Digest.
     */
    public static final long c_DigestFinal(long passthrAddr, long session, JNI.Pointer pDigest, long[] pulDigestLen) {
        long[] ulDigestLenPar = new long[] { pulDigestLen[0] };
        long tempPar = JNI.c_DigestFinal(
                passthrAddr,
                session,
                pDigest,
                ulDigestLenPar);
        pulDigestLen[0] = ulDigestLenPar[0];
        return tempPar;
    }

    /**
     * Starts a digest; since no key is involved, it takes only the mechanism, unlike the encrypt,
     * decrypt, sign and verify Init wrappers.
     */
    public static final long c_DigestInit(long passthrAddr, long session, JNI.Pointer mechanism) {
        return JNI.c_DigestInit(
                passthrAddr,
                session,
                mechanism);
    }

    /**
     * Adds a secret key's value to the running digest by handle rather than by bytes; the call
     * must sit between c_DigestInit and c_DigestFinal.
     */
    public static final long c_DigestKey(long passthrAddr, long session, long hKey) {
        return JNI.c_DigestKey(
                passthrAddr,
                session,
                hKey);
    }

    /**
     * Supplies ulPartLen bytes at pPart to the running digest; there is no output, so only the
     * status code comes back.
     */
    public static final long c_DigestUpdate(long passthrAddr, long session, JNI.Pointer pPart, long ulPartLen) {
        return JNI.c_DigestUpdate(
                passthrAddr,
                session,
                pPart,
                ulPartLen);
    }

    /**
     * Single-part encryption after c_EncryptInit; pulEncryptedDataLen[0] is the capacity of
     * pEncryptedData on entry and the ciphertext length on return, with the same size-and-retry
     * pattern as c_Decrypt.
     */
    public static final long c_Encrypt(long passthrAddr, long session, JNI.Pointer pData, long ulDataLen, JNI.Pointer pEncryptedData, long[] pulEncryptedDataLen) {
        long[] ulEncryptedDataLenPar = new long[] { pulEncryptedDataLen[0] };
        long tempPar = JNI.c_Encrypt(
                passthrAddr,
                session,
                pData,
                ulDataLen,
                pEncryptedData,
                ulEncryptedDataLenPar);
        pulEncryptedDataLen[0] = ulEncryptedDataLenPar[0];
        return tempPar;
    }

    /**
     * Ends a multi-part encryption; padding mechanisms may emit their last block here, so
     * pLastEncryptedPart needs room for it and pulLastEncryptedPartLen[0] reports what was
     * written.
     */
    public static final long c_EncryptFinal(long passthrAddr, long session, JNI.Pointer pLastEncryptedPart, long[] pulLastEncryptedPartLen) {
        long[] ulLastEncryptedPartLenPar = new long[] { pulLastEncryptedPartLen[0] };
        long tempPar = JNI.c_EncryptFinal(
                passthrAddr,
                session,
                pLastEncryptedPart,
                ulLastEncryptedPartLenPar);
        pulLastEncryptedPartLen[0] = ulLastEncryptedPartLenPar[0];
        return tempPar;
    }

    /**
     * Begins encryption with the given mechanism and key; it must come before c_Encrypt,
     * c_EncryptUpdate or c_EncryptFinal in the same session.
     */
    public static final long c_EncryptInit(long passthrAddr, long session, JNI.Pointer mechanism, long hKey) {
        return JNI.c_EncryptInit(
                passthrAddr,
                session,
                mechanism,
                hKey);
    }

    /**
     * One step of a multi-part encryption; output length comes back through pulEncryptedPartLen[0]
     * and can be smaller than ulPartLen when the mechanism holds back a partial block.
     */
    public static final long c_EncryptUpdate(long passthrAddr, long session, JNI.Pointer pPart, long ulPartLen, JNI.Pointer pEncryptedPart, long[] pulEncryptedPartLen) {
        long[] ulEncryptedPartLenPar = new long[] { pulEncryptedPartLen[0] };
        long tempPar = JNI.c_EncryptUpdate(
                passthrAddr,
                session,
                pPart,
                ulPartLen,
                pEncryptedPart,
                ulEncryptedPartLenPar);
        pulEncryptedPartLen[0] = ulEncryptedPartLenPar[0];
        return tempPar;
    }

    /**
     * Ends use of the library in Cryptoki; reserved is passed through as given, and the standard
     * expects it to be zero.
     */
    public static final long c_Finalize(long passthrAddr, long reserved) {
        return JNI.c_Finalize(
                passthrAddr,
                reserved);
    }

    /**
     * Writes up to ulMaxObjectCount handles into the native buffer phObject; pulObjectCount[0]
     * reports how many were written, and 0 means the search has no more results. It must sit
     * between c_FindObjectsInit and c_FindObjectsFinal.
     */
    public static final long c_FindObjects(long passthrAddr, long session, JNI.Pointer phObject, long ulMaxObjectCount, long[] pulObjectCount) {
        long[] ulObjectCountPar = new long[] { pulObjectCount[0] };
        long tempPar = JNI.c_FindObjects(
                passthrAddr,
                session,
                phObject,
                ulMaxObjectCount,
                ulObjectCountPar);
        pulObjectCount[0] = ulObjectCountPar[0];
        return tempPar;
    }

    /**
     * Ends the search so the session can start a new c_FindObjectsInit; until then another search
     * in the session gives CKR_OPERATION_ACTIVE (144).
     */
    public static final long c_FindObjectsFinal(long passthrAddr, long session) {
        return JNI.c_FindObjectsFinal(
                passthrAddr,
                session);
    }

    /**
     * Sets a search template of ulCount attributes; in Cryptoki a count of 0 matches every object
     * the session can see.
     */
    public static final long c_FindObjectsInit(long passthrAddr, long session, JNI.Pointer pTemplate, long ulCount) {
        return JNI.c_FindObjectsInit(
                passthrAddr,
                session,
                pTemplate,
                ulCount);
    }

    /**
     * Generates a secret key with the mechanism and ulCount template attributes; hKey must have at
     * least one element and receives the new handle.
     */
    public static final long c_GenerateKey(long passthrAddr, long session, JNI.Pointer mechanism, JNI.Pointer pTemplate, long ulCount, long[] hKey) {
        long[] hKeyPar = new long[] { hKey[0] };
        long tempPar = JNI.c_GenerateKey(
                passthrAddr,
                session,
                mechanism,
                pTemplate,
                ulCount,
                hKeyPar);
        hKey[0] = hKeyPar[0];
        return tempPar;
    }

    /**
     * phPublicKey and phPrivateKey each need at least one element; each gets its own private
     * array, and both handles are copied back after the call, public first, then private.
     */
    public static final long c_GenerateKeyPair(long passthrAddr, long hSession, JNI.Pointer pMechanism, JNI.Pointer pPublicKeyTemplate, long ulPublicKeyAttributeCount, JNI.Pointer pPrivateKeyTemplate, long ulPrivateKeyAttributeCount, long[] phPublicKey, long[] phPrivateKey) {
        // Two separate seeds, so the native side writes the two handles into different arrays and
        // one can never overwrite the other.
        long[] phPublicKeyPar = new long[] { phPublicKey[0] };
        long[] phPrivateKeyPar = new long[] { phPrivateKey[0] };
        long tempPar = JNI.c_GenerateKeyPair(
                passthrAddr,
                hSession,
                pMechanism,
                pPublicKeyTemplate,
                ulPublicKeyAttributeCount,
                pPrivateKeyTemplate,
                ulPrivateKeyAttributeCount,
                phPublicKeyPar,
                phPrivateKeyPar);
        // Both copy-backs run on any status code, so after a failure each slot holds its seeded
        // value unless the native side wrote to it.
        phPublicKey[0] = phPublicKeyPar[0];
        phPrivateKey[0] = phPrivateKeyPar[0];
        return tempPar;
    }

    /**
     * Fills ulRandomLen bytes at pRandomData; nothing comes back through a Java array, so the
     * bytes must be read from that native buffer.
     */
    public static final long c_GenerateRandom(long passthrAddr, long session, JNI.Pointer pRandomData, long ulRandomLen) {
        return JNI.c_GenerateRandom(
                passthrAddr,
                session,
                pRandomData,
                ulRandomLen);
    }

    /**
     * Results land in the native template at pTemplate, not in a Java out-parameter. In Cryptoki
     * an entry with a null value pointer asks only for its length, a common first pass before
     * allocating the value buffers.
     */
    public static final long c_GetAttributeValue(long passthrAddr, long session, long object, JNI.Pointer pTemplate, long ulCount) {
        return JNI.c_GetAttributeValue(
                passthrAddr,
                session,
                object,
                pTemplate,
                ulCount);
    }

    /**
     * Legacy status query for parallel functions, forwarded as is; tokens commonly answer
     * CKR_FUNCTION_NOT_PARALLEL (81).
     */
    public static final long c_GetFunctionStatus(long passthrAddr, long session) {
        return JNI.c_GetFunctionStatus(
                passthrAddr,
                session);
    }

    /**
     * Fills the general library information structure at pInfo; pInfo must point to a native
     * buffer large enough for that structure.
     */
    public static final long c_GetInfo(long passthrAddr, JNI.Pointer pInfo) {
        return JNI.c_GetInfo(
                passthrAddr,
                pInfo);
    }

    /**
     * Writes the details of mechanism type for slotID into pInfo; an unknown mechanism gives
     * CKR_MECHANISM_INVALID (112).
     */
    public static final long c_GetMechanismInfo(long passthrAddr, long slotID, long type, JNI.Pointer pInfo) {
        return JNI.c_GetMechanismInfo(
                passthrAddr,
                slotID,
                type,
                pInfo);
    }

    /**
     * With a null pMechanismList, Cryptoki writes only the count into pulCount[0]; a second call
     * with a buffer of that many entries gets the list itself.
     */
    public static final long c_GetMechanismList(long passthrAddr, long slotID, JNI.Pointer pMechanismList, long[] pulCount) {
        long[] ulCountPar = new long[] { pulCount[0] };
        long tempPar = JNI.c_GetMechanismList(
                passthrAddr,
                slotID,
                pMechanismList,
                ulCountPar);
        // The copy-back makes the count from the sizing pass visible to the caller, which is what
        // the second pass needs to allocate its buffer.
        pulCount[0] = ulCountPar[0];
        return tempPar;
    }

    /**
     * pulSize[0] receives the object's size in bytes as the token reports it; the seed value in
     * the caller's slot 0 is ignored by Cryptoki.
     */
    public static final long c_GetObjectSize(long passthrAddr, long session, long object, long[] pulSize) {
        long[] ulSizePar = new long[] { pulSize[0] };
        long tempPar = JNI.c_GetObjectSize(
                passthrAddr,
                session,
                object,
                ulSizePar);
        pulSize[0] = ulSizePar[0];
        return tempPar;
    }

    /**
     * Saves the session's running operation into pOperationState for later use with
     * c_SetOperationState; pulOperationStateLen[0] follows the capacity-in, length-out rule.
     */
    public static final long c_GetOperationState(long passthrAddr, long session, JNI.Pointer pOperationState, long[] pulOperationStateLen) {
        long[] ulOperationStateLenPar = new long[] { pulOperationStateLen[0] };
        long tempPar = JNI.c_GetOperationState(
                passthrAddr,
                session,
                pOperationState,
                ulOperationStateLenPar);
        pulOperationStateLen[0] = ulOperationStateLenPar[0];
        return tempPar;
    }

    /**
     * Writes the session's state and flags into pInfo; the state value lines up with the st
     * constants declared above.
     */
    public static final long c_GetSessionInfo(long passthrAddr, long session, JNI.Pointer pInfo) {
        return JNI.c_GetSessionInfo(
                passthrAddr,
                session,
                pInfo);
    }

    /**
     * Writes the slot description for slotID into pInfo; the text fields of that structure are
     * fixed-width and space-padded in Cryptoki.
     */
    public static final long c_GetSlotInfo(long passthrAddr, long slotID, JNI.Pointer pInfo) {
        return JNI.c_GetSlotInfo(
                passthrAddr,
                slotID,
                pInfo);
    }

    /**
     * tokenPresent set to true limits the list to slots that hold a token; pulCount[0] works as in
     * c_GetMechanismList, and the count can change between the sizing call and the listing call if
     * tokens come or go.
     */
    public static final long c_GetSlotList(long passthrAddr, boolean tokenPresent, JNI.Pointer pSlotList, long[] pulCount) {
        long[] pulCountPar = new long[]{pulCount[0]};
        long tempPar = JNI.c_GetSlotList(
                passthrAddr,
                tokenPresent,
                pSlotList,
                pulCountPar);
        // The count is copied back on any status code, so a CKR_BUFFER_TOO_SMALL (336) answer
        // still gives the caller the size now needed.
        pulCount[0] = pulCountPar[0];
        return tempPar;
    }

    /**
     * Token information text fields are fixed-width and padded with spaces in Cryptoki;
     * getPKCS11String trims that kind of padding.
     */
    public static final long c_GetTokenInfo(long passthrAddr, long slotID, JNI.Pointer pInfo) {
        return JNI.c_GetTokenInfo(
                passthrAddr,
                slotID,
                pInfo);
    }

    /**
     * Sets the normal user's PIN; in Cryptoki this is only allowed from a session logged in as the
     * security officer.
     */
    public static final long c_InitPIN(long passthrAddr, long session, JNI.Pointer pPin, long ulPinLen) {
        return JNI.c_InitPIN(
                passthrAddr,
                session,
                pPin,
                ulPinLen);
    }

    /**
     * pPin is the security officer PIN of ulPinLen bytes and pLabel points to the token label; in
     * Cryptoki this erases the token's objects.
     */
    public static final long c_InitToken(long passthrAddr, long slotID, JNI.Pointer pPin, long ulPinLen, JNI.Pointer pLabel) {
        return JNI.c_InitToken(
                passthrAddr,
                slotID,
                pPin,
                ulPinLen,
                pLabel);
    }

    /**
     * Takes the init-args structure object rather than a JNI.Pointer, unlike the other pointer
     * arguments in this class.
     */
    public static final long c_Initialize(long passthrAddr, JNI.CK_C_INITIALIZE_ARGS pInitArgs) {
        return JNI.c_Initialize(
                passthrAddr,
                pInitArgs);
    }

    /**
     * userType takes utSecurityOfficer (0) or utUser (1); logging in again to an already logged-in
     * token gives CKR_USER_ALREADY_LOGGED_IN (256).
     */
    public static final long c_Login(long passthrAddr, long session, long userType, JNI.Pointer pPin, long ulPinLen) {
        return JNI.c_Login(
                passthrAddr,
                session,
                userType,
                pPin,
                ulPinLen);
    }

    /**
     * Logs out the user of this session; in Cryptoki the login state is shared by all sessions of
     * the application on the token.
     */
    public static final long c_Logout(long passthrAddr, long session) {
        return JNI.c_Logout(
                passthrAddr,
                session);
    }

    /**
     * flags choose the session kind and phSession[0] receives the new handle. Notify receives
     * event callbacks, such as PKCS11NotifyCallbackEvent, and pApplication is handed back to it as
     * its third argument.
     */
    public static final long c_OpenSession(long passthrAddr, long slotID, long flags, Object pApplication, JNI.PKCS11NotifyProc Notify, long[] phSession) {
        long[] phSessionPar = new long[] { phSession[0] };
        long tempPar = JNI.c_OpenSession(
                passthrAddr,
                slotID,
                flags,
                pApplication,
                Notify,
                phSessionPar);
        // The session handle is copied back whatever the status, so callers must check the return
        // code before trusting phSession[0].
        phSession[0] = phSessionPar[0];
        return tempPar;
    }

    /**
     * Mixes ulSeedLen bytes into the token's generator; tokens that do not accept seeding answer
     * CKR_RANDOM_SEED_NOT_SUPPORTED (288).
     */
    public static final long c_SeedRandom(long passthrAddr, long session, JNI.Pointer pSeed, long ulSeedLen) {
        return JNI.c_SeedRandom(
                passthrAddr,
                session,
                pSeed,
                ulSeedLen);
    }

    /**
     * Writes template values onto an existing object; an attribute that cannot be changed answers
     * CKR_ATTRIBUTE_READ_ONLY (16).
     */
    public static final long c_SetAttributeValue(long passthrAddr, long session, long object, JNI.Pointer pTemplate, long ulCount) {
        return JNI.c_SetAttributeValue(
                passthrAddr,
                session,
                object,
                pTemplate,
                ulCount);
    }

    /**
     * Restores a state saved by c_GetOperationState; hEncryptionKey and hAuthenticationKey supply
     * keys that the saved state does not carry, or 0 when none is needed.
     */
    public static final long c_SetOperationState(long passthrAddr, long session, JNI.Pointer pOperationState, long ulOperationStateLen, long hEncryptionKey, long hAuthenticationKey) {
        return JNI.c_SetOperationState(
                passthrAddr,
                session,
                pOperationState,
                ulOperationStateLen,
                hEncryptionKey,
                hAuthenticationKey);
    }

    /**
     * Changes the PIN of the user logged in to this session; the old and new PINs each come with
     * their own length.
     */
    public static final long c_SetPIN(long passthrAddr, long session, JNI.Pointer pOldPin, long ulOldPinLen, JNI.Pointer pNewPin, long ulNewPinLen) {
        return JNI.c_SetPIN(
                passthrAddr,
                session,
                pOldPin,
                ulOldPinLen,
                pNewPin,
                ulNewPinLen);
    }

    /**
     * Single-part signing after c_SignInit; pulSignatureLen[0] is the capacity of pSignature on
     * entry and the signature length on return, for example 256 bytes for a 2048-bit RSA key.
     */
    public static final long c_Sign(long passthrAddr, long session, JNI.Pointer pData, long ulDataLen, JNI.Pointer pSignature, long[] pulSignatureLen) {
        long[] ulSignatureLenPar = new long[] { pulSignatureLen[0] };
        long tempPar = JNI.c_Sign(
                passthrAddr,
                session,
                pData,
                ulDataLen,
                pSignature,
                ulSignatureLenPar);
        pulSignatureLen[0] = ulSignatureLenPar[0];
        return tempPar;
    }

    /**
     * Feeds pPart both to the running signature and to the running encryption; the encrypted
     * output and its length come back through pEncryptedPart and pulEncryptedPartLen[0].
     */
    public static final long c_SignEncryptUpdate(long passthrAddr, long session, JNI.Pointer pPart, long ulPartLen, JNI.Pointer pEncryptedPart, long[] pulEncryptedPartLen) {
        long[] ulEncryptedPartLenPar = new long[] { pulEncryptedPartLen[0] };
        long tempPar = JNI.c_SignEncryptUpdate(
                passthrAddr,
                session,
                pPart,
                ulPartLen,
                pEncryptedPart,
                ulEncryptedPartLenPar);
        pulEncryptedPartLen[0] = ulEncryptedPartLenPar[0];
        return tempPar;
    }

    /**
     * Ends a multi-part signature built with c_SignUpdate; the signature length follows the same
     * in/out rule as c_Sign.
     */
    public static final long c_SignFinal(long passthrAddr, long session, JNI.Pointer pSignature, long[] pulSignatureLen) {
        long[] ulSignatureLenPar = new long[] { pulSignatureLen[0] };
        long tempPar = JNI.c_SignFinal(
                passthrAddr,
                session,
                pSignature,
                ulSignatureLenPar);
        pulSignatureLen[0] = ulSignatureLenPar[0];
        return tempPar;
    }

    /**
     * Begins signing with the given mechanism and key; it must precede c_Sign, c_SignUpdate or
     * c_SignFinal in the session.
     */
    public static final long c_SignInit(long passthrAddr, long session, JNI.Pointer mechanism, long hKey) {
        return JNI.c_SignInit(
                passthrAddr,
                session,
                mechanism,
                hKey);
    }

    /**
     * Produces a signature from which the data can be recovered; it must follow c_SignRecoverInit,
     * not c_SignInit.
     */
    public static final long c_SignRecover(long passthrAddr, long session, JNI.Pointer pData, long ulDataLen, JNI.Pointer pSignature, long[] pulSignatureLen) {
        long[] ulSignatureLenPar = new long[] { pulSignatureLen[0] };
        long tempPar = JNI.c_SignRecover(
                passthrAddr,
                session,
                pData,
                ulDataLen,
                pSignature,
                ulSignatureLenPar);
        pulSignatureLen[0] = ulSignatureLenPar[0];
        return tempPar;
    }

    /**
     * Starts a sign-with-recovery operation, the pair of c_VerifyRecoverInit on the verifying
     * side.
     */
    public static final long c_SignRecoverInit(long passthrAddr, long session, JNI.Pointer mechanism, long hKey) {
        return JNI.c_SignRecoverInit(
                passthrAddr,
                session,
                mechanism,
                hKey);
    }

    /**
     * Adds ulPartLen bytes to the running signature; there is no output until c_SignFinal.
     */
    public static final long c_SignUpdate(long passthrAddr, long session, JNI.Pointer pPart, long ulPartLen) {
        return JNI.c_SignUpdate(
                passthrAddr,
                session,
                pPart,
                ulPartLen);
    }

    /**
     * Decrypts the wrapped bytes with hUnwrappingKey and creates a key from them and the template;
     * hKey[0] receives the new key's handle.
     */
    public static final long c_UnwrapKey(long passthrAddr, long session, JNI.Pointer mechanism, long hUnwrappingKey, JNI.Pointer pWrappedKey, long ulWrappedKeyLen, JNI.Pointer pTemplate, long ulAttributeCount, long[] hKey) {
        long[] hKeyPar = new long[] { hKey[0] };
        long tempPar = JNI.c_UnwrapKey(
                passthrAddr,
                session,
                mechanism,
                hUnwrappingKey,
                pWrappedKey,
                ulWrappedKeyLen,
                pTemplate,
                ulAttributeCount,
                hKeyPar);
        hKey[0] = hKeyPar[0];
        return tempPar;
    }

    /**
     * There is no output buffer: the verdict is the status code itself, 0 for a valid signature
     * and CKR_SIGNATURE_INVALID (192) or CKR_SIGNATURE_LEN_RANGE (193) otherwise.
     */
    public static final long c_Verify(long passthrAddr, long session, JNI.Pointer pData, long ulDataLen, JNI.Pointer pSignature, long ulSignatureLen) {
        return JNI.c_Verify(
                passthrAddr,
                session,
                pData,
                ulDataLen,
                pSignature,
                ulSignatureLen);
    }

    /**
     * Ends a multi-part verification; as with c_Verify, the result is the status code alone.
     */
    public static final long c_VerifyFinal(long passthrAddr, long session, JNI.Pointer pSignature, long ulSignatureLen) {
        return JNI.c_VerifyFinal(
                passthrAddr,
                session,
                pSignature,
                ulSignatureLen);
    }

    /**
     * Begins verification with the given mechanism and public key; it must precede c_Verify,
     * c_VerifyUpdate or c_VerifyFinal.
     */
    public static final long c_VerifyInit(long passthrAddr, long session, JNI.Pointer mechanism, long hKey) {
        return JNI.c_VerifyInit(
                passthrAddr,
                session,
                mechanism,
                hKey);
    }

    /**
     * Recovers the signed data from pSignature into pData; pulDataLen[0] is in/out, so a sizing
     * call may be needed first.
     */
    public static final long c_VerifyRecover(long passthrAddr, long session, JNI.Pointer pSignature, long ulSignatureLen, JNI.Pointer pData, long[] pulDataLen) {
        long[] ulDataLenPar = new long[] { pulDataLen[0] };
        long tempPar = JNI.c_VerifyRecover(
                passthrAddr,
                session,
                pSignature,
                ulSignatureLen,
                pData,
                ulDataLenPar);
        pulDataLen[0] = ulDataLenPar[0];
        return tempPar;
    }

    /**
     * Starts verification with data recovery, the counterpart of c_SignRecoverInit.
     */
    public static final long c_VerifyRecoverInit(long passthrAddr, long session, JNI.Pointer mechanism, long hKey) {
        return JNI.c_VerifyRecoverInit(
                passthrAddr,
                session,
                mechanism,
                hKey);
    }

    /**
     * Adds ulPartLen bytes to the running verification; nothing is checked until c_VerifyFinal.
     */
    public static final long c_VerifyUpdate(long passthrAddr, long session, JNI.Pointer pPart, long ulPartLen) {
        return JNI.c_VerifyUpdate(
                passthrAddr,
                session,
                pPart,
                ulPartLen);
    }

    /**
     * pSlot[0] receives the slot where an event happened. flags can ask the call not to block, in
     * which case Cryptoki answers CKR_NO_EVENT (8) when nothing is pending; the last argument is
     * passed through as given.
     */
    public static final long c_WaitForSlotEvent(long passthrAddr, long flags, long[] pSlot, long pRserved) {
        long[] pSlotPar = new long[] { pSlot[0] };
        long tempPar = JNI.c_WaitForSlotEvent(
                passthrAddr,
                flags,
                pSlotPar,
                pRserved);
        // The slot is copied back on any status, so after CKR_NO_EVENT pSlot[0] keeps whatever the
        // private array held.
        pSlot[0] = pSlotPar[0];
        return tempPar;
    }

    /**
     * Encrypts key hKey with hWrappingKey into pWrappedKey; pulWrappedKeyLen[0] follows the in/out
     * length rule, so a sizing call comes first when the wrapped length is unknown.
     */
    public static final long c_WrapKey(long passthrAddr, long session, JNI.Pointer mechanism, long hWrappingKey, long hKey, JNI.Pointer pWrappedKey, long[] pulWrappedKeyLen) {
        long[] ulWrappedKeyLenPar = new long[] { pulWrappedKeyLen[0] };
        long tempPar = JNI.c_WrapKey(
                passthrAddr,
                session,
                mechanism,
                hWrappingKey,
                hKey,
                pWrappedKey,
                ulWrappedKeyLenPar);
        pulWrappedKeyLen[0] = ulWrappedKeyLenPar[0];
        return tempPar;
    }

    /**
     * Reads driver error details from an ASN.1 buffer: one outer element that is a SEQUENCE, read
     * as a relative distinguished name whose values are fetched by the three error identifiers.
     * Each of the three output arrays needs at least one element, and slot 0 receives the text.
     */
    public static final boolean decodeErrorInfo(byte[] buffer, int offset, int len, String[] errorMethod, String[] errorString, String[] errorClass) {
        // Outputs are cleared first, so on a false return, or if a later step throws, the caller
        // sees empty strings rather than values from an earlier call.
        errorMethod[0] = "";
        errorString[0] = "";
        errorClass[0] = "";
        TElASN1ConstrainedTag sequence = TElASN1ConstrainedTag.createInstance();
        try {
            // Accepts only a buffer that parses, holds exactly one top-level element, and whose
            // element is a constructed SEQUENCE (0x30); anything else returns false with empty
            // outputs, and the finally block still frees sequence on that early return.
            if (!(sequence.loadFromBuffer(buffer, offset, len) && sequence.getCount() == 1 && sequence.getField(0).checkType((byte)0x30, true)))
                return false;

            // Created only after the shape check, so a rejected buffer never allocates this
            // object.
            TElRelativeDistinguishedName dn = new TElRelativeDistinguishedName();
            try {
                dn.loadFromTag((TElASN1ConstrainedTag)sequence.getField(0), false);
                // Each lookup uses one of the constants filled while the class loaded, and the
                // found value is decoded from UTF-8.
                errorMethod[0] = SBStrUtils.utf8ToStr(dn.getFirstValueByOID(TByteArrayConst.assign_2(SB_OID_PKCS11_LASTERRORMTD)));
                errorString[0] = SBStrUtils.utf8ToStr(dn.getFirstValueByOID(TByteArrayConst.assign_2(SB_OID_PKCS11_LASTERRORSTR)));
                errorClass[0] = SBStrUtils.utf8ToStr(dn.getFirstValueByOID(TByteArrayConst.assign_2(SB_OID_PKCS11_LASTERRORCLASS)));
            } finally {
                // freeAndNil takes a one-element array so it can change the slot; reading the slot
                // back puts whatever freeAndNil left there into the local.
                Object[] tmp = new Object[] {dn };
                SBUtils.freeAndNil(tmp);
                dn = (TElRelativeDistinguishedName) tmp[0];
            }
        } finally {
            Object[] tmp = new Object[] {sequence };
            SBUtils.freeAndNil(tmp);
            sequence = (TElASN1ConstrainedTag) tmp[0];
        }

        // True means only that the outer structure was accepted and read; the three strings hold
        // whatever the lookups produced.
        return true;
    }

    /**
     * Maps a Cryptoki return code to its CKR_ name through a chain of equality tests. A code with
     * no match falls through to "#" plus its decimal value, so 4 gives "#4" and 337 gives "#337",
     * since neither appears in the chain.
     */
    public static final String getPKCS11ErrorNameByCode(long errCode) {
        // Negative codes skip every test and go straight to the "#" form below.
        if (errCode >= 0L) {
            if (errCode == 0L)
                return "CKR_OK";
            else
                if (errCode == 1L)
                    return "CKR_CANCEL";
                else
                    if (errCode == 2L)
                        return "CKR_HOST_MEMORY";
                    else
                        if (errCode == 3L)
                            return "CKR_SLOT_ID_INVALID";
                        else
                            if (errCode == 5L)
                                return "CKR_GENERAL_ERROR";
                            else
                                if (errCode == 6L)
                                    return "CKR_FUNCTION_FAILED";
                                else
                                    if (errCode == 7L)
                                        return "CKR_ARGUMENTS_BAD";
                                    else
                                        if (errCode == 8L)
                                            return "CKR_NO_EVENT";
                                        else
                                            if (errCode == 9L)
                                                return "CKR_NEED_TO_CREATE_THREADS";
                                            else
                                                if (errCode == 10L)
                                                    return "CKR_CANT_LOCK";
                                                else
                                                    if (errCode == 16L)
                                                        return "CKR_ATTRIBUTE_READ_ONLY";
                                                    else
                                                        if (errCode == 17L)
                                                            return "CKR_ATTRIBUTE_SENSITIVE";
                                                        else
                                                            if (errCode == 18L)
                                                                return "CKR_ATTRIBUTE_TYPE_INVALID";
                                                            else
                                                                if (errCode == 19L)
                                                                    return "CKR_ATTRIBUTE_VALUE_INVALID";
                                                                else
                                                                    if (errCode == 32L)
                                                                        return "CKR_DATA_INVALID";
                                                                    else
                                                                        if (errCode == 33L)
                                                                            return "CKR_DATA_LEN_RANGE";
                                                                        else
                                                                            if (errCode == 48L)
                                                                                return "CKR_DEVICE_ERROR";
                                                                            else
                                                                                if (errCode == 49L)
                                                                                    return "CKR_DEVICE_MEMORY";
                                                                                else
                                                                                    if (errCode == 50L)
                                                                                        return "CKR_DEVICE_REMOVED";
                                                                                    else
                                                                                        if (errCode == 64L)
                                                                                            return "CKR_ENCRYPTED_DATA_INVALID";
                                                                                        else
                                                                                            if (errCode == 65L)
                                                                                                return "CKR_ENCRYPTED_DATA_LEN_RANGE";
                                                                                            else
                                                                                                if (errCode == 80L)
                                                                                                    return "CKR_FUNCTION_CANCELED";
                                                                                                else
                                                                                                    if (errCode == 81L)
                                                                                                        return "CKR_FUNCTION_NOT_PARALLEL";
                                                                                                    else
                                                                                                        if (errCode == 84L)
                                                                                                            return "CKR_FUNCTION_NOT_SUPPORTED";
                                                                                                        else
                                                                                                            if (errCode == 96L)
                                                                                                                return "CKR_KEY_HANDLE_INVALID";
                                                                                                            else
                                                                                                                if (errCode == 98L)
                                                                                                                    return "CKR_KEY_SIZE_RANGE";
                                                                                                                else
                                                                                                                    if (errCode == 99L)
                                                                                                                        return "CKR_KEY_TYPE_INCONSISTENT";
                                                                                                                    else
                                                                                                                        if (errCode == 100L)
                                                                                                                            return "CKR_KEY_NOT_NEEDED";
                                                                                                                        else
                                                                                                                            if (errCode == 101L)
                                                                                                                                return "CKR_KEY_CHANGED";
                                                                                                                            else
                                                                                                                                if (errCode == 102L)
                                                                                                                                    return "CKR_KEY_NEEDED";
                                                                                                                                else
                                                                                                                                    if (errCode == 103L)
                                                                                                                                        return "CKR_KEY_INDIGESTIBLE";
                                                                                                                                    else
                                                                                                                                        if (errCode == 104L)
                                                                                                                                            return "CKR_KEY_FUNCTION_NOT_PERMITTED";
                                                                                                                                        else
                                                                                                                                            if (errCode == 105L)
                                                                                                                                                return "CKR_KEY_NOT_WRAPPABLE";
                                                                                                                                            else
                                                                                                                                                if (errCode == 106L)
                                                                                                                                                    return "CKR_KEY_UNEXTRACTABLE";
                                                                                                                                                else
                                                                                                                                                    if (errCode == 112L)
                                                                                                                                                        return "CKR_MECHANISM_INVALID";
                                                                                                                                                    else
                                                                                                                                                        if (errCode == 113L)
                                                                                                                                                            return "CKR_MECHANISM_PARAM_INVALID";
                                                                                                                                                        else
                                                                                                                                                            if (errCode == 130L)
                                                                                                                                                                return "CKR_OBJECT_HANDLE_INVALID";
                                                                                                                                                            else
                                                                                                                                                                if (errCode == 144L)
                                                                                                                                                                    return "CKR_OPERATION_ACTIVE";
                                                                                                                                                                else
                                                                                                                                                                    if (errCode == 145L)
                                                                                                                                                                        return "CKR_OPERATION_NOT_INITIALIZED";
                                                                                                                                                                    else
                                                                                                                                                                        if (errCode == 160L)
                                                                                                                                                                            return "CKR_PIN_INCORRECT";
                                                                                                                                                                        else
                                                                                                                                                                            if (errCode == 161L)
                                                                                                                                                                                return "CKR_PIN_INVALID";
                                                                                                                                                                            else
                                                                                                                                                                                if (errCode == 162L)
                                                                                                                                                                                    return "CKR_PIN_LEN_RANGE";
                                                                                                                                                                                else
                                                                                                                                                                                    if (errCode == 163L)
                                                                                                                                                                                        return "CKR_PIN_EXPIRED";
                                                                                                                                                                                    else
                                                                                                                                                                                        if (errCode == 164L)
                                                                                                                                                                                            return "CKR_PIN_LOCKED";
                                                                                                                                                                                        else
                                                                                                                                                                                            if (errCode == 176L)
                                                                                                                                                                                                return "CKR_SESSION_CLOSED";
                                                                                                                                                                                            else
                                                                                                                                                                                                if (errCode == 177L)
                                                                                                                                                                                                    return "CKR_SESSION_COUNT";
                                                                                                                                                                                                else
                                                                                                                                                                                                    if (errCode == 179L)
                                                                                                                                                                                                        return "CKR_SESSION_HANDLE_INVALID";
                                                                                                                                                                                                    else
                                                                                                                                                                                                        if (errCode == 180L)
                                                                                                                                                                                                            return "CKR_SESSION_PARALLEL_NOT_SUPPORTED";
                                                                                                                                                                                                        else
                                                                                                                                                                                                            if (errCode == 181L)
                                                                                                                                                                                                                return "CKR_SESSION_READ_ONLY";
                                                                                                                                                                                                            else
                                                                                                                                                                                                                if (errCode == 182L)
                                                                                                                                                                                                                    return "CKR_SESSION_EXISTS";
                                                                                                                                                                                                                else
                                                                                                                                                                                                                    if (errCode == 183L)
                                                                                                                                                                                                                        return "CKR_SESSION_READ_ONLY_EXISTS";
                                                                                                                                                                                                                    else
                                                                                                                                                                                                                        if (errCode == 184L)
                                                                                                                                                                                                                            return "CKR_SESSION_READ_WRITE_SO_EXISTS";
                                                                                                                                                                                                                        else
                                                                                                                                                                                                                            if (errCode == 192L)
                                                                                                                                                                                                                                return "CKR_SIGNATURE_INVALID";
                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                if (errCode == 193L)
                                                                                                                                                                                                                                    return "CKR_SIGNATURE_LEN_RANGE";
                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                    if (errCode == 208L)
                                                                                                                                                                                                                                        return "CKR_TEMPLATE_INCOMPLETE";
                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                        if (errCode == 209L)
                                                                                                                                                                                                                                            return "CKR_TEMPLATE_INCONSISTENT";
                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                            if (errCode == 224L)
                                                                                                                                                                                                                                                return "CKR_TOKEN_NOT_PRESENT";
                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                if (errCode == 225L)
                                                                                                                                                                                                                                                    return "CKR_TOKEN_NOT_RECOGNIZED";
                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                    if (errCode == 226L)
                                                                                                                                                                                                                                                        return "CKR_TOKEN_WRITE_PROTECTED";
                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                        if (errCode == 240L)
                                                                                                                                                                                                                                                            return "CKR_UNWRAPPING_KEY_HANDLE_INVALID";
                                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                                            if (errCode == 241L)
                                                                                                                                                                                                                                                                return "CKR_UNWRAPPING_KEY_SIZE_RANGE";
                                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                                if (errCode == 242L)
                                                                                                                                                                                                                                                                    return "CKR_UNWRAPPING_KEY_TYPE_INCONSISTENT";
                                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                                    if (errCode == 256L)
                                                                                                                                                                                                                                                                        return "CKR_USER_ALREADY_LOGGED_IN";
                                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                                        if (errCode == 257L)
                                                                                                                                                                                                                                                                            return "CKR_USER_NOT_LOGGED_IN";
                                                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                                                            if (errCode == 258L)
                                                                                                                                                                                                                                                                                return "CKR_USER_PIN_NOT_INITIALIZED";
                                                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                                                if (errCode == 259L)
                                                                                                                                                                                                                                                                                    return "CKR_USER_TYPE_INVALID";
                                                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                                                    if (errCode == 260L)
                                                                                                                                                                                                                                                                                        return "CKR_USER_ANOTHER_ALREADY_LOGGED_IN";
                                                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                                                        if (errCode == 261L)
                                                                                                                                                                                                                                                                                            return "CKR_USER_TOO_MANY_TYPES";
                                                                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                                                                            if (errCode == 272L)
                                                                                                                                                                                                                                                                                                return "CKR_WRAPPED_KEY_INVALID";
                                                                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                                                                if (errCode == 274L)
                                                                                                                                                                                                                                                                                                    return "CKR_WRAPPED_KEY_LEN_RANGE";
                                                                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                                                                    if (errCode == 275L)
                                                                                                                                                                                                                                                                                                        return "CKR_WRAPPING_KEY_HANDLE_INVALID";
                                                                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                                                                        if (errCode == 276L)
                                                                                                                                                                                                                                                                                                            return "CKR_WRAPPING_KEY_SIZE_RANGE";
                                                                                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                                                                                            if (errCode == 277L)
                                                                                                                                                                                                                                                                                                                return "CKR_WRAPPING_KEY_TYPE_INCONSISTENT";
                                                                                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                                                                                if (errCode == 288L)
                                                                                                                                                                                                                                                                                                                    return "CKR_RANDOM_SEED_NOT_SUPPORTED";
                                                                                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                                                                                    if (errCode == 289L)
                                                                                                                                                                                                                                                                                                                        return "CKR_RANDOM_NO_RNG";
                                                                                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                                                                                        if (errCode == 336L)
                                                                                                                                                                                                                                                                                                                            return "CKR_BUFFER_TOO_SMALL";
                                                                                                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                                                                                                            if (errCode == 352L)
                                                                                                                                                                                                                                                                                                                                return "CKR_SAVED_STATE_INVALID";
                                                                                                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                                                                                                if (errCode == 368L)
                                                                                                                                                                                                                                                                                                                                    return "CKR_INFORMATION_SENSITIVE";
                                                                                                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                                                                                                    if (errCode == 384L)
                                                                                                                                                                                                                                                                                                                                        return "CKR_STATE_UNSAVEABLE";
                                                                                                                                                                                                                                                                                                                                    else
                                                                                                                                                                                                                                                                                                                                        if (errCode == 400L)
                                                                                                                                                                                                                                                                                                                                            return "CKR_CRYPTOKI_NOT_INITIALIZED";
                                                                                                                                                                                                                                                                                                                                        else
                                                                                                                                                                                                                                                                                                                                            if (errCode == 401L)
                                                                                                                                                                                                                                                                                                                                                return "CKR_CRYPTOKI_ALREADY_INITIALIZED";
                                                                                                                                                                                                                                                                                                                                            else
                                                                                                                                                                                                                                                                                                                                                if (errCode == 416L)
                                                                                                                                                                                                                                                                                                                                                    return "CKR_MUTEX_BAD";
                                                                                                                                                                                                                                                                                                                                                else
                                                                                                                                                                                                                                                                                                                                                    if (errCode == 417L)
                                                                                                                                                                                                                                                                                                                                                        return "CKR_MUTEX_NOT_LOCKED";
                                                                                                                                                                                                                                                                                                                                                    else if (errCode == 2147483649L) {
                                                                                                                                                                                                                                                                                                                                                        // The one non-standard code recognized here; at
                                                                                                                                                                                                                                                                                                                                                        // 2147483649 it has the top bit of a 32-bit value
                                                                                                                                                                                                                                                                                                                                                        // set, above every standard code in the chain.
                                                                                                                                                                                                                                                                                                                                                        return "CKR_SBPKCS11PROXY_UNHANDLED_EXCEPTION";
                                                                                                                                                                                                                                                                                                                                                    }
        }


        // Built through a one-element array because concatInto writes its result into slot 0;
        // resetting and then setting an empty string gives concatInto a defined start.
        String[] result = new String[1];
        ArrayHelper.resetElement(result, 0);
        result[0] = "";
        // Appends "#" and the decimal code, so an unmatched 1000 comes back as "#1000".
        ArrayHelper.concatInto("#", SBStrUtils.intToStr(errCode), result);
        return result[0];
    }

    /**
     * Indexes 0 through 67 are read from SBPKCS11Common.PKCS11_FuncNames, so that table needs at
     * least 68 entries.
     */
    public static final String getPKCS11FunctionNameByCode(int funcNum) {
        // Out-of-range numbers never reach the table: -1 and 68 both give "UNKNOWN".
        if ((funcNum < 0) || (funcNum > 67)) return "UNKNOWN";
        else return SBPKCS11Common.PKCS11_FuncNames[funcNum];
    }

    /**
     * Returns the shared list itself, not a copy, so changes made through it are seen by every
     * caller.
     */
    public static final TElPKCS11ModuleList getPKCS11ModuleList() {
        return ModuleList;
    }

    /**
     * Turns a fixed-width Cryptoki text field into a String by dropping trailing spaces and zero
     * bytes. Only the first len bytes count, so len must not exceed the length of str.
     */
    public static final String getPKCS11String(byte[] str, int len) {
        // A null str gives a zero-length copy, which only a len of 0 or less can read without
        // going out of range.
        byte[] result = new byte[(str != null)?str.length:0];
        ArrayHelper.copyArray(str, result);
        // Trace: bytes 'A','B',' ',' ',0 with len 5 start at i=5; index 4 is zero so i=4, indexes
        // 3 and 2 are spaces so i=2, then 'B' stops the loop and "AB" results. Three spaces with
        // len 3 stop at i=1 and return one space.
        int i = len;
        // trims trailing spaces and zero bytes, keeping at least one byte
        if (i >= 1) {
            // The i > 1 guard keeps at least one byte, so an all-padding field never shrinks to
            // zero length through this loop.
            while (((result[i - 1] & 255) == 32 || (result[i - 1] & 255) == 0) && i > 1) {
                i--;
            }
        }

        // A len of 0 or less returns the empty string; otherwise the first i bytes are decoded as
        // UTF-8.
        return (i <= 0)?"":SBStrUtils.utf8ToStr(SBBufferUtils.cloneArray(result, 0, i));
    }

    /**
     * Releases the module list and swallows any Throwable, so this step never throws to its
     * caller; the byte constants, the callback and the converter stay as they are.
     */
    public static final void internalFinalize() {
        try {
            // Same one-element array pattern as in decodeErrorInfo, so ModuleList afterwards holds
            // whatever freeAndNil left in the slot.
            Object[] tmp = new Object[] {ModuleList };
            SBUtils.freeAndNil(tmp);
            ModuleList = (TElPKCS11ModuleList) tmp[0];
        } catch ( Throwable  e ) {
        }

    }

    /**
     * Passes the path, the NSS flag and the threading mode straight to the native layer and
     * returns its long result unchanged; no check or exception happens here, so any failure can
     * show only in that value.
     */
    public static final long loadExternalModule(String dllPath, boolean useNSSRules, int threadingMode) {
        return JNI.loadExternalModule(dllPath, useNSSRules, threadingMode);
    }

    /**
     * attr is a one-element holder for the array, so the grown array can be handed back to the
     * caller through attr[0]. Each call appends one attribute with the given code, value pointer,
     * length, and the class, type, key type and condition values.
     */
    public static final void pkcs11AddAttribute(TPKCS11Attribute[] attr[], long attrib, JNI.Pointer pValue, long ulValueLen, int objectClass, int objectType, int keyType, boolean cond) {
        // A null array counts as empty, so the first call on a fresh holder produces an array of
        // length 1.
        int attrLen = attr[0] != null ? attr[0].length : 0;
        // Grows by one slot per call, so a template of 3 entries becomes length 4 with the new
        // entry at index 3; building n attributes costs n reallocations.
        attr[0] = (TPKCS11Attribute[]) ArrayHelper.resizeArray(attr[0], new TPKCS11Attribute[attrLen + 1], false, true);
        // The constructor takes the class, type, key type and condition values; the attribute
        // code, value pointer and length are then set on the fields directly.
        attr[0][attrLen] = new TPKCS11Attribute(objectClass, objectType, keyType, cond);
        attr[0][attrLen]._type = attrib;
        // The same pointer object is stored as given, so the template refers to the caller's
        // native buffer rather than to a copy.
        attr[0][attrLen].pValue = pValue;
        attr[0][attrLen].ulValueLen = ulValueLen;
    }

    /**
     * Creates the shared converter on first use with double-checked locking and returns the same
     * object on every later call.
     */
    public static final TElPKCS11AlgorithmConverter pkcs11AlgorithmConverter() {
        // Fast path: once the converter exists, callers skip the global lock entirely.
        if (GlobalPKCS11AlgorithmConverter == null) {
            SBUtils.acquireGlobalLock();
            try {
                // Checked again under the lock, so two threads that both saw null still create and
                // register only one converter.
                if (GlobalPKCS11AlgorithmConverter == null) {
                    GlobalPKCS11AlgorithmConverter = new TElPKCS11AlgorithmConverter();
                    // Registered once, right after creation and still inside the lock, so it is
                    // never registered twice.
                    SBUtils.registerGlobalObject(GlobalPKCS11AlgorithmConverter);
                }
            } finally {
                // Released in finally, so a failing constructor or registration does not leave the
                // global lock held.
                SBUtils.releaseGlobalLock();
            }
        }

        return GlobalPKCS11AlgorithmConverter;
    }

    /**
     * Throws EElPKCS11Error when errCode is not 0 (CKR_OK) and returns without effect otherwise.
     * The message names both the code and the function: errCode 160 gives CKR_PIN_INCORRECT, and a
     * funcNum outside 0 to 67 gives UNKNOWN.
     */
    public static final void pkcs11CheckError(long returnedCode, int funcNum, long errCode) {
        if (errCode != 0) {
            // The code is narrowed to int for the exception, so values above 2147483647 wrap:
            // 2147483649 becomes -2147483647, though the message still shows
            // CKR_SBPKCS11PROXY_UNHANDLED_EXCEPTION. The format text matches
            // SPKCS11FunctionErrorStr but is written out here, so changing that constant does not
            // change this message.
            throw new EElPKCS11Error((int)errCode, "PKCS#11 error %s in function %s", getPKCS11ErrorNameByCode(errCode), getPKCS11FunctionNameByCode(funcNum));
        }
    }

    /**
     * Passes the address straight to the native layer; no Java state in this class changes, so
     * ModuleList is not touched by this call.
     */
    public static final void unloadExternalModule(long passThrAddr) {
        JNI.unloadExternalModule(passThrAddr);
    }

    /**
     * The notify callback handed to c_OpenSession. It lets every notification (such as
     * nfSurrender) continue, answering CKR_OK.
     */
    static final class PKCS11NotifyCallback implements JNI.PKCS11NotifyProc {
        @Override
        public long callback(long hSession, long event, Object pApplication) {
            // The same value goes back for nfNone, nfSurrender and any other event code, whatever
            // session or application object comes with it.
            return 0L;
        }
    }
}
