package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SignContext extends Copyable {
    /**
     * owner is null on construction and must be filled in before use.
     */
    public  TElOfficeBinaryXMLSignatureHandler owner;
    public SignContext() { super(); }
}
