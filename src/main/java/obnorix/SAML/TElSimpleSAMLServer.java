/*
 * Provides an abstract SAML server on top of an SSL server, where nearly every setting lives in a
 * provider configuration object that a subclass supplies through createProviderConfig. The
 * constructor fills that object with defaults, and the many getters and setters forward to it.
 * Event handlers are copied in and out of fixed field instances rather than replaced. findSession
 * resolves session IDs through the session manager, asking the retrieve-session-state handler when
 * the manager has no match. ensureKeysReady fills any missing certificate slot with one generated
 * self-signed certificate, and registerThread/unregisterThread keep the connection list and map in
 * step under a write lock.
 */
package obnorix.SAML;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElStream;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TName;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.SSL.Server.TElSimpleSSLServer;

public abstract class TElSimpleSAMLServer extends TElSimpleSSLServer 
{
	/**
	 * Opens outputFile in "rw" mode, hands the stream to the abstract stream overload, and
	 * releases the stream in finally, so the file handle is freed even when the subclass's writer
	 * throws.
	 */
	public final void saveMetadata(String outputFile) 
	{
		TElFileStream fileStream;
		fileStream = new TElFileStream(outputFile, "rw", false);
		try
		{
			saveMetadata(fileStream);
		}
		finally
		{
			// freeAndNil takes a one-element array so it can act on the reference itself, and
			// copying holder[0] back keeps the local in whatever state freeAndNil left.
			Object[] holder = { fileStream };
			SBUtils.freeAndNil(holder);
			fileStream = (TElFileStream) holder[0];
		}
	}
	
	/**
	 * Each handler field is created once in the constructor and then only overwritten through
	 * fpcDeepCopy by its setter, so the object a field refers to never changes for the server's
	 * lifetime.
	 */
	protected TSBSAMLSessionEvent FOnSessionCreate;
	protected TSBSAMLSessionEvent FOnSessionDestroy;
	protected TSBSAMLBeforeHTTPSServerUseEvent FOnBeforeHTTPSServerUse;
	protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse;
	protected TSBSAMLRequestPreparedEvent FOnRequestPrepared;
	protected TSBSAMLResponsePreparedEvent FOnResponsePrepared;
	protected TSBSAMLResponseReceivedEvent FOnResponseReceived;
	protected TSBSAMLRequestReceivedEvent FOnRequestReceived;
	protected TSBSAMLLogoutEvent FOnLogout;
	protected TSBSAMLMetadataPreparedEvent FOnMetadataPrepared;
	protected TSBSAMLChooseMetadataDescriptorEvent FOnChooseMetadataIDPDescriptor;
	protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared;
	protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived;
	protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse;
	protected TSBSAMLResponderErrorEvent FOnResponderError;
	protected TSBSAMLResponseStatusCodeEvent FOnResponseStatusCode;
	protected TSBSAMLVerifyCredentialsEvent FOnVerifyCredentials;
	protected TSBSAMLMessageReceivedEvent FOnSAMLMessageReceived;
	protected TSBSAMLMessagePreparedEvent FOnSAMLMessagePrepared;
	protected TSBSAMLSessionInfoNeededEvent FOnSessionInfoNeeded;
	protected TSBSAMLSaveSessionStateEvent FOnSaveSessionState;
	protected TSBSAMLRetrieveSessionStateEvent FOnRetrieveSessionState;
	protected TSBSAMLSignatureHandlerPreparedEvent FOnSignatureHandlerPrepared;
	protected TSBSAMLRedirectSignatureFoundEvent FOnRedirectSignatureFound;
	protected TSBSAMLRedirectSignatureValidatedEvent FOnRedirectSignatureValidated;
	protected TSBSAMLErrorEvent FOnError;
	/**
	 * Kept on the server itself rather than in FProviderConfig, unlike most settings, and
	 * defaulted to true by the constructor.
	 */
	protected boolean FCacheMetadata;
	/**
	 * Also held locally rather than in the provider config, and starts as an empty string.
	 */
	protected String FSignatureAlgorithm;
	/**
	 * Subclasses write their metadata document to the given stream, and the file-name overload
	 * above relies on this to do the actual output.
	 */
	public abstract void saveMetadata(TElStream metadataDocument);
	/**
	 * Plain field with no default, read and written only through
	 * getSigningCertStorage/setSigningCertStorage here.
	 */
	protected TElCustomCertStorage FSigningCertStorage ;
	/**
	 * Owned by this server, since Destroy releases it. It is created by createProviderConfig in
	 * the constructor, and almost every property accessor below dereferences it.
	 */
	protected TElSAMLBaseProvider FProviderConfig;
	protected TElSAMLMetadata FMetadata;
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * The super constructor runs before createProviderConfig, and the result is dereferenced on
	 * the very next line, so a subclass override must return a non-null provider. The base version
	 * returns null and would fail at setURL. Because the override is called during construction,
	 * fields initialized in the subclass's own declarations are not yet set when it runs.
	 */
	public TElSimpleSAMLServer()  {
		super();
		FOnSessionCreate = new TSBSAMLSessionEvent();
		FOnSessionDestroy = new TSBSAMLSessionEvent();
		FOnBeforeHTTPSServerUse = new TSBSAMLBeforeHTTPSServerUseEvent();
		FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
		FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();
		FOnResponsePrepared = new TSBSAMLResponsePreparedEvent();
		FOnResponseReceived = new TSBSAMLResponseReceivedEvent();
		FOnRequestReceived = new TSBSAMLRequestReceivedEvent();
		FOnLogout = new TSBSAMLLogoutEvent();
		FOnMetadataPrepared = new TSBSAMLMetadataPreparedEvent();
		FOnChooseMetadataIDPDescriptor = new TSBSAMLChooseMetadataDescriptorEvent();
		FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
		FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();
		FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
		FOnResponderError = new TSBSAMLResponderErrorEvent();
		FOnResponseStatusCode = new TSBSAMLResponseStatusCodeEvent();
		FOnVerifyCredentials = new TSBSAMLVerifyCredentialsEvent();
		FOnSAMLMessageReceived = new TSBSAMLMessageReceivedEvent();
		FOnSAMLMessagePrepared = new TSBSAMLMessagePreparedEvent();
		FOnSessionInfoNeeded = new TSBSAMLSessionInfoNeededEvent();
		FOnSaveSessionState = new TSBSAMLSaveSessionStateEvent();
		FOnRetrieveSessionState = new TSBSAMLRetrieveSessionStateEvent();
		FOnSignatureHandlerPrepared = new TSBSAMLSignatureHandlerPreparedEvent();
		FOnRedirectSignatureFound = new TSBSAMLRedirectSignatureFoundEvent();
		FOnRedirectSignatureValidated = new TSBSAMLRedirectSignatureValidatedEvent();
		FOnError = new TSBSAMLErrorEvent();
		// All config setters below depend on this call coming first, so it cannot be moved after
		// them.
		FProviderConfig = createProviderConfig();
		// Writes the empty URL straight into the config instead of going through this class's
		// setURL, so FCommonName and FPort keep whatever the SSL base set.
		FProviderConfig.setURL(SBStrUtils.EmptyString);
		FProviderConfig.setSessionCookieName("SBBSESSION");
		FProviderConfig.setSAMLSessionCookieName("SBBSAMLSESSION");
		FProviderConfig.setMetadataURL("/sp/metadata");
		FProviderConfig.setSignMetadata(false);
		FCacheMetadata = true;
		FProviderConfig.setServerName("ObnoRix SAML Server");
		// Stored as given, with no unit conversion.
		FProviderConfig.setMaxIssueInstantTimeDiff(30000);
		FProviderConfig.setAccessLevel(TSBSAMLAccessLevel.salDomain);
		// 2 * 3600 * 1000 = 7,200,000, which is two hours if the value is read as milliseconds.
		FProviderConfig.setSessionTTL(2 * 3600 * 1000);
		// default binding bit masks for single logout and artifact resolution
		FProviderConfig.FSLSBindings = 56;
		FProviderConfig.FARSBindings = 2;
		// Starts empty, so no signature algorithm is chosen until setSignatureAlgorithm is called.
		FSignatureAlgorithm = "";
	}
	
	public final TElCustomSessionManager getSessionManager() {
		return getSessionMgr();
	}
	
	public final void setSessionManager(TElCustomSessionManager value) {
		setSessionMgr(value);
	}
	
	/**
	 * Returns null right away for a null or empty ID, without touching the session manager or the
	 * retrieve handler.
	 */
	public final TElSAMLSession findSession(String sessionID) 
	{
		TElSAMLSession result;
		result = null;
		if ((sessionID == null) || (!(sessionID.length() > 0)))
			return result;
		// The in-memory manager is checked first, so the retrieve handler is only consulted on a
		// miss.
		result = getSessionManager().find(sessionID);
		if (result == null)
		{
			// Only invokes the handler when a method is assigned. Otherwise a miss simply returns
			// null.
			if (FOnRetrieveSessionState.method.method != null)
			{
				result = (TElSAMLSession)((TSBSAMLRetrieveSessionStateEvent) FOnRetrieveSessionState).invoke(this, sessionID);
			}
			// A restored session is added to the manager, so the next lookup for the same ID is a
			// direct hit. For example, "abc" unknown to the manager but restored by the handler is
			// added on the first call and found by find on the second, without another handler
			// call.
			if (result != null)
				getSessionManager().add(result);
		}
		return result;
	}
	
	/**
	 * getSLS/setSLS and the longer SingleLogoutService accessors below all reach the same config
	 * value, so changing either name changes both.
	 */
	public final String getSLS() {
		return FProviderConfig.getSingleLogoutService();
	}
	
	public final void setSLS(String value) {
		FProviderConfig.setSingleLogoutService(value);
	}
	
	public final String getARS() {
		return FProviderConfig.getArtifactResolutionService();
	}
	
	public final void setARS(String value) {
		FProviderConfig.setArtifactResolutionService(value);
	}
	
	/**
	 * Returns the binding bit mask the constructor set to 56 unless it was changed later.
	 */
	public final short getSLSBindings() {
		return FProviderConfig.getSingleLogoutServiceBindings();
	}
	
	public final void setSLSBindings(short value) {
		FProviderConfig.setSingleLogoutServiceBindings(value);
	}
	
	public final short getARSBindings() {
		return FProviderConfig.getArtifactResolutionServiceBindings();
	}
	
	public final String getSingleLogoutService() {
		return getSLS();
	}
	
	public final void setSingleLogoutService(String value) {
		setSLS(value);
	}
	
	/**
	 * Delegates to the SLS short-name accessor, which in turn forwards to FProviderConfig.
	 */
	public final short getSingleLogoutServiceBindings() {
		return getSLSBindings();
	}
	
	public final void setSingleLogoutServiceBindings(short value) {
		setSLSBindings(value);
	}
	
	public final String getArtifactResolutionService() {
		return getARS();
	}
	
	public final void setArtifactResolutionService(String value) {
		setARS(value);
	}
	
	public final short getArtifactResolutionServiceBindings() {
		return getARSBindings();
	}
	
	public final TElCustomArtifactStorage getArtifactStorage() {
		return FProviderConfig.getArtifactStorage();
	}
	
	/**
	 * getSessionManager/setSessionManager above are aliases that route through this pair.
	 */
	public final TElCustomSessionManager getSessionMgr() {
		return FProviderConfig.getSessionManager();
	}
	
	public final void setArtifactStorage(TElCustomArtifactStorage value) {
		FProviderConfig.setArtifactStorage(value);
	}
	
	public final void setSessionMgr(TElCustomSessionManager value) {
		FProviderConfig.setSessionManager(value);
	}
	
	/**
	 * Releases the provider config before calling the base teardown. After this, none of the
	 * accessors that forward to FProviderConfig may be called.
	 */
	@Override
	public void Destroy() 
	{
		{
			Object[] holder = { FProviderConfig };
			SBUtils.freeAndNil(holder);
			FProviderConfig = (TElSAMLBaseProvider) holder[0];
		}
		super.Destroy();
	}
	
	/**
	 * Returns null here, so the constructor only works when a subclass overrides this to build the
	 * concrete provider.
	 */
	public TElSAMLBaseProvider createProviderConfig() {
		return null;
	}
	
	static public void fpc_init_typed_consts_helper() {
	}
	
	public final String getURL() {
		return FProviderConfig.getURL();
	}
	
	/**
	 * Parses the URL only to take its host and port. The host becomes FCommonName, which
	 * ensureKeysReady later puts into a generated certificate, so call this before keys are
	 * prepared if the certificate should name this host. Path, query, fragment and credentials are
	 * parsed into temporary arrays and discarded.
	 */
	public void setURL(String value) {
		TName name;
		String path, query, fragment, host, username, password;
		int port1;
		short port2;
		name = new TName();
		path = "";
		query = "";
		fragment = "";
		host = "";
		username = "";
		password = "";
		port2 = 0;
		// parseURL returns values through one-element arrays, and only the host and port holders
		// are kept for reading back.
		String[] hostHolder = new String[] { host };
		short[] portHolder = new short[] { port2 };
		SBStrUtils.parseURL(value, true, new String[] { path }, new String[] { username }, new String[] { password }, hostHolder, portHolder, new String[] { path }, new String[] { query }, new String[] { fragment });
		host = hostHolder[0];
		// The port arrives as a signed short, and masking with 0xffff gives the unsigned value.
		// For example, 8443 stays 8443, while port 50000 comes back as -15536 and the mask turns
		// it back into 50000.
		port1 = portHolder[0] & 0xffff;
		FCommonName = host;
		// The full, unmodified URL string is what the provider config stores, not the parsed
		// pieces.
		FProviderConfig.setURL(value);
		FPort = port1;
	}
	
	/**
	 * Runs the SSL base preparation first, then generates one certificate only if at least one of
	 * the signing, encryption or metadata-signing slots is empty. When all three are already set,
	 * no certificate is created.
	 */
	@Override
	public void ensureKeysReady() 
	{
		TName name;
		TElX509CertificateEx cert;
		name = new TName();
		super.ensureKeysReady();
		if ((FProviderConfig.getSigningCertificate() == null) || (FProviderConfig.getEncryptionCertificate() == null) || (FProviderConfig.getMetaSigningCertificate() == null))
		{
			// One certificate serves every empty slot, and the issuer equals the subject, making
			// it self-signed.
			cert = new TElX509CertificateEx(null);
			try
			{
				cert.setValidFrom(SBDateUtils.dateTimeNow());
				// Valid from the current time until one year later, computed from the value just
				// stored rather than from a second clock read.
				cert.setValidTo(SBDateUtils.dateTimeAddYears(cert.getValidFrom(), 1));
				// Uses the common name last set by setURL or by the SSL base.
				name.CommonName = this.FCommonName;
				name.Country = "US";
				name.Organization = "Example Org";
				name.EMailAddress = "contact@vendor.example";
				cert.setIssuer(name);
				cert.setSubject(name);
				cert.getExtensions().getKeyUsage().setKeyAgreement(true);
				cert.getExtensions().getKeyUsage().setDigitalSignature(true);
				cert.getExtensions().getKeyUsage().setKeyEncipherment(true);
				cert.getExtensions().getKeyUsage().setDataEncipherment(true);
				cert.getExtensions().getKeyUsage().setNonRepudiation(true);
				cert.getExtensions().getKeyUsage().setKeyCertSign(true);
				cert.getExtensions().setIncluded(cert.getExtensions().getIncluded() | 0x00000004);
				cert.generate(8, 64);
				// Each slot is filled only when empty, so certificates the user supplied are kept.
				// For example, with only the signing certificate set, the encryption and
				// metadata-signing slots both receive the generated one.
				if (FProviderConfig.getSigningCertificate() == null)
					FProviderConfig.setSigningCertificate(cert);
				if (FProviderConfig.getEncryptionCertificate() == null)
					FProviderConfig.setEncryptionCertificate(cert);
				if (FProviderConfig.getMetaSigningCertificate() == null)
					FProviderConfig.setMetaSigningCertificate(cert);
			}
			finally
			{
				{
					// The local reference is released in finally, even when generation throws.
					Object[] holder = { cert };
					SBUtils.freeAndNil(holder);
					cert = (TElX509CertificateEx) holder[0];
				}
			}
		}
	}
	
	public final String getMetadataURL() {
		return FProviderConfig.getMetadataURL();
	}
	
	/**
	 * Reads the local flag, not a provider config setting.
	 */
	public boolean getCacheMetadata() {
		return FCacheMetadata;
	}
	
	public void setCacheMetadata(boolean value) {
		FCacheMetadata = value;
	}
	
	public final boolean getSignMetadata() {
		return FProviderConfig.getSignMetadata();
	}
	
	public final void setSignMetadata(boolean value) {
		FProviderConfig.setSignMetadata(value);
	}
	
	public final String getServerName() {
		return FProviderConfig.getServerName();
	}
	
	public final void setServerName(String value) {
		FProviderConfig.setServerName(value);
	}
	
	public final TElX509Certificate getSigningCertificate() {
		return FProviderConfig.getSigningCertificate();
	}
	
	public final void setSigningCertificate(TElX509Certificate value) {
		FProviderConfig.setSigningCertificate(value);
	}
	
	public final TElX509Certificate getEncryptionCertificate() {
		return FProviderConfig.getEncryptionCertificate();
	}
	
	public final void setEncryptionCertificate(TElX509Certificate value) {
		FProviderConfig.setEncryptionCertificate(value);
	}
	
	public final TElX509Certificate getMetaSigningCertificate() {
		return FProviderConfig.getMetaSigningCertificate();
	}
	
	/**
	 * Returns the locally held storage, which nothing in this class populates by default.
	 */
	public TElCustomCertStorage getSigningCertStorage() {
		return FSigningCertStorage;
	}
	
	public final void setMetaSigningCertificate(TElX509Certificate value) {
		FProviderConfig.setMetaSigningCertificate(value);
	}
	
	public void setSigningCertStorage(TElCustomCertStorage value) {
		FSigningCertStorage = value;
	}
	
	public final String getSessionCookieName() {
		return FProviderConfig.getSessionCookieName();
	}
	
	public final void setSessionCookieName(String value) {
		FProviderConfig.setSessionCookieName(value);
	}
	
	public final int getSessionTTL() {
		return FProviderConfig.getSessionTTL();
	}
	
	public final void setSessionTTL(int value) {
		FProviderConfig.setSessionTTL(value);
	}
	
	public final String getSAMLSessionCookieName() {
		return FProviderConfig.getSAMLSessionCookieName();
	}
	
	public final void setSAMLSessionCookieName(String value) {
		FProviderConfig.setSAMLSessionCookieName(value);
	}
	
	/**
	 * The value is held on the server, not in FProviderConfig, and is empty unless set.
	 */
	public String getSignatureAlgorithm() {
		return FSignatureAlgorithm;
	}
	
	public void setSignatureAlgorithm(String value) {
		FSignatureAlgorithm = value;
	}
	
	public final TElPublicKeyMaterial getSigningKey() {
		return FProviderConfig.getSigningKey();
	}
	
	public final void setSigningKey(TElPublicKeyMaterial value) {
		FProviderConfig.setSigningKey(value);
	}
	
	public final int getSAMLSessionTTL() {
		return FProviderConfig.getSAMLSessionTTL();
	}
	
	public final void setSAMLSessionTTL(int value) {
		FProviderConfig.setSAMLSessionTTL(value);
	}
	
	public final int getMaxIssueInstantTimeDiff() {
		return FProviderConfig.getMaxIssueInstantTimeDiff();
	}
	
	public final void setMaxIssueInstantTimeDiff(int value) {
		FProviderConfig.setMaxIssueInstantTimeDiff(value);
	}
	
	public final TSBSAMLSignatureValidationPolicy getSignatureValidationPolicy() {
		return FProviderConfig.getSignatureValidationPolicy();
	}
	
	public final TSBSAMLAccessLevel getAccessLevel() {
		return FProviderConfig.getAccessLevel();
	}
	
	public final void setAccessLevel(TSBSAMLAccessLevel value) {
		FProviderConfig.setAccessLevel(value);
	}
	
	public final void setSignatureValidationPolicy(TSBSAMLSignatureValidationPolicy value) {
		FProviderConfig.setSignatureValidationPolicy(value);
	}
	
	public final void setMetadataURL(String value) {
		FProviderConfig.setMetadataURL(value);
	}
	
	/**
	 * Each handler getter returns a new instance filled by fpcDeepCopy from the field, not the
	 * field itself. To change a handler, pass a value to the matching setter.
	 */
	public TSBSAMLSessionEvent getOnSessionCreate()
	{
		TSBSAMLSessionEvent res = new TSBSAMLSessionEvent();
		FOnSessionCreate.fpcDeepCopy(res);
		return res;
	}
	
	/**
	 * Copies value into the existing field object, so value must be non-null. Every handler setter
	 * below follows the same pattern.
	 */
	public void setOnSessionCreate(TSBSAMLSessionEvent value)
	{
		value.fpcDeepCopy(FOnSessionCreate);
	}
	
	public TSBSAMLSessionEvent getOnSessionDestroy()
	{
		TSBSAMLSessionEvent res = new TSBSAMLSessionEvent();
		FOnSessionDestroy.fpcDeepCopy(res);
		return res;
	}
	
	public void setOnSessionDestroy(TSBSAMLSessionEvent value)
	{
		value.fpcDeepCopy(FOnSessionDestroy);
	}
	
	public TSBSAMLBeforeHTTPSServerUseEvent getOnBeforeHTTPSServerUse()
	{
		TSBSAMLBeforeHTTPSServerUseEvent res = new TSBSAMLBeforeHTTPSServerUseEvent();
		FOnBeforeHTTPSServerUse.fpcDeepCopy(res);
		return res;
	}
	
	public void setOnBeforeHTTPSServerUse(TSBSAMLBeforeHTTPSServerUseEvent value)
	{
		value.fpcDeepCopy(FOnBeforeHTTPSServerUse);
	}
	
	public TSBSAMLBeforeHTTPSClientUseEvent getOnBeforeHTTPSClientUse()
	{
		TSBSAMLBeforeHTTPSClientUseEvent res = new TSBSAMLBeforeHTTPSClientUseEvent();
		FOnBeforeHTTPSClientUse.fpcDeepCopy(res);
		return res;
	}
	
	public void setOnBeforeHTTPSClientUse(TSBSAMLBeforeHTTPSClientUseEvent value)
	{
		value.fpcDeepCopy(FOnBeforeHTTPSClientUse);
	}
	
	public TSBSAMLRequestPreparedEvent getOnRequestPrepared()
	{
		TSBSAMLRequestPreparedEvent res = new TSBSAMLRequestPreparedEvent();
		FOnRequestPrepared.fpcDeepCopy(res);
		return res;
	}
	
	public void setOnRequestPrepared(TSBSAMLRequestPreparedEvent value)
	{
		value.fpcDeepCopy(FOnRequestPrepared);
	}
	
	public TSBSAMLResponsePreparedEvent getOnResponsePrepared()
	{
		TSBSAMLResponsePreparedEvent res = new TSBSAMLResponsePreparedEvent();
		FOnResponsePrepared.fpcDeepCopy(res);
		return res;
	}
	
	public void setOnResponsePrepared(TSBSAMLResponsePreparedEvent value)
	{
		value.fpcDeepCopy(FOnResponsePrepared);
	}
	
	public TSBSAMLResponseReceivedEvent getOnResponseReceived()
	{
		TSBSAMLResponseReceivedEvent res = new TSBSAMLResponseReceivedEvent();
		FOnResponseReceived.fpcDeepCopy(res);
		return res;
	}
	
	public void setOnResponseReceived(TSBSAMLResponseReceivedEvent value)
	{
		value.fpcDeepCopy(FOnResponseReceived);
	}
	
	public TSBSAMLRequestReceivedEvent getOnRequestReceived()
	{
		TSBSAMLRequestReceivedEvent res = new TSBSAMLRequestReceivedEvent();
		FOnRequestReceived.fpcDeepCopy(res);
		return res;
	}
	
	public void setOnRequestReceived(TSBSAMLRequestReceivedEvent value)
	{
		value.fpcDeepCopy(FOnRequestReceived);
	}
	
	public TSBSAMLLogoutEvent getOnLogout()
	{
		TSBSAMLLogoutEvent res = new TSBSAMLLogoutEvent();
		FOnLogout.fpcDeepCopy(res);
		return res;
	}
	
	public void setOnLogout(TSBSAMLLogoutEvent value)
	{
		value.fpcDeepCopy(FOnLogout);
	}
	
	public TSBSAMLMetadataPreparedEvent getOnMetadataPrepared()
	{
		TSBSAMLMetadataPreparedEvent res = new TSBSAMLMetadataPreparedEvent();
		FOnMetadataPrepared.fpcDeepCopy(res);
		return res;
	}
	
	public void setOnMetadataPrepared(TSBSAMLMetadataPreparedEvent value)
	{
		value.fpcDeepCopy(FOnMetadataPrepared);
	}
	
	public TSBSAMLBindingXMLPreparedEvent getOnBindingXMLPrepared()
	{
		TSBSAMLBindingXMLPreparedEvent res = new TSBSAMLBindingXMLPreparedEvent();
		FOnBindingXMLPrepared.fpcDeepCopy(res);
		return res;
	}
	
	public void setOnBindingXMLPrepared(TSBSAMLBindingXMLPreparedEvent value)
	{
		value.fpcDeepCopy(FOnBindingXMLPrepared);
	}
	
	public TSBSAMLBindingXMLReceivedEvent getOnBindingXMLReceived()
	{
		TSBSAMLBindingXMLReceivedEvent res = new TSBSAMLBindingXMLReceivedEvent();
		FOnBindingXMLReceived.fpcDeepCopy(res);
		return res;
	}
	
	public void setOnBindingXMLReceived(TSBSAMLBindingXMLReceivedEvent value)
	{
		value.fpcDeepCopy(FOnBindingXMLReceived);
	}
	
	public TSBSAMLBeforeBindingUseEvent getOnBeforeBindingUse()
	{
		TSBSAMLBeforeBindingUseEvent res = new TSBSAMLBeforeBindingUseEvent();
		FOnBeforeBindingUse.fpcDeepCopy(res);
		return res;
	}
	
	public void setOnBeforeBindingUse(TSBSAMLBeforeBindingUseEvent value)
	{
		value.fpcDeepCopy(FOnBeforeBindingUse);
	}
	
	public TSBSAMLResponderErrorEvent getOnResponderError()
	{
		TSBSAMLResponderErrorEvent res = new TSBSAMLResponderErrorEvent();
		FOnResponderError.fpcDeepCopy(res);
		return res;
	}
	
	public void setOnResponderError(TSBSAMLResponderErrorEvent value)
	{
		value.fpcDeepCopy(FOnResponderError);
	}
	
	public TSBSAMLResponseStatusCodeEvent getOnResponseStatusCode()
	{
		TSBSAMLResponseStatusCodeEvent res = new TSBSAMLResponseStatusCodeEvent();
		FOnResponseStatusCode.fpcDeepCopy(res);
		return res;
	}
	
	public void setOnResponseStatusCode(TSBSAMLResponseStatusCodeEvent value)
	{
		value.fpcDeepCopy(FOnResponseStatusCode);
	}
	
	public TSBSAMLVerifyCredentialsEvent getOnVerifyCredentials()
	{
		TSBSAMLVerifyCredentialsEvent res = new TSBSAMLVerifyCredentialsEvent();
		FOnVerifyCredentials.fpcDeepCopy(res);
		return res;
	}
	
	public void setOnVerifyCredentials(TSBSAMLVerifyCredentialsEvent value)
	{
		value.fpcDeepCopy(FOnVerifyCredentials);
	}
	
	public TSBSAMLMessageReceivedEvent getOnSAMLMessageReceived()
	{
		TSBSAMLMessageReceivedEvent res = new TSBSAMLMessageReceivedEvent();
		FOnSAMLMessageReceived.fpcDeepCopy(res);
		return res;
	}
	
	public void setOnSAMLMessageReceived(TSBSAMLMessageReceivedEvent value)
	{
		value.fpcDeepCopy(FOnSAMLMessageReceived);
	}
	
	public TSBSAMLMessagePreparedEvent getOnSAMLMessagePrepared()
	{
		TSBSAMLMessagePreparedEvent res = new TSBSAMLMessagePreparedEvent();
		FOnSAMLMessagePrepared.fpcDeepCopy(res);
		return res;
	}
	
	public void setOnSAMLMessagePrepared(TSBSAMLMessagePreparedEvent value)
	{
		value.fpcDeepCopy(FOnSAMLMessagePrepared);
	}
	
	public TSBSAMLSessionInfoNeededEvent getOnSessionInfoNeeded()
	{
		TSBSAMLSessionInfoNeededEvent res = new TSBSAMLSessionInfoNeededEvent();
		FOnSessionInfoNeeded.fpcDeepCopy(res);
		return res;
	}
	
	public void setOnSessionInfoNeeded(TSBSAMLSessionInfoNeededEvent value)
	{
		value.fpcDeepCopy(FOnSessionInfoNeeded);
	}
	
	public TSBSAMLSaveSessionStateEvent getOnSaveSessionState()
	{
		TSBSAMLSaveSessionStateEvent res = new TSBSAMLSaveSessionStateEvent();
		FOnSaveSessionState.fpcDeepCopy(res);
		return res;
	}
	
	public void setOnSaveSessionState(TSBSAMLSaveSessionStateEvent value)
	{
		value.fpcDeepCopy(FOnSaveSessionState);
	}
	
	/**
	 * The handler that findSession calls when the session manager has no entry for an ID.
	 */
	public TSBSAMLRetrieveSessionStateEvent getOnRetrieveSessionState()
	{
		TSBSAMLRetrieveSessionStateEvent res = new TSBSAMLRetrieveSessionStateEvent();
		FOnRetrieveSessionState.fpcDeepCopy(res);
		return res;
	}
	
	/**
	 * Assigning a method here is what lets findSession restore sessions missing from the manager.
	 */
	public void setOnRetrieveSessionState(TSBSAMLRetrieveSessionStateEvent value)
	{
		value.fpcDeepCopy(FOnRetrieveSessionState);
	}
	
	public TSBSAMLSignatureHandlerPreparedEvent getOnSignatureHandlerPrepared()
	{
		TSBSAMLSignatureHandlerPreparedEvent res = new TSBSAMLSignatureHandlerPreparedEvent();
		FOnSignatureHandlerPrepared.fpcDeepCopy(res);
		return res;
	}
	
	public void setOnSignatureHandlerPrepared(TSBSAMLSignatureHandlerPreparedEvent value)
	{
		value.fpcDeepCopy(FOnSignatureHandlerPrepared);
	}
	
	public TSBSAMLRedirectSignatureFoundEvent getOnRedirectSignatureFound()
	{
		TSBSAMLRedirectSignatureFoundEvent res = new TSBSAMLRedirectSignatureFoundEvent();
		FOnRedirectSignatureFound.fpcDeepCopy(res);
		return res;
	}
	
	public void setOnRedirectSignatureFound(TSBSAMLRedirectSignatureFoundEvent value)
	{
		value.fpcDeepCopy(FOnRedirectSignatureFound);
	}
	
	public TSBSAMLRedirectSignatureValidatedEvent getOnRedirectSignatureValidated()
	{
		TSBSAMLRedirectSignatureValidatedEvent res = new TSBSAMLRedirectSignatureValidatedEvent();
		FOnRedirectSignatureValidated.fpcDeepCopy(res);
		return res;
	}
	
	public void setOnRedirectSignatureValidated(TSBSAMLRedirectSignatureValidatedEvent value)
	{
		value.fpcDeepCopy(FOnRedirectSignatureValidated);
	}
	
	/**
	 * Same copy-out pattern as the other handler getters.
	 */
	public TSBSAMLErrorEvent getOnError()
	{
		TSBSAMLErrorEvent res = new TSBSAMLErrorEvent();
		FOnError.fpcDeepCopy(res);
		return res;
	}
	
	public void setOnError(TSBSAMLErrorEvent value)
	{
		value.fpcDeepCopy(FOnError);
	}
	
	/**
	 * Keys the connection by the decimal text of TID and adds it to both the list and the map
	 * inside one write-locked section, so readers never see one updated without the other. The
	 * lock is released in finally even if an add throws.
	 */
	public final void registerThread(long TID, TElTCPServerClientThread connection) 
	{
		String key;
		key = SBStrUtils.intToStr(TID);
		FConnectionsAccess.waitToWrite();
		try
		{
			FConnections.add(connection);
			FConnectionsMap.add(key, connection);
		}
		finally
		{
			FConnectionsAccess.done();
		}
	}
	
	/**
	 * Removes under the same write lock, and only when the map entry for TID is the very same
	 * connection object. If the key is absent or now maps to a different connection, nothing is
	 * removed.
	 */
	public final void unregisterThread(long TID, TElTCPServerClientThread connection) 
	{
		String key;
		DestructibleObject keyObj;
		key = SBStrUtils.intToStr(TID);
		FConnectionsAccess.waitToWrite();
		try
		{
			DestructibleObject[] keyObjHolder = new DestructibleObject[] { null };
			// tryGetValue reports presence through its return value and passes the stored object
			// back through the one-element holder.
			boolean found = FConnectionsMap.tryGetValue(key, keyObjHolder);
			keyObj = keyObjHolder[0];
			if (found)
			{
				// Reference comparison, so an equal but distinct connection object does not count
				// as a match.
				if (connection == keyObj)
				{
					// List and map entries are removed together, keeping the two collections
					// consistent.
					FConnections.remove(keyObj);
					FConnectionsMap.remove(key);
				}
			}
		}
		finally
		{
			// Released in finally so a failure during removal does not leave the write lock held.
			FConnectionsAccess.done();
		}
	}
	
}
