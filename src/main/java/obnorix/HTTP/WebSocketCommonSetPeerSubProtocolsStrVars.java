/*
 * Package-private Copyable with one public TElWebSocketBase field named self, which stays null
 * until assigned.
 */
package obnorix.HTTP;

import app.crypto.support.Copyable;

final class WebSocketCommonSetPeerSubProtocolsStrVars extends Copyable {
    public TElWebSocketBase self;

    public WebSocketCommonSetPeerSubProtocolsStrVars() {
    }
}
