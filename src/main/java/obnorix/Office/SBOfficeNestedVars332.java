package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBOfficeNestedVars332 extends Copyable {
    /**
     * self is null after construction and must be assigned by the creator.
     */
    public  TElOfficeBinaryDocument self;
    public SBOfficeNestedVars332() { super(); }
}
