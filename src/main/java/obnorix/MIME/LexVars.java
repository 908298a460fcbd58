/*
 * Holds one TElParseContext in a public field of a Copyable object.
 */
package obnorix.MIME;

import app.crypto.support.Copyable;

final class LexVars extends Copyable {

    public TElParseContext Context;

    public LexVars() {

    }
}
