/*
 * Holds a single public self reference to a TElWebSocketBase; the constructor does not assign it.
 */
package obnorix.HTTP;

import app.crypto.support.Copyable;

final class WebSocketCommonSetPeerExtensionsStrVars extends Copyable {
    public TElWebSocketBase self;

    public WebSocketCommonSetPeerExtensionsStrVars() {
    }
}
