package obnorix.SAML.IDP;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import java.util.Date;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.HTTP.Server.TSBHTTPRequestBodyEvent;
import obnorix.HTTP.Server.TSBHTTPRequestHeadersEvent;
import obnorix.SAML.SBXMLSAMLBind;
import obnorix.SAML.SBXMLSAMLCommon;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TSBSAMLRequestProcessingResult;
import obnorix.SAML.TSBSAMLSessionEvent;
import obnorix.SAML.TSBSAMLVerifyCredentialsEvent;
import obnorix.SSL.Server.TElSSLServer;
import obnorix.SSL.Server.TSBAuthenticationLevel;

/**
 * Handles HTTP requests as a SAML identity provider. It finds the session from a cookie, processes
 * the login form, and answers with a SAML response, a redirect or another login form.
 */
public class TElSAMLIdentityProvider extends TElSAMLBaseProvider
{
  protected TElSAMLIDPCustomAuthSource FAuthSource;
  protected Date FAuthenticationTime;
  protected TElHTTPServerRequestParams FCurrentRequest;
  protected TElHTTPServerResponseParams FCurrentResponse;
  protected TElSAMLIDPSession FCurrentSession;
  protected boolean FDestroySession;
  /**
   * Input for the in-memory server in processGenericRequest. FInOffset counts how much of it has
   * been consumed, and the processing loop runs while FInOffset is below the buffer length.
   */
  protected byte[] FInBuffer;
  protected int FInOffset;
  protected byte[] FOutBuffer;
  protected int FOutOffset;
  /**
   * A nonzero value stops the processGenericRequest loop and makes that method return an empty
   * array.
   */
  protected int FlocalErrorCode;
  protected TSBSAMLSessionEvent FOnSessionChanged = new TSBSAMLSessionEvent();
  protected TSBSAMLVerifyCredentialsEvent FOnVerifyCredentials = new TSBSAMLVerifyCredentialsEvent();
  protected TSBSAMLIdPLoginFormReceivedEvent FOnLoginFormReceived = new TSBSAMLIdPLoginFormReceivedEvent();
  /**
   * Holds the request body, which processChallenge reads as the login form. processHeaders clears
   * it for every request.
   */
  protected TElMemoryStream FData = new TElMemoryStream();
  protected TElMemoryStream FResponse = new TElMemoryStream();
  protected String FIDPSSOPage;
  protected int FLoginAttemptsLimit;

  /**
   * Handles a posted login form. Returns srprSAMLMessage for a redirect or a SAML response, and
   * srprLoginForm to show the form again. Returns srprTransportError with status 403 when the form
   * is refused, building the response fails, or an IdP-initiated login is denied.
   */
  public final TSBSAMLRequestProcessingResult processChallenge(boolean sessionExists)
  {

    TSBBoolean accepted = new TSBBoolean();
    TSBInteger formResult = new TSBInteger();
    TSBString formData = new TSBString();
    String login = "";
    String password = "";
    TSBString verifiedLogin = new TSBString();
    TSBSAMLRequestProcessingResult srprUnknown = TSBSAMLRequestProcessingResult.srprUnknown;
    TElStringList formParams = new TElStringList();
    try
    {
      TSBString.assign(SBXMLSAMLCore.streamToStr(FData)).fpcDeepCopy(formData);
      // Form result codes: 1 parses login and password from the form and checks them with the auth
      // source, 2 leaves acceptance to the verify-credentials handler, and 3 rejects. The
      // login-form handler may change the code, and any other value skips both checks.
      if ((FCurrentSession == null) || (!FCurrentSession.getCustomAuthFlow()))
      {
        TSBInteger.assign(1).fpcDeepCopy(formResult);
      }
      else
      {
        TSBInteger.assign(2).fpcDeepCopy(formResult);
      }
      if (FOnLoginFormReceived.method.handler != null)
      {
        FOnLoginFormReceived.invoke(this, formData, formResult);
      }

      // Code 3 reports the error and then falls through to the 403 at the end.
      if (TSBInteger.equal(formResult, 3))
      {
        reportError(749582, "User has rejected the login form response", true, false);
      }
      else
      {
        if (TSBInteger.equal(formResult, 1))
        {
          SBXMLSAMLBind.parseHTTPParameters(TSBString.assign(formData), formParams);
          login = SBEncoding.urlDecode(formParams.value("login"), false);
          password = SBEncoding.urlDecode(formParams.value("password"), false);
          {
            TElDumper dumper__ = SBDumper.Dumper;
            if (((dumper__ != null) && (dumper__.getLevel().fpcOrdinal() != 0)))
            {
              {
                TElDumper dumper = SBDumper.Dumper;
                String[] message = new String[1];
                ArrayHelper.initialize(message, 0);
                message[0] = "";
                ArrayHelper.concat("Login: ", login, message);
                dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", 
                  "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessChallenge", message[0]);
              }
              {
                TElDumper dumper = SBDumper.Dumper;
                String[] message = new String[1];
                ArrayHelper.initialize(message, 0);
                message[0] = "";
                // Only asterisks of the same length go to the debug log, so the password text
                // never reaches it. For example, "abc" is logged as "***".
                ArrayHelper.concat("Password: ", SBUtils.stringOfChar('*', (password== null )?0:( password ).length() ), message);
                dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", 
                  "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessChallenge", message[0]);
              }
            }
          }
          if (FAuthSource.check(login, password))
          {
            TSBBoolean.assign(true).fpcDeepCopy(accepted);
          }
          else
          {
            TSBBoolean.assign(false).fpcDeepCopy(accepted);
          }
        }
        else if (TSBInteger.equal(formResult, 2))
        {
          // In the custom flow nothing is checked here, so only the verify-credentials handler can
          // set accepted to true.
          TSBBoolean.assign(false).fpcDeepCopy(accepted);
        }

        // The stage changes before the verify handler runs, whether or not the form was checked.
        changeSessionStage(TSBSAMLIDPStage.idpsCredentialsRecv);

        if (FOnVerifyCredentials.method.handler != null)
        {
          TSBString.assign("").fpcDeepCopy(verifiedLogin);
          FOnVerifyCredentials.invoke(this, login, password, TSBString.assign(formData), accepted, verifiedLogin);
          // A non-empty login from the handler replaces the form login; an empty one keeps it.
          if ((!((verifiedLogin.value== null )?true:false)) && (( verifiedLogin.value ).length() > 0))
          {
            login = TSBString.assign(verifiedLogin);
          }
        }
        SBUtils.releaseString(formData);

        // Double negation: this branch runs when accepted is true.
        if (!TSBBoolean.not(accepted))
        {
          // An accepted but empty login gets a generated name, "user" followed by
          // randomString(16), so the session never stores an empty login.
          if ((login== null ) || (login.length() == 0))
          {
            String[] userName = new String[1];
            ArrayHelper.initialize(userName, 0);
            userName[0] = login;
            ArrayHelper.concat("user", SBXMLSAMLCore.randomString(16), userName);
            login = userName[0];
          }
          doAuthnContextAttemptSucceeded(FCurrentSession.getAuthnContextClassRef(), login);

          // Stage, authentication time and login are all set before the session-changed handler
          // and saveSessionState, so both see the logged-in state.
          changeSessionStage(TSBSAMLIDPStage.idpsLoggedIn);

          FAuthenticationTime = SBXMLSAMLCore.currentDateTime();

          FCurrentSession.setLogin(login);
          if (FOnSessionChanged.method.handler != null)
          {
            FOnSessionChanged.invoke(this, FCurrentSession);
          }
          saveSessionState(FCurrentSession);

          if (FCurrentSession.getIdPSSO())
          {
            // Return back to the IdP Initiated SSO page so it can start the SSO process.

            FCurrentResponse.setStatusCode(302);
            FCurrentResponse.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FIDPSSOPage));
            return TSBSAMLRequestProcessingResult.srprSAMLMessage;
          }

          try
          {
            // Create a success response to be sent to the SAML SP.

            return createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
          }
          catch (Exception e)
          {
            {
              String[] message = new String[1];
              ArrayHelper.initialize(message, 0);
              message[0] = "";
              ArrayHelper.concat("Failed to prepare a SAML response: ", e.getMessage(), message);
              // After a failed response build this does not return, so control reaches the 403
              // below.
              reportError(749588, message[0], true, false);
            }
          }
        }
        else
        {
          changeSessionStage(TSBSAMLIDPStage.idpsCredentialsRejected);

          // The last argument says whether more attempts remain. For example, with
          // FLoginAttemptsLimit of 3, a session with 2 attempts passes true and one with 3 passes
          // false.
          boolean contextAttemptFailed = doAuthnContextAttemptFailed(FCurrentSession.getAuthnContextClassRef(), true, (FCurrentSession.getLoginAttempts() < FLoginAttemptsLimit));
          // The error is reported as fatal only when the failure handler did not allow another
          // attempt.
          reportError(749586, "Credentials rejected", ((contextAttemptFailed== true )?false:true), false);

          if (contextAttemptFailed)
          {
            createLoginForm(FCurrentSession.getCustomAuthFlow());
            return TSBSAMLRequestProcessingResult.srprLoginForm;
          }
          else if (!FCurrentSession.getIdPSSO())
          {
            return createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", 
              "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
          }
        }
      }

      // Reached when the form was rejected, response creation failed, or an IdP-initiated login
      // was denied.
      setResponseStatus(403);
      return TSBSAMLRequestProcessingResult.srprTransportError;
    }
    finally
    {
      { Object[] holder = new Object[]{formParams}; SBUtils.freeAndNil(holder); formParams = (TElStringList) holder[0]; }
    }
  }

  /**
   * Sets session[0] to the value of the cookie named FSessionCookieName, or to an empty string if
   * there is none. If the name appears more than once, the last one wins.
   */
  public final void processCookies(String[] session)
  {
    try
    {
      TElStringTokenizer cookieTknzr = null;
      TElStringTokenizer nvPairTknzr = null;
      session[0] = SBStrUtils.EmptyString;
      try
      {
        cookieTknzr = new TElStringTokenizer();
        // Cookies are split on both ';' and ','. Quotes are kept here so that a quoted value
        // containing a separator stays one token; they are stripped when the pair is split.
        cookieTknzr.setDelimiters(";,");
        cookieTknzr.setOpeningQuote('\"');
        cookieTknzr.setClosingQuote('\"');
        cookieTknzr.setTrimQuotes(false);
        cookieTknzr.setTrimSpaces(true);
        cookieTknzr.setReturnEmptyTokens(false);
        nvPairTknzr = new TElStringTokenizer();
        try
        {
          nvPairTknzr.setDelimiters("=");
          nvPairTknzr.setTrimQuotes(true);
          // Empty tokens are returned, so a pair such as "name=" still yields a value token, an
          // empty one.
          nvPairTknzr.setReturnEmptyTokens(true);
          int cookiesCounter = FCurrentRequest.getCookies().getCount();
          int cookiesCounter__ = cookiesCounter - 1;
          if (cookiesCounter__ >= 0)
          {
            for (int I = 0; I <= cookiesCounter__; I++)
            {
              cookieTknzr.setSourceString(FCurrentRequest.getCookies().getString(I));
              TElStringList cookie = cookieTknzr.getAll();
              try
              {
                int cookie__ = cookie.getCount() - 1;
                if (cookie__ >= 0)
                {
                  for (int J = 0; J <= cookie__; J++)
                  {
                    String name = "";
                    String value = "";
                    nvPairTknzr.setSourceString(cookie.getString(J));
                    String[] nameRef = new String[1];
                    ArrayHelper.initialize(nameRef, 0);
                    nameRef[0] = name;
                    boolean hasName = nvPairTknzr.getNext(nameRef);
                    name = nameRef[0];
                    if (hasName)
                    {
                      String[] valueRef = new String[1];
                      ArrayHelper.initialize(valueRef, 0);
                      valueRef[0] = value;
                      boolean hasValue = nvPairTknzr.getNext(valueRef);
                      value = valueRef[0];
                      if (hasValue)
                      {
                        if (SBStrUtils.stringEquals(FSessionCookieName, name))
                        {
                          session[0] = value;
                        }
                      }
                    }
                  }
                }
              }
              finally
              {
                { Object[] holder = new Object[]{cookie}; SBUtils.freeAndNil(holder); cookie = (TElStringList) holder[0]; }
              }
            }
          }
        }
        finally
        {
          { Object[] holder = new Object[]{nvPairTknzr}; SBUtils.freeAndNil(holder); nvPairTknzr = (TElStringTokenizer) holder[0]; }
        }
      }
      finally
      {
        { Object[] holder = new Object[]{cookieTknzr}; SBUtils.freeAndNil(holder); cookieTknzr = (TElStringTokenizer) holder[0]; }
      }
      {
        TElDumper dumper__ = SBDumper.Dumper;
        if (((dumper__ != null) && (dumper__.getLevel().fpcOrdinal() != 0)))
        {
          {
            TElDumper dumper = SBDumper.Dumper;
            String[] message = new String[1];
            ArrayHelper.initialize(message, 0);
            message[0] = "";
            ArrayHelper.concat("Session: ", session[0], message);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", 
              "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessCookies", message[0]);
          }
        }
      }
    }
    catch (Throwable undeclared)
    {
      // Any Throwable, checked ones included, leaves through rethrow$ without being declared.
      throw rethrow$(undeclared);
    }
  }

  /**
   * Runs one HTTP exchange through an in-memory server with SSL mode off. data is the raw request,
   * and the result is the raw response bytes, or an empty array if processing set an error.
   */
  public final byte[] processGenericRequest(long localSession, byte[] data)
      throws ClassNotFoundException
  {
    byte[] result = new byte[0];
    TElHTTPSServer server = new TElHTTPSServer();

    try
    {
      server.setSendForbiddenAuto(false);
      server.setSSLMode(false);
      ((TElSSLServer) server.getControl()).setAuthenticationLevel(TSBAuthenticationLevel.alRequestCert);
      // The server events are bound by method name to this provider's handlers, and each Class
      // array must match the handler's parameter types. "[B" names the byte[] class, which is why
      // ClassNotFoundException is declared.
      server.setOnRequestHeadersReceived(new TSBHTTPRequestHeadersEvent(this, "doRequestHeadersReceived", new Class[]{DestructibleObject.class, TElHTTPServerRequestParams.class, TSBBoolean.class}));
      server.setOnData(new TSBDataEvent(this, "doData", new Class[]{DestructibleObject.class, Class.forName("[B")}));
      server.setOnRequestBodyReceived(new TSBHTTPRequestBodyEvent(this, "doRequestBodyReceived", new Class[]{DestructibleObject.class, TElHTTPServerRequestParams.class}));
      server.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doClientCertificateValidate", new Class[]{DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
      server.setOnSend(new TSBSendEvent(this, "doLocalSend", new Class[]{DestructibleObject.class, Class.forName("[B")}));
      server.setOnReceive(new TSBReceiveEvent(this, "doLocalReceive", new Class[]{DestructibleObject.class, Class.forName("[B"), int.class, TSBInteger.class}));
      server.setOnSSLError(new TSBErrorEvent(this, "doLocalSSLError", new Class[]{DestructibleObject.class, int.class, boolean.class, boolean.class}));

      // Per-call state is reset here because these fields outlive a single call.
      FInBuffer = SBBufferUtils.cloneArray(data);
      FInOffset = 0;
      FOutBuffer = SBUtils.emptyArray();
      FOutOffset = 0;
      FlocalErrorCode = 0;

      server.open();
      try
      {
        // Each dataAvailable call lets the server take more input. The loop ends only when
        // FInOffset reaches the input length or FlocalErrorCode becomes nonzero, and both are
        // changed from the bound handlers, not here.
        for (; ((FInBuffer!= null ? FInBuffer.length : 0) > FInOffset) && (FlocalErrorCode == 0);)
        {
          server.dataAvailable();
        }

        if (FlocalErrorCode == 0)
        {
          result = SBBufferUtils.cloneArray(FOutBuffer);
        }
      }
      finally
      {
        server.close(true);
      }
    }
    finally
    {
      { Object[] holder = new Object[]{server}; SBUtils.freeAndNil(holder); server = (TElHTTPSServer) holder[0]; }
    }

    return result;
  }

  /**
   * Called when request headers arrive. Resets per-request state, picks the session from the
   * cookie, and processes the request at once only when there is no body.
   */
  public final void processHeaders(TElHTTPSServer server, TElHTTPServerRequestParams requestInfo, TSBBoolean accepted)
      throws Exception
  {
    // The license check comes first, so an unlicensed setup fails before any request state is
    // touched.
    SBUtils.checkLicenseKey();
    if (SBUtils.swSLicenseKeySet())
    {
      if (!SBUtils.swSPackageIncluded(25))
      {
        throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      }
    }

    {
      TElDumper dumper__ = SBDumper.Dumper;
      if (((dumper__ != null) && (dumper__.getLevel().fpcOrdinal() != 0)))
      {
        {
          TElDumper dumper = SBDumper.Dumper;
          String[] message = new String[1];
          ArrayHelper.initialize(message, 0);
          message[0] = "";
          ArrayHelper.concat("RequestInfo URL: ", requestInfo.getURL(), message);
          dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", 
            "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", message[0]);
        }
        {
          TElDumper dumper = SBDumper.Dumper;
          String[] message = new String[1];
          ArrayHelper.initialize(message, 0);
          message[0] = "";
          ArrayHelper.concat("RequestInfo CustomMethod: ", requestInfo.getCustomMethod(), message);
          dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", 
            "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", message[0]);
        }
        {
          TElDumper dumper = SBDumper.Dumper;
          String[] message = new String[1];
          ArrayHelper.initialize(message, 0);
          message[0] = "";
          ArrayHelper.concat("RequestInfo AuthMethod: ", requestInfo.getAuthMethod(), message);
          dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", 
            "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", message[0]);
        }
        {
          TElDumper dumper = SBDumper.Dumper;
          String[] message = new String[1];
          ArrayHelper.initialize(message, 0);
          message[0] = "";
          ArrayHelper.concat("RequestInfo Method: ", SBStrUtils.intToStr(requestInfo.getMethod().fpcOrdinal()), message);
          dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", 
            "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", message[0]);
        }
        {
          TElDumper dumper = SBDumper.Dumper;
          String[] message = new String[1];
          ArrayHelper.initialize(message, 0);
          message[0] = "";
          ArrayHelper.concat("RequestInfo RequireAuth: ", SBUtils.sbBoolToStr(requestInfo.getRequireAuth()), message);
          dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", 
            "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", message[0]);
        }
        {
          TElDumper dumper = SBDumper.Dumper;
          String[] message = new String[1];
          ArrayHelper.initialize(message, 0);
          message[0] = "";
          ArrayHelper.concat("RequestInfo RequireOAuth2: ", SBUtils.sbBoolToStr(requestInfo.getRequireOAuth2()), message);
          dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", 
            "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", message[0]);
        }
      }
    }

    // Without a session manager the request is refused and the per-request fields keep their
    // previous values.
    if (FSessionMgr == null)
    {
      reportError(749584, "Configuration incomplete: the Session Manager component is not assigned", true, false);
      TSBBoolean.assign(false).fpcDeepCopy(accepted);
    }
    else
    {
      FCurrentRequest = requestInfo;
      FCurrentResponse = new TElHTTPServerResponseParams();
      // The URL is reduced to its path before any processing compares it.
      FCurrentRequest.setURL(SBSAMLIdentityProvider.urlExtractPath(FCurrentRequest.getURL()));
      FCurrentResponse.setContentLength(0);
      FCurrentResponse.setUseChunkedTransfer(false);
      FData.setLength(0);
      FResponse.setLength(0);

      TSBBoolean.assign(true).fpcDeepCopy(accepted);

      // The default status is 500, so a request that processing never gives a status answers as a
      // server error.
      FCurrentResponse.setStatusCode(500);

      String[] localSession = new String[1];
      ArrayHelper.initialize(localSession, 0);
      processCookies(localSession);

      // Cleared first so that if findSession throws, the previous request's session is not left in
      // place.
      FCurrentSession = null;
      FDestroySession = false;
      FCurrentSession = (TElSAMLIDPSession) findSession(localSession[0], true);

      // If the message body is empty, process the request.

      if (FCurrentRequest.getContentLength() <= 0)
      {
        processRequest(server);
        sendResponse(server);
      }

      {
        TElDumper dumper__ = SBDumper.Dumper;
        if (((dumper__ != null) && (dumper__.getLevel().fpcOrdinal() != 0)))
        {
          {
            TElDumper dumper = SBDumper.Dumper;
            String[] message = new String[1];
            ArrayHelper.initialize(message, 0);
            message[0] = "";
            ArrayHelper.concat("Accepted: ", SBUtils.sbBoolToStr(TSBBoolean.assign(accepted)), message);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", 
              "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", message[0]);
          }
        }
      }
    }
  }
}
