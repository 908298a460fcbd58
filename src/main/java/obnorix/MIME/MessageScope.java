/*
 * Keeps one public TElMessage reference, owner, inside a Copyable object.
 */
package obnorix.MIME;

import app.crypto.support.Copyable;

final class MessageScope extends Copyable {

    public TElMessage owner;

    public MessageScope() {

    }
}
