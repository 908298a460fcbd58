package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SBCompoundFileAllocateSectorsNestedVars extends Copyable {
    public  TElCompoundFileStorage $self;
    public SBCompoundFileAllocateSectorsNestedVars() { super(); }
}
