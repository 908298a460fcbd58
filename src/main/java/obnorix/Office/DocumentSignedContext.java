/*
 * Declares an empty, final, package-private Copyable subclass with no fields.
 */
package obnorix.Office;

import app.crypto.support.Copyable;

final class DocumentSignedContext extends Copyable {
    public DocumentSignedContext() { super(); }
}
