/*
 * Wraps one SignatureOptions object and exposes six of its fields under different names: getters
 * read the fields directly and setters assign them. The wrapped object is either created fresh by
 * the no-argument constructor or taken from the caller, and getSettings hands that same reference
 * back out, so all of these share one state. clone gives its copy a separate SignatureOptions
 * built with newInstance and copyFrom instead of sharing the original's.
 */
package obnorix;

import app.signing.CloneableState;
import app.signing.OperationException;
import app.signing.SignatureOptions;

public class SAMLSecuritySettings implements Cloneable {
    /**
     * Policy codes 0 to 3; setSignaturePolicy stores any int in flags without checking it against
     * these.
     */
    public static final int sspAuto = 0;
    public static final int sspValidate = 1;
    public static final int sspRequire = 2;
    public static final int sspIgnore = 3;

    /**
     * The only state; every getter and setter goes straight to a field of this object.
     */
    private SignatureOptions settings;

    public SAMLSecuritySettings() {
        settings = new SignatureOptions();
    }

    @Override
    public Object clone() {
        SignatureOptions origObject = settings;
        // newInstance gives an empty object of the same kind, and copyFrom then fills it from the
        // original.
        CloneableState copyObject = origObject.newInstance();
        copyObject.copyFrom(origObject);
        return new SAMLSecuritySettings((SignatureOptions) copyObject);
    }

    /**
     * Reads the subject field. The other getters map the same way to differently named fields,
     * e.g. getFlags reads keyLength and getSignaturePolicy reads flags.
     */
    public String getCanonicalizationMethod() {
        return settings.subject;
    }

    public String getDigestMethod() {
        return settings.issuer;
    }

    public String getEncryptionMethod() {
        return settings.algorithm;
    }

    public int getFlags() {
        return settings.keyLength;
    }

    public String getSigMethod() {
        return settings.label;
    }

    public int getSignaturePolicy() {
        return settings.flags;
    }

    /**
     * Any OperationException raised here is rethrown as ObnoRixException, and the same
     * holds for every setter below.
     */
    public void setCanonicalizationMethod(String value) throws ObnoRixException {
        try {
            settings.subject = value;
        } catch (OperationException err) {
            throw new ObnoRixException(err);
        }
    }

    public void setDigestMethod(String value) throws ObnoRixException {
        try {
            settings.issuer = value;
        } catch (OperationException err) {
            throw new ObnoRixException(err);
        }
    }

    public void setEncryptionMethod(String value) throws ObnoRixException {
        try {
            settings.algorithm = value;
        } catch (OperationException err) {
            throw new ObnoRixException(err);
        }
    }

    public void setFlags(int value) throws ObnoRixException {
        try {
            settings.keyLength = value;
        } catch (OperationException err) {
            throw new ObnoRixException(err);
        }
    }

    public void setSigMethod(String value) throws ObnoRixException {
        try {
            settings.label = value;
        } catch (OperationException err) {
            throw new ObnoRixException(err);
        }
    }

    public void setSignaturePolicy(int value) throws ObnoRixException {
        try {
            settings.flags = value;
        } catch (OperationException err) {
            throw new ObnoRixException(err);
        }
    }

    /**
     * Keeps the caller's reference rather than a copy, so the setters here change the caller's
     * SignatureOptions too.
     */
    public SAMLSecuritySettings(SignatureOptions setter) {
        settings = setter;
    }

    /**
     * Returns the wrapped object itself, which SAMLSecuritySettingsList uses to unwrap elements.
     */
    public SignatureOptions getSettings() {
        return settings;
    }
}
