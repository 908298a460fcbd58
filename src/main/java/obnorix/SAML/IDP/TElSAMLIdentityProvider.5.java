package obnorix.SAML.IDP;

import support.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLArtifactResolutionServiceElement;
import obnorix.SAML.TElSAMLArtifactResolveElement;
import obnorix.SAML.TElSAMLAttributeServiceElement;
import obnorix.SAML.TElSAMLAuthnRequestElement;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLBinding;
import obnorix.SAML.TElSAMLEntityDescriptorElement;
import obnorix.SAML.TElSAMLIDPSSODescriptorElement;
import obnorix.SAML.TElSAMLIssuerElement;
import obnorix.SAML.TElSAMLKeyDescriptorElement;
import obnorix.SAML.TElSAMLLogoutRequestElement;
import obnorix.SAML.TElSAMLMetadata;
import obnorix.SAML.TElSAMLRequestAbstractType;
import obnorix.SAML.TElSAMLSingleLogoutServiceElement;
import obnorix.SAML.TElSAMLSingleSignOnServiceElement;

/**
 * This class models a SAML Identity Provider.
 */
public class TElSAMLIdentityProvider extends TElSAMLBaseProvider {
  protected boolean FWantAuthnRequestsSigned;
  /**
   * Name ID formats from the metadata, in document order.
   */
  protected TElStringList FNameIDFormats = new TElStringList();
  
  /**
   * Location of the single sign-on service, filled from metadata. It is empty when none is listed.
   */
  protected String FSSO;
  /**
   * Location of the first attribute service in the metadata. It is empty when there is none.
   */
  protected String FAQS;
  /**
   * Sum of the binding values of the single sign-on entries that share the FSSO location.
   */
  protected short FSSOBindings;

  /**
   * Parses both URLs and returns true if their protocol, host and port match.
   */
  public final boolean compareURLs(String url1, String url2) {
    // Messages are built only when a dumper exists and its level ordinal is non-zero, so string
    // work is skipped otherwise.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String internalObjectID = getInternalObjectID();
      String[] message1 = new String[1];
      ArrayHelper.initialize(message1, 0);
      message1[0] = "";
      ArrayHelper.concat("URL1: ", url1, message1);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "SAMLIDP", "SBSAMLIdentityProvider", 
        "TElSAMLIdentityProvider", "CompareURLs", message1[0]);
      String internalObjectID1 = getInternalObjectID();
      String[] message2 = new String[1];
      ArrayHelper.initialize(message2, 0);
      message2[0] = "";
      ArrayHelper.concat("URL2: ", url2, message2);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID1, "SAMLIDP", "SBSAMLIdentityProvider", 
        "TElSAMLIdentityProvider", "CompareURLs", message2[0]);
    }

    boolean result;
    String protocol1, user1, pass1, host1, path1, query1, fragment1;
    short[] port1 = new short[] {(short) 0};
    String protocol2, user2, pass2, host2, path2, query2, fragment2;

    String[] protocolRef1 = new String[1];
    ArrayHelper.initialize(protocolRef1, 0);
    protocolRef1[0] = "";
    String[] userRef1 = new String[1];
    ArrayHelper.initialize(userRef1, 0);
    userRef1[0] = "";
    String[] passRef1 = new String[1];
    ArrayHelper.initialize(passRef1, 0);
    passRef1[0] = "";
    String[] hostRef1 = new String[1];
    ArrayHelper.initialize(hostRef1, 0);
    hostRef1[0] = "";
    String[] pathRef1 = new String[1];
    ArrayHelper.initialize(pathRef1, 0);
    pathRef1[0] = "";
    String[] queryRef1 = new String[1];
    ArrayHelper.initialize(queryRef1, 0);
    queryRef1[0] = "";
    String[] fragmentRef1 = new String[1];
    ArrayHelper.initialize(fragmentRef1, 0);
    fragmentRef1[0] = "";

    SBStrUtils.parseURL(url1, true, protocolRef1, userRef1, 
      passRef1, hostRef1, port1, pathRef1, 
      queryRef1, fragmentRef1);
    protocol1 = protocolRef1[0];
    user1 = userRef1[0];
    pass1 = passRef1[0];
    host1 = hostRef1[0];
    // The port comes back as a Java short, so masking with 0xffff reads it as unsigned. Without
    // the mask, a port above 32767 would be negative; for example, 65535 would be stored as -1.
    // Both ports are masked the same way, so they stay comparable.
    int portAsInt = port1[0] & 0xffff;
    path1 = pathRef1[0];
    query1 = queryRef1[0];
    fragment1 = fragmentRef1[0];

    String[] protocolRef2 = new String[1];
    ArrayHelper.initialize(protocolRef2, 0);
    protocolRef2[0] = "";
    String[] userRef2 = new String[1];
    ArrayHelper.initialize(userRef2, 0);
    userRef2[0] = "";
    String[] passRef2 = new String[1];
    ArrayHelper.initialize(passRef2, 0);
    passRef2[0] = "";
    String[] hostRef2 = new String[1];
    ArrayHelper.initialize(hostRef2, 0);
    hostRef2[0] = "";
    short[] port2 = new short[] {(short) 0};
    String[] pathRef2 = new String[1];
    ArrayHelper.initialize(pathRef2, 0);
    pathRef2[0] = "";
    String[] queryRef2 = new String[1];
    ArrayHelper.initialize(queryRef2, 0);
    queryRef2[0] = "";
    String[] fragmentRef2 = new String[1];
    ArrayHelper.initialize(fragmentRef2, 0);
    fragmentRef2[0] = "";

    SBStrUtils.parseURL(url2, true, protocolRef2, userRef2, 
      passRef2, hostRef2, port2, pathRef2, 
      queryRef2, fragmentRef2);
    protocol2 = protocolRef2[0];
    user2 = userRef2[0];
    pass2 = passRef2[0];
    host2 = hostRef2[0];
    int portAsInt2 = port2[0] & 0xffff;
    path2 = pathRef2[0];
    query2 = queryRef2[0];
    fragment2 = fragmentRef2[0];

    result = 
      (SBStrUtils.stringEquals(protocol1, protocol2)) && (SBStrUtils.stringEquals(host1, host2)) && (portAsInt2 == portAsInt);

    // Each parsed part goes to releaseString only after the result has been computed from it.
    // Moving these calls above the comparison would change what is compared.
    String[] protocolTemp1 = new String[1];
    ArrayHelper.initialize(protocolTemp1, 0);
    protocolTemp1[0] = protocol1;
    
    SBUtils.releaseString(
      protocolTemp1);
    
    String[] userTemp1 = new String[1];
    ArrayHelper.initialize(userTemp1, 0);
    userTemp1[0] = user1;
    
    SBUtils.releaseString(
      userTemp1);
    
    String[] passTemp1 = new String[1];
    ArrayHelper.initialize(passTemp1, 0);
    passTemp1[0] = pass1;
    
    SBUtils.releaseString(
      passTemp1);
    
    String[] hostTemp1 = new String[1];
    ArrayHelper.initialize(hostTemp1, 0);
    hostTemp1[0] = host1;
    
    SBUtils.releaseString(
      hostTemp1);
    
    String[] pathTemp1 = new String[1];
    ArrayHelper.initialize(pathTemp1, 0);
    pathTemp1[0] = path1;
    
    SBUtils.releaseString(
      pathTemp1);
    
    String[] queryTemp1 = new String[1];
    ArrayHelper.initialize(queryTemp1, 0);
    queryTemp1[0] = query1;
    
    SBUtils.releaseString(
      queryTemp1);
    
    String[] fragmentTemp1 = new String[1];
    ArrayHelper.initialize(fragmentTemp1, 0);
    fragmentTemp1[0] = fragment1;
    
    SBUtils.releaseString(
      fragmentTemp1);
    
    String[] protocolTemp2 = new String[1];
    ArrayHelper.initialize(protocolTemp2, 0);
    protocolTemp2[0] = protocol2;
    
    SBUtils.releaseString(
      protocolTemp2);
    
    String[] userTemp2 = new String[1];
    ArrayHelper.initialize(userTemp2, 0);
    userTemp2[0] = user2;
    
    SBUtils.releaseString(
      userTemp2);
    
    String[] passTemp2 = new String[1];
    ArrayHelper.initialize(passTemp2, 0);
    passTemp2[0] = pass2;
    
    SBUtils.releaseString(
      passTemp2);
    
    String[] hostTemp2 = new String[1];
    ArrayHelper.initialize(hostTemp2, 0);
    hostTemp2[0] = host2;
    
    SBUtils.releaseString(
      hostTemp2);
    
    String[] pathTemp2 = new String[1];
    ArrayHelper.initialize(pathTemp2, 0);
    pathTemp2[0] = path2;
    
    SBUtils.releaseString(
      pathTemp2);
    
    String[] queryTemp2 = new String[1];
    ArrayHelper.initialize(queryTemp2, 0);
    queryTemp2[0] = query2;
    
    SBUtils.releaseString(
      queryTemp2);
    
    String[] fragmentTemp2 = new String[1];
    ArrayHelper.initialize(fragmentTemp2, 0);
    fragmentTemp2[0] = fragment2;
    
    SBUtils.releaseString(
      fragmentTemp2);

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String internalObjectID = getInternalObjectID();
      String[] message = new String[1];
      ArrayHelper.initialize(message, 0);
      message[0] = "";
      ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "SAMLIDP", "SBSAMLIdentityProvider", 
        "TElSAMLIdentityProvider", "CompareURLs", message[0]);
    }

    return result;
  } // compareURLs

  /**
   * Reads the IdP SSO settings from the metadata.
   */
  public final void configureFromIdPMetadata(final TElSAMLMetadata metadata) {
    // Settings are cleared before the null check, so a null metadata leaves the provider cleared
    // rather than keeping the previous configuration.
    clear();

    if (metadata != null) {
      TElSAMLIDPSSODescriptorElement idpSSODescriptor = null;
      TElSAMLAttributeServiceElement attrQueryService = null;

      // A root that is not an entity descriptor leaves idpSSODescriptor null, which leads to the
      // error below.
      if (metadata.getRootElement() instanceof TElSAMLEntityDescriptorElement) {
        int hi = ((TElSAMLEntityDescriptorElement) metadata.getRootElement()).getDescriptors().getCount() - 1;
        if (hi >= 0) {
          // The loop runs i from 0 to hi inclusive. The hi >= 0 guard skips it for an empty list.
          for (int i = 0; ; ++i) {
            // Only the first IDPSSODescriptor and the first attribute service are taken
            if (((TElSAMLEntityDescriptorElement) metadata.getRootElement()).getDescriptors().getItem(i) instanceof TElSAMLIDPSSODescriptorElement
                && idpSSODescriptor == null) {
              idpSSODescriptor = (TElSAMLIDPSSODescriptorElement) ((TElSAMLEntityDescriptorElement) metadata.getRootElement()).getDescriptors().getItem(i);
            }
            else if (((TElSAMLEntityDescriptorElement) metadata.getRootElement()).getDescriptors().getItem(i) instanceof TElSAMLAttributeServiceElement
                && attrQueryService == null) {
              attrQueryService = (TElSAMLAttributeServiceElement) ((TElSAMLEntityDescriptorElement) metadata.getRootElement()).getDescriptors().getItem(i);
            }

            if (!(hi > i))
              break;
          }
        }
      }
      // Reached when no IDPSSODescriptor was found. The error is reported first and then thrown,
      // so nothing below runs.
      if (idpSSODescriptor == null) {
        reportError(749571, "The entity description was not found or is ambiguous", true, false);
        throw new EElSAMLIDPError(749571, "The entity description was not found or is ambiguous");
      }

      // The flag is only overwritten when the descriptor carries the attribute. Otherwise it keeps
      // whatever value it had after clear().
      if (idpSSODescriptor.getUseWantAuthnRequestsSigned())
        FWantAuthnRequestsSigned = idpSSODescriptor.getWantAuthnRequestsSigned();

      // Extract certificates from key descriptors
      TElMemoryCertStorage certStorage = new TElMemoryCertStorage(null);
      try {
        int hi2 = idpSSODescriptor.getKeyDescriptors().getCount() - 1;
        if (hi2 >= 0) {
          for (int i = 0; ; ++i) {
            if (idpSSODescriptor.getKeyDescriptors().getItem(i) instanceof TElSAMLKeyDescriptorElement) {
              TElSAMLKeyDescriptorElement keyDescriptor = (TElSAMLKeyDescriptorElement) idpSSODescriptor.getKeyDescriptors().getItem(i);
              // Use ordinal 2 sets the signing certificate and ordinal 1 sets the encryption
              // certificate. Other uses are ignored. When several descriptors share a use, the
              // last one holding a certificate wins.
              switch (keyDescriptor.getUse().fpcOrdinal()) {
                case 2: {
                  // The storage is cleared before each extraction so that certificate 0 belongs to
                  // this key descriptor, not an earlier one.
                  certStorage.clear();
                  keyDescriptor.getKeyInfo().extractAllCertificates(certStorage);
                  if (certStorage.getCount() > 0) {
                    setSigningCertificate(certStorage.getCertificate(0));
                  }
                  break;
                }
                case 1: {
                  certStorage.clear();
                  keyDescriptor.getKeyInfo().extractAllCertificates(certStorage);
                  if (certStorage.getCount() > 0) {
                    setEncryptionCertificate(certStorage.getCertificate(0));
                  }
                  break;
                }
              }
            }

            if (!(hi2 > i))
              break;
          }
        }
      } finally {
        // Freeing in finally releases the storage even when extraction throws. The array lets
        // freeAndNil hand back the new reference.
        Object[] certStorageTemp = new Object[] { certStorage };
        
        SBUtils.freeAndNil(
          certStorageTemp);
        certStorage = (TElMemoryCertStorage) certStorageTemp[0];
      }

      // Determine the service to send logout requests to.
      FSLS = "";
      FSLSBindings = 0;
      int hi3 = idpSSODescriptor.getSingleLogoutServices().getCount() - 1;
      if (hi3 >= 0) {
        for (int i = 0; ; ++i) {
          if (idpSSODescriptor.getSingleLogoutServices().getItem(i) instanceof TElSAMLSingleLogoutServiceElement) {
            TElSAMLSingleLogoutServiceElement svc = (TElSAMLSingleLogoutServiceElement) idpSSODescriptor.getSingleLogoutServices().getItem(i);
            // The first service seen sets the location. Later entries at the same location add
            // their binding to the total, and entries at any other location are ignored. For
            // example, two entries at one location whose bindings map to 1 and 4 give 5. A
            // repeated binding at the same location is added again.
            if (FSLS == null || FSLS.length() == 0 || (SBStrUtils.stringEquals(svc.getLocation(), FSLS))) {
              FSLS = svc.getLocation();
              short currentBinding = TElSAMLBinding.strToBinding(svc.getBinding());
              FSLSBindings += currentBinding;
            }
          }

          if (!(hi3 > i))
            break;
        }
      }

      // Determine the service to send logon requests to.
      FSSO = "";
      FSSOBindings = 0;
      int hi4 = idpSSODescriptor.getSingleSignOnServices().getCount() - 1;
      if (hi4 >= 0) {
        for (int i = 0; ; ++i) {
          if (idpSSODescriptor.getSingleSignOnServices().getItem(i) instanceof TElSAMLSingleSignOnServiceElement) {
            TElSAMLSingleSignOnServiceElement svc = (TElSAMLSingleSignOnServiceElement) idpSSODescriptor.getSingleSignOnServices().getItem(i);
            // The same first-location rule as for single logout applies to single sign-on
            // services.
            if (FSSO == null || FSSO.length() == 0 || (SBStrUtils.stringEquals(svc.getLocation(), FSSO))) {
              FSSO = svc.getLocation();
              short currentBinding = TElSAMLBinding.strToBinding(svc.getBinding());
              FSSOBindings += currentBinding;
            }
          }

          if (!(hi4 > i))
            break;
        }
      }

      // Determine the service to send artifact resolution requests to.  
      FARS = "";
      int hi5 = idpSSODescriptor.getArtifactResolutionServices().getCount() - 1;
      if (hi5 >= 0) {
        for (int i = 0; ; ++i) {
          if (idpSSODescriptor.getArtifactResolutionServices().getItem(i) instanceof TElSAMLArtifactResolutionServiceElement) {
            TElSAMLArtifactResolutionServiceElement svc = (TElSAMLArtifactResolutionServiceElement) idpSSODescriptor.getArtifactResolutionServices().getItem(i);
            // The same first-location rule applies to artifact resolution services.
            if (FARS == null || FARS.length() == 0 || 
              (SBStrUtils.stringEquals(svc.getLocation(), FARS))) {
              FARS = svc.getLocation();
              short currentBinding = TElSAMLBinding.strToBinding(svc.getBinding());
              FARSBindings += currentBinding;
            }
          }

          if (!(hi5 > i))
            break;
        }
      }

      // Determine the service to send attribute requests to
      if (attrQueryService == null)
        FAQS = "";
      else
        FAQS = attrQueryService.getLocation();

      // Determine the supported name ID formats
      FNameIDFormats.clear();
      // Formats are copied in document order into a list cleared just before, so repeated calls do
      // not accumulate entries.
      int hi6 = idpSSODescriptor.getNameIDFormats().getCount() - 1;
      if (hi6 >= 0) {
        for (int i = 0; ; ++i) {
          FNameIDFormats.add(idpSSODescriptor.getNameIDFormats().getString(i));
          if (!(hi6 > i))
            break;
        }
      }

      // The cast holds because a non-null idpSSODescriptor can only come from an entity descriptor
      // root.
      FMetadataURL = ((TElSAMLEntityDescriptorElement) metadata.getRootElement()).getEntityID();
    }
  } // configureFromIdPMetadata

  /**
   * Returns true if the given request type is understood by the IdP.
   */
  public final boolean correctRequestType(final TElSAMLRequestAbstractType requestType) {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      // Request details are logged only for a non-null request, because each line reads one of its
      // properties.
      if (requestType != null) {
        String internalObjectID = getInternalObjectID();
        String[] message1 = new String[1];
        ArrayHelper.initialize(message1, 0);
        message1[0] = "";
        ArrayHelper.concat("RequestType ID: ", requestType.getID(), message1);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "SAMLIDP", 
          "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CorrectRequestType", message1[0]);
        String internalObjectID1 = getInternalObjectID();
        String[] message2 = new String[1];
        ArrayHelper.initialize(message2, 0);
        message2[0] = "";
        ArrayHelper.concat("RequestType ElementName: ", requestType.getElementName(), message2);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID1, "SAMLIDP", 
          "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CorrectRequestType", message2[0]);
        String internalObjectID2 = getInternalObjectID();
        String[] message3 = new String[1];
        ArrayHelper.initialize(message3, 0);
        message3[0] = "";
        ArrayHelper.concat("RequestType Destination: ", requestType.getDestination(), message3);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID2, "SAMLIDP", 
          "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CorrectRequestType", message3[0]);
        String internalObjectID3 = getInternalObjectID();
        String[] message4 = new String[1];
        ArrayHelper.initialize(message4, 0);
        message4[0] = "";
        ArrayHelper.concat("RequestType Consent: ", requestType.getConsent(), message4);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID3, "SAMLIDP", 
          "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CorrectRequestType", message4[0]);
      }
    }

    // A null request gives false, since instanceof is false for null. Authentication, logout and
    // artifact resolve requests are accepted; any other request type gives false.
    boolean result = requestType instanceof TElSAMLAuthnRequestElement || 
      requestType instanceof TElSAMLLogoutRequestElement || 
      requestType instanceof TElSAMLArtifactResolveElement;

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String internalObjectID = getInternalObjectID();
      String[] message = new String[1];
      ArrayHelper.initialize(message, 0);
      message[0] = "";
      ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "SAMLIDP", "SBSAMLIdentityProvider", 
        "TElSAMLIdentityProvider", "CorrectRequestType", message[0]);
    }

    return result;
  } // correctRequestType

  /**
   * Form an artifact resolve request.
   */
  public final TElSAMLArtifactResolveElement createArtifactResolveRequest(final String artifact, 
                                                                          final String location) {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String internalObjectID = getInternalObjectID();
      String[] message1 = new String[1];
      ArrayHelper.initialize(message1, 0);
      message1[0] = "";
      ArrayHelper.concat("Artifact: ", artifact, message1);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "SAMLIDP", "SBSAMLIdentityProvider", 
        "TElSAMLIdentityProvider", "CreateArtifactResolveRequest", message1[0]);
      String internalObjectID1 = getInternalObjectID();
      String[] message2 = new String[1];
      ArrayHelper.initialize(message2, 0);
      message2[0] = "";
      ArrayHelper.concat("Location: ", location, message2);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID1, "SAMLIDP", "SBSAMLIdentityProvider", 
        "TElSAMLIdentityProvider", "CreateArtifactResolveRequest", message2[0]);
    }

    // Every call builds a fresh request with version "2.0", a newly generated ID and the current
    // time.
    TElSAMLArtifactResolveElement result = new TElSAMLArtifactResolveElement();
    result.setVersion("2.0");
    result.setID(SBXMLSAMLCore.generateID());
    result.setIssueInstant(SBXMLSAMLCore.currentDateTime());
    // The location is used as the destination exactly as passed.
    result.setDestination(location);
    result.setIssuer(new TElSAMLIssuerElement());
    // The issuer is this provider's own server URL.
    result.getIssuer().setValue(getServerURL());
    result.setArtifact(artifact);

    return result;
  } // createArtifactResolveRequest
} // TElSAMLIdentityProvider
