package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBOfficeNestedVars335 extends Copyable {
    /**
     * Nothing here assigns self; it remains null until set from outside.
     */
    public  TElOfficeBinaryDocument self;
    public SBOfficeNestedVars335() { super(); }
}
