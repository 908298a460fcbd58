package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class ValidateContext extends Copyable {
    /**
     * owner starts null; the enclosing routine must store its instance first.
     */
    public  TElOfficeBinaryXMLSignatureHandler owner;
    public ValidateContext() { super(); }
}
