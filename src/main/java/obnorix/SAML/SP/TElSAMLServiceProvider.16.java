package obnorix.SAML.SP;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.SAML.SBXMLSAMLCommon;
import obnorix.SAML.TElSAMLArtifactResolutionServiceElement;
import obnorix.SAML.TElSAMLAssertionConsumerServiceElement;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLBinding;
import obnorix.SAML.TElSAMLEndpointType;
import obnorix.SAML.TElSAMLEntityDescriptorElement;
import obnorix.SAML.TElSAMLKeyDescriptorElement;
import obnorix.SAML.TElSAMLMetadata;
import obnorix.SAML.TElSAMLSPSSODescriptorElement;
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TElSAMLSingleLogoutServiceElement;
import obnorix.SAML.TSBSAMLKeyUse;
import obnorix.SAML.TSBSAMLMetadataPreparedEvent;
import obnorix.SAML.TSBSAMLSaveSessionStateEvent;

public class TElSAMLServiceProvider extends TElSAMLBaseProvider  {

	
	
	protected TSBSAMLMetadataPreparedEvent FOnMetadataPrepared = new TSBSAMLMetadataPreparedEvent();
  protected TSBSAMLSaveSessionStateEvent FOnSaveSessionState = new TSBSAMLSaveSessionStateEvent();
	protected String FACS;
	protected short FPreferredIDPToSPBinding;
	protected short FACSBindings;
	protected boolean FSignAuthnRequests;
	protected boolean FWantAssertionsSigned;
	protected boolean FUseZeroIndexForDefaultServices;
  
	/**
	 * Builds this provider's SP metadata and writes it to stream. Returns false, writing nothing,
	 * when the prepared handler cancels.
	 */
	public final boolean saveMetadata(TElStream stream) {
	  boolean result;
	  TSBBoolean tsbb = new TSBBoolean();
	  TElSAMLMetadata metadata = new TElSAMLMetadata(true);
	  try {
		  {
			  TElSAMLSPSSODescriptorElement descriptor = new TElSAMLSPSSODescriptorElement();
			  
			  // The Use flag is set only when signing is on, so a false setting never turns it on.
			  if (FSignAuthnRequests)
			  {
			  	descriptor.setAuthnRequestsSigned(FSignAuthnRequests);
			  	descriptor.setUseAuthnRequestsSigned(true);
			  }

			  if (FWantAssertionsSigned)
			  {
			  	descriptor.setUseWantAssertionsSigned(true);
			  	descriptor.setWantAssertionsSigned(true);
			  }

			  if (FSigningCertificate != null)
			  {
			  	TElSAMLKeyDescriptorElement key = new TElSAMLKeyDescriptorElement();
			  	TElSAMLKeyDescriptorElement m = key;
			  	m.setUse(TSBSAMLKeyUse.skuSigning);
			  	key.init(FSigningCertificate);
			  	descriptor.getKeyDescriptors().add_2(key);
			  }

			  if (FEncryptionCertificate != null)
			  {
			  	TElSAMLKeyDescriptorElement key1 = new TElSAMLKeyDescriptorElement();
			  	TElSAMLKeyDescriptorElement m1 = key1;
			  	m1.setUse(TSBSAMLKeyUse.skuEncryption);
			  	key1.init(FEncryptionCertificate);
			  	descriptor.getKeyDescriptors().add_2(key1);
			  }

			  // Each set bit in a bindings mask adds one endpoint at the same URL, with the
			  // binding made from that same bit value; for example, a mask of 0x18 yields two SLS
			  // entries.
			  if ((short)(FSLSBindings & 8) > 0)
			  {
			  	TElSAMLEndpointType endpoint = new TElSAMLSingleLogoutServiceElement();
			  	TElSAMLEndpointType m3 = endpoint;
			  	m3.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FSLS));
			  	endpoint.setBinding(TElSAMLBinding.bindingToStr((short) 8));
			  	descriptor.getSingleLogoutServices().add_2(endpoint);
			  }

			  if ((short)(FSLSBindings & 0x10) > 0)
			  {
			  	TElSAMLEndpointType endpoint1 = new TElSAMLSingleLogoutServiceElement();
			  	TElSAMLEndpointType m4 = endpoint1;
			  	m4.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FSLS));
			  	endpoint1.setBinding(TElSAMLBinding.bindingToStr((short) 16));
			  	descriptor.getSingleLogoutServices().add_2(endpoint1);
			  }

			  if ((short)(FACSBindings & 8) > 0)
			  {
			  	TElSAMLAssertionConsumerServiceElement endpoint2 = new TElSAMLAssertionConsumerServiceElement();
			  	TElSAMLAssertionConsumerServiceElement m5 = endpoint2;
			  	m5.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FACS));
			  	endpoint2.setBinding(TElSAMLBinding.bindingToStr((short) 8));
			  	// Only the ACS whose binding equals FPreferredIDPToSPBinding is marked default; if
			  	// the preferred binding is not among FACSBindings, no ACS is default.
			  	if (this.FPreferredIDPToSPBinding == 8) {
			  		endpoint2.setIsDefault(true);
			  		endpoint2.setUseDefault(true);
			  		// Index 0 is set only on that default entry; other ACS entries keep whatever
			  		// index the element assigns.
			  		if (this.FUseZeroIndexForDefaultServices) {
			  			endpoint2.set_Index(0);
			  			endpoint2.setExplicitIndex(true);
			  		}
			  	}
			  	descriptor.getAssertionConsumerServices().add_2(endpoint2);
			  }

			  if ((short)(FACSBindings & 0x10) > 0)
			  {
			  	TElSAMLAssertionConsumerServiceElement endpoint3 = new TElSAMLAssertionConsumerServiceElement();
			  	TElSAMLAssertionConsumerServiceElement m6 = endpoint3;
			  	m6.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FACS));
			  	endpoint3.setBinding(TElSAMLBinding.bindingToStr((short) 16));
			  	if (FPreferredIDPToSPBinding == 16) {
			  		endpoint3.setIsDefault(true);
			  		endpoint3.setUseDefault(true);
			  		if (FUseZeroIndexForDefaultServices) {
			  			endpoint3.set_Index(0);
			  			endpoint3.setExplicitIndex(true);
			  		}
			  	}
			  	descriptor.getAssertionConsumerServices().add_2(endpoint3);
			  }

			  if ((short)(FACSBindings & 0x20) > 0)
			  {
			  	TElSAMLAssertionConsumerServiceElement endpoint4 = new TElSAMLAssertionConsumerServiceElement();
			  	TElSAMLAssertionConsumerServiceElement m7 = endpoint4;
			  	m7.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FACS));
			  	endpoint4.setBinding(TElSAMLBinding.bindingToStr((short) 32));
			  	if (FPreferredIDPToSPBinding == 32) {
			  		endpoint4.setIsDefault(true);
			  		endpoint4.setUseDefault(true);
			  		if (FUseZeroIndexForDefaultServices) {
			  			endpoint4.set_Index(0);
			  			endpoint4.setExplicitIndex(true);
			  		}
			  	}
			  	descriptor.getAssertionConsumerServices().add_2(endpoint4);
			  }

			  // The artifact resolution service is listed only when FARS is non-empty, and it
			  // always uses binding value 2, whatever FACSBindings holds.
			  if ((FARS != null) && (FARS.length() > 0))
			  {
			  	TElSAMLEndpointType endpoint6 = new TElSAMLArtifactResolutionServiceElement();
			  	TElSAMLEndpointType m10 = endpoint6;
			  	m10.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FARS));
			  	endpoint6.setBinding(TElSAMLBinding.bindingToStr((short) 2));
			  	descriptor.getArtifactResolutionServices().add_2(endpoint6);
			  }


			  // The entity ID is composed from FURL just like the endpoint locations.
			  metadata.setRootElement(new TElSAMLEntityDescriptorElement());
			  ((TElSAMLEntityDescriptorElement)metadata.getRootElement()).setEntityID(SBXMLSAMLCommon.composeEndpointURL(FURL, 
			    FMetadataURL));
			  ((TElSAMLEntityDescriptorElement)metadata.getRootElement()).getDescriptors().add_2
			    (descriptor);


			  // A set FSignMetadata with no metadata signing certificate still saves the metadata,
			  // unsigned.
			  if (FSignMetadata && (FMetaSigningCertificate != null))
			  {
			  	metadata.setHandler(new TElSAMLSignatureHandler());
			  	((TElSAMLSignatureHandler)metadata.getHandler()).setCertificate(FMetaSigningCertificate);
			  	((TElSAMLEntityDescriptorElement)metadata.getRootElement()).setSigned(true);
			  	doSignatureHandlerPrepared(((TElSAMLSignatureHandler)metadata.getHandler()), false);
			  }


			  // The flag starts false, so saving goes ahead unless an OnMetadataPrepared handler
			  // sets it; with no handler assigned the metadata is always written.
			  TSBBoolean.assign(false).fpcDeepCopy(tsbb);
			  if (FOnMetadataPrepared.isAssigned())
			  	FOnMetadataPrepared.invoke(this, metadata, tsbb);

			  // the handler may set the flag to cancel saving
			  result = TSBBoolean.not(tsbb);
			  if (result)
			  {
			  	metadata.saveToStream(stream);
			  }
		  }
	  }
	  finally 
	  {
	    {
	      // Runs even when building or saveToStream throws. freeAndNil takes the reference through
	      // a one-element array and clears it there, so the cleared value is copied back.
	      Object[] o = new Object[]{metadata};
	      SBUtils.freeAndNil(o);
	      metadata = (TElSAMLMetadata) o[0];
	    }
	  }
	  return result;
	} /* TElSAMLServiceProvider.SaveMetadata */
  
	/**
	 * Does nothing when no handler is assigned.
	 */
	public final void saveSessionState(TElSAMLSPSession session) {
		if (FOnSaveSessionState.isAssigned())
			FOnSaveSessionState.invoke(this, session);
	} /* TElSAMLServiceProvider.SaveSessionState */

} /* TElSAMLServiceProvider */
