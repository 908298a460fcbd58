/*
 * Package-private Copyable subclass with no fields; only a no-argument constructor.
 */
package obnorix.HTTP;

import app.crypto.support.Copyable;

final class HttpsCommonVars extends Copyable {
    public HttpsCommonVars() {
    }
}
