package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBCompoundFileFlushNestedVars extends Copyable {
    public  TElCompoundFileStorage $self;
    public SBCompoundFileFlushNestedVars() { super(); }
}
