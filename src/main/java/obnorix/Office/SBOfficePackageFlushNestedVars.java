package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBOfficePackageFlushNestedVars extends Copyable {
    /**
     * The constructor leaves $self null, so the creator has to assign it.
     */
    public  TElOpenOfficePackage $self;
    public SBOfficePackageFlushNestedVars() { super(); }
}
