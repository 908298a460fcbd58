/*
 * Fills a string list with the owning session's response headers, then, if an event listener is
 * set, tells it that headers were received.
 */
package app.signing;

import obnorix.Base.TElStringList;

public final class HeadersHandler
        implements StringListFiller {

    public final HttpsClientSession owner;

    @Override
    public final void fill(TElStringList list) {
        HttpsClientSession.addHeaders(list, (this.owner).responseHeaders, false);

        // Notify observers.
        if (this.owner.eventListener != null) {
            (this.owner.eventListener).fireHeadersReceived();
        }
    }

    public HeadersHandler(HttpsClientSession owner) {
        super();
        this.owner = owner;
    }
}
