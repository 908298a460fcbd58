package obnorix.SAML.SP;

import obnorix.Base.ArrayList;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLEndpoint;
import obnorix.SAML.TElSAMLMetadata;
import obnorix.SAML.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAML.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAML.TSBSAMLBeforeHTTPSServerUseEvent;
import obnorix.SAML.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAML.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAML.TSBSAMLChooseMetadataDescriptorEvent;
import obnorix.SAML.TSBSAMLLogoutEvent;
import obnorix.SAML.TSBSAMLMetadataPreparedEvent;
import obnorix.SAML.TSBSAMLRequestPreparedEvent;
import obnorix.SAML.TSBSAMLRequestReceivedEvent;
import obnorix.SAML.TSBSAMLResponderErrorEvent;
import obnorix.SAML.TSBSAMLResponsePreparedEvent;

/*
 * The class representing a SAML service provider.
 */
public class TElSAMLServiceProvider extends TElSAMLBaseProvider
{
	
	
	protected TElSAMLCustomOneTimeUseCache FAssertionsOneTimeUseCache;

	protected TElCustomCertStorage FCertStorage;

	protected TElHTTPServerRequestParams FCurrentRequest;

	protected TElHTTPServerResponseParams FCurrentResponse;

	protected TElSAMLSPSession FCurrentSession;

	protected TElX509Certificate FIDPEncryptionCertificate;
	protected String FIDPEntityID;
	protected TElX509Certificate FIDPMetaSigningCertificate;
	protected TElX509Certificate FIDPSigningCertificate;
	protected TElPublicKeyMaterial FIDPSigningKey;

	protected String FIssuer;

	protected TElSAMLMetadata FMetadata;

	protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();    
	protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
	protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();

	protected TSBSAMLBeforeHTTPSServerUseEvent FOnBeforeHTTPSServerUse = new TSBSAMLBeforeHTTPSServerUseEvent();
	protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
	protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();
	protected TSBSAMLResponsePreparedEvent FOnResponsePrepared = new TSBSAMLResponsePreparedEvent();
	protected TSBSAMLRequestReceivedEvent FOnRequestReceived = new TSBSAMLRequestReceivedEvent();
	protected TSBSAMLLogoutEvent FOnLogout = new TSBSAMLLogoutEvent();

	protected TSBSAMLChangeSPSessionStageEvent FOnChangeSessionStage = new TSBSAMLChangeSPSessionStageEvent();
	protected TSBSAMLMetadataPreparedEvent FOnMetadataPrepared = new TSBSAMLMetadataPreparedEvent();
	protected TSBSAMLChooseMetadataDescriptorEvent FOnChooseMetadataIDPDescriptor = new TSBSAMLChooseMetadataDescriptorEvent();
	protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
	protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();
	protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
	protected TSBSAMLChooseNameIDPolicyEvent FOnChooseNameIDPolicy = new TSBSAMLChooseNameIDPolicyEvent();
	protected TSBSAMLResponderErrorEvent FOnResponderError = new TSBSAMLResponderErrorEvent();

	protected TSBSAMLSPAssertionReceivedEvent FOnAssertionReceived = new TSBSAMLSPAssertionReceivedEvent();
	protected TSBSAMLSPAuthnRequestPreparedEvent FOnAuthnRequestPrepared = new TSBSAMLSPAuthnRequestPreparedEvent();
	protected TSBSAMLSPLogoutRequestPreparedEvent FOnLogoutRequestPrepared = new TSBSAMLSPLogoutRequestPreparedEvent();
	protected TSBSAMLSPLogoutResponseReceivedEvent FOnLogoutResponseReceived = new TSBSAMLSPLogoutResponseReceivedEvent();
	protected TSBSAMLSPLogoutCompletedEvent FOnLogoutCompleted = new TSBSAMLSPLogoutCompletedEvent();
    
	protected TElHTTPSServer FHTTPSServer;
	protected ArrayList FIDPSingleSignOnServices;
	protected ArrayList FIDPSingleLogoutServices;
	protected ArrayList FIDPArtifactResolutionServices;
	protected ArrayList FIDPAttributeQueryServices;
	protected String FLogoutPage;
	protected byte[] FIDPSourceID;
	protected boolean FAutoIDPSourceID;
	protected TElStringList FIDPNameIDFormats;
	protected int FIDPNameIDFormatIndex;
	protected String FIDPPreferredNameIDFormat;
	protected boolean FIDPAllowCreateIdentifier;

	    
	protected boolean FCacheMetadata;
    
    
	public TElSAMLCustomOneTimeUseCache getAssertionsOneTimeUseCache() {
		return FAssertionsOneTimeUseCache;
	}

	public boolean getAutoIDPSourceID() {
		return FAutoIDPSourceID;
	}

	public boolean getCacheMetadata() {
		return FCacheMetadata;
	}

	public TElCustomCertStorage getCertStorage() {
		return FCertStorage;
	}
	public TElHTTPSServer getControl() {
		// Returns the HTTPS server held in FHTTPSServer.
		return FHTTPSServer;
	}

	public TElHTTPServerRequestParams getCurrentRequest() {
		return FCurrentRequest;
	}

	public TElHTTPServerResponseParams getCurrentResponse() {
		return FCurrentResponse;
	}

	// The current service provider session
	public TElSAMLSPSession getCurrentSession() {
		// Returns the field as held, so the value may be null.
		return FCurrentSession;
	}

	// Returns the IDP attribute query service with a given binding
	public final TElSAMLEndpoint getIDPAQS(short binding) {
		// The count check guards the do-while, which would otherwise read item 0 of an empty list.
		// Endpoints are scanned in list order and the first one with the exact binding is
		// returned; with no match, or an empty list, the result is null.
		if ((FIDPAttributeQueryServices.getCount() - 1) >= 0) {
			int i = -1;
			do {
				i++;
				if (((TElSAMLEndpoint) (FIDPAttributeQueryServices.getItem(i))).getBinding() == binding) {
					return (TElSAMLEndpoint) (FIDPAttributeQueryServices.getItem(i));
				}

			} while (!((FIDPAttributeQueryServices.getCount() - 1) <= i));
		}
		return null;
	}

	// Returns the IDP artifact resolution service with a given binding
	public final TElSAMLEndpoint getIDPARS(short binding) {
		// Same scan as getIDPAQS over the artifact resolution list: the first endpoint with the
		// exact binding is returned, and null is returned for no match or an empty list.
		if ((FIDPArtifactResolutionServices.getCount() - 1) >= 0) {
			int i = -1;
			do {
				i++;
				if (((TElSAMLEndpoint) (FIDPArtifactResolutionServices.getItem(i))).getBinding() == binding) {
					return (TElSAMLEndpoint) (FIDPArtifactResolutionServices.getItem(i));
				}

			} while (!((FIDPArtifactResolutionServices.getCount() - 1) <= i));
		}
		return null;
	}

	public boolean getIDPAllowCreateIdentifier() {
		return FIDPAllowCreateIdentifier;
	}

	public final TElSAMLEndpoint getIDPArtifactResolutionService(int index) {
		// An out-of-range or negative index gives null instead of an exception, so callers must
		// check the result.
		return (index < 0 || FIDPArtifactResolutionServices.getCount() <= index) ? null :
					(TElSAMLEndpoint) (FIDPArtifactResolutionServices.getItem(index));
	}

	public final int getIDPArtifactResolutionServiceCount() {
		return FIDPArtifactResolutionServices.getCount();
	}

	public final TElSAMLEndpoint getIDPArtifactResolutionServices(int index) {
		// Same lookup as getIDPArtifactResolutionService, with the same null on a bad index.
		return getIDPArtifactResolutionService(index);
	}

	public final TElSAMLEndpoint getIDPAttributeQueryService(int index) {
		// An index outside 0..count-1 gives null rather than an exception.
		return (index < 0 || FIDPAttributeQueryServices.getCount() <= index) ? null :
					(TElSAMLEndpoint) (FIDPAttributeQueryServices.getItem(index));
	}

	public final int getIDPAttributeQueryServiceCount() {
		return FIDPAttributeQueryServices.getCount();
	}

	public final TElSAMLEndpoint getIDPAttributeQueryServices(int index) {
		// Same lookup as getIDPAttributeQueryService, with the same null on a bad index.
		return getIDPAttributeQueryService(index);
	}

	public TElX509Certificate getIDPEncryptionCertificate() {
		return FIDPEncryptionCertificate;
	}

	// The entity ID of the IDP
	public String getIDPEntityID() {
		return FIDPEntityID;
	}

	public TElX509Certificate getIDPMetaSigningCertificate() {
		return FIDPMetaSigningCertificate;
	}

	public int getIDPNameIDFormatIndex() {
		return FIDPNameIDFormatIndex;
	}

	public TElStringList getIDPNameIDFormats() {
		return FIDPNameIDFormats;
	}

	public String getIDPPreferredNameIDFormat() {
		return FIDPPreferredNameIDFormat;
	}

	// Returns the IDP single logout service with a given index; for an invalid index,
	// the highest-priority service, or the first one with the given binding when no priority is set
	public final TElSAMLEndpoint getIDPSLO(int index, short binding) {
		TElSAMLEndpoint result, slo;
		// A valid index wins outright and the binding argument is then ignored; any out-of-range
		// index, including a negative one, switches to selection across the whole list, which
		// yields null only when the list is empty.
		if (index < 0 || FIDPSingleLogoutServices.getCount() <= index) {
			int i;
			int maxPriority = -1;
			TElSAMLEndpoint tempSlo = null;
			result = null;
			slo = null;

			if ((FIDPSingleLogoutServices.getCount() - 1) >= 0) {
				i = -1;
				do {
					i++;
					// Binding value 1 never counts as a match here. Only the first matching
					// endpoint in list order is kept, as a fallback.
					if (binding != 1 && result == null && ((TElSAMLEndpoint) (FIDPSingleLogoutServices.getItem(i))).getBinding() == binding) {
						result = (TElSAMLEndpoint) (FIDPSingleLogoutServices.getItem(i));
					}

					// The tempSlo == null test makes the first endpoint the starting candidate
					// whatever its priority. After that a later endpoint replaces it only with a
					// strictly higher priority, so among equal priorities the earliest one is
					// kept.
					if (((TElSAMLEndpoint) (FIDPSingleLogoutServices.getItem(i))).getPriority() > maxPriority || tempSlo == null) {
						maxPriority = ((TElSAMLEndpoint) (FIDPSingleLogoutServices.getItem(i))).getPriority();
						tempSlo = (TElSAMLEndpoint) (FIDPSingleLogoutServices.getItem(i));
					}

				} while (!((FIDPSingleLogoutServices.getCount() - 1) <= i));
				slo = tempSlo;
			}

			// maxPriority stays -1 only when the highest priority found is -1. For priorities [-1,
			// -1] with the binding matching the second entry, the second entry is returned; for
			// priorities [0, -1] the first entry is returned even though only the second matches
			// the binding.
			if ((maxPriority == -1 || slo == null) && result != null) {
				slo = result;
			}
		} else {
			// getItem is reached only after the range check above, so it gets an index in
			// 0..count-1.
			slo = (TElSAMLEndpoint) (FIDPSingleLogoutServices.getItem(index));
		}
		return slo;
	}

	// Returns the IDP single sign-on service with a given index; for an invalid index,
	// the highest-priority service, or the first one with the given binding when no priority is set
	public final TElSAMLEndpoint getIDPSSO(int index, short binding) {
		TElSAMLEndpoint sso, result;
		// Same selection rules as getIDPSLO, applied to the single sign-on list: a valid index
		// returns that entry and ignores the binding, and an empty list returns null.
		if (index < 0 || FIDPSingleSignOnServices.getCount() <= index) {
			int i;
			int maxPriority = -1;
			TElSAMLEndpoint tempSSO = null;
			result = null;
			sso = null;

			if ((FIDPSingleSignOnServices.getCount() - 1) >= 0) {
				i = -1;
				do {
					i++;
					// Binding value 1 is never matched; only the earliest endpoint with the
					// requested binding is kept.
					if (binding != 1 && result == null && ((TElSAMLEndpoint) (FIDPSingleSignOnServices.getItem(i))).getBinding() == binding) {
						result = (TElSAMLEndpoint) (FIDPSingleSignOnServices.getItem(i));
					}

					// Strict comparison keeps the earliest endpoint among equal priorities; the
					// null test seeds the candidate with the first entry.
					if (((TElSAMLEndpoint) (FIDPSingleSignOnServices.getItem(i))).getPriority() > maxPriority || tempSSO == null) {
						maxPriority = ((TElSAMLEndpoint) (FIDPSingleSignOnServices.getItem(i))).getPriority();
						tempSSO = (TElSAMLEndpoint) (FIDPSingleSignOnServices.getItem(i));
					}

				} while (!((FIDPSingleSignOnServices.getCount() - 1) <= i));
				sso = tempSSO;
			}

			// The binding match replaces the priority choice only when the top priority is -1;
			// with any higher priority present, the binding is not considered.
			if ((maxPriority == -1 || sso == null) && result != null) {
				sso = result;
			}
		} else {
			sso = (TElSAMLEndpoint) (FIDPSingleSignOnServices.getItem(index));
		}

		return sso;
	}

	public TElX509Certificate getIDPSigningCertificate() {
		return FIDPSigningCertificate;
	}

	public TElPublicKeyMaterial getIDPSigningKey() {
		return FIDPSigningKey;
	}

	// Returns the IDP single logout service with a given index
	public final TElSAMLEndpoint getIDPSingleLogoutService(int index) {
		// An index outside 0..count-1 gives null; unlike getIDPSLO there is no fallback to a
		// priority or binding choice.
		return (index < 0 ||FIDPSingleLogoutServices.getCount() <= index) ? null :
		(TElSAMLEndpoint)(FIDPSingleLogoutServices.getItem(index));
	}

	public final int getIDPSingleLogoutServiceCount() {
		return FIDPSingleLogoutServices.getCount();
	}

	public final TElSAMLEndpoint getIDPSingleLogoutServices(int index) {
		// Same lookup as getIDPSingleLogoutService, with the same null on a bad index.
		return getIDPSingleLogoutService(index);
	}

	// returns the IDP single sign-on service with a given index
	public final TElSAMLEndpoint getIDPSingleSignOnService(int index) {
		// An index outside 0..count-1 gives null; unlike getIDPSSO there is no fallback to a
		// priority or binding choice.
		return (index < 0 ||FIDPSingleSignOnServices.getCount() <= index) ? null :
		(TElSAMLEndpoint)(FIDPSingleSignOnServices.getItem(index));
	}

	public final int getIDPSingleSignOnServiceCount() {
		return FIDPSingleSignOnServices.getCount();
	}

	public final TElSAMLEndpoint getIDPSingleSignOnServices(int index) {
		// Same lookup as getIDPSingleSignOnService, with the same null on a bad index.
		return getIDPSingleSignOnService(index);
	}

	public byte[] getIDPSourceID() {
		return FIDPSourceID;
	}

	public String getIssuer() {
		return FIssuer;
	}

	public String getLogoutPage() {
		return FLogoutPage;
	}

	public TElSAMLMetadata getMetadata() {
		return FMetadata;
	}

	public TSBSAMLSPAssertionReceivedEvent getOnAssertionReceived() {
		// Each call builds a new event object and fills it from the stored handler, so the field
		// itself is never handed out. Every event getter below follows the same pattern.
		TSBSAMLSPAssertionReceivedEvent result = new TSBSAMLSPAssertionReceivedEvent();
		FOnAssertionReceived.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLSPAuthnRequestPreparedEvent getOnAuthnRequestPrepared() {
		TSBSAMLSPAuthnRequestPreparedEvent result = new TSBSAMLSPAuthnRequestPreparedEvent();
		FOnAuthnRequestPrepared.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLBeforeBindingUseEvent getOnBeforeBindingUse() {
		TSBSAMLBeforeBindingUseEvent result = new TSBSAMLBeforeBindingUseEvent();
		FOnBeforeBindingUse.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLBeforeHTTPSClientUseEvent getOnBeforeHTTPSClientUse() {
		TSBSAMLBeforeHTTPSClientUseEvent result = new TSBSAMLBeforeHTTPSClientUseEvent();
		FOnBeforeHTTPSClientUse.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLBeforeHTTPSServerUseEvent getOnBeforeHTTPSServerUse() {
		TSBSAMLBeforeHTTPSServerUseEvent result = new TSBSAMLBeforeHTTPSServerUseEvent();
		FOnBeforeHTTPSServerUse.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLBindingXMLPreparedEvent getOnBindingXMLPrepared() {
		TSBSAMLBindingXMLPreparedEvent result = new TSBSAMLBindingXMLPreparedEvent();
		FOnBindingXMLPrepared.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLBindingXMLReceivedEvent getOnBindingXMLReceived() {
		TSBSAMLBindingXMLReceivedEvent result = new TSBSAMLBindingXMLReceivedEvent();
		FOnBindingXMLReceived.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLChangeSPSessionStageEvent getOnChangeSessionStage() {
		TSBSAMLChangeSPSessionStageEvent result = new TSBSAMLChangeSPSessionStageEvent();
		FOnChangeSessionStage.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLChooseMetadataDescriptorEvent getOnChooseMetadataIDPDescriptor() {
		TSBSAMLChooseMetadataDescriptorEvent result = new TSBSAMLChooseMetadataDescriptorEvent();
		FOnChooseMetadataIDPDescriptor.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLChooseNameIDPolicyEvent getOnChooseNameIDPolicy() {
		TSBSAMLChooseNameIDPolicyEvent result = new TSBSAMLChooseNameIDPolicyEvent();
		FOnChooseNameIDPolicy.fpcDeepCopy(result);
		return result;
	}

	public TSBCloseConnectionEvent getOnCloseConnection() {
		TSBCloseConnectionEvent result = new TSBCloseConnectionEvent();
		FOnCloseConnection.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLLogoutEvent getOnLogout() {
		TSBSAMLLogoutEvent result = new TSBSAMLLogoutEvent();
		FOnLogout.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLSPLogoutCompletedEvent getOnLogoutCompleted() {
		TSBSAMLSPLogoutCompletedEvent result = new TSBSAMLSPLogoutCompletedEvent();
		FOnLogoutCompleted.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLSPLogoutRequestPreparedEvent getOnLogoutRequestPrepared() {
		TSBSAMLSPLogoutRequestPreparedEvent result = new TSBSAMLSPLogoutRequestPreparedEvent();
		FOnLogoutRequestPrepared.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLSPLogoutResponseReceivedEvent getOnLogoutResponseReceived() {
		TSBSAMLSPLogoutResponseReceivedEvent result = new TSBSAMLSPLogoutResponseReceivedEvent();
		FOnLogoutResponseReceived.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLMetadataPreparedEvent getOnMetadataPrepared() {
		TSBSAMLMetadataPreparedEvent result = new TSBSAMLMetadataPreparedEvent();
		FOnMetadataPrepared.fpcDeepCopy(result);
		return result;
	}

	public TSBOpenConnectionEvent getOnOpenConnection() {
		TSBOpenConnectionEvent result = new TSBOpenConnectionEvent();
		FOnOpenConnection.fpcDeepCopy(result);
		return result;
	}

	public TSBReceiveEvent getOnReceive() {
		TSBReceiveEvent result = new TSBReceiveEvent();
		FOnReceive.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLRequestPreparedEvent getOnRequestPrepared() {
		TSBSAMLRequestPreparedEvent result = new TSBSAMLRequestPreparedEvent();
		FOnRequestPrepared.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLRequestReceivedEvent getOnRequestReceived() {
		TSBSAMLRequestReceivedEvent result = new TSBSAMLRequestReceivedEvent();
		FOnRequestReceived.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLResponderErrorEvent getOnResponderError() {
		TSBSAMLResponderErrorEvent result = new TSBSAMLResponderErrorEvent();
		FOnResponderError.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLResponsePreparedEvent getOnResponsePrepared() {
		TSBSAMLResponsePreparedEvent result = new TSBSAMLResponsePreparedEvent();
		FOnResponsePrepared.fpcDeepCopy(result);
		return result;
	}

	}
