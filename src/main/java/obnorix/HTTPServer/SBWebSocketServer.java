/*
 * Holds one package-level message for rejecting a control that is not a TElSSLServer.
 */
package obnorix.HTTPServer;

public final class SBWebSocketServer
{
	static final String SWrongControl = "Wrong control type. Must be an instance of TElSSLServer.";
}
