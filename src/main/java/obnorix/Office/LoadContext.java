package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class LoadContext extends Copyable {
    /**
     * owner is null until the loading handler stores itself here.
     */
    public  TElOfficeBinaryXMLSignatureHandler owner;
    public LoadContext() { super(); }
}
