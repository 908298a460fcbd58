package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class SignatureHandlerScope extends Copyable {
    /**
     * handler stays null until the enclosing routine stores its instance here.
     */
    public  TElOpenOfficeSignatureHandler handler;
    public SignatureHandlerScope() { super(); }
}
