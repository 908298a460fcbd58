package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCertificateValidity;

public class TElCMSSignature extends DestructibleObject {
    protected TElPKCS7Signer FPKCS7Signer;
    protected boolean FDestroyPKCS7Signer;
    protected TSBCMSSignatureState FState;
    protected int FPublicKeyAlgorithm;
    protected Date FSigningTime;
    protected byte[] FContentType;
    protected TElPKCS7Attributes FCustomSignedAttributes;
    protected TElPKCS7Attributes FCustomUnsignedAttributes;
    protected String FMimeType;
    protected boolean FUsePSS;
    protected boolean FUseCachedDigests;
    protected int FFingerprintAlgorithm;
    protected TElCustomCertStorage FInternalCertStorage;
    protected TElCustomCertStorage FInternalTrustedCertStorage;
    protected byte[] FMessageDigest;
    protected boolean FAuthenticodeMode;
    protected boolean FLiberalMode;
    protected boolean FPreserveUnsignedAttributes;
    protected TSBCMSAdvancedSignatureValidity FLastValidationResult;
    protected int FSigningOptions;
    protected TElCustomCertStorage FValCertificates;
    protected TElMemoryCRLStorage FValCRLs;
    protected ArrayList FValOCSPs;
    protected TSBCertificateValidity FValLastValidity;
    protected int FValLastReason;
    protected String FValLastLog;

    /**
     * Copies settings and buffers from value, but not its countersignatures, timestamps, custom
     * attributes or validation material. Those are emptied here, so the copy starts without them.
     * adjustSignerInfo runs last so it sees every copied field.
     */
    public final void assign(TElCMSSignature value) {
        FPKCS7Signer.assign(value.FPKCS7Signer);
        FDestroyPKCS7Signer = value.FDestroyPKCS7Signer;
        FState = value.FState;
        FPublicKeyAlgorithm = value.FPublicKeyAlgorithm;
        FSigningTime = value.FSigningTime;
        // The content type and message digest are cloned, so later changes to value's buffers do
        // not reach this copy.
        FContentType = SBBufferUtils.cloneArray(value.FContentType);
        clearCountersignatures();
        clearTimestamps();
        clearContentTimestamps();
        clearValidationTimestamps();
        FCustomSignedAttributes.setCount(0);
        FCustomUnsignedAttributes.setCount(0);
        FMessageDigest = SBBufferUtils.cloneArray(value.FMessageDigest);
        FUsePSS = value.FUsePSS;
        FUseCachedDigests = value.FUseCachedDigests;
        FAuthenticodeMode = value.FAuthenticodeMode;
        FLiberalMode = value.FLiberalMode;
        FPreserveUnsignedAttributes = value.FPreserveUnsignedAttributes;
        FFingerprintAlgorithm = value.FFingerprintAlgorithm;
        // The internal storages are dropped rather than shared with value.
        FInternalCertStorage = null;
        FInternalTrustedCertStorage = null;
        FLastValidationResult = value.FLastValidationResult;
        FSigningOptions = value.FSigningOptions;
        FValCertificates.clear();
        FValCRLs.clear();
        FValOCSPs.clear();
        FValLastValidity = value.FValLastValidity;
        FValLastReason = value.FValLastReason;
        FValLastLog = value.FValLastLog;
        FMimeType = value.FMimeType;
        adjustSignerInfo();
    }

    /**
     * Brings the signer's unsigned attributes up to date before the signature is serialized.
     */
    public final void beforeSave() {
        if (!FPreserveUnsignedAttributes) {
            saveUnsignedAttributes(FPKCS7Signer.getUnauthenticatedAttributes());
        } else {
            // In preserve mode the sort happens before new archive timestamps are appended, so
            // appended ones stay after the existing set in the order they are added.
            if ((getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) != SBCMS.csoIgnoreDERReqInArchiveTimestamps) {
                FPKCS7Signer.getUnauthenticatedAttributes().sortLexicographically();
            }

            for (int i = 0; i < getValidationTimestampCount(); i++) {
                // only archive timestamps (type ordinals 4 and 5) are resaved here
                if ((getValidationTimestamp(i).getTimestampType().fpcOrdinal() != 4) && (getValidationTimestamp(i).getTimestampType().fpcOrdinal() != 5))
                    continue;

                // Archive timestamps that are neither new nor updated keep their stored encoding
                // as is.
                if (!getValidationTimestamp(i).FNew && !getValidationTimestamp(i).FUpdated)
                    continue;

                getValidationTimestamp(i).beforeSave();
                byte[] ValueBuffer = getValidationTimestamp(i).save();

                boolean SingleTimestampInResavedAttr = false;

                // An updated timestamp replaces the first timestamp attribute whose first value
                // matches it.
                if (getValidationTimestamp(i).FUpdated) {
                    for (int j = 0; j < FPKCS7Signer.getUnauthenticatedAttributes().getCount(); j++) {
                        if (!isTimestampAttribute(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j)))
                            continue;

                        TElClientTSPInfo TSPInfo = null;

                        // TSPInfo is released on every pass, including when parseCMS throws.
                        try {
                            TSPInfo = new TElClientTSPInfo();
                            TSPInfo.parseCMS(FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(0));
                            if (timestampsMatch(getValidationTimestamp(i), FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j), TSPInfo)) {
                                // the matching attribute is rewritten to hold only the resaved timestamp
                                SingleTimestampInResavedAttr = true;
                                FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).clear();
                                FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).add(ValueBuffer);
                                break;
                            }
                        } finally {
                            // freeing TSPInfo
                            Object[] os = {TSPInfo};
                            SBUtils.freeAndNil(os);
                            TSPInfo = (TElClientTSPInfo) os[0];
                        }
                    }
                } else {
                    SingleTimestampInResavedAttr = true;
                }

                // With no matching attribute, the updated timestamp is appended as a new attribute
                // instead, so it is never dropped.
                if (!SingleTimestampInResavedAttr) {
                    getValidationTimestamp(i).FNew = true;
                }

                if (getValidationTimestamp(i).FNew) {
                    int idx = FPKCS7Signer.getUnauthenticatedAttributes().getCount();
                    FPKCS7Signer.getUnauthenticatedAttributes().setCount(idx + 1);
                    // Ordinal 4 gets the ARCHIVETIMESTAMP2 OID and ordinal 5 the ARCHIVETIMESTAMP3
                    // OID.
                    if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() != 4) {
                        FPKCS7Signer.getUnauthenticatedAttributes().setAttribute(idx, TByteArrayConst.assign_2(SBConstants.SB_OID_ARCHIVETIMESTAMP3));
                    } else {
                        FPKCS7Signer.getUnauthenticatedAttributes().setAttribute(idx, TByteArrayConst.assign_2(SBConstants.SB_OID_ARCHIVETIMESTAMP2));
                    }

                    FPKCS7Signer.getUnauthenticatedAttributes().getValue(idx).add(ValueBuffer);
                }

                // Clearing both flags stops a repeated beforeSave from appending the same
                // timestamp again.
                getValidationTimestamp(i).FNew = false;
                getValidationTimestamp(i).FUpdated = false;
            }
        }

        if (!FPreserveUnsignedAttributes) {
            // After a rebuild the list is sorted unless either option is set. With either option
            // set, the order that saveUnsignedAttributes produced is kept.
            if ((getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) != SBCMS.csoImzagerMIMCompatibility) {
                if ((getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) != SBCMS.csoIgnoreDERReqInArchiveTimestamps) {
                    FPKCS7Signer.getUnauthenticatedAttributes().sortLexicographically();
                }
            }
        }
    }
}
