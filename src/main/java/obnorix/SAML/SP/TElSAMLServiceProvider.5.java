package obnorix.SAML.SP;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLArtifactResolutionServiceElement;
import obnorix.SAML.TElSAMLAttributeAuthorityDescriptorElement;
import obnorix.SAML.TElSAMLAttributeServiceElement;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLBinding;
import obnorix.SAML.TElSAMLEndpoint;
import obnorix.SAML.TElSAMLEntitiesDescriptorElement;
import obnorix.SAML.TElSAMLEntityDescriptorElement;
import obnorix.SAML.TElSAMLIDPSSODescriptorElement;
import obnorix.SAML.TElSAMLKeyDescriptorElement;
import obnorix.SAML.TElSAMLMetadata;
import obnorix.SAML.TElSAMLSingleLogoutServiceElement;
import obnorix.SAML.TElSAMLSingleSignOnServiceElement;
import obnorix.SAML.TSBSAMLAccessLevel;
import obnorix.SAML.TSBSAMLChooseMetadataDescriptorEvent;

public class TElSAMLServiceProvider extends TElSAMLBaseProvider 
{

 protected TElMemoryStream FData = new TElMemoryStream();
 protected TElMemoryStream FResponse = new TElMemoryStream();
 protected TElHTTPSServer FHTTPSServer;
 protected int FSendBufferSize;
 protected TElStringList FProtectedResources;
 protected String FIDPEntityID;
 protected TSBSAMLChooseMetadataDescriptorEvent FOnChooseMetadataIDPDescriptor = new TSBSAMLChooseMetadataDescriptorEvent();

 protected ArrayList FIDPSingleSignOnServices;
 protected ArrayList FIDPSingleLogoutServices;
 protected ArrayList FIDPArtifactResolutionServices;
 protected ArrayList FIDPAttributeQueryServices;
 
 protected TElSAMLMetadata FMetadata;
 protected String FACS;
 protected String FLogoutPage;
 protected String FRedirectOnLogoutPage;
 protected byte[] FIDPSourceID;
 protected String FArtifact;
 protected byte[] FSourceID;
 protected String FRequestedPath;
 protected boolean FAutoIDPSourceID;
 protected boolean FRedirectToSuppliedResource;
 protected TElStringList FIDPNameIDFormats;
 protected int FIDPNameIDFormatIndex;
 protected String FIDPPreferredNameIDFormat;
 protected short FPreferredIDPToSPBinding;
 protected short FACSBindings;
 protected String FRequireAuthnContextClass;
 protected boolean FSignAuthnRequests;
 protected boolean FSignLogoutRequests;
 protected boolean FSignArtifactResolveRequests;
 protected boolean FWantAssertionsSigned;
 protected boolean FIDPAllowCreateIdentifier;
 protected boolean FOwnMetadata;
 protected boolean FOwnLists;
 protected boolean FCacheMetadata;
 protected boolean FUseZeroIndexForDefaultServices;
 protected String FCurrentRequestBody;

 /**
  * Restores all defaults. The endpoint lists are released or just emptied depending on FOwnLists
  * as it stands now, before it is reset to true below.
  */
 @Override
 public void clear()
 {
  super.clear();
  FData.clear();
  FResponse.clear();
  FHTTPSServer.setSendForbiddenAuto(false);
  // 1024 * 1024 = 1,048,576 bytes.
  FSendBufferSize = 1024 * 1024;
  FServerName = "ObnoRix SAML SP";
  FHTTPSServer.setSSLMode(false);
  FProtectedResources.clear();
  // Lists not owned here are only emptied, while owned lists have their items freed.
  if (!FOwnLists)
  {
   FIDPSingleSignOnServices.clear();
   FIDPSingleLogoutServices.clear();
   FIDPArtifactResolutionServices.clear();
   FIDPAttributeQueryServices.clear();
  }
  else
  {
   SBXMLSAMLCore.freeList(FIDPSingleSignOnServices);
   SBXMLSAMLCore.freeList(FIDPSingleLogoutServices);
   SBXMLSAMLCore.freeList(FIDPArtifactResolutionServices);
   SBXMLSAMLCore.freeList(FIDPAttributeQueryServices);
  }
  FACS = "/sp/AssertionConsumerService";
  FSLS = "/sp/SingleLogoutService";
  FARS = "/sp/ArtifactResolutionService";
  FLogoutPage = "/sp/logout";
  FMetadataURL = "/sp/metadata";
  FRedirectOnLogoutPage = SBStrUtils.EmptyString;
  FIDPSourceID = SBUtils.emptyArray();
  FArtifact = SBStrUtils.EmptyString;
  FSourceID = SBUtils.emptyArray();
  FRequestedPath = SBStrUtils.EmptyString;
  FAutoIDPSourceID = true;
  FRedirectToSuppliedResource = true;
  FURL = SBStrUtils.EmptyString;
  FSessionCookieName = "SBBSESSION";
  FSAMLSessionCookieName = "SBBSAMLSESSION";
  // The default list holds one transient format with index 0 pointing at it. This keeps index and
  // preferred format consistent.
  FIDPNameIDFormats.clear();
  FIDPNameIDFormats.add("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
  FIDPNameIDFormatIndex = 0;
  FIDPPreferredNameIDFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
  FPreferredIDPToSPBinding = 0x10;
  FAccessLevel = TSBSAMLAccessLevel.salDomain;
  // 1000 * 60 * 60 * 2 = 7,200,000 ms, i.e. two hours.
  FSessionTTL = 1000 * 60 * 60 * 2;
  // 30 * 1000 = 30,000 ms, so an IssueInstant may differ by up to 30 seconds.
  FMaxIssueInstantTimeDiff = 30 * 1000;
  FSLSBindings = 0x38;
  FACSBindings = 0x38;
  FARSBindings = 0x02;
  FRequireAuthnContextClass = SBStrUtils.EmptyString;
  FSignMetadata = false;
  FSignAuthnRequests = false;
  FSignLogoutRequests = false;
  FSignArtifactResolveRequests = false;
  FWantAssertionsSigned = false;
  FIDPAllowCreateIdentifier = true;
  FOwnMetadata = false;
  // Set after the lists are released above, so the release used the caller's setting.
  FOwnLists = true;
  FCacheMetadata = true;
  FUseZeroIndexForDefaultServices = false;
  FCurrentRequestBody = "";
 }

 @Override 
 public void close(boolean force )
 { 
  // Only the embedded HTTPS server is closed. Configuration and collected data are kept.
  FHTTPSServer.close(force);
 }

 /**
  * Loads IdP settings from FMetadata and does nothing when FMetadata is null. The root must be a
  * single EntityDescriptor or an EntitiesDescriptor; any other root fails with "Metadata is
  * incomplete".
  */
 public final void configureFromIdPMetadata() {
  	ProviderScope prov = new ProviderScope();
  	prov.owner = this;
  	
  	TElSAMLEntityDescriptorElement desc = null;
  	
  	if (prov.owner.FMetadata != null) {
  		int i;
  		if (prov.owner.FMetadata.getRootElement() instanceof TElSAMLEntityDescriptorElement) {
  			desc = (TElSAMLEntityDescriptorElement) prov.owner.FMetadata.getRootElement();
  		} else if (prov.owner.FMetadata.getRootElement() instanceof TElSAMLEntitiesDescriptorElement) {
  			// Several entities need the OnChooseMetadataIDPDescriptor handler to pick one. Without
  			// a handler this throws before anything is changed.
  			if (prov.owner.FOnChooseMetadataIDPDescriptor.method.handler != null) {
  				TElSAMLEntitiesDescriptorElement entities = (TElSAMLEntitiesDescriptorElement) prov.owner.FMetadata.getRootElement();
  				
  				// One-element array that carries the chosen descriptor back out of
  				// chooseDescriptor. It starts as null, so a handler that picks nothing leads to
  				// the error below.
  				TElSAMLEntityDescriptorElement[] descArr = new TElSAMLEntityDescriptorElement[] {desc};
  				chooseDescriptor(prov, this, entities, descArr);
  				desc = descArr[0];
  			} else {
  				throw new EElSAMLSPError("Multiple descriptors are stored in metadata file. Please assign OnChooseMetadataIDPDescriptor event handler to choose the one to use.");
  			}
  			if (desc == null) {
  				throw new EElSAMLSPError("Multiple descriptors are stored in metadata file. Please assign OnChooseMetadataIDPDescriptor event handler to choose the one to use.");
  			}
  		} else {
  			throw new EElSAMLSPError("Metadata is incomplete");
  		}
  		prov.owner.FIDPEntityID = desc.getEntityID();
  		
  		// Log only when a dumper exists and its level is not the first ordinal.
  		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
  			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, prov.owner.getInternalObjectID(), 
  					"SAMLSP", 
  					"SBSAMLServiceProvider", 
  					"TElSAMLServiceProvider", 
  					"ConfigureFromIdPMetadata", "EntityDescriptor EntityID: " + desc.getEntityID());
  		}
  		int idpDescr = -1;
  		int aaDescr = -1;
  		
  		// the last matching descriptor of each kind wins
  		for (i = 0; i < desc.getDescriptors().getCount(); i++) {
  			Object obj = desc.getDescriptors().getItem(i);
  			if (obj instanceof TElSAMLIDPSSODescriptorElement)
  				idpDescr = i;
  			else if (obj instanceof TElSAMLAttributeAuthorityDescriptorElement)
  				aaDescr = i;
  		}
    	
  		// An entity without an IDPSSODescriptor is rejected. An AttributeAuthorityDescriptor is
  		// optional.
  		if (idpDescr == -1) 
  			throw new EElSAMLSPError("Metadata is incomplete");
        
  		TElSAMLIDPSSODescriptorElement idpDescriptor = (TElSAMLIDPSSODescriptorElement) desc.getDescriptors().getItem(idpDescr);
  		
  		// An empty ValidUntil means the metadata never expires. Otherwise the current time must
  		// not be past it.
  		if (!SBDateUtils.dateTimeEquals(idpDescriptor.getValidUntil(), SBDateUtils.emptyDateTime())) {
  			if (SBDateUtils.dateTimeAfter(SBXMLSAMLCore.currentDateTime(), idpDescriptor.getValidUntil())) {
  				throw new EElSAMLSPError("Matadata expired");
  			}
  		} 
  		
  		// Each KeyDescriptor sets the certificates for its use, so a later descriptor overwrites
  		// an earlier one of the same use. Only the first certificate of each KeyInfo is taken.
  		for (i = 0; i < idpDescriptor.getKeyDescriptors().getCount(); i++) {
  			TElSAMLKeyDescriptorElement key = (TElSAMLKeyDescriptorElement) idpDescriptor.getKeyDescriptors().getItem(i);
  			TElMemoryCertStorage certStorage = new TElMemoryCertStorage();
  			try {
  				key.getKeyInfo().extractAllCertificates(certStorage);
  				// A KeyDescriptor with no extractable certificate aborts the whole configuration.
  				// Certificates set by earlier descriptors stay in place.
  				if (certStorage.getCount() == 0) throw new EElSAMLSPError("Metadata: wrong KeyDescriptor element");
  				switch (key.getUse().fpcOrdinal()) {
      			case 1: // encryption only
  					prov.owner.setIDPEncryptionCertificate(certStorage.getCertificate(0));
  					break;
      			case 2: // signing only
      				prov.owner.setIDPSigningCertificate(certStorage.getCertificate(0));
      				break;
      			case 0: // encryption and signing
      	    		prov.owner.setIDPEncryptionCertificate(certStorage.getCertificate(0));
      				prov.owner.setIDPSigningCertificate(certStorage.getCertificate(0));
      				break;
      			default:
      				throw new EElSAMLSPError("Metadata: wrong KeyDescriptor element");
  				}
  			} finally {
  				// The temporary storage is released even when a certificate check throws.
  				Object[] storageHolder = new Object[] { certStorage };
  				SBUtils.freeAndNil(storageHolder);
  				certStorage = (TElMemoryCertStorage) storageHolder[0];
  			}
  		}
	    
  		// Each endpoint list is rebuilt from the metadata, so entries added by hand are lost. An
  		// empty metadata list leaves it empty.
  		prov.owner.FIDPSingleLogoutServices.clear();
    	
  		for (i = 0; i < idpDescriptor.getSingleLogoutServices().getCount(); i++) {
		  TElSAMLSingleLogoutServiceElement sls =  (TElSAMLSingleLogoutServiceElement) idpDescriptor.getSingleLogoutServices().getItem(i);
		  TElSAMLEndpoint ep = new TElSAMLEndpoint();
	      ep.setBinding(TElSAMLBinding.strToBinding(sls.getBinding()));
	      ep.setLocation(sls.getLocation());
		  prov.owner.FIDPSingleLogoutServices.add(ep);
	   }
    	
	   prov.owner.FIDPSingleSignOnServices.clear();
    	
	   for (i = 0; i < idpDescriptor.getSingleSignOnServices().getCount(); i++) {
		  TElSAMLSingleSignOnServiceElement sso = (TElSAMLSingleSignOnServiceElement) idpDescriptor.getSingleSignOnServices().getItem(i);
		  TElSAMLEndpoint ep = new TElSAMLEndpoint();
	      ep.setBinding(TElSAMLBinding.strToBinding(sso.getBinding()));
	      ep.setLocation(sso.getLocation());
	      prov.owner.FIDPSingleSignOnServices.add(ep);
	    }
    
	    prov.owner.FIDPArtifactResolutionServices.clear();
    
	    for (i = 0; i < idpDescriptor.getArtifactResolutionServices().getCount(); i++) 
	    {
	      TElSAMLArtifactResolutionServiceElement ars = (TElSAMLArtifactResolutionServiceElement)idpDescriptor.getArtifactResolutionServices().getItem(i);
	      TElSAMLEndpoint ep = new TElSAMLEndpoint();
	      ep.setBinding(TElSAMLBinding.strToBinding(ars.getBinding()));
	      ep.setLocation(ars.getLocation());
	      prov.owner.FIDPArtifactResolutionServices.add(ep);
	    }
    
	    prov.owner.FIDPNameIDFormats.clear();
	    
	    for (i = 0; i < idpDescriptor.getNameIDFormats().getCount(); i++) 
	    {
	      prov.owner.FIDPNameIDFormats.add(idpDescriptor.getNameIDFormats().getString(i));
	     }
	    // The index follows the preferred format's position in the new list. With no preferred
	    // format set, the index keeps its previous value.
	    if (prov.owner.FIDPNameIDFormats.getCount() != 0) {
	    	if ((prov.owner.FIDPPreferredNameIDFormat != null) && (prov.owner.FIDPPreferredNameIDFormat.length() > 0)) {
	    		prov.owner.FIDPNameIDFormatIndex = prov.owner.FIDPNameIDFormats.indexOf(prov.owner.FIDPPreferredNameIDFormat);
	    	}
	    } else {
	    	// With no NameIDFormat in the metadata, fall back to transient and reset index and
	    	// preference to match, as clear() does.
	    	prov.owner.FIDPNameIDFormats.add("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
	    	prov.owner.FIDPNameIDFormatIndex = 0;
	    	prov.owner.FIDPPreferredNameIDFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
	    }
	    
	    // Attribute query services are replaced only when an AttributeAuthorityDescriptor is
	    // present. Otherwise the earlier entries are kept.
	    if (aaDescr >= 0) {
	    	TElSAMLAttributeAuthorityDescriptorElement aa = (TElSAMLAttributeAuthorityDescriptorElement) desc.getDescriptors().getItem(aaDescr);
    	
	    	prov.owner.FIDPAttributeQueryServices.clear();
	    	for (i = 0; i < aa.getAttributeServices().getCount(); i++) {
	    		TElSAMLAttributeServiceElement asvc = (TElSAMLAttributeServiceElement) aa.getAttributeServices().getItem(i);
	    		TElSAMLEndpoint ep = new TElSAMLEndpoint();
	    		ep.setBinding(TElSAMLBinding.strToBinding(asvc.getBinding()));
	    		ep.setLocation(asvc.getLocation());
	    		prov.owner.FIDPAttributeQueryServices.add(ep);
	    	}
	    	
	    }
  	}
  }

  
}
