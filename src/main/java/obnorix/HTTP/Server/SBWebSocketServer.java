/*
 * Holds the error text for a control that isn't a TElSSLServer instance.
 */
package obnorix.HTTP.Server;

final public class SBWebSocketServer {

    static final String SWrongControl = "Wrong control type. Must be an instance of TElSSLServer.";
}
