/*
 * Defines XAdES option, timestamp-type, validation-result and data-selection constants, error
 * message texts, and a few static helpers. chooseWorstCertificateValidity ranks two certificate
 * validity values and returns the worse one. The three extract methods copy certificates, CRLs or
 * OCSP responses out of XML value containers into a storage, adding only items the storage does
 * not already report. isEmptyDateTimeXML forwards to SBDateUtils. The helpers keep no state, so
 * they can be called in any order.
 */
package obnorix.XML.Security;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCertificateValidity;

public final class SBXMLAdESIntf {


  public static final int xoUseHexSerialNumber = 0x1;

  /**
   * The xtt codes are consecutive values from 0 to 6, so each one names a single timestamp kind
   * and they are not combined as bits.
   */
  public static final int xttUnknown = 0x0;
  public static final int xttIndividualDataObjects = 0x1;
  public static final int xttAllDataObjects = 0x2;
  public static final int xttSignature = 0x3;
  public static final int xttRefsOnly = 0x4;
  public static final int xttSigAndRefs = 0x5;
  public static final int xttArchive = 0x6;

  /**
   * Every xvr value is a distinct power of two, so several results can be OR-ed into one mask and
   * tested bit by bit.
   */
  public static final int xvrInternalError = 0x1;

  public static final int xvrNotSigned = 0x2;

  public static final int xvrNoSigningCertificate = 0x4;

  public static final int xvrSigningCertificateNotSigned = 0x8;

  public static final int xvrSigningCertificateIncomplete = 0x10;

  public static final int xvrSigningCertificateInvalid = 0x20;

  public static final int xvrInconsistentSigningCertificate = 0x40;

  /**
   * Each timestamp kind takes a pair of adjacent bits, Invalid on the lower and Incomplete on the
   * next higher, e.g. Signature uses 0x100000 and 0x200000 and Archive uses 0x4000000 and
   * 0x8000000.
   */
  public static final int xvrIndividualDataObjectsTimestampIncomplete = 0x20000;

  public static final int xvrIndividualDataObjectsTimestampInvalid = 0x10000;

  public static final int xvrAllDataObjectsTimestampIncomplete = 0x80000;

  public static final int xvrAllDataObjectsTimestampInvalid = 0x40000;

  public static final int xvrSignatureTimestampIncomplete = 0x200000;

  public static final int xvrSignatureTimestampInvalid = 0x100000;

  public static final int xvrRefsOnlyTimestampIncomplete = 0x800000;

  public static final int xvrRefsOnlyTimestampInvalid = 0x400000;

  public static final int xvrSigAndRefsTimestampIncomplete = 0x2000000;

  public static final int xvrSigAndRefsTimestampInvalid = 0x1000000;

  public static final int xvrArchiveTimestampIncomplete = 0x8000000;

  public static final int xvrArchiveTimestampInvalid = 0x4000000;
  /**
   * The xvvd values are single-bit flags from 0x1 to 0x40 and can be combined into one short mask.
   */
  public static final short xvvdCertificates = 0x1;

  public static final short xvvdCRLs = 0x2;

  public static final short xvvdOCSPResponses = 0x4;

  public static final short xvvdAttrCertificates = 0x8;

  public static final short xvvdAttrCRLs = 0x10;

  public static final short xvvdAttrOCSPResponses = 0x20;

  public static final short xvvdAllowCertsDuplication = 0x40;

  /**
   * The xtvd set shares bits 0x1 to 0x4 with xvvd but puts the duplication flags at 0x8 to 0x20,
   * so the sets are not interchangeable: 0x8 means attribute certificates in xvvd but certificate
   * duplication here.
   */
  public static final short xtvdCertificates = 0x1;
  public static final short xtvdCRLs = 0x2;
  public static final short xtvdOCSPResponses = 0x4;
  public static final short xtvdAllowCertsDuplication = 0x8;
  public static final short xtvdAllowCRLsDuplication = 0x10;
  public static final short xtvdAllowOCSPResponsesDuplication = 0x20;

  /**
   * Single-bit flags that can be OR-ed together.
   */
  public static final int xipSignerRole = 0x1;

  public static final int xipProductionPlace = 0x2;

  public static final int xipSignerRoleV2 = 0x4;

  public static final int xipProductionPlaceV2 = 0x8;
  /**
   * The xvrd bits 0x1 to 0x20 match xvvd, but 0x40 selects responder ID by name rather than
   * certificate duplication.
   */
  public static final short xvrdCertificates = 0x1;
  public static final short xvrdCRLs = 0x2;
  public static final short xvrdOCSPResponses = 0x4;
  public static final short xvrdAttrCertificates = 0x8;
  public static final short xvrdAttrCRLs = 0x10;
  public static final short xvrdAttrOCSPResponses = 0x20;
  public static final short xvrdResponderIDByName = 0x40;

  static final String SXMLInvalidSignerProcessorArgument = "Invalid signer processor argument";
  static final String SXMLSignerProcessorExpected = "Signer processor expected";
  static final String SXMLVerifierProcessorExpected = "Verifier processor expected";
  static final String SXMLAddArchiveTimestampNotSupportedAfterSigningEnd = "Add ArchiveTimestamp not supported after signing completion. Use TElXAdESVerifier.AddArchiveTimestamp() method.";
  static final String SXMLCannotAddAllDataObjectsTimeStampToSignedDocument = "Cannot add AllDataObjectsTimeStamp to the signed xml document";
  static final String SXMLFailedToAddUnsignedSignaturePropertyToHigherForm = "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.";

  static final String SXMLInvalidXAdESVersion = "Invalid XAdES version";
  static final String SXMLQualifyingPropertiesNotFound = "QualifyingProperties object not found (or signature is not calculated).";
  static final String SXMLUnsignedSignaturePropertyAlreadyExists = "Unsigned signature property already exists.";

  static final String SXMLSigningCertNotFound = "Signing certificate not found";

  static final String SXMLRetrievedCertificateBadMatch = "Retrieved certificate does not match specified CertID.";

  static final String SXMLRetrievedCRLBadMatch = "Retrieved CRL does not match specified CRLRef.";

  static final String SXMLRetrievedOCSPResponseBadMatch = "Retrieved OCSP response does not match specified OCSPRef.";

  static final String SXMLValidationInformationIncomplete = "Collected validation information is not complete";


  /**
   * Some of these codes are unions of others: SIG_AND_REFS 0x3 is SIGNATURE|REFS_ONLY, ARCHIVE 0x7
   * adds ARCHIVE_BASE 0x4, SIG_AND_REFS_V2 0x41 is REFS_ONLY_V2|SIGNATURE, and ARCHIVE_1_4_1 0x67
   * is ARCHIVE|ARCHIVE_1_4_1_BASE|REFS_ONLY_V2.
   */
  static final byte TSP_SIGNATURE = 0x1;
  static final byte TSP_REFS_ONLY = 0x2;
  static final byte TSP_SIG_AND_REFS = 0x3;
  static final byte TSP_ALL_DATA_OBJ = 0x8;
  static final byte TSP_I_DATA_OBJ = 0x10;
  static final byte TSP_ARCHIVE = 0x7;
  static final byte TSP_ARCHIVE_BASE = 0x4;
  static final byte TSP_REFS_ONLY_V2 = 0x40;
  static final byte TSP_SIG_AND_REFS_V2 = 0x41;
  static final byte TSP_ARCHIVE_1_4_1_BASE = 0x20;
  static final byte TSP_ARCHIVE_1_4_1 = 0x67;


  /**
   * Compares fpcOrdinal values against a fixed priority of cvInvalid, cvStorageError,
   * cvChainUnvalidated and cvSelfSigned, and returns the first that either argument holds. For
   * example, cvSelfSigned with cvStorageError yields cvStorageError. If neither argument matches
   * any of the four, the result is cvOk, whatever other value they hold. A null argument throws
   * NullPointerException.
   */
  public static final TSBCertificateValidity chooseWorstCertificateValidity(TSBCertificateValidity validity1, TSBCertificateValidity validity2) {
    TSBCertificateValidity result = TSBCertificateValidity.cvOk;
    if (validity1.fpcOrdinal() == TSBCertificateValidity.cvInvalid.fpcOrdinal() || validity2.fpcOrdinal() == TSBCertificateValidity.cvInvalid.fpcOrdinal()) result = TSBCertificateValidity.cvInvalid;
    else if (validity1.fpcOrdinal() == TSBCertificateValidity.cvStorageError.fpcOrdinal() || validity2.fpcOrdinal() == TSBCertificateValidity.cvStorageError.fpcOrdinal()) result = TSBCertificateValidity.cvStorageError;
    else if (validity1.fpcOrdinal() == TSBCertificateValidity.cvChainUnvalidated.fpcOrdinal() || validity2.fpcOrdinal() == TSBCertificateValidity.cvChainUnvalidated.fpcOrdinal()) result = TSBCertificateValidity.cvChainUnvalidated;
    else if (validity1.fpcOrdinal() == TSBCertificateValidity.cvSelfSigned.fpcOrdinal() || validity2.fpcOrdinal() == TSBCertificateValidity.cvSelfSigned.fpcOrdinal()) result = TSBCertificateValidity.cvSelfSigned;
    return result;
  }

  /**
   * Does nothing when values reports empty. Otherwise it walks getCRLValues by index from 0 to
   * count - 1 and adds each CRL for which storage.indexOf returns a negative index, so CRLs the
   * storage already reports are not added again.
   */
  public static final void extractCRLsFromRevocationValues(TElXMLRevocationValues values, TElCustomCRLStorage storage) {
    if (!values.isEmpty()) {
      for (int comma = 0;comma <= values.getCRLValues().getCount() - 1; ++comma) {
        TElAbstractCRL crl = values.getCRLValues().getCRL(comma); 
        if (!(storage.indexOf(crl) >= 0)) {
          storage.add(crl);
        }
      }
    }
  }
  /**
   * Follows the same empty check and indexOf filter as the CRL extraction, but over the
   * encapsulated X.509 certificates, passing true as the second argument of add.
   */
  public static final void extractCertsFromCertificateValues(TElXMLCertificateValues values, TElCustomCertStorage storage) {
    if (!values.isEmpty()) {
      for (int comma = 0;comma <= values.getEncapsulatedX509Certificates().getCount() - 1; ++comma) {
        TElX509Certificate cert = values.getEncapsulatedX509Certificates().getCertificate(comma); 
        if (!(storage.indexOf(cert) >= 0)) {
          storage.add(cert, true);
        }
      }
    }
  }
  /**
   * Follows the same empty check and indexOf filter as the CRL extraction, but over the OCSP
   * responses.
   */
  public static final void extractOCSPsFromRevocationValues(TElXMLRevocationValues values, TElOCSPResponseStorage storage) {
    if (!values.isEmpty()) {
      for (int comma = 0;comma <= values.getOCSPValues().getCount() - 1; ++comma) {
        TElOCSPResponse ocspResp = values.getOCSPValues().getOCSPResponse(comma); 
        if (!(storage.indexOf(ocspResp) >= 0)) {
          storage.add(ocspResp);
        }
      }
    }
  }
  /**
   * Delegates the empty-date test to SBDateUtils.isEmptyDateTime unchanged.
   */
  public static final boolean isEmptyDateTimeXML(Date dt) {
    return SBDateUtils.isEmptyDateTime(dt);
  }


}
