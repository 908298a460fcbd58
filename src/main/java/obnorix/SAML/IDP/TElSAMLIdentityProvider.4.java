package obnorix.SAML.IDP;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.HTTP.Server.TSBHTTPRequestBodyEvent;
import obnorix.HTTP.Server.TSBHTTPRequestHeadersEvent;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLEndpoint;
import obnorix.SAML.TSBSAMLAccessLevel;
import obnorix.SAML.TSBSAMLSessionEvent;
import obnorix.SSL.Server.TElSSLServer;
import obnorix.SSL.Server.TSBAuthenticationLevel;

/**
 * SAML identity provider served over an embedded HTTPS server. The constructor and clear() set the
 * same defaults, so a default changed in one must be changed in the other.
 */
public class TElSAMLIdentityProvider extends TElSAMLBaseProvider {

	protected TElX509Certificate FConfirmationCertificate;
	protected TElHTTPServerResponseParams FCurrentResponse;
	protected TElSAMLIDPSession FCurrentSession;
	protected TSBSAMLSessionEvent FOnSessionChanged = new TSBSAMLSessionEvent();
	protected TSBSAMLChangeIDPSessionStageEvent FOnChangeSessionStage = new TSBSAMLChangeIDPSessionStageEvent();
	protected TElMemoryStream FData = new TElMemoryStream();
	protected TElMemoryStream FResponse = new TElMemoryStream();
	protected TElStringList FNameIDFormats = new TElStringList();
	protected TElHTTPSServer FHTTPSServer;
	protected String FSSO;
	protected String FAQS;
	protected String FIDPSSOPage;
	protected String FAuthFormTemplate;
	protected int FLoginAttemptsLimit;
	protected int FAssertionsTTL;
	protected boolean FSignResponse;
	protected boolean FSignAssertions;
	protected boolean FEncryptAssertions;
	protected String FArtifact;
	protected int FNotBeforeTimeout;
	protected boolean FAssertionsOneTimeUse;
	protected String FCurrentRequestBody;
	protected short FPreferredSingleSignOnResponseBinding;
	protected short FPreferredSingleLogoutResponseBinding;
	protected short FSSOBindings;
	protected ArrayList FSPList;
	protected ArrayList FIdPSSOLinks;
	protected TElStringList FSupportedAuthnContextClasses;
	protected String FDefaultPassiveAuthnContextClassRef;
	protected String FSubjectConfirmationMethod;
	protected String FDefaultNameIDPolicyFormat;
	protected boolean FAllowIDPSSO;
	protected boolean FOwnLists;
	protected int FCompatibilityOptions;

	// Among the endpoints of the highest priority, returns the first one with the given binding;
	// if none matches, returns the last endpoint of that priority (null for an empty list).
	public static final TElSAMLEndpoint findEPByBinding(SAMLIdentityProviderVars phVars, ArrayList endPoints, short binding) {
		int V = 0;
		int I = 0;
		TElSAMLEndpoint Result;
		// V starts at -1. If every endpoint has a priority of -1 or lower, V stays -1 and the
		// second pass treats all endpoints as top priority.
		V = -1;
		{
			int stop = endPoints.getCount() - 1;
			if (stop >= 0) {
				I = -1;
				do {
					I++;
					if (((TElSAMLEndpoint) endPoints.getItem(I)).getPriority() > V) {
						V = ((TElSAMLEndpoint) endPoints.getItem(I)).getPriority();
					}
				} while (!(stop <= I));
			}
		}
		Result = null;
		{
			int stop2 = endPoints.getCount() - 1;
			if (stop2 >= 0) {
				I = -1;
				do {
					I++;
					// Endpoints below the top priority are skipped even when their binding
					// matches. For example, with priorities 2, 5, 5 and bindings A, B, C, asking
					// for A returns the third endpoint, because A only sits at priority 2.
					if ((((TElSAMLEndpoint) endPoints.getItem(I)).getPriority() == V) || (V == -1)) {
						Result = (TElSAMLEndpoint) endPoints.getItem(I);
						// Result keeps the last top-priority endpoint seen, so it is the fallback
						// when no binding matches.
						if (((((TElSAMLEndpoint) Result).getBinding() == (binding)))) {
							return Result;
						}
					}
				} while (!(stop2 <= I));
			}
		}
		return Result;
	}

	public TElSAMLIdentityProvider() {
		try {
			FHTTPSServer = new TElHTTPSServer();
			FHTTPSServer.setSendForbiddenAuto(false);
			// The server starts with SSL mode off.
			FHTTPSServer.setSSLMode(false);
			((TElSSLServer) FHTTPSServer.getControl()).setAuthenticationLevel(TSBAuthenticationLevel.alRequestCert);
			FServerName = "ObnoRix SAML IDP";
			// Handlers are bound by method name and parameter types. Renaming a handler method or
			// changing its signature breaks the binding, not the compile.
			FHTTPSServer.setOnRequestHeadersReceived(new TSBHTTPRequestHeadersEvent(this, "doRequestHeadersReceived", new Class[] { DestructibleObject.class, TElHTTPServerRequestParams.class, TSBBoolean.class }));
			// "[B" is the class of byte[]. Class.forName throws a checked ClassNotFoundException,
			// which is why the whole constructor sits in try/catch and rethrows.
			FHTTPSServer.setOnData(new TSBDataEvent(this, "doData", new Class[] { DestructibleObject.class, Class.forName("[B") }));
			FHTTPSServer.setOnRequestBodyReceived(new TSBHTTPRequestBodyEvent(this, "doRequestBodyReceived", new Class[] { DestructibleObject.class, TElHTTPServerRequestParams.class }));
			FHTTPSServer.setOnSend(new TSBSendEvent(this, "doSend", new Class[] { DestructibleObject.class, Class.forName("[B") }));
			FHTTPSServer.setOnReceive(new TSBReceiveEvent(this, "doReceive", new Class[] { DestructibleObject.class, Class.forName("[B"), Integer.TYPE, TSBInteger.class }));
			FHTTPSServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doOpenConnection", new Class[] { DestructibleObject.class }));
			FHTTPSServer.setOnSSLError(new TSBErrorEvent(this, "doSSLError", new Class[] { DestructibleObject.class, Integer.TYPE, Boolean.TYPE, Boolean.TYPE }));
			FHTTPSServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doCloseConnection", new Class[] { DestructibleObject.class, TSBCloseReason.class }));
			FHTTPSServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doClientCertificateValidate", new Class[] { DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class }));
			FSSO = "/idp/SingleSignOnService";
			FSLS = "/idp/SingleLogoutService";
			FARS = "/idp/ArtifactResolutionService";
			FAQS = "/idp/AttributeQueryService";
			FIDPSSOPage = "/idpsso";
			FURL = SBStrUtils.EmptyString;
			FSessionCookieName = "IDPSESSION";
			FAuthFormTemplate = "<html><head><title>ObnoRix SAML Login</title></head><body><center><h1>Enter login credentials</h1><form action=\"%URL%\" method=\"post\">Login:<br/><input type=\"text\" name=\"login\"/><br/>Password:<br/><input type=\"password\" name=\"password\"/><br/><input type=\"submit\" value=\"Login\"/></form></center></body></html>";
			FAccessLevel = TSBSAMLAccessLevel.salDomain;
			FSessionTTL = 600000;
			FSAMLSessionTTL = 7200000;
			FMaxIssueInstantTimeDiff = 30000;
			FLoginAttemptsLimit = 3;
			FAssertionsTTL = 60000;
			FSignResponse = true;
			FSignAssertions = false;
			FEncryptAssertions = false;
			FArtifact = SBStrUtils.EmptyString;
			FSignMetadata = false;
			FNotBeforeTimeout = -60000;
			FAssertionsOneTimeUse = false;
			FCurrentRequestBody = "";
			FPreferredSingleSignOnResponseBinding = 16;
			FPreferredSingleLogoutResponseBinding = 8;
			FMetadataURL = "/idp/metadata";
			FSLSBindings = 56;
			FSSOBindings = 56;
			FARSBindings = 2;
			FSPList = new ArrayList();
			FIdPSSOLinks = new ArrayList();
			FSupportedAuthnContextClasses = new TElStringList();
			FSupportedAuthnContextClasses.add("urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol");
			FSupportedAuthnContextClasses.add("urn:oasis:names:tc:SAML:2.0:ac:classes:Password");
			FSupportedAuthnContextClasses.add("urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocolPassword");
			FSupportedAuthnContextClasses.add("urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport");
			FSupportedAuthnContextClasses.add("urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient");
			FDefaultPassiveAuthnContextClassRef = "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient";
			FSubjectConfirmationMethod = "urn:oasis:names:tc:SAML:2.0:cm:bearer";
			FDefaultNameIDPolicyFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
			FAllowIDPSSO = false;
			FOwnLists = true;
			FCompatibilityOptions = 0;
		} catch (Throwable ex) {
			throw rethrow$(ex);
		}
	}

	@Override
	public void Destroy() {
		// freeAndNil and releaseString take a one-element array as an out parameter. Each field is
		// reassigned from g[0] or s[0] so it picks up whatever the call leaves there.
		Object[] g = new Object[] { FHTTPSServer };
		SBUtils.freeAndNil(g);
		FHTTPSServer = (TElHTTPSServer) g[0];
		g = new Object[] { FData };
		SBUtils.freeAndNil(g);
		FData = (TElMemoryStream) g[0];
		g = new Object[] { FResponse };
		SBUtils.freeAndNil(g);
		FResponse = (TElMemoryStream) g[0];
		g = new Object[] { FNameIDFormats };
		SBUtils.freeAndNil(g);
		FNameIDFormats = (TElStringList) g[0];
		String[] s = new String[1];
		ArrayHelper.initStrings(s, 0);
		s[0] = FURL;
		SBUtils.releaseString(s);
		FURL = s[0];
		s = new String[1];
		ArrayHelper.initStrings(s, 0);
		s[0] = FSSO;
		SBUtils.releaseString(s);
		FSSO = s[0];
		s = new String[1];
		ArrayHelper.initStrings(s, 0);
		s[0] = FSLS;
		SBUtils.releaseString(s);
		FSLS = s[0];
		s = new String[1];
		ArrayHelper.initStrings(s, 0);
		s[0] = FARS;
		SBUtils.releaseString(s);
		FARS = s[0];
		s = new String[1];
		ArrayHelper.initStrings(s, 0);
		s[0] = FAQS;
		SBUtils.releaseString(s);
		FAQS = s[0];
		s = new String[1];
		ArrayHelper.initStrings(s, 0);
		s[0] = FIDPSSOPage;
		SBUtils.releaseString(s);
		FIDPSSOPage = s[0];
		s = new String[1];
		ArrayHelper.initStrings(s, 0);
		s[0] = FMetadataURL;
		SBUtils.releaseString(s);
		FMetadataURL = s[0];
		s = new String[1];
		ArrayHelper.initStrings(s, 0);
		s[0] = FSessionCookieName;
		SBUtils.releaseString(s);
		FSessionCookieName = s[0];
		s = new String[1];
		ArrayHelper.initStrings(s, 0);
		s[0] = FAuthFormTemplate;
		SBUtils.releaseString(s);
		FAuthFormTemplate = s[0];
		s = new String[1];
		ArrayHelper.initStrings(s, 0);
		s[0] = FArtifact;
		SBUtils.releaseString(s);
		FArtifact = s[0];
		s = new String[1];
		ArrayHelper.initStrings(s, 0);
		s[0] = FDefaultPassiveAuthnContextClassRef;
		SBUtils.releaseString(s);
		FDefaultPassiveAuthnContextClassRef = s[0];
		s = new String[1];
		ArrayHelper.initStrings(s, 0);
		s[0] = FSubjectConfirmationMethod;
		SBUtils.releaseString(s);
		FSubjectConfirmationMethod = s[0];
		s = new String[1];
		ArrayHelper.initStrings(s, 0);
		s[0] = FDefaultNameIDPolicyFormat;
		SBUtils.releaseString(s);
		FDefaultNameIDPolicyFormat = s[0];
		// Owned lists must have their items freed before the list objects are freed further down.
		// Otherwise the items can no longer be reached.
		if (FOwnLists) {
			{
				SBXMLSAMLCore.freeList(FSPList);
				SBXMLSAMLCore.freeList(FIdPSSOLinks);
			}
		}
		// The list objects themselves are freed even when FOwnLists is false. Only their items are
		// left alone in that case.
		g = new Object[] { FSPList };
		SBUtils.freeAndNil(g);
		FSPList = (ArrayList) g[0];
		g = new Object[] { FIdPSSOLinks };
		SBUtils.freeAndNil(g);
		FIdPSSOLinks = (ArrayList) g[0];
		g = new Object[] { FSupportedAuthnContextClasses };
		SBUtils.freeAndNil(g);
		FSupportedAuthnContextClasses = (TElStringList) g[0];
		// The signing, encryption and metadata certificates are inherited fields, but this class
		// frees them here. super.Destroy() runs only after all of this class's own cleanup.
		g = new Object[] { FSigningCertificate };
		SBUtils.freeAndNil(g);
		FSigningCertificate = (TElX509Certificate) g[0];
		g = new Object[] { FEncryptionCertificate };
		SBUtils.freeAndNil(g);
		FEncryptionCertificate = (TElX509Certificate) g[0];
		g = new Object[] { FMetaSigningCertificate };
		SBUtils.freeAndNil(g);
		FMetaSigningCertificate = (TElX509Certificate) g[0];
		g = new Object[] { FConfirmationCertificate };
		SBUtils.freeAndNil(g);
		FConfirmationCertificate = (TElX509Certificate) g[0];
		g = new Object[] { FCurrentResponse };
		SBUtils.freeAndNil(g);
		FCurrentResponse = (TElHTTPServerResponseParams) g[0];
		super.Destroy();
	}

	public final int addIdPSSOLink(TElSAMLIdPSSOLink link) {
		int Result = 0;
		// SPIndex must point at a service provider already added, so providers have to be
		// registered before their links. An empty provider list always throws, before the link is
		// read at all.
		if ((((FSPList.getCount() == 0) || (link.getSPIndex() < 0))) || (FSPList.getCount() <= link.getSPIndex())) {
			throw new EElSAMLIDPError("Failed to find SP in known list");
		}
		Result = FIdPSSOLinks.add(link);
		return Result;
	}

	public final int addServiceProvider(TElSAMLServiceProviderInfo sPInfo) {
		int Result = 0;
		// The list is appended without checking for an existing equal entry, so adding the same
		// provider twice gives two entries.
		Result = FSPList.add(sPInfo);
		return Result;
	}

	public final void changeSessionStage(TSBSAMLIDPStage stage) {
		// Logging runs only when a dumper is installed and its level ordinal is not zero.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper dumper = SBDumper.Dumper;
			TSBDumperDetailLevel dumperDetailLevel = TSBDumperDetailLevel.ddlDebug;
			String identity = getInternalObjectID();
			String augend0 = "SAMLIDP";
			String augend1 = "SBSAMLIdentityProvider";
			String augend2 = "TElSAMLIdentityProvider";
			String augend3 = "ChangeSessionStage";
			String[] s = new String[1];
			ArrayHelper.initStrings(s, 0);
			s[0] = "";
			// concat writes its result into s[0].
			ArrayHelper.concat("Stage: ", SBStrUtils.intToStr(stage.fpcOrdinal()), s);
			dumper.writeString(dumperDetailLevel, identity, augend0, augend1, augend2, augend3, s[0]);
		}
		// With no current session, the stage is only logged: nothing is stored and no event fires.
		if (FCurrentSession != null) {
			// The stage is stored before the handlers run, so they see the new value.
			FCurrentSession.setStage(stage);
			// The stage-change event always fires before the session-changed event. Each fires
			// only when a target is assigned.
			if (FOnChangeSessionStage.method.target != null) {
				FOnChangeSessionStage.invoke(this, FCurrentSession, stage);
			}
			if (FOnSessionChanged.method.target != null) {
				FOnSessionChanged.invoke(this, FCurrentSession);
			}
		}
	}

	@Override
	public void clear() {
		super.clear();
		FData.clear();
		FResponse.clear();
		// clear() resets only the forbidden-response flag on the server. The other server settings
		// made in the constructor are not touched here.
		FHTTPSServer.setSendForbiddenAuto(false);
		FNameIDFormats.clear();
		FServerName = "ObnoRix SAML IDP";
		FSSO = "/idp/SingleSignOnService";
		FSLS = "/idp/SingleLogoutService";
		FARS = "/idp/ArtifactResolutionService";
		FAQS = "/idp/AttributeQueryService";
		FIDPSSOPage = "/idpsso";
		FURL = SBStrUtils.EmptyString;
		FSessionCookieName = "IDPSESSION";
		FAuthFormTemplate = "<html><head><title>ObnoRix SAML Login</title></head><body><center><h1>Enter login credentials</h1><form action=\"%URL%\" method=\"post\">Login:<br/><input type=\"text\" name=\"login\"/><br/>Password:<br/><input type=\"password\" name=\"password\"/><br/><input type=\"submit\" value=\"Login\"/></form></center></body></html>";
		FAccessLevel = TSBSAMLAccessLevel.salDomain;
		FSessionTTL = 600000;
		FSAMLSessionTTL = 7200000;
		FMaxIssueInstantTimeDiff = 30000;
		FLoginAttemptsLimit = 3;
		FAssertionsTTL = 60000;
		FSignResponse = true;
		FSignAssertions = false;
		FEncryptAssertions = false;
		FArtifact = SBStrUtils.EmptyString;
		FSignMetadata = false;
		FNotBeforeTimeout = -60000;
		FAssertionsOneTimeUse = false;
		FPreferredSingleSignOnResponseBinding = 16;
		FPreferredSingleLogoutResponseBinding = 8;
		FMetadataURL = "/idp/metadata";
		FSLSBindings = 56;
		FSSOBindings = 56;
		FARSBindings = 2;
		// This uses the FOwnLists value from before clear(). It is reset to true only at the end,
		// so the flag has to be read here first.
		if (!FOwnLists) {
			FSPList.clear();
			FIdPSSOLinks.clear();
		} else {
			{
				SBXMLSAMLCore.freeList(FSPList);
				SBXMLSAMLCore.freeList(FIdPSSOLinks);
			}
		}
		// The list is emptied first so the default classes are not appended a second time.
		FSupportedAuthnContextClasses.clear();
		FSupportedAuthnContextClasses.add("urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol");
		FSupportedAuthnContextClasses.add("urn:oasis:names:tc:SAML:2.0:ac:classes:Password");
		FSupportedAuthnContextClasses.add("urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocolPassword");
		FSupportedAuthnContextClasses.add("urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport");
		FSupportedAuthnContextClasses.add("urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient");
		FDefaultPassiveAuthnContextClassRef = "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient";
		FSubjectConfirmationMethod = "urn:oasis:names:tc:SAML:2.0:cm:bearer";
		FDefaultNameIDPolicyFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
		FAllowIDPSSO = false;
		FOwnLists = true;
		FCompatibilityOptions = 0;
	}

	@Override
	public void close(boolean forced) {
		// Closing goes straight to the embedded HTTPS server, and forced is passed through
		// unchanged.
		FHTTPSServer.close(forced);
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
