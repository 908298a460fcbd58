package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class KeyGenerationState extends Copyable {
    /**
     * handler defaults to null and has to be set before nested use.
     */
    public  TElOpenOfficeEncryptionHandler handler;
    public KeyGenerationState() { super(); }
}
