package obnorix.Office;

import app.crypto.support.Copyable;

// Local variables shared with nested routines.
final class CollectPartsContext extends Copyable {
    /**
     * The constructor leaves handler null, so the creator must assign it.
     */
    public  TElOfficeOpenXPSSignatureHandler handler;
    public CollectPartsContext() { super(); }
}
