package obnorix.XMLSecurity;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCertificateValidity;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;

public abstract class TElXAdESProcessor extends TSBBaseObject {

  // Fields
  protected boolean FIgnoreChainValidationErrors = false;
  protected short FXAdESVersion = 1;
  protected TElXMLQualifyingProperties FQualifyingProperties = null;
  protected TSBCertificateValidity FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
  protected int FLastCertificateValidityReason = 0;

  public abstract int addSignatureTimestamp(TElCustomTSPClient tspClient, TElXMLCustomFormatter documentFormatter);

  /**
   * Adds timestamp validation data for all timestamps of the signature,
   * keeping certificates, CRLs and OCSP responses.
   */
  public final TSBXAdESValidity addTimestampValidationData() {
    TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
    // Keeps certificates, CRLs and OCSP responses for all timestamps and drops those already
    // present in the signature.
    result = addTimestampValidationData(true, true, true, false, false, false, null);
    return result;
  }

  /**
   * Adds timestamp validation data for the given timestamps, keeping
   * certificates, CRLs and OCSP responses.
   */
  public final TSBXAdESValidity addTimestampValidationData(ArrayList tsInfos, String parentTSGroupXPath, TElXMLCustomFormatter documentFormatter) {
    TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
    result = addTimestampValidationData(tsInfos, parentTSGroupXPath, true, true, true, false, false, false, documentFormatter);
    return result;
  }

  /**
   * Adds a new timestamp validation data element into the current signature.
   * 
   * @param tsInfos list of timestamps for which the validation data should be
   * added.
   * @param parentTSGroupXPath URI to set on the new element; not set if empty.
   * @param keepExtractedCerts store the collected certificates
   * @param keepExtractedCRLs store the collected CRLs
   * @param keepExtractedOCSPs store the collected OCSP responses
   * @param skipExtractedCerts do not drop certificates already present in the signature
   * @param skipExtractedCRLs do not drop CRLs already present in the signature
   * @param skipExtractedOCSPs do not drop OCSP responses already present in the signature
   * @param documentFormatter
   * @return validity of the timestamp signers' certificates.
   */
  public final TSBXAdESValidity addTimestampValidationData(ArrayList tsInfos, String parentTSGroupXPath, boolean keepExtractedCerts, boolean keepExtractedCRLs, boolean keepExtractedOCSPs, boolean skipExtractedCerts, boolean skipExtractedCRLs, boolean skipExtractedOCSPs, TElXMLCustomFormatter documentFormatter) {
    TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
    // Validity state is reset on every call, even when tsInfos is null and xsvInvalid is returned.
    FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
    FLastCertificateValidityReason = 0;
    int X = 0;
    int Ei = 0;
    TElMemoryCertStorage certs = null;
    TElMemoryCertStorage xmldsigcerts = null;
    TElMemoryCRLStorage xmldsigcrls = null;
    ArrayList ocspResponses = null;
    TSBXAdESValidity tempResult;
    if (tsInfos != null) {
      // Checked only when there are timestamps to process.
      if ((FQualifyingProperties == null) || (FQualifyingProperties.getXMLElement() == null))
        throw new EElXMLAdESError(726285, "QualifyingProperties object not found (or signature is not calculated).");

      // tsInfos: ArrayList(TElClientTSPInfo)

      result = TSBXAdESValidity.xsvValid;
      loadPKICache();
      certs = new TElMemoryCertStorage(null);

      // xmldsigcerts is the same object as certs, not a copy, so removing the signer certificate
      // from certs also removes it from what gets stored. It is freed only once, through certs.
      if (keepExtractedCerts)
        xmldsigcerts = certs;
      else
        xmldsigcerts = null;
      if (keepExtractedCRLs)
        xmldsigcrls = new TElMemoryCRLStorage();
      else
        xmldsigcrls = null;
      if (keepExtractedOCSPs)
        ocspResponses = new ArrayList();
      else
        ocspResponses = null;

      try {
        // collect data in xmldsigcerts / xmldsigcrls / ocspResponses
        for (X = 0; X <= tsInfos.getCount() - 1; X++) {
          TElClientTSPInfo tsInfo = ((TElClientTSPInfo) tsInfos.getItem(X));
          if (tsInfo.getCertificates().getCount() > 0) {
            for (Ei = 0; Ei <= tsInfo.getCertificates().getCount() - 1; Ei++) {
              // add the timestamp's certificates not collected yet
              if (certs.indexOf(tsInfo.getCertificates().getCertificate(Ei)) < 0) {
                certs.add(tsInfo.getCertificates().getCertificate(Ei), true);
              }
            }
          }

          // Saved before validation, which reports through FLastCertificateValidity and
          // FLastCertificateValidityReason.
          TSBCertificateValidity prevValidity = FLastCertificateValidity;
          int prevReason = FLastCertificateValidityReason;
          tempResult = validateCertificateAndCollectRevocationInfo(tsInfo.getSignerCertificate(), certs, xmldsigcrls, ocspResponses);
          // compared by ordinal: 0 invalidates the result, 1 makes a valid (2) result incomplete
          if ((tempResult.fpcOrdinal() == 1) && (result.fpcOrdinal() == 2))
            result = TSBXAdESValidity.xsvIncomplete;
          else if (tempResult.fpcOrdinal() == 0)
            result = TSBXAdESValidity.xsvInvalid;
          // Unless chain errors are ignored, the first non-valid result returns before anything is
          // written to the signature; the finally block still frees the collected storages. With
          // errors ignored, data is still added and the result may be xsvIncomplete or xsvInvalid.
          if ((result.fpcOrdinal() != 2) && (!FIgnoreChainValidationErrors)) {
            // stop without adding any validation data
            return result;
          }
          // Keeps the worse of the validity from this timestamp and the one saved before it, and
          // unites the reason bits, so both fields end up describing the worst signer chain across
          // all timestamps processed.
          FLastCertificateValidity = SBXMLAdESIntf.chooseWorstCertificateValidity(FLastCertificateValidity, prevValidity);
          FLastCertificateValidityReason |= prevReason;

          // remove the signer certificate not to store it among the timestamp's validation data
          Ei = certs.indexOf(tsInfo.getSignerCertificate());
          // indexOf gives a negative index when the signer certificate is not among the collected
          // ones.
          if (Ei >= 0)
            certs.remove(Ei);
        }

        // drop certificates already present in the signature
        if ((keepExtractedCerts) && (!skipExtractedCerts) && (xmldsigcerts != null) && (xmldsigcerts.getCount() > 0)) {
          TElCustomCertStorage globalCertificates = new TElMemoryCertStorage(null);
          try {
            extractAllCertificates(globalCertificates);
            // Walks backwards so removing entry i does not shift entries not yet visited.
            for (int i = xmldsigcerts.getCount() - 1; i >= 0; i--) {
              if (globalCertificates.isPresent(xmldsigcerts.getCertificate(i)))
                xmldsigcerts.remove(i);
            }
          }
          finally {
            {
              // freeAndNil takes a one-element array so it can null the slot; reading it back
              // leaves the local null.
              Object[] tempVar = new Object[] { globalCertificates };
              SBUtils.freeAndNil(tempVar);
              globalCertificates = (TElCustomCertStorage) tempVar[0];
            }
          }
        }

        if ((keepExtractedCRLs) && (!skipExtractedCRLs) && (xmldsigcrls != null) && (xmldsigcrls.getCount() > 0)) {
          TElMemoryCRLStorage globalCRLs = new TElMemoryCRLStorage();
          try {
            extractAllCRLs(globalCRLs);
            for (int i = xmldsigcrls.getCount() - 1; i >= 0; i--) {
              if (globalCRLs.indexOf(xmldsigcrls.getCRL(i)) >= 0)
                xmldsigcrls.remove(i);
            }
          }
          finally {
            {
              Object[] tempVar2 = new Object[] { globalCRLs };
              SBUtils.freeAndNil(tempVar2);
              globalCRLs = (TElMemoryCRLStorage) tempVar2[0];
            }
          }
        }

        if ((keepExtractedOCSPs) && (!skipExtractedOCSPs) && (ocspResponses != null) && (ocspResponses.getCount() > 0)) {
          TElOCSPResponseStorage globalOCSPs = new TElOCSPResponseStorage();
          try {
            extractAllOCSPResponses(globalOCSPs);
            for (int i = ocspResponses.getCount() - 1; i >= 0; i--) {
              // A duplicate is freed and removed from the list at once, so the cleanup in the
              // outer finally never sees it and never frees it twice.
              if (globalOCSPs.indexOf(((TElOCSPResponse) ocspResponses.getItem(i))) >= 0) {
                ((TElOCSPResponse) ocspResponses.getItem(i)).Free();
                ocspResponses.setItem(i, null);
                ocspResponses.removeAt(i);
              }
            }
          }
          finally {
            {
              Object[] tempVar3 = new Object[] { globalOCSPs };
              SBUtils.freeAndNil(tempVar3);
              globalOCSPs = (TElOCSPResponseStorage) tempVar3[0];
            }
          }
        }

        // Adding certs, CRLs and ocsp responses
        addTimestampValidationData(xmldsigcerts, xmldsigcrls, ocspResponses, parentTSGroupXPath, documentFormatter);
      }
      finally {
        // This list owns its OCSP responses: every one still in it is freed here, after writing,
        // on early return and on exception alike.
        if (ocspResponses != null) {
          int tempVar4 = ocspResponses.getCount() - 1;
          if (tempVar4 >= 0) {
            for (int i = 0; i <= tempVar4; i++) {
              ((TElOCSPResponse) ocspResponses.getItem(i)).Free();
              ocspResponses.setItem(i, null);
            }
          }
          ocspResponses.clear();
        }
        {
          Object[] tempVar5 = new Object[] { ocspResponses };
          SBUtils.freeAndNil(tempVar5);
          ocspResponses = (ArrayList) tempVar5[0];
        }
        {
          Object[] tempVar6 = new Object[] { xmldsigcrls };
          SBUtils.freeAndNil(tempVar6);
          xmldsigcrls = (TElMemoryCRLStorage) tempVar6[0];
        }
        {
          Object[] tempVar7 = new Object[] { certs };
          SBUtils.freeAndNil(tempVar7);
          certs = (TElMemoryCertStorage) tempVar7[0];
        }
      }
    }
    else {
      result = TSBXAdESValidity.xsvInvalid;
    }
    return result;
  }

  /**
   * Adds timestamp validation data for a single timestamp.
   */
  public final TSBXAdESValidity addTimestampValidationData(TElClientTSPInfo tsInfo, String parentTSGroupXPath, TElXMLCustomFormatter documentFormatter) {
    TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
    ArrayList liTS = new ArrayList();
    try {
      liTS.add_2(tsInfo);
      result = addTimestampValidationData(liTS, parentTSGroupXPath, documentFormatter);
    }
    finally {
      {
        // Only the wrapper list is freed; the caller's tsInfo is not.
        Object[] tempVar = new Object[] { liTS };
        SBUtils.freeAndNil(tempVar);
        liTS = (ArrayList) tempVar[0];
      }
    }
    return result;
  }

  /**
   * Adds a new timestamp validation data element into the current signature.
   * 
   * @param documentFormatter
   */
  public final TSBXAdESValidity addTimestampValidationData(TElXMLCustomFormatter documentFormatter) {
    TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
    result = addTimestampValidationData(true, true, true, false, false, false, documentFormatter);
    return result;
  }

  /**
   * @param options processing flags: bits 0x01..0x20 map to the keep and skip
   * flags of the boolean overload, in its parameter order.
   * @param documentFormatter
   */
  public final TSBXAdESValidity addTimestampValidationData(short options, TElXMLCustomFormatter documentFormatter) {
    TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
    // Bit 0x01 maps to keepCertificates through bit 0x20 to skipOCSPResponsesFromSignature. For
    // example 0x0007 keeps all three kinds and drops those already in the signature, while 0x000F
    // also keeps certificates the signature already holds.
    result = addTimestampValidationData((options & 0x0001) > 0, (options & 0x0002) > 0, (options & 0x0004) > 0, (options & 0x0008) > 0, (options & 0x0010) > 0, (options & 0x0020) > 0, documentFormatter);
    return result;
  }

  /**
   * Adds timestamp validation data for all timestamps found in the signature.
   */
  public TSBXAdESValidity addTimestampValidationData(boolean keepCertificates, boolean keepCRLs, boolean keepOCSPResponses, boolean skipCertificatesFromSignature, boolean skipCRLsFromSignature, boolean skipOCSPResponsesFromSignature, TElXMLCustomFormatter documentFormatter) {
    TSBXAdESValidity result = TSBXAdESValidity.xsvIncomplete;
    FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
    FLastCertificateValidityReason = 0;
    // With nothing to keep, returns xsvIncomplete and leaves the signature unchanged.
    if (!(keepCertificates || keepCRLs || keepOCSPResponses))
      return result;

    ArrayList liTS = new ArrayList();
    try {
      // Fill list of timestamps we will process
      TElXMLUnsignedSignatureProperties USP = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
      // Timestamps are gathered in this fixed order, signed data-object timestamps first, then the
      // unsigned ones, and are processed in list order.
      loadTimestampInfos(liTS, FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getIndividualDataObjectsTimestamps());
      loadTimestampInfos(liTS, FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getAllDataObjectsTimestamps());
      loadTimestampInfos(liTS, USP.getSignatureTimestamps());
      loadTimestampInfos(liTS, USP.getRefsOnlyTimestamps());
      loadTimestampInfos(liTS, USP.getRefsOnlyTimestampsV2());
      loadTimestampInfos(liTS, USP.getSigAndRefsTimestamps());
      loadTimestampInfos(liTS, USP.getSigAndRefsTimestampsV2());
      loadTimestampInfos(liTS, USP.getArchiveTimestamps());
      loadTimestampInfos(liTS, USP.getArchiveTimestampsV141());
      // Add validation data
      result = addTimestampValidationData(liTS, "", keepCertificates, keepCRLs, keepOCSPResponses, skipCertificatesFromSignature, skipCRLsFromSignature, skipOCSPResponsesFromSignature, documentFormatter);
    }
    finally {
      // liTS owns the timestamp infos loaded from the signature, so each one is freed here.
      for (int i = 0; i <= liTS.getCount() - 1; i++) {
        ((TElClientTSPInfo) liTS.getItem(i)).Free();
        liTS.setItem(i, null);
      }
      {
        Object[] tempVar = new Object[] { liTS };
        SBUtils.freeAndNil(tempVar);
        liTS = (ArrayList) tempVar[0];
      }
    }
    return result;
  }

  /**
   * Stores the given certificates, CRLs and OCSP responses in a new
   * timestamp validation data element.
   */
  public final void addTimestampValidationData(TElCustomCertStorage certificates, TElCustomCRLStorage crlList, ArrayList ocspResponseList, String parentTSGroupXPath, TElXMLCustomFormatter documentFormatter) {
    // ocspResponseList: ArrayList(TElOCSPResponse)
    int i = 0;
    TElXMLCertificateValues certValues = null;
    TElXMLRevocationValues revValues = null;
    TElOCSPResponse ocspObj = null;

    // Returns without touching the signature when all three inputs are null or empty, so an empty
    // validation data element is never added.
    if (!(((certificates != null) && (certificates.getCount() != 0)) ||
      ((crlList != null) && (crlList.getCount() != 0)) ||
      ((ocspResponseList != null) && (ocspResponseList.getCount() != 0))))
      return;

    // Versions below 3 are rejected; version 3 is raised to 4 on the processor itself, so later
    // operations also use 4. For example 3 becomes 4, while 2 throws.
    if (FXAdESVersion < 3)
      throw new EElXMLAdESError(726273, "Invalid XAdES version");
    else if (FXAdESVersion == 3)
      FXAdESVersion = 4;

    ensureUnsignedSignatureProperties(documentFormatter);

    TElXMLTimeStampValidationData tsp = new TElXMLTimeStampValidationData(FXAdESVersion);
    FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStampValidationDataList().add(tsp);
    // A null or empty path leaves the URI unset.
    if ((parentTSGroupXPath != null ? parentTSGroupXPath.length() : 0) > 0)
      tsp.setURI(parentTSGroupXPath);

    // certificates
    if (certificates != null) {
      certValues = tsp.getCertificateValues();
      for (i = 0; i <= certificates.getCount() - 1; i++) {
        certValues.getEncapsulatedX509Certificates().addCertificate(certificates.getCertificate(i), FXAdESVersion);
      }
    }

    // revocation
    revValues = tsp.getRevocationValues();
    if (crlList != null) {
      for (i = 0; i <= crlList.getCount() - 1; i++)
        revValues.getCRLValues().addCRL(crlList.getCRL(i), FXAdESVersion);
    }

    if (ocspResponseList != null) {
      for (i = 0; i <= ocspResponseList.getCount() - 1; i++) {
        ocspObj = ((TElOCSPResponse) ocspResponseList.getItem(i));
        revValues.getOCSPValues().addOCSPResponse(ocspObj, FXAdESVersion);
      }
    }

    // The element is appended to the document before the unsigned properties are reloaded, so the
    // reload includes it.
    appendUnsignedSignatureProperty(tsp, documentFormatter);

    reloadUnsignedSignatureProperties();
  }

  /**
   * Empty path, so no URI is set on the new element.
   */
  public final void addTimestampValidationData(TElCustomCertStorage certificates, TElCustomCRLStorage crlList, ArrayList ocspResponseList, TElXMLCustomFormatter documentFormatter) {
    addTimestampValidationData(certificates, crlList, ocspResponseList, "", documentFormatter);
  }

  /**
   * Stores the given certificates, CRLs and OCSP responses in a new
   * timestamp validation data element.
   */
  public final void addTimestampValidationData(TElCustomCertStorage certificates, TElCustomCRLStorage crlList, TElOCSPResponseStorage ocspResponses, String parentTSGroupXPath, TElXMLCustomFormatter documentFormatter) {
    int i = 0;
    TElXMLCertificateValues certValues = null;
    TElXMLRevocationValues revValues = null;
    TElOCSPResponse ocspObj = null;

    // Same rules as the list overload, but the responses stay owned by the storage and are not
    // freed here.
    if (!(((certificates != null) && (certificates.getCount() != 0)) ||
      ((crlList != null) && (crlList.getCount() != 0)) ||
      ((ocspResponses != null) && (ocspResponses.getCount() != 0))))
      return;

    if (FXAdESVersion < 3)
      throw new EElXMLAdESError(726273, "Invalid XAdES version");
    else if (FXAdESVersion == 3)
      FXAdESVersion = 4;

    ensureUnsignedSignatureProperties(documentFormatter);

    TElXMLTimeStampValidationData tsp = new TElXMLTimeStampValidationData(FXAdESVersion);
    FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStampValidationDataList().add(tsp);
    if ((parentTSGroupXPath != null ? parentTSGroupXPath.length() : 0) > 0)
      tsp.setURI(parentTSGroupXPath);

    // certificates
    if (certificates != null) {
      certValues = tsp.getCertificateValues();
      for (i = 0; i <= certificates.getCount() - 1; i++) {
        certValues.getEncapsulatedX509Certificates().addCertificate(certificates.getCertificate(i), FXAdESVersion);
      }
    }

    // revocation
    revValues = tsp.getRevocationValues();
    if (crlList != null) {
      for (i = 0; i <= crlList.getCount() - 1; i++)
        revValues.getCRLValues().addCRL(crlList.getCRL(i), FXAdESVersion);
    }

    if (ocspResponses != null) {
      for (i = 0; i <= ocspResponses.getCount() - 1; i++) {
        ocspObj = ocspResponses.getResponse(i);
        revValues.getOCSPValues().addOCSPResponse(ocspObj, FXAdESVersion);
      }
    }

    appendUnsignedSignatureProperty(tsp, documentFormatter);

    reloadUnsignedSignatureProperties();
  }
}
