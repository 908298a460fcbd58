package obnorix.HTTP.Server;

import support.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBOAuth2GrantType;
import obnorix.SSL.IElSSLCertificateHandlerContainer;

public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {
    
    protected TElHTTPOAuth2CustomApplicationStorage FApplicationInfoStorage;
    protected TElHTTPSession FCurrentSession;
    protected int FTokenLength;

    /**
     * Processes an OAuth 2.0 authorization code request. The method validates the
     * client ID and the requested scope, and if they are valid sets up the current
     * session and sends the confirmation page to the client. Otherwise the error is
     * reported to the client through redirection.
     * 
     * @param Values Parsed list of request parameters
     * @return <c><b>True</b></c> if the request was successfully handled or <c><b>False
     * </b></c>otherwise
     */
    public static final boolean processOAuth2CodeRequest(SBHTTPSServerNestedVars _nv, TElStringList Values)
    {
          boolean result;
          String ClientID = SBStrUtils.EmptyString;
          String RedirectURI = SBStrUtils.EmptyString;
          String Scope = SBStrUtils.EmptyString;
          String State = SBStrUtils.EmptyString;
          boolean RedirectURISupplied;
          TElHTTPOAuth2ApplicationInfo ApplicationInfo;
          String ApplicationName = SBStrUtils.EmptyString;
          byte[] PageContents = null;
          String SupportedScopes = SBStrUtils.EmptyString;

          ClientID = Values.value("client_id");
          RedirectURI = SBEncoding.urlDecode ( Values.value("redirect_uri") , false );
          Scope = SBEncoding.urlDecode ( Values.value("scope") , false );
          State = Values.value("state");
          RedirectURISupplied = (RedirectURI != null) && (RedirectURI.length() > 0);

          TElDumper Dumper = SBDumper.Dumper;
          if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
            String[] ClientIDLine = new String[1];
            ArrayHelper.initString(ClientIDLine, 0);
            ClientIDLine[0] = "";
            ArrayHelper.concat("ClientID: ", ClientID, ClientIDLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _nv.self.getInternalObjectID(),
              "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2CodeRequest", ClientIDLine[0]);
            String[] RedirectURILine = new String[1];
            ArrayHelper.initString(RedirectURILine, 0);
            RedirectURILine[0] = "";
            ArrayHelper.concat("RedirectURI: ", RedirectURI, RedirectURILine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _nv.self.getInternalObjectID(),
              "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2CodeRequest", RedirectURILine[0]);
            String[] ScopeLine = new String[1];
            ArrayHelper.initString(ScopeLine, 0);
            ScopeLine[0] = "";
            ArrayHelper.concat("Scope: ", Scope, ScopeLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _nv.self.getInternalObjectID(),
              "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2CodeRequest", ScopeLine[0]);
            String[] StateLine = new String[1];
            ArrayHelper.initString(StateLine, 0);
            StateLine[0] = "";
            ArrayHelper.concat("State: ", State, StateLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _nv.self.getInternalObjectID(),
              "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2CodeRequest", StateLine[0]);
          }
          ApplicationInfo = _nv.self.FApplicationInfoStorage.find(ClientID);
          result = ApplicationInfo != null;
          if (result)
          {
            if (!RedirectURISupplied)
            {
              RedirectURI = ApplicationInfo.getRedirectURI();
              RedirectURISupplied = true;
            }
            if (!SBStrUtils.stringEquals(ClientID , SBStrUtils.EmptyString))
            {
              if (!SBStrUtils.stringEquals(Scope , SBStrUtils.EmptyString) && (ApplicationInfo.getScopes().getCount() > 0))
                result = (ApplicationInfo.getScopes().indexOfName(Scope) >= 0);
              if (result)
              {
                SupportedScopes = ApplicationInfo.getScopes().value(Scope);
                if (SupportedScopes == null || SupportedScopes.length() == 0)
                  SupportedScopes = Scope;
                _nv.self.FCurrentSession.setAuthCode(SBRandom.sbRndString(_nv.self.FTokenLength));
                _nv.self.FCurrentSession.setAccessToken(SBRandom.sbRndString(_nv.self.FTokenLength));
                _nv.self.FCurrentSession.setRefreshToken(SBRandom.sbRndString(_nv.self.FTokenLength));
                _nv.self.FCurrentSession.setConfirmPostfix(SBRandom.sbRndString(32));
                ApplicationName = ApplicationInfo.getName();
                _nv.self.FCurrentSession.setState(State);
                _nv.self.FCurrentSession.setGrantType(TSBOAuth2GrantType.oauthAuthorizationCode);
                if (RedirectURISupplied)
                  _nv.self.FCurrentSession.setRedirectURL(RedirectURI);
                PageContents = _nv.self.prepareConfirmationPage(ApplicationName,SupportedScopes);
                result = _nv.self.sendPageWithStatusCode(200,PageContents);
                byte[][] PageContentsRef = new byte[1][];
                ArrayHelper.initBytes(PageContentsRef, 0);
                PageContentsRef[0] = PageContents;
                SBUtils.releaseArray(PageContentsRef);
                String[] ClientIDRef = new String[1];
                ArrayHelper.initString(ClientIDRef, 0);
                ClientIDRef[0] = ClientID;
                SBUtils.releaseString(ClientIDRef);
                String[] RedirectURIRef = new String[1];
                ArrayHelper.initString(RedirectURIRef, 0);
                RedirectURIRef[0] = RedirectURI;
                SBUtils.releaseString(RedirectURIRef);
                String[] ScopeRef = new String[1];
                ArrayHelper.initString(ScopeRef, 0);
                ScopeRef[0] = Scope;
                SBUtils.releaseString(ScopeRef);
                String[] SupportedScopesRef = new String[1];
                ArrayHelper.initString(SupportedScopesRef, 0);
                SupportedScopesRef[0] = SupportedScopes;
                SBUtils.releaseString(SupportedScopesRef);
                String[] StateRef = new String[1];
                ArrayHelper.initString(StateRef, 0);
                StateRef[0] = State;
                SBUtils.releaseString(StateRef);
                TElDumper ResultDumper = SBDumper.Dumper;
                if (ResultDumper != null && ResultDumper.getLevel().fpcOrdinal() != 0) {
                  String[] ResultLine = new String[1];
                  ArrayHelper.initString(ResultLine, 0);
                  ResultLine[0] = "";
                  ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), ResultLine);
                  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _nv.self.getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2CodeRequest", ResultLine[0]);
                }
                return result;
              }
              else
                result = _nv.self.sendErrorViaRedirection(RedirectURI,"invalid_scope",State,TSBOAUTH2ErrorReportType.oerParam);
            }
            else
              result = _nv.self.sendErrorViaRedirection(RedirectURI,"invalid_request",State,TSBOAUTH2ErrorReportType.oerParam);
          }
          else
            result = _nv.self.sendErrorViaRedirection(RedirectURI,"unauthorized_client",State,TSBOAUTH2ErrorReportType.oerParam);
          return result;
    
    }


    /**
     * Processes an OAuth 2.0 implicit token request. The method validates the
     * client ID and the requested scope, and if they are valid sets up the current
     * session and sends the confirmation page to the client. Otherwise the error is
     * reported to the client through redirection.
     * 
     * @param Values Parsed list of request parameters
     * @return <c><b>True</b></c> if the request was successfully handled or <c><b>False
     * </b></c>otherwise
     */
    public static final boolean processOAuth2TokenRequest(SBHTTPSServerNestedVars _nv, TElStringList Values)
    {
          boolean result;
          String ClientID = SBStrUtils.EmptyString;
          String RedirectURI = SBStrUtils.EmptyString;
          String Scope = SBStrUtils.EmptyString;
          String State = SBStrUtils.EmptyString;
          boolean RedirectURISupplied;
          TElHTTPOAuth2ApplicationInfo ApplicationInfo;
          String ApplicationName = SBStrUtils.EmptyString;
          byte[] PageContents = null;
          String SupportedScopes = SBStrUtils.EmptyString;

          ClientID = Values.value("client_id");
          RedirectURI = SBEncoding.urlDecode ( Values.value("redirect_uri") , false );
          Scope = SBEncoding.urlDecode ( Values.value("scope") , false );
          State = Values.value("state");
          RedirectURISupplied = (RedirectURI != null) && (RedirectURI.length() > 0);

          TElDumper Dumper = SBDumper.Dumper;
          if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
            String[] ClientIDLine = new String[1];
            ArrayHelper.initString(ClientIDLine, 0);
            ClientIDLine[0] = "";
            ArrayHelper.concat("ClientID: ", ClientID, ClientIDLine);
            SBDumper.Dumper.writeString(
              TSBDumperDetailLevel.ddlDebug,
              _nv.self.getInternalObjectID(),
              "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest", ClientIDLine[0]);
            String[] RedirectURILine = new String[1];
            ArrayHelper.initString(RedirectURILine, 0);
            RedirectURILine[0] = "";
            ArrayHelper.concat("RedirectURI: ", RedirectURI, RedirectURILine);
            SBDumper.Dumper.writeString(
              TSBDumperDetailLevel.ddlDebug,
              _nv.self.getInternalObjectID(),
              "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest", RedirectURILine[0]);
            String[] ScopeLine = new String[1];
            ArrayHelper.initString(ScopeLine, 0);
            ScopeLine[0] = "";
            ArrayHelper.concat("Scope: ", Scope, ScopeLine);
            SBDumper.Dumper.writeString(
              TSBDumperDetailLevel.ddlDebug, _nv.self.getInternalObjectID(),
              "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest", ScopeLine[0]);
            String[] StateLine = new String[1];
            ArrayHelper.initString(StateLine, 0);
            StateLine[0] = "";
            ArrayHelper.concat("State: ", State, StateLine);
            SBDumper.Dumper.writeString(
              TSBDumperDetailLevel.ddlDebug,
              _nv.self.getInternalObjectID(),
              "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest", StateLine[0]);
          }
          ApplicationInfo = _nv.self.FApplicationInfoStorage.find(ClientID);
          result = ApplicationInfo != null;
          if (result)
          {
            if (!RedirectURISupplied)
            {
              RedirectURI = ApplicationInfo.getRedirectURI();
              RedirectURISupplied = true;
            }
            if (!SBStrUtils.stringEquals(ClientID , SBStrUtils.EmptyString))
            {
              if (!SBStrUtils.stringEquals(Scope , SBStrUtils.EmptyString) && (ApplicationInfo.getScopes().getCount() > 0))
                result = (ApplicationInfo.getScopes().indexOfName(Scope) >= 0);
              if (result)
              {
                SupportedScopes = ApplicationInfo.getScopes().value(Scope);
                if (SupportedScopes == null || SupportedScopes.length() == 0)
                  SupportedScopes = Scope;
                _nv.self.FCurrentSession.setAuthCode(SBRandom.sbRndString(_nv.self.FTokenLength));
                _nv.self.FCurrentSession.setAccessToken(SBRandom.sbRndString(_nv.self.FTokenLength));
                _nv.self.FCurrentSession.setRefreshToken(SBRandom.sbRndString(_nv.self.FTokenLength));
                _nv.self.FCurrentSession.setConfirmPostfix(SBRandom.sbRndString(32));
                ApplicationName = ApplicationInfo.getName();
                _nv.self.FCurrentSession.setState(State);
                _nv.self.FCurrentSession.setGrantType(TSBOAuth2GrantType.oauthImplicit);
                if (RedirectURISupplied)
                  _nv.self.FCurrentSession.setRedirectURL(RedirectURI);
                PageContents = _nv.self.prepareConfirmationPage(ApplicationName,SupportedScopes);
                result = _nv.self.sendPageWithStatusCode(200,PageContents);
                byte[][] PageContentsRef = new byte[1][];
                ArrayHelper.initBytes(PageContentsRef, 0);
                PageContentsRef[0] = PageContents;
                SBUtils.releaseArray(PageContentsRef);
                String[] ClientIDRef = new String[1];
                ArrayHelper.initString(ClientIDRef, 0);
                ClientIDRef[0] = ClientID;
                SBUtils.releaseString(ClientIDRef);
                String[] RedirectURIRef = new String[1];
                ArrayHelper.initString(RedirectURIRef, 0);
                RedirectURIRef[0] = RedirectURI;
                SBUtils.releaseString(RedirectURIRef);
                String[] ScopeRef = new String[1];
                ArrayHelper.initString(ScopeRef, 0);
                ScopeRef[0] = Scope;
                SBUtils.releaseString(ScopeRef);
                String[] SupportedScopesRef = new String[1];
                ArrayHelper.initString(SupportedScopesRef, 0);
                SupportedScopesRef[0] = SupportedScopes;
                SBUtils.releaseString(SupportedScopesRef);
                String[] StateRef = new String[1];
                ArrayHelper.initString(StateRef, 0);
                StateRef[0] = State;
                SBUtils.releaseString(StateRef);
                TElDumper ResultDumper = SBDumper.Dumper;
                if (ResultDumper != null && ResultDumper.getLevel().fpcOrdinal() != 0) {
                  String[] ResultLine = new String[1];
                  ArrayHelper.initString(ResultLine, 0);
                  ResultLine[0] = "";
                  ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), ResultLine);
                  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _nv.self.getInternalObjectID(),
                    "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ProcessOAuth2TokenRequest", ResultLine[0]);
                }
                return result;
              }
              else
                result = _nv.self.sendErrorViaRedirection(RedirectURI,"invalid_scope",State,TSBOAUTH2ErrorReportType.oerFragment);
            }
            else
              result = _nv.self.sendErrorViaRedirection(RedirectURI,"invalid_request",State,TSBOAUTH2ErrorReportType.oerFragment);
          }
          else
            result = _nv.self.sendErrorViaRedirection(RedirectURI,"unauthorized_client",State,TSBOAUTH2ErrorReportType.oerFragment);
          return result;

    }


}
