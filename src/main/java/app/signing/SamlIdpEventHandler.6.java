package app.signing;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBPublicKeyVerificationResult;
import obnorix.Base.TSBTCPServerAcceptEvent;
import obnorix.Base.TSBTCPServerConnectEvent;
import obnorix.Base.TSBTCPServerDisconnectEvent;
import obnorix.Base.TSBTCPServerInternalExceptionEvent;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.SAML.IDP.TElSAMLIDPPasswordMemoryAuthSource;
import obnorix.SAML.IDP.TElSimpleSAMLIdPServerSessionThread;
import obnorix.SAML.IDP.TSBSAMLAuthSourceValidateCredentialEvent;
import obnorix.SAML.IDP.TSBSAMLAuthnContextAttemptFailedEvent;
import obnorix.SAML.IDP.TSBSAMLAuthnContextAttemptSucceededEvent;
import obnorix.SAML.IDP.TSBSAMLChooseAuthnContextEvent;
import obnorix.SAML.IDP.TSBSAMLIdPAssertionPreparedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPAuthnRequestReceivedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPLoginFormPreparedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPLoginFormReceivedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPLogoutCompletedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPLogoutRequestReceivedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPLogoutResponsePreparedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPServiceProviderInfoUpdateEvent;
import obnorix.SAML.TElSAMLContactPersonElement;
import obnorix.SAML.TElSAMLEntityDescriptorElement;
import obnorix.SAML.TElSAMLLocalizedNameType;
import obnorix.SAML.TElSAMLLocalizedURIType;
import obnorix.SAML.TElSAMLMetadata;
import obnorix.SAML.TElSAMLOrganizationDisplayNameElement;
import obnorix.SAML.TElSAMLOrganizationElement;
import obnorix.SAML.TElSAMLOrganizationNameElement;
import obnorix.SAML.TElSAMLOrganizationURLElement;
import obnorix.SAML.TElSAMLRedirectBinding;
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TElSAMLSimpleValueElement;
import obnorix.SAML.TElSimpleSAMLServerSessionThread;
import obnorix.SAML.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAML.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAML.TSBSAMLContactType;
import obnorix.SAML.TSBSAMLErrorEvent;
import obnorix.SAML.TSBSAMLMessagePreparedEvent;
import obnorix.SAML.TSBSAMLMessageReceivedEvent;
import obnorix.SAML.TSBSAMLMetadataPreparedEvent;
import obnorix.SAML.TSBSAMLRedirectSignatureFoundEvent;
import obnorix.SAML.TSBSAMLRedirectSignatureValidatedEvent;
import obnorix.SAML.TSBSAMLResourceCloseEvent;
import obnorix.SAML.TSBSAMLResourceOpenEvent;
import obnorix.SAML.TSBSAMLResourceReadEvent;
import obnorix.SAML.TSBSAMLResourceRequestedEvent;
import obnorix.SAML.TSBSAMLResourceWriteEvent;
import obnorix.SAML.TSBSAMLRetrieveSessionStateEvent;
import obnorix.SAML.TSBSAMLSaveSessionStateEvent;
import obnorix.SAML.TSBSAMLSecurityHandlerWorkCompletedEvent;
import obnorix.SAML.TSBSAMLSessionEvent;
import obnorix.SAML.TSBSAMLSessionInfoNeededEvent;
import obnorix.SAML.TSBSAMLSignatureHandlerPreparedEvent;
import obnorix.SAML.TSBSAMLVerifyCredentialsEvent;
import obnorix.SAML.TSBSAMLXMLSignatureFoundEvent;
import obnorix.SAML.TSBSAMLXMLSignatureValidatedEvent;
import obnorix.SAML.TSBSAMLXMLSignerPreparedEvent;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.SBXMLSec;

/**
 * Routes library server and SAML events to eventListener. The listener is optional, so every
 * handler must cope with it being null.
 */
public final class SamlIdpEventHandler extends SamlIdpConfig implements
    TSBErrorEvent.Callback,
    TSBTCPServerAcceptEvent.Callback,
    TSBTCPServerConnectEvent.Callback,
    TSBTCPServerDisconnectEvent.Callback,
    TSBTCPServerInternalExceptionEvent.Callback,
    TSBTCPServerListeningStartedEvent.Callback,
    TSBTCPServerListeningStoppedEvent.Callback,
    TSBSAMLAuthSourceValidateCredentialEvent.Callback,
    TSBSAMLAuthnContextAttemptFailedEvent.Callback,
    TSBSAMLAuthnContextAttemptSucceededEvent.Callback,
    TSBSAMLChooseAuthnContextEvent.Callback,
    TSBSAMLIdPAssertionPreparedEvent.Callback,
    TSBSAMLIdPAuthnRequestReceivedEvent.Callback,
    TSBSAMLIdPLoginFormPreparedEvent.Callback,
    TSBSAMLIdPLoginFormReceivedEvent.Callback,
    TSBSAMLIdPLogoutCompletedEvent.Callback,
    TSBSAMLIdPLogoutRequestReceivedEvent.Callback,
    TSBSAMLIdPLogoutResponsePreparedEvent.Callback,
    TSBSAMLIdPServiceProviderInfoUpdateEvent.Callback,
    TSBSAMLBindingXMLPreparedEvent.Callback,
    TSBSAMLBindingXMLReceivedEvent.Callback,
    TSBSAMLErrorEvent.Callback,
    TSBSAMLMessagePreparedEvent.Callback,
    TSBSAMLMessageReceivedEvent.Callback,
    TSBSAMLMetadataPreparedEvent.Callback,
    TSBSAMLRedirectSignatureFoundEvent.Callback,
    TSBSAMLRedirectSignatureValidatedEvent.Callback,
    TSBSAMLResourceCloseEvent.Callback,
    TSBSAMLResourceOpenEvent.Callback,
    TSBSAMLResourceReadEvent.Callback,
    TSBSAMLResourceRequestedEvent.Callback,
    TSBSAMLResourceWriteEvent.Callback,
    TSBSAMLRetrieveSessionStateEvent.Callback,
    TSBSAMLSaveSessionStateEvent.Callback,
    TSBSAMLSecurityHandlerWorkCompletedEvent.Callback,
    TSBSAMLSessionEvent.Callback,
    TSBSAMLSessionInfoNeededEvent.Callback,
    TSBSAMLSignatureHandlerPreparedEvent.Callback,
    TSBSAMLVerifyCredentialsEvent.Callback,
    TSBSAMLXMLSignatureFoundEvent.Callback,
    TSBSAMLXMLSignatureValidatedEvent.Callback,
    TSBSAMLXMLSignerPreparedEvent.Callback {

  public String organizationName;
  public String organizationDisplayName;
  public String organizationUrl;
  public String organizationLang;
  // This is a single contact, written as name=value pairs separated by ';'. For example,
  // "type=technical;telephone=123" gives a technical contact with one phone number.
  public String contactPerson;
  public SamlEventListener eventListener;
  public final TElSAMLIDPPasswordMemoryAuthSource passwordAuthSource;
  public final TElDiskFileSystemAdapter fileSystemAdapter;
  public final TElMemoryCertStorage certStorage2;
  public final SecondItemList providerRegistry;

  @Override
  public final void tsbsamlMetadataPreparedEventCallback(RtlTypes.EventSource sender, TElSAMLMetadata metadata, TSBBoolean validate) {
    try {
      // Any other root element is left untouched, and the listener is not told about it either.
      if (!(metadata.getRootElement() instanceof TElSAMLEntityDescriptorElement)) {
        return;
      }

      TElSAMLEntityDescriptorElement descriptor = (TElSAMLEntityDescriptorElement) metadata.getRootElement();

      // Set organization info if provided
      if (organizationName != null && organizationName.length() > 0) {
        // The organization element is created only when a name is given. A display name or URL
        // without a name is ignored, and all three share organizationLang.
        descriptor.setOrganization(new TElSAMLOrganizationElement());
        TElSAMLLocalizedNameType orgName = new TElSAMLOrganizationNameElement();
        orgName.setValue(organizationName);
        orgName.setLang(organizationLang);
        descriptor.getOrganization().getOrganizationNames().add_2(orgName);

        if (organizationDisplayName != null && organizationDisplayName.length() > 0) {
          TElSAMLLocalizedNameType orgDisplayName = new TElSAMLOrganizationDisplayNameElement();
          orgDisplayName.setValue(organizationDisplayName);
          orgDisplayName.setLang(organizationLang);
          descriptor.getOrganization().getOrganizationDisplayNames().add_2(orgDisplayName);
        }

        if (organizationUrl != null && organizationUrl.length() > 0) {
          TElSAMLLocalizedURIType orgUrlValue = new TElSAMLOrganizationURLElement();
          orgUrlValue.setValue(organizationUrl);
          orgUrlValue.setLang(organizationLang);
          descriptor.getOrganization().getOrganizationURLs().add_2(orgUrlValue);
        }
      }

      // Set a single contact person if provided (semicolon separated properties)
      if (contactPerson != null && contactPerson.length() > 0) {
        TElSAMLContactPersonElement cp = new TElSAMLContactPersonElement();
        // The type starts as "other". An unrecognised type value leaves the type as it was before.
        cp.setContactType(TSBSAMLContactType.sctOther);

        String[] props = ValueUtils.splitChar(contactPerson, ';', true);
        int propCount = props != null ? props.length : 0;
        for (int i = 0; i < propCount; i++) {
          // Empty entries, such as the one from a trailing ';', are skipped.
          if (props[i] == null || props[i].length() == 0) continue;
          int eqPos = ValueUtils.indexOfString(props[i], "=");
          String propName = ValueUtils.localTrim(ValueUtils.substringRange(0, eqPos - 2, props[i]));
          String propNameLower = ValueUtils.lowerCase(propName);
          String propVal = ValueUtils.substringFrom(eqPos + 1, props[i]);

          if (SBStrUtils.stringEquals(propNameLower, "type")) {
            // Only the type value is trimmed and lowercased. The other values are stored exactly
            // as written.
            propVal = ValueUtils.localTrim(ValueUtils.lowerCase(propVal));
            if (SBStrUtils.stringEquals(propVal, "technical"))
              cp.setContactType(TSBSAMLContactType.sctTechnical);
            else if (SBStrUtils.stringEquals(propVal, "support"))
              cp.setContactType(TSBSAMLContactType.sctSupport);
            else if (SBStrUtils.stringEquals(propVal, "administrative"))
              cp.setContactType(TSBSAMLContactType.sctAdministrative);
            else if (SBStrUtils.stringEquals(propVal, "billing"))
              cp.setContactType(TSBSAMLContactType.sctBilling);
            else if (SBStrUtils.stringEquals(propVal, "other"))
              cp.setContactType(TSBSAMLContactType.sctOther);
          } else if (SBStrUtils.stringEquals(propNameLower, "company")) {
            cp.setCompany(propVal);
          } else if (SBStrUtils.stringEquals(propNameLower, "email")) {
            // Email and telephone entries add to a list, so they may repeat. Company, given name
            // and surname keep only the last value.
            cp.getEmailAddresses().add(propVal);
          } else if (SBStrUtils.stringEquals(propNameLower, "telephone")) {
            cp.getTelephoneNumbers().add(propVal);
          } else if (SBStrUtils.stringEquals(propNameLower, "givenname")) {
            cp.setGivenName(propVal);
          } else if (SBStrUtils.stringEquals(propNameLower, "surname")) {
            cp.setSurName(propVal);
          } else {
            // any other property becomes an extension element; an "extension." prefix is stripped
            if (SBStrUtils.stringStartsWith(propNameLower, "extension.")) {
              // "extension." is 10 characters long. The check runs on the lowercased name, but the
              // cut is made on propName, so the tag keeps its original case, for example
              // "Extension.Foo" becomes "Foo".
              propName = ValueUtils.substringFrom(10, propName);
            }
            // potentially, an extension may belong to a non-default namespace
            int dotPos = SBStrUtils.stringLastIndexOf(propName, '.');
            String tagPrefix;
            if (dotPos >= 1) {
              tagPrefix = SBStrUtils.stringSubstring(propName, 1, dotPos - 1);
              propName = SBStrUtils.stringSubstring(propName, dotPos + 1);
            } else {
              tagPrefix = "";
            }
            TElSAMLSimpleValueElement ext = new TElSAMLSimpleValueElement();
            ext.setTagName(propName);
            ext.setTagContent(propVal);
            ext.setTagNamespace(tagPrefix);
            cp.getExtensions().add_2(ext);
          }
        }

        descriptor.getContactPersons().add_2(cp);
      }

      // Set the selected signature options
      if (metadata.getHandler() instanceof TElSAMLSignatureHandler) {
        // Each method URI is applied only when it is non-empty. The two flags are always written:
        // bit 0x1 sets signature-after-issuer and bit 0x2 sets signature-before-descriptor, so a
        // value of 3 sets both.
        if (signingSettings.canonicalizationMethod != null && signingSettings.canonicalizationMethod.length() > 0) {
          ((TElSAMLSignatureHandler) metadata.getHandler()).setCanonicalizationMethod((short) SBXMLUtils.uriToCanonicalizationMethod(signingSettings.canonicalizationMethod));
        }
        ((TElSAMLSignatureHandler) metadata.getHandler()).setSignatureAfterIssuer((signingSettings.signatureFlags & 0x1) > 0);
        ((TElSAMLSignatureHandler) metadata.getHandler()).setSignatureBeforeDescriptor((signingSettings.signatureFlags & 0x2) > 0);
        if (signingSettings.signatureMethod != null && signingSettings.signatureMethod.length() > 0) {
          ((TElSAMLSignatureHandler) metadata.getHandler()).setSignatureMethod((short) SBXMLSec.uriToSignatureMethod(signingSettings.signatureMethod));
        }
        if (signingSettings.digestMethod != null && signingSettings.digestMethod.length() > 0) {
          ((TElSAMLSignatureHandler) metadata.getHandler()).setDigestMethod((short) SBXMLSec.uriToDigestMethod(signingSettings.digestMethod));
        }
      }

      if (eventListener != null) {
        TElMemoryStream metadataStream = new TElMemoryStream();
        metadata.saveToStream(metadataStream);
        byte[] metadataBytes = SBStreams.streamReadAll(metadataStream);
        // Senders that are not session threads are reported with connection id -1.
        long connId = sender instanceof TElSimpleSAMLServerSessionThread ? ((TElSimpleSAMLServerSessionThread) sender).getConnectionId() : -1;
        // This copy keeps the bytes as they were before the listener ran, so line 248 can tell
        // whether the listener changed the text.
        byte[] origMetadataBytes = SBBufferUtils.cloneArray(metadataBytes);
        String[] metadataText = {SBStrUtils.utf8ToStr(metadataBytes)};
        boolean[] allow1 = {true};
        eventListener.fireSAMLMessagePrepared(connId, "", "", "", "", "", "", "EntityDescriptor", metadataText, allow1);
        metadataBytes = SBStrUtils.strToUTF8(ValueUtils.unpackStringRef(metadataText));
        // Empty text or a refused message (allow1 false) sets validate to true, and the metadata
        // object is kept as it was.
        if (metadataBytes != null && metadataBytes.length > 0 && ValueUtils.unpackBoolRef(allow1)) {
          // The listener edited the text, so the metadata is reloaded from its version. A
          // successful reload sets validate to false and a failed reload sets it to true, so the
          // edit never raises an error here.
          if (!SBBufferUtils.compareContent(metadataBytes, origMetadataBytes)) {
            TElMemoryStream metadataStreamNew = new TElMemoryStream();
            try {
              SBStreams.streamWrite(metadataStreamNew, metadataBytes);
              // The write leaves the position at the end of the stream, so it has to be rewound
              // before the load can read anything.
              SBStreams.setStreamPosition(metadataStreamNew, 0L);
              metadata.loadFromStream(metadataStreamNew);
              validate.value = false;
            } catch (Throwable e) {
              validate.value = true;
            }
          }
        } else {
          validate.value = true;
        }
      }
    } catch (Throwable thrown) {
      // Any failure inside the handler goes back to the library's caller.
      throw rethrow(thrown);
    }
  }

  @Override
  public final void tsbsamlRedirectSignatureFoundEventCallback(RtlTypes.EventSource sender, String issuer, TElSAMLRedirectBinding binding, TSBBoolean allow) {
    String signatureAlg = binding.getSignatureAlg();
    String digMethod = "";
    // An algorithm that cannot be mapped leaves the digest URI empty instead of failing the event.
    try {
      digMethod = SBXMLSec.digestMethodToURI((short) SBXMLSec.getDigestMethodFromSignatureMethod((short) SBXMLSec.uriToSignatureMethod(signatureAlg)));
    } catch (Throwable e) { }

    long connId = -1;
    String sessionId = "";
    if (sender instanceof TElSimpleSAMLServerSessionThread) {
      connId = ((TElSimpleSAMLServerSessionThread) sender).getConnectionId();
      sessionId = getCurrentSessionId((TElSimpleSAMLServerSessionThread) sender);
    }
    // Mode 3 makes the default answer false. The listener below can still overturn it either way.
    allow.value = (signingSettings.redirectSignatureMode != 3);
    if (eventListener != null) {
      boolean[] allow1 = {allow.value};
      eventListener.fireSignatureFound(connId, sessionId, 3, issuer, "", "", "", ValueUtils.resizeBytes(0, (byte[]) null), ValueUtils.resizeBytes(0, (byte[]) null), signatureAlg, digMethod, binding.getKeyMaterial() != null, allow1);
      allow.value = ValueUtils.unpackBoolRef(allow1);
      // Registry lookup only happens when a listener is set and lets the signature through. Key
      // material already on the binding is never replaced.
      if (allow.value && binding.getKeyMaterial() == null) {
        TElPublicKeyMaterial km = null;

        // Takes the first provider whose entityId matches the issuer, ignoring case, and whose
        // certificate loads. A certificate that fails to load falls through to later matches.
        int providerCount = providerRegistry.items.size();
        for (int i = 0; i < providerCount; i++) {
          if (ValueUtils.equalsIgnoreCaseNullable(providerRegistry.itemAt(i).entityId, issuer))
            if ((providerRegistry.itemAt(i).signingCertificate != null) && (providerRegistry.itemAt(i).signingCertificate.length() > 0)) {
              km = loadKeyMaterial(providerRegistry.itemAt(i).signingCertificate);
              if (km != null)
                break;
            }
        }

        if (km != null)
          binding.setKeyMaterial(km);
      }
    }
  }

  @Override
  public final TSBPublicKeyVerificationResult tsbsamlRedirectSignatureValidatedEventCallback(RtlTypes.EventSource sender, String issuer, TElSAMLRedirectBinding binding, TElPublicKeyCrypto keyMaterial, TSBPublicKeyVerificationResult result) {
    String sessionId = "";
    String signatureAlg = binding.getSignatureAlg();
    String digMethod = "";
    // An algorithm that cannot be mapped leaves the digest URI empty instead of failing the event.
    try {
      digMethod = SBXMLSec.digestMethodToURI((short) SBXMLSec.getDigestMethodFromSignatureMethod((short) SBXMLSec.uriToSignatureMethod(signatureAlg)));
    } catch (Throwable e) { }

    long connId = -1;
    if (sender instanceof TElSimpleSAMLServerSessionThread) {
      connId = ((TElSimpleSAMLServerSessionThread) sender).getConnectionId();
      sessionId = getCurrentSessionId((TElSimpleSAMLServerSessionThread) sender);
      ((TElSimpleSAMLServerSessionThread) sender).setBindingKey(null);
    }

    // Issue the event
    TSBPublicKeyVerificationResult aresult = null;
    if (eventListener != null) {
      // The library result goes out as an int code so the listener can replace it, and is then
      // mapped back.
      int[] result1 = {CryptoMappings.verificationResultToCode(result)};
      eventListener.fireSignatureValidated(connId, sessionId, 3, "", "", "", "", ValueUtils.resizeBytes(0, (byte[]) null), ValueUtils.resizeBytes(0, (byte[]) null), signatureAlg, digMethod, result1);
      aresult = CryptoMappings.verificationResultFromCode(ValueUtils.unpackIntRef(result1));
    }

    return aresult;
  }

  @Override
  public final void tsbsamlResourceCloseEventCallback(RtlTypes.EventSource sender, Object resource) {
    if (eventListener != null) {
      long connId = -1;
      String sessionId = "";
      // Only IdP session threads are handled. Any other sender, or a missing listener, makes the
      // close do nothing.
      if (sender instanceof TElSimpleSAMLIdPServerSessionThread) {
        connId = ((TElSimpleSAMLIdPServerSessionThread) sender).getConnectionId();
        sessionId = getCurrentSessionId((TElSimpleSAMLIdPServerSessionThread) sender);

        // Custom responses that use named data are closed by the listener, by name. Everything
        // else is closed through the disk file system adapter.
        if (((TElSimpleSAMLIdPServerSessionThread) sender).getCustomResponse() && (resource instanceof NamedFlaggedData)) {
          eventListener.fireResourceClose(connId, sessionId, ((NamedFlaggedData) (resource instanceof NamedFlaggedData ? (NamedFlaggedData) resource : null)).name);
        } else {
          fileSystemAdapter.fileClose((resource instanceof RtlTypes.EventSource ? (RtlTypes.EventSource) resource : null));
        }
      }
    }

  }

}
