/*
 * Event object for the customRequest callback, carrying connection id, URI, HTTP method and a
 * handled flag starting false.
 */
package obnorix;

import java.util.EventObject;

public class RESTServerCustomRequestEvent extends EventObject
{

	public long connectionID = 0;
	public String URI = null;
	public String HTTPMethod = null;
	public boolean handled = false;

	public RESTServerCustomRequestEvent(Object source)
	{
		super(source);
	}

}
