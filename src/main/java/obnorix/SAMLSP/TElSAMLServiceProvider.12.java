package obnorix.SAMLSP;
import helpers.ArrayHelper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.SAMLCommon.TElSAMLArtifactResolutionServiceElement;
import obnorix.SAMLCommon.TElSAMLAssertionConsumerServiceElement;
import obnorix.SAMLCommon.TElSAMLBinding;
import obnorix.SAMLCommon.TElSAMLEndpointType;
import obnorix.SAMLCommon.TElSAMLEntityDescriptorElement;
import obnorix.SAMLCommon.TElSAMLKeyDescriptorElement;
import obnorix.SAMLCommon.TElSAMLMetadata;
import obnorix.SAMLCommon.TElSAMLSPSSODescriptorElement;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TElSAMLSingleLogoutServiceElement;
import obnorix.SAMLCommon.TSBSAMLKeyUse;
import obnorix.SAMLCommon.TSBSAMLMetadataPreparedEvent;

public class TElSAMLServiceProvider extends TElTransportControlBase
{
    protected TElX509Certificate FEncryptionCertificate;

    protected TElX509Certificate FMetaSigningCertificate;

    protected TElX509Certificate FSigningCertificate;

    protected TSBSAMLMetadataPreparedEvent FOnMetadataPrepared = new TSBSAMLMetadataPreparedEvent();

    protected String FACS;

    protected String FSLS;

    protected String FARS;

    protected String FMetadataURL;

    protected String FURL;

    protected short FPreferredIDPToSPBinding;

    protected short FSLSBindings;

    protected short FACSBindings;

    protected boolean FSignMetadata;

    protected boolean FSignAuthnRequests;
    
    public final void saveMetadata(TElStream stream) {
        TElSAMLMetadata metadata = null;
        TElSAMLSPSSODescriptorElement SPDescr;

        metadata = new TElSAMLMetadata(true);
        try {
            SPDescr = new TElSAMLSPSSODescriptorElement();

            // The attribute is written only when requests are signed. When the flag is false it is
            // left out rather than written as false.
            if (FSignAuthnRequests) {
                SPDescr.setAuthnRequestsSigned(FSignAuthnRequests);
                SPDescr.setUseAuthnRequestsSigned(true);
            }

            // Each certificate adds its own key descriptor only when it is set, and the signing
            // descriptor comes before the encryption one.
            if (FSigningCertificate != null) {
                TElSAMLKeyDescriptorElement keyDescr;
                keyDescr = new TElSAMLKeyDescriptorElement();
                keyDescr.setUse(TSBSAMLKeyUse.skuSigning);
                keyDescr.init(FSigningCertificate);
                SPDescr.getKeyDescriptors().add_2(keyDescr);
            }

            if (FEncryptionCertificate != null) {
                TElSAMLKeyDescriptorElement keyDescr;
                keyDescr = new TElSAMLKeyDescriptorElement();
                keyDescr.setUse(TSBSAMLKeyUse.skuEncryption);
                keyDescr.init(FEncryptionCertificate);
                SPDescr.getKeyDescriptors().add_2(keyDescr);
            }

            // Each set bit of FSLSBindings adds one endpoint whose binding is that same bit value.
            // Only bits 8 and 16 are read and any other bits are ignored, so a value of 24 gives
            // two endpoints with the same FURL + FSLS location.
            if ((short) (FSLSBindings & 8) > 0) {
                TElSAMLEndpointType logoutServiceEl;
                logoutServiceEl = new TElSAMLSingleLogoutServiceElement();
                String[] location = new String[1];
                ArrayHelper.resetString(location, 0);
                location[0] = "";
                // The one-element array is the output slot for concatStrings, and location[0] ends
                // up as FURL followed by FSLS.
                ArrayHelper.concatStrings(location, FURL, FSLS);
                logoutServiceEl.setLocation(location[0]);
                logoutServiceEl.setBinding(TElSAMLBinding.bindingToStr((short) 8));
                SPDescr.getSingleLogoutServices().add_2(logoutServiceEl);
            }

            if ((short) (FSLSBindings & 0x10) > 0) {
                TElSAMLEndpointType logoutServiceEl;
                logoutServiceEl = new TElSAMLSingleLogoutServiceElement();
                String[] location = new String[1];
                ArrayHelper.resetString(location, 0);
                location[0] = "";
                ArrayHelper.concatStrings(location, FURL, FSLS);
                logoutServiceEl.setLocation(location[0]);
                logoutServiceEl.setBinding(TElSAMLBinding.bindingToStr((short) 16));
                SPDescr.getSingleLogoutServices().add_2(logoutServiceEl);
            }

            // FACSBindings works the same way for bits 8, 16 and 32. For example, 40 (8 + 32)
            // gives two assertion consumer endpoints, both at FURL + FACS.
            if ((short) (FACSBindings & 8) > 0) {
                TElSAMLAssertionConsumerServiceElement assertionConsumerElement;
                assertionConsumerElement = new TElSAMLAssertionConsumerServiceElement();
                String[] location = new String[1];
                ArrayHelper.resetString(location, 0);
                location[0] = "";
                ArrayHelper.concatStrings(location, FURL, FACS);
                assertionConsumerElement.setLocation(location[0]);
                assertionConsumerElement.setBinding(TElSAMLBinding.bindingToStr((short) 8));
                // Only an endpoint whose binding bit equals FPreferredIDPToSPBinding exactly is
                // marked default. A value that is not 8, 16 or 32, or whose bit is missing from
                // FACSBindings, leaves no endpoint marked default.
                if (FPreferredIDPToSPBinding == 8) {
                    assertionConsumerElement.setIsDefault(true);
                    assertionConsumerElement.setUseDefault(true);
                }

                SPDescr.getAssertionConsumerServices().add_2(assertionConsumerElement);
            }

            if ((short) (FACSBindings & 0x10) > 0) {
                TElSAMLAssertionConsumerServiceElement assertionConsumerElement;
                assertionConsumerElement = new TElSAMLAssertionConsumerServiceElement();
                String[] location = new String[1];
                ArrayHelper.resetString(location, 0);
                location[0] = "";
                ArrayHelper.concatStrings(location, FURL, FACS);
                assertionConsumerElement.setLocation(location[0]);
                assertionConsumerElement.setBinding(TElSAMLBinding.bindingToStr((short) 16));
                if (FPreferredIDPToSPBinding == 16) {
                    assertionConsumerElement.setIsDefault(true);
                    assertionConsumerElement.setUseDefault(true);
                }

                SPDescr.getAssertionConsumerServices().add_2(assertionConsumerElement);
            }

            if ((short) (FACSBindings & 0x20) > 0) {
                TElSAMLAssertionConsumerServiceElement assertionConsumerElement;
                assertionConsumerElement = new TElSAMLAssertionConsumerServiceElement();
                String[] location = new String[1];
                ArrayHelper.resetString(location, 0);
                location[0] = "";
                ArrayHelper.concatStrings(location, FURL, FACS);
                assertionConsumerElement.setLocation(location[0]);
                assertionConsumerElement.setBinding(TElSAMLBinding.bindingToStr((short) 32));
                if (FPreferredIDPToSPBinding == 32) {
                    assertionConsumerElement.setIsDefault(true);
                    assertionConsumerElement.setUseDefault(true);
                }

                SPDescr.getAssertionConsumerServices().add_2(assertionConsumerElement);
            }

            // A null FARS counts as empty. The artifact resolution endpoint is added only for a
            // non-empty path and always uses binding value 2.
            if ((FARS == null ? 0 : FARS.length()) > 0) {
                TElSAMLEndpointType artifactResolutionServiceElement;
                artifactResolutionServiceElement = new TElSAMLArtifactResolutionServiceElement();
                String[] location = new String[1];
                ArrayHelper.resetString(location, 0);
                location[0] = "";
                ArrayHelper.concatStrings(location, FURL, FARS);
                artifactResolutionServiceElement.setLocation(location[0]);
                artifactResolutionServiceElement.setBinding(TElSAMLBinding.bindingToStr((short) 2));
                SPDescr.getArtifactResolutionServices().add_2(artifactResolutionServiceElement);
            }

            metadata.setRootElement(new TElSAMLEntityDescriptorElement());
            String[] entityID = new String[1];
            ArrayHelper.resetString(entityID, 0);
            entityID[0] = "";
            // The entity ID is FURL followed by FMetadataURL.
            ArrayHelper.concatStrings(entityID, FURL, FMetadataURL);
            ((TElSAMLEntityDescriptorElement) metadata.getRootElement()).setEntityID(entityID[0]);
            ((TElSAMLEntityDescriptorElement) metadata.getRootElement()).getDescriptors().add_2(SPDescr);
            // Signing happens only when both the flag and a certificate are set; with the flag on
            // and no certificate, the metadata is written unsigned without any error.
            if (FSignMetadata && (FMetaSigningCertificate != null)) {
                metadata.setHandler(new TElSAMLSignatureHandler());
                ((TElSAMLSignatureHandler) metadata.getHandler()).setCertificate(FMetaSigningCertificate);
                ((TElSAMLEntityDescriptorElement) metadata.getRootElement()).setSigned(true);
            }

            // only fire the event when a handler is assigned
            if (FOnMetadataPrepared.method.handler != null) {
                // The event fires after the descriptor, entity ID and signing handler are all in
                // place and before the save, so changes a handler makes are part of what gets
                // written.
                FOnMetadataPrepared.invoke(this, metadata);
            }

            metadata.saveToStream(stream);
        } finally {
            // The metadata, along with everything attached to it, is freed even when building or
            // saving throws. The caller's stream is left open.
            Object[] tmpMetadata = {metadata};
            SBUtils.freeAndNil(tmpMetadata);
            metadata = (TElSAMLMetadata) tmpMetadata[0];
        }
    }
}
