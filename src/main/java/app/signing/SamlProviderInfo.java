/*
 * Flattens a SAML service-provider description into plain strings and flags, storing each
 * certificate as a string form of its SHA-256 hash. loadFrom overwrites every field except
 * entries, which addEntry fills with child markers. copyFrom rejects any source that is not a
 * SamlProviderInfo with an invalid-object-type error.
 */
package app.signing;

import java.util.ArrayList;

import obnorix.Base.SBBufferUtils;
import obnorix.SAML.IDP.TElSAMLServiceProviderInfo;

public final class SamlProviderInfo extends CloneableState {
    /**
     * Created on the first addEntry call, so it stays null until something is added.
     */
    public ArrayList entries;
    public String contactPerson = "";
    public String encryptionCertHash = "";
    public String encryptionMethods = "";
    public String entityId = "";
    public int flags = 0;
    public String nameIdFormats = "";
    public String orgDisplayName = "";
    public String orgName = "";
    public String orgUrl = "";
    public String orgLang = "";
    public int signatureValidationResult = 1;
    public boolean signed = false;
    public String metaSigningCertHash = "";
    public String signingCertHash = "";
    public String reserved = "";

    @Override
    public final CloneableState newInstance() {
        return new SamlProviderInfo();
    }

    @Override
    public final void copyFrom(CloneableState source) {
        if (!(source instanceof SamlProviderInfo)) {
            Checks.throwInvalidObjectType();
            throw null;
        }
    }

    public final void addEntry(PgpMarker child) {
        if (entries == null) {
            entries = new ArrayList();
        }
        entries.add(child);
    }

    /**
     * A missing encryption or signing certificate leaves its hash field empty. The metadata
     * signing hash is filled only when the provider reports itself signed and has that
     * certificate. flags and reserved are reset here, not read from the provider.
     */
    public final void loadFrom(TElSAMLServiceProviderInfo provider) {
        contactPerson = provider.getContactPerson();
        if (provider.getEncryptionCertificate() != null) {
            // The certificate's SHA-256 digest goes through digestToByteArray256 and then
            // binaryToString, so the field holds text rather than the raw digest.
            encryptionCertHash = SBBufferUtils.binaryToString(
                    SBBufferUtils.digestToByteArray256(
                            provider.getEncryptionCertificate().getHashSHA256()));
        } else {
            encryptionCertHash = "";
        }
        if (provider.getSigningCertificate() != null) {
            signingCertHash = SBBufferUtils.binaryToString(
                    SBBufferUtils.digestToByteArray256(
                            provider.getSigningCertificate().getHashSHA256()));
        } else {
            signingCertHash = "";
        }
        encryptionMethods = provider.getEncryptionMethods();
        entityId = provider.getEntityID();
        flags = 0;
        nameIdFormats = provider.getNameIDFormats();
        orgDisplayName = provider.getOrganizationDisplayName();
        orgName = provider.getOrganizationName();
        orgUrl = provider.getOrganizationURL();
        orgLang = provider.getOrganizationLang();
        // The provider's validation result is converted to a numeric code by
        // SamlHelper.validityToCode.
        signatureValidationResult = SamlHelper.validityToCode(provider.getSignatureValidationResult());
        signed = provider.getSigned();
        if (!provider.getSigned() || provider.getMetaSigningCertificate() == null) {
            metaSigningCertHash = "";
        } else {
            metaSigningCertHash = SBBufferUtils.binaryToString(
                    SBBufferUtils.digestToByteArray256(
                            provider.getMetaSigningCertificate().getHashSHA256()));
        }
        reserved = "";
    }
}
