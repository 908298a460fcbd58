/*
 * Carries two TElCMSSignature references and one TElRelativeDistinguishedName in public Copyable
 * fields, and the no-argument constructor leaves all three null.
 */
package obnorix.DC;

import app.crypto.support.Copyable;

import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.PKI.TElCMSSignature;

final class CmsSignNestedVars extends Copyable {
    public TElCMSSignature Sig;
    public TElRelativeDistinguishedName InputPars;
    public TElCMSSignature hiddenSig;

    public CmsSignNestedVars() {
    }
}
