/*
 * Holds message texts for an unsupported server protocol or extension and for a wrong control
 * type.
 */
package obnorix.HTTP.Client;

public final class SBWebSocketClient
{

	static final String SOptionNotFound  = "Server requested unsupported protocol or extension", 
		SWrongControl  = "Wrong control type. Must be an instance of TElSSLClient.";

}
