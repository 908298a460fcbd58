/*
 * Event object carrying connection id, HTTP method, URI, auth method, username and password, plus
 * an allow flag a handler can set, default false.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerAuthAttemptEvent extends EventObject
{
	public long connectionID = 0;
	public String HTTPMethod = null;
	public String URI = null;
	public String authMethod = null;
	public String username = null;
	public String password = null;
	public boolean allow = false;
	
	public KMIPServerAuthAttemptEvent(Object source)
	{
		super(source);
	}
	
}
