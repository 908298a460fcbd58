/*
 * Holds a TElMessageHeaderField and a TElParseContext as public, mutable Copyable fields.
 */
package obnorix.MIME;

import app.crypto.support.Copyable;

final class HeaderParseVars extends Copyable {

    public TElMessageHeaderField owner;
    public TElParseContext Context;

    public HeaderParseVars() {

    }
}
