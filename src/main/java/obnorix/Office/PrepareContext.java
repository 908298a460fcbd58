package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class PrepareContext extends Copyable {
    /**
     * Nothing here assigns owner, so it stays null until set from outside.
     */
    public  TElOfficeBinaryXMLSignatureHandler owner;
    public PrepareContext() { super(); }
}
