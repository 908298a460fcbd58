package obnorix.PKI;
import app.crypto.support.DestructibleObject;
import support.ArrayHelper;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.IElPKCS7SignedDataCommon;
import obnorix.Base.SBASN1;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBX509;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TElTSPReply;
import obnorix.Base.TElX509Certificate;

public class TElCMSSignature extends DestructibleObject {
    protected TElPKCS7Signer FPKCS7Signer;
    protected ArrayList FValidationTimestamps;

    public final int addValidationTimestamp(TElCustomTSPClient timeStampingServer, TSBCMSTimestampType timestampMode) {
        try {
            TElTSPReply TSPReply = new TElTSPReply();
            TElPKCS7Message pkcs7Message;
            byte[] timestampImprint;
            byte[] signatureValue;
            byte[] messageImprint;
            byte[] signerSignature;

            // update the tick counter
            if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
                SBCMS.tickCounter();
            }

            // checking the state
            if (getState().fpcOrdinal() != 0) {
                // Only state ordinal 0 allows timestamping; any other state is treated as having
                // no signed data.
                throw new EElCMSError(9251, "No signed data found");
            }

            // Mode ordinal 0 is rejected before any serialization or server call.
            if (timestampMode.fpcOrdinal() == 0) {
                throw new EElCMSError(9228, "Invalid timestamp type");
            }

            int hashAlgorithmToUse;

            // For modes other than 4 and 5, a type 4 timestamp that was loaded (FNew false) blocks
            // any addition. Type 4 timestamps added in this session (FNew true) do not block.
            if (timestampMode.fpcOrdinal() != 4 && timestampMode.fpcOrdinal() != 5) {
                // no saved archival V2 timestamp may already exist
                for (int i = 0, ub = getValidationTimestampCount() - 1; i <= ub; i++) {
                    if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 4 &&
                            !getValidationTimestamp(i).FNew) {
                        throw new EElCMSError(9228, "Only validation timestamps of archival timestamp V2 " +
                                "type can be added to a signature that already contains " +
                                "archival timestamp(s) V2");
                    }
                }
            }

            timestampImprint = new byte[0];
            signatureValue = new byte[0];
            signerSignature = new byte[0];
            messageImprint = new byte[0];

            try {
                // Archival modes 4 and 5 serialize the signer and message first, so the imprint is
                // computed over the encoding that will actually be saved.
                if (timestampMode.fpcOrdinal() == 4 || timestampMode.fpcOrdinal() == 5) {
                    beforeSave();
                    FPKCS7Signer.recalculate();
                    getMessage().beforeSave();

                    boolean beforeSaveAllowed = getMessage().FNew;
                    boolean allowPreSerialization = true;

                    // Pre-serialization is turned off as soon as any existing timestamp has type 3
                    // or 4. The message's own FNew flag decides whether the before-save step may
                    // run.
                    for (int i = 0, ub = getValidationTimestampCount() - 1; i <= ub; i++) {
                        if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 3 ||
                                getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 4) {
                            allowPreSerialization = false;
                            break;
                        }
                    }

                    IElPKCS7SignedDataCommon signedData = getSignedData();
                    if (signedData != null) {
                        signedData.preSerialize(beforeSaveAllowed, allowPreSerialization);
                    }
                }

                hashAlgorithmToUse = timeStampingServer.getHashAlgorithm();
                boolean fromArchiveTimestamp = ArrayHelper.decodeSet(TSBCMSTimestampType.cvtGeneric, "\u6800").contains(timestampMode);

                // Single-element holder arrays act as out-parameters; the values are read back
                // into the locals after the call.
                byte[][] signatureValueH = new byte[1][];
                ArrayHelper.initArrays(signatureValueH, 0);

                signatureValueH[0] = signatureValue;

                byte[][] signerSignatureH = new byte[1][];
                ArrayHelper.initArrays(signerSignatureH, 0);

                signerSignatureH[0] = signerSignature;

                byte[][] hiddenBufferH = new byte[1][];
                ArrayHelper.initArrays(hiddenBufferH, 0);

                hiddenBufferH[0] = messageImprint;
                timestampImprint =
                        calculateValidationTimestampImprint(timestampMode, hashAlgorithmToUse, -1,
                                fromArchiveTimestamp, 
                                signatureValueH, signerSignatureH,
                                SBDateUtils.dateTimeFromOADate(0.0), hiddenBufferH, 
                                ((getSigningOptions() & SBCMS.csoUseATSHashIndexV3) == SBCMS.csoUseATSHashIndexV3));
                signatureValue = signatureValueH[0];
                signerSignature = signerSignatureH[0];
                messageImprint = hiddenBufferH[0];

                int typeOrdinal = timestampMode.fpcOrdinal();
                // For types 1, 2 and 4 without the Annex K option, the server timestamps the raw
                // signature value instead of the computed imprint.
                if ((typeOrdinal == 1 || typeOrdinal == 2 || typeOrdinal == 4) && (getSigningOptions() & SBCMS.csoAnnexKArchiveTimestampV2Mode) == 0) {
                    timestampImprint = SBBufferUtils.cloneArray(signatureValue);
                }

                // This runs after the previous rule, so for type 4 with the ignore-DERReq option
                // the signer signature wins over the signature value.
                if (timestampMode.fpcOrdinal() == 4 && (getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) ==
                        SBCMS.csoIgnoreDERReqInArchiveTimestamps) {
                    timestampImprint = SBBufferUtils.cloneArray(signerSignature);
                }
                
                // Any nonzero result from the server becomes error 9265, which carries that code.
                int res = timeStampingServer.timestamp(timestampImprint, TSPReply);
                if (res != 0) {
                    throw new EElCMSError(9265, res, "Failed to timestamp signature (error %d)", res);
                }

                // The reply is re-encoded only for mode 5. Every other mode stores the server's
                // CMS bytes unchanged.
                if (TSPReply.ReplyCMS != null && TSPReply.ReplyCMS.length > 0) {
                    if (timestampMode.fpcOrdinal() == 5) {
                        pkcs7Message = new TElPKCS7Message();
                        try {
                            res = pkcs7Message.loadFromBuffer(TSPReply.ReplyCMS);
                            if (res != 0) {
                                throw new EElCMSError(9229, res, "Invalid timestamp");
                            }

                            TByteArrayConst insertAfterOID;
                            // V1 takes priority when both the V1 and V3 options are set. V2 is
                            // used when neither is set.
                            if ((getSigningOptions() & SBCMS.csoUseATSHashIndexV1) == SBCMS.csoUseATSHashIndexV1) {
                                insertAfterOID = SBConstants.SB_OID_ATSHASHINDEX;
                            } else if ((getSigningOptions() & SBCMS.csoUseATSHashIndexV3) == SBCMS.csoUseATSHashIndexV3) {
                                insertAfterOID = SBConstants.SB_OID_ATSHASHINDEXV3;
                            } else {
                                insertAfterOID = SBConstants.SB_OID_ATSHASHINDEXV2;
                            }

                            byte[] insertAfterOIDBuf = TByteArrayConst.assign_2(insertAfterOID);
                            // Ordinal 1 is handled as signed data and ordinal 3 as
                            // signed-and-enveloped data. Only the first signer gets the new
                            // attribute, which is appended after its existing unauthenticated
                            // attributes and holds messageImprint as its single value. Any other
                            // content, or one without signers, is rejected as an invalid
                            // timestamp.
                            if (pkcs7Message.getContentType().fpcOrdinal() == 1 &&
                                    pkcs7Message.getSignedData().getSignerCount() > 0) {
                                int count = pkcs7Message.getSignedData().getSigner(0).getUnauthenticatedAttributes().getCount();
                                pkcs7Message.getSignedData().getSigner(0).getUnauthenticatedAttributes().setCount(count + 1);
                                pkcs7Message.getSignedData().getSigner(0).getUnauthenticatedAttributes().setAttribute(count, insertAfterOIDBuf);
                                pkcs7Message.getSignedData().getSigner(0).getUnauthenticatedAttributes().getValue(count).add(messageImprint);

                                byte[][] imprintBytesH2 = new byte[1][];
                                ArrayHelper.initArrays(imprintBytesH2, 0);

                                imprintBytesH2[0] = TSPReply.ReplyCMS;
                                int[] dwSize = new int[1];
                                int[] dwAllocated = new int[1];
                                dwSize[0] = dwAllocated[0] = 0;
                                // The first save starts from a size of zero, and the size it
                                // reports back is used to resize the buffer before the second save
                                // writes into it. The result is then trimmed to the size the
                                // second call reports.
                                pkcs7Message.saveToBuffer(imprintBytesH2, dwSize);
                                TSPReply.ReplyCMS = imprintBytesH2[0];
                                dwAllocated[0] = dwSize[0];
                                TSPReply.ReplyCMS = (byte[]) ArrayHelper.copyArray(TSPReply.ReplyCMS, new byte[dwSize[0]], false, true);
                                byte[][] imprintBytesH3 = new byte[1][];
                                ArrayHelper.initArrays(imprintBytesH3, 0);

                                imprintBytesH3[0] = TSPReply.ReplyCMS;
                                pkcs7Message.saveToBuffer(imprintBytesH3, dwAllocated);
                                TSPReply.ReplyCMS = imprintBytesH3[0];
                                TSPReply.ReplyCMS = (byte[]) ArrayHelper.copyArray(TSPReply.ReplyCMS, new byte[dwAllocated[0]], false, true);
                            } else {
                                if (pkcs7Message.getContentType().fpcOrdinal() == 3 &&
                                        pkcs7Message.getSignedAndEnvelopedData().getSignerCount() > 0) {
                                    int count = pkcs7Message.getSignedAndEnvelopedData().getSigner(0).getUnauthenticatedAttributes().getCount();
                                    pkcs7Message.getSignedAndEnvelopedData().getSigner(0).getUnauthenticatedAttributes().setCount(count + 1);
                                    pkcs7Message.getSignedAndEnvelopedData().getSigner(0).getUnauthenticatedAttributes().setAttribute(count, insertAfterOIDBuf);
                                    pkcs7Message.getSignedAndEnvelopedData().getSigner(0).getUnauthenticatedAttributes().getValue(count).add(messageImprint);
                                    
                                    byte[][] imprintBytesH2 = new byte[1][];
                                    ArrayHelper.initArrays(imprintBytesH2, 0);

                                    imprintBytesH2[0] = TSPReply.ReplyCMS;
                                    int[] dwSize = new int[1];
                                    int[] dwAllocated = new int[1];
                                    dwSize[0] = dwAllocated[0] = 0;
                                    // Same two-pass save as in the signed-data branch: size from
                                    // the first call, resize, write, then trim.
                                    pkcs7Message.saveToBuffer(imprintBytesH2, dwSize);
                                    TSPReply.ReplyCMS = imprintBytesH2[0];
                                    dwAllocated[0] = dwSize[0];
                                    TSPReply.ReplyCMS = (byte[]) ArrayHelper.copyArray(TSPReply.ReplyCMS, new byte[dwSize[0]], false, true);
                                    byte[][] imprintBytesH3 = new byte[1][];
                                    ArrayHelper.initArrays(imprintBytesH3, 0);

                                    imprintBytesH3[0] = TSPReply.ReplyCMS;
                                    pkcs7Message.saveToBuffer(imprintBytesH3, dwAllocated);
                                    TSPReply.ReplyCMS = imprintBytesH3[0];
                                    TSPReply.ReplyCMS = (byte[]) ArrayHelper.copyArray(TSPReply.ReplyCMS, new byte[dwAllocated[0]], false, true);
                                } else {
                                    throw new EElCMSError(9229, "Invalid timestamp");
                                }
                            }
                        } finally {
                            // Runs on both success and failure, so the parsed reply is always
                            // freed.
                            Object[] pkcs7MessageH = new Object[1];
                            pkcs7MessageH[0] = pkcs7Message;
                            SBUtils.freeAndNil(pkcs7MessageH);
                            pkcs7Message = ((TElPKCS7Message) (pkcs7MessageH[0]));
                        }
                    }

                    TElCMSTimestamp timestamp = new TElCMSTimestamp(this, TSPReply.ReplyCMS);
                    timestamp.FTimestampType = timestampMode;
                    timestamp.FNew = true;
                    // The timestamp is marked new, so the check for loaded archival V2 timestamps
                    // ignores it on later calls.
                    return FValidationTimestamps.add_2(timestamp);
                }
            } finally {
                // The working buffers are released whether the timestamp succeeds or throws.
                byte[][] imprintBytesH = new byte[1][];
                ArrayHelper.initArrays(imprintBytesH, 0);

                imprintBytesH[0] = timestampImprint;
                SBUtils.releaseArray(imprintBytesH);
                timestampImprint = imprintBytesH[0];
                byte[][] imprintBytesH2 = new byte[1][];
                ArrayHelper.initArrays(imprintBytesH2, 0);

                imprintBytesH2[0] = signatureValue;
                SBUtils.releaseArray(imprintBytesH2);
                signatureValue = imprintBytesH2[0];
                byte[][] imprintBytesH3 = new byte[1][];
                ArrayHelper.initArrays(imprintBytesH3, 0);

                imprintBytesH3[0] = signerSignature;
                SBUtils.releaseArray(imprintBytesH3);
                signerSignature = imprintBytesH3[0];
            }
        } catch (Throwable ex) {
            throw rethrow(ex);
        }

        // Reached only when the TSP reply carries no CMS data, so -1 means no timestamp was added.
        return -1;
    }

    public final void adjustAttributes() {
        AdjustAttributesVars adjustAttributesVars = new AdjustAttributesVars();
        adjustAttributesVars.hiddenOldCount = 0;
        adjustAttributesVars.self = this;
        // Zero the list
        FPKCS7Signer.getAuthenticatedAttributes().setCount(0);

        // With Imzager compatibility, content type is added before the signing time; otherwise it
        // is added after it.
        if ((adjustAttributesVars.self.getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) ==
                SBCMS.csoImzagerMIMCompatibility) {
            addContentType(adjustAttributesVars);
        }

        // Add signingTime attribute
        if ((adjustAttributesVars.self.getSigningOptions() & SBCMS.csoInsertSigningTime) ==
                SBCMS.csoInsertSigningTime) {
            Date dt;

            // An empty FSigningTime means the current UTC time is used, so two calls can produce
            // different attribute values.
            if (!SBDateUtils.isEmptyDateTime(adjustAttributesVars.self.FSigningTime)) {
                dt = adjustAttributesVars.self.FSigningTime;
            } else {
                dt = SBDateUtils.dateTimeUtcNow();
            }

            byte[] attrValue;

            // GeneralizedTime (tag 24) is written when the option forces it or when the date falls
            // outside the window bounded by these two OA day counts. Dates inside the window use
            // UTCTime.
            if ((adjustAttributesVars.self.getSigningOptions() & SBCMS.csoUseGeneralizedTimeFormat) ==
                    SBCMS.csoUseGeneralizedTimeFormat ||
                    dt.compareTo(SBDateUtils.dateTimeFromOADate(18264.0)) < 0 ||
                    dt.compareTo(SBDateUtils.dateTimeFromOADate(54789.0)) >= 0) {
                attrValue = SBASN1.writePrimitive((byte) 24, SBUtils.bytesOfString(SBDateUtils.dateTimeToGeneralizedTime(dt)));
            } else {
                attrValue = SBASN1.writeUTCTime(SBDateUtils.dateTimeToUTCTime(dt, false));
            }

            addAttribute(adjustAttributesVars, TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNING_TIME),
                    attrValue);
        }

        // Without Imzager compatibility the content type follows the signing time
        if ((adjustAttributesVars.self.getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) !=
                SBCMS.csoImzagerMIMCompatibility) {
            addContentType(adjustAttributesVars);
        }

        // Add signing certificate attribute
        if (adjustAttributesVars.self.FSigningCertificate.getIncluded()) {
            byte[] attrValue = adjustAttributesVars.self.FSigningCertificate.getValue();

            // Type ordinal 0 writes the v1 OID and ordinal 2 writes the v2 OID. Any other type
            // adds no signing certificate attribute, even when Included is set.
            if (adjustAttributesVars.self.FSigningCertificate.getSigningCertificateType().fpcOrdinal() == 0) {
                addAttribute(adjustAttributesVars,
                        TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNING_CERTIFICATE), attrValue);
            } else if (adjustAttributesVars.self.FSigningCertificate.getSigningCertificateType().fpcOrdinal() == 2) {
                addAttribute(adjustAttributesVars,
                        TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNING_CERTIFICATEV2), attrValue);
            }
        }

        // Adding ContentHints attribute
        if (adjustAttributesVars.self.FContentHints.getIncluded()) {
            byte[] contentHintsBytes = adjustAttributesVars.self.FContentHints.getValue();
            addAttribute(adjustAttributesVars, TByteArrayConst.assign_2(SBConstants.SB_OID_CONTENT_HINTS), contentHintsBytes);
        }

        // Add mime-type attribute
        if (!(adjustAttributesVars.self.FMimeType == null || adjustAttributesVars.self.FMimeType.length() == 0)) {
            byte[] attrValue = SBASN1.writePrimitive((byte) 12, SBStrUtils.strToUTF8(adjustAttributesVars.self.FMimeType));
            addAttribute(adjustAttributesVars, TByteArrayConst.assign_2(SBConstants.SB_OID_MIME_TYPE), attrValue);
        }

        // Add signature store attribute
        if (adjustAttributesVars.self.FSignaturePolicyStore.getIncluded()) {
            byte[] attrValue = adjustAttributesVars.self.FSignaturePolicyStore.getValue();
            addAttribute(adjustAttributesVars, TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNATURE_POLICY_STORE), attrValue);
        }

        // Add content identifier
        if (!(adjustAttributesVars.self.FContentIdentifier == null || adjustAttributesVars.self.FContentIdentifier.length <= 0)) {
            addAttribute(adjustAttributesVars, TByteArrayConst.assign_2(SBConstants.SB_OID_CONTENT_IDENTIFIER), SBASN1.writeOctetString(adjustAttributesVars.self.FContentIdentifier));
        }

        // Add content reference attribute
        if (adjustAttributesVars.self.FContentReference.getIncluded()) {
            byte[] attrValue = adjustAttributesVars.self.FContentReference.getValue();
            addAttribute(adjustAttributesVars, TByteArrayConst.assign_2(SBConstants.SB_OID_CONTENT_REFERENCE), attrValue);
        }

        // Add signature policy attribute
        if (adjustAttributesVars.self.FSignaturePolicy.getIncluded()) {
            byte[] attrValue = adjustAttributesVars.self.FSignaturePolicy.getValue();
            addAttribute(adjustAttributesVars, TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNATURE_POLICY), attrValue);
        }

        // Adding commitment type indication attribute
        if (adjustAttributesVars.self.FCommitmentTypeIndication.getIncluded()) {
            // The temporary list is freed even if adding the attributes throws.
            TElByteArrayList attrValues = new TElByteArrayList();
            try {
                adjustAttributesVars.self.FCommitmentTypeIndication.getValues(attrValues);
                addAttributes(adjustAttributesVars, TByteArrayConst.assign_2(SBConstants.SB_OID_COMMITMENT_TYPE), attrValues);
            } finally {
                Object[] attrValuesH = new Object[1];
                attrValuesH[0] = attrValues;
                SBUtils.freeAndNil(attrValuesH);
                attrValues = ((TElByteArrayList) (attrValuesH[0]));
            }
        }

        // Add signerLocation and signerAttributes
        if (adjustAttributesVars.self.FSignerLocation.getIncluded()) {
            byte[] attrValue = adjustAttributesVars.self.FSignerLocation.getValue();
            addAttribute(adjustAttributesVars, TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNER_LOCATION), attrValue);
        }

        if (adjustAttributesVars.self.FSignerAttributes.getIncluded()) {
            byte[] attrValue = adjustAttributesVars.self.FSignerAttributes.getValue();
            // Version ordinal 1 selects the V2 OID; every other version uses the original OID.
            if (adjustAttributesVars.self.FSignerAttributes.getVersion().fpcOrdinal() == 1) {
                addAttribute(adjustAttributesVars, TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNER_ATTRIBUTESV2), attrValue);
            } else {
                addAttribute(adjustAttributesVars, TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNER_ATTRIBUTES), attrValue);
            }
        }

        // And finally add content-time-stamp attributes
        for (int i = 0, ub = getContentTimestampCount() - 1; i <= ub; i++) {
            // Each content timestamp is prepared for saving before its bytes are read, so the
            // attribute holds its current encoding.
            getContentTimestamp(i).beforeSave();
            byte[] attrValue = getContentTimestamp(i).save();
            addAttribute(adjustAttributesVars, TByteArrayConst.assign_2(SBConstants.SB_OID_CONTENT_TIMESTAMP), attrValue);
        }

        // Here we can add the custom attributes to authenticated set
        adjustAttributesVars.OldCount = adjustAttributesVars.self.FPKCS7Signer.getAuthenticatedAttributes().getCount();
        adjustAttributesVars.self.FPKCS7Signer.getAuthenticatedAttributes().setCount(adjustAttributesVars.OldCount +
                adjustAttributesVars.self.FCustomSignedAttributes.getCount());

        for (int j = 0, ub = adjustAttributesVars.self.FCustomSignedAttributes.getCount() - 1; j <= ub; j++) {
            adjustAttributesVars.self.FPKCS7Signer.getAuthenticatedAttributes().setAttribute(adjustAttributesVars.OldCount + j,
                    adjustAttributesVars.self.FCustomSignedAttributes.getAttribute(j));
            // The slot's values are cleared before copying, so any values already in that slot are
            // not kept.
            adjustAttributesVars.self.FPKCS7Signer.getAuthenticatedAttributes().getValue(adjustAttributesVars.OldCount + j).clear();
            for (int v = 0, ub2 = adjustAttributesVars.self.FCustomSignedAttributes.getValue(j).getCount() - 1; v <= ub2; v++) {
                adjustAttributesVars.self.FPKCS7Signer.getAuthenticatedAttributes().getValue(adjustAttributesVars.OldCount + j).add(adjustAttributesVars.self.FCustomSignedAttributes.getValue(j).getItem(v));
            }
        }

        // Recalculated only after every attribute is in place, so the signed encoding covers the
        // full set.
        adjustAttributesVars.self.FPKCS7Signer.recalculateAuthenticatedAttributes(true);
        adjustAttributesVars.OldCount = adjustAttributesVars.self.FPKCS7Signer.getUnauthenticatedAttributes().getCount();
    }

    /**
     * Identifies the signer by issuer name and serial number (version 1), copied from the given
     * certificate.
     */
    public final void adjustIssuerFields(TElX509Certificate certificate) {
        FPKCS7Signer.setVersion(1);
        FPKCS7Signer.getIssuer().setSerialNumber(SBX509.getOriginalSerialNumber(certificate));

        // The count is set first so that every index written in the loop exists. Any entries left
        // from before are dropped.
        FPKCS7Signer.getIssuer().getIssuer().setCount(certificate.getIssuerRDN().getCount());

        for (int i = 0, ub = certificate.getIssuerRDN().getCount() - 1; i <= ub; i++) {
            // Values and OIDs are cloned, so later changes to the certificate's RDN arrays do not
            // reach the signer. The tag is masked to one byte.
            FPKCS7Signer.getIssuer().getIssuer().setValue(i, SBBufferUtils.cloneArray(certificate.getIssuerRDN().getValue(i)));
            FPKCS7Signer.getIssuer().getIssuer().setOID(i, SBBufferUtils.cloneArray(certificate.getIssuerRDN().getOID(i)));
            FPKCS7Signer.getIssuer().getIssuer().setTag(i, (byte) (certificate.getIssuerRDN().getTag(i) & 0xff));
            FPKCS7Signer.getIssuer().getIssuer().setGroup(i, certificate.getIssuerRDN().getGroup(i));
        }
    }
}
