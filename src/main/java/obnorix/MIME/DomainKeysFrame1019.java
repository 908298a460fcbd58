/*
 * Declares a field-less Copyable subclass with only a no-argument constructor.
 */
package obnorix.MIME;

import app.crypto.support.Copyable;

final class DomainKeysFrame1019 extends Copyable {

    public DomainKeysFrame1019() {

    }
}
