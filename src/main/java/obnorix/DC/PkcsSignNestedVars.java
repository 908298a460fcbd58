/*
 * Carries two TElMessageSigner references and one TElRelativeDistinguishedName in public fields of
 * a Copyable subclass, and the constructor sets none, so each starts null.
 */
package obnorix.DC;

import app.crypto.support.Copyable;

import obnorix.Base.TElMessageSigner;
import obnorix.Base.TElRelativeDistinguishedName;

final class PkcsSignNestedVars extends Copyable {
    public TElMessageSigner Signer;
    public TElRelativeDistinguishedName InputPars;
    public TElMessageSigner hiddenSigner;

    public PkcsSignNestedVars() {
    }
}
