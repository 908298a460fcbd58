package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBCompoundFileNestedVars218 extends Copyable {
    public  TElCompoundFileStorage $self;
    public SBCompoundFileNestedVars218() { super(); }
}
