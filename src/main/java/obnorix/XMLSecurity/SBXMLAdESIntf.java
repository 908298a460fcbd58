/*
 * Collects the public and package-level constants used by the XAdES signing and verification code,
 * plus one helper that merges two certificate validity results. The xtt values are a plain
 * enumeration of timestamp types. The xip, xvvd, xvrd, xtvd and xvr groups are bit masks: each
 * member has its own bit, so a set is built with OR and tested with AND. The TSP_ byte codes and
 * the SXML message strings are package-private, so only classes in obnorix.XMLSecurity can use
 * them. No state is held, and chooseWorstCertificateValidity depends only on its two arguments.
 */
package obnorix.XMLSecurity;

import obnorix.Base.TSBCertificateValidity;

public final class SBXMLAdESIntf
{
    /**
     * Values 0 to 6 are consecutive rather than single bits, so they are compared for equality.
     * For instance, xttSignature (3) equals xttIndividualDataObjects | xttAllDataObjects and
     * cannot be picked out with a mask.
     */
    public static final int xttUnknown = 0x0000000;
    public static final int xttIndividualDataObjects = 0x0000001;
    public static final int xttAllDataObjects = 0x0000002;
    public static final int xttSignature = 0x0000003;
    public static final int xttRefsOnly = 0x0000004;
    public static final int xttSigAndRefs = 0x0000005;
    public static final int xttArchive = 0x0000006;
    public static final int xoUseHexSerialNumber = 0x0000001;
    /**
     * Bits 0x1 to 0x8, one per property, so several can be requested at once. Asking for both
     * signer role forms gives 0x1 | 0x4 = 0x5.
     */
    public static final int xipSignerRole = 0x0000001;
    public static final int xipProductionPlace = 0x0000002;
    public static final int xipSignerRoleV2 = 0x0000004;
    public static final int xipProductionPlaceV2 = 0x0000008;
    /**
     * Each xvvd flag is its own bit in a short. A mask of certificates, CRLs and OCSP responses is
     * 0x0001 | 0x0002 | 0x0004 = 0x0007.
     */
    public static final short xvvdCertificates = 0x0001;
    public static final short xvvdCRLs = 0x0002;
    public static final short xvvdOCSPResponses = 0x0004;
    public static final short xvvdAttrCertificates = 0x0008;
    public static final short xvvdAttrCRLs = 0x0010;
    public static final short xvvdAttrOCSPResponses = 0x0020;
    public static final short xvvdAllowCertsDuplication = 0x0040;
    /**
     * Signature and signing-certificate problems occupy bits 0x1 to 0x40. Each timestamp type owns
     * an adjacent Invalid/Incomplete pair from 0x10000 up to 0x8000000, all within a positive int.
     * An invalid signature timestamp together with an incomplete archive timestamp reports
     * 0x0100000 | 0x8000000 = 0x8100000.
     */
    public static final int xvrInternalError = 0x0000001;
    public static final int xvrNotSigned = 0x0000002;
    public static final int xvrNoSigningCertificate = 0x0000004;
    public static final int xvrSigningCertificateNotSigned = 0x0000008;
    public static final int xvrSigningCertificateIncomplete = 0x0000010;
    public static final int xvrSigningCertificateInvalid = 0x0000020;
    public static final int xvrInconsistentSigningCertificate = 0x0000040;
    public static final int xvrSignatureTimestampInvalid = 0x0100000;
    public static final int xvrSignatureTimestampIncomplete = 0x0200000;
    public static final int xvrIndividualDataObjectsTimestampInvalid = 0x0010000;
    public static final int xvrIndividualDataObjectsTimestampIncomplete = 0x0020000;
    public static final int xvrAllDataObjectsTimestampInvalid = 0x0040000;
    public static final int xvrAllDataObjectsTimestampIncomplete = 0x0080000;
    public static final int xvrRefsOnlyTimestampInvalid = 0x0400000;
    public static final int xvrRefsOnlyTimestampIncomplete = 0x0800000;
    public static final int xvrSigAndRefsTimestampInvalid = 0x1000000;
    public static final int xvrSigAndRefsTimestampIncomplete = 0x2000000;
    public static final int xvrArchiveTimestampInvalid = 0x4000000;
    public static final int xvrArchiveTimestampIncomplete = 0x8000000;
    public static final short xvrdCertificates = 0x0001;
    public static final short xvrdCRLs = 0x0002;
    public static final short xvrdOCSPResponses = 0x0004;
    public static final short xvrdAttrCertificates = 0x0008;
    public static final short xvrdAttrCRLs = 0x0010;
    public static final short xvrdAttrOCSPResponses = 0x0020;
    public static final short xvrdResponderIDByName = 0x0040;
    /**
     * The three data-kind bits are followed by three duplication allowances at 0x0008 to 0x0020.
     * Allowing both certificate and CRL duplication adds 0x0008 | 0x0010 = 0x0018.
     */
    public static final short xtvdCertificates = 0x0001;
    public static final short xtvdCRLs = 0x0002;
    public static final short xtvdOCSPResponses = 0x0004;
    public static final short xtvdAllowCertsDuplication = 0x0008;
    public static final short xtvdAllowCRLsDuplication = 0x0010;
    public static final short xtvdAllowOCSPResponsesDuplication = 0x0020;
    /**
     * Internal timestamp codes, numbered separately from the public xtt values. Several are built
     * from others: TSP_ARCHIVE 0x07 is TSP_ARCHIVE_BASE 0x04 plus 0x03. TSP_ARCHIVE_1_4_1 0x27 is
     * TSP_ARCHIVE_1_4_1_BASE 0x20 plus 0x07. TSP_SIG_AND_REFS_V2 0x41 is TSP_REFS_ONLY_V2 0x40
     * plus 0x01.
     */
    static final byte TSP_SIGNATURE = 0x01;
    static final byte TSP_REFS_ONLY = 0x02;
    static final byte TSP_SIG_AND_REFS = 0x03;
    static final byte TSP_ALL_DATA_OBJ = 0x08;
    static final byte TSP_I_DATA_OBJ = 0x10;
    static final byte TSP_ARCHIVE = 0x07;
    static final byte TSP_ARCHIVE_1_4_1 = 0x27;
    static final byte TSP_ARCHIVE_1_4_1_BASE = 0x20;
    static final byte TSP_ARCHIVE_BASE = 0x04;
    static final byte TSP_REFS_ONLY_V2 = 0x40;
    static final byte TSP_SIG_AND_REFS_V2 = 0x41;
    /**
     * Message texts handed to exceptions raised elsewhere in this package.
     */
    static final String SXMLInvalidXAdESVersion = "Invalid XAdES version";
    static final String SXMLSignerProcessorExpected = "Signer processor expected";
    static final String SXMLVerifierProcessorExpected = "Verifier processor expected";
    static final String SXMLInvalidSignerProcessorArgument = "Invalid signer processor argument";
    static final String SXMLSigningCertNotFound = "Signing certificate not found";
    static final String SXMLQualifyingPropertiesNotFound = "QualifyingProperties object not found (or signature is not calculated).";
    static final String SXMLValidationInformationIncomplete = "Collected validation information is not complete";
    static final String SXMLAddArchiveTimestampNotSupportedAfterSigningEnd = "Add ArchiveTimestamp not supported after signing completion. Use TElXAdESVerifier.AddArchiveTimestamp() method.";
    static final String SXMLUnsignedSignaturePropertyAlreadyExists = "Unsigned signature property already exists.";
    static final String SXMLFailedToAddUnsignedSignaturePropertyToHigherForm = "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.";
    static final String SXMLRetrievedCertificateBadMatch = "Retrieved certificate does not match specified CertID.";
    static final String SXMLRetrievedCRLBadMatch = "Retrieved CRL does not match specified CRLRef.";
    static final String SXMLRetrievedOCSPResponseBadMatch = "Retrieved OCSP response does not match specified OCSPRef.";
    static final String SXMLCannotAddAllDataObjectsTimeStampToSignedDocument = "Cannot add AllDataObjectsTimeStamp to the signed xml document";
    /**
     * Checks ordinals in a fixed order and returns the value for the first one that either
     * argument holds, so swapping the arguments never changes the result. For cv1 at ordinal 1 and
     * cv2 at ordinal 4, the ordinal-4 test comes first and cvChainUnvalidated is returned. When
     * both are at ordinal 0 or above 4, cvOk is returned. Both arguments are dereferenced, so
     * neither may be null.
     */
    public static final TSBCertificateValidity chooseWorstCertificateValidity(TSBCertificateValidity cv1, TSBCertificateValidity cv2)
    {
        TSBCertificateValidity cvOk = TSBCertificateValidity.cvOk;
        // validity ordinals ranked from worst to best: 2, 3, 4, 1, then anything else
        return (cv1.fpcOrdinal() == 2) || (cv2.fpcOrdinal() == 2) ? TSBCertificateValidity.cvInvalid : ((cv1.fpcOrdinal() == 3) || (cv2.fpcOrdinal() == 3) ? TSBCertificateValidity.cvStorageError : ((cv1.fpcOrdinal() == 4) || (cv2.fpcOrdinal() == 4) ? TSBCertificateValidity.cvChainUnvalidated : ((cv1.fpcOrdinal() == 1) || (cv2.fpcOrdinal() == 1) ? TSBCertificateValidity.cvSelfSigned : TSBCertificateValidity.cvOk)));
    }

}
