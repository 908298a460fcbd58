package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBCompoundFileNestedVars232 extends Copyable {
    public  TElCompoundFileStorage $self;
    public SBCompoundFileNestedVars232() { super(); }
}
