package obnorix.HTTP.Server;

import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTP.TElHTTPMultipartReaderList;
import obnorix.HTTP.TSBHTTPAuthMechanism;
import obnorix.SSL.IElSSLCertificateHandlerContainer;

public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer
{
    protected TElHTTPServerRequestParams FCurrentRequestParams;
    protected TSBHTTPSessionEvent FOnSessionDestroy = new TSBHTTPSessionEvent();
    protected TSBHTTPSessionEvent FOnAuthenticationSucceed = new TSBHTTPSessionEvent();
    protected TSBOAuth2GrantTypeRequestedEvent FOnOAuth2PasswordGrantTypeRequested = new TSBOAuth2GrantTypeRequestedEvent();
    protected TSBOAuth2GrantTypeRequestedEvent FOnOAuth2ClientCredentialsGrantTypeRequested = new TSBOAuth2GrantTypeRequestedEvent();

    public final boolean sendRedirectTo(String URL, TSBOAUTH2ErrorReportType ErrorType)
    {
        boolean result = false;
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", "URL: " + URL);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", "ErrorType: " + SBStrUtils.intToStr(ErrorType.fpcOrdinal()));
        }
        {
            byte [] tmpBytes = SBUtils.emptyArray();
            String tmpString = SBStrUtils.EmptyString;
            result = sendPageWithStatusCode(302, tmpBytes, URL, tmpString, tmpString, tmpString, ErrorType);
        }
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendRedirectTo", "Result: " + SBUtils.sbBoolToStr(result));
        return result;
    }

    public final void sendResponseData(byte [] Data)
    {
        int sz;

        if (Data != null)
            sz = Data.length;
        else
            sz = 0;
        sendContentEncodedData(Data, 0, sz);
    }

    public final TElHTTPMultipartReaderList parseMultipartFormData(String ContentType, byte [] Buffer)
    {
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            int wSize;
    
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseMultipartFormData", "ContentType: " + ContentType);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseMultipartFormData", "Buffer:");
            if (Buffer != null)
                wSize = Buffer.length;
            else
                wSize = 0;
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ParseMultipartFormData", Buffer, 0, wSize);
        }
        TElHTTPMultipartReaderList parser = new TElHTTPMultipartReaderList();
        try
        {
            parser.parse(ContentType, Buffer, 0, (Buffer != null ? Buffer.length : 0));
            return parser;
        }
        catch (Throwable e)
        {
            // release the partially filled list before passing the error on
            Object[] tmpObject = {parser};
            SBUtils.freeAndNil(tmpObject);
            parser = (TElHTTPMultipartReaderList)tmpObject[0];
            throw e;
        }
    }

    public final void sendResponseData(byte [] Data, int Length)
    {
        sendContentEncodedData(Data, 0, Length);
    }

    public final void sendResponseData(byte [] Data, int StartIndex, int Length)
    {
        sendContentEncodedData(Data, StartIndex, Length);
    }

    // Checks the "user:password" pair of an HTTP Basic authorization header
    public static final TSBBoolean checkBasicAuth(ServerVars512 _vars, String UserParams)
    {
        TSBBoolean result = new TSBBoolean();
        TSBString PasswordData = new TSBString();
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _vars.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckBasicAuth", "UserParams: " + UserParams);
        String P = SBEncoding.base64DecodeString(UserParams);
        String[] FRetUsername_ = {""};
        String[] FRetPassword_ = {""};
        SBStrUtils.stringSplitPV(P, FRetUsername_, FRetPassword_, (char) 58);
        String FRetUsername = FRetUsername_[0];
        String FRetPassword = FRetPassword_[0];
        _vars.self.FCurrentRequestParams.setUsername(FRetUsername);
        TSBBoolean.assign(false).fpcDeepCopy(result);
        TSBString.assign(FRetPassword).fpcDeepCopy(PasswordData);
        {
            TSBHTTPAuthMechanism mechanism = TSBHTTPAuthMechanism.hamBasic;
            TSBString UserNameData = new TSBString();
            TSBString.assign(FRetUsername).fpcDeepCopy(UserNameData);
            _vars.self.doVerifyUserAuthInfo(mechanism, UserNameData, PasswordData, result);
        }
        if (TSBBoolean.not(result))
            _vars.self.sendAuthRequired(false);
        SBUtils.releaseString(PasswordData);
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _vars.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckBasicAuth", "Result: " + SBUtils.sbBoolToStr(TSBBoolean.assign(result)));
        return result;
    }

    // Builds the Set-Cookie header lines; secure cookies are only sent over SSL
    public static final String getResponseCookies(ServerVars558 _vars)
    {
        String result = "";
        if (_vars.self.FCurrentResponseParams.getCookies().getCount() > 0)
        {
            int lastIndex = _vars.self.FCurrentResponseParams.getCookies().getCount() - 1;
            for (int i = 0; i <= lastIndex; i++)
            {
                if (_vars.self.getSSLMode() || (!(SBStrUtils.stringIndexOf(SBStrUtils.lowerCase(_vars.self.FCurrentResponseParams.getCookies().getString(i)), "secure") >= 1)))
                {
                    if (result.length() > 0)
                        result = result + "\r\n";
                    result = result + "Set-Cookie: " + _vars.self.FCurrentResponseParams.getCookies().getString(i);
                }
                if (!( lastIndex > i ))
                    break;
            }
        }
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _vars.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "GetResponseCookies", "Result: " + result);
        return result;
    }

    // A request without an Authorization header is accepted; a Basic one must match a registered client
    public static final boolean checkBasicAuthForOAuth2(ServerVars531 _vars, String[] ClientID)
    {
        boolean result = false;
        ClientID[0] = null;
        if (!SBStrUtils.stringIsEmpty(_vars.self.FCurrentRequestParams.getAuthorization()))
        {
            if (SBStrUtils.stringStartsWith(SBStrUtils.stringToUpper(_vars.self.FCurrentRequestParams.getAuthorization()), "BASIC"))
            {
                String _Authorization = SBStrUtils.stringSubstring(_vars.self.FCurrentRequestParams.getAuthorization(), 7);

                String P = SBEncoding.base64DecodeString(_Authorization);
                String[] C = {""};
                String[] ClientSecret_ = {""};
                SBStrUtils.stringSplitPV(P, C, ClientSecret_, (char) 58);
                ClientID[0] = C[0];
                String ClientSecret = ClientSecret_[0];
                TElHTTPOAuth2ApplicationInfo AppInfo = _vars.self.FApplicationInfoStorage.find(ClientID[0]);
                {
                    TElHTTPOAuth2ApplicationInfo info = AppInfo;
                    String secret = ClientSecret;
                    result = (info != null) && SBStrUtils.stringEquals(secret, info.getClientSecret());
                }

                SBUtils.releaseString(new String[] {_Authorization});
                SBUtils.releaseString(new String[] {P});
                {
                    String[] tmpClientID = {ClientID[0]};
                    SBUtils.releaseString(tmpClientID);
                    ClientID[0] = tmpClientID[0];
                }
                SBUtils.releaseString(new String[] {ClientSecret});
                if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                {
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _vars.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckBasicAuthForOAuth2", "ClientID: " + ClientID[0]);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _vars.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "CheckBasicAuthForOAuth2", "Result: " + SBUtils.sbBoolToStr(result));
                }
            }
        }
        else
            result = true;
        return result;
    }

    public static final void doAuthenticationSucceed(ServerVars531 _vars, TElHTTPServerRequestParams requestInfo, TElHTTPSession Session)
    {
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _vars.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAuthenticationSucceed", "RequestInfo URL: " + requestInfo.getURL());
        if (_vars.self.FOnAuthenticationSucceed.method.handler != null)
            _vars.self.FOnAuthenticationSucceed.invoke(_vars.self, requestInfo, Session);
    }

    public static final void doOAuth2ClientCredentialsGrantTypeRequested(ServerVars531 _vars, String clientID, String scope, TSBBoolean Allow)
    {
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _vars.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2ClientCredentialsGrantTypeRequested", "ClientID: " + clientID);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _vars.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2ClientCredentialsGrantTypeRequested", "Scope: " + scope);
        }
        if (_vars.self.FOnOAuth2ClientCredentialsGrantTypeRequested.method.handler != null)
            _vars.self.FOnOAuth2ClientCredentialsGrantTypeRequested.invoke(_vars.self, clientID, scope, Allow);
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _vars.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2ClientCredentialsGrantTypeRequested", "Allow: " + SBUtils.sbBoolToStr(TSBBoolean.assign(Allow)));
    }

    public static final void doOAuth2PasswordGrantTypeRequested(ServerVars531 _vars, String login, String scope, TSBBoolean Allow)
    {
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _vars.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2PasswordGrantTypeRequested", "Login: " + login);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _vars.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2PasswordGrantTypeRequested", "Scope: " + scope);
        }
        if (_vars.self.FOnOAuth2PasswordGrantTypeRequested.method.handler != null)
            _vars.self.FOnOAuth2PasswordGrantTypeRequested.invoke(_vars.self, login, scope, Allow);
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _vars.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2PasswordGrantTypeRequested", "Allow: " + SBUtils.sbBoolToStr(TSBBoolean.assign(Allow)));
    }

    public static final void doSessionUpdate(ServerVars531 _vars, TElHTTPServerRequestParams requestInfo, TElHTTPSession Session)
    {
        if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, _vars.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSessionUpdate", "RequestInfo URL: " + requestInfo.getURL());
        if (_vars.self.FOnSessionDestroy.method.handler != null)
            _vars.self.FOnSessionDestroy.invoke(_vars.self, requestInfo, Session);
    }

}
