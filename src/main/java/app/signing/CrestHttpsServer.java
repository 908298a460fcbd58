/*
 * Runs an HTTPS server that accepts requests with non-standard HTTP methods and passes each one to
 * a RESTServerEvents listener. Standard methods, and any request when no listener is set, go to
 * the base class. The accept flag reaches the listener through a one-element array and is written
 * back afterwards.
 */
package app.signing;

import obnorix.Base.TSBBoolean;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.HTTP.Server.TElSimpleHTTPSServer;
import obnorix.HTTP.TSBHTTPMethod;
import obnorix.SSL.Server.TElSimpleSSLServer;
import app.crypto.support.DestructibleObject;

/**
 * HTTPS server that passes requests using custom HTTP methods to a RESTServerEvents listener.
 */
public final class CrestHttpsServer extends SslAdapter {

    public CrestHttpsServer(Object callback, Object context) {
        super(callback, context);
    }

    /**
     * Objects that are not RESTServerEvents are ignored, and the previous listener stays in place.
     */
    @Override
    public final void setListener(Object newListener) {
        if (newListener instanceof RESTServerEvents) {
            listener = (RESTServerEvents) newListener;
        }
    }

    /**
     * Custom requests are enabled so that requests with non-standard methods reach the request
     * callback; the same instance is also kept in server2.
     */
    @Override
    public final TElSimpleSSLServer createServer() {
        TElSimpleHTTPSServer server;
        server = new TElSimpleHTTPSServer();

        server2 = server;
        server.setAllowCustomRequests(true);
        return server;
    }

    @Override
    public final void registerEvents() {
        super.registerEvents();
    }

    @Override
    public final void startServer() {
        // The internal event fires with the httpsServer field before control passes to the base
        // start; stop follows the same order.
        fireInternalEvent(0, "CRESTServer.BeforeStartServer.HTTPSServer", httpsServer);
        super.startServer();
    }

    @Override
    public final void stop() {
        fireInternalEvent(0, "CRESTServer.BeforeStopServer.HTTPSServer", httpsServer);
        super.stop();
    }

    /**
     * Handles an incoming HTTPS request; requests with a custom method are passed to the listener.
     */
    @Override
    public final void tsbSimpleHTTPSServerRequestEventCallback(DestructibleObject sender, long connection, TElHTTPServerRequestParams request, TElHTTPServerResponseParams response, TSBBoolean accept) {
        // Standard methods, or no listener at all, go to the base handler unchanged.
        if (listener == null || request.getMethod() != TSBHTTPMethod.hmCustom) {
            // process default HTTP requests
            super.tsbSimpleHTTPSServerRequestEventCallback(sender, connection, request, response, accept);
        } else {
            // custom HTTP request
            String url = request.getURL();
            String method = request.getCustomMethod();

            // The listener can change the accept decision through this array, and its value is
            // copied back into accept.
            boolean[] refAccept = new boolean[1];
            refAccept[0] = accept.value;

            SignEvents currentListener = listener;
            RESTServerEvents extendedListener = currentListener instanceof RESTServerEvents ? (RESTServerEvents) currentListener : null;
            extendedListener.fireCustomRequest(connection, url, method, refAccept);

            accept.value = SBUtils.unpackBoolRef(refAccept);
        }
    }
}
