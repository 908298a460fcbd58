package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBOfficeNestedVars373 extends Copyable {
    /**
     * self is null on creation and needs assigning before nested routines use it.
     */
    public  TElOfficeOpenXMLPackage self;
    public SBOfficeNestedVars373() { super(); }
}
