/*
 * Event object describing a server authentication attempt: connection id, HTTP method, URI, auth
 * method, username and password, plus an allow flag starting false.
 */
package obnorix;

import java.util.EventObject;

public class RESTServerAuthAttemptEvent extends EventObject
{

	public long connectionID = 0;
	public String HTTPMethod = null;
	public String URI = null;
	public String authMethod = null;
	public String username = null;
	public String password = null;
	public boolean allow = false;

	public RESTServerAuthAttemptEvent(Object source)
	{
		super(source);
	}

}
