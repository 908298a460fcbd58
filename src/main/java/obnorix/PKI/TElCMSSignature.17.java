package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import java.util.Date;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCMSCertificateNeededEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBProgressEvent;

public class TElCMSSignature extends DestructibleObject {
    
    /* Protected */
    protected TSBCMSBeforeSignEvent FOnBeforeSign = new TSBCMSBeforeSignEvent();
    protected TSBCMSBeforeVerifyEvent FOnBeforeVerify = new TSBCMSBeforeVerifyEvent();
    protected TSBCMSCertificateNeededEvent FOnCertificateNeeded = new TSBCMSCertificateNeededEvent();
    protected TSBCMSCertificateTrustedEvent FOnIsCertificateTrusted = new TSBCMSCertificateTrustedEvent();
    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
    protected TSBCMSCRLNeededEvent FOnCRLNeeded = new TSBCMSCRLNeededEvent();
    protected TSBCMSOCSPResponseNeededEvent FOnOCSPResponseNeeded = new TSBCMSOCSPResponseNeededEvent();
    protected TSBCMSItemValidatedEvent FOnItemValidated = new TSBCMSItemValidatedEvent();
    
    protected TElPKCS7Signer FPKCS7Signer;
    protected int FPublicKeyAlgorithm;
    protected Date FSigningTime;
    protected byte[] FContentType;
    protected byte[] FContentIdentifier;
    
    protected TElCMSCommitmentTypeIndication FCommitmentTypeIndication;
    
    protected TElCMSCertificateRefs FCertificateRefs;
    protected TElCustomCertStorage FCertificateValues;
    
    protected TElCMSRevocationRefs FRevocationRefs;
    protected TElPKCS7Attributes FCustomUnsignedAttributes;
    protected TElCMSRevocationValues FRevocationValues;
    
    protected String FMimeType;
    
    protected boolean FUsePSS;
    protected boolean FUseCachedDigests;
    
    protected int FFingerprintAlgorithm;
    protected boolean FAuthenticodeMode;
    protected boolean FLiberalMode;
    
    protected int FSigningOptions;
    
    // CertValidatorEvents-related properties
    protected TSBCertificateValidity FValLastValidity;
    protected int FValLastReason;
    protected String FValLastLog;
    
    /**
     * Unsigned attributes are written in a fixed order: custom attributes, countersignatures,
     * timestamps, certificate refs, revocation refs, certificate values, revocation values,
     * validation timestamps and then archive timestamps. The final sort may reorder them.
     */
    public final void saveUnsignedAttributes(TElPKCS7Attributes attributes)
    {
        // saving custom unsigned attributes
        attributes.setCount(FCustomUnsignedAttributes.getCount());
        {
            // stop is count - 1, and the guard skips the do-while entirely when the list is empty.
            // Without it, the body would run once with i = 0.
            int stop = (FCustomUnsignedAttributes.getCount() - 1);
            if (stop >= 0) {
                int i = -1;
                do {
                    i++;
                    attributes.setAttribute(i, FCustomUnsignedAttributes.getAttribute(i));
                    
                    // copying all values for this attribute from the custom unsigned container
                    attributes.getValue(i).clear();
                    {
                        int stop1 = (FCustomUnsignedAttributes.getValue(i).getCount() - 1);
                        if (stop1 >= 0) {
                            int j = -1;
                            do {
                                j++;
                                attributes.getValue(i).add(FCustomUnsignedAttributes.getValue(i).getItem(j));
                            } while (!(stop1 <= j));
                        }
                    }
                } while (!(stop <= i));
            }
        }
        // From here on, each step bumps cnt before setCount, so the new slot is always at cnt - 1.
        // Example: 2 custom attributes and 1 countersignature put the countersignature at index 2.
        int cnt = attributes.getCount();
    
        // adding counter-signatures, if any
        {
            int stop = (getCountersignatureCount() - 1);
            if (stop >= 0) {
                int i = -1;
                do {
                    i++;
                    {
                        // beforeSave is called before save for each countersignature, and the same
                        // order is kept for every timestamp below.
                        getCountersignature(i).beforeSave();
                        byte[] bs = getCountersignature(i).save();
                        attributes.setCount(++cnt);
                        attributes.setAttribute(cnt - 1, TByteArrayConst.assign_2(SBConstants.SB_OID_COUNTER_SIGNATURE));
                        attributes.getValue(cnt - 1).add(bs);
                    }
                } while (!(stop <= i));
            }
        }
        // adding timestamps, if any
        {
            int stop = (getTimestampCount() - 1);
            if (stop >= 0) {
                int i = -1;
                do {
                    i++;
                    {
                        getTimestamp(i).beforeSave();
                        byte[] bs = getTimestamp(i).save();
                        attributes.setCount(++cnt);
                        attributes.setAttribute(cnt - 1, TByteArrayConst.assign_2(SBConstants.SB_OID_TIMESTAMP_TOKEN));
                        attributes.getValue(cnt - 1).add(bs);
                    }
                } while (!(stop <= i));
            }
        }
        // writing Certificate and Revocation refs
        // adding refs to certificates, if any
        if (FCertificateRefs.getIncluded() && (FCertificateRefs.getCertIDCount() > 0)) {
            byte[] bs = FCertificateRefs.getValue();
            attributes.setCount(++cnt);
            attributes.setAttribute(cnt - 1, TByteArrayConst.assign_2(SBConstants.SB_OID_CERTIFICATE_REFS));
            attributes.getValue(cnt - 1).add(bs);
        }
    
        // adding references to RL's, if any
        if (FRevocationRefs.getIncluded() && (FRevocationRefs.getRefCount() > 0)) {
            // DigitPADSS compatibility: explicit tags for empty records, OCSP refs written when present
            if (SBCMS.csoDigitPADSSCompatibility == (FSigningOptions & SBCMS.csoDigitPADSSCompatibility)) {
                FRevocationRefs.setAddASN1ExplicitTagsForEmptyRecords(true);
                FRevocationRefs.setWriteMode(TSBCMSRevocationRefsWriteMode.rrwmWriteOCSPIfPresent);
            }
            byte[] bs = FRevocationRefs.getValue();
            attributes.setCount(++cnt);
            attributes.setAttribute(cnt - 1, TByteArrayConst.assign_2(SBConstants.SB_OID_REVOCATION_REFS));
            attributes.getValue(cnt - 1).add(bs);
        }
    
        // writing Certificate and Revocation values
        // adding certificate values, if any
        if (FCertificateValues.getCount() > 0) {
            // This attribute is built from the storage through saveCertValuesAttribute, not taken
            // from a stored value.
            byte[] bs = saveCertValuesAttribute(FCertificateValues);
            attributes.setCount(++cnt);
            attributes.setAttribute(cnt - 1, TByteArrayConst.assign_2(SBConstants.SB_OID_CERTIFICATE_VALUES));
            attributes.getValue(cnt - 1).add(bs);
        }
    
        // adding revocation values, if any
        if (FRevocationValues.getIncluded()) {
            // The values attribute is written only if it has at least one CRL, one OCSP response,
            // or a non-empty other revocation type.
            if ((FRevocationValues.getCRLCount() > 0) || (FRevocationValues.getOCSPResponseCount() > 0) || (FRevocationValues.FOtherRevType != null && FRevocationValues.FOtherRevType.length > 0)) {
                byte[] bs = FRevocationValues.getValue();
                attributes.setCount(++cnt);
                attributes.setAttribute(cnt - 1, TByteArrayConst.assign_2(SBConstants.SB_OID_REVOCATION_VALUES));
                attributes.getValue(cnt - 1).add(bs);
            }
        }
    
        // writing Validation TimeStamps (timestamp types 1 and 2)
        {
            // Both validation-timestamp passes walk the same list, so validation timestamps always
            // come before every archive timestamp, whatever their order in the list.
            int stop = (getValidationTimestampCount() - 1);
            if (stop >= 0) {
                int i = -1;
                do {
                    i++;
                    // Only ordinals 1 and 2 are written here: 1 becomes ESCTIMESTAMP and 2 becomes
                    // CERTCRLTIMESTAMP. In a do-while, continue jumps to the loop test, so skipped
                    // entries still advance i.
                    if ((getValidationTimestamp(i).getTimestampType().fpcOrdinal() < 1) || (getValidationTimestamp(i).getTimestampType().fpcOrdinal() > 2)) {
                        continue;
                    }
                    getValidationTimestamp(i).beforeSave();
                    byte[] bs = getValidationTimestamp(i).save();
                    attributes.setCount(++cnt);
                    if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() != 1) {
                        attributes.setAttribute(cnt - 1, TByteArrayConst.assign_2(SBConstants.SB_OID_CERTCRLTIMESTAMP));
                    } else {
                        attributes.setAttribute(cnt - 1, TByteArrayConst.assign_2(SBConstants.SB_OID_ESCTIMESTAMP));
                    }
                    attributes.getValue(cnt - 1).add(bs);
                } while (!(stop <= i));
            }
        }
        // writing Archive TimeStamps (timestamp types 3 to 5)
        {
            int stop = (getValidationTimestampCount() - 1);
            if (stop >= 0) {
                int i = -1;
                do {
                    i++;
                    // Only ordinals 3 to 5 are written here: 3 becomes ARCHIVETIMESTAMP, 4 becomes
                    // ARCHIVETIMESTAMP2 and 5 becomes ARCHIVETIMESTAMP3. Ordinal 0 and anything
                    // above 5 are written by neither loop.
                    if ((getValidationTimestamp(i).getTimestampType().fpcOrdinal() < 3) || (getValidationTimestamp(i).getTimestampType().fpcOrdinal() > 5)) {
                        continue;
                    }
                    if ((getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) == 0) {
                        // Sorting runs before each archive timestamp is prepared and saved, so the
                        // attributes already present are in sorted order when it is produced.
                        // Moving the sort after save would change that order. With
                        // csoIgnoreDERReqInArchiveTimestamps set, no sort happens here or at the
                        // end.
                        attributes.sortLexicographically();
                    }
                    getValidationTimestamp(i).beforeSave();
                    byte[] bs = getValidationTimestamp(i).save();
                    attributes.setCount(++cnt);
                    if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() != 3) {
                        if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() != 4) {
                            attributes.setAttribute(cnt - 1, TByteArrayConst.assign_2(SBConstants.SB_OID_ARCHIVETIMESTAMP3));
                        } else {
                            attributes.setAttribute(cnt - 1, TByteArrayConst.assign_2(SBConstants.SB_OID_ARCHIVETIMESTAMP2));
                        }
                    } else {
                        attributes.setAttribute(cnt - 1, TByteArrayConst.assign_2(SBConstants.SB_OID_ARCHIVETIMESTAMP));
                    }
                    attributes.getValue(cnt - 1).add(bs);
                } while (!(stop <= i));
            }
        }
    
        // unsigned attributes are sorted lexicographically unless Imzager MIM compatibility
        // is on or the DER requirement for archive timestamps is ignored
        if (((getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) != SBCMS.csoImzagerMIMCompatibility) && ((getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) != SBCMS.csoIgnoreDERReqInArchiveTimestamps)) {
            attributes.sortLexicographically();
        }
    }
    
    public void setAuthenticodeMode(boolean x)  {
        FAuthenticodeMode = x;
    }
    
    public void setCommitmentTypeIndication(TElCMSCommitmentTypeIndication x)  {
        // The reference is stored without copying, so later changes by the caller are visible
        // here.
        FCommitmentTypeIndication = x;
    }
    
    public final void setContentIdentifier(byte[] x)  {
        // The array is cloned, so later changes to the caller's array do not affect the stored
        // identifier.
        FContentIdentifier = SBBufferUtils.cloneArray(x);
    }
    
    public final void setContentType(byte[] x)  {
        // The array is cloned, so later changes to the caller's array do not affect the stored
        // content type.
        FContentType = SBBufferUtils.cloneArray(x);
    }
    
    // digest algorithm to use for signing
    public final void setDigestAlgorithm(int x)  {
        // Only the OID form is kept, and it is kept on the signer rather than in a field of this
        // class.
        FPKCS7Signer.setDigestAlgorithm(SBConstants.getOIDByHashAlgorithm(x));
    }
    
    public void setFingerprintAlgorithm(int x)  {
        FFingerprintAlgorithm = x;
    }
    
    public void setLastValidatorLog(String x)  {
        FValLastLog = x;
    }
    
    public void setLastValidatorReason(int x)  {
        FValLastReason = x;
    }
    
    public void setLastValidatorValidity(TSBCertificateValidity x)  {
        FValLastValidity = x;
    }
    
    public void setLiberalMode(boolean x)  {
        FLiberalMode = x;
    }
    
    public void setMimeType(String x)  {
        FMimeType = x;
    }
    
    public void setOnBeforeSign(TSBCMSBeforeSignEvent value)  {
        // The field itself is never reassigned, so references to it taken earlier stay valid. The
        // same holds for the other event setters.
        value.fpcDeepCopy(FOnBeforeSign);
    }
    
    public void setOnBeforeVerify(TSBCMSBeforeVerifyEvent value)  {
        value.fpcDeepCopy(FOnBeforeVerify);
    }
    
    public void setOnCRLNeeded(TSBCMSCRLNeededEvent value)  {
        value.fpcDeepCopy(FOnCRLNeeded);
    }
    
    public void setOnCertificateNeeded(TSBCMSCertificateNeededEvent value)  {
        value.fpcDeepCopy(FOnCertificateNeeded);
    }
    
    public void setOnIsCertificateTrusted(TSBCMSCertificateTrustedEvent value)  {
        value.fpcDeepCopy(FOnIsCertificateTrusted);
    }
    
    public void setOnItemValidated(TSBCMSItemValidatedEvent value)  {
        value.fpcDeepCopy(FOnItemValidated);
    }
    
    public void setOnOCSPResponseNeeded(TSBCMSOCSPResponseNeededEvent value)  {
        value.fpcDeepCopy(FOnOCSPResponseNeeded);
    }
    
    public void setOnProgress(TSBProgressEvent value)  {
        value.fpcDeepCopy(FOnProgress);
    }
    
    public void setPublicKeyAlgorithm(int x)  {
        FPublicKeyAlgorithm = x;
    }
    
    public void setSigningOptions(int x)  {
        FSigningOptions = x;
    }
    
    public void setSigningTime(Date value)  {
        FSigningTime = value;
    }
    
    // whether to use cached digests
    public void setUseCachedDigests(boolean x)  {
        FUseCachedDigests = x;
    }
    
    // in case use pss encoding for signature
    public void setUsePSS(boolean x)  {
        FUsePSS = x;
    }
    
    /**
     * <p>Signs with the given certificate.</p>
     *
     * @param cert The signing certificate.
     * @param certStorage The storage with certificates to build the chain.
     */
    public final void sign(TElX509Certificate cert, TElCustomCertStorage certStorage)  {
        // A new callback instance is created for each call, and it is not otherwise used here.
        TSBCMSRemoteSignCallback dummy = new TSBCMSRemoteSignCallback();
    
        internalSign(cert, certStorage, false, dummy, false, null);
    }
    
    public final boolean timestampsMatch(TElCMSTimestamp timestamp, byte[] atType, TElClientTSPInfo info)  {
        // A null or empty atType matches any timestamp type. Otherwise it must equal the OID for
        // this timestamp's type.
        return ((atType == null) || (atType.length <= 0) ||
            (SBBufferUtils.compareContent(atType, SBCMS.getTimestampTypeOID(timestamp.getTimestampType())))) &&
            (info.getTime() == timestamp.getInfo().getTime());
    }
    
    public final void updateCMS()  {
        // This only runs beforeSave on the signed message and does not write any output.
        getSignedCMSMessage().beforeSave();
    }
    
    
}
