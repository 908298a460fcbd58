package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBOfficeSecurityNestedVars422 extends Copyable {
    /**
     * Nothing here assigns self, so it stays null until set from outside.
     */
    public  TElOfficeBinaryXMLSignatureHandler self;
    public SBOfficeSecurityNestedVars422() { super(); }
}
