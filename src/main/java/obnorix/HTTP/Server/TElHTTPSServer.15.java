package obnorix.HTTP.Server;

import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDumper;
import obnorix.Base.TElSRPCredentialStore;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.HTTP.TSBHTTPHeadersEvent;
import obnorix.SSL.IElSSLCertificateHandlerContainer;
import obnorix.SSL.Server.TElSSLServer;
import obnorix.SSL.Server.TElSessionPool;
import obnorix.SSL.Server.TSBAuthenticationLevel;
import obnorix.SSL.Server.TSBCertificateURLsEvent;
import obnorix.SSL.Server.TSBServerKeyNeededEvent;
import obnorix.SSL.Server.TSBServerSrpDbNeededEvent;
import obnorix.SSL.TSBCiphersNegotiatedEvent;
import obnorix.SSL.TSBExtensionsPreparedEvent;
import obnorix.SSL.TSBExtensionsReceivedEvent;
import obnorix.SSL.TSBRenegotiationAttackPreventionMode;
import obnorix.SSL.TSBRenegotiationStartEvent;

public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {

protected TSBServerSrpDbNeededEvent FSRPDbNeeded = new TSBServerSrpDbNeededEvent();
protected TSBDataEvent FOnData = new TSBDataEvent();
protected TSBGetUserDigestAuthInfoEvent FOnGetUserDigestAuthInfo = new TSBGetUserDigestAuthInfoEvent();
protected TSBVerifyUserAuthInfoEvent FOnVerifyUserAuthInfo = new TSBVerifyUserAuthInfoEvent();
protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
protected TSBSendEvent FOnSend = new TSBSendEvent();
protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
protected TSBCiphersNegotiatedEvent FOnCiphersNegotiated = new TSBCiphersNegotiatedEvent();
protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
protected TSBExtensionsReceivedEvent FOnExtensionsReceived = new TSBExtensionsReceivedEvent();
protected TSBExtensionsPreparedEvent FOnExtensionsPrepared = new TSBExtensionsPreparedEvent();
protected TSBServerKeyNeededEvent FOnKeyNeeded = new TSBServerKeyNeededEvent();
protected TSBRenegotiationStartEvent FOnRenegotiationStart = new TSBRenegotiationStartEvent();
protected TSBCertificateURLsEvent FOnCertificateURLs = new TSBCertificateURLsEvent();
protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
protected TSBHTTPRequestHeadersEvent FOnRequestHeadersReceived = new TSBHTTPRequestHeadersEvent();
protected TSBHTTPAfterAuthorizationEvent FOnAfterAuthorization = new TSBHTTPAfterAuthorizationEvent();
protected TSBHTTPRequestBodyEvent FOnRequestBodyReceived = new TSBHTTPRequestBodyEvent();
protected TSBHTTPBeforeWebSocketServerUsedEvent FOnBeforeWebSocketServerUsed = new TSBHTTPBeforeWebSocketServerUsedEvent();
protected TSBHTTPWebSocketConnectionEstablishedEvent FOnWebSocketConnectionEstablished = new TSBHTTPWebSocketConnectionEstablishedEvent();
protected TSBHTTPHeadersEvent FOnPreparedHeaders = new TSBHTTPHeadersEvent();
protected TSBHTTPSessionCreateEvent FOnSessionCreate = new TSBHTTPSessionCreateEvent();
protected TSBHTTPSessionEvent FOnSessionDestroy = new TSBHTTPSessionEvent();
protected TSBHTTPSessionEvent FOnSessionUpdate = new TSBHTTPSessionEvent();
protected TSBHTTPSessionEvent FOnAuthorizationDenied = new TSBHTTPSessionEvent();
protected TSBHTTPSessionEvent FOnAuthenticationSucceed = new TSBHTTPSessionEvent();
protected TSBOAuth2GrantTypeRequestedEvent FOnOAuth2PasswordGrantTypeRequested = new TSBOAuth2GrantTypeRequestedEvent();
protected TSBOAuth2GrantTypeRequestedEvent FOnOAuth2ClientCredentialsGrantTypeRequested = new TSBOAuth2GrantTypeRequestedEvent();
protected TElSSLServer FServer;
protected boolean FSendForbiddenAuto;
protected String FAuthRealm;
protected int FAuthDigestExpire;
protected boolean FCloseConnectionOnUnauthorizedData;
protected boolean FAuthWebForm;
protected String FLoginURL;
protected String FLogoutURL;
protected int FLoginRequestSizeLimit;
protected int FSessionTTL;
protected int FTokenTTL;
protected String FSessionCookieName;
protected String FCSRFFieldName;
protected boolean FUseOAuth2;
protected String FAuthorizationURL;
protected String FTokenURL;
protected String FConfirmPageTemplate;
protected String FTokenType;
protected String FAuthorizationDeniedPage;
protected int FTokenLength;
protected TElHTTPCustomSessionManager FSessionManager;
protected boolean FUseCSRFAttacksProtection;
protected int FMaxLoginAttempts;

public void setAuthRealm(java.lang.String value) {
	FAuthRealm = value;
}

public void setAuthWebForm(boolean value) {
	FAuthWebForm = value;
}

public final  void setAuthenticationLevel(obnorix.SSL.Server.TSBAuthenticationLevel value) {
	FServer.setAuthenticationLevel(value);
}

public void setAuthorizationDeniedPage(java.lang.String value) {
	FAuthorizationDeniedPage = value;
}

public void setAuthorizationURL(java.lang.String value) {
	FAuthorizationURL = value;
}

public void setCSRFFieldName(java.lang.String value) {
	FCSRFFieldName = value;
}

public final  void setCertStorage(obnorix.Base.TElCustomCertStorage value) {
	FServer.setCertStorage(value);
}

public final  void setClientAuthentication(boolean value) {
	FServer.setClientAuthentication(value);
}

public final  void setClientCertStorage(obnorix.Base.TElCustomCertStorage value) {
	FServer.setClientCertStorage(value);
}

public void setCloseConnectionOnUnauthorizedData(boolean value) {
	FCloseConnectionOnUnauthorizedData = value;
}

public void setConfirmPageTemplate(java.lang.String value) {
	FConfirmPageTemplate = value;
}

public final  void setForceCertificateChain(boolean value) {
	FServer.setForceCertificateChain(value);
}

public void setLoginRequestSizeLimit(int value) {
	FLoginRequestSizeLimit = value;
}

public void setLoginURL(java.lang.String value) {
	FLoginURL = value;
}

public void setLogoutURL(java.lang.String value) {
	FLogoutURL = value;
}

public void setMaxLoginAttempts(int value) {
	FMaxLoginAttempts = value;
}

public void setOnAfterAuthorization(obnorix.HTTP.Server.TSBHTTPAfterAuthorizationEvent value) {value.fpcDeepCopy(FOnAfterAuthorization);}

public void setOnAuthenticationSucceed(obnorix.HTTP.Server.TSBHTTPSessionEvent value) {value.fpcDeepCopy(FOnAuthenticationSucceed);}

public void setOnAuthorizationDenied(obnorix.HTTP.Server.TSBHTTPSessionEvent value) {value.fpcDeepCopy(FOnAuthorizationDenied);}

public void setOnBeforeWebSocketServerUsed(obnorix.HTTP.Server.TSBHTTPBeforeWebSocketServerUsedEvent value) {value.fpcDeepCopy(FOnBeforeWebSocketServerUsed);}

public void setOnCertificateURLs(obnorix.SSL.Server.TSBCertificateURLsEvent value) {value.fpcDeepCopy(FOnCertificateURLs);}

public void setOnCertificateValidate(obnorix.Base.TSBCertificateValidateEvent value) {value.fpcDeepCopy(FOnCertificateValidate);}

public void setOnCiphersNegotiated(obnorix.SSL.TSBCiphersNegotiatedEvent value) {value.fpcDeepCopy(FOnCiphersNegotiated);}

public void setOnCloseConnection(obnorix.Base.TSBCloseConnectionEvent value) {value.fpcDeepCopy(FOnCloseConnection);}

public void setOnData(obnorix.Base.TSBDataEvent value) {value.fpcDeepCopy(FOnData);}

public void setOnExtensionsPrepared(obnorix.SSL.TSBExtensionsPreparedEvent value) {value.fpcDeepCopy(FOnExtensionsPrepared);}

public void setOnExtensionsReceived(obnorix.SSL.TSBExtensionsReceivedEvent value) {value.fpcDeepCopy(FOnExtensionsReceived);}

public void setOnGetSrpDb(obnorix.SSL.Server.TSBServerSrpDbNeededEvent value) {value.fpcDeepCopy(FSRPDbNeeded);}

public void setOnGetUserDigestAuthInfo(obnorix.HTTP.Server.TSBGetUserDigestAuthInfoEvent value) {value.fpcDeepCopy(FOnGetUserDigestAuthInfo);}

public void setOnKeyNeeded(obnorix.SSL.Server.TSBServerKeyNeededEvent value) {value.fpcDeepCopy(FOnKeyNeeded);}

public void setOnOAuth2ClientCredentialsGrantTypeRequested(obnorix.HTTP.Server.TSBOAuth2GrantTypeRequestedEvent value) {value.fpcDeepCopy(FOnOAuth2ClientCredentialsGrantTypeRequested);}

public void setOnOAuth2PasswordGrantTypeRequested(obnorix.HTTP.Server.TSBOAuth2GrantTypeRequestedEvent value) {value.fpcDeepCopy(FOnOAuth2PasswordGrantTypeRequested);}

public void setOnOpenConnection(obnorix.Base.TSBOpenConnectionEvent value) {value.fpcDeepCopy(FOnOpenConnection);}

public void setOnPreparedHeaders(obnorix.HTTP.TSBHTTPHeadersEvent value) {value.fpcDeepCopy(FOnPreparedHeaders);}

public void setOnReceive(obnorix.Base.TSBReceiveEvent value) {value.fpcDeepCopy(FOnReceive);}

public void setOnRenegotiationStart(obnorix.SSL.TSBRenegotiationStartEvent value) {value.fpcDeepCopy(FOnRenegotiationStart);}

public void setOnRequestBodyReceived(obnorix.HTTP.Server.TSBHTTPRequestBodyEvent value) {value.fpcDeepCopy(FOnRequestBodyReceived);}

public void setOnRequestHeadersReceived(obnorix.HTTP.Server.TSBHTTPRequestHeadersEvent value) {value.fpcDeepCopy(FOnRequestHeadersReceived);}

public void setOnSSLError(obnorix.Base.TSBErrorEvent value) {value.fpcDeepCopy(FOnSSLError);}

public void setOnSend(obnorix.Base.TSBSendEvent value) {value.fpcDeepCopy(FOnSend);}

public void setOnSessionCreate(obnorix.HTTP.Server.TSBHTTPSessionCreateEvent value) {value.fpcDeepCopy(FOnSessionCreate);}

public void setOnSessionDestroy(obnorix.HTTP.Server.TSBHTTPSessionEvent value) {value.fpcDeepCopy(FOnSessionDestroy);}

public void setOnSessionUpdate(obnorix.HTTP.Server.TSBHTTPSessionEvent value) {value.fpcDeepCopy(FOnSessionUpdate);}

public void setOnVerifyUserAuthInfo(obnorix.HTTP.Server.TSBVerifyUserAuthInfoEvent value) {value.fpcDeepCopy(FOnVerifyUserAuthInfo);}

public void setOnWebSocketConnectionEstablished(obnorix.HTTP.Server.TSBHTTPWebSocketConnectionEstablishedEvent value) {value.fpcDeepCopy(FOnWebSocketConnectionEstablished);}

public final  void setRenegotiationAttackPreventionMode(obnorix.SSL.TSBRenegotiationAttackPreventionMode value) {
	setSSLRenegotiationAttackPreventionMode(value);
}

public final  void setSRPCredentialStore(obnorix.Base.TElSRPCredentialStore value) {
	FServer.setSRPCredentialStore(value);
}

public final  void setSSLAuthenticationLevel(obnorix.SSL.Server.TSBAuthenticationLevel value) {
	setAuthenticationLevel(value);
}

public final  void setSSLCipherSuite(short cipherSuite, boolean value) {
	FServer.setCipherSuite(cipherSuite, value);
}

public final  void setSSLCipherSuitePriority(short cipherSuite, int value) {
	FServer.setCipherSuitePriority(cipherSuite, value);
}

public final  void setSSLClientAuthentication(boolean value) {
	setClientAuthentication(value);
}

public final  void setSSLCompressionAlgorithm(short algorithm, boolean value) {
	FServer.setCompressionAlgorithm(algorithm, value);
}

public final  void setSSLForceCertificateChain(boolean value) {
	setForceCertificateChain(value);
}

public final  void setSSLMode(boolean value) {
	FServer.setEnabled(value);
}

public final  void setSSLOptions(short value) {
	FServer.setOptions(value);
}

public final  void setSSLRenegotiationAttackPreventionMode(obnorix.SSL.TSBRenegotiationAttackPreventionMode value) {
	FServer.setRenegotiationAttackPreventionMode(value);
}

public final  void setSSLSessionPool(obnorix.SSL.Server.TElSessionPool value) {
	FServer.setSessionPool(value);
}

public final  void setSSLVersions(short value) {
	FServer.setVersions(value);
}

public void setSendForbiddenAuto(boolean value) {
	FSendForbiddenAuto = value;
}

public void setSessionCookieName(java.lang.String value) {
	FSessionCookieName = value;
}

public void setSessionManager(TElHTTPCustomSessionManager value) {
	FSessionManager = value;
}

public void setSessionTTL(int value) {
	FSessionTTL = value;
}

public void setTokenLength(int value) {
	FTokenLength = value;
}

public void setTokenTTL(int value) {
	FTokenTTL = value;
}

public void setTokenType(java.lang.String value) {
	FTokenType = value;
}

public void setTokenURL(java.lang.String value) {
	FTokenURL = value;
}

public void setUseCSRFAttacksProtection(boolean value) {
	FUseCSRFAttacksProtection = value;
}

public void setUseOAuth2(boolean value) {
	FUseOAuth2 = value;
}

public final TElSSLServer getSSLServer() {
	return FServer;
}

public final boolean validateDigestNonce(String nonce) {
	boolean Result = false;
	Date Expire = null;
	String TmpStr = "";
	TElDumper Dumper = null;
	
	Dumper = SBDumper.Dumper;
	if ((Dumper != null) && (Dumper.getLevel().fpcOrdinal() != 0)) {
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ValidateDigestNonce", ("Nonce: " + nonce));
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ValidateDigestNonce", ("AuthDigestExpire: " + SBStrUtils.intToStr(FAuthDigestExpire)));
	} 
	
	if (FAuthDigestExpire <= 0) {
		Result = true;
	}
	else {
		try {
			// the nonce begins with its base64-encoded UTC issue time
			TmpStr = SBEncoding.base64DecodeString(SBStrUtils.stringSubstring(nonce, (0 + 1), 20));
			Expire = SBDateUtils.dateTimeAddSeconds(SBDateUtils.utcTimeToDateTime(TmpStr, false), FAuthDigestExpire);
			String[] tmpStrHolder = new String[] {TmpStr};
			SBUtils.releaseString(tmpStrHolder);
			TmpStr = tmpStrHolder[0];
			if (SBDateUtils.dateTimeCompare(Expire, SBDateUtils.dateTimeUtcNow()) >= 0) {
				Result = true;
			}
			else {
				Result = false;
			} 
		}
		catch (Exception E) {
			Dumper = SBDumper.Dumper;
			if ((Dumper != null) && (Dumper.getLevel().fpcOrdinal() != 0)) {
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ValidateDigestNonce", E);
			} 
			Result = false;
		}
		
		if (!Result) {
			sendAuthRequired(true);
		} 
	} 
	
	Dumper = SBDumper.Dumper;
	if ((Dumper != null) && (Dumper.getLevel().fpcOrdinal() != 0)) {
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "ValidateDigestNonce", ("Result: " + SBUtils.sbBoolToStr(Result)));
	} 
	
	return Result;
}

}
