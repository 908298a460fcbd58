package obnorix.XMLSecurity;

import runtime.EventSender;
import runtime.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TSBBaseObject;
import obnorix.DC.TElDCParameters;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMElement;

/**
 * Base for XAdES processors. Each add* method writes one unsigned signature property into
 * FQualifyingProperties, then calls reloadUnsignedSignatureProperties.
 */
public abstract class TElXAdESProcessor extends TSBBaseObject {
  protected int FXAdESOptions = 0;

  protected short FXAdESVersion = 1;

  protected short FXAdESForm = 1;

  protected TElXMLQualifyingProperties FQualifyingProperties = null;

  /**
   * Adds attribute revocation references, one per CRL and one per OCSP response. Returns without
   * changes when both sources are null or empty. Throws if the form is above 5 or if the property
   * already has an XML element; this method never replaces an existing one.
   */
  public final void addAttributeRevocationRefs(TElCustomCRLStorage ACRLStorage, ArrayList AOCSPList, short AHashAlgorithm,
      boolean ACopyNonce, TElXMLCustomFormatter AFormatter) {
    int i;
    int j;

    String strref1 = "";
    if (((ACRLStorage == null) || (ACRLStorage.getCount() == 0)) && ((AOCSPList == null) || (
        AOCSPList.getCount() == 0))) {
      return;
    }

    // A property of a lower form may not be added to a signature whose form is already higher. The
    // limit here is 5, the same as for the complete refs.
    if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5)) {
      throw new EElXMLAdESError(726291,
          "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
    }

    ensureUnsignedSignatureProperties(AFormatter);

    TElXMLCompleteRevocationRefs fCompleteRevocationRefs =
        FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs();

    // Unlike addCompleteRevocationRefs, an existing element is an error here rather than being
    // replaced.
    if (fCompleteRevocationRefs.getXMLElement() != null) {
      throw new EElXMLAdESError(726292,
          "Unsigned signature property already exists.");
    }

    // The entry check allows one source to be empty, so each source is checked again on its own.
    if ((ACRLStorage != null) && (ACRLStorage.getCount() > 0)) {
      // i is incremented alongside j and always equals it, so getCRL(i) and getCRL(j) address the
      // same CRL.
      i = -1;
      for (j = 0; j <= ACRLStorage.getCount() - 1; j++) {
        i++;

        // A new one-element array for each item, so a URI returned for one item never carries over
        // to the next.
        String[] strref1Array = new String[1];
        ArrayHelper.clear(strref1Array, 0);
        strref1Array[0] = "";
        // doStoreCRL may put a URI into slot 0. That value becomes the URI of the CRL identifier
        // added below.
        doStoreCRL(ACRLStorage.getCRL(i), strref1Array);
        strref1 = strref1Array[0];

        int crlref = fCompleteRevocationRefs.getCRLRefs().addCRL(ACRLStorage.getCRL(j), AHashAlgorithm, FXAdESVersion);
        fCompleteRevocationRefs.getCRLRefs().getCRLRef(crlref).getCRLIdentifier().setURI(strref1);
      }
    }

    if (AOCSPList != null && AOCSPList.getCount() > 0) {
      i = -1;
      for (j = 0; j <= AOCSPList.getCount() - 1; j++) {
        i++;

        // Every item must be a TElOCSPResponse, or this cast throws ClassCastException.
        TElOCSPResponse response = (TElOCSPResponse) (EventSender) AOCSPList.getItem(i);
        String[] strref1Array = new String[1];
        ArrayHelper.clear(strref1Array, 0);
        strref1Array[0] = "";
        doStoreOCSPResponse(response, strref1Array);
        strref1 = strref1Array[0];
        int ocspref = fCompleteRevocationRefs.getOCSPRefs().addOCSP(response, ACopyNonce, AHashAlgorithm, FXAdESVersion);
        fCompleteRevocationRefs.getOCSPRefs().getOCSPRef(ocspref).getOCSPIdentifier().setURI(strref1);
      }
    }

    // Only the URI of the last stored item reaches SBUtils.releaseString.
    String[] strref1Array = new String[1];
    ArrayHelper.clear(strref1Array, 0);
    strref1Array[0] = strref1;
    SBUtils.releaseString(strref1Array);

    appendUnsignedSignatureProperty(fCompleteRevocationRefs, AFormatter);
    reloadUnsignedSignatureProperties();
  }

  public final void addAttributeRevocationValues(TElCustomCRLStorage ACRLStorage, ArrayList AOCSPList) {
    addAttributeRevocationValues(ACRLStorage, AOCSPList, ((TElXMLCustomFormatter) (null)));
  }

  /**
   * Adds attribute revocation values, which are the encoded CRLs and OCSP responses. It has the
   * same empty-input return as the refs variant, a form limit of 7, and throws if the property
   * already has an element.
   */
  public final void addAttributeRevocationValues(TElCustomCRLStorage ACRLStorage, ArrayList AOCSPList,
      TElXMLCustomFormatter AFormatter) {
    int i;
    int j;

    if (((ACRLStorage == null) || (ACRLStorage.getCount() == 0)) && ((AOCSPList == null) || (
        AOCSPList.getCount() == 0))) {
      return;
    }

    if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7)) {
      throw new EElXMLAdESError(726291,
          "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
    }

    ensureUnsignedSignatureProperties(AFormatter);

    TElXMLRevocationValues fRevocationValues =
        FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues();
    if (fRevocationValues.getXMLElement() != null) {
      throw new EElXMLAdESError(726292,
          "Unsigned signature property already exists.");
    }

    // No count check is needed, because an empty storage gives a loop of zero passes.
    if (ACRLStorage != null) {
      i = -1;
      for (j = 0; j <= ACRLStorage.getCount() - 1; j++) {
        i++;

        fRevocationValues.getCRLValues().addCRL(ACRLStorage.getCRL(j), FXAdESVersion);
      }
    }

    if (AOCSPList != null) {
      i = -1;
      for (j = 0; j <= AOCSPList.getCount() - 1; j++) {
        i++;
        TElOCSPResponse ocspresp = (TElOCSPResponse) (EventSender) (AOCSPList.getItem(i));
        fRevocationValues.getOCSPValues().addOCSPResponse(ocspresp, FXAdESVersion);
      }
    }

    appendUnsignedSignatureProperty(fRevocationValues, AFormatter);
    reloadUnsignedSignatureProperties();
  }

  public final void addCertificateValues(TElCustomCertStorage ACertStorage) {
    addCertificateValues(ACertStorage, ((TElXMLCustomFormatter) (null)));
  }

  /**
   * Adds every certificate from ACertStorage to CertificateValues. A null or empty storage returns
   * without changes. If the property already has an element, it is replaced with the extended
   * content instead of raising an error.
   */
  public final void addCertificateValues(TElCustomCertStorage ACertStorage, TElXMLCustomFormatter AFormatter) {
    int i;

    if ((ACertStorage == null) || (ACertStorage.getCount() == 0)) {
      return;
    }

    if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7)) {
      throw new EElXMLAdESError(726291,
          "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
    }

    ensureUnsignedSignatureProperties(AFormatter);

    TElXMLCertificateValues fCertificateValues =
        FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues();

    i = -1;
    for (int j = 0; j <= ACertStorage.getCount() - 1; j++) {
      i++;

      fCertificateValues.getEncapsulatedX509Certificates().addCertificate(ACertStorage.getCertificate(j), FXAdESVersion);
    }

    // When an element already exists, the new certificates join those already held and the whole
    // element is rewritten.
    if (fCertificateValues.getXMLElement() == null) {
      appendUnsignedSignatureProperty(fCertificateValues, AFormatter);
    } else {
      replaceUnsignedSignatureProperty(fCertificateValues, AFormatter);
    }

    reloadUnsignedSignatureProperties();
  }

  /**
   * Uses hash algorithm 1 and the default formatter.
   */
  public final void addCompleteCertificateRefs(TElCustomCertStorage ACertStorage) {
    addCompleteCertificateRefs(ACertStorage, (short) 1, ((TElXMLCustomFormatter) (null)));
  }

  /**
   * Writes CompleteCertificateRefs, or CompleteCertificateRefsV2 when the form is extended. Only
   * the object for the active variant is fetched, and the other stays null.
   */
  public final void addCompleteCertificateRefs(TElCustomCertStorage ACertStorage, short AHashAlgorithm,
      TElXMLCustomFormatter AFormatter) {
    int i;

    String strref1 = "";
    if ((ACertStorage == null) || (ACertStorage.getCount() == 0)) {
      return;
    }

    if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5)) {
      throw new EElXMLAdESError(726291,
          "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
    }

    ensureUnsignedSignatureProperties(AFormatter);

    TElXMLCertIDListV2 fCompleteCertificateRefsV2 = null;
    TElXMLCompleteCertificateRefs fCompleteCertificateRefs = null;
    // This selects which of the two objects is non-null. Later branches test isExtendedXAdESForm
    // again and must agree with this result, or they will dereference null.
    boolean xadesV2 = SBXMLAdES.isExtendedXAdESForm(FXAdESForm);

    if (xadesV2) {
      fCompleteCertificateRefsV2 =
          FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefsV2();
    } else {
      fCompleteCertificateRefs =
          FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs();
    }

    if ((ACertStorage != null) && (ACertStorage.getCount() > 0)) {
      i = -1;
      for (int j = 0; j <= ACertStorage.getCount() - 1; j++) {
        i++;

        String[] strref1Array = new String[1];
        ArrayHelper.clear(strref1Array, 0);
        strref1Array[0] = "";
        doStoreCertificate(ACertStorage.getCertificate(i), strref1Array);
        strref1 = strref1Array[0];

        if (!SBXMLAdES.isExtendedXAdESForm(FXAdESForm)) {
          // Bit 0 of FXAdESOptions is passed to addCertificate as a boolean.
          int certref = fCompleteCertificateRefs.getCertRefs().addCertificate(ACertStorage.getCertificate(i),
              AHashAlgorithm, (FXAdESOptions & 1) == 1, FXAdESVersion);
          // The stored URI is written only when FXAdESVersion is not 1. doStoreCertificate is
          // still called in every case.
          if (FXAdESVersion != 1) {
            fCompleteCertificateRefs.getCertRefs().getCertID(certref).setURI(strref1);
          }
        } else {
          int certref = fCompleteCertificateRefsV2.addCertificate(ACertStorage.getCertificate(i), AHashAlgorithm, FXAdESVersion);
          if (FXAdESVersion != 1) {
            fCompleteCertificateRefsV2.getCertID(certref).setURI(strref1);
          }
        }
      }
    }

    String[] strref1Array = new String[1];
    ArrayHelper.clear(strref1Array, 0);
    strref1Array[0] = strref1;
    SBUtils.releaseString(strref1Array);

    if (!SBXMLAdES.isExtendedXAdESForm(FXAdESForm)) {
      if (fCompleteCertificateRefs.getXMLElement() == null) {
        appendUnsignedSignatureProperty(fCompleteCertificateRefs, AFormatter);
      } else {
        replaceUnsignedSignatureProperty(fCompleteCertificateRefs, AFormatter);
      }
    } else {
      if (fCompleteCertificateRefsV2.getXMLElement() == null) {
        appendUnsignedSignatureProperty(fCompleteCertificateRefsV2, AFormatter);
      } else {
        replaceUnsignedSignatureProperty(fCompleteCertificateRefsV2, AFormatter);
      }
    }

    reloadUnsignedSignatureProperties();
  }

  /**
   * Uses hash algorithm 1, copies the OCSP nonce, and uses the default formatter.
   */
  public final void addCompleteRevocationRefs(TElCustomCRLStorage ACRLStorage, ArrayList AOCSPList) {
    addCompleteRevocationRefs(ACRLStorage, AOCSPList, (short) 1, true, ((TElXMLCustomFormatter) (null)));
  }

  /**
   * Adds CompleteRevocationRefs for CRLs and OCSP responses held in a list. An existing element is
   * replaced, and the form limit is 5.
   */
  public final void addCompleteRevocationRefs(TElCustomCRLStorage ACRLStorage, ArrayList AOCSPList,
      short AHashAlgorithm, boolean ACopyNonce, TElXMLCustomFormatter AFormatter) {
    int i;
    int j;

    String strref1 = "";
    if (((ACRLStorage == null) || (ACRLStorage.getCount() == 0)) && ((AOCSPList == null) || (
        AOCSPList.getCount() == 0))) {
      return;
    }

    if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5)) {
      throw new EElXMLAdESError(726291,
          "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
    }

    ensureUnsignedSignatureProperties(AFormatter);

    TElXMLCompleteRevocationRefs fCompleteRevocationRefs =
        FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs();

    if ((ACRLStorage != null) && (ACRLStorage.getCount() > 0)) {
      i = -1;
      for (j = 0; j <= ACRLStorage.getCount() - 1; j++) {
        i++;

        String[] strref1Array = new String[1];
        ArrayHelper.clear(strref1Array, 0);
        strref1Array[0] = "";
        doStoreCRL(ACRLStorage.getCRL(i), strref1Array);
        strref1 = strref1Array[0];

        int crlref = fCompleteRevocationRefs.getCRLRefs().addCRL(ACRLStorage.getCRL(j), AHashAlgorithm, FXAdESVersion);
        fCompleteRevocationRefs.getCRLRefs().getCRLRef(crlref).getCRLIdentifier().setURI(strref1);
      }
    }

    if (AOCSPList != null && AOCSPList.getCount() > 0) {
      i = -1;
      for (j = 0; j <= AOCSPList.getCount() - 1; j++) {
        i++;

        TElOCSPResponse response = (TElOCSPResponse) (EventSender) (AOCSPList.getItem(i));
        String[] strref1Array = new String[1];
        ArrayHelper.clear(strref1Array, 0);
        strref1Array[0] = "";
        doStoreOCSPResponse(response, strref1Array);
        strref1 = strref1Array[0];

        int ocspref = fCompleteRevocationRefs.getOCSPRefs().addOCSP(response, ACopyNonce, AHashAlgorithm, FXAdESVersion);
        fCompleteRevocationRefs.getOCSPRefs().getOCSPRef(ocspref).getOCSPIdentifier().setURI(strref1);
      }
    }

    String[] strref1Array = new String[1];
    ArrayHelper.clear(strref1Array, 0);
    strref1Array[0] = strref1;
    SBUtils.releaseString(strref1Array);

    if (fCompleteRevocationRefs.getXMLElement() == null) {
      appendUnsignedSignatureProperty(fCompleteRevocationRefs, AFormatter);
    } else {
      replaceUnsignedSignatureProperty(fCompleteRevocationRefs, AFormatter);
    }

    reloadUnsignedSignatureProperties();
  }

  /**
   * Same as the list overload, but takes the OCSP responses from a TElOCSPResponseStorage, read by
   * index.
   */
  public final void addCompleteRevocationRefs(TElCustomCRLStorage ACRLStorage, TElOCSPResponseStorage AOCSPStorage,
      short AHashAlgorithm, boolean ACopyNonce, TElXMLCustomFormatter AFormatter) {
    int i;
    int j;

    String strref1 = "";
    if (((ACRLStorage == null) || (ACRLStorage.getCount() == 0)) && ((AOCSPStorage == null) || (
        AOCSPStorage.getCount() == 0))) {
      return;
    }

    if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 5)) {
      throw new EElXMLAdESError(726291,
          "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
    }

    ensureUnsignedSignatureProperties(AFormatter);

    TElXMLCompleteRevocationRefs fCompleteRevocationRefs =
        FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs();

    if ((ACRLStorage != null) && (ACRLStorage.getCount() > 0)) {
      i = -1;
      // i is kept equal to sfor, so both index the same CRL.
      for (int sfor = 0; sfor <= ACRLStorage.getCount() - 1; sfor++) {
        i++;
        String[] strref1Array = new String[1];
        ArrayHelper.clear(strref1Array, 0);
        strref1Array[0] = "";
        doStoreCRL(ACRLStorage.getCRL(i), strref1Array);
        strref1 = strref1Array[0];

        int crlref = fCompleteRevocationRefs.getCRLRefs().addCRL(ACRLStorage.getCRL(sfor), AHashAlgorithm, FXAdESVersion);
        fCompleteRevocationRefs.getCRLRefs().getCRLRef(crlref).getCRLIdentifier().setURI(strref1);
      }
    }

    if (AOCSPStorage != null) {
      i = -1;
      for (j = 0; j <= AOCSPStorage.getCount() - 1; j++) {
        i++;

        TElOCSPResponse ocspresp = AOCSPStorage.getResponse(i);
        String[] strref1Array = new String[1];
        ArrayHelper.clear(strref1Array, 0);
        strref1Array[0] = "";
        doStoreOCSPResponse(ocspresp, strref1Array);
        strref1 = strref1Array[0];
        int ocspref = fCompleteRevocationRefs.getOCSPRefs().addOCSP(ocspresp, ACopyNonce, AHashAlgorithm, FXAdESVersion);
        fCompleteRevocationRefs.getOCSPRefs().getOCSPRef(ocspref).getOCSPIdentifier().setURI(strref1);
      }
    }

    String[] strref1Array = new String[1];
    ArrayHelper.clear(strref1Array, 0);
    strref1Array[0] = strref1;
    SBUtils.releaseString(strref1Array);

    if (fCompleteRevocationRefs.getXMLElement() == null) {
      appendUnsignedSignatureProperty(fCompleteRevocationRefs, AFormatter);
    } else {
      replaceUnsignedSignatureProperty(fCompleteRevocationRefs, AFormatter);
    }

    reloadUnsignedSignatureProperties();
  }

  //Adds a counter signature to the signature
  public final void addCounterSignature(TElXMLProcessor AXMLProcessor) {
    addCounterSignature(AXMLProcessor, ((TElXMLCustomFormatter) (null)));
  }

  //Adds a counter signature to the signature
  public void addCounterSignature(TElXMLProcessor AXMLProcessor, TElXMLCustomFormatter AFormatter) {
    byte[] emptyArr = SBUtils.emptyArray();
    internalAddCounterSignature(AXMLProcessor, AFormatter, false, null, emptyArr);
  }

  public final TElDCAsyncState addCounterSignatureAsync(TElXMLProcessor AXMLProcessor, TElDCParameters ADCParams,
      byte[] ADataToSign) {
    return addCounterSignatureAsync(AXMLProcessor, ((TElXMLCustomFormatter) (null)), ADCParams, ADataToSign);
  }

  /**
   * Starts an asynchronous counter signature. It requires an existing QualifyingProperties
   * element, which means the signature must already be calculated.
   */
  public final TElDCAsyncState addCounterSignatureAsync(TElXMLProcessor AXMLProcessor, TElXMLCustomFormatter AFormatter,
      TElDCParameters ADCParams, byte[] ADataToSign) {
    if ((FQualifyingProperties == null) || (FQualifyingProperties.getXMLElement() == null)) {
      throw new EElXMLAdESError(726285,
          "QualifyingProperties object not found (or signature is not calculated).");
    }

    return internalAddCounterSignature(AXMLProcessor, AFormatter, true, ADCParams, ADataToSign);
  }

  /**
   * Appends an empty CounterSignature property and returns its XML element. It requires a
   * calculated signature and a form no higher than 3.
   */
  public final TElXMLDOMElement addCounterSignatureContainer(TElXMLCustomFormatter AFormatter) {
    TElXMLDOMElement result;
    if ((FQualifyingProperties == null) || (FQualifyingProperties.getXMLElement() == null)) {
      throw new EElXMLAdESError(726285,
          "QualifyingProperties object not found (or signature is not calculated).");
    }

    if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 3)) {
      throw new EElXMLAdESError(726291,
          "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
    }
    ensureUnsignedSignatureProperties(AFormatter);

    TElXMLCounterSignature ctrSignature = new TElXMLCounterSignature(FXAdESVersion);
    try {
      // The element is read before the wrapper is freed. The finally block frees the wrapper even
      // when appending throws.
      appendUnsignedSignatureProperty(ctrSignature, AFormatter);
      result = ctrSignature.getXMLElement();
    } finally {
      Object[] tempVar = new Object[]{ ctrSignature };
      SBUtils.freeAndNil(tempVar);
      TElXMLCounterSignature temp_ctrSignature = (TElXMLCounterSignature) tempVar[0];
    }

    reloadUnsignedSignatureProperties();
    return result;
  }

  //Adds a refs-only TSPTimestamp to the signature
  public final int addRefsOnlyTimestamp(TElCustomTSPClient ATSPClient) {
    return addRefsOnlyTimestamp(ATSPClient, ((TElXMLCustomFormatter) (null)));
  }

  //Adds a refs-only TSPTimestamp to the signature
  public abstract int addRefsOnlyTimestamp(TElCustomTSPClient ATSPClient, TElXMLCustomFormatter AFormatter);

  public final void addRevocationValues(TElCustomCRLStorage ACRLStorage, ArrayList AOCSPList) {
    addRevocationValues(ACRLStorage, AOCSPList, ((TElXMLCustomFormatter) (null)));
  }

  /**
   * Adds RevocationValues from a CRL storage and an OCSP list. It returns without changes when
   * both are null or empty, has a form limit of 7, and replaces an existing element.
   */
  public final void addRevocationValues(TElCustomCRLStorage ACRLStorage, ArrayList AOCSPList,
      TElXMLCustomFormatter AFormatter) {
    if (((ACRLStorage == null) || (ACRLStorage.getCount() == 0)) && ((AOCSPList == null) || (
        AOCSPList.getCount() == 0))) {
      return;
    }

    if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7)) {
      throw new EElXMLAdESError(726291,
          "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
    }

    ensureUnsignedSignatureProperties(AFormatter);

    TElXMLRevocationValues fRevocationValues =
        FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues();

    // i is reset before each loop and tracks j, so getItem(i) returns the j-th response.
    int i = -1;
    int j;
    //  *** Certificate Revocation Lists ***
    if (ACRLStorage != null) {
      for (j = 0; j <= ACRLStorage.getCount() - 1; j++) {
        i++;
        fRevocationValues.getCRLValues().addCRL(ACRLStorage.getCRL(j), FXAdESVersion);
      }
    }

    //  *** OCSP Responses  ***
    if (AOCSPList != null) {
      i = -1;
      for (j = 0; j <= AOCSPList.getCount() - 1; j++) {
        i++;
        TElOCSPResponse ocspresp = (TElOCSPResponse) (EventSender) (AOCSPList.getItem(i));
        fRevocationValues.getOCSPValues().addOCSPResponse(ocspresp, FXAdESVersion);
      }
    }

    // The values just added are merged into any existing element, which is then rewritten.
    if (fRevocationValues.getXMLElement() == null) {
      appendUnsignedSignatureProperty(fRevocationValues, AFormatter);
    } else {
      replaceUnsignedSignatureProperty(fRevocationValues, AFormatter);
    }

    reloadUnsignedSignatureProperties();
  }

  /**
   * Same as the list overload, but takes the OCSP responses from a TElOCSPResponseStorage.
   */
  public final void addRevocationValues(TElCustomCRLStorage ACRLStorage, TElOCSPResponseStorage AOCSPStorage,
      TElXMLCustomFormatter AFormatter) {
    if (((ACRLStorage == null) || (ACRLStorage.getCount() == 0)) && ((AOCSPStorage == null) || (
        AOCSPStorage.getCount() == 0))) {
      return;
    }

    if (SBXMLAdES.xAdESFormGreaterThan(FXAdESForm, (short) 7)) {
      throw new EElXMLAdESError(726291,
          "Failed to add unsigned signature property from a lower XAdES form to existent signature with a higher XAdES form.");
    }

    ensureUnsignedSignatureProperties(AFormatter);

    TElXMLRevocationValues fRevocationValues =
        FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues();

    int i = -1;
    int j;
    //  *** Certificate Revocation Lists ***
    if (ACRLStorage != null) {
      for (j = 0; j <= ACRLStorage.getCount() - 1; j++) {
        i++;

        fRevocationValues.getCRLValues().addCRL(ACRLStorage.getCRL(j), FXAdESVersion);
      }
    }

    //  *** OCSP Responses  ***
    if (AOCSPStorage != null) {
      i = -1;
      for (j = 0; j <= AOCSPStorage.getCount() - 1; j++) {
        i++;
        TElOCSPResponse ocspresp = AOCSPStorage.getResponse(i);
        fRevocationValues.getOCSPValues().addOCSPResponse(ocspresp, FXAdESVersion);
      }
    }

    if (fRevocationValues.getXMLElement() == null) {
      appendUnsignedSignatureProperty(fRevocationValues, AFormatter);
    } else {
      replaceUnsignedSignatureProperty(fRevocationValues, AFormatter);
    }

    reloadUnsignedSignatureProperties();
  }

  //Adds a sigandrefs TSPTimestamp to the signature
  public final int addSigAndRefsTimestamp(TElCustomTSPClient ATSPClient) {
    return addSigAndRefsTimestamp(ATSPClient, ((TElXMLCustomFormatter) (null)));
  }

  //Adds a sigandrefs TSPTimestamp to the signature
  public abstract int addSigAndRefsTimestamp(TElCustomTSPClient ATSPClient, TElXMLCustomFormatter AFormatter);

  //Adds a signature TSPTimestamp to the signature
  public final int addSignatureTimestamp(TElCustomTSPClient ATSPClient) {
    return addSignatureTimestamp(ATSPClient, ((TElXMLCustomFormatter) (null)));
  }
}
