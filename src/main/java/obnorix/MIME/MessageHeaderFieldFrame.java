package obnorix.MIME;

import app.crypto.support.Copyable;

final class MessageHeaderFieldFrame extends Copyable {

    /**
     * Both fields start null; the constructor assigns neither, so callers fill them in.
     */
    public TElMessageHeaderField self;
    public TElParseContext Context;

    public MessageHeaderFieldFrame() {

    }
}
