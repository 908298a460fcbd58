package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBOfficeSecurityNestedVars421 extends Copyable {
    /**
     * self starts null; the enclosing routine must store its instance first.
     */
    public  TElOfficeBinaryXMLSignatureHandler self;
    public SBOfficeSecurityNestedVars421() { super(); }
}
