package obnorix.SAML.IDP;
import runtime.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.SAML.EElSAMLError;
import obnorix.SAML.SBXMLSAMLCommon;
import obnorix.SAML.TElSAMLArtifactResolutionServiceElement;
import obnorix.SAML.TElSAMLAttributeAuthorityDescriptorElement;
import obnorix.SAML.TElSAMLAttributeServiceElement;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLBinding;
import obnorix.SAML.TElSAMLEndpointType;
import obnorix.SAML.TElSAMLEntityDescriptorElement;
import obnorix.SAML.TElSAMLIDPSSODescriptorElement;
import obnorix.SAML.TElSAMLKeyDescriptorElement;
import obnorix.SAML.TElSAMLMetadata;
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TElSAMLSingleLogoutServiceElement;
import obnorix.SAML.TElSAMLSingleSignOnServiceElement;
import obnorix.SAML.TSBSAMLKeyUse;
import obnorix.SAML.TSBSAMLMetadataPreparedEvent;
import obnorix.SAML.TSBSAMLRetrieveSessionStateEvent;
import obnorix.SAML.TSBSAMLSaveSessionStateEvent;
import obnorix.SAML.TSBSAMLSessionEvent;

public class TElSAMLIdentityProvider extends TElSAMLBaseProvider 
{
  protected int FAssertionsTTL;

  protected String FAuthFormTemplate;

  protected String FIDPSSOPage;

  protected int FLoginAttemptsLimit;

  protected int FNotBeforeTimeout;

  protected String FSSO;

  protected String FAQS;

  protected String FDefaultNameIDPolicyFormat;

  protected short FSSOBindings;

  protected boolean FAllowIDPSSO;

  protected int FCompatibilityOptions;

  protected TElSAMLIDPCustomAuthSource FAuthSource;

  protected TSBSAMLPageContentEvent FOnPageContentEvent = new TSBSAMLPageContentEvent();

  protected TSBSAMLSessionEvent FOnSessionChanged = new TSBSAMLSessionEvent();

  protected TSBSAMLMetadataPreparedEvent FOnMetadataPrepared = new TSBSAMLMetadataPreparedEvent();

  protected boolean FDestroySession;

  protected boolean FResponseSent;

  protected TSBSAMLRetrieveSessionStateEvent FOnRetrieveSessionState = new TSBSAMLRetrieveSessionStateEvent();

  protected TSBSAMLSaveSessionStateEvent FOnSaveSessionState = new TSBSAMLSaveSessionStateEvent();

  protected boolean FEncryptAssertions;

  protected TElCustomCertStorage FCertStorage;

  protected boolean FBlockedClientIP;

  protected boolean FAssertionsOneTimeUse;

  protected TElHTTPServerRequestParams FCurrentRequest;

  protected TElHTTPServerResponseParams FCurrentResponse;

  protected TElSAMLIDPSession FCurrentSession;

  protected TElMemoryStream FResponse = new TElMemoryStream();

  protected TElStringList FNameIDFormats = new TElStringList();

  protected TElX509Certificate FConfirmationCertificate;

  protected String FDefaultPassiveAuthnContextClassRef;

  protected boolean FWantAuthnRequestsSigned;

  /**
   * Returns null when no handler is attached or when the handler returns anything that is not an
   * IDP session.
   */
  public final TElSAMLIDPSession retrieveSessionState(String sessionId)
  {
    TElSAMLIDPSession result = null;
    if (FOnRetrieveSessionState.method.handler != null)
    {
      Object state = FOnRetrieveSessionState.invoke(this, sessionId);
      if (state instanceof TElSAMLIDPSession)
        result = (TElSAMLIDPSession) state;
    }
    return result;
  }

  /**
   * Returns true only when metadata was written; the metadata object is released in the finally
   * block even if building or saving throws.
   */
  public final boolean saveMetadata(TElStream metadataStream)
  {
    boolean result = false;
    TElSAMLMetadata meta = new TElSAMLMetadata(true);
    try
    {
      TElSAMLEndpointType tmp = null;
      TElSAMLIDPSSODescriptorElement idp = new TElSAMLIDPSSODescriptorElement();
      // The attribute is written only when true; when false it is left out entirely.
      if (FWantAuthnRequestsSigned)
      {
        idp.setWantAuthnRequestsSigned(FWantAuthnRequestsSigned);
        idp.setUseWantAuthnRequestsSigned(true);
      }
      if (FSigningCertificate != null)
      {
        TElSAMLKeyDescriptorElement key = new TElSAMLKeyDescriptorElement();
        key.setUse(TSBSAMLKeyUse.skuSigning);
        key.init(FSigningCertificate);
        idp.getKeyDescriptors().add(key);
      }
      if (FEncryptionCertificate != null)
      {
        TElSAMLKeyDescriptorElement key = new TElSAMLKeyDescriptorElement();
        key.setUse(TSBSAMLKeyUse.skuEncryption);
        key.init(FEncryptionCertificate);
        idp.getKeyDescriptors().add(key);
      }
      // Each set bit in FSLSBindings yields its own logout endpoint, all at the same location and
      // differing only in binding. With value 0x18, two endpoints are written.
      if (((short)(FSLSBindings & 8)) > 0)
      {
        tmp = new TElSAMLSingleLogoutServiceElement();
        tmp.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FSLS));
        tmp.setBinding(TElSAMLBinding.bindingToStr((short) 8));
        idp.getSingleLogoutServices().add(tmp);
      }
      if (((short)(FSLSBindings & 0x10)) > 0)
      {
        tmp = new TElSAMLSingleLogoutServiceElement();
        tmp.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FSLS));
        tmp.setBinding(TElSAMLBinding.bindingToStr((short) 16));
        idp.getSingleLogoutServices().add(tmp);
      }
      if (((short)(FSLSBindings & 0x20)) > 0)
      {
        tmp = new TElSAMLSingleLogoutServiceElement();
        tmp.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FSLS));
        tmp.setBinding(TElSAMLBinding.bindingToStr((short) 32));
        idp.getSingleLogoutServices().add(tmp);
      }
      // SSO endpoints follow the same per-bit rule as logout; bits outside 8, 0x10 and 0x20
      // produce nothing.
      if (((short)(FSSOBindings & 8)) > 0)
      {
        tmp = new TElSAMLSingleSignOnServiceElement();
        tmp.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FSSO));
        tmp.setBinding(TElSAMLBinding.bindingToStr((short) 8));
        idp.getSingleSignOnServices().add(tmp);
      }
      if (((short)(FSSOBindings & 0x10)) > 0)
      {
        tmp = new TElSAMLSingleSignOnServiceElement();
        tmp.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FSSO));
        tmp.setBinding(TElSAMLBinding.bindingToStr((short) 16));
        idp.getSingleSignOnServices().add(tmp);
      }
      if (((short)(FSSOBindings & 0x20)) > 0)
      {
        tmp = new TElSAMLSingleSignOnServiceElement();
        tmp.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FSSO));
        tmp.setBinding(TElSAMLBinding.bindingToStr((short) 32));
        idp.getSingleSignOnServices().add(tmp);
      }
      // The artifact resolution endpoint is written only for a non-empty path.
      if (!((FARS == null) || (FARS.length() == 0)))
      {
        tmp = new TElSAMLArtifactResolutionServiceElement();
        tmp.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FARS));
        tmp.setBinding(TElSAMLBinding.bindingToStr((short) 2));
        idp.getArtifactResolutionServices().add(tmp);
      }
      // Formats from the auth source are added first and without a duplicate check; the configured
      // list below only adds entries that are not already present. With source formats [A] and
      // FNameIDFormats [A, B], the descriptor gets [A, B].
      if (FAuthSource != null)
      {
        String[] types = FAuthSource.getSupportedIdentifierTypes();
        int last = ((types != null) ? types.length : 0) - 1;
        if (last >= 0)
        {
          int i = -1;
          do
          {
            i++;
            idp.getNameIDFormats().add(types[i]);
          }
          while (!(i >= last));
        }
      }
      {
        int last = FNameIDFormats.getCount() - 1;
        if (last >= 0)
        {
          int i = -1;
          do
          {
            i++;
            if (idp.getNameIDFormats().indexOf(FNameIDFormats.getString(i)) < 0)
              idp.getNameIDFormats().add(FNameIDFormats.getString(i));
          }
          while (!(i >= last));
        }
      }
      meta.setRootElement(new TElSAMLEntityDescriptorElement());
      ((TElSAMLEntityDescriptorElement)meta.getRootElement()).setEntityID(SBXMLSAMLCommon.composeEndpointURL(FURL, FMetadataURL));
      ((TElSAMLEntityDescriptorElement)meta.getRootElement()).getDescriptors().add(idp);
      // The attribute authority descriptor is emitted only when a query service path is set. Its
      // name ID formats come from the auth source alone, not from FNameIDFormats.
      if (!((FAQS == null) || (FAQS.length() == 0)))
      {
        TElSAMLAttributeServiceElement svc;
        svc = new TElSAMLAttributeServiceElement();
        svc.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FAQS));
        svc.setBinding(TElSAMLBinding.bindingToStr((short) 2));
        TElSAMLAttributeAuthorityDescriptorElement aa = new TElSAMLAttributeAuthorityDescriptorElement();
        aa.getAttributeServices().add(svc);
        if (FAuthSource != null)
        {
          String[] types = FAuthSource.getSupportedIdentifierTypes();
          int last = ((types != null) ? types.length : 0) - 1;
          if (last >= 0)
          {
            int i = -1;
            do
            {
              i++;
              aa.getNameIDFormats().add(types[i]);
            }
            while (!(i >= last));
          }
        }
        ((TElSAMLEntityDescriptorElement)meta.getRootElement()).getDescriptors().add(aa);
      }
      // Signing needs both the flag and a certificate; with either missing the metadata is saved
      // unsigned.
      if (FSignMetadata && FMetaSigningCertificate != null)
      {
        meta.setHandler(new TElSAMLSignatureHandler());
        ((TElSAMLSignatureHandler)meta.getHandler()).setCertificate(FMetaSigningCertificate);
        ((TElSAMLEntityDescriptorElement)meta.getRootElement()).setSigned(true);
        doSignatureHandlerPrepared((TElSAMLSignatureHandler)meta.getHandler(), false);
      }
      // The veto flag starts false; the prepared handler may set it true to suppress output, so
      // the result is its negation and the stream stays untouched on veto.
      TSBBoolean vc = new TSBBoolean();
      TSBBoolean.assign(false).fpcDeepCopy(vc);
      if (FOnMetadataPrepared.method.handler != null)
        FOnMetadataPrepared.invoke(this, meta, vc);
      result = TSBBoolean.not(vc);
      if (result)
        meta.saveToStream(metadataStream);
    }
    finally
    {
      {
        Object[] refs = new Object[]{meta};
        SBUtils.freeAndNil(refs);
        meta = (TElSAMLMetadata)refs[0];
      }
    }
    return result;
  }

  /**
   * Does nothing when no save handler is attached.
   */
  public final void saveSessionState(TElSAMLIDPSession session)
  {
    if (FOnSaveSessionState.method.handler != null)
      FOnSaveSessionState.invoke(this, session);
  }

  public final void sendCustomPage()
  {
    // Invokes the custom page content event and supplies the resulting content to the client.
    // The first call reports the content size, the second one fills the sized buffer.
    TSBInteger contentSize = new TSBInteger();
    int statusCode;
    // Without a page content handler the response is a 404 with no body.
    if (FOnPageContentEvent.method.handler == null)
      statusCode = 404;
    else
    {
      TSBInteger.assign(0).fpcDeepCopy(contentSize);
      byte[] buf = new byte[0];
      FOnPageContentEvent.invoke(this, FCurrentRequest, FCurrentResponse, buf, contentSize);
      // The buffer is sized to exactly the length the first call reported; the second call must
      // not return more than that.
      buf = ((byte[])(ArrayHelper.resize(buf, new byte[TSBInteger.assign(contentSize)], false, true)));
      FOnPageContentEvent.invoke(this, FCurrentRequest, FCurrentResponse, buf, contentSize);
      // Exactly the reported number of bytes is appended to the pending response body.
      FResponse.write(buf, 0, TSBInteger.assign(contentSize));
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendCustomPage", "Content:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendCustomPage", buf, 0, (buf != null) ? buf.length : 0);
      }
      // The buffer is released only after the trace dump, which still reads it.
      SBUtils.releaseArray(new byte[][]{buf});
      statusCode = 200;
    }
    // The status is set in both branches, so a handler-less call still overwrites any earlier
    // status.
    setResponseStatus(statusCode);
  }

  public final void sendResponse(TElHTTPSServer Server)
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] message = new String[]{""};
      ArrayHelper.concat("FDestroySession: ", SBUtils.sbBoolToStr(FDestroySession), message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendResponse", message[0]);
      message = new String[]{""};
      ArrayHelper.concat("FCurrentResponse StatusCode: ", SBStrUtils.intToStr(FCurrentResponse.getStatusCode()), message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendResponse", message[0]);
    }
    {
      // The session is destroyed when explicitly requested or when the status is anything other
      // than 200, 302 or 404. A 500 destroys it, a 404 keeps it.
      boolean destroy;
      if (FDestroySession)
      {
        destroy = true;
      }
      else
      {
        destroy = (FCurrentResponse.getStatusCode() != 200) && (FCurrentResponse.getStatusCode() != 302) && (FCurrentResponse.getStatusCode() != 404);
      }
      // The decision is stored back so the cookie step below sees it and does not issue a cookie
      // for a destroyed session.
      FDestroySession = destroy;
    }
    if (FDestroySession)
      destroySession();
    // Headers and body go out at most once per request; responseComplete is still called on every
    // invocation.
    if (!FResponseSent)
    {
      // The buffer is rewound before its size is taken and before it is streamed as the body.
      FResponse.setPosition(0);
      FCurrentResponse.setContentLength(SBStreams.streamSize(FResponse));
      // The cookie is issued only once per session. The flag is set before the change event fires,
      // so the handler already sees it as set.
      if (!FDestroySession && FCurrentSession != null && !FCurrentSession.getCookieSet())
      {
        FCurrentSession.setCookieSet(true);
        if (FOnSessionChanged.method.handler != null)
          FOnSessionChanged.invoke(this, FCurrentSession);
        // An empty session identifier means no cookie is added at all.
        if (!((FCurrentSession.getSession() == null) || (FCurrentSession.getSession().length() == 0)))
        {
          String[] cookieRef = new String[]{""};
          ArrayHelper.concatAll(cookieRef, new String[]{FSessionCookieName, "=", FCurrentSession.getSession(), "; Path=/"});
          String cookie = cookieRef[0];
          // Without a positive TTL the cookie carries no Expires attribute. A TTL gives a header
          // such as "name=id; Path=/; Expires=<HTTP date>".
          if (FSessionTTL > 0)
          {
            String expires = TElHTTPUtils.dateTimeToHTTPTime(FCurrentSession.getExpires());
            cookieRef = new String[]{cookie};
            ArrayHelper.concatAll(cookieRef, new String[]{cookie, "; Expires=", expires});
            cookie = cookieRef[0];
            SBUtils.releaseString(new String[]{expires});
          }
          if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
          {
            // Only the cookie name is logged, the session identifier stays out of the log
            String[] message = new String[]{""};
            ArrayHelper.concat("Cookie: ", FSessionCookieName, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendResponse", message[0]);
          }
          FCurrentResponse.getCookies().add(cookie);
          SBUtils.releaseString(new String[]{cookie});
        }
      }
      if (!((FServerName == null) || (FServerName.length() == 0)))
        FCurrentResponse.setServer(FServerName);
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        String[] message = new String[]{""};
        ArrayHelper.concat("FCurrentResponse Server: ", FCurrentResponse.getServer(), message);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendResponse", message[0]);
        message = new String[]{""};
        ArrayHelper.concat("FCurrentResponse ContentLength: ", SBStrUtils.intToStr(FCurrentResponse.getContentLength()), message);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendResponse", message[0]);
      }
      Server.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
      // No body is sent when the content length is zero.
      if (FCurrentResponse.getContentLength() > 0)
        Server.sendResponseData(FResponse);
      FResponseSent = true;
    }
    Server.responseComplete();
  }

  public void setAllowIDPSSO(boolean value)
  {
    FAllowIDPSSO = value;
  }

  public void setAssertionsOneTimeUse(boolean value)
  {
    FAssertionsOneTimeUse = value;
  }

  public void setAssertionsTTL(int value)
  {
    FAssertionsTTL = value;
  }

  public void setAttributeQueryService(String value)
  {
    FAQS = value;
  }

  public void setAuthFormTemplate(String value)
  {
    FAuthFormTemplate = value;
  }

  public void setAuthSource(TElSAMLIDPCustomAuthSource value)
  {
    FAuthSource = value;
  }

  public void setBlockedClientIP(boolean value)
  {
    FBlockedClientIP = value;
  }

  public void setCertStorage(TElCustomCertStorage value)
  {
    FCertStorage = value;
  }

  public void setCompatibilityOptions(int value)
  {
    FCompatibilityOptions = value;
  }

  /**
   * The previous certificate is freed first, and the new value is stored as a clone, so the caller
   * keeps ownership of the object it passed.
   */
  public final void setConfirmationCertificate(TElX509Certificate value)
  {
    if (FConfirmationCertificate != null)
    {
      {
        Object[] refs = new Object[]{FConfirmationCertificate};
        SBUtils.freeAndNil(refs);
        FConfirmationCertificate = (TElX509Certificate)refs[0];
      }
    }
    if (value == null)
      FConfirmationCertificate = null;
    else
    {
      FConfirmationCertificate = new TElX509Certificate();
      value.clone(FConfirmationCertificate, true);
    }
  }

  public void setDefaultNameIDPolicyFormat(String value)
  {
    FDefaultNameIDPolicyFormat = value;
  }

  /**
   * Only the two listed class references are accepted. Any other value throws and leaves the
   * current setting unchanged.
   */
  public final void setDefaultPassiveAuthnContextClassRef(String value)
  {
    if (SBStrUtils.stringEquals(value, "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol") || SBStrUtils.stringEquals(value, "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient"))
      FDefaultPassiveAuthnContextClassRef = value;
    else
      throw new EElSAMLError("This AuthnContextClassRef value is not for passive authentication");
  }

  public void setEncryptAssertions(boolean value)
  {
    FEncryptAssertions = value;
  }

  public void setIDPSSOPage(String value)
  {
    FIDPSSOPage = value;
  }

  public void setLoginAttemptsLimit(int value)
  {
    FLoginAttemptsLimit = value;
  }

  public void setNotBeforeTimeout(int value)
  {
    FNotBeforeTimeout = value;
  }
}
