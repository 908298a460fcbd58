package obnorix.SAMLSP;

import runtime.StrHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.SAMLCommon.SBXMLSAMLCommon;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElSAMLArtifactResolutionServiceElement;
import obnorix.SAMLCommon.TElSAMLArtifactResolveElement;
import obnorix.SAMLCommon.TElSAMLAttributeAuthorityDescriptorElement;
import obnorix.SAMLCommon.TElSAMLAttributeServiceElement;
import obnorix.SAMLCommon.TElSAMLBinding;
import obnorix.SAMLCommon.TElSAMLEndpoint;
import obnorix.SAMLCommon.TElSAMLEntitiesDescriptorElement;
import obnorix.SAMLCommon.TElSAMLEntityDescriptorElement;
import obnorix.SAMLCommon.TElSAMLIDPSSODescriptorElement;
import obnorix.SAMLCommon.TElSAMLIssuerElement;
import obnorix.SAMLCommon.TElSAMLKeyDescriptorElement;
import obnorix.SAMLCommon.TElSAMLMetadata;
import obnorix.SAMLCommon.TElSAMLNameIDPolicyElement;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TElSAMLSingleLogoutServiceElement;
import obnorix.SAMLCommon.TElSAMLSingleSignOnServiceElement;
import obnorix.SAMLCommon.TSBSAMLChooseMetadataDescriptorEvent;

public class TElSAMLServiceProvider extends TElTransportControlBase {
	
	protected TElCustomCertStorage FCertStorage;
	protected TElSAMLSPSession FCurrentSession;
	protected TElSAMLMetadata FMetadata;
	protected TElX509Certificate FSigningCertificate;
	protected TSBSAMLChangeSPSessionStageEvent FOnChangeSessionStage = new TSBSAMLChangeSPSessionStageEvent();
	protected TSBSAMLChooseMetadataDescriptorEvent FOnChooseMetadataIDPDescriptor = new TSBSAMLChooseMetadataDescriptorEvent();
	protected TSBSAMLChooseNameIDPolicyEvent FOnChooseNameIDPolicy = new TSBSAMLChooseNameIDPolicyEvent();
	protected TElHTTPSServer FHTTPSServer;
	protected String FIDPEntityID;
	protected ArrayList FIDPSingleSignOnServices;
	protected ArrayList FIDPSingleLogoutServices;
	protected ArrayList FIDPArtifactResolutionServices;
	protected ArrayList FIDPAttributeQueryServices;
	protected String FMetadataURL;
	protected byte[] FIDPSourceID;
	protected boolean FAutoIDPSourceID;
	protected String FURL;
	protected TElStringList FIDPNameIDFormats;
	protected int FIDPNameIDFormatIndex;
	protected String FIDPPreferredNameIDFormat;
	protected boolean FSignArtifactResolveRequests;
	
	/**
	 * Adds a new IDP Artifact Resolution Service to the list.
	 */
	public final int addIDPArtifactResolutionService(TElSAMLEndpoint service) {
		return FIDPArtifactResolutionServices.add_2(service);
	}
	
	/**
	 * Adds a new IDP Attribute Query Service to the list.
	 */
	public final int addIDPAttributeQueryService(TElSAMLEndpoint service) {
		return FIDPAttributeQueryServices.add_2(service);
	}
	
	/**
	 * Adds a new IDP Single Logout Service to the list.
	 */
	public final int addIDPSingleLogoutService(TElSAMLEndpoint service) {
		return FIDPSingleLogoutServices.add_2(service);
	}
	
	/**
	 * Adds a new IDP Single Sign-On Service to the list.
	 */
	public final int addIDPSingleSignOnService(TElSAMLEndpoint service) {
		return FIDPSingleSignOnServices.add_2(service);
	}
	
	/**
	 * Calculates the IDP SourceID from the IDP entity ID when automatic calculation is on and no SourceID is set.
	 */
	public final void calculateIDPSourceID() {
		// The SourceID is derived only when automatic mode is on and none is stored yet, so an
		// explicitly set SourceID is kept. After the entity ID changes, clear the SourceID first
		// or the old value stays.
		if ((FAutoIDPSourceID) && ((FIDPSourceID == null ? 0 : FIDPSourceID.length) == 0)) {
			FIDPSourceID = SBXMLSAMLCommon.calculateSourceID(FIDPEntityID);
		}
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CalculateIDPSourceID", "FIDPSourceID:");
				// A null SourceID is logged as zero bytes rather than failing.
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CalculateIDPSourceID", FIDPSourceID, 0, (FIDPSourceID == null ? 0 : FIDPSourceID.length));
			}
		}
	}
	
	/**
	 * Changes the stage of the current session.
	 */
	public final void changeSessionStage(TSBSAMLSPStage stage) {
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				String[] ss = new String[1];
				StrHelper.clearItem(ss, 0);
				ss[0] = "";
				StrHelper.concat(ss, "Stage: ", SBStrUtils.intToStr(stage.fpcOrdinal()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChangeSessionStage", ss[0]);
			}
		}
		// The stage is stored on the session before the event fires, so the handler already sees
		// the new stage on the session. FCurrentSession must be set before calling.
		FCurrentSession.setStage(stage);
		if (FOnChangeSessionStage.method.target != null) {
			FOnChangeSessionStage.invoke(this, FCurrentSession, stage);
		}
	}
	
	/**
	 * Chooses one of the supported NameID formats.
	 */
	public final void chooseNameIDFormat(TElSAMLNameIDPolicyElement nameIDPolicy) {
		String format;
		
		// A negative index, such as when the preferred format was not in the IDP list, falls back
		// to the transient format instead of indexing the list.
		if (FIDPNameIDFormats.getCount() > 0 && FIDPNameIDFormatIndex >= 0) {
			format = FIDPNameIDFormats.getString(FIDPNameIDFormatIndex);
		}
		else {
			format = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
		}
		nameIDPolicy.setFormat(format);
		// The handler runs after the default format is applied, so it can override it. The log
		// below therefore shows the values the handler left.
		if (FOnChooseNameIDPolicy.method.target != null) {
			FOnChooseNameIDPolicy.invoke(this, FCurrentSession, nameIDPolicy);
		}
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				String[] ss = new String[1];
				StrHelper.clearItem(ss, 0);
				ss[0] = "";
				StrHelper.concat(ss, "NameIDPolicy Format: ", nameIDPolicy.getFormat());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChooseNameIDFormat", ss[0]);
				String[] ss1 = new String[1];
				StrHelper.clearItem(ss1, 0);
				ss1[0] = "";
				StrHelper.concat(ss1, "NameIDPolicy SPNameQualifier: ", nameIDPolicy.getSPNameQualifier());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChooseNameIDFormat", ss1[0]);
				String[] ss2 = new String[1];
				StrHelper.clearItem(ss2, 0);
				ss2[0] = "";
				StrHelper.concat(ss2, "NameIDPolicy AllowCreate: ", SBUtils.sbBoolToStr(nameIDPolicy.getAllowCreate()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChooseNameIDFormat", ss2[0]);
				String[] ss3 = new String[1];
				StrHelper.clearItem(ss3, 0);
				ss3[0] = "";
				StrHelper.concat(ss3, "NameIDPolicy UseAllowCreate: ", SBUtils.sbBoolToStr(nameIDPolicy.getUseAllowCreate()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChooseNameIDFormat", ss3[0]);
			}
		}
	}
	
	@Override
	public void close(boolean aForce) {
		// Closing is delegated entirely to the HTTPS server.
		FHTTPSServer.close(aForce);
	}
	
	/**
	 * Extracts service settings from metadata.
	 */
	public final void configureFromMetadata() {
		$SBSAMLServiceProvider$$_fpc_nestedvars$170 nestedVars = new $SBSAMLServiceProvider$$_fpc_nestedvars$170();
		nestedVars.$self = this;
		TElSAMLEntityDescriptorElement srcEntityDescriptor;
		
		// A lone EntityDescriptor root is used directly. An EntitiesDescriptor root needs the
		// choose handler, and any other root counts as incomplete metadata.
		if (!(nestedVars.$self.FMetadata.getRootElement() instanceof TElSAMLEntityDescriptorElement)) {
			if (nestedVars.$self.FMetadata.getRootElement() instanceof TElSAMLEntitiesDescriptorElement) {
				if (nestedVars.$self.FOnChooseMetadataIDPDescriptor.method.target != null) {
					TElSAMLEntityDescriptorElement[] chosenDescriptor;
					chosenDescriptor = new TElSAMLEntityDescriptorElement[1];
					$configureFromMetadata$708$chooseDescriptor(nestedVars, nestedVars.$self, (TElSAMLEntitiesDescriptorElement)nestedVars.$self.FMetadata.getRootElement(), chosenDescriptor);
					srcEntityDescriptor = chosenDescriptor[0];
					// A handler that picks nothing fails the same way as having no handler.
					if (srcEntityDescriptor == null) {
						throw new EElSAMLSPError("Multiple descriptors are stored in metadata file. Please assign OnChooseMetadataIDPDescriptor event handler to choose the one to use.");
					}
				}
				else {
					throw new EElSAMLSPError("Multiple descriptors are stored in metadata file. Please assign OnChooseMetadataIDPDescriptor event handler to choose the one to use.");
				}
			}
			else {
				throw new EElSAMLSPError("Metadata is incomplete");
			}
		}
		else {
			srcEntityDescriptor = (TElSAMLEntityDescriptorElement)nestedVars.$self.FMetadata.getRootElement();
		}
		
		String entityID = srcEntityDescriptor.getEntityID();
		nestedVars.$self.FIDPEntityID = entityID;
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				String[] ss = new String[1];
				StrHelper.clearItem(ss, 0);
				ss[0] = "";
				StrHelper.concat(ss, "EntityDescriptor EntityID: ", srcEntityDescriptor.getEntityID());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ConfigureFromMetadata", ss[0]);
			}
		}
		int d = -1;
		int idpDescr = -1;
		// If several descriptors of one kind are present, the loop keeps the last one of each
		// kind.
		for(int i = 0; i <= srcEntityDescriptor.getDescriptors().getCount()-1; i++) {
			if (srcEntityDescriptor.getDescriptors().getItem(i) instanceof TElSAMLIDPSSODescriptorElement) {
				idpDescr = i;
			}
			else {
				if (srcEntityDescriptor.getDescriptors().getItem(i) instanceof TElSAMLAttributeAuthorityDescriptorElement) {
					d = i;
				}
			}
		}
		// An IDP SSO descriptor is required. An attribute authority descriptor is optional.
		if (idpDescr == -1) {
			throw new EElSAMLSPError("Metadata is incomplete");
		}
		
		TElSAMLKeyDescriptorElement kd;
		TElSAMLIDPSSODescriptorElement descr = (TElSAMLIDPSSODescriptorElement)srcEntityDescriptor.getDescriptors().getItem(idpDescr);
		// An empty ValidUntil means the metadata never expires. Otherwise, metadata past that time
		// is rejected before any settings are changed.
		if ((!SBUtils.dateTimeEquals(descr.getValidUntil(), SBUtils.emptyDateTime())) && (SBUtils.dateTimeAfter(SBXMLSAMLCore.currentDateTime(), descr.getValidUntil()))) {
			throw new EElSAMLSPError("Matadata expired");
		}
		// Each key descriptor replaces the certificates set by earlier ones, so the last
		// descriptor for each use wins. Only the first certificate in each KeyInfo is used.
		for(int i = 0; i <= descr.getKeyDescriptors().getCount()-1; i++) {
			kd = (TElSAMLKeyDescriptorElement)descr.getKeyDescriptors().getItem(i);
			TElMemoryCertStorage certStorage = new TElMemoryCertStorage();
			try {
				kd.getKeyInfo().extractAllCertificates(certStorage);
				// A KeyInfo with no certificate is rejected rather than skipped.
				if (certStorage.getCount() == 0) {
					throw new EElSAMLSPError("Metadata: wrong KeyDescriptor element");
				}
				switch (kd.getUse().fpcOrdinal()) {
					case 1:
						setIDPEncryptionCertificate(certStorage.getCertificate(0));
						break;
					case 0:
						// unspecified use: the key serves both for encryption and signing
						setIDPEncryptionCertificate(certStorage.getCertificate(0));
					case 2:
						setIDPSigningCertificate(certStorage.getCertificate(0));
						break;
					default:
						throw new EElSAMLSPError("Metadata: wrong KeyDescriptor element");
				}
			} finally{
				SBUtils.freeAndNil(new Object[]{ certStorage });
			}
		}
		
		// Each endpoint list is cleared before refilling, so calling this again replaces the
		// entries instead of duplicating them.
		nestedVars.$self.FIDPSingleLogoutServices.clear();
		for(int i = 0; i <= descr.getSingleLogoutServices().getCount()-1; i++) {
			TElSAMLSingleLogoutServiceElement s_SLSE = (TElSAMLSingleLogoutServiceElement)descr.getSingleLogoutServices().getItem(i);
			TElSAMLEndpoint ep = new TElSAMLEndpoint();
			ep.setBinding(TElSAMLBinding.strToBinding(s_SLSE.getBinding()));
			ep.setLocation(s_SLSE.getLocation());
			FIDPSingleLogoutServices.add_2(ep);
		}
		nestedVars.$self.FIDPSingleSignOnServices.clear();
		for(int i = 0; i <= descr.getSingleSignOnServices().getCount()-1; i++) {
			TElSAMLSingleSignOnServiceElement s_SSOSE = (TElSAMLSingleSignOnServiceElement)descr.getSingleSignOnServices().getItem(i);
			TElSAMLEndpoint ep = new TElSAMLEndpoint();
			ep.setBinding(TElSAMLBinding.strToBinding(s_SSOSE.getBinding()));
			ep.setLocation(s_SSOSE.getLocation());
			FIDPSingleSignOnServices.add_2(ep);
		}
		nestedVars.$self.FIDPArtifactResolutionServices.clear();
		for(int i = 0; i <= descr.getArtifactResolutionServices().getCount()-1; i++) {
			TElSAMLArtifactResolutionServiceElement s_ARSE = (TElSAMLArtifactResolutionServiceElement)descr.getArtifactResolutionServices().getItem(i);
			TElSAMLEndpoint ep = new TElSAMLEndpoint();
			ep.setBinding(TElSAMLBinding.strToBinding(s_ARSE.getBinding()));
			ep.setLocation(s_ARSE.getLocation());
			FIDPArtifactResolutionServices.add_2(ep);
		}
		nestedVars.$self.FIDPNameIDFormats.clear();
		for(int i = 0; i <= descr.getNameIDFormats().getCount()-1; i++) {
			FIDPNameIDFormats.add(descr.getNameIDFormats().getString(i));
		}
		// An IDP that lists no formats gets the transient format as its only choice, with the
		// index and the preferred format both pointing to it.
		if (FIDPNameIDFormats.getCount() == 0) {
			FIDPNameIDFormats.add("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
			nestedVars.$self.FIDPNameIDFormatIndex = 0;
			nestedVars.$self.FIDPPreferredNameIDFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
		}
		else {
			// indexOf returns -1 when the preferred format is not offered. chooseNameIDFormat then
			// uses the transient format.
			if ((FIDPPreferredNameIDFormat == null ? 0 : FIDPPreferredNameIDFormat.length()) > 0) {
				nestedVars.$self.FIDPNameIDFormatIndex = FIDPNameIDFormats.indexOf(FIDPPreferredNameIDFormat);
			}
		}
		
		// Attribute query services are cleared only when an attribute authority descriptor exists,
		// so entries added earlier survive metadata without one.
		if (d >= 0) {
			TElSAMLAttributeAuthorityDescriptorElement aad = (TElSAMLAttributeAuthorityDescriptorElement)srcEntityDescriptor.getDescriptors().getItem(d);
			nestedVars.$self.FIDPAttributeQueryServices.clear();
			for(int i = 0; i <= aad.getAttributeServices().getCount()-1; i++) {
				TElSAMLAttributeServiceElement s_AE = (TElSAMLAttributeServiceElement)aad.getAttributeServices().getItem(i);
				TElSAMLEndpoint ep = new TElSAMLEndpoint();
				ep.setBinding(TElSAMLBinding.strToBinding(s_AE.getBinding()));
				ep.setLocation(s_AE.getLocation());
				FIDPAttributeQueryServices.add_2(ep);
			}
		}
	}
	
	/**
	 * Creates an Artifact Resolve request from the specified parameters.
	 */
	public final TElSAMLArtifactResolveElement createArtifactResolveRequest(String artifact, String location) {
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				String[] ss = new String[1];
				StrHelper.clearItem(ss, 0);
				ss[0] = "";
				StrHelper.concat(ss, "Artifact: ", artifact);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CreateArtifactResolveRequest", ss[0]);
				String[] ss1 = new String[1];
				StrHelper.clearItem(ss1, 0);
				ss1[0] = "";
				StrHelper.concat(ss1, "Location: ", location);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CreateArtifactResolveRequest", ss1[0]);
			}
		}
		
		TElSAMLArtifactResolveElement request = new TElSAMLArtifactResolveElement();
		request.setVersion("2.0");
		// A fresh ID and the current time are produced on every call, so two requests built from
		// the same artifact still differ.
		request.setID(SBXMLSAMLCore.generateID());
		request.setIssueInstant(SBXMLSAMLCore.currentDateTime());
		request.setDestination(location);
		request.setIssuer(new TElSAMLIssuerElement());
		String[] issuerValue = new String[1];
		StrHelper.clearItem(issuerValue, 0);
		issuerValue[0] = "";
		// The issuer is FURL followed directly by FMetadataURL with no separator added. For
		// example, "/sp" and "/meta" give "/sp/meta".
		StrHelper.concat(issuerValue, FURL, FMetadataURL);
		request.getIssuer().setValue(issuerValue[0]);
		request.setArtifact(artifact);
		// Only when signing is enabled do the signing certificate and storage take part. Otherwise
		// the request goes out unsigned.
		if (FSignArtifactResolveRequests) {
			TElSAMLSignatureHandler hndlr = new TElSAMLSignatureHandler();
			hndlr.setCertificate(FSigningCertificate);
			hndlr.setCertStorage(FCertStorage);
			hndlr.setCanonicalizationMethod((short) 3);
			request.setHandler(hndlr);
			request.setSigned(true);
		}
		return request;
	}
	
	/**
	 * Same as createResponse(String, String) with an empty second string.
	 */
	public final void createResponse(String inResponseTo) {
		// The second argument is always the empty string here.
		createResponse(inResponseTo, SBStrUtils.EmptyString);
	}

}
