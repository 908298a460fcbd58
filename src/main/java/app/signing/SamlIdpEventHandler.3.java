package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBString;
import obnorix.Base.TSBTCPServerAcceptEvent;
import obnorix.Base.TSBTCPServerConnectEvent;
import obnorix.Base.TSBTCPServerDisconnectEvent;
import obnorix.Base.TSBTCPServerInternalExceptionEvent;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.SAML.IDP.TElSAMLIDPPasswordMemoryAuthSource;
import obnorix.SAML.IDP.TElSAMLIDPSession;
import obnorix.SAML.IDP.TElSimpleSAMLIdPServer;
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
import obnorix.SAML.SBXMLSAMLCommon;
import obnorix.SAML.TElSAMLAuthnRequestElement;
import obnorix.SAML.TElSAMLNameIDElement;
import obnorix.SAML.TElSimpleSAMLServerSessionThread;
import obnorix.SAML.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAML.TSBSAMLBindingXMLReceivedEvent;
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

/**
 * Receives every server, session and SAML event. Most handlers forward to eventListener, adding
 * the connection ID and session ID when the sender is a session thread. Otherwise they use -1 and
 * an empty session ID.
 */
public final class SamlIdpEventHandler extends SamlIdpConfig implements TSBErrorEvent.Callback, TSBTCPServerAcceptEvent.Callback,
        TSBTCPServerConnectEvent.Callback, TSBTCPServerDisconnectEvent.Callback,
        TSBTCPServerInternalExceptionEvent.Callback, TSBTCPServerListeningStartedEvent.Callback,
        TSBTCPServerListeningStoppedEvent.Callback, TSBSAMLAuthSourceValidateCredentialEvent.Callback,
        TSBSAMLAuthnContextAttemptFailedEvent.Callback, TSBSAMLAuthnContextAttemptSucceededEvent.Callback,
        TSBSAMLChooseAuthnContextEvent.Callback, TSBSAMLIdPAssertionPreparedEvent.Callback,
        TSBSAMLIdPAuthnRequestReceivedEvent.Callback, TSBSAMLIdPLoginFormPreparedEvent.Callback,
        TSBSAMLIdPLoginFormReceivedEvent.Callback, TSBSAMLIdPLogoutCompletedEvent.Callback,
        TSBSAMLIdPLogoutRequestReceivedEvent.Callback, TSBSAMLIdPLogoutResponsePreparedEvent.Callback,
        TSBSAMLIdPServiceProviderInfoUpdateEvent.Callback, TSBSAMLBindingXMLPreparedEvent.Callback,
        TSBSAMLBindingXMLReceivedEvent.Callback, TSBSAMLErrorEvent.Callback, TSBSAMLMessagePreparedEvent.Callback,
        TSBSAMLMessageReceivedEvent.Callback, TSBSAMLMetadataPreparedEvent.Callback,
        TSBSAMLRedirectSignatureFoundEvent.Callback, TSBSAMLRedirectSignatureValidatedEvent.Callback,
        TSBSAMLResourceCloseEvent.Callback, TSBSAMLResourceOpenEvent.Callback, TSBSAMLResourceReadEvent.Callback,
        TSBSAMLResourceRequestedEvent.Callback, TSBSAMLResourceWriteEvent.Callback,
        TSBSAMLRetrieveSessionStateEvent.Callback, TSBSAMLSaveSessionStateEvent.Callback,
        TSBSAMLSecurityHandlerWorkCompletedEvent.Callback, TSBSAMLSessionEvent.Callback,
        TSBSAMLSessionInfoNeededEvent.Callback, TSBSAMLSignatureHandlerPreparedEvent.Callback,
        TSBSAMLVerifyCredentialsEvent.Callback, TSBSAMLXMLSignatureFoundEvent.Callback,
        TSBSAMLXMLSignatureValidatedEvent.Callback, TSBSAMLXMLSignerPreparedEvent.Callback {
   
    
	// When null, every forwarding callback does nothing. Credential validation does not use it.
	public SamlEventListener eventListener; //callback reference used to notify subscribers about events
	public final TElSAMLIDPPasswordMemoryAuthSource passwordAuthSource;
	public final TElMemoryCertStorage certStorage2;
	public final UserCollection accounts;
	
	
	// Dereferenced without a null check in prepareMetadata, so it must be set before that call.
	public TElSimpleSAMLIdPServer idpServer; //the Identity Provider itself
	
	/**
	 * Populates the IdP metadata with all the necessary information.
	 */
	public final void prepareMetadata()
	{
		// Cleared first so that repeated calls rebuild the endpoint list instead of appending
		// duplicate entries.
		MetadataParts parts = this.metadataParts;
		parts.clear();
		parts.reset();

		byte[] bytes;
    	// The three certificates are reset before being re-read, so a certificate no longer set on
    	// the server does not stay in the metadata.
    	this.setCertificateHolder((CertificateSpec)null);
		this.setEncryptionCert((CertificateSpec)null);
		this.setMetadataSigningCert((CertificateSpec)null);

		String baseURL = idpServer.getURL();

		String endpoint = "";

		endpoint = idpServer.getSingleSignOnService();
		// A null or empty service path means no endpoint of this kind is published.
		if (endpoint != null && endpoint.length() > 0)
		{
			endpoint = SBXMLSAMLCommon.composeEndpointURL(baseURL, idpServer.getSingleSignOnService());
			// Each binding bit is tested separately, so one endpoint entry is added per set bit,
			// all sharing the same composed URL.
			if ((idpServer.getSingleSignOnServiceBindings() & 8) == 8)
			{
				this.addEndpoint(5, 3, endpoint, -1, -1);
			}
			if ((idpServer.getSingleSignOnServiceBindings() & 0x10) == 16)
			{
				this.addEndpoint(5, 4, endpoint, -1, -1);
			}
			if ((idpServer.getSingleSignOnServiceBindings() & 0x20) == 32)
			{
				this.addEndpoint(5, 5, endpoint, -1, -1);
			}
		}
		endpoint = idpServer.getSingleLogoutService();
		if (endpoint != null && endpoint.length() > 0)
		{
			endpoint = SBXMLSAMLCommon.composeEndpointURL(baseURL, idpServer.getSingleLogoutService());
			if ((idpServer.getSingleLogoutServiceBindings() & 8) == 8)
			{
				this.addEndpoint(2, 3, endpoint, -1, -1);
			}
			if ((idpServer.getSingleLogoutServiceBindings() & 0x10) == 16)
			{
				this.addEndpoint(2, 4, endpoint, -1, -1);
			}
			if ((idpServer.getSingleLogoutServiceBindings() & 0x20) == 32)
			{
				this.addEndpoint(2, 5, endpoint, -1, -1);
			}
		}

		endpoint = idpServer.getAttributeQueryService();
		if (endpoint != null && endpoint.length() > 0)
		{
			endpoint = SBXMLSAMLCommon.composeEndpointURL(baseURL, idpServer.getAttributeQueryService());
			this.addEndpoint(4, 1, endpoint, -1, -1);
		}

		endpoint = idpServer.getArtifactResolutionService();
		if (endpoint != null && endpoint.length() > 0)
		{
			endpoint = SBXMLSAMLCommon.composeEndpointURL(baseURL, idpServer.getArtifactResolutionService());
			if ((idpServer.getArtifactResolutionServiceBindings() & 2) == 2)
			{
				this.addEndpoint(3, 1, endpoint, -1 , -1);
			}
		}
		
		if (idpServer.getEncryptionCertificate() != null)
		{
		    bytes = SBBufferUtils.cloneArrayPtr(idpServer.getEncryptionCertificate().getCertificateBinary(), 0, idpServer.getEncryptionCertificate().getCertificateSize()); 
			// A null certificate buffer gives a zero length instead of failing.
			this.setEncryptionCert(new CertificateSpec(bytes, 0, bytes != null ? bytes.length : 0));
		}

		if (idpServer.getSigningCertificate() != null)
		{
		    bytes = SBBufferUtils.cloneArrayPtr(idpServer.getSigningCertificate().getCertificateBinary(), 0, idpServer.getSigningCertificate().getCertificateSize()); 
			this.setCertificateHolder(new CertificateSpec(bytes, 0, bytes != null ? bytes.length : 0));
		}
		
		if (idpServer.getMetaSigningCertificate() != null)
		{
		    bytes = SBBufferUtils.cloneArrayPtr(idpServer.getMetaSigningCertificate().getCertificateBinary(), 0, idpServer.getMetaSigningCertificate().getCertificateSize()); 
			this.setMetadataSigningCert(new CertificateSpec(bytes, 0, bytes != null ? bytes.length : 0));
		}
		this.pinState.value=0;

		if (idpServer.getSignAssertions())
			this.SecurityFlags.flags |= 0x00080000; // sign assertion
		if (idpServer.getSignResponse())
			this.SecurityFlags.flags |= 0x00100000; // sign response
		// The server's metadata URL is overwritten with the form composed against the base URL, so
		// later reads see the combined value.
		endpoint = SBXMLSAMLCommon.composeEndpointURL(baseURL, idpServer.getMetadataURL());
		idpServer.setMetadataURL(endpoint);
	}
	
	@Override
    public final void tsbErrorEventCallback(BaseTypes.EventSource sender, int errorCode, boolean fatal, boolean remote)
    {
        // These defaults are reported when the sender is not a session thread.
        String sessionID="";
        long connectionID=-1;
		
        if (eventListener!=null)
        {
        	if (sender instanceof TElSimpleSAMLServerSessionThread)
        	{
        		connectionID=((TElSimpleSAMLServerSessionThread)sender).getConnectionId();
        		sessionID=getCurrentSessionId(((TElSimpleSAMLServerSessionThread)sender));
        	}
        	// This event carries no description, so an empty string is passed.
        	eventListener.fireError(connectionID, sessionID, errorCode, fatal, remote, "");
        }
    }

    @Override
    public final void tsbsamlAuthSourceValidateCredentialEventCallback(BaseTypes.EventSource sender, String userName, String password, TSBBoolean valid)
    {
    	// The first account whose name matches case-insensitively decides the result, and later
    	// duplicates are never checked. With no match, valid keeps whatever value it arrived with.
    	int userCount=accounts.items.size();

		for (int i = 0; i <= userCount - 1; i++)
		{
			if (ValueUtils.equalsIgnoreCaseNullable(accounts.getUser(i).account.getName(), userName))
			{
			    valid.value = accounts.getUser(i).account.isValidPassword(password);
				return;
			}
		}
    }

    @Override
    public final void tsbsamlAuthnContextAttemptFailedEventCallback(BaseTypes.EventSource sender, String authContext, boolean lastAttempt, TSBBoolean handled)
    {
        String sessionID="";
        long connectionID=-1;
        String serviceProvider="";
        String userID="";
        if (eventListener!=null)
        {
        	if (sender instanceof TElSimpleSAMLServerSessionThread)
        	{
        		connectionID=((TElSimpleSAMLServerSessionThread)sender).getConnectionId();
        		sessionID=getCurrentSessionId(((TElSimpleSAMLServerSessionThread)sender));
        		// Service provider and login are filled in only for IdP session threads whose
        		// provider has a current session. Otherwise they stay empty.
        		if (sender instanceof TElSimpleSAMLIdPServerSessionThread 
        				&& ((TElSimpleSAMLIdPServerSessionThread)sender).getIdentityProvider()!=null
        				&& ((TElSimpleSAMLIdPServerSessionThread)sender).getIdentityProvider().getCurrentSession()!=null)
        		{
        			TElSAMLIDPSession currentSession=((TElSimpleSAMLIdPServerSessionThread)sender).getIdentityProvider().getCurrentSession();
        			// A session without a last service provider reports an empty entity ID.
        			serviceProvider=currentSession.getLastSP()!=null?currentSession.getLastSP().getEntityID():"";
        			userID=currentSession.getLogin();
        		}
        	}
            // Copied into an array so the listener can change it, then written back to handled
            // below. With no listener, handled stays untouched.
            boolean[] handledRef=new boolean[]{handled.value};
        	eventListener.fireUserAuthFailed(connectionID, sessionID, serviceProvider, authContext, userID, lastAttempt, handledRef);
            handled.value=ValueUtils.unpackBoolRef(handledRef);
        }
    }

    @Override
    public final void tsbsamlAuthnContextAttemptSucceededEventCallback(BaseTypes.EventSource sender, String authContext, String contextInfo, TSBString userID_, TSBString authMethod_)
    {
        // Read before the listener runs, so a blank value can be replaced by the session's NameID
        // below.
        String userID=userID_.value;
        String sessionID="";
        long connectionID=-1;
        String serviceProvider="";
        String assertionID="";
        TElSAMLIDPSession currentSession=null;
        // Stays 0 unless a current session supplies the provider's TTL.
        int assetionTTL=0;
        if (eventListener!=null)
        {
        	if (sender instanceof TElSimpleSAMLServerSessionThread)
        	{
        		connectionID=((TElSimpleSAMLServerSessionThread)sender).getConnectionId();
        		sessionID=getCurrentSessionId(((TElSimpleSAMLServerSessionThread)sender));
        		if (sender instanceof TElSimpleSAMLIdPServerSessionThread 
        				&& ((TElSimpleSAMLIdPServerSessionThread)sender).getIdentityProvider()!=null
        				&& ((TElSimpleSAMLIdPServerSessionThread)sender).getIdentityProvider().getCurrentSession()!=null)
        		{
        			 currentSession=((TElSimpleSAMLIdPServerSessionThread)sender).getIdentityProvider().getCurrentSession();
        			 serviceProvider=currentSession.getLastSP()!=null?currentSession.getLastSP().getEntityID():"";
        			 // fall back to the session's NameID when no user ID was supplied
        			 if ((userID==null||userID.length()==0) && currentSession.getNameID() instanceof TElSAMLNameIDElement)
        			     userID=((TElSAMLNameIDElement)currentSession.getNameID()).getValue();
        			 assertionID=currentSession.getSessionIndex();
        			 assetionTTL=((TElSimpleSAMLIdPServerSessionThread)sender).getIdentityProvider().getAssertionsTTL();
        		}
        	}
        	// Each value travels in a one-element array so the listener can replace it; the
        	// results are unpacked back into the event's out-parameters below. If a NameID
        	// fallback was applied above, that value is what the listener sees.
        	String[] userIDRef=new String[]{userID};
        	String[] authMethodRef=new String[]{authMethod_.value};
        	String[] assertionIDRef=new String[]{assertionID};
        	int[] timeToLiveRef=new int[]{assetionTTL};
            eventListener.fireUserAuthCompleted(connectionID, sessionID, serviceProvider, authContext, contextInfo, userIDRef, authMethodRef, assertionIDRef, timeToLiveRef);
            userID_.value=ValueUtils.unpackStringRef(userIDRef);
            authMethod_.value=ValueUtils.unpackStringRef(authMethodRef);
            assertionID=ValueUtils.unpackStringRef(assertionIDRef);
            assetionTTL=ValueUtils.unpackIntRef(timeToLiveRef);
            // The assertion ID and TTL the listener returns are written back only when a current
            // session was found. The TTL is set on the identity provider rather than the session,
            // so it also applies to later assertions from that provider.
            if (currentSession!=null)
            {
               currentSession.setSessionIndex(assertionID);
               ((TElSimpleSAMLIdPServerSessionThread)sender).getIdentityProvider().setAssertionsTTL(assetionTTL);
            }
        }
        
    }

    @Override
    public final void tsbsamlChooseAuthnContextEventCallback(BaseTypes.EventSource sender, TElSAMLAuthnRequestElement elem_, TElStringList list_, TSBString chosenContext_)
    {
    	
        long connectionID=-1;
        String sessionID="";
        String serviceProvider="";
        // The listener starts from the context the library already proposed and may replace it.
        String authMethod=chosenContext_.value;
        boolean customAuthFlow=false;
        TElSAMLIDPSession currentSession=null;
        if (eventListener!=null)
        {
    	    if (sender instanceof TElSimpleSAMLServerSessionThread)
	        {
        		connectionID=((TElSimpleSAMLServerSessionThread)sender).getConnectionId();
        		sessionID=getCurrentSessionId(((TElSimpleSAMLServerSessionThread)sender));
        		if (sender instanceof TElSimpleSAMLIdPServerSessionThread 
        				&& ((TElSimpleSAMLIdPServerSessionThread)sender).getIdentityProvider()!=null
        				&& ((TElSimpleSAMLIdPServerSessionThread)sender).getIdentityProvider().getCurrentSession()!=null)
        		{
        			currentSession=((TElSimpleSAMLIdPServerSessionThread)sender).getIdentityProvider().getCurrentSession();
        			serviceProvider=currentSession.getLastSP()!=null?currentSession.getLastSP().getEntityID():"";
        			customAuthFlow=currentSession.getCustomAuthFlow();
        		}
	        	
        	}
            // The listener gets 2 when the session is already in custom auth flow and 1 otherwise.
            // Afterwards only 2 keeps custom flow on; any other value turns it off for the
            // session.
            int[] switchToRef=new int[]{customAuthFlow?2:1};
        	String[] authMethodRef=new String[]{authMethod};
        	eventListener.fireUserAuthStart(connectionID, sessionID, serviceProvider, 
    	    	list_.getText(), authMethodRef, switchToRef);
    	    int a = ValueUtils.unpackIntRef(switchToRef);
            chosenContext_.value=ValueUtils.unpackStringRef(authMethodRef);
    	    if (currentSession!=null)
    	    {
        		currentSession.setCustomAuthFlow(a==2);
    	    }
    	    // A value of 3 replaces the chosen context with "unsupported", overriding any method
    	    // the listener set just above, so this check must stay after that assignment.
    	    if (a==3)
    	       chosenContext_.value="unsupported";
            
        }
    }

    @Override
    public final void tsbsamlErrorEventCallback(BaseTypes.EventSource sender, int errorCode, String description, boolean fatal, boolean remote)
    {
    	 String sessionID="";
         long connectionID=-1;
		
         if (eventListener!=null)
         {
        	if (sender instanceof TElSimpleSAMLServerSessionThread)
        	{
         		connectionID=((TElSimpleSAMLServerSessionThread)sender).getConnectionId();
         		sessionID=getCurrentSessionId(((TElSimpleSAMLServerSessionThread)sender));
        	}
         	// Unlike the base error event, this one forwards the library's description text.
         	eventListener.fireError(connectionID, sessionID, errorCode, fatal, remote, description);
         }
   }
}
