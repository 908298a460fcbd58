package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBOfficeSecurityNestedVars652 extends Copyable {
    /**
     * self defaults to null; nested routines should read it only after assignment.
     */
    public  TElOfficeOpenXMLBaseSignatureHandler self;
    public SBOfficeSecurityNestedVars652() { super(); }
}
