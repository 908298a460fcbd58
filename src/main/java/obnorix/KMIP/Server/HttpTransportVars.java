/*
 * Carries a public owner reference for nested code; the constructor leaves it unset.
 */
package obnorix.KMIP.Server;

import app.crypto.support.NestedVars;

final class HttpTransportVars extends NestedVars
{
	public TElKMIPHTTPServerTransport owner;
	
	public HttpTransportVars() {}
}
