/*
 * Lets an SSL layer use OpenPGP keys in place of X.509 certificates, taking local keys from an
 * assigned keyring. The selected key is tracked by the inherited FKeyIndex, -1 for none;
 * getDataForRemote picks the first key matching the key exchange algorithm, and getKeyMaterial,
 * getPublicKeySize and getPublicKeyAlgorithm read that selection, so call order matters. Remote
 * data is either a fingerprint, resolved through the keyring and then the OnKeyFind callback, or a
 * serialized key parsed from a memory stream. OnKeyValidate then decides acceptance, and temporary
 * streams and parsed keys are freed in finally blocks.
 */
package obnorix.PGPTLS;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBSeekOrigin;
import obnorix.PGP.TElPGPCustomPublicKey;
import obnorix.PGP.TElPGPKeyring;
import obnorix.PGP.TElPGPPublicKey;
import obnorix.PGP.TSBPGPSignatureValidity;
import obnorix.SSLCommon.TElOpenPGPCertDescriptorType;
import obnorix.SSLCommon.TElSSLCertificateType;
import obnorix.SSLCommon.TElSSLCertificateTypeHandler;
import obnorix.SSLCommon.TSBKeyExchangeAlgorithm;

public class TElSSLPGPCertificateTypeHandler
        extends TElSSLCertificateTypeHandler {
    /**
     * Source of both public and secret keys; getKeyMaterial reads the secret key at the selected
     * public key's index.
     */
    protected TElPGPKeyring FKeyring;
    /**
     * Both events start empty; an unassigned event has a null method.method, which
     * validateRemoteCert checks before invoking.
     */
    protected TElPGPSSLKeyFindEvent FOnKeyFind = new TElPGPSSLKeyFindEvent();
    protected TElPGPSSLKeyValidateEvent FOnKeyValidate = new TElPGPSSLKeyValidateEvent();

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElSSLPGPCertificateTypeHandler() {
        super();
        // -1 means no key is selected until setKeyring or getDataForRemote chooses one.
        FKeyIndex = -1;
    }

    /**
     * Values outside 0 to public count minus 1 are ignored, e.g. with 3 public keys both 3 and -1
     * leave the selection unchanged.
     */
    public final void fSetKeyIndex(int Value) {
        if ((FKeyring.getPublicCount() > Value) && (Value >= 0))
            FKeyIndex = Value;
    }

    @Override
    public TElSSLCertificateType getCertificateType() {
        TElSSLCertificateType result;
        result = TElSSLCertificateType.ctPGP;
        return result;
    }

    @Override
    public int getDataForRemote(
            int Index,
            TSBKeyExchangeAlgorithm Algorithm,
            byte[][] CertData,
            int asFingerprint)
    {
        int result;
        TElMemoryStream M;
        byte[] FP;
        int FPSize;
        int pt;

        // The output is reset first so that every early return leaves an empty array with result
        // -1.
        CertData[0] = SBUtils.emptyArray();
        result = -1;
        if (FKeyring == null)
            return result;

        // The search always restarts at the first key, discarding any earlier selection.
        FKeyIndex = 0;

        // public key type wanted for the key exchange algorithm
        pt = 0xFFFF; // no matching key type
        // Algorithm ordinals 1, 2 and 3 map to the handler codes 0, 6 and 4 that
        // getPublicKeyAlgorithm yields; any other ordinal keeps 0xFFFF, which
        // getPublicKeyAlgorithm never returns, so the search runs to the end and fails.
        switch (Algorithm.fpcOrdinal()) {
            case 1:
                pt = 0; // RSA
                break;
            case 2:
                pt = 6;
                break;
            case 3:
                pt = 4; // DSA
                break;
        } /* switch */

        // ok, let's search for key now
        while ((FKeyring.getPublicCount() > FKeyIndex) && (getPublicKeyAlgorithm() != pt))
            FKeyIndex++;
        // getPublicKeyAlgorithm reads FKeyIndex, so the loop moves the selection itself, e.g. a
        // DSA key at 0 and an RSA key at 1 with code 0 wanted: index 0 yields 4, index 1 yields 0,
        // and 1 is returned. Reaching the count means no match, so the selection is cleared.
        if (FKeyring.getPublicCount() == FKeyIndex) {
            FKeyIndex = -1;
            return result;
        }

        result = FKeyIndex;

        M = new TElMemoryStream();
        try {
            int temp;
            // Nonzero asFingerprint sends only the selected key's fingerprint, with a null
            // fingerprint giving an empty array; zero sends the whole serialized public key.
            if (asFingerprint != 0) {
                FP = FKeyring.getPublicKeys(FKeyIndex).keyFP();
                int fpLength;
                if (FP != null) {
                    fpLength = FP.length;
                } else {
                    fpLength = 0;
                }
                FPSize = fpLength;
                int moveLength;
                temp = 0;
                CertData[0] = (byte[]) ArrayHelper.resize(CertData[0],
                        new byte[FPSize],
                        false, true);
                if (FP != null) {
                    moveLength = FP.length;
                } else {
                    moveLength = 0;
                }
                SBUtils.sbMove(FP, temp, CertData[0], 0, moveLength);
            } else {
                FKeyring.getPublicKeys(FKeyIndex).saveToStream(M, false);
                FPSize = (int) M.getLength();

                // The stream is rewound after writing so that read copies all FPSize bytes from
                // the start.
                M.seek(0L, TSBSeekOrigin.soFromBeginning);
                CertData[0] = (byte[]) ArrayHelper.resize(CertData[0],
                        new byte[FPSize],
                        false, true);
                M.read(CertData[0], 0, FPSize);
            }
        } finally {
            // freeAndNil takes the reference through a one-element array, and the cleared value is
            // written back into M.
            Object[] streamRef = {M};
            SBUtils.freeAndNil(streamRef);
            M = (TElMemoryStream) streamRef[0];
        }

        return result;
    }

    @Override
    public int getKeyCount() {
        int result;
        // Counts public keys only; secret keys are not included.
        result = FKeyring.getPublicCount();
        return result;
    }

    @Override
    public TElKeyMaterial getKeyMaterial() {
        TElKeyMaterial result;
        result = null;
        // Uses the secret key at the same index as the selected public key; returns null when no
        // key is selected or the index is past the secret keys.
        if ((FKeyring == null) || (FKeyIndex < 0) || (FKeyring.getSecretCount() <= FKeyIndex))
            return result;

        result = FKeyring.getSecretKeys(FKeyIndex).exportKeyMaterial(false);
        return result;
    }

    public TElPGPKeyring getKeyring() {
        TElPGPKeyring result;
        result = FKeyring;
        return result;
    }

    /**
     * Returns a new event filled from the stored one, so the caller never receives the field
     * object itself.
     */
    public TElPGPSSLKeyFindEvent getOnKeyFind() {
        TElPGPSSLKeyFindEvent result = new TElPGPSSLKeyFindEvent();
        ;
        FOnKeyFind.fpcDeepCopy(result);
        return result;
    }

    /**
     * Returns a new event filled from the stored one rather than the field object.
     */
    public TElPGPSSLKeyValidateEvent getOnKeyValidate() {
        TElPGPSSLKeyValidateEvent result = new TElPGPSSLKeyValidateEvent();
        ;
        FOnKeyValidate.fpcDeepCopy(result);
        return result;
    }

    @Override
    public int getPublicKeyAlgorithm() {
        int result;
        result = 0;
        // Turns the selected key's OpenPGP algorithm id into the handler's code: ids 1 to 3 give
        // 0, id 17 gives 4, any other id gives 6. With no valid selection the result is 0, the
        // same value as RSA.
        if ((FKeyIndex >= 0) && (FKeyring.getPublicCount() > FKeyIndex))
            switch (FKeyring.getPublicKeys(FKeyIndex).getPublicKeyAlgorithm()) {
                case 1:
                case 2:
                case 3:
                    result = 0; // RSA
                    break;
                case 17:
                    result = 4; // DSA
                    break;
                default:
                    result = 6;
                    break;
            } /* switch */
        return result;
    }

    @Override
    public int getPublicKeySize() {
        int result;
        result = 0;
        if ((FKeyring == null) || (FKeyIndex < 0) || (FKeyring.getPublicCount() <= FKeyIndex))
            return result;

        // The unsigned shift by 3 turns bits into whole bytes, e.g. 2048 bits gives 256 and 1023
        // gives 127.
        result = FKeyring.getPublicKeys(FKeyIndex).getBitsInKey() >>> 3;
        return result;
    }

    @Override
    public void getRemoteKeyMaterial(byte[] CertData, int CertType, int[] PublicKeyType, int[] PublicKeyAlgorithm, TElKeyMaterial[] KeyMaterial) {
        // Outputs go through element 0 of each array; presetting them means any early return
        // reports algorithm -1 and no key material, leaving PublicKeyType[0] untouched.
        PublicKeyAlgorithm[0] = -1;
        KeyMaterial[0] = null;
        // the descriptor type is taken from CertType
        switch (TElOpenPGPCertDescriptorType.fpcValueOf(CertType).fpcOrdinal()) {
            // Ordinal 0 copies CertData into FP, with null becoming empty, and searches only the
            // local keyring; an unknown fingerprint returns with the preset values.
            case 0: {
                // look up by fingerprint
                byte[] FP;
                int temp;
                TElPGPCustomPublicKey pt;
                int moveLength;
                temp = 0;
                FP = SBUtils.emptyArray();
                int fpLength;
                if (CertData != null) {
                    fpLength = CertData.length;
                } else {
                    fpLength = 0;
                }
                FP = (byte[]) ArrayHelper.resize(FP,
                        new byte[fpLength],
                        false, true);
                if (CertData != null) {
                    moveLength = CertData.length;
                } else {
                    moveLength = 0;
                }
                SBUtils.sbMove(CertData, temp, FP, 0, moveLength);
                pt = (TElPGPPublicKey) FKeyring.findPublicKeyByFP(FP);
                if (pt != null) {
                    PublicKeyAlgorithm[0] = pt.getPublicKeyAlgorithm();
                    KeyMaterial[0] = pt.exportKeyMaterial();
                } else
                    return;

                break;
            }
            // Any other descriptor type treats CertData as a serialized public key, written to a
            // memory stream and loaded from its start.
            default: {
                TElMemoryStream M;

                M = new TElMemoryStream();
                try {
                    TElPGPPublicKey key = new TElPGPPublicKey();
                    try {
                        try {
                            M.write(CertData, 0, (CertData != null) ? CertData.length : 0);
                            M.seek(0L, TSBSeekOrigin.soFromBeginning);
                            key.loadFromStream(M);
                        } catch (Exception E) {
                            // defaultExceptionHandler decides whether a load failure propagates;
                            // when it returns false the method returns with the preset outputs.
                            if (SBBaseClasses.defaultExceptionHandler(E)) {
                                throw E;
                            }
                            return;
                        }
                        PublicKeyAlgorithm[0] = key.getPublicKeyAlgorithm();
                        KeyMaterial[0] = key.exportKeyMaterial();
                    } finally {
                        Object[] keyRef = {key};
                        // The parsed key is freed only after its algorithm and key material have
                        // been read.
                        SBUtils.freeAndNil(keyRef);

                    }
                } finally {
                    Object[] streamRef = {M};
                    SBUtils.freeAndNil(streamRef);
                    M = (TElMemoryStream) streamRef[0];
                }
                break;
            }
        } // switch

        // PublicKeyAlgorithm holds the raw OpenPGP id here, not the handler code from
        // getPublicKeyAlgorithm; ids other than 1, 2, 3 and 17 leave PublicKeyType[0] unchanged.
        switch (PublicKeyAlgorithm[0]) {
            case 1:
            case 2:
            case 3:
                PublicKeyType[0] = 0x7401; // RSA
                break;
            case 17:
                PublicKeyType[0] = 0x7402; // DSA
                break;
        } /* switch */
    }

    public final void setKeyring(TElPGPKeyring Value) {
        // Only a different keyring resets the selection: index 0 when it has public keys,
        // otherwise FKeyIndex keeps its previous value.
        if (FKeyring != Value) {
            FKeyring = Value;
            if ((Value != null) && (Value.getPublicCount() != 0))
                FKeyIndex = 0;
        }
    }

    public void setOnKeyFind(TElPGPSSLKeyFindEvent value) {
        // The argument's method is copied into the existing field object; the argument itself is
        // not stored.
        value.fpcDeepCopy(FOnKeyFind);
    }

    public void setOnKeyValidate(TElPGPSSLKeyValidateEvent value) {
        // Same as setOnKeyFind: the field object stays and receives the argument's method.
        value.fpcDeepCopy(FOnKeyValidate);
    }

    @Override
    public boolean validateRemoteCert(byte[] CertData, int CertType) {
        boolean result;
        TElPGPPublicKey ownkey; // maybe, it's our own key
        TSBPGPSignatureValidity Validity;
        TSBObject result_pgpkey;
        TElMemoryStream M;
        byte[] FP;
        int moveLength;

        // Out-holder that an OnKeyFind callback fills with the found key.
        result_pgpkey = new TSBObject();
        result = false; // if there is no cert, we reject it
        FP = SBUtils.emptyArray();
        Validity = TSBPGPSignatureValidity.svValid;

        M = new TElMemoryStream();
        try {
            // Only the OnKeyValidate callback can change Validity from svNoKey, so a key found or
            // parsed with no such callback keeps svNoKey.
            Validity = TSBPGPSignatureValidity.svNoKey;

            switch (TElOpenPGPCertDescriptorType.fpcValueOf(CertType).fpcOrdinal()) {
                case 0: {
                    // look up by fingerprint
                    int temp;
                    temp = 0;
                    FP = (byte[]) ArrayHelper.resize(FP,
                            new byte[(CertData != null) ? CertData.length : 0],
                            false, true);
                    if (CertData != null) {
                        moveLength = CertData.length;
                    } else {
                        moveLength = 0;
                    }
                    SBUtils.sbMove(CertData, temp, FP, 0, moveLength);
                    // The local keyring is searched first; OnKeyFind is asked only when no local
                    // key has this fingerprint and a handler is assigned, and its answer is read
                    // from result_pgpkey.value.
                    ownkey = (TElPGPPublicKey) FKeyring.findPublicKeyByFP(FP);
                    if (ownkey == null) {
                        // invoke find
                        if (FOnKeyFind.method.method != null) {
                            FOnKeyFind.invoke(this, FP, ((TSBObject) (result_pgpkey)));
                            ownkey = (TElPGPPublicKey) (result_pgpkey.value);
                        }
                    }

                    // The callback receives the starting svNoKey, and its return value alone
                    // decides acceptance.
                    if (ownkey != null)
                        if (FOnKeyValidate.method.method != null)
                            Validity = FOnKeyValidate.invoke(this, ownkey, Validity);

                    break;
                }
                default: {
                    // Other descriptor types carry a serialized key, parsed into a new key object
                    // that the finally below frees.
                    M.write(CertData, 0, (CertData != null) ? CertData.length : 0);
                    ownkey = new TElPGPPublicKey();
                    try {
                        M.seek(0L, TSBSeekOrigin.soFromBeginning);
                        try {
                            ownkey.loadFromStream(M);
                            if (FOnKeyValidate.method.method != null)
                                Validity = FOnKeyValidate.invoke(this, ownkey, Validity);
                        } catch (Exception E) {
                            // A parse or callback failure either propagates, as
                            // defaultExceptionHandler decides, or is swallowed, leaving Validity
                            // as it was.
                            if (SBBaseClasses.defaultExceptionHandler(E)) {
                                throw E;
                            }
                        }
                    } finally {
                        Object[] keyRef = {ownkey};
                        SBUtils.freeAndNil(keyRef);

                    }
                    break;
                }
            } // switch

            // Acceptance requires the final validity's ordinal to be 0.
            result = (Validity.fpcOrdinal() == 0);
        } finally {
            Object[] streamRef = {M};
            SBUtils.freeAndNil(streamRef);
            M = (TElMemoryStream) streamRef[0];
        }
        return result;
    }
}
