package obnorix.MIME;

import app.crypto.support.Copyable;

final class MessageFrame extends Copyable {

    /**
     * Starts null; nothing in this class assigns it, so a caller must set it before use.
     */
    public TElMessage self;

    public MessageFrame() {

    }
}
