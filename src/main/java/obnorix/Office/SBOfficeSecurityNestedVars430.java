package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBOfficeSecurityNestedVars430 extends Copyable {
    /**
     * self is null on construction and must be filled in before use.
     */
    public  TElOfficeBinaryXMLSignatureHandler self;
    public SBOfficeSecurityNestedVars430() { super(); }
}
