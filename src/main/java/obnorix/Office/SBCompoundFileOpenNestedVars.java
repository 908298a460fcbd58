package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBCompoundFileOpenNestedVars extends Copyable {
    public  TElCompoundFileStorage $self;
    public SBCompoundFileOpenNestedVars() { super(); }
}
