package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class DeleteChildVars extends Copyable {
    public  TElCompoundFileStorageEntry owner;
    public DeleteChildVars() { super(); }
}
