/*
 * Declares a Copyable subclass with no fields and an empty constructor.
 */
package obnorix.MIME;

import app.crypto.support.Copyable;

final class MimeFrame800 extends Copyable {

    public MimeFrame800() {

    }
}
