package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBOfficeNestedVars321 extends Copyable {
    /**
     * self starts null, so set it before any nested routine runs.
     */
    public  TElOfficeBinaryDocument self;
    public SBOfficeNestedVars321() { super(); }
}
