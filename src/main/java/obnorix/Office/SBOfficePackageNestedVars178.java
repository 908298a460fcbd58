package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBOfficePackageNestedVars178 extends Copyable {
    /**
     * The constructor leaves $self null, so the creator has to assign it.
     */
    public  TElOpenOfficePackage $self;
    public SBOfficePackageNestedVars178() { super(); }
}
