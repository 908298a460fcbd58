package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBOfficeNestedVars336 extends Copyable {
    /**
     * self defaults to null; read it only after the enclosing routine sets it.
     */
    public  TElOfficeBinaryDocument self;
    public SBOfficeNestedVars336() { super(); }
}
