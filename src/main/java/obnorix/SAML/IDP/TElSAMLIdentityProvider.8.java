package obnorix.SAML.IDP;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.SAML.SBXMLSAMLCommon;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TSBSAMLLogoutEvent;
import obnorix.SAML.TSBSAMLMessagePreparedEvent;
import obnorix.SAML.TSBSAMLMessageReceivedEvent;
import obnorix.SAML.TSBSAMLMetadataPreparedEvent;
import obnorix.SAML.TSBSAMLRequestPreparedEvent;
import obnorix.SAML.TSBSAMLRequestReceivedEvent;
import obnorix.SAML.TSBSAMLResponsePreparedEvent;
import obnorix.SAML.TSBSAMLResponseReceivedEvent;
import obnorix.SAML.TSBSAMLResponseStatusCodeEvent;
import obnorix.SAML.TSBSAMLRetrieveSessionStateEvent;
import obnorix.SAML.TSBSAMLSaveSessionStateEvent;
import obnorix.SAML.TSBSAMLSessionEvent;
import obnorix.SAML.TSBSAMLSessionInfoNeededEvent;
import obnorix.SAML.TSBSAMLVerifyCredentialsEvent;

public class TElSAMLIdentityProvider extends TElSAMLBaseProvider {

	protected TElHTTPServerRequestParams FCurrentRequest;
	/**
	 * A null or empty value makes getSourceID derive the ID from the endpoint URL.
	 */
	protected byte[] FSourceID;
	protected boolean FWantAuthnRequestsSigned;
	protected TSBSendEvent FOnSend = new TSBSendEvent();
	protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
	protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
	protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
	protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
	protected TSBSAMLPageContentEvent FOnPageContentEvent = new TSBSAMLPageContentEvent();
	protected TSBSAMLSessionEvent FOnSessionCreate = new TSBSAMLSessionEvent();
	protected TSBSAMLSessionEvent FOnSessionDestroy = new TSBSAMLSessionEvent();
	protected TSBSAMLSessionEvent FOnSessionChanged = new TSBSAMLSessionEvent();
	protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();
	protected TSBSAMLRequestReceivedEvent FOnRequestReceived = new TSBSAMLRequestReceivedEvent();
	protected TSBSAMLResponsePreparedEvent FOnResponsePrepared = new TSBSAMLResponsePreparedEvent();
	protected TSBSAMLResponseReceivedEvent FOnResponseReceived = new TSBSAMLResponseReceivedEvent();
	protected TSBSAMLLogoutEvent FOnLogout = new TSBSAMLLogoutEvent();
	protected TSBSAMLMetadataPreparedEvent FOnMetadataPrepared = new TSBSAMLMetadataPreparedEvent();
	protected TSBSAMLChooseNameIDPolicyFormatEvent FOnChooseNameIDPolicyFormat = new TSBSAMLChooseNameIDPolicyFormatEvent();
	protected TSBSAMLResponseStatusCodeEvent FOnResponseStatusCode = new TSBSAMLResponseStatusCodeEvent();
	protected TSBSAMLVerifyCredentialsEvent FOnVerifyCredentials = new TSBSAMLVerifyCredentialsEvent();
	protected TSBSAMLIdPLogoutCompletedEvent FOnLogoutCompleted = new TSBSAMLIdPLogoutCompletedEvent();
	protected TSBSAMLMessageReceivedEvent FOnSAMLMessageReceived = new TSBSAMLMessageReceivedEvent();
	protected TSBSAMLMessagePreparedEvent FOnSAMLMessagePrepared = new TSBSAMLMessagePreparedEvent();
	protected TSBSAMLRetrieveSessionStateEvent FOnRetrieveSessionState = new TSBSAMLRetrieveSessionStateEvent();
	protected TSBSAMLSaveSessionStateEvent FOnSaveSessionState = new TSBSAMLSaveSessionStateEvent();

	protected TSBSAMLSessionInfoNeededEvent FOnSessionInfoNeeded = new TSBSAMLSessionInfoNeededEvent();
	protected TSBSAMLIdPLoginFormPreparedEvent FOnLoginFormPrepared = new TSBSAMLIdPLoginFormPreparedEvent();
	protected TSBSAMLIdPLoginFormReceivedEvent FOnLoginFormReceived = new TSBSAMLIdPLoginFormReceivedEvent();
	protected TSBSAMLIdPServiceProviderInfoUpdateEvent FOnServiceProviderInfoUpdate = new TSBSAMLIdPServiceProviderInfoUpdateEvent();

	protected TSBSAMLIdPLogoutRequestReceivedEvent FOnLogoutRequestReceived = new TSBSAMLIdPLogoutRequestReceivedEvent();
	protected TSBSAMLIdPLogoutResponsePreparedEvent FOnLogoutResponsePrepared = new TSBSAMLIdPLogoutResponsePreparedEvent();

	protected String FSSO;
	protected boolean FSignResponse;
	protected boolean FSignAssertions;
	protected short FPreferredSingleSignOnResponseBinding;
	protected short FPreferredSingleLogoutResponseBinding;
	protected short FSSOBindings;
	/**
	 * Items are cast to TElSAMLServiceProviderInfo when read, so only that type may be added.
	 */
	protected ArrayList/* of TElSAMLServiceProviderInfo*/ FSPList;
	/**
	 * Items are cast to TElSAMLIdPSSOLink in isIdPSSOURLRequested, so only that type may be added.
	 * List order decides which index is reported.
	 */
	protected ArrayList/* of TElSAMLIdPSSOLink*/ FIdPSSOLinks; // Links for requesting particular endpoints

	protected TElStringList FSupportedAuthnContextClasses;
	protected String FSubjectConfirmationMethod;
	protected boolean FOwnLists;
	/**
	 * Bit flags: 0x0001 selects MS compatibility and 0x0002 selects GoogleNoLogout.
	 */
	protected int FCompatibilityOptions;

	public TSBSAMLChooseNameIDPolicyFormatEvent getOnChooseNameIDPolicyFormat() {
		// Each event getter returns a fresh object filled by fpcDeepCopy. Changing the returned
		// event leaves the provider's own field object untouched.
		TSBSAMLChooseNameIDPolicyFormatEvent event = new TSBSAMLChooseNameIDPolicyFormatEvent();
		FOnChooseNameIDPolicyFormat.fpcDeepCopy(event);
		return event;
	}
	public TSBCloseConnectionEvent getOnCloseConnection() {
		TSBCloseConnectionEvent event = new TSBCloseConnectionEvent();
		FOnCloseConnection.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLIdPLoginFormPreparedEvent getOnLoginFormPrepared() {
		TSBSAMLIdPLoginFormPreparedEvent event = new TSBSAMLIdPLoginFormPreparedEvent();
		FOnLoginFormPrepared.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLIdPLoginFormReceivedEvent getOnLoginFormReceived() {
		TSBSAMLIdPLoginFormReceivedEvent event = new TSBSAMLIdPLoginFormReceivedEvent();
		FOnLoginFormReceived.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLLogoutEvent getOnLogout() {
		TSBSAMLLogoutEvent event = new TSBSAMLLogoutEvent();
		FOnLogout.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLIdPLogoutCompletedEvent getOnLogoutCompleted() {
		TSBSAMLIdPLogoutCompletedEvent event = new TSBSAMLIdPLogoutCompletedEvent();
		FOnLogoutCompleted.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLIdPLogoutRequestReceivedEvent getOnLogoutRequestReceived() {
		TSBSAMLIdPLogoutRequestReceivedEvent event = new TSBSAMLIdPLogoutRequestReceivedEvent();
		FOnLogoutRequestReceived.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLIdPLogoutResponsePreparedEvent getOnLogoutResponsePrepared() {
		TSBSAMLIdPLogoutResponsePreparedEvent event = new TSBSAMLIdPLogoutResponsePreparedEvent();
		FOnLogoutResponsePrepared.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLMetadataPreparedEvent getOnMetadataPrepared() {
		TSBSAMLMetadataPreparedEvent event = new TSBSAMLMetadataPreparedEvent();
		FOnMetadataPrepared.fpcDeepCopy(event);
		return event;
	}
	public TSBOpenConnectionEvent getOnOpenConnection() {
		TSBOpenConnectionEvent event = new TSBOpenConnectionEvent();
		FOnOpenConnection.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLPageContentEvent getOnPageContent() {
		TSBSAMLPageContentEvent event = new TSBSAMLPageContentEvent();
		FOnPageContentEvent.fpcDeepCopy(event);
		return event;
	}
	public TSBReceiveEvent getOnReceive() {
		TSBReceiveEvent event = new TSBReceiveEvent();
		FOnReceive.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLRequestPreparedEvent getOnRequestPrepared() {
		TSBSAMLRequestPreparedEvent event = new TSBSAMLRequestPreparedEvent();
		FOnRequestPrepared.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLRequestReceivedEvent getOnRequestReceived() {
		TSBSAMLRequestReceivedEvent event = new TSBSAMLRequestReceivedEvent();
		FOnRequestReceived.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLResponsePreparedEvent getOnResponsePrepared() {
		TSBSAMLResponsePreparedEvent event = new TSBSAMLResponsePreparedEvent();
		FOnResponsePrepared.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLResponseReceivedEvent getOnResponseReceived() {
		TSBSAMLResponseReceivedEvent event = new TSBSAMLResponseReceivedEvent();
		FOnResponseReceived.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLResponseStatusCodeEvent getOnResponseStatusCode() {
		TSBSAMLResponseStatusCodeEvent event = new TSBSAMLResponseStatusCodeEvent();
		FOnResponseStatusCode.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLRetrieveSessionStateEvent getOnRetrieveSessionState() {
		TSBSAMLRetrieveSessionStateEvent event = new TSBSAMLRetrieveSessionStateEvent();
		FOnRetrieveSessionState.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLMessagePreparedEvent getOnSAMLMessagePrepared() {
		TSBSAMLMessagePreparedEvent event = new TSBSAMLMessagePreparedEvent();
		FOnSAMLMessagePrepared.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLMessageReceivedEvent getOnSAMLMessageReceived() {
		TSBSAMLMessageReceivedEvent event = new TSBSAMLMessageReceivedEvent();
		FOnSAMLMessageReceived.fpcDeepCopy(event);
		return event;
	}
	public TSBErrorEvent getOnSSLError() {
		TSBErrorEvent event = new TSBErrorEvent();
		FOnSSLError.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLSaveSessionStateEvent getOnSaveSessionState() {
		TSBSAMLSaveSessionStateEvent event = new TSBSAMLSaveSessionStateEvent();
		FOnSaveSessionState.fpcDeepCopy(event);
		return event;
	}
	public TSBSendEvent getOnSend() {
		TSBSendEvent event = new TSBSendEvent();
		FOnSend.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLIdPServiceProviderInfoUpdateEvent getOnServiceProviderInfoUpdate() {
		TSBSAMLIdPServiceProviderInfoUpdateEvent event = new TSBSAMLIdPServiceProviderInfoUpdateEvent();
		FOnServiceProviderInfoUpdate.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLSessionEvent getOnSessionChanged() {
		TSBSAMLSessionEvent event = new TSBSAMLSessionEvent();
		FOnSessionChanged.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLSessionEvent getOnSessionCreate() {
		TSBSAMLSessionEvent event = new TSBSAMLSessionEvent();
		FOnSessionCreate.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLSessionEvent getOnSessionDestroy() {
		TSBSAMLSessionEvent event = new TSBSAMLSessionEvent();
		FOnSessionDestroy.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLSessionInfoNeededEvent getOnSessionInfoNeeded() {
		TSBSAMLSessionInfoNeededEvent event = new TSBSAMLSessionInfoNeededEvent();
		FOnSessionInfoNeeded.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLVerifyCredentialsEvent getOnVerifyCredentials() {
		TSBSAMLVerifyCredentialsEvent event = new TSBSAMLVerifyCredentialsEvent();
		FOnVerifyCredentials.fpcDeepCopy(event);
		return event;
	}
	
	public boolean getOwnLists() {
		return FOwnLists;
	}
	public short getPreferredSingleLogoutResponseBinding() {
		return FPreferredSingleLogoutResponseBinding;
	}
	public short getPreferredSingleSignOnResponseBinding() {
		return FPreferredSingleSignOnResponseBinding;
	}
	public final String getRequestedResourceURL() {
		String sURL;
		// FCurrentRequest must be set before this is called, or getURL throws a
		// NullPointerException. The URL is decoded before the prefix test, so an encoded form of
		// FURL still matches.
		sURL = SBEncoding.urlDecode(FCurrentRequest.getURL(), false);
		// Only a URL that begins with FURL is shortened. Any other URL is returned whole, decoded.
		if (SBStrUtils.stringStartsWith(sURL, FURL))
			sURL = SBStrUtils.stringSubstring(sURL, (FURL == null ? 0 : FURL.length()) + 1);
		{
			// The shared dumper is read into a local once, so the null check and the write use the
			// same instance. Nothing is logged when it is absent or its level ordinal is zero.
			TElDumper dumper1 = SBDumper.Dumper;
			if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0)
				dumper1.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIdP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "GetRequestedResourceURL", "Result: " + sURL);
		}
		return sURL;
	}
	
	public final String getServerURL() {
		String s;
		// In MS-compatible mode FURL is returned as it stands. Otherwise FMetadataURL is combined
		// with FURL.
		if (!isMSCompatible()) s = SBXMLSAMLCommon.composeEndpointURL(FURL, FMetadataURL); else s = FURL;
		{
			TElDumper dumper1 = SBDumper.Dumper;
			if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0)
				dumper1.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "GetServerURL", "Result: " + s);
		}
		return s;
	}
	public final TElSAMLServiceProviderInfo getServiceProvider(int i) {
		// An index outside 0..count-1 gives null instead of throwing, so callers must check the
		// result.
		if (i < 0 || FSPList.getCount() <= i) return null;
		return (TElSAMLServiceProviderInfo)FSPList.getItem(i);
	}
	public final int getServiceProviderCount() {
		return FSPList.getCount();
	}
	public final TElSAMLServiceProviderInfo getServiceProviders(int i) {
		// Same as getServiceProvider, including the null for an out-of-range index.
		return getServiceProvider(i);
	}
	public boolean getSignAssertions() {
		return FSignAssertions;
	}
	public boolean getSignResponse() {
		return FSignResponse;
	}
	public String getSingleSignOnService() {
		return FSSO;
	}
	public short getSingleSignOnServiceBindings() {
		return FSSOBindings;
	}
	public final byte[] getSourceID() {
		byte[] result;
		// A null source ID and an empty one are handled the same way: both make the ID derived
		// rather than returned.
		if (FSourceID == null || FSourceID.length == 0) {
			// Derived from a hash of the endpoint URL when no explicit source ID is set
			byte[] h = SBStrUtils.strToUTF8(SBXMLSAMLCommon.composeEndpointURL(FURL, FMetadataURL));
			// The derived ID depends only on FURL and FMetadataURL, so it stays the same until one
			// of them changes.
			result = TElHashFunction.hash(TElHashFunction.class, 28929, h, 0, h != null ? h.length : 0);
			byte[][] hRef = new byte[][] { h };
			// The temporary UTF-8 buffer is released once it has been hashed. Only the hash leaves
			// this method.
			SBUtils.releaseArray(hRef);
		} else {
			// The stored array itself is returned, not a copy. Changing it from outside changes
			// this provider's source ID.
			result = FSourceID;
		}
		return result;
	}
	public String getSubjectConfirmationMethod() {
		return FSubjectConfirmationMethod;
	}
	public TElStringList getSupportedAuthnContextClasses() {
		return FSupportedAuthnContextClasses;
	}
	public boolean getWantAuthnRequestsSigned() {
		return FWantAuthnRequestsSigned;
	}
	
	/**
	 *
	 * @return notifies if the AuthnContextClass is of passive type
	 */
	public final boolean isAuthnContextClassRefPassive(String authnContextClassRef) {
		// Only these two exact class URIs count as passive. Any other value, including an unknown
		// one, gives false.
		boolean result = SBStrUtils.stringEquals(authnContextClassRef, "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol") 
			|| SBStrUtils.stringEquals(authnContextClassRef, "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient");
		return result;
	}

	/**
	 * Checks if GoogleNoLogout compatibility mode is set
	 */
	public final boolean isGoogleNoLogout() {
		// Bit 0x0002 is tested on its own, independent of the MS bit. For example, options = 3
		// makes both this and isMSCompatible true.
		boolean result = (FCompatibilityOptions & 0x0002) == 0x0002;
		return result;
	}

	/**
	 * Checks if the requested url is listed in the set of endpoints 
	 * @param url the url in question
	 * @return the index of the matching endpoint link, or -1 if none matches
	 */
	public final int isIdPSSOURLRequested(String url) {		
		{
			// The incoming URL is logged before the search, so lookups that fail are traced too.
			TElDumper dumper1 = SBDumper.Dumper;
			if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0)
				dumper1.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "IsIdPSSOURLRequested", "URL: " + url);
		}
		int result = -1;
		int i, tmp1;
		// With no links tmp1 is -1, the loop is skipped and -1 is returned.
		tmp1 = FIdPSSOLinks.getCount() - 1;
		if (tmp1 >= 0)
			for (i = 0; i <= tmp1; i++) {  
				// Matching is an exact string comparison with no decoding or normalization. If a
				// URL appears more than once, the earliest index wins.
				if (SBStrUtils.stringEquals(url, ((TElSAMLIdPSSOLink)(FIdPSSOLinks.getItem(i))).getURL())) {
					result = i;
					// The result is logged only on a match. A miss returns -1 without a result
					// entry.
					TElDumper dumper2 = SBDumper.Dumper;
					if (dumper2 != null && dumper2.getLevel().fpcOrdinal() != 0)
						dumper2.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "IsIdPSSOURLRequested", "Result: " + SBStrUtils.intToStr(result));
					return result;
				}  
			}
		return result;
	}

	public final boolean isMSCompatible() {
		// Bit 0x0001 of the compatibility options. It also changes what getServerURL returns.
		boolean result = (FCompatibilityOptions & 0x0001) == 0x0001;
		return result;
	}

}
