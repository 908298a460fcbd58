/*
 * Acts as a MessageHandler that forwards each message to the owning CAdESSigner's
 * onBeforeTimestamp, passing the peer through unchanged.
 */
package app.signing;

import app.crypto.support.DestructibleObject;

public final class NavigationIconLambda implements MessageHandler {

    public final CAdESSigner owner;

    public NavigationIconLambda(CAdESSigner owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(DestructibleObject peer) {
        owner.onBeforeTimestamp(peer);
    }

}
