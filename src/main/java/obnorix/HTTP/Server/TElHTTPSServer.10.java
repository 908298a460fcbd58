package obnorix.HTTP.Server;
import support.ArrayHelper;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.HTTP.TSBHTTPAuthMechanism;
import obnorix.SSL.IElSSLCertificateHandlerContainer;
import obnorix.SSL.Server.TElSSLServer;

public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {

    protected TElHTTPOAuth2CustomApplicationStorage FApplicationInfoStorage;
    protected boolean FCollectReceivedData;
    protected byte[] FCollectedData;
    protected TElHTTPServerRequestParams FCurrentRequestParams;
    protected TElHTTPCustomSessionManager FSessionManager;
    protected TSBHTTPRequestBodyEvent FOnRequestBodyReceived = new TSBHTTPRequestBodyEvent();
    protected TSBHTTPSessionCreateEvent FOnSessionCreate = new TSBHTTPSessionCreateEvent();
    protected TElSSLServer FServer;
    protected int FSessionTTL;
    protected int FTokenTTL;
    protected String FSessionCookieName;
    protected TElHTTPSession FCurrentSession;
    protected String FAuthFormLoginFieldName;
    protected String FAuthFormPasswordFieldName;
    protected String FCSRFFieldName;
    protected String FCurrentCookie;
    protected boolean FFireOnBodyEvent;
    protected int FTokenLength;
    protected boolean FUseCSRFAttacksProtection;
    protected int FMaxLoginAttempts;

    public final void doRequestBodyReceived(final TElHTTPServerRequestParams requestParams) {
        final HttpsRequestState localstate = new HttpsRequestState();
        TSBString Password = new TSBString();
        TSBBoolean Authenticated = new TSBBoolean();
        TSBBoolean Handled = new TSBBoolean();

        localstate.self = this;

        if ((FSessionManager != null) && (FCollectReceivedData)) {
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper).getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, localstate.self.getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoRequestBodyReceived", "CollectedData: " + SBUtils.stringOfBytes(localstate.self.FCollectedData));


            String body = SBUtils.stringOfBytes(localstate.self.FCollectedData);
            {
                byte[][] dataRef = new byte[1][];
                dataRef[0] = localstate.self.FCollectedData;
                SBUtils.releaseArray(dataRef);
                localstate.self.FCollectedData = dataRef[0];
                localstate.self.FCollectReceivedData = false;
            }

            try {

                TElStringList r = new TElStringList();
                try {
                    String su = SBStrUtils.EmptyString;
                    String ss = SBStrUtils.EmptyString;
                    String code = SBStrUtils.EmptyString;
                    String gt = SBStrUtils.EmptyString;
                    TElHTTPSession sess;
                    TElHTTPOAuth2ApplicationInfo App;
                    sess = null;
                    TElHTTPUtils.parseHTTPParameters(body, r);
                    SBUtils.releaseString(new String[]{body});


                    // Token Request is a POST request with content-type "application/x-www-form-urlencoded".
                    // The request body is encoded using the "application/x-www-form-urlencoded format".
                    gt = r.value("grant_type");

                    if (!SBStrUtils.stringIsEmpty(gt)) {
                        if (SBStrUtils.stringEquals(gt, "authorization_code")) {
                            code = r.value("code");
                            su = SBEncoding.urlDecode(r.value("redirect_uri"), false);
                            String sId = r.value("client_id");
                            ss = r.value("client_secret");

                            if (!SBStrUtils.stringEquals(sId, SBStrUtils.EmptyString)) {
                                App = FApplicationInfoStorage.find(sId);
                                if ((App == null) || (!SBStrUtils.stringEquals(ss, App.getClientSecret()))) {
                                    sendJsonError();
                                } else {
                                    //find session by auth code
                                    sess = FSessionManager.findByAuthCode(code);
                                    if (sess == null) {
                                        sendJsonError();
                                    } else {
                                        // an empty stored redirect URL is not verified
                                        if ((sess.getRedirectURL() == null) || (sess.getRedirectURL().length() <= 0)
                                                || SBStrUtils.stringEquals(su, sess.getRedirectURL())) {
                                            sess.setTokenExpires(SBDateUtils.dateTimeAddMillis(SBDateUtils.utcNow(), getTokenTTL() * 1000));
                                            sendAccessToken(sess.getAccessToken(), sess.getRefreshToken(), FTokenTTL);
                                            SBUtils.releaseString(new String[]{gt});
                                            SBUtils.releaseString(new String[]{code});
                                            SBUtils.releaseString(new String[]{su});
                                            SBUtils.releaseString(new String[]{sId});
                                            SBUtils.releaseString(new String[]{ss});
                                        } else {
                                            sendJsonError();
                                        }
                                    }
                                }
                            } else {
                                sendJsonError();
                            }
                        } else if (SBStrUtils.stringEquals(gt, "refresh_token")) {
                            //find session with token
                            String sId = r.value("refresh_token");
                            TElHTTPSession refreshSession = FSessionManager.findByRefreshToken(sId);
                            if (refreshSession != null) {
                                refreshSession.setAccessToken(SBRandom.sbRndString(FTokenLength));
                                refreshSession.setRefreshToken(SBRandom.sbRndString(FTokenLength));
                                refreshSession.setTokenExpires(SBDateUtils.dateTimeAddMillis(SBDateUtils.utcNow(), getTokenTTL() * 1000));
                                //send new parameters
                                sendAccessToken(refreshSession.getAccessToken(), refreshSession.getRefreshToken(), FTokenTTL);
                                SBUtils.releaseString(new String[]{sId});
                            } else {
                                sendJsonError();
                            }
                        } else if (SBStrUtils.stringEquals(gt, "password")) {
                            {
                                String username2 = r.value("username");
                                TSBString.assign(SBEncoding.urlDecode(r.value("password"), false)).fpcDeepCopy(Password);
                                String scope2 = SBEncoding.urlDecode(r.value("scope"), false);

                                String[] clientIdRef2 = new String[1];
                                boolean idfound2 = checkBasicAuthForOAuth2(localstate, clientIdRef2);
                                String sId2 = clientIdRef2[0];
                                if (idfound2) {
                                    TSBBoolean.assign(true).fpcDeepCopy(Authenticated);
                                    doOAuth2PasswordGrantTypeRequested(localstate, username2, scope2, Authenticated);
                                    if (!(TSBBoolean.not(Authenticated))) {
                                        TSBBoolean.assign(false).fpcDeepCopy(Handled);
                                        localstate.self.FCurrentRequestParams.setUsername(username2);
                                        TSBString userName2 = new TSBString();
                                        TSBString.assign(username2).fpcDeepCopy(userName2);
                                        doVerifyUserAuthInfo(TSBHTTPAuthMechanism.hamOAuth2, userName2, Password, Handled);
                                        if (!TSBBoolean.assign(Handled)) {
                                            sendJsonError();
                                        } else {
                                            //create session
                                            TElHTTPSession session2 = new TElHTTPSession();

                                            String sessionCookie2;

                                            session2.generate(localstate.self.FSessionTTL);
                                            session2.setAccessToken(SBRandom.sbRndString(localstate.self.FTokenLength));
                                            session2.setRefreshToken(SBRandom.sbRndString(localstate.self.FTokenLength));
                                            session2.setTokenExpires(SBDateUtils.dateTimeAddMillis(SBDateUtils.utcNow(), getTokenTTL() * 1000));

                                            session2.setAuthenticated(true);

                                            {
                                                String[] cookieRef = new String[1];
                                                String[] cookieParts = null;
                                                cookieRef[0] = "";
                                                cookieParts = new String[4];
                                                cookieParts[0] = localstate.self.FSessionCookieName;
                                                cookieParts[1] = "=";
                                                cookieParts[2] = session2.getSessionID();
                                                cookieParts[3] = "; Path=/";
                                                ArrayHelper.copyInto(cookieRef, cookieParts);
                                                sessionCookie2 = cookieRef[0];
                                            }

                                            if (localstate.self.FSessionTTL > 0) {
                                                String expDate2 = TElHTTPUtils.dateTimeToHTTPTime(session2.getExpires());
                                                {
                                                    String[] cookieRef = new String[1];
                                                    String[] cookieParts = null;
                                                    cookieParts = new String[3];
                                                    cookieRef[0] = sessionCookie2;
                                                    cookieParts[0] = sessionCookie2;
                                                    cookieParts[1] = "; Expires=";
                                                    cookieParts[2] = expDate2;
                                                    ArrayHelper.copyInto(cookieRef, cookieParts);
                                                    sessionCookie2 = cookieRef[0];
                                                    SBUtils.releaseString(new String[]{expDate2});
                                                }
                                            }

                                            localstate.self.FSessionManager.add(session2);

                                            localstate.self.FCurrentSession = session2;
                                            localstate.self.FCurrentCookie = sessionCookie2;

                                            doSessionCreate(localstate.self.FCurrentRequestParams, session2, sessionCookie2);

                                            sendAccessToken(session2.getAccessToken(), session2.getRefreshToken(), localstate.self.FTokenTTL);
                                        }
                                        {
                                            SBUtils.releaseString(new String[]{username2});

                                            SBUtils.releaseString(new String[]{scope2});

                                            SBUtils.releaseString(Password);

                                            SBUtils.releaseString(new String[]{sId2});
                                        }

                                    } else {
                                        sendJsonError();
                                    }
                                } else {
                                    sendJsonError();
                                }
                            }
                        } else if (SBStrUtils.stringEquals(gt, "client_credentials")) {
                            {
                                String scope3 = SBEncoding.urlDecode(r.value("scope"), false);

                                String[] clientIdRef3 = new String[1];
                                boolean idfound3 = checkBasicAuthForOAuth2(localstate, clientIdRef3);
                                String sId3 = clientIdRef3[0];
                                if (idfound3) {
                                    TSBBoolean.assign(true).fpcDeepCopy(Authenticated);
                                    doOAuth2ClientCredentialsGrantTypeRequested(localstate, sId3, scope3, Authenticated);
                                    if (!(TSBBoolean.not(Authenticated))) {
                                        //create session
                                        TElHTTPSession session3 = new TElHTTPSession();

                                        String sessionCookie3;
                                        session3.generate(localstate.self.FSessionTTL);
                                        session3.setAccessToken(SBRandom.sbRndString(localstate.self.FTokenLength));
                                        session3.setRefreshToken(SBRandom.sbRndString(localstate.self.FTokenLength));
                                        session3.setTokenExpires(SBDateUtils.dateTimeAddMillis(SBDateUtils.utcNow(), getTokenTTL() * 1000));

                                        session3.setAuthenticated(true);
                                        {
                                            String[] cookieRef = new String[1];
                                            String[] cookieParts = null;
                                            cookieRef[0] = "";
                                            cookieParts = new String[4];
                                            cookieParts[0] = localstate.self.FSessionCookieName;
                                            cookieParts[1] = "=";
                                            cookieParts[2] = session3.getSessionID();
                                            cookieParts[3] = "; Path=/";
                                            ArrayHelper.copyInto(cookieRef, cookieParts);
                                            sessionCookie3 = cookieRef[0];
                                        }
                                        if (localstate.self.FSessionTTL > 0) {
                                            String expDate3 = TElHTTPUtils.dateTimeToHTTPTime(session3.getExpires());
                                            {
                                                String[] cookieRef = new String[1];
                                                String[] cookieParts = null;
                                                cookieParts = new String[3];
                                                cookieRef[0] = sessionCookie3;
                                                cookieParts[0] = sessionCookie3;
                                                cookieParts[1] = "; Expires=";
                                                cookieParts[2] = expDate3;
                                                ArrayHelper.copyInto(cookieRef, cookieParts);
                                                sessionCookie3 = cookieRef[0];
                                                SBUtils.releaseString(new String[]{expDate3});
                                            }
                                        }

                                        localstate.self.FSessionManager.add(session3);

                                        localstate.self.FCurrentSession = session3;
                                        localstate.self.FCurrentCookie = sessionCookie3;

                                        doSessionCreate(localstate.self.FCurrentRequestParams, session3, sessionCookie3);

                                        sendAccessToken(session3.getAccessToken(), session3.getRefreshToken(), localstate.self.FTokenTTL);

                                        SBUtils.releaseString(new String[]{scope3});

                                        SBUtils.releaseString(new String[]{sId3});
                                    } else {
                                        sendJsonError();
                                    }
                                } else {
                                    sendJsonError();
                                }
                            }
                        } else {
                            sendJsonError();
                        }
                        // token requests are fully handled here; the body event is not fired
                        return;
                    } else {
                        // Else assume that an usual authentication is being performed.


                        if (FMaxLoginAttempts > 0) {
                            if (FCurrentSession.getAuthAttempts() >= FMaxLoginAttempts) {
                                sendStatusCode(403/*SC_FORBIDDEN*/);
                                return;
                            }

                        }

                        if (FUseCSRFAttacksProtection) {
                            if (!SBStrUtils.stringEquals(r.value(FCSRFFieldName), FCurrentSession.getCSRFValue())) {
                                sendStatusCode(400/*SC_BADREQUEST*/);
                                return;
                            }

                        }

                        String reqUser = r.value(FAuthFormLoginFieldName);
                        String reqPass = r.value(FAuthFormPasswordFieldName);
                        TSBString.assign(reqPass).fpcDeepCopy(Password);
                        localstate.self.FCurrentRequestParams.setUsername(reqUser);
                        TSBBoolean.assign(false).fpcDeepCopy(Handled);
                        TSBString reqUserV = new TSBString();
                        TSBString.assign(reqUser).fpcDeepCopy(reqUserV);
                        doVerifyUserAuthInfo(TSBHTTPAuthMechanism.hamOAuth2, reqUserV, Password, Handled);
                        FCurrentSession.setAuthAttempts(FCurrentSession.getAuthAttempts() + 1);
                        SBUtils.releaseString(Password);
                        if (!TSBBoolean.assign(Handled)) {
                            sendAuthRequiredPage();
                            return;
                        }
                        FCurrentSession.setUsername(reqUser);
                        FCurrentSession.setAuthenticated(true);

                        doSessionUpdate(localstate, requestParams, FCurrentSession);

                        doAuthenticationSucceed(localstate, requestParams, FCurrentSession);
                        // now redirecting user to his original requested page
                        if ((getCurrentSession().getRedirectURL() == null) || (getCurrentSession().getRedirectURL().length() <= 0)) {
                            // no redirect URL: go on to the body event
                        } else {
                            sendRedirectTo(FCurrentSession.getRedirectURL());
                            return;
                        }
                    }

                } finally {
                    {
                        Object[] listRef = new Object[]{r};
                        SBUtils.freeAndNil(listRef);
                        r = (TElStringList) listRef[0];
                    }
                }
            } catch (Exception __e) {
                boolean __shouldReraise = SBBaseClasses.defaultExceptionHandler(__e, localstate.self.getInternalObjectID());
                if (__shouldReraise)
                    throw __e;
            }
        }
        if (localstate.self.FFireOnBodyEvent) {
            if (localstate.self.FOnRequestBodyReceived.method.target != null)
                localstate.self.FOnRequestBodyReceived.invoke(localstate.self, requestParams);
        }
    }

    public final void doSendData(final byte[] Buffer, int Offset, int Size) {
        byte[] buf = new byte[0];

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper).getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSendData", "Buffer:");

            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSendData", Buffer, Offset, Size);


        }
        if ((Offset > 0) || ((Buffer != null ? Buffer.length : 0) > Size)) {
            buf = (byte[]) ArrayHelper.resize(buf, new byte[Size], false, true);
            SBBufferUtils.sbMove(Buffer, Offset, buf, 0, Size);
            FServer.sendData(buf);
        } else
            FServer.sendData(Buffer);
        {
            byte[][] bufRef = new byte[1][];
            bufRef[0] = buf;
            SBUtils.releaseArray(bufRef);
            buf = bufRef[0];
        }
    }

    public final void doSessionCreate(TElHTTPServerRequestParams requestParams, final TElHTTPSession session, final String sessionCookie) {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper).getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSessionCreate", "RequestInfo URL: " + requestParams.getURL());

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoSessionCreate", "Cookie: " + sessionCookie);


        }
        if (FOnSessionCreate.method.target != null)
            FOnSessionCreate.invoke(this, requestParams, session, sessionCookie);
    }

}
