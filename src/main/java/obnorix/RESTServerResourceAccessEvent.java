/*
 * Event object for a server resource access check: connection id, HTTP method and URI, an allow
 * flag starting false, and redirectURI starting null.
 */
package obnorix;

import java.util.EventObject;

public class RESTServerResourceAccessEvent extends EventObject
{

	public long connectionID = 0;
	public String HTTPMethod = null;
	public String URI = null;
	public boolean allow = false;
	public String redirectURI = null;

	public RESTServerResourceAccessEvent(Object source)
	{
		super(source);
	}

}
